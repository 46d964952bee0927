/*
 * Shows one frame of a sprite sheet. The constructor splits the image into row x col equal cells
 * and builds a fixed quad the size of one cell. UPDATE rewrites the texture coordinates to select
 * the cell for FrameIndex. nextFrame, prevFrame and setFrame each call UPDATE, so the buffer
 * matches the index. paint draws the quad at the stored position, shifted by ORZCanvas.offSet.
 */
package com.qualeren.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	public float w, h;
	public float scale = 1;
	public Image img;
	/**
	 * c holds the row count and r the column count, the reverse of the argument names they come
	 * from.
	 */
	private int r, c;

	private float x, y;

	private int FrameCount;

	/**
	 * Fraction of the texture width and height covered by one cell.
	 */
	private float _W, _H;

	public FloatBuffer textureBuffer, vertexBuffer;

	public int FrameIndex;

	public Sprite(GL10 g, Image Img, int row, int col) {
		this.img = Img;
		this.c = row;
		this.r = col;

		// Example: a 256x128 sheet with 2 rows and 4 columns gives 64x64 cells, _W 0.25 and _H
		// 0.5.
		w = img.getWidth() / col;
		h = img.getHeight() / row;

		FrameCount = row * col;

		_W = w / img.getWidth();
		_H = h / img.getHeight();

		ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 8);
		byteBuf.order(ByteOrder.nativeOrder());
		this.textureBuffer = byteBuf.asFloatBuffer();

		byteBuf = ByteBuffer.allocateDirect(4 * 8);
		byteBuf.order(ByteOrder.nativeOrder());
		this.vertexBuffer = byteBuf.asFloatBuffer();

		vertexBuffer.position(0);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(w);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(h);
		vertexBuffer.put(w);
		vertexBuffer.put(h);
		vertexBuffer.position(0);
		UPDATE();
	}

	public void paint(GL10 g)// 绘制图片
	{
		// Resets the modelview matrix first, so any transform set before this call is discarded
		// and x, y are absolute.
		g.glLoadIdentity();
		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, this.img.texToBe);
		g.glTranslatef(this.x + ORZCanvas.offSet, this.y, 0);
		g.glScalef(scale, scale, 1);

		g.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		g.glTranslatef(-this.x  + ORZCanvas.offSet, -this.y, 0);
		g.glPopMatrix();
	}

	public void paint(GL10 g, int anc)// 绘制图片
	{
		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, this.img.texToBe);

		// Moves the origin to the corner that lands top-left after rotating, so the rotated cell
		// still starts at (x, y). At 90 degrees the cell extends h to the left, hence the h shift.
		// Other angles get no shift.
		switch (anc) {
		case 0:
			g.glTranslatef(this.x + ORZCanvas.offSet, this.y, 0);
			break;
		case 90:
			g.glTranslatef(this.x + this.h+ ORZCanvas.offSet, this.y, 0);
			break;
		case 180:
			g.glTranslatef(this.x + this.w+ ORZCanvas.offSet, this.y
					+ this.h, 0);
			break;
		case 270:
			g.glTranslatef(this.x + ORZCanvas.offSet, this.y + this.w, 0);
			break;
		default:
			break;
		}

		g.glRotatef(anc, 0.0f, 0.0f, 1.0f);

		g.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g.glPopMatrix();
	}

	public void setPostion(float a, float b) {
		this.x = a;
		this.y = b;

	}

	public void prevFrame() {
		this.FrameIndex--;
		if (this.FrameIndex < 0) {
			this.FrameIndex = this.FrameCount - 1;
		}

		this.UPDATE();
	}

	public void nextFrame() {
		this.FrameIndex++;
		// Wraps from the last frame to 0; prevFrame wraps from 0 to FrameCount - 1.
		if (this.FrameIndex == this.FrameCount) {
			this.FrameIndex = 0;
		}

		this.UPDATE();
	}

	public void setFrame(int zhen) {
		// Stored without a range check; callers keep it within 0..FrameCount-1.
		this.FrameIndex = zhen;
		this.UPDATE();
	}

	public void UPDATE() {
		this.textureBuffer.position(0);

		// The column is FrameIndex % r and the row is FrameIndex / r. In the 4-column sheet above,
		// frame 5 is column 1, row 1, giving u 0.25..0.5 and v 0.5..1.0.
		this.textureBuffer.put((this.FrameIndex % this.r)
				* this._W);
		this.textureBuffer.put((this.FrameIndex / this.r)
				* this._H);
		this.textureBuffer.put((this.FrameIndex % this.r)
				* this._W + this._W);
		this.textureBuffer.put((this.FrameIndex / this.r)
				* this._H);
		this.textureBuffer.put((this.FrameIndex % this.r)
				* this._W);
		this.textureBuffer.put((this.FrameIndex / this.r)
				* this._H + this._H);
		this.textureBuffer.put((this.FrameIndex % this.r)
				* this._W + this._W);
		this.textureBuffer.put((this.FrameIndex / this.r)
				* this._H + this._H);
		this.textureBuffer.position(0);
	}

	public float getWidth() {
		return this.w;
	}

	public float getHeight() {
		return this.h;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public void move(float a, float b) {
		this.x += a;
		this.y += b;
	}

	public void setScale(float s) {
		this.scale = s;
	}

	public int getFrame() {
		return this.FrameIndex;
	}

	public int getFrameSequence() {
		return this.FrameCount;
	}

}
