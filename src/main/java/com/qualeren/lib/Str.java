/*
 * Renders a string in white onto a new bitmap 32 pixels high and 18 pixels per character wide,
 * with the baseline at the paint's text size, and wraps it as a linear-filtered texture Image.
 */
package com.qualeren.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

public class Str {
	Image img;

	public Str(GL10 g, String str, Paint p) {
		Bitmap imgs = Bitmap.createBitmap(str.length() * 18, 32,
				Bitmap.Config.ARGB_8888);
		Canvas gg = new Canvas(imgs);
		// Overwrites the colour of the caller's Paint.
		p.setColor(Color.WHITE);
		gg.drawText(str, 0, p.getTextSize(), p);
		img = new Image(g, imgs, GL10.GL_LINEAR);
	}

	public Image getStr() {
		return img;
	}
}
