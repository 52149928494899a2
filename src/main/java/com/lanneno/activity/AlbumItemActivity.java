/*
 * Shows the album's photos and video thumbnails one per page in a full-screen pager, opening at
 * the file named in the "path" extra. onCreate binds the views and listeners, then calls
 * loadAlbum, which builds the path list, sets the adapter and writes the "n/total" counter. Page
 * changes, remark edits and deletions refresh that counter and the caption line, which is read
 * from SPUtil under keys built from the current file's thumbnail path. Save writes a watermarked
 * copy into DCIM and asks the media scanner to index it. Share and edit pass the current path or
 * remark key to other activities.
 */
package com.lanneno.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneno.FileOperateUtil;
import com.lanneno.R;
import com.lanneno.album.view.AlbumViewPager;
import com.lanneno.album.view.MatrixImageView;
import com.lanneno.global.SeeingApplication;
import com.lanneno.util.BitmapUtil;
import com.lanneno.util.PermissionUtil;
import com.lanneno.util.SPUtil;
import com.lanneno.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <li>功能描述:一屏显示一个图片
 */
public class AlbumItemActivity extends Activity implements View.OnClickListener,
        MatrixImageView.OnSingleTapListener, AlbumViewPager.OnPlayVideoListener {
    public static final String TAG = "AlbumDetailAty";

    // header
    private View mHeaderBar;
    /**
     * The header and bottom bars are shown or hidden together by onSingleTap; the buttons in both
     * bars send their clicks to onClick.
     */
    private ImageView mBackView;
    private ImageView mCameraView;
    private TextView mCountView;
    private TextView mFileNoteName;

    // bottom
    private View mBottomBar;
    private View mDeleteButton;
    private View mSaveButton;

    /**
     * Folder name passed to FileOperateUtil for the image, thumbnail and watermark folders; it is
     * set once in onCreate before loadAlbum runs.
     */
    private String mSaveRoot;
    private AlbumViewPager mViewPager;
    private View backBtn;
    private View shareBtn;
    private View editBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.albumitem);
        mViewPager = findViewById(R.id.albumviewpager);
        mBackView = findViewById(R.id.header_bar_photo_back);
        mCameraView = findViewById(R.id.header_bar_photo_to_camera);
        mFileNoteName = findViewById(R.id.fileNoteName);

        mCountView = findViewById(R.id.header_bar_photo_count);
        mHeaderBar = findViewById(R.id.album_item_header_bar);
        mBottomBar = findViewById(R.id.album_item_bottom_bar);
        mDeleteButton = findViewById(R.id.deleteBtn);
        mSaveButton = findViewById(R.id.savaBtn);

        this.backBtn = findViewById(R.id.backBtn);
        this.shareBtn = findViewById(R.id.shareBtn);
        this.editBtn = findViewById(R.id.editBtn);

        mDeleteButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        this.backBtn.setOnClickListener(this);
        this.shareBtn.setOnClickListener(this);
        this.editBtn.setOnClickListener(this);

        mBackView.setOnClickListener(this);
        mCameraView.setOnClickListener(this);
        mCountView.setOnClickListener(this);
        mSaveRoot = "i-scope";
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // Either the missing extras bundle or a missing "path" key leaves path null, and loadAlbum
        // then opens at the first page.
        String path = null;
        if (getIntent().getExtras() != null) {
            path = getIntent().getExtras().getString("path");
        }
        if (path != null) {
            File file = new File(path);
            path = file.getName();
            // Reduces the extra to the bare file name without its extension, e.g. "/a/b/IMG_1.jpg"
            // becomes "IMG_1". A name that starts with a dot, such as ".x.jpg", has indexOf 0 and
            // is kept whole.
            if (path.indexOf(".") > 0) {
                path = path.substring(0, path.lastIndexOf("."));
            }
        }

        // May call finish() when the folders hold no .jpg files.
        loadAlbum(mSaveRoot, path);

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (mViewPager.getAdapter() != null) {
                // Positions are 0-based, so selecting position 2 of 5 pages shows "3/5".
                String msg = position + 1 + "/" + mViewPager.getAdapter().getCount();
                mCountView.setText(msg);
            } else {
                mCountView.setText("0/0");
            }
            setCurrentFileName();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 加载相册目录下的照片和视频缩略图
     */
    public void loadAlbum(String folderName, String clickPhotoName) {
        // Thumbnails are listed with the extra "video" argument.
        String path = FileOperateUtil.getFolderPath(this, FileOperateUtil.TYPE_IMAGE, folderName);
        // The image and thumbnail folders are resolved separately under the same root folder name;
        // only .jpg files from each are collected.
        String thumbPath = FileOperateUtil.getFolderPath(this, FileOperateUtil.TYPE_THUMBNAIL, folderName);

        List<File> imageList = FileOperateUtil.listFiles(path, ".jpg");
        List<File> thumbnailList = FileOperateUtil.listFiles(thumbPath, ".jpg", "video");

        List<File> allFileList = new ArrayList<File>();
        // A null or empty listing adds nothing, so a missing folder does not stop the other list
        // from loading.
        if (thumbnailList != null && thumbnailList.size() > 0) {
            allFileList.addAll(thumbnailList);
        }
        if (imageList != null && imageList.size() > 0) {
            allFileList.addAll(imageList);
        }

        // Both lists are merged first and then sorted together, so the start index and the counter
        // follow the sorted order, not the folder they came from.
        FileOperateUtil.sortList(allFileList, false);

        if (allFileList.size() > 0) {
            List<String> paths = new ArrayList<String>();
            int showImageNO = 0;
            for (File file : allFileList) {
                // This is a substring match and the loop does not stop, so the last match in
                // sorted order wins. For example, "IMG_1" matches both "IMG_1.jpg" and
                // "IMG_10.jpg". With no match, or a null name, the first page is shown.
                if ((clickPhotoName != null) && (file.getName().contains(clickPhotoName))) {
                    showImageNO = allFileList.indexOf(file);
                }
                paths.add(file.getAbsolutePath());
            }
            // ViewPagerAdapter is an inner class of AlbumViewPager, so it is created through this
            // pager instance.
            mViewPager.setAdapter(mViewPager.new ViewPagerAdapter(paths));
            mViewPager.setCurrentItem(showImageNO);
            // The counter is written here directly because the page listener may not fire for the
            // starting page, as when showImageNO is 0.
            mCountView.setText(showImageNO + 1 + "/" + paths.size());
        } else {
            mCountView.setText("0/0");
            // An empty album closes the screen; with no adapter there is no file name to show.
            finish();
            return;
        }
        setCurrentFileName();
    }

    @Override
    public void onSingleTap() {

        // The header's visibility decides the state of both bars. Visibility is set right after
        // the 300 ms fade starts, so the next tap already sees the new state.
        if (mHeaderBar.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            mHeaderBar.startAnimation(animation);
            mBottomBar.startAnimation(animation);
            mHeaderBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        } else {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            mHeaderBar.startAnimation(animation);
            mBottomBar.startAnimation(animation);
            mHeaderBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.savaBtn:
                String filePath = ((AlbumViewPager.ViewPagerAdapter) mViewPager.getAdapter())
                        .getCurrentFilePath(mViewPager.getCurrentItem());

                if (filePath != null) {
                    // Thumbnail paths are mapped to their full-size image by swapping the
                    // Thumbnail folder string for the Image one. Paths that do not contain it are
                    // left unchanged.
                    filePath = filePath.replace(this.getBaseContext().getString(R.string.Thumbnail), this.getBaseContext()
                            .getString(R.string.Image));
                    File sourceFile = new File(filePath);

                    // Runs on the calling thread; its boolean only picks which toast text is
                    // shown.
                    boolean isSaveSuccess = this.saveImageFileToSysAlbum(sourceFile);

                    if (isSaveSuccess) {
                        SeeingApplication.showToastDialog(getResources().getString(R.string.save_success_label));
                    } else {
                        SeeingApplication.showToastDialog(getResources().getString(R.string.save_error_label));
                    }
                }
                break;
            case R.id.shareBtn:

                Intent shareIntent = new Intent(this, ShareDialogActivity.class);
                ArrayList<String> stringArrayListExtra = new ArrayList<String>();
                int currentPosition = mViewPager.getCurrentItem();
                // Reuses the filePath variable declared in the save case, since all cases share
                // one switch scope. A null path sends an empty list to the share screen.
                filePath = ((AlbumViewPager.ViewPagerAdapter) mViewPager.getAdapter()).getCurrentFilePath(currentPosition);
                if (filePath != null) {
                    filePath = filePath.replace(this.getBaseContext().getString(R.string.Thumbnail), this.getBaseContext()
                            .getString(R.string.Image));
                    stringArrayListExtra.add(filePath);
                }
                shareIntent.putExtra("share_type_key", "1");
                shareIntent.putStringArrayListExtra("share_file_path_key", stringArrayListExtra);
                startActivity(shareIntent);

                break;
            case R.id.deleteBtn:
                // handleMessage runs when the common dialog sends a message to this handler. It
                // removes the current page and re-lists only the image folder, so the screen
                // closes once no full-size .jpg remains, even if video thumbnails are left.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String text = mViewPager.deleteCurrentPath();
                        List<File> imageList = FileOperateUtil.listFiles(
                                FileOperateUtil.getFolderPath(getApplicationContext(), FileOperateUtil.TYPE_IMAGE, mSaveRoot),
                                ".jpg");
                        if (imageList.size() <= 0) {
                            finish();
                        }
                        // finish() does not end this method, so the counter text from
                        // deleteCurrentPath is still applied.
                        mCountView.setText(text);
                    }
                };

                Bundle paramBundle = new Bundle();
                paramBundle.putString("dialog_title", getResources().getString(
                        R.string.message_label));
                paramBundle.putString("dialog_confirm", getResources().getString(
                        R.string.confirm_label));
                paramBundle.putString("dialog_cancle", getResources().getString(
                        R.string.cancel_label));
                paramBundle.putString("dialog_context", getResources().getString(
                        R.string.delete_message_label));

                SeeingApplication.showCommonDialog(paramBundle, handler);

                break;

            case R.id.backBtn:

                finish();
                break;

            case R.id.editBtn:

                // The key is taken now, so the edited remark is stored for the page that was
                // showing when edit was tapped, even if the page changes while the dialog is open.
                final String key = this.getCurrentRemarkKey();
                final Handler callBackHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The dialog's msg.obj is stored as the remark. The adapter is then told
                        // to redraw its pages, and the caption is rebuilt from the new value.
                        SPUtil.put(key, msg.obj);
                        mViewPager.getAdapter().notifyDataSetChanged();
                        setCurrentFileName();
                    }
                };

                Bundle editDialogBundle = new Bundle();

                // String.valueOf turns the stored object into text; a key never written yields "".
                String initRemark = String.valueOf(SPUtil.get(key, ""));

                editDialogBundle.putString("file_remark_key", initRemark);
                editDialogBundle.putString("dialog_title", getResources().getString(
                        R.string.remark_label));
                // The callback goes into a static field before the dialog is shown, so it is in
                // place when the dialog replies.
                EditDialogActivity.mHandler = callBackHandler;
                EditDialogActivity.showDialog(this.getApplication(), editDialogBundle);

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPlay(String path) {

    }

    /**
     * Builds the caption as "remark name multiple" from three preference entries keyed by the
     * thumbnail path. Entries that are not set come back as "", which leaves only spaces. With no
     * current path the caption is left as it was.
     */
    private void setCurrentFileName() {
        int currentPosition = mViewPager.getCurrentItem();
        String filePath = ((AlbumViewPager.ViewPagerAdapter) mViewPager.getAdapter()).getCurrentFilePath(currentPosition);
        if (!StringUtil.isEmpty(filePath)) {
            String thumbPath = filePath.replace(this.getString(R.string.Image), this.getString(R.string.Thumbnail));

            String fileName = String.valueOf(SPUtil.get(thumbPath, ""));
            String multiple = String.valueOf(SPUtil.get(thumbPath + "image_multiple_key", ""));
            String remark = String.valueOf(SPUtil.get(thumbPath + "image_remark_key", ""));

            mFileNoteName.setText(remark + " " + fileName + " " + multiple);
        }
    }

    /**
     * 当前图片备注的存储键（缩略图路径 + 备注后缀）
     */
    private String getCurrentRemarkKey() {
        String result = "";
        int currentPosition = mViewPager.getCurrentItem();
        String filePath = ((AlbumViewPager.ViewPagerAdapter) mViewPager.getAdapter()).getCurrentFilePath(currentPosition);
        if (!StringUtil.isEmpty(filePath)) {
            String thumbPath = filePath.replace(getString(R.string.Image), getString(R.string.Thumbnail));
            // For a thumbnail path P the key is P + "image_remark_key", the same key
            // setCurrentFileName reads the remark from.
            thumbPath += "image_remark_key";
            result = thumbPath;
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();

        // Turns off the closing animation for every finish call, including those made from
        // loadAlbum and the delete callback.
        this.overridePendingTransition(0, 0);

    }

    /**
     * Draws the caption text onto the image as a watermark, writes the result to a new file in the
     * watermark folder, and copies that file into the public DCIM folder. Returns false if any
     * step throws; otherwise it returns true after asking the media scanner to index the copy.
     */
    private boolean saveImageFileToSysAlbum(File file) {

        File dcimFile;
        try {

            // Read and write storage permissions are requested before the file work; both
            // callbacks only print the request code.
            PermissionUtil.requestPermission(this, PermissionUtil.CODE_READ_EXTERNAL_STORAGE, new PermissionUtil.PermissionGrant() {
                @Override
                public void onPermissionGranted(final int requestCode) {
                    System.out.print(requestCode);
                }
            });

            PermissionUtil.requestPermission(this, PermissionUtil.CODE_WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionGrant() {
                @Override
                public void onPermissionGranted(final int requestCode) {
                    System.out.print(requestCode);
                }
            });

            // The copy is named after System.currentTimeMillis(). If a file with that name already
            // exists, it is deleted and created again.
            dcimFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                    + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg");

            if (dcimFile.exists()) {
                dcimFile.delete();
            }
            dcimFile.createNewFile();
            // file holds the image path, but preferences are keyed by the thumbnail path, so the
            // path is converted back before the three lookups.
            String filePathKey = file.getAbsolutePath().replace(this.getString(R.string.Image),
                    this.getString(R.string.Thumbnail));

            String fileNamePath = String.valueOf(SPUtil.get(filePathKey, ""));
            String multiple = String.valueOf(SPUtil.get(filePathKey + "image_multiple_key", ""));
            String remark = String.valueOf(SPUtil.get(filePathKey + "image_remark_key", ""));

            // The watermarked image is first written to a file in the watermark folder, then copied
            // into DCIM.
            String path = FileOperateUtil.getFolderPath(this.getApplicationContext(), FileOperateUtil.TYPE_WATERMARK, mSaveRoot);
            String fileName = FileOperateUtil.createFileName(".jpg");
            File tempFile = FileOperateUtil.createNewFile(path + File.separator + fileName);

            try {
                // The watermark uses the same "remark name multiple" text as the on-screen
                // caption.
                Bitmap bitmap = BitmapUtil.getBitmapWithTextWaterMark(this.getApplicationContext(), file, remark + " "
                        + fileNamePath + " " + multiple);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
                try {
                    // JPEG at quality 100; the finally block closes the stream even if compress or
                    // flush throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            } catch (IOException e1) {
                // An IOException here returns false at once. Other exceptions from this block fall
                // through to the outer catch and also return false.
                e1.printStackTrace();
                return false;
            }

            // The DCIM copy is made only after the temporary watermarked file has been fully
            // written and closed.
            FileOperateUtil.copyFile(tempFile, dcimFile);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // From KitKat on, apps may not send ACTION_MEDIA_MOUNTED, so only the scanner is asked to
        // index the new DCIM file. Older versions also get the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // scanFile returns before the scan finishes, so the new file may appear in gallery
            // apps a little later.
            MediaScannerConnection.scanFile(
                    this,
                    new String[] { dcimFile.getPath() }, null, null);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
            MediaScannerConnection.scanFile(
                    this,
                    new String[] { dcimFile.getPath() }, null, null);
        }

        // Reached only when no exception was thrown. It reports that the copy was written, not
        // that the scan has finished.
        return true;
    }

}
