/*
 * Converts dp to pixels, and gives the pixel length on this screen of one 3.4 cm ruler segment.
 */
package com.lanneno.util;

import android.content.Context;

public class Dip2PxUtil {

    /**
     * RuleView labels one segment 3.4 cm at scale 1.
     */
    private static final double SEGMENT_CM = 3.4;
    private static final double CM_PER_INCH = 2.54;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5
        // + 0.5, so 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 比例尺一格在缩放为 1 时的像素长度：3.4 厘米在本屏幕上所占的像素
     */
    public static double getPoints(Context context) {
        // Centimetres to inches, times horizontal pixels per inch; at xdpi 400 this is 3.4 / 2.54
        // × 400 ≈ 535.4 px.
        return SEGMENT_CM / CM_PER_INCH * context.getResources().getDisplayMetrics().xdpi;
    }
}
