/*
 * Base GLSurfaceView for the game: it installs a GLRender that draws only on request, hands every
 * touch to the subclass through InputTouch, and offers OpenGL ES 1.0 helpers that draw textured
 * quads, clipped images and filled rectangles. The quad helpers share one texture-coordinate
 * buffer covering the whole texture and one vertex buffer that each helper rewrites before drawing
 * four vertices as a triangle strip. Most helpers shift horizontal positions and scissor boxes by
 * the static offSet. loadImage creates textures lazily into the images array and Deletc frees
 * them. initBuffer separately reads a packed asset into masterImgData and buffer.
 */
package com.qualeren.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.misaza.GameConfig;
import com.misaza.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL绘图Canvas基类，封装常用方法
 */
public abstract class ORZCanvas extends GLSurfaceView implements GameConfig{
	/**
	 * Each holds 8 floats, four x,y pairs in strip order: top-left, top-right, bottom-left,
	 * bottom-right. textureBuffer is fixed in the constructor, and every draw helper rewrites
	 * vertexBuffer before use.
	 */
	public FloatBuffer vertexBuffer, textureBuffer;
	/**
	 * Logical screen size used for scissor boxes. setClip and drawClipImage flip y against
	 * SCREEN_HEIGHT because GL scissor boxes count from the bottom-left.
	 */
	public static int SCREEN_WIDTH = 533;
	public static int SCREEN_HEIGHT = 320;
	/**
	 * Indexed by image id; a null entry means that image is not loaded.
	 */
	public Image[] images = null;
	/**
	 * One row per packed image read by initBuffer: [0] is the first header value and [1] is the
	 * cumulative end offset of that image's bytes in buffer.
	 */
	public int[][] masterImgData = null;
	/**
	 * All packed image bytes from initBuffer, back to back.
	 */
	public byte[] buffer = null;

	/** GL渲染器 */
	public GLRender rl;
	public int RenderIndex;

	public ORZCanvas(Context context) {
		super(context);
		rl = new GLRender(this);
		setRenderer(rl);
		// Frames are drawn only when requestRender is called, through repaintCanvas, not
		// continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// 32 bytes hold 8 floats: UVs (0,0),(1,0),(0,1),(1,1), in the same corner order the
		// helpers write vertices, so each quad shows the full texture.
		textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();// 纹理坐标数据
		textureBuffer.position(0);
		textureBuffer.put(0.0f);
		textureBuffer.put(0.0f);
		textureBuffer.put(1.0f);
		textureBuffer.put(0.0f);
		textureBuffer.put(0.0f);
		textureBuffer.put(1.0f);
		textureBuffer.put(1.0f);
		textureBuffer.put(1.0f);
		// Rewind so GL reads from the first coordinate.
		textureBuffer.position(0);

		vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();// 顶点坐标数据
		// Sized to imgID so every index into imgID has a matching slot.
		images = new Image[imgID.length];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.InputTouch(event);
		return true;
	}

	public abstract void InputTouch(MotionEvent event);

	/**
	 * Horizontal shift added to x by most draw helpers and scissor boxes; being static, Sprite
	 * also applies it.
	 */
	public static int offSet;
	public static int offset2;

	/**
	 * Reads three bytes as an unsigned little-endian 24-bit value: bytes 0x10, 0x02, 0x00 give
	 * 0x10 | 0x200 = 528. Because result is only assigned after all three reads, an exception
	 * prints its trace and returns 0.
	 */
	public static int getSpecUnitData(InputStream is) {
		int result = 0;
		try {
			int data1 = is.read();
			int data2 = is.read();
			int data3 = is.read();
			result = data1 | (data2 << 8) | (data3 << 16);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public abstract void onLoad(GL10 gl);

	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	public abstract void drawCanvas(GL10 g);
	
	public void loadImage(GL10 g, int uiIndex, int Filter) {

	}

	/**加载纹理**/
	public void loadImage(GL10 g, int[] id, int Filter,GameMidlet a) {
		// Each id indexes both images and imgID. Filled slots are skipped, so calling again
		// decodes and uploads only images that are not yet loaded or were cleared by Deletc(g,
		// id).
		for (int i = 0; i < id.length; i++) {
			if (images[id[i]] == null) {
				images[id[i]] = new Image(g, BitmapFactory.decodeResource(
						getResources(), imgID[id[i]]), Filter);
			}
		}
	}

	/**
	 * Deletes the GL texture of each loaded image whose texToBe is not -1. The entries stay in
	 * images, so loadImage skips them afterwards.
	 */
	public void Deletc(GL10 g) {
		for (int i = 0; i < images.length; i++){
			if (images[i] != null && images[i].texToBe != -1) {
				int k[] = { images[i].texToBe };
				g.glDeleteTextures(1, IntBuffer.wrap(k));
			}
		}
		this.destroyDrawingCache();
	}

	/**
	 * Deletes only the listed ids and nulls their slots, so a later loadImage with the same ids
	 * decodes and uploads them again.
	 */
	public void Deletc(GL10 g, int id[]) {
		for (int i = 0; i < id.length; i++) {
			if (images[id[i]] != null && images[id[i]].texToBe != -1) {
				int k[] = { images[id[i]].texToBe };
				g.glDeleteTextures(1, IntBuffer.wrap(k));
				images[id[i]] = null;
				System.out.println("ORZCanvas.Deletc()" + id[i]);
			}
		}
		System.gc();
		this.destroyDrawingCache();
	}

	/** 位图数据在大BUFFER的偏移量 **/
	private int getImageBufferOffset(int imageIndex) {
		// Image i starts where image i-1 ends. With lengths 100 and 50, masterImgData[0][1] is 100
		// and [1][1] is 150, so image 1 starts at 100.
		return (imageIndex > 0) ? masterImgData[imageIndex - 1][1] : 0;
	}

	/** 位图数据的长度 **/
	private int getImageBufferLen(int imageIndex) {
		// The length is the end offset minus the previous end offset. For the same data, image 1
		// has 150 - 100 = 50 bytes and image 0 has 100.
		return (imageIndex > 0) ? (masterImgData[imageIndex][1] - masterImgData[imageIndex -1][1]): masterImgData[imageIndex][1];
	}

	/** 读文件 **/
	public byte[] readFile(String filename, Activity ac) {
		byte[] content = null;
		try {
			InputStream in = ac.getAssets().open(filename);
			// The array is sized from available() and filled by one read call; an IOException
			// prints its trace and returns null.
			int size = in.available();
			content = new byte[size];
			in.read(content);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/** 读文件 **/
	public int[] readFile2(String filename, Activity ac) {
		int[] content = null;
		try {
			InputStream in = ac.getAssets().open(filename);
			DataInputStream dt = new DataInputStream(in);

			// A single unsigned byte gives the count, 0 to 255. It is followed by that many 4-byte
			// big-endian ints as DataInputStream reads them, so byte 3 followed by 12 bytes yields
			// three ints.
			int kk = dt.read();
			content = new int[kk];
			for (int i = 0; i < content.length; i++) {
				content[i] = dt.readInt();
			}

			dt.close();
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/** 读文件 **/
	public int[] readFile3(String filename, Activity ac) {
		int[] content = null;
		try {
			InputStream in = ac.getAssets().open(filename);
			DataInputStream dt = new DataInputStream(in);

			// The array length is the number of whole ints still available; each readInt consumes 4
			// bytes.
			int kk = dt.available();
			// Trailing bytes short of a whole int are ignored: 10 bytes give 2 ints.
			content = new int[kk / 4];
			for (int i = 0; i < content.length; i++) {
				content[i] = dt.readInt();
			}

			dt.close();
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/** 设置图片文件 **/
	public void setImageFile(String str, GameMidlet a) {
		initBuffer(str, a);
	}

	public void initBuffer(String str, GameMidlet a) {
		try {
			// Layout: a 3-byte image count, then two 3-byte values per image, then all image bytes
			// back to back.
			InputStream is = a.getAssets().open(str);
			int imgCount = getSpecUnitData(is);
			// The constructor already created images, so it is replaced only when null.
			// masterImgData is kept after the first call, so a later file must not list more
			// images than the first one did.
			if (images == null) {
				images = new Image[imgCount];
			}
			if (masterImgData == null) {
				masterImgData = new int[imgCount][2];
			}
			int offset = 0;
			int totLen = 0;
			// The first header value is stored as is. The second is a byte length added to a
			// running total, so [1] holds cumulative end offsets: lengths 100 and 50 give 100 and
			// 150.
			for (int i = 0; i < imgCount; i++) {
				masterImgData[i][0] = getSpecUnitData(is);
				offset = getSpecUnitData(is);
				totLen += offset;
				masterImgData[i][1] = totLen;
			}
			int bufferLen = totLen;
			buffer = new byte[bufferLen];
			int readLen = 0;
			int count = 0;
			// read may return fewer bytes than asked, so the loop runs until totLen bytes arrive.
			// A count of 0 or -1 stops early and leaves the rest of buffer zero.
			while (readLen < bufferLen) {
                count = is.read(buffer, readLen, bufferLen-readLen);
                if(count <= 0) {
                    break;
                }
                readLen += count;
            }
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void repaintCanvas() {
		try {
			// Marks the surface dirty; under RENDERMODE_WHEN_DIRTY this is what triggers the next
			// frame.
			this.requestRender();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 绘制图片 **/
	public void drawImage(GL10 g, Image png, float x, float y, float anc) {
		// Push and pop keep this quad's translation and rotation from reaching later draws.
		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, png.texToBe);

		// A nonzero angle rotates about the image centre: vertices span -w/2..w/2 and the origin
		// moves to x + w/2. For a 64-wide image at x=10, the quad spans -32..32 around 42 +
		// offSet, which covers the same 10..74 as the else branch when unrotated.
		if (anc != 0) {
			g.glTranslatef(x + png.getWidth() / 2.0f + offSet, y + png.getHeight() / 2.0f, 0);
			vertexBuffer.position(0);
			vertexBuffer.put(-png.width / 2);
			vertexBuffer.put(-png.height / 2);
			vertexBuffer.put(-png.width / 2 + png.width);
			vertexBuffer.put(-png.height / 2);
			vertexBuffer.put(-png.width / 2);
			vertexBuffer.put(-png.height / 2 + png.height);
			vertexBuffer.put(png.width / 2);
			vertexBuffer.put(-png.height / 2 + png.height);
			vertexBuffer.position(0);
            g.glRotatef(anc, 0.0f, 0.0f, 1.0f);
		} else {
			// Without rotation, the quad's top-left corner sits at (x + offSet, y).
			g.glTranslatef(x + offSet, y, 0);
			vertexBuffer.position(0);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(png.width);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(png.height);
			vertexBuffer.put(png.width);
			vertexBuffer.put(png.height);
			vertexBuffer.position(0);
		}

		// Two floats per vertex for both position and UV; four vertices as a strip form two
		// triangles.
		g.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		g.glTranslatef(-x - offSet, -y, 0);
		g.glPopMatrix();
	}

	/** 绘制图片 **/
	public void drawColorImgage(GL10 g, Image png, float x, float y,float r,float G,float B,float A) {
		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, png.texToBe);
		// Sets the current colour for this quad. Unlike drawImage, x is not shifted by offSet.
		g.glColor4f(r,G,B,A);
		g.glTranslatef(x, y, 0);
		vertexBuffer.position(0);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(png.width);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(png.height);
		vertexBuffer.put(png.width);
		vertexBuffer.put(png.height);
		vertexBuffer.position(0);
	

		g.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Resets to opaque white so this colour does not carry over to later draws.
		g.glColor4f(1,1,1,1);
		g.glPopMatrix();

	
	}

	/** 绘制图片 **/
	public void drawImage(GL10 g, Image png, float x, float y, float anc,
			float scale) {
		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, png.texToBe);

		// Only an unrotated, unscaled image is drawn from its top-left corner; any rotation or
		// scale works about the centre. For example, scale 2 on a 64-wide image at x=10 spans
		// -22..106 instead of growing only to the right.
		if (anc == 0 && scale == 1) {
			g.glTranslatef(x + offSet, y, 0);
			vertexBuffer.position(0);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(png.width);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(png.height);
			vertexBuffer.put(png.width);
			vertexBuffer.put(png.height);
			vertexBuffer.position(0);
		} else {
			g.glTranslatef(x + png.getWidth() / 2.0f + offSet, y + png.getHeight() / 2.0f, 0);
			vertexBuffer.position(0);
			vertexBuffer.put(-png.width / 2);
			vertexBuffer.put(-png.height / 2);
			vertexBuffer.put(-png.width / 2 + png.width);
			vertexBuffer.put(-png.height / 2);
			vertexBuffer.put(-png.width / 2);
			vertexBuffer.put(-png.height / 2 + png.height);
			vertexBuffer.put(png.width / 2);
			vertexBuffer.put(-png.height / 2 + png.height);
			vertexBuffer.position(0);
			g.glRotatef(anc, 0.0f, 0.0f, 1.0f);
		}

		// Applied after the rotation, in the quad's local space; with equal x and y factors, the
		// order gives the same result.
		g.glScalef(scale, scale, 1);

		g.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g.glPopMatrix();
	}

	/** 绘制图片 **/
	public void drawImage(GL10 g, Image png, float x, float y, float anc,
			float scale, int r, int g1, int b, int A) {
		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, png.texToBe);

		// The quad is centred only when anc is nonzero, so scale without rotation grows from the
		// top-left corner, unlike the overload above.
		if (anc != 0) {
			g.glTranslatef(x + png.getWidth() / 2.0f + offSet, y + png.getHeight() / 2.0f, 0);
			vertexBuffer.position(0);
			vertexBuffer.put(-png.width / 2);
			vertexBuffer.put(-png.height / 2);
			vertexBuffer.put(-png.width / 2 + png.width);
			vertexBuffer.put(-png.height / 2);
			vertexBuffer.put(-png.width / 2);
			vertexBuffer.put(-png.height / 2 + png.height);
			vertexBuffer.put(png.width / 2);
			vertexBuffer.put(-png.height / 2 + png.height);
			vertexBuffer.position(0);
            g.glRotatef(anc, 0.0f, 0.0f, 1.0f);
		} else {
			g.glTranslatef(x + offSet, y, 0);
			vertexBuffer.position(0);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(png.width);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(png.height);
			vertexBuffer.put(png.width);
			vertexBuffer.put(png.height);
			vertexBuffer.position(0);
		}

		// The ints become floats, where 1 is full intensity; the colour is reset to opaque white
		// after the draw.
		g.glColor4f(r, g1, b, A);
		g.glScalef(scale, scale, 1);

		g.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g.glColor4f(1, 1, 1, 1);
		g.glPopMatrix();
	}

	/*** 绘制图片剪切 **/
	public void drawClipImage(GL10 g, Image png, float x, float y,
			float srcCX, float srcCY, float srcCW, float srcCH) {

		// The whole image is drawn, and the scissor box limits what shows to the srcCW x srcCH
		// window at (x, y).
		vertexBuffer.position(0);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(png.width);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(png.height);
		vertexBuffer.put(png.width);
		vertexBuffer.put(png.height);
		vertexBuffer.position(0);

		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, png.texToBe);

		g.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		// GL scissor y counts from the bottom, so the box's bottom edge is SCREEN_HEIGHT - y -
		// srcCH: a 40-high window at y=100 on a 320-high screen starts at 180.
		g.glScissor((int) (x + offSet), (int) (SCREEN_HEIGHT - y - srcCH), (int) srcCW,
				(int) srcCH);
		// Shifting by -srcCX, -srcCY puts source pixel (srcCX, srcCY) at (x, y). For example,
		// srcCX=32 slides the image 32 left so that column 32 meets the window's left edge.
		g.glTranslatef(x - srcCX + offSet, y - srcCY, 0);

		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Restores a full-screen scissor box starting at offSet.
		g.glScissor(offSet, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.glPopMatrix();
	}

	/** 设置剪切 **/
	public void setClip(GL10 g, int idx, int idy, int idw, int idh) {
		// Converts the top-left based rectangle to GL's bottom-left origin: idy=20 and idh=100
		// give 320 - 120 = 200.
		int y = SCREEN_HEIGHT - (idy + idh);
		g.glScissor(offSet + idx, y, idw, idh);
	}

    /** 重设剪切 **/
    public void resetClip(GL10 g) {
        // Unlike the restore in drawClipImage, this box starts at x 0, not at offSet.
        g.glScissor(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

	/** 缩放图片 **/
	public void drawScaledImage(GL10 g, Image img, float x, float y, float w,float h, float anc) {
		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, img.texToBe);
		// w and h are scale factors, not sizes. At 1 and 1 the image is drawn unscaled from its
		// top-left corner and anc is ignored. Otherwise it is scaled and, if anc is nonzero,
		// rotated about its centre.
		if (w == 1 && h == 1) {
			vertexBuffer.position(0);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(img.width);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(img.height);
			vertexBuffer.put(img.width);
			vertexBuffer.put(img.height);
			vertexBuffer.position(0);
			g.glTranslatef(offSet + x, y, 0);
		} else {
			vertexBuffer.position(0);
			vertexBuffer.put(-img.width / 2);
			vertexBuffer.put(-img.height / 2);
			vertexBuffer.put(-img.width / 2 + img.width);
			vertexBuffer.put(-img.height / 2);
			vertexBuffer.put(-img.width / 2);
			vertexBuffer.put(-img.height / 2 + img.height);
			vertexBuffer.put(img.width / 2);
			vertexBuffer.put(-img.height / 2 + img.height);
			vertexBuffer.position(0);
			
			g.glTranslatef(x + img.getWidth() / 2.0f + offSet, y + img.getHeight() / 2.0f, 0);
			g.glScalef(w, h, 1);
			if (anc != 0) {
				g.glRotatef(anc, 0.0f, 0.0f, 1.0f);
			}
		}

		g.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g.glPopMatrix();
	}

	/**
	 * Draws an opaque solid rectangle; alpha is always 1, and the colour stays set after the call.
	 */
	public void fillRect(GL10 g, float x, float y, float w, float h, float r,
			float _g, float b) {
		g.glPushMatrix();
		vertexBuffer.position(0);
		vertexBuffer.put(0);
		vertexBuffer.put(0);
		vertexBuffer.put(w);
		vertexBuffer.put(0);
		vertexBuffer.put(0);
		vertexBuffer.put(h);
		vertexBuffer.put(w);
		vertexBuffer.put(h);
		vertexBuffer.position(0);
		g.glTranslatef(x, y, 0);
		g.glColor4f(r, _g, b, 1);
		// The vertex array is enabled here and left enabled.
		g.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		g.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g.glPopMatrix();
	}

	/**
	 * Draws vertxcount vertices as separate triangles, three per triangle, from caller-supplied
	 * buffers with two floats per vertex for both position and UV. No offSet is applied.
	 */
	public void drawHGE2(GL10 g, Image img, FloatBuffer uv,FloatBuffer Vertx, int vertxcount) {
		g.glBindTexture(GL10.GL_TEXTURE_2D, img.texToBe);
		g.glPushMatrix();
		g.glVertexPointer(2, GL10.GL_FLOAT, 0, Vertx);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uv);
		g.glDrawArrays(GL10.GL_TRIANGLES, 0, vertxcount);
		g.glPopMatrix();
	}
}
