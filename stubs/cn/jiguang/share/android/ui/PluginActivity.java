/*
 * Stand-in for the share SDK's plug-in screen (JShare), which no registry here serves. The SDK runs
 * such a screen inside an activity of its own; here only the Weibo title bar
 * (cn.jiguang.share.weibo.a.a) extends it and nothing opens it, so no host activity is attached.
 */
package cn.jiguang.share.android.ui;

import android.app.Activity;
import android.content.Context;

public class PluginActivity {

    private Activity host;

    public Context getContext() {
        return host;
    }

    public void onBackPress() {
        finish();
    }

    public void finish() {
        if (host != null) {
            host.finish();
        }
    }
}
