/*
 * Drives the camera screen in Robolectric: each test starts the launcher, presses buttons and
 * checks the files, preferences, views and started activities that result. ShadowJpegCamera is
 * registered through @Config and replaces Camera.takePicture, so the shutter test gets a real JPEG
 * delivered only when the main looper is idled. The video and flash tests read the camera view's
 * private mMediaRecorder and mCamera fields by reflection. They also give
 * ShadowMediaMetadataRetriever the metadata and frame for the recorded path before recording
 * stops. Saved files are looked up in the folders FileOperateUtil.getFolderPath returns for
 * indices 1, 2 and 4 under "i-scope".
 */
package com.lanneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanneno.activity.AlbumActivity;
import com.lanneno.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/** Taking a picture, recording a video and the flash, from the camera screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.ShadowJpegCamera.class)
public class CameraTest {

    /** Hands the JPEG callback a real picture later on the main thread, as a camera does. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera this shadow belongs to, and it is handed back as the
         * second argument of onPictureTaken.
         */
        @RealObject Camera camera;

        /**
         * The shutter and raw callbacks are never invoked; only the JPEG callback receives data.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // A blank 640 by 480 bitmap compressed at quality 90 gives valid JPEG bytes, so code
            // that decodes the picture or scales a thumbnail from it has a real image to work on.
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Posting the callback instead of calling it keeps it out of performClick: it runs
            // only when the test idles the main looper, so the in-progress state can be checked
            // first.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
        }
    }

    /**
     * The Robolectric application, used for granting permissions, building folder paths and
     * reading intents started from application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static View cameraView(Activity activity) {
        // The camera view is taken to be the first child of R.id.container; the recorder and flash
        // tests both depend on that position.
        return ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void shutterSavesPictureThumbnailAndMagnification() throws Exception {
        // Without this grant the shutter opens the settings screen instead, as the next test
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = StartTest.startLauncher();
        // Choosing preset C is what makes the saved magnification read "200X"; RulerScaleTest
        // shows this button storing 200.
        activity.findViewById(R.id.btn_Cx).performClick();
        activity.findViewById(R.id.btn_ruler).performClick();
        View shutter = activity.findViewById(R.id.btn_shutter_camera);
        shutter.performClick();
        // The picture callback is still queued here, so the shutter must stay disabled until the
        // callback has run.
        assertFalse(shutter.isClickable());
        // Runs the posted JPEG callback and anything it posts in turn, which saves the picture and
        // its thumbnail.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one JPEG is expected in each folder, and both files must have the same name.
        List<File> images = FileOperateUtil.listFiles(FileOperateUtil.getFolderPath(app, 1, "i-scope"), ".jpg");
        List<File> thumbs = FileOperateUtil.listFiles(FileOperateUtil.getFolderPath(app, 2, "i-scope"), ".jpg");
        assertEquals(1, images.size());
        assertEquals(1, thumbs.size());
        assertEquals(images.get(0).getName(), thumbs.get(0).getName());
        String thumbPath = thumbs.get(0).getAbsolutePath();
        // Preferences are keyed by the thumbnail's absolute path: the bare path maps to the
        // picture's name without ".jpg", and the path plus "image_multiple_key" holds the
        // magnification label.
        assertEquals(images.get(0).getName().replace(".jpg", ""), SPUtil.get(thumbPath, ""));
        assertEquals("200X", SPUtil.get(thumbPath + "image_multiple_key", ""));
        // Once saving is done the shutter is clickable again and the loading view is hidden.
        assertTrue(shutter.isClickable());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        View thumbnail = activity.findViewById(R.id.btn_thumbnail);
        // The thumbnail button shows the latest picture and opens the album when clicked.
        assertTrue(((ImageView) thumbnail).getDrawable() != null);
        assertTrue(thumbnail.isClickable());
        thumbnail.performClick();
        assertEquals(AlbumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shutterWithoutPermissionOpensSettings() throws Exception {
        // No permission is granted here, so the shutter must start the app settings screen and
        // write no picture into the folder with index 1.
        Activity activity = StartTest.startLauncher();
        activity.findViewById(R.id.btn_shutter_camera).performClick();
        assertEquals("android.settings.APPLICATION_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, new File(FileOperateUtil.getFolderPath(app, 1, "i-scope")).list().length);
    }

    @Test
    public void recordStartsAndStopsWithVideoThumbnail() throws Exception {
        Activity activity = StartTest.startLauncher();
        View record = activity.findViewById(R.id.btn_shutter_record);
        // Switching mode swaps the visible shutter: the record button shows and the picture
        // shutter hides.
        activity.findViewById(R.id.btn_switch_mode).performClick();
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_shutter_camera).getVisibility());

        record.performClick();
        // The recorder is read from the private field by name, so renaming mMediaRecorder in the
        // camera view breaks this lookup.
        MediaRecorder recorder = ReflectionHelpers.getField(cameraView(activity), "mMediaRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        // Recording writes into the folder with index 4, and the button background switches to the
        // recording drawable.
        assertTrue(shadowRecorder.getOutputPath().startsWith(FileOperateUtil.getFolderPath(app, 4, "i-scope")));
        assertEquals(R.drawable.btn_shutter_recording, shadowOf(record.getBackground()).getCreatedFromResId());

        String video = shadowRecorder.getOutputPath();
        // Metadata for the output path is registered before the second click, because the
        // thumbnail is made when recording stops.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame is registered only at 500000 µs, half of the 1000 ms duration; the shadow
        // returns a frame only for that exact time.
        ShadowMediaMetadataRetriever.addFrame(video, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The second click stops recording: the recorder ends released and the background returns
        // to the idle record drawable.
        record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertEquals(R.drawable.btn_shutter_record, shadowOf(record.getBackground()).getCreatedFromResId());
        // One video thumbnail is expected in the folder with index 2, found with the extra "video"
        // filter.
        List<File> thumbs = FileOperateUtil.listFiles(FileOperateUtil.getFolderPath(app, 2, "i-scope"), ".jpg", "video");
        assertEquals(1, thumbs.size());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void flashTogglesTorch() throws Exception {
        Activity activity = StartTest.startLauncher();
        // The camera is read from the view's private mCamera field so its flash parameter can be
        // checked directly.
        Camera camera = ReflectionHelpers.getField(cameraView(activity), "mCamera");
        ImageView flash = activity.findViewById(R.id.btn_flash_mode);
        // The flash starts off; each click toggles between torch and off, and the icon follows.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.btn_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }
}
