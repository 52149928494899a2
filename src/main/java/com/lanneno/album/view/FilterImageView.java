/*
 * Image view that darkens itself while pressed by multiplying with gray, and removes the filter
 * when the press ends.
 */
package com.lanneno.album.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时蒙上一层灰色滤镜的图片按钮
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs on each change of drawable state, such as press and release, so the filter follows the
	 * touch.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
	}
}
