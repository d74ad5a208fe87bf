package com.calbetro.safeboxsyncer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The top bar's image-only controls (back, unlink): an image button that shows its content
 * description as its word on its placeholder shape, and is hidden with it.
 */
public class WordImageButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// 14sp: scaled by the user's font size setting, as text sizes in layouts are.
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	private String word() {
		// With no content description, an empty word is drawn.
		return getContentDescription() == null ? "" : getContentDescription().toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Room for the word plus one text size of margin and the padding. Example: a 40px word at
		// 14px text needs 54px plus padding.
		int width = (int) (paint.measureText(word()) + paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(Math.max(getMeasuredWidth(), width), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Places the baseline so the text's height is centered vertically; ascent is negative.
		canvas.drawText(word(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
