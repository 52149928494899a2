/*
 * Covers the magnification presets on the camera screen, the ruler overlay, the calibration code
 * entry, and the scale-setting screen with its keypad. Values live in SPUtil under
 * set_enlarge_value_key, under per-letter keys such as set_enlarge_value_keyA, and under
 * set_enlarge_select_index_key. The first test shows the camera screen reading them again after a
 * pause and resume. Keypad keys are found by view tag through keys; the tests show "-2" clearing a
 * field to "-" and "-1" deleting its last digit.
 */
package com.lanneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanneno.activity.CameraActivity;
import com.lanneno.activity.EditDialogActivity;
import com.lanneno.activity.SetScaleDialogActivity;
import com.lanneno.album.view.RuleView;
import com.lanneno.util.SPUtil;
import com.lanneno.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Ruler, magnification presets, calibration code and the scale screen. */
@RunWith(RobolectricTestRunner.class)
public class RulerScaleTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int background(View view) {
        // Returns the resource id the background drawable was created from, so a button's selected
        // look can be compared by drawable.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void keys(Activity activity, String... tags) {
        for (String tag : tags) {
            // Searches the whole window by tag and clicks each key in the given order; a tag that
            // is not found makes performClick throw a NullPointerException.
            activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        }
    }

    @Test
    public void presetStoresItsValueAndReadsTheScaleScreensChange() {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        View c = camera.get().findViewById(R.id.btn_Cx);
        c.performClick();
        // Choosing C stores 200 as the current value and marks C blue, while A keeps the plain
        // background.
        assertEquals(200, SPUtil.get("set_enlarge_value_key", 0));
        assertEquals(R.drawable.sel_btn_blue_sel, background(c));
        assertEquals(R.drawable.sel_btn_sel, background(camera.get().findViewById(R.id.btn_Ax)));

        Activity scale = Robolectric.buildActivity(SetScaleDialogActivity.class).setup().get();
        // Selects the C field, clears it and types 300; Done then saves it.
        scale.findViewById(R.id.Cscale_value).performClick();
        keys(scale, "-2", "3", "0", "0");
        scale.findViewById(R.id.btn_done).performClick();
        // Pausing and resuming makes the camera screen reload: the label reads "C:300X", and
        // because C is still the chosen preset the current value becomes 300.
        camera.pause().resume();
        assertEquals("C:300X", ((TextView) camera.get().findViewById(R.id.btn_Cx_text)).getText().toString());
        assertEquals(300, SPUtil.get("set_enlarge_value_key", 0));
    }

    @Test
    public void rulerShowsAndHidesAndKeepsTheSelectedScale() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        RuleView ruler = activity.getRuleView();
        activity.findViewById(R.id.btn_ruler).performClick();
        assertEquals(View.VISIBLE, ruler.getVisibility());
        // Preset D sets the ruler scale to 750.
        activity.findViewById(R.id.btn_Dx).performClick();
        assertEquals(750f, ruler.getScale(), 0f);
        // a second draw is labelled for the same magnification as the first
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        ruler.drawRuleX(canvas, 1920, 1080, 1);
        ruler.drawRuleX(canvas, 1920, 1080, 1);
        assertEquals(750f, ruler.getScale(), 0f);
        // A second press of the ruler button hides the ruler again.
        activity.findViewById(R.id.btn_ruler).performClick();
        assertEquals(View.GONE, ruler.getVisibility());
    }

    @Test
    public void rejectedCodesGiveTheIncorrectToastAndAreNotStored() {
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Each code here must be refused; the loop opens the edit dialog from the settings button,
        // types the code and confirms it.
        String[] rejected = { "2020A0712", "2013A07123", "2026A07123", "2020a07123", "2020A53123",
                "2020A00123", "2020A07000", "2020A07x23" };
        for (String code : rejected) {
            camera.findViewById(R.id.btn_setting).performClick();
            Intent dialog = shadowOf(app).getNextStartedActivity();
            assertEquals(EditDialogActivity.class.getName(), dialog.getComponent().getClassName());
            Activity edit = Robolectric.buildActivity(EditDialogActivity.class, dialog).setup().get();
            ((EditText) edit.findViewById(R.id.remark_aedit_text)).setText(code);
            edit.findViewById(R.id.btn_confirmation).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The code is passed as the assertion message, so a failure names which code was
            // accepted.
            Intent toast = shadowOf(app).getNextStartedActivity();
            assertEquals(code, app.getString(R.string.calibration_code_incorrect_label),
                    toast.getStringExtra("toast_msg"));
            // A refused code stores nothing under I-SCOPE-PASSWORD.
            assertEquals("", SharedPreferencesUtil.getStringValue(app, "I-SCOPE-PASSWORD"));
            // No further start may follow, and this also means the next pass reads its own dialog
            // from getNextStartedActivity.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void keypadRules() {
        Activity scale = Robolectric.buildActivity(SetScaleDialogActivity.class).setup().get();
        TextView a = scale.findViewById(R.id.Ascale_value);
        // Field A starts at "50" and receives keys until another field is clicked.
        assertEquals("50", a.getText().toString());
        keys(scale, "-2");
        assertEquals("-", a.getText().toString());
        // A leading 0 is dropped: 0 then 7 gives "7".
        keys(scale, "0", "7");
        assertEquals("7", a.getText().toString());
        // From 750 the extra 1 is ignored, while below, from 150, a further 0 is accepted to give
        // 1500 and the next 1 is ignored.
        keys(scale, "5", "0", "1");
        assertEquals("750", a.getText().toString());
        keys(scale, "-2", "1", "5", "0", "0", "1");
        assertEquals("1500", a.getText().toString());
        // Four deletions take 1500 down to "-", and deleting on "-" leaves it unchanged.
        keys(scale, "-1", "-1", "-1", "-1");
        assertEquals("-", a.getText().toString());
        keys(scale, "-1");
        assertEquals("-", a.getText().toString());
    }

    @Test
    public void doneStoresDefaultsForDashAndZero() {
        // These stored values differ from the defaults, which shows that Done writes the defaults
        // instead of keeping the old values.
        SPUtil.put("set_enlarge_value_keyA", 70);
        SPUtil.put("set_enlarge_value_keyB", 120);
        Activity scale = Robolectric.buildActivity(SetScaleDialogActivity.class).setup().get();
        // A is left as "-", B is cleared and then given 0, and E has its last digit deleted.
        keys(scale, "-2");
        scale.findViewById(R.id.Bscale_value).performClick();
        keys(scale, "-2", "0");
        scale.findViewById(R.id.Escale_value).performClick();
        keys(scale, "-1");
        scale.findViewById(R.id.btn_done).performClick();
        // A dash gives 50 for A, zero gives 100 for B, E ends at 100, and E, the last field
        // clicked, becomes the selected index before the screen finishes.
        assertEquals(50, SPUtil.get("set_enlarge_value_keyA", 0));
        assertEquals(100, SPUtil.get("set_enlarge_value_keyB", 0));
        assertEquals(100, SPUtil.get("set_enlarge_value_keyE", 0));
        assertEquals("E", SPUtil.get("set_enlarge_select_index_key", ""));
        assertEquals(true, scale.isFinishing());
    }
}
