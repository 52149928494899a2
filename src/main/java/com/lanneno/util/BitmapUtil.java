/*
 * Draws a text watermark onto images. The file overload decodes the file and delegates to the
 * bitmap overload. That overload copies the image onto a new ARGB_8888 bitmap, draws bold red
 * sans-serif text near the bottom-right corner and recycles the source.
 */
package com.lanneno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileInputStream;

public class BitmapUtil {

    /**
     * 在bitMap上写上文字
     */
    public static Bitmap getBitmapWithTextWaterMark(Context context, Bitmap bitMap, String text) {
        // Empty text or a null bitmap returns the input unchanged and not recycled.
        if (StringUtil.isEmpty(text) || null == bitMap) {
            return bitMap; // 未作处理
        }
        Paint textPaint = new Paint();
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        textPaint.setTypeface(font);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(Dip2PxUtil.dip2px(context, 30F));

        int w = bitMap.getWidth();
        int h = bitMap.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitMap, 0, 0, null);
        // The text ends 5dp from the right edge with its baseline 40dp above the bottom; for
        // example, at 2x density a 1000px-wide image with 200px of text puts x at 1000 - 200 - 10
        // = 790.
        float textLen = textPaint.measureText(text);
        canvas.drawText(text, w - textLen - Dip2PxUtil.dip2px(context, 5F),
                h - Dip2PxUtil.dip2px(context, 40F), textPaint);

        canvas.save();
        canvas.restore();
        // The source bitmap is recycled, so callers may use only the returned copy afterwards.
        bitMap.recycle();
        return bmp;
    }

    /**
     * 给图片文件加水印.
     */
    public static Bitmap getBitmapWithTextWaterMark(Context context, File file, String text) {
        // Unlike the bitmap overload, empty text here returns null rather than an image.
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        Bitmap bmp = null;
        try (FileInputStream in = new FileInputStream(file)) {
            // If reading or decoding fails, bmp stays null, and the delegate returns null.
            bmp = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getBitmapWithTextWaterMark(context, bmp, text);
    }
}
