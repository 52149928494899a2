/*
 * Sizing helpers for bitmap decoding: one picks the pixel size an ImageView will show, falling
 * back one step at a time, and the other turns an image's size and a target size into a
 * BitmapFactory sample size.
 */
package com.lanneno.imageloader;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageSizeUtil {

    public static class ImageSize {
        int width;
        int height;
    }

    /**
     * 图片要显示的宽高：控件已有的大小，否则布局参数，否则最大宽高，最后是屏幕的宽高
     */
    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        int width = imageView.getWidth();
        // Layout sizes such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) are negative, so they fall
        // through to the next source, as does a view not yet laid out (0).
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        // An ImageView with no maximum reports Integer.MAX_VALUE, so that case also falls back to
        // the screen size.
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = displayMetrics.widthPixels;
        }

        int height = imageView.getHeight();
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = displayMetrics.heightPixels;
        }
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    /**
     * 根据需求的宽高和图片实际的宽高计算采样率：较大的一边的比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // Stays 1 when the image already fits both sides.
        if (width > reqWidth || height > reqHeight) {
            int widthRatio = Math.round(width * 1.0f / reqWidth);
            int heightRatio = Math.round(height * 1.0f / reqHeight);
            // Rounding means the result can be smaller than needed: a 1500 px side against 1080 px
            // gives 1. BitmapFactory also rounds the value down to a power of two.
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }
}
