/*
 * Checks and requests the two external storage permissions by request code. A permission already
 * held is reported to the PermissionGrant at once; otherwise the system is asked, and any other
 * code is ignored.
 */
package com.lanneno.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtil {

    /**
     * These codes are also the request codes passed to requestPermissions, so the result callback
     * can tell which permission was asked for.
     */
    public static final int CODE_READ_EXTERNAL_STORAGE = 7;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static boolean lacksPermission(Context context, String permission) {
        // Checked against this app's own process and user ids.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the system for the permission of the request code when it is not granted yet, else
     * tells the grant at once.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        String permission;
        switch (requestCode) {
        case CODE_READ_EXTERNAL_STORAGE:
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            break;
        case CODE_WRITE_EXTERNAL_STORAGE:
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            break;
        default:
            // For an unknown code, nothing is requested and the grant is not called.
            return;
        }
        if (lacksPermission(activity, permission)) {
            // The answer arrives in the activity's onRequestPermissionsResult, not through grant.
            activity.requestPermissions(new String[] { permission }, requestCode);
        } else {
            grant.onPermissionGranted(requestCode);
        }
    }
}
