/*
 * Fetches images over HTTP. One overload decodes the response into a Bitmap scaled to fit an
 * ImageView: it reads the header for dimensions, then decodes again from the same buffered stream.
 * The other overload copies the raw bytes into a file. Both print any exception and report failure
 * by returning null or false, and both close their streams in finally.
 */
package com.lanneno.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {

	/**
	 * 根据图片的url路径和图片要显示的width、height，获取图片的bitmap对象
	 * 
	 * @param urlPath
	 * @param iv 用于获取要显示的width、height
	 */
	public static Bitmap downloadImgByUrl(String urlPath, ImageView iv) {
		BufferedInputStream bis = null;
		HttpURLConnection httpConn = null;
		Bitmap bitmap = null;
			try {
				URL url = new URL(urlPath);
				httpConn = (HttpURLConnection) url.openConnection();
				bis = new BufferedInputStream(httpConn.getInputStream());
				// Marks the start so reset can rewind after the bounds-only pass and the stream
				// can be decoded a second time, however much of it that pass has read.
				bis.mark(Integer.MAX_VALUE);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This bounds-only pass fills outWidth and outHeight in options without allocating
				// pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, options);
				ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(iv);
				// The sample size comes from the image and view sizes and shrinks the decode; for
				// example, a factor of 2 yields half the width and half the height.
				options.inSampleSize = ImageSizeUtil.calculateInSampleSize(options, imageSize.width, imageSize.height);
				options.inJustDecodeBounds = false;
				// Rewinds to the mark so the full decode starts again at the first byte.
				bis.reset();
				bitmap = BitmapFactory.decodeStream(bis, null, options);
				httpConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a malformed URL or a failed connection, yields null.
				bitmap = null;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
			}
		return bitmap;
	}

	/**
	 * Streams the response body into the file in 512-byte chunks and returns true only after every
	 * chunk has been written and flushed; an exception leaves isSuccess false, and a partly
	 * written file may remain.
	 */
	public static boolean downloadImgByUrl(String urlPath, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		boolean isSuccess = false;
			try {
				URL url = new URL(urlPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] buf = new byte[512];
				int len = 0;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.flush();
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		return isSuccess;
	}
}
