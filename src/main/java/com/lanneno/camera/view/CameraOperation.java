/*
 * Declares the camera controls a view layer provides: capture with a JPEG callback and listener,
 * camera switching, zoom up to a maximum, flash mode, and recording whose stop returns a Bitmap.
 */
package com.lanneno.camera.view;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface CameraOperation {
	
	void takePicture(Camera.PictureCallback jpeg,
                          CameraContainer.TakePictureListener listener);
	
	void switchCamera();
	
	void setZoom(int zoom);
	
	int getZoom();
	
	int getMaxZoom();
	
	CameraView.FlashMode getFlashMode();
	
	void setFlashMode(CameraView.FlashMode flashMode);
	
	boolean startRecord();
	
	Bitmap stopRecord();
}
