/*
 * Boots the app the way the system would and checks the first screen it shows. startLauncher asks
 * the package manager for the launch intent, loads the activity class that intent names and drives
 * it through Robolectric's full setup, so the tests read views that have been laid out after the
 * lifecycle has run. A value written to the app's preferences before launch is expected back as
 * the B label. The second test adds a picture after the first setup and replays leaving and
 * returning to the screen, so that the later start finds it.
 */
package com.lanneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanneno.activity.CameraActivity;
import com.lanneno.global.SeeingApplication;
import com.lanneno.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does: SeeingApplication first, then the launcher activity that the
 * manifest names, resolved through the package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The launcher is resolved from the manifest instead of being named, so the test also proves
     * which activity is marked as launcher; getLaunchIntentForPackage returns null when none is,
     * and getComponent() would then throw.
     */
    static Activity startLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible in order, so every view is
        // attached and lifecycle callbacks have finished when get() returns.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void launcherShowsTheCameraScreen() throws Exception {
        // Written before launch so the screen reads it while starting; A and E are left unset and
        // are expected as 50X and 1000X.
        SPUtil.put("set_enlarge_value_keyB", 120);
        Activity activity = startLauncher();

        // The same instance, not just an equal one, shows that the application's static context
        // was set while the app started.
        assertSame(RuntimeEnvironment.getApplication(), SeeingApplication.getContext());
        assertEquals(CameraActivity.class, activity.getClass());
        assertEquals("A:50X", ((TextView) activity.findViewById(R.id.btn_Ax_text)).getText().toString());
        assertEquals("B:120X", ((TextView) activity.findViewById(R.id.btn_Bx_text)).getText().toString());
        assertEquals("E:1000X", ((TextView) activity.findViewById(R.id.btn_Ex_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_shutter_camera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_shutter_record).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ruleView).getVisibility());
        // the album is empty: the loading view stands in for the thumbnail, which can't be clicked
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_thumbnail).isClickable());
    }

    @Test
    public void thumbnailOpensTheAlbumOnceALaterStartFindsAPicture() throws Exception {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        AlbumTest.addPicture("cells", 1000000L);
        // Pause, stop, restart and resume replay a return to the screen, so the restart and resume
        // paths see the picture that was added after the first setup.
        camera.pause().stop().restart().resume();
        assertEquals(View.GONE, camera.get().findViewById(R.id.loading).getVisibility());
        assertTrue(camera.get().findViewById(R.id.btn_thumbnail).isClickable());
    }
}
