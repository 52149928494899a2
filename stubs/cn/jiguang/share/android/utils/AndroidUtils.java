/*
 * Stand-in for the share SDK's view helpers (JShare), which no registry here serves.
 */
package cn.jiguang.share.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;

public class AndroidUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Pressed colour first, then the colour in every other state.
     */
    public static ColorStateList createColorStateList(int pressedColor, int normalColor) {
        return new ColorStateList(
                new int[][] { { android.R.attr.state_pressed }, {} },
                new int[] { pressedColor, normalColor });
    }
}
