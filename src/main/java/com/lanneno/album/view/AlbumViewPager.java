/*
 * Pager showing one image per path, decoded to roughly screen size into a MatrixImageView tagged
 * with its path. deleteCurrentPath turns the current path into a thumbnail path, deletes it
 * through FileOperateUtil.deleteThumbFile, removes the path from the adapter's list and redraws;
 * because getItemPosition returns POSITION_NONE, every page is rebuilt. It returns the "n/N"
 * counter text for the page that is now current.
 */
package com.lanneno.album.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.lanneno.FileOperateUtil;
import com.lanneno.R;
import com.lanneno.imageloader.ImageSizeUtil;

import java.util.List;

/**
 * 一屏一张的相册大图，页面是 MatrixImageView
 */
public class AlbumViewPager extends ViewPager {

	public interface OnPlayVideoListener {
		void onPlay(String path);
	}

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 删除当前的图片（视频缩略图则连同视频）和它的缩略图，返回新的 "n/N"
	 */
	public String deleteCurrentPath() {
		ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
		int position = getCurrentItem();
		// Null when the position is out of range, for example on an empty list, and then nothing
		// is deleted.
		String path = adapter.getCurrentFilePath(position);
		if (path != null) {
			String thumbPath = path.replace(getContext().getString(R.string.Image),
					getContext().getString(R.string.Thumbnail));
			FileOperateUtil.deleteThumbFile(thumbPath, getContext());
			// The adapter keeps the list it was handed, so this removal also shows in the caller's
			// list.
			adapter.mPaths.remove(position);
			adapter.notifyDataSetChanged();
		}
		if (adapter.getCount() == 0) {
			return "0/0";
		}
		// Read after the redraw, so it reports the page the pager now shows; for example, deleting
		// the last of 4 pages reports "3/3".
		return (getCurrentItem() + 1) + "/" + adapter.getCount();
	}

	public class ViewPagerAdapter extends PagerAdapter {

		private final List<String> mPaths;

		public ViewPagerAdapter(List<String> paths) {
			mPaths = paths;
		}

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String path = mPaths.get(position);
			MatrixImageView imageView = new MatrixImageView(getContext());
			// 按屏幕大小采样，避免大图占满内存
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A first pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// For example, a 4000x3000 image on a 1080x1920 screen gives ratios 4 and 2, so the
			// sample size is 4.
			options.inSampleSize = ImageSizeUtil.calculateInSampleSize(options, metrics.widthPixels,
					metrics.heightPixels);
			options.inJustDecodeBounds = false;
			imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
			// The tag lets callers find the page with findViewWithTag.
			imageView.setTag(path);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself.
			return view == object;
		}

		/**
		 * 数据变化后所有页面重新生成
		 */
		@Override
		public int getItemPosition(Object object) {
			// Makes the pager destroy and rebuild every page after notifyDataSetChanged, so a
			// removal leaves no page showing an image at a shifted index.
			return POSITION_NONE;
		}

		/**
		 * Returns null rather than throwing when the position is out of range.
		 */
		public String getCurrentFilePath(int position) {
			if (position < 0 || position >= mPaths.size()) {
				return null;
			}
			return mPaths.get(position);
		}
	}
}
