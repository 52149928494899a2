/*
 * Click handler for the bar's left button: reports cancellation through b(), then closes the
 * activity.
 */
package cn.jiguang.share.weibo.a;

import android.view.View;

class b implements View.OnClickListener {

    final a activity;

    b(a activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.b();
        activity.finish();
    }
}
