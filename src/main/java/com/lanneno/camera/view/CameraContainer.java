/*
 * Frame layout that holds a CameraView and acts as its JPEG callback. takePicture stores the
 * listener and starts the capture; onPictureTaken decodes the data, can draw the ruler into it,
 * writes the full image and a 213 px square thumbnail under one name, records the name and
 * magnification in preferences keyed by the thumbnail path, and then notifies the listener.
 * startRecord and stopRecord share mRecordPath, and the video's thumbnail takes the video's name,
 * which lets FileOperateUtil.deleteThumbFile find the video. The root path must be set before
 * saving, and the activity must be set before capturing with the ruler on.
 */
package com.lanneno.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanneno.FileOperateUtil;
import com.lanneno.activity.CameraActivity;
import com.lanneno.album.view.RuleView;
import com.lanneno.util.Const;
import com.lanneno.util.SPUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机容器：持有预览的 CameraView，保存拍下的照片、缩略图和录像
 */
public class CameraContainer extends FrameLayout implements Camera.PictureCallback {

	/**
	 * 缩略图的边长，与拍照按钮旁的预览图一致
	 */
	public static final int THUMBNAIL_SIZE = 213;

	public interface TakePictureListener {
		void onTakePictureEnd(Bitmap bm);

		void onAnimationEnd(Bitmap bm, boolean isVideo);
	}

	private CameraView mCameraView;
	private CameraActivity mCameraActivity;
	/**
	 * Replaced on each takePicture and read in the later camera callback.
	 */
	private TakePictureListener mListener;
	private String mRootPath;
	/**
	 * Set by startRecord and read by stopRecord.
	 */
	private String mRecordPath;
	private boolean mShowRuler;
	private String mBoostMultiple;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCameraView = new CameraView(context);
		addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCameraActivity(CameraActivity cameraActivity) {
		mCameraActivity = cameraActivity;
	}

	public void setRootPath(String rootPath) {
		mRootPath = rootPath;
	}

	public void setShowRuler(boolean showRuler) {
		mShowRuler = showRuler;
	}

	public void setBoostMultiple(String boostMultiple) {
		mBoostMultiple = boostMultiple;
	}

	public void setFlashMode(CameraView.FlashMode flashMode) {
		mCameraView.setFlashMode(flashMode);
	}

	public CameraView.FlashMode getFlashMode() {
		return mCameraView.getFlashMode();
	}

	/**
	 * 进入录像模式时放大到 zoom，回到拍照模式时还原
	 */
	public void switchMode(int zoom) {
		mCameraView.setZoom(zoom);
	}

	public void takePicture(TakePictureListener listener) {
		mListener = listener;
		// Without a camera, CameraView reports null to the listener at once and onPictureTaken
		// never runs.
		mCameraView.takePicture(this, listener);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The preview stops after a capture, so it is restarted before the slower saving work.
		camera.startPreview();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Data that cannot be decoded ends with a null result, and nothing is written.
		if (bitmap == null) {
			mListener.onTakePictureEnd(null);
			return;
		}
		// The image and the thumbnail use the same file name, so either path maps to the other by
		// swapping the folder name.
		String imageName = FileOperateUtil.createFileName(".jpg");
		String imagePath = FileOperateUtil.getFolderPath(getContext(), FileOperateUtil.TYPE_IMAGE,
				mRootPath) + File.separator + imageName;
		String thumbPath = FileOperateUtil.getFolderPath(getContext(), FileOperateUtil.TYPE_THUMBNAIL,
				mRootPath) + File.separator + imageName;
		// The decoded bitmap is copied as a mutable ARGB_8888 bitmap because a Canvas can draw
		// only into a mutable one.
		if (mShowRuler) {
			// 把比例尺按屏幕与照片的宽度比例画进照片
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			RuleView ruleView = mCameraActivity.getRuleView();
			// The scale is the photo width over this view's width; for example, a 3000 px photo
			// from a 1000 px view draws the ruler three times larger.
			ruleView.drawRuleX(new Canvas(bitmap), bitmap.getHeight(), bitmap.getWidth(),
					(float) bitmap.getWidth() / getWidth());
			mCameraActivity.reloadRuleView();
		}
		// Center-crops to a 213 by 213 square.
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		try {
			// If the image fails to save, no thumbnail is written; if only the thumbnail fails,
			// the image stays on disk. Either way the listener gets null.
			saveBitmap(bitmap, imagePath);
			saveBitmap(thumbnail, thumbPath);
		} catch (IOException e) {
			e.printStackTrace();
			mListener.onTakePictureEnd(null);
			return;
		}
		// Stores the name without its extension, so "X.jpg" becomes "X". The magnification is
		// stored under the thumbnail path plus IMAGE_MULTIPLE_KEY.
		SPUtil.put(thumbPath, imageName.substring(0, imageName.lastIndexOf(".")));
		SPUtil.put(thumbPath + Const.IMAGE_MULTIPLE_KEY, mBoostMultiple);
		// The listener first gets the full bitmap, then the thumbnail with isVideo false.
		mListener.onTakePictureEnd(bitmap);
		mListener.onAnimationEnd(thumbnail, false);
	}

	private static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		// Saved as JPEG at quality 100; an IOException from opening or closing the file goes to
		// the caller.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		}
	}

	public boolean startRecord() {
		// For example, the root's Video folder plus video_<timestamp>.mp4.
		mRecordPath = FileOperateUtil.getFolderPath(getContext(), FileOperateUtil.TYPE_VIDEO, mRootPath)
				+ File.separator + "video_" + FileOperateUtil.createFileName(".mp4");
		mCameraView.setRecordPath(mRecordPath);
		// False when there is no camera or the recorder fails to prepare or start.
		return mCameraView.startRecord();
	}

	/**
	 * 停止录像，把视频缩略图以 video_ 开头的名字存进缩略图目录
	 */
	public void stopRecord(TakePictureListener listener) {
		// Null when no recording was running or no thumbnail could be made.
		Bitmap thumbnail = mCameraView.stopRecord();
		if (thumbnail != null) {
			String videoName = new File(mRecordPath).getName();
			String thumbPath = FileOperateUtil.getFolderPath(getContext(), FileOperateUtil.TYPE_THUMBNAIL,
					mRootPath) + File.separator + videoName.substring(0, videoName.lastIndexOf(".")) + ".jpg";
			try {
				saveBitmap(thumbnail, thumbPath);
			} catch (IOException e) {
				// A failed save is only logged; the listener still gets the thumbnail.
				e.printStackTrace();
			}
		}
		// Called even when the thumbnail is null.
		listener.onAnimationEnd(thumbnail, true);
	}
}
