/*
 * Reads a color resource, using the two-argument Resources.getColor from API 23 onward and the
 * deprecated one-argument form below it.
 */
package com.lanneno.util;

import android.content.Context;
import android.os.Build;

public class DeprecatedUtil {

    /**
     * 遭废弃的方式
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int resId) {
        int color = 0;
        // The null argument means no theme is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getResources().getColor(resId, null);
        } else {
            color = context.getResources().getColor(resId);
        }
        return color;
    }
}
