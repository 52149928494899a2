/*
 * Tests the share dialog up to the share SDK call, which shows up only as one log line under tag
 * "JShare" giving platform, type, title, text, url, imagePath and imageArray. The share helper
 * builds ShareDialogActivity from an intent, presses one platform button and returns that line.
 * Each successful share is then confirmed by the toast activity started with "分享成功". Pictures come
 * from the AlbumTest helpers. The album, picture viewer and menu build intents with share_type_key
 * "1" for files and "2" for text.
 */
package com.lanneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanneno.activity.AlbumActivity;
import com.lanneno.activity.AlbumItemActivity;
import com.lanneno.activity.MenuDialogActivity;
import com.lanneno.activity.ShareDialogActivity;
import com.lanneno.album.view.AlbumGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Sharing pictures and the menu's text share, through the share SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Presses one platform button on a share dialog started by the intent; returns what the SDK got. */
    private String share(Intent intent, int button) {
        // The log buffer persists across calls within one test, so it is cleared to make the
        // single-entry check count only this press.
        ShadowLog.clear();
        Activity dialog = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        dialog.findViewById(button).performClick();
        // Every platform press closes the dialog and makes exactly one SDK call, even when the
        // share is refused.
        assertTrue(dialog.isFinishing());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JShare");
        assertEquals(1, logs.size());
        return logs.get(0).msg;
    }

    private void assertSuccessToast() {
        // Takes the next activity started from application context, so a later check sees only
        // newer starts.
        assertEquals("分享成功", shadowOf(app).getNextStartedActivity().getStringExtra("toast_msg"));
    }

    @Test
    public void picturesFromGridAndViewerReachTheSdkAsWatermarkedCopies() throws Exception {
        // The two pictures selected at grid positions 0 and 1 travel as two paths in the share
        // intent.
        String first = AlbumTest.addPicture("first", 1000000L);
        String second = AlbumTest.addPicture("second", 2000000L);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        AlbumGridView grid = AlbumTest.grid(album);
        AlbumTest.select(grid, 0, 1);
        album.findViewById(R.id.shareBtn).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("share_type_key"));
        assertEquals(2, intent.getStringArrayListExtra("share_file_path_key").size());

        String qzone = share(intent, R.id.btn_share_qzone);
        assertSuccessToast();
        // ShareDialogActivity keeps the watermarked copies it made in a static list, and each one
        // must be a real file under the folder with index 3.
        List<String> copies = ShareDialogActivity.shareFilePathList;
        assertEquals(2, copies.size());
        String watermarks = FileOperateUtil.getFolderPath(app, 3, "i-scope");
        for (String copy : copies) {
            assertTrue(copy.startsWith(watermarks) && new File(copy).isFile());
        }
        // QZone gets type 2 with both copies in one call; the message is passed as the failure
        // text.
        assertTrue(qzone, qzone.startsWith("QZone type=2") && qzone.contains(copies.get(0)) && qzone.contains(copies.get(1)));

        String wechat = share(intent, R.id.btn_share_wechat);
        assertSuccessToast();
        // The list is read again after the second share: WeChat gets only the first copy as
        // imagePath and no array.
        String copy = ShareDialogActivity.shareFilePathList.get(0);
        assertTrue(wechat, wechat.startsWith("Wechat type=2") && wechat.contains("imagePath=" + copy + " imageArray=null"));

        Intent open = new Intent(app, AlbumItemActivity.class).putExtra("path", first);
        Activity viewer = Robolectric.buildActivity(AlbumItemActivity.class, open).setup().get();
        viewer.findViewById(R.id.shareBtn).performClick();
        intent = shadowOf(viewer).getNextStartedActivity();
        ArrayList<String> paths = intent.getStringArrayListExtra("share_file_path_key");
        // The viewer is opened with a thumbnail path but shares the matching path with "Thumbnail"
        // replaced by "Image".
        assertEquals(first.replace("Thumbnail", "Image"), paths.get(0));
        assertTrue(share(intent, R.id.btn_share_sinaweibo).startsWith("SinaWeibo type=2 "));
        assertSuccessToast();
    }

    @Test
    public void menuRecommendSharesTextAndMenuCloses() throws Exception {
        AlbumTest.addPicture("cells", 1000000L);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        album.findViewById(R.id.infoBtn).performClick();
        Intent menuIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(MenuDialogActivity.class.getName(), menuIntent.getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(MenuDialogActivity.class, menuIntent).setup().get();
        // Recommend closes the menu and opens the share dialog in text mode, carrying
        // recommend_text.
        menu.findViewById(R.id.btn_recommend).performClick();
        assertTrue(menu.isFinishing());
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("share_type_key"));
        String text = app.getString(R.string.recommend_text);
        assertEquals(text, intent.getStringExtra("share_text_key"));

        String qq = share(intent, R.id.btn_share_qq);
        // QQ gets type 3 with the recommend label as title, no text and the share url, while
        // WeChat Moments gets type 1 with an empty title and the text.
        assertEquals("QQ type=3 title=" + app.getString(R.string.recommend_label) + " text=null url="
                + ShareDialogActivity.share_url + " imagePath=null imageArray=null", qq);
        assertSuccessToast();
        String moments = share(intent, R.id.btn_share_wechat_moments);
        assertEquals("WechatMoments type=1 title= text=" + text + " url=" + ShareDialogActivity.share_url
                + " imagePath=null imageArray=null", moments);
        assertSuccessToast();

        // The same menu intent builds a fresh menu to check that cancel closes it and starts
        // nothing.
        Activity closed = Robolectric.buildActivity(MenuDialogActivity.class, menuIntent).setup().get();
        closed.findViewById(R.id.btn_cancel).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void rejectedShareShowsNoToastAndCancelCloses() {
        // a recorded video, shared from the album, has no picture to watermark
        ArrayList<String> video = new ArrayList<String>();
        // Only a path is built here and nothing is written to it; its file name contains "video".
        video.add(FileOperateUtil.getFolderPath(app, 1, "i-scope") + "/video_v.jpg");
        Intent intent = new Intent(app, ShareDialogActivity.class).putExtra("share_type_key", "1")
                .putStringArrayListExtra("share_file_path_key", video);
        share(intent, R.id.btn_share_wechat);
        share(intent, R.id.btn_share_qzone);
        // Both presses still reach the SDK once each, yet neither starts the success toast.
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity dialog = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        // Cancel finishes the dialog without starting anything.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
