/*
 * Draws a textured image through a grid of movable nodes, so the picture can be bent by displacing
 * its grid points. SetTexture assigns the image and resets the nodes; SetTextureRect then sets the
 * cell size and lays the nodes out evenly, and SetDisplacement or Clear moves them. Render turns
 * each grid cell into two triangles and batches their positions and texture coordinates into
 * direct float buffers. GameDispy.drawHGE2 draws a batch whenever the buffer is nearly full, and
 * Render draws any remainder at the end. Render needs a texture and a texture rectangle set first,
 * since ADDUV divides by the image size.
 */
package com.qualeren.lib;

import com.misaza.GameDispy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class hgeDistortionMesh {
	/**
	 * Node (col, row) is stored at index nCols * row + col.
	 */
	int nRows, nCols;
	/**
	 * Cell size in texture pixels; stays 0 until SetTextureRect runs.
	 */
	float cellw, cellh;

	/**
	 * Reference modes that SetDisplacement accepts.
	 */
	public final int HGEDISP_NODE = 0;
	final int HGEDISP_TOPLEFT = 1;
	final int HGEDISP_CENTER = 2;

	class Vertex {
		float x, y, z;
		float u, v;
	};

	class Vertex2D {
		float x, y;
	};

	Vertex[] disp_array;
	Vertex2D[] points;

	Image quad;
	float width, height;
	float tx, ty;

	public void hgeDistortionMesh() {
	}

	public hgeDistortionMesh(int cols, int rows) {
		// Each buffer holds 2048 floats of 4 bytes each, in native byte order as GL expects.
		MAX_VERTEX_BUFFER = 2048;
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(MAX_VERTEX_BUFFER * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		mVertices = byteBuf.asFloatBuffer();

		ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(MAX_VERTEX_BUFFER * 4);
		byteBuf2.order(ByteOrder.nativeOrder());
		mUVs = byteBuf2.asFloatBuffer();

		nRows = rows;
		nCols = cols;
		cellh = 0;
		cellw = 0;
		disp_array = new Vertex[rows * cols];
		for (int i = 0; i < rows * cols; i++) {
			disp_array[i] = new Vertex();
			disp_array[i].x = 0;
			disp_array[i].y = 0;
			disp_array[i].u = 0;
			disp_array[i].v = 0;
			disp_array[i].z = 0.5f;
		}
		// Four scratch corners reused for every cell during Render.
		points = new Vertex2D[4];
		for (int i = 0; i < 4; i++) {
			points[i] = new Vertex2D();
		}
	}

	public int GetBlendMode() {
		return 0;
	}

	public int GetCols() {
		return 0;
	}

	public int GetRows() {
		return 0;
	}

	public void SetBlendMode(int nBlend) {
	}

	public void SetZ(int col, int row, float z) {
		// Column or row indexes at or beyond the grid size are ignored.
		if (row < nRows && col < nCols) {

			disp_array[nCols * row + col].z = z;
		}

	}

	public void SetColor(int col, int row) {
	}

	public void SetDisplacement(int col, int row, float dx, float dy,
			int nReference) {
		if (row < nRows && col < nCols) {
			// TOPLEFT, and any value matching no case, leaves the offset relative to the grid
			// origin. CENTER adds half the grid size, so cellw 10 and nCols 5 add 20. NODE adds
			// the node's rest position, so column 3 adds 30.
			switch (nReference) {
			case HGEDISP_TOPLEFT:
				break;
			case HGEDISP_CENTER:
				dx += cellw * (nCols - 1) / 2.0f;
				dy += cellh * (nRows - 1) / 2.0f;
				break;
			case HGEDISP_NODE:
				dx += cellw * col;
				dy += cellh * row;
				break;
			}

			disp_array[nCols * row + col].x = dx;
			disp_array[nCols * row + col].y = dy;

		}
	}

	public void Render(GL10 g, GameDispy dis, float dx, float dy) {
		// A grid of nRows by nCols nodes gives (nRows-1) by (nCols-1) cells.
		for (int j = 0; j < nRows - 1; j++) {
			for (int i = 0; i < nCols - 1; i++) {
				int tempi = j * nCols + i;
				// Corner 0 is the top-left node, 1 top-right, 2 bottom-left and 3 bottom-right.
				points[2].x = disp_array[nCols + tempi].x + dx;
				points[2].y = disp_array[nCols + tempi].y + dy;
				points[3].x = disp_array[nCols + tempi + 1].x + dx;
				points[3].y = disp_array[nCols + tempi + 1].y + dy;
				points[1].x = disp_array[tempi + 1].x + dx;
				points[1].y = disp_array[tempi + 1].y + dy;
				points[0].x = disp_array[tempi].x + dx;
				points[0].y = disp_array[tempi].y + dy;
				// flush before the next quad would overflow the buffers
				if (mVertexCount * 2 > MAX_VERTEX_BUFFER - 12) {
					flash(g, dis);
				}
				// Texture coordinates come from the cell's top-left node plus one fixed cell size,
				// so the image stays regular while the node positions move.
				ADDUV(points, disp_array[tempi].u, disp_array[tempi].v, cellw,
						cellh, mVertexCount);
			}
		}

		if (mVertexCount > 0) {
			flash(g, dis);
		}
	}

	public void ADDUV(Vertex2D[] vers, float x, float y, float width,
			float height, int index) {
		// Normalized by image size, so x 32, width 16 and image width 128 give U from 0.25 to
		// 0.375.
		float _minU = x / quad.width;
		float _maxU = (x + width) / quad.width;
		float _minV = y / quad.height;
		float _maxV = (y + height) / quad.height;
		int offset = index * 2;
		// UV order matches the vertex order below: triangle (0,1,2), then triangle (3,2,1).
		mUVs.put(_minU);
		mUVs.put(_minV);
		mUVs.put(_maxU);
		mUVs.put(_minV);
		mUVs.put(_minU);
		mUVs.put(_maxV);

		mUVs.put(_maxU);
		mUVs.put(_maxV);
		mUVs.put(_minU);
		mUVs.put(_maxV);
		mUVs.put(_maxU);
		mUVs.put(_minV);

		mVertices.put(vers[0].x);
		mVertices.put(vers[0].y);
		mVertices.put(vers[1].x);
		mVertices.put(vers[1].y);
		mVertices.put(vers[2].x);
		mVertices.put(vers[2].y);

		mVertices.put(vers[3].x);
		mVertices.put(vers[3].y);
		mVertices.put(vers[2].x);
		mVertices.put(vers[2].y);
		mVertices.put(vers[1].x);
		mVertices.put(vers[1].y);

		mVertexCount += 6;
	}

	void flash(GL10 g, GameDispy gc) {
		// Rewinds both buffers so drawHGE2 reads from the start; the second rewind lets the next
		// cells overwrite the batch.
		mVertices.position(0);
		mUVs.position(0);
		gc.drawHGE2(g, quad, mUVs, mVertices, mVertexCount);

		mVertices.position(0);
		mUVs.position(0);
		mVertexCount = 0;
	}

	int mVertexCount;
	FloatBuffer mVertices;
	FloatBuffer mUVs;
	int MAX_VERTEX_BUFFER;

	/**
	 * Puts each node back at its rest grid position and sets one depth for all nodes; texture
	 * coordinates are kept.
	 */
	public void Clear(float z) {
		for (int i = 0; i < nRows; i++) {
			for (int j = 0; j < nCols; j++) {
				disp_array[nCols * i + j].x = j * cellw;
				disp_array[nCols * i + j].y = i * cellh;
				disp_array[nCols * i + j].z = z;
			}
		}
	}

	public void SetTexture(Image tex) {
		quad = tex;
		// Every node is zeroed, so SetTextureRect must run again before Render.
		mVertexCount = 0;
		for (int i = 0; i < nRows * nCols; i++) {
			disp_array[i].x = 0;
			disp_array[i].y = 0;
			disp_array[i].u = 0;
			disp_array[i].v = 0;
			disp_array[i].z = 0.5f;
		}

	}

	public void SetTextureRect(float x, float y, float w, float h) {
		// The grid needs at least two columns and two rows; for example w 128 with 5 columns gives
		// cellw 32.
		cellw = (w / (nCols - 1));
		cellh = (h / (nRows - 1));
		for (int i = 0; i < nRows; i++) {
			for (int j = 0; j < nCols; j++) {
				disp_array[nCols * i + j].u = j * cellw + x;
				disp_array[nCols * i + j].v = i * cellh + y;
				disp_array[nCols * i + j].x = j * cellw;
				disp_array[nCols * i + j].y = i * cellh;
			}
		}
	}
}
