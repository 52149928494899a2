/*
 * Grid of picture paths, each shown as a square cell with a check box. The selection set belongs
 * to the grid and is shared with the inner adapter: the adapter drops stale paths from it when
 * built, and each check box change updates it and passes the whole set to the listener.
 * setEditable shows or hides the boxes by redrawing through the adapter, and leaving edit mode
 * empties the set and reports it.
 */
package com.lanneno.album.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册缩略图网格；选择模式下每张图可以勾选，勾选的路径集合报给监听者
 */
public class AlbumGridView extends GridView {

	/**
	 * Receives the grid's own live set rather than a copy, so it also reflects later changes.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(Set<String> set);
	}

	private boolean mEditable;
	private OnCheckedChangeListener mListener;
	/**
	 * Holds the checked paths; a HashSet keeps a path at most once.
	 */
	private final Set<String> mSelectedItems = new HashSet<String>();

	public AlbumGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean getEditable() {
		return mEditable;
	}

	/**
	 * The listener is stored first so that leaving edit mode reports the cleared set to this new
	 * listener.
	 */
	public void setEditable(boolean editable, OnCheckedChangeListener listener) {
		mListener = listener;
		setEditable(editable);
	}

	/**
	 * 离开选择模式时清空已勾选的图片
	 */
	public void setEditable(boolean editable) {
		mEditable = editable;
		if (!editable) {
			mSelectedItems.clear();
			if (mListener != null) {
				mListener.onCheckedChanged(mSelectedItems);
			}
		}
		// The adapter must be a BaseAdapter; redrawing makes getView apply the new check box
		// visibility to every visible cell.
		if (getAdapter() != null) {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	public Set<String> getSelectedItems() {
		return mSelectedItems;
	}

	/**
	 * A non-static inner class, so it reads the grid's edit flag, selection set and listener
	 * directly.
	 */
	public class AlbumViewAdapter extends BaseAdapter {

		private final List<String> mPaths;

		/**
		 * 勾选的图片只保留仍在列表中的，删除后重新加载时不会留下已删除的路径
		 */
		public AlbumViewAdapter(List<String> paths) {
			mPaths = paths;
			// For example, a selection {a, b} with a new list [b, c] keeps only {b}.
			mSelectedItems.retainAll(paths);
		}

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout item = (FrameLayout) convertView;
			if (item == null) {
				// Each cell is a square one third of the screen width, for example 360 px on a
				// 1080 px wide screen.
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				item = new FrameLayout(getContext());
				item.setLayoutParams(new AbsListView.LayoutParams(size, size));
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.addView(imageView);
				CheckBox checkBox = new CheckBox(getContext());
				// Not focusable, so taps on the cell still reach the grid's item click handling.
				checkBox.setFocusable(false);
				item.addView(checkBox, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			final String path = mPaths.get(position);
			// The path tag lets a cell be found by path; the next line decodes the file at full
			// size on every bind, with no sampling or cache.
			item.setTag(path);
			((ImageView) item.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(path));
			CheckBox checkBox = (CheckBox) item.getChildAt(1);
			// The old listener is removed first so that setting the state for a recycled cell does
			// not change the selection of the path it showed before.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(mSelectedItems.contains(path));
			// Boxes are GONE, taking no space, outside edit mode.
			checkBox.setVisibility(mEditable ? View.VISIBLE : View.GONE);
			// The new listener captures this position's path, so later toggles update the right
			// entry.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mSelectedItems.add(path);
					} else {
						mSelectedItems.remove(path);
					}
					if (mListener != null) {
						mListener.onCheckedChanged(mSelectedItems);
					}
				}
			});
			return item;
		}
	}
}
