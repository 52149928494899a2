/*
 * Image view that spins about its centre, one full turn per second, for as long as it is visible.
 */
package com.lanneno.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载视图：显示时不停地旋转
 */
public class RotateableView extends ImageView {

	public RotateableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			// Both pivots are at 0.5 of the view's own size, which is its centre.
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			// It repeats forever, and the linear interpolator keeps the speed even across each
			// turn.
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			startAnimation(rotate);
		} else {
			clearAnimation();
		}
	}
}
