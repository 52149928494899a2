/*
 * Robolectric tests that drive the album grid, the viewer and their dialogs through real views.
 * addPicture seeds the i-scope image and thumbnail folders and the preferences as the camera does,
 * with set modification times so the newest-first order is known. grid, item and select reach into
 * AlbumGridView. A dialog is confirmed by building the activity from the captured intent and
 * clicking its confirm button, then idling the main looper so the posted result reaches the screen
 * under test.
 */
package com.lanneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanneno.activity.AlbumActivity;
import com.lanneno.activity.AlbumItemActivity;
import com.lanneno.activity.CommonDialogActivity;
import com.lanneno.activity.EditDialogActivity;
import com.lanneno.album.view.AlbumGridView;
import com.lanneno.album.view.AlbumViewPager;
import com.lanneno.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Album grid, viewer, saving to the system album, deleting and remarks. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * The Robolectric application, used to build paths and to read started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes a picture and its thumbnail as the camera does; returns the thumbnail's path. */
    static String addPicture(String name, long time) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Kind 2 is the thumbnail folder and 1 the image folder; the same name in both matches the
        // camera's naming.
        String thumb = FileOperateUtil.getFolderPath(app, 2, "i-scope") + "/" + name + ".jpg";
        String image = FileOperateUtil.getFolderPath(app, 1, "i-scope") + "/" + name + ".jpg";
        for (String path : new String[] { image, thumb }) {
            FileOutputStream out = new FileOutputStream(path);
            // Each file is a blank 64x48 JPEG.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The set times control listFiles' newest-first order; for example, 2000000 sorts
            // before 1000000.
            new File(path).setLastModified(time);
        }
        // The name and the magnification "200X" are keyed by the thumbnail path; the viewer later
        // shows them as "b 200X".
        SPUtil.put(thumb, name);
        SPUtil.put(thumb + "image_multiple_key", "200X");
        return thumb;
    }

    static AlbumGridView grid(Activity album) {
        return album.findViewById(R.id.albumview);
    }

    static View item(AlbumGridView grid, int position) {
        // Passing a null convertView makes a fresh cell that is not attached to the grid, but its
        // check box still updates the grid's shared selection.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Long press, then check the given items. */
    static void select(AlbumGridView grid, int... positions) {
        // A long press on item 0 enters selection mode without selecting anything, as the size of
        // 1 after select(grid, 1) shows; the given positions are then checked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, item(grid, 0), 0, 0);
        for (int position : positions) {
            ((CheckBox) ((ViewGroup) item(grid, position)).getChildAt(1)).setChecked(true);
        }
    }

    private Intent nextStarted() {
        // Reads activities started through the application context, where the toast and dialog
        // screens are found.
        return shadowOf(app).getNextStartedActivity();
    }

    private static File[] dcim() {
        // The public DCIM folder, where saved copies land.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
    }

    private static boolean isJpeg(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        // Every JPEG file starts with the bytes FF D8.
        boolean jpeg = in.read() == 0xFF && in.read() == 0xD8;
        in.close();
        return jpeg;
    }

    @Test
    public void gridListsOpensSelectsAndCloses() throws Exception {
        // older has time 1000000 and newer 2000000, so newer is at position 0.
        String older = addPicture("older", 1000000L);
        String newer = addPicture("newer", 2000000L);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        AlbumGridView grid = grid(album);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(newer, item(grid, 0).getTag());

        // Clicking position 1 opens the viewer with older's thumbnail path as "path".
        grid.performItemClick(item(grid, 1), 1, 1);
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(AlbumItemActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(older, viewer.getStringExtra("path"));

        select(grid, 1);
        assertTrue(grid.getEditable());
        assertEquals(1, grid.getSelectedItems().size());
        // Back leaves selection mode and clears the selection, but does not finish the screen.
        album.onBackPressed();
        assertFalse(grid.getEditable());
        assertTrue(grid.getSelectedItems().isEmpty());
        assertFalse(album.isFinishing());

        // The capture button closes the album.
        album.findViewById(R.id.captureBtn).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void emptyAlbumCloses() {
        // With no pictures, both screens finish right after setup.
        assertTrue(Robolectric.buildActivity(AlbumActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AlbumItemActivity.class).setup().get().isFinishing());
    }

    @Test
    public void saveFromGridAndViewerWritesWatermarkedJpegToDcim() throws Exception {
        String thumb = addPicture("cells", 1000000L);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // With nothing selected, the toast message comes back as the extra "toast_msg", and
        // nothing is copied.
        album.findViewById(R.id.savaBtn).performClick();
        assertEquals(app.getString(R.string.select_one_image_label), nextStarted().getStringExtra("toast_msg"));
        assertEquals(0, dcim().length);

        select(grid(album), 0);
        album.findViewById(R.id.savaBtn).performClick();
        assertEquals(app.getString(R.string.save_success_label), nextStarted().getStringExtra("toast_msg"));
        assertEquals(1, dcim().length);
        assertTrue(isJpeg(dcim()[0]));

        Intent open = new Intent(app, AlbumItemActivity.class).putExtra("path", thumb);
        Activity viewer = Robolectric.buildActivity(AlbumItemActivity.class, open).setup().get();
        // Puts the two saves in different milliseconds so the second copy gets its own name.
        Thread.sleep(2);
        viewer.findViewById(R.id.savaBtn).performClick();
        assertEquals(app.getString(R.string.save_success_label), nextStarted().getStringExtra("toast_msg"));
        assertEquals(2, dcim().length);
        for (File copy : dcim()) {
            assertTrue(copy.getName().endsWith(".jpg"));
            // Each copy is also passed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
        }

        // a recorded video has no picture to save
        addPicture("video_v", 3000000L);
        // Removing video_v's image leaves only a thumbnail, as a recording does.
        new File(FileOperateUtil.getFolderPath(app, 1, "i-scope") + "/video_v.jpg").delete();
        album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // video_v has the newest time, 3000000, so it is at position 0; saving it reports an
        // error.
        select(grid(album), 0);
        album.findViewById(R.id.savaBtn).performClick();
        assertEquals(app.getString(R.string.save_error_label), nextStarted().getStringExtra("toast_msg"));
    }

    @Test
    public void deleteFromGridAsksThenDeletesAndReloads() throws Exception {
        String first = addPicture("first", 1000000L);
        String second = addPicture("second", 2000000L);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        select(grid(album), 1);
        album.findViewById(R.id.deleteBtn).performClick();
        Intent ask = nextStarted();
        assertEquals(CommonDialogActivity.class.getName(), ask.getComponent().getClassName());
        // The message includes the number of selected pictures, here 1.
        assertEquals("确定删除选中的1张图片吗？", ask.getStringExtra("dialog_context"));
        // Nothing is deleted until the dialog is confirmed.
        assertTrue(new File(first).exists());

        Robolectric.buildActivity(CommonDialogActivity.class, ask).setup().get()
                .findViewById(R.id.btn_confirmation).performClick();
        // Idling lets the posted confirmation result reach the album.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(first).exists());
        // The image with the same name is gone too.
        assertFalse(new File(first.replace("Thumbnail", "Image")).exists());
        assertTrue(new File(second).exists());
        // The grid is reloaded with one item, and the selection is empty.
        assertEquals(1, grid(album).getAdapter().getCount());
        assertTrue(grid(album).getSelectedItems().isEmpty());
    }

    @Test
    public void viewerCountsPagesTogglesBarsDeletesAndCloses() throws Exception {
        addPicture("a", 1000000L);
        String b = addPicture("b", 2000000L);
        addPicture("c", 3000000L);
        // a recorded video: its thumbnail is paged too, and deleting it deletes the video
        String videoThumb = addPicture("video_v", 500000L);
        new File(FileOperateUtil.getFolderPath(app, 1, "i-scope") + "/video_v.jpg").delete();
        File video = new File(FileOperateUtil.getFolderPath(app, 4, "i-scope") + "/video_v.mp4");
        assertTrue(video.createNewFile());

        Intent open = new Intent(app, AlbumItemActivity.class).putExtra("path", b);
        AlbumItemActivity viewer = Robolectric.buildActivity(AlbumItemActivity.class, open).setup().get();
        TextView count = viewer.findViewById(R.id.header_bar_photo_count);
        AlbumViewPager pager = viewer.findViewById(R.id.albumviewpager);
        // b is second newest, so the viewer opens at "2/4".
        assertEquals("2/4", count.getText().toString());
        assertEquals("b 200X", ((TextView) viewer.findViewById(R.id.fileNoteName)).getText().toString().trim());
        pager.setCurrentItem(3);
        assertEquals("4/4", count.getText().toString());
        assertEquals(videoThumb, ((AlbumViewPager.ViewPagerAdapter) pager.getAdapter()).getCurrentFilePath(3));

        View header = viewer.findViewById(R.id.album_item_header_bar);
        View page = pager.findViewWithTag(videoThumb);
        // One tap on a page hides both bars, and a second tap shows them again.
        page.performClick();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.album_item_bottom_bar).getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, header.getVisibility());

        // Each pass deletes the current page; left is the count expected afterwards, so the first
        // pass removes video_v at index 3.
        for (int left = 3; left >= 0; left--) {
            viewer.findViewById(R.id.deleteBtn).performClick();
            Intent ask = nextStarted();
            assertEquals(app.getString(R.string.delete_message_label), ask.getStringExtra("dialog_context"));
            Robolectric.buildActivity(CommonDialogActivity.class, ask).setup().get()
                    .findViewById(R.id.btn_confirmation).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The video goes with its thumbnail on the first pass and stays gone.
            assertFalse(video.exists());
            assertEquals(left, FileOperateUtil.listFiles(FileOperateUtil.getFolderPath(app, 2, "i-scope"), ".jpg").size());
            assertEquals(left + "/" + left, count.getText().toString());
            // The viewer finishes only when the last page is deleted.
            assertEquals(left == 0, viewer.isFinishing());
        }
        assertFalse(new File(b).exists());
    }

    @Test
    public void remarkIsStoredAndShown() throws Exception {
        String thumb = addPicture("cells", 1000000L);
        Intent open = new Intent(app, AlbumItemActivity.class).putExtra("path", thumb);
        Activity viewer = Robolectric.buildActivity(AlbumItemActivity.class, open).setup().get();
        viewer.findViewById(R.id.editBtn).performClick();
        Intent edit = nextStarted();
        assertEquals(EditDialogActivity.class.getName(), edit.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(EditDialogActivity.class, edit).setup().get();
        ((EditText) dialog.findViewById(R.id.remark_aedit_text)).setText("onion skin");
        dialog.findViewById(R.id.btn_confirmation).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The remark is stored under the thumbnail path plus "image_remark_key", and the note
        // shows it before the name and the magnification.
        assertEquals("onion skin", SPUtil.get(thumb + "image_remark_key", ""));
        assertEquals("onion skin cells 200X", ((TextView) viewer.findViewById(R.id.fileNoteName)).getText().toString());
    }
}
