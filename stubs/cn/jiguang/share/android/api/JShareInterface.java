/*
 * Stand-in for the share SDK's entry point (JShare), which no registry here serves. It sends
 * nothing over the network: a share is checked (a known platform; image files that exist for an
 * image share; text or a URL for a text or web page share) and answered at once with onComplete,
 * or onError when a check fails. In debug mode each share is logged under the tag "JShare".
 */
package cn.jiguang.share.android.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class JShareInterface {

    private static final String TAG = "JShare";
    private static final int ACTION_SHARE = 9;
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_UNKNOWN_PLATFORM = 2;
    private static final int ERROR_INVALID_PARAMS = 3;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_WEBPAGE = 3;
    private static final List<String> PLATFORMS =
            Arrays.asList("QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo");

    private static boolean debug;
    private static Context context;

    public static void setDebugModel(boolean debugModel) {
        debug = debugModel;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void share(String platName, ShareParams params, PlatActionListener listener) {
        Platform platform = new Platform();
        if (debug) {
            Log.d(TAG, platName + " " + params);
        }
        if (context == null) {
            listener.onError(platform, ACTION_SHARE, ERROR_NOT_INITIALIZED,
                    new IllegalStateException("init was not called"));
        } else if (!PLATFORMS.contains(platName)) {
            listener.onError(platform, ACTION_SHARE, ERROR_UNKNOWN_PLATFORM,
                    new IllegalArgumentException("unknown platform: " + platName));
        } else if (!isValid(params)) {
            listener.onError(platform, ACTION_SHARE, ERROR_INVALID_PARAMS,
                    new IllegalArgumentException("invalid share: " + params));
        } else {
            listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private static boolean isValid(ShareParams params) {
        switch (params.shareType) {
        case TYPE_TEXT:
            return !TextUtils.isEmpty(params.text) || !TextUtils.isEmpty(params.url);
        case TYPE_WEBPAGE:
            return !TextUtils.isEmpty(params.url);
        case TYPE_IMAGE:
            String[] images = params.imageArray != null ? params.imageArray
                    : new String[] { params.imagePath };
            for (String image : images) {
                if (TextUtils.isEmpty(image) || !new File(image).isFile()) {
                    return false;
                }
            }
            return images.length > 0;
        default:
            return false;
        }
    }
}
