package com.cyrinix.magazine.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Holds a Paint for text on a canvas; the toolbar uses it to measure the page index text.
 */
public class PaintContext {
	private Paint __paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * The canvas and the position are where text would be drawn, with the given colour; measuring
	 * needs none of them, so a null canvas is fine.
	 */
	public PaintContext(Canvas canvas, int x, int y, int color) {
		__paint.setColor(color);
	}
	
	public void initTypeface(int size, int style) {
		__paint.setTypeface(Typeface.defaultFromStyle(style));
		__paint.setTextSize(size);
	}
	
	public int getStringWidth(String text) {
		return (int)Math.ceil(__paint.measureText(text));
	}
}
