package com.qualeren.lib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap uploaded as one GL texture. GL ES 1.0 wants sides that are powers of two, so the bitmap
 * is padded (transparent) up to them, and width and height are the padded sizes.
 */
public class Image {
	public int texToBe = -1;
	public int width, height;

	public Image(GL10 g, Bitmap bmp, int filter) {
		width = powerOfTwo(bmp.getWidth());
		height = powerOfTwo(bmp.getHeight());
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, bmp.getWidth(), bmp.getHeight());
		// ARGB ints to RGBA bytes
		ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4);
		for (int p : pixels) {
			rgba.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
		}
		rgba.position(0);
		int[] tex = new int[1];
		g.glGenTextures(1, tex, 0);
		texToBe = tex[0];
		g.glBindTexture(GL10.GL_TEXTURE_2D, texToBe);
		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		g.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, rgba);
	}

	static int powerOfTwo(int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
