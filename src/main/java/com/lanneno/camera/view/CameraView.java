/*
 * Surface view that owns one android.hardware.Camera. The camera is opened in the constructor,
 * previews while the surface exists and is released on detach. Every operation checks for a null
 * camera, because opening can fail. For recording, the camera is unlocked and handed to a
 * MediaRecorder, configured in the order MediaRecorder requires; releaseRecorder frees the
 * recorder and locks the camera again. setRecordPath must be called before startRecord.
 */
package com.lanneno.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览，拍照、录像、闪光灯和缩放都通过 android.hardware.Camera
 */
public class CameraView extends SurfaceView implements CameraOperation, SurfaceHolder.Callback {

	public enum FlashMode {
		OFF, TORCH
	}

	/**
	 * Null when opening failed or after the view is detached.
	 */
	private Camera mCamera;
	/**
	 * Flipped by switchCamera to choose which camera openCamera asks for.
	 */
	private boolean mIsFrontCamera = false;
	/**
	 * Kept here so getFlashMode answers even when there is no camera.
	 */
	private FlashMode mFlashMode = FlashMode.OFF;
	private MediaRecorder mMediaRecorder;
	private String mRecordPath;

	public CameraView(Context context) {
		super(context);
		// Registered before the camera opens; surfaceCreated then starts the preview.
		getHolder().addCallback(this);
		openCamera();
	}

	private void openCamera() {
		try {
			// Camera.open throws a RuntimeException when the camera is absent or in use.
			mCamera = Camera.open(mIsFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
					: Camera.CameraInfo.CAMERA_FACING_BACK);
		} catch (RuntimeException e) {
			// 没有相机或相机被占用
			mCamera = null;
		}
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			// A failure to attach the surface is only logged.
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	/**
	 * Size changes do not restart the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview needs the surface, so it stops when the surface goes away.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mCamera != null) {
			// Release frees the camera for other apps, and nulling it sends later calls down their
			// no-camera paths.
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void takePicture(Camera.PictureCallback jpeg, CameraContainer.TakePictureListener listener) {
		// Without a camera, the listener gets null at once and the JPEG callback is never called.
		if (mCamera == null) {
			listener.onTakePictureEnd(null);
			return;
		}
		// Only the JPEG callback is given; there are no shutter or raw callbacks.
		mCamera.takePicture(null, null, jpeg);
	}

	@Override
	public void switchCamera() {
		// The current camera is stopped and released before the other one is opened; if that open
		// fails, mCamera is null and startPreview returns.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
		}
		mIsFrontCamera = !mIsFrontCamera;
		openCamera();
		startPreview();
	}

	@Override
	public void setZoom(int zoom) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters.isZoomSupported()) {
			// For example, asking for 30 when the maximum is 20 sets 20.
			parameters.setZoom(Math.min(zoom, parameters.getMaxZoom()));
			mCamera.setParameters(parameters);
		}
	}

	@Override
	public int getZoom() {
		// Both zoom getters report 0 when there is no camera.
		return mCamera == null ? 0 : mCamera.getParameters().getZoom();
	}

	@Override
	public int getMaxZoom() {
		return mCamera == null ? 0 : mCamera.getParameters().getMaxZoom();
	}

	@Override
	public FlashMode getFlashMode() {
		return mFlashMode;
	}

	@Override
	public void setFlashMode(FlashMode flashMode) {
		mFlashMode = flashMode;
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		// Only torch and off are mapped; any other value switches the flash off.
		parameters.setFlashMode(flashMode == FlashMode.TORCH ? Camera.Parameters.FLASH_MODE_TORCH
				: Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(parameters);
	}

	/**
	 * 录像文件的路径，startRecord 之前设置
	 */
	public void setRecordPath(String recordPath) {
		mRecordPath = recordPath;
	}

	@Override
	public boolean startRecord() {
		if (mCamera == null) {
			return false;
		}
		// Unlocking lets MediaRecorder use the camera and must come before setCamera.
		mCamera.unlock();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		// Sources must be set before the output format, and encoders after it; MediaRecorder
		// throws IllegalStateException for any other order.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// Uses the path given to setRecordPath.
		mMediaRecorder.setOutputFile(mRecordPath);
		mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the recorder is released and the camera locked again, so the preview
			// and photos keep working.
			releaseRecorder();
			return false;
		}
	}

	/**
	 * 停止录像，返回视频的缩略图；没有在录像或取不到缩略图时返回 null
	 */
	@Override
	public Bitmap stopRecord() {
		if (mMediaRecorder == null) {
			return null;
		}
		try {
			// stop throws when almost no data was recorded; the file is still closed below.
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录像时间太短时没有有效数据
			e.printStackTrace();
		}
		// Releasing before making the thumbnail leaves the file complete for reading.
		releaseRecorder();
		return ThumbnailUtils.createVideoThumbnail(mRecordPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * Must only run while a recorder exists; lock gives the camera back to this app.
	 */
	private void releaseRecorder() {
		mMediaRecorder.release();
		mMediaRecorder = null;
		mCamera.lock();
	}
}
