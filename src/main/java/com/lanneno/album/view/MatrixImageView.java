/*
 * Pager page that forwards a click to its context's onSingleTap, but only when that context
 * implements OnSingleTapListener.
 */
package com.lanneno.album.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 相册大图页面；单击时通知所在的界面（界面实现了 OnSingleTapListener 时）
 */
public class MatrixImageView extends ImageView {

	public interface OnSingleTapListener {
		void onSingleTap();
	}

	public MatrixImageView(final Context context) {
		super(context);
		// The context is checked once at construction; if it is not a listener, no click handler
		// is set.
		if (context instanceof OnSingleTapListener) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((OnSingleTapListener) context).onSingleTap();
				}
			});
		}
	}
}
