/*
 * Checks the dialog activities that the app starts through SeeingApplication and
 * EditDialogActivity. Each test triggers a dialog and takes the intent the application recorded as
 * started. It then builds the dialog activity from that intent so the extras reach it. Results
 * come back as Messages on a main-looper Handler that collects them in received, and delivery is
 * queued, so every check of received comes after the main looper is idled. The toast test moves
 * the paused clock to just before its close delay and then onto it.
 */
package com.lanneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.lanneno.activity.CommonDialogActivity;
import com.lanneno.activity.EditDialogActivity;
import com.lanneno.activity.ToastDialogActivity;
import com.lanneno.global.SeeingApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The confirm, edit and toast dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only when the main looper runs the handler, in delivery order.
     */
    private final List<Object> received = new ArrayList<Object>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message with no payload is recorded as "confirmed", so a bare confirmation still
            // counts as one entry.
            received.add(msg.obj == null ? "confirmed" : msg.obj);
        }
    };

    private Activity showCommonDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "标题");
        bundle.putString("dialog_context", "内容");
        // The dialog is started from application context, so its intent is read from the
        // application's shadow rather than an activity's.
        SeeingApplication.showCommonDialog(bundle, handler);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommonDialogActivity.class, intent).setup().get();
    }

    @Test
    public void confirmMessagesTheHandlerAndCancelDoesNot() {
        Activity dialog = showCommonDialog();
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        // Cancel finishes the dialog without sending a message; idling first makes sure a queued
        // message would not be missed.
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        assertTrue(received.isEmpty());

        // A fresh dialog is built because the first one is already finishing.
        showCommonDialog().findViewById(R.id.btn_confirmation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void editDialogHandsOnItsText() {
        Bundle bundle = new Bundle();
        bundle.putString("file_remark_key", "旧备注");
        bundle.putString("dialog_title", "备注");
        // The handler reaches the dialog through a static field, so it is set before the dialog is
        // shown.
        EditDialogActivity.mHandler = handler;
        EditDialogActivity.showDialog(app, bundle);
        Activity dialog = Robolectric.buildActivity(EditDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        EditText text = dialog.findViewById(R.id.remark_aedit_text);
        // The old remark under file_remark_key fills the field in advance; confirm sends whatever
        // the field holds as msg.obj.
        assertEquals("旧备注", text.getText().toString());
        text.setText("新备注");
        dialog.findViewById(R.id.btn_confirmation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新备注", received.get(0));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void toastDialogClosesItselfAfter1600ms() {
        SeeingApplication.showToastDialog("已保存");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ToastDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The time is read before setup so the close delay is measured from no later than its
        // scheduling; subtracting the current time makes the first idle end at shown + 1599 ms.
        long shown = SystemClock.uptimeMillis();
        Activity toast = Robolectric.buildActivity(ToastDialogActivity.class, intent).setup().get();
        assertEquals("已保存", ((TextView) toast.findViewById(R.id.toast_message)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 1599 - SystemClock.uptimeMillis()));
        assertFalse(toast.isFinishing());
        // One more millisecond reaches 1600 ms, and the toast finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(toast.isFinishing());
    }
}
