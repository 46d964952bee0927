package com.qualeren.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An animation of actions made of frames of one image, with the figures of the enemy type it
 * draws. Built from one line of the hero table: type, image index, frame width and height, the
 * figures, one collide point (-1 for none) and the frame count of each action. Frame f of action
 * a is the grid cell (f, a) of the image, wrapped to the cells the image holds.
 */
public class SpriteX {
	public int idx_data_hp, idx_data_attackRange, idx_data_attack, idx_data_maxDelay,
			idx_data_move_speed, idx_data_equipId, idx_data_equipHp, idx_data_collition_offset_x,
			idx_data_collition_offset_y, idx_data_collition_offset_w, idx_data_collition_offset_h,
			idx_data_fallId, idx_data_fall_dander, idx_data_state;
	public int imgIdx;
	public Image img;
	int frameW, frameH, collideX, collideY;
	int[] sequence;
	float scaleX = 1, scaleY = 1;
	FloatBuffer vertexBuffer, textureBuffer;

	public SpriteX(int[] line) {
		imgIdx = line[1];
		frameW = line[2];
		frameH = line[3];
		idx_data_hp = line[4];
		idx_data_attackRange = line[5];
		idx_data_attack = line[6];
		idx_data_maxDelay = line[7];
		idx_data_move_speed = line[8];
		idx_data_equipId = line[9];
		idx_data_equipHp = line[10];
		idx_data_collition_offset_x = line[11];
		idx_data_collition_offset_y = line[12];
		idx_data_collition_offset_w = line[13];
		idx_data_collition_offset_h = line[14];
		idx_data_fallId = line[15];
		idx_data_fall_dander = line[16];
		idx_data_state = line[17];
		collideX = line[18];
		collideY = line[19];
		sequence = new int[line.length - 20];
		System.arraycopy(line, 20, sequence, 0, sequence.length);
		vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(new float[] { 0, 0, frameW, 0, 0, frameH, frameW, frameH }).position(0);
	}

	public int getSequenceLength(int action) {
		return sequence[action];
	}

	public void setScale(float x, float y) {
		scaleX = x;
		scaleY = y;
	}

	public int getFrameHeight() {
		return frameH;
	}

	public int getCollidesCount(int action, int frame) {
		return collideX < 0 ? 0 : 1;
	}

	public int getCollidesX(int i, int action, int frame) {
		return collideX;
	}

	public int getCollidesY(int i, int action, int frame) {
		return collideY;
	}

	/** Draws the frame with its top left at (x, y); nothing before the image is uploaded. */
	public void paintSpriteX(GL10 g, float x, float y, int frame, int action, int anchor) {
		if (img == null) {
			return;
		}
		float u = (float) frameW / img.width, v = (float) frameH / img.height;
		float left = frame % (img.width / frameW) * u, top = action % (img.height / frameH) * v;
		textureBuffer.put(new float[] { left, top, left + u, top, left, top + v, left + u, top + v })
				.position(0);
		g.glPushMatrix();
		g.glBindTexture(GL10.GL_TEXTURE_2D, img.texToBe);
		g.glTranslatef(x + ORZCanvas.offSet, y, 0);
		g.glScalef(scaleX, scaleY, 1);
		g.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g.glPopMatrix();
	}
}
