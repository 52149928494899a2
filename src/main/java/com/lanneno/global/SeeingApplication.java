/*
 * Holds the application context captured in onCreate and uses it to start two dialog-style
 * activities from any code: showCommonDialog forwards a bundle and hands a Handler to
 * CommonDialogActivity through a static field, while showToastDialog forwards one message string.
 * Both helpers depend on onCreate having run first, because they read the stored context.
 */
package com.lanneno.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jiguang.share.android.api.JShareInterface;

import com.lanneno.activity.CommonDialogActivity;
import com.lanneno.activity.ToastDialogActivity;
import com.lanneno.util.Const;

public class SeeingApplication extends Application {

    /**
     * Assigned only in onCreate and null before it runs, so getContext callers must run after
     * application startup.
     */
    private static Context context;
    public static boolean isShowingDialog = false;

    public static final int enlargeValueOffset = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        JShareInterface.setDebugModel(true);
        JShareInterface.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public static void showCommonDialog(Bundle bundle, Handler handler) {
        Intent intent = new Intent(SeeingApplication.getContext(), CommonDialogActivity.class);
        // The application context is not an activity, so starting an activity from it needs the
        // new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        // The handler is stored statically before the launch so the dialog activity can reach it,
        // and each call replaces the previous one.
        CommonDialogActivity.mHandler = handler;
        SeeingApplication.getContext().startActivity(intent);
    }

    public static void showToastDialog(String toastMsg) {
        Intent intent = new Intent(SeeingApplication.getContext(), ToastDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null message is sent as an empty string.
        intent.putExtra(Const.INTENT_PUT_VALUE_KEY_OF_TOAST_MSG, toastMsg == null ? "" : toastMsg);
        SeeingApplication.getContext().startActivity(intent);
    }
}
