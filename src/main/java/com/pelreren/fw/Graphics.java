/*
 * Wraps a Canvas and one shared Paint; colour and alpha are stored apart, and update() merges them
 * into the Paint's ARGB value whenever either changes.
 */
package com.pelreren.fw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 描画先（Canvas）と現在の色・アルファ
 */
public class Graphics {

	Canvas mCanvas;
	final Paint mPaint = new Paint();
	private int mColor = 0;
	private int mAlpha = 255;

	Graphics(Canvas canvas) {
		mCanvas = canvas;
		mPaint.setAntiAlias(true);
		update();
	}

	public void setColor(int rgb) {
		// Drops any alpha byte in rgb, so alpha comes only from setAlpha.
		mColor = rgb & 0xffffff;
		update();
	}

	public void setAlpha(int a) {
		mAlpha = Math.max(0, Math.min(255, a));
		update();
	}

	public void fillRect(int x, int y, int w, int h) {
		mPaint.setStyle(Paint.Style.FILL);
		// Style is set on each call because the one Paint is shared with drawRect and drawLine.
		mCanvas.drawRect(x, y, x + w, y + h, mPaint);
	}

	public void drawRect(int x, int y, int w, int h) {
		mPaint.setStyle(Paint.Style.STROKE);
		mCanvas.drawRect(x, y, x + w, y + h, mPaint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		mCanvas.drawLine(x1, y1, x2, y2, mPaint);
	}

	int getAlpha() {
		return mAlpha;
	}

	private void update() {
		mPaint.setColor((mAlpha << 24) | mColor);
	}
}
