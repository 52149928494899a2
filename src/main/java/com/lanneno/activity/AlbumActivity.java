/*
 * Shows the saved thumbnails of the i-scope folder in a grid and lets the user pick some to save
 * into the system gallery, share or delete. Tapping an item opens it unless the grid is in edit
 * mode; a long press enters edit mode and back leaves it. The grid reports selection changes
 * through onCheckedChanged. Each action maps a thumbnail path to its full image path by swapping
 * the Thumbnail string resource for the Image one. The album reloads on every onStart and after a
 * delete, and the activity closes when no thumbnails remain.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.lanneno.FileOperateUtil;
import com.lanneno.R;
import com.lanneno.album.view.AlbumGridView;
import com.lanneno.global.SeeingApplication;
import com.lanneno.util.BitmapUtil;
import com.lanneno.util.PermissionUtil;
import com.lanneno.util.SPUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AlbumActivity extends Activity implements View.OnClickListener,
		AlbumGridView.OnCheckedChangeListener {

    public static final String TAG = "AlbumActivity";

	private AlbumGridView mAlbumView;
	private View mDeleteButton, mSaveButton, captureBtn, shareBtn, infoBtn;
	private Set<String> selectSet;
	/**
	 * Folder name given to FileOperateUtil for thumbnails, full images and watermarked copies; set
	 * in onCreate.
	 */
	private String mSaveRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.album);
		mAlbumView = findViewById(R.id.albumview);
		mDeleteButton = findViewById(R.id.deleteBtn);
		mSaveButton = findViewById(R.id.savaBtn);
		captureBtn = findViewById(R.id.captureBtn);
		shareBtn = findViewById(R.id.shareBtn);
		infoBtn = findViewById(R.id.infoBtn);
		mDeleteButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		captureBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		mAlbumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In edit mode a tap belongs to selection, so the viewer opens only in normal
				// mode; the item view's tag carries the path handed over as the "path" extra.
				if (!mAlbumView.getEditable()) {
					Intent intent = new Intent(AlbumActivity.this,
							AlbumItemActivity.class);
					String path = view.getTag().toString();
					intent.putExtra("path", path);
					AlbumActivity.this.startActivity(intent);
				}
			}
		});
		mAlbumView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mAlbumView.getEditable()) {
					mAlbumView.setEditable(true, AlbumActivity.this);
				}
				// Returning true consumes the long press, so the same touch does not also fire the
				// item click.
				return true;
			}
		});
		mSaveRoot = "i-scope";
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here picks up files added or removed while the activity was stopped.
		loadAlbum(mSaveRoot, ".jpg");
	}

	/**
	 * Lists fileType files in the thumbnail folder for folderName and gives their absolute paths
	 * to a new grid adapter. With a null or empty list the activity finishes, so deleting the last
	 * thumbnail also closes the album.
	 */
	public void loadAlbum(String folderName, String fileType) {
		String thumbFolder = FileOperateUtil.getFolderPath(this,
				FileOperateUtil.TYPE_THUMBNAIL, folderName);
		List<File> items = FileOperateUtil.listFiles(thumbFolder, fileType);
		if (null != items && items.size() > 0) {
			List<String> paths = new ArrayList<>();
			for (File item : items) {
				paths.add(item.getAbsolutePath());
			}
			mAlbumView.setAdapter(mAlbumView.new AlbumViewAdapter(paths));
		} else {
            finish();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Read once per click; the delete path reads the selection again when its handler fires.
		Set<String> items = mAlbumView.getSelectedItems();
		switch (v.getId()) {

		case R.id.captureBtn:
			finish();
			break;

		case R.id.savaBtn:
			if (null != items && items.size() > 0) {
				int saveCount = 0;
				for (String filePath : items) {
					// String.replace swaps every occurrence of the Thumbnail resource text for the
					// Image text, giving the matching full-size image path.
					String bigFilePath = filePath.replace(getBaseContext().getString(R.string.Thumbnail),getBaseContext().getString(R.string.Image));
					boolean isSaveSuccess = saveImageFileToSysAlbum(new  File(bigFilePath));
					if(isSaveSuccess){
						saveCount++;
					}
				}
			    // Success is shown when at least one file saved: with three selected and one
			    // saved, saveCount is 1 and the success message appears.
			    SeeingApplication.showToastDialog(getResources().getString(saveCount > 0 ? R.string.save_success_label : R.string.save_error_label));
			}else{
			    SeeingApplication.showToastDialog(getResources().getString(R.string.select_one_image_label));
			}
			break;

		case R.id.shareBtn:
			if (null != items && items.size() > 0) {
				
			    Intent intent = new Intent(this,ShareDialogActivity.class);
                ArrayList<String>  fileList = new ArrayList<String>();
                for (String filePath : items) {
                    // Shares the full-size images, not the thumbnails, mapped the same way as for
                    // saving.
                    String bigFilePath = filePath.replace(getBaseContext().getString(R.string.Thumbnail),getBaseContext().getString(R.string.Image));
                    fileList.add(bigFilePath);
                }
                intent.putExtra("share_type_key", "1");
                intent.putStringArrayListExtra("share_file_path_key", fileList);
                startActivity(intent);
            }else{
                SeeingApplication.showToastDialog(getResources().getString(R.string.select_one_image_label));
            }
			break;

		case R.id.deleteBtn:
			if (null != items && items.size() > 0) {
				// Handed to showCommonDialog. When it receives a message, it re-reads the
				// selection, deletes each thumbnail through FileOperateUtil, logs the paths that
				// failed and reloads the grid.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Set<String> items = mAlbumView.getSelectedItems();
						for (String path : items) {
							boolean flag = FileOperateUtil.deleteThumbFile(path,
									AlbumActivity.this);
							if (!flag) {
								Log.i(TAG, path);
							}
						}
						loadAlbum(mSaveRoot, ".jpg");
					}
				};

				Bundle bundle = new Bundle();
				// Every literal "size" in the template becomes the count, so with two items
				// selected "size" turns into "2".
				String sureDeleteMsg = getResources().getString(R.string.sure_delete_image_label).replace("size",
				        String.valueOf(items.size()));
				bundle.putString("dialog_title", getResources().getString(R.string.message_label));
				bundle.putString("dialog_confirm",getResources().getString(R.string.confirm_label));
				bundle.putString("dialog_cancle", getResources().getString(R.string.cancel_label));
				bundle.putString("dialog_context", sureDeleteMsg);
				SeeingApplication.showCommonDialog(bundle,handler);
			}else{
			    SeeingApplication.showToastDialog(getResources().getString(R.string.select_one_image_label));
			}
			break;
		
		 case R.id.infoBtn:
	            Intent menuIntent = new Intent(this,MenuDialogActivity.class);
	            startActivity(menuIntent);
	            break;

		case R.id.header_bar_back:
			finish();
			break;
	
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(Set<String> set) {
		// The delete button is enabled only while at least one item is selected.
		if (set.size() > 0) {
			mDeleteButton.setEnabled(true);
		} else {
			mDeleteButton.setEnabled(false);
		}
		selectSet = set;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and closes the activity only when the grid is already in
		// normal mode.
		if (mAlbumView.getEditable()) {
			mAlbumView.setEditable(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 removes the transition animation for every finish, including those from
		// loadAlbum and the buttons.
		overridePendingTransition(0, 0);
	}

	
	/**
	 * Writes a watermarked copy of file into DCIM and asks the media scanner to index it. Returns
	 * false if any step throws before the copy completes.
	 */
	private boolean saveImageFileToSysAlbum(File file){
	    
	    File dcimFile;
	    try {
	        
	        // The grant callbacks only print the request code, so the save continues without
	        // waiting for the user's answer.
	        PermissionUtil.requestPermission(this, PermissionUtil.CODE_READ_EXTERNAL_STORAGE,
	                new PermissionUtil.PermissionGrant() {
	                    @Override
	                    public void onPermissionGranted(int requestCode) {
	                        System.out.print(requestCode);
	                    }
	                });
	        
	        PermissionUtil.requestPermission(this, PermissionUtil.CODE_WRITE_EXTERNAL_STORAGE,
	                new PermissionUtil.PermissionGrant() {
	                    @Override
	                    public void onPermissionGranted(int requestCode) {
	                        System.out.print(requestCode);
	                    }
	                });
	        
	
	        // The DCIM file is named after the current time in milliseconds; an existing file of
	        // that name is deleted and recreated empty.
	        dcimFile = new   File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + String.valueOf(System.currentTimeMillis())  + ".jpg" );
	        if(dcimFile.exists()){
	            dcimFile.delete();
	        }
	        dcimFile.createNewFile();
	        
	        
	        // Metadata is keyed by the thumbnail path, so the full image path is mapped back by
	        // the reverse replacement. The multiple and remark values use that key plus a suffix,
	        // with "" passed as the default.
	        String filePathKey = file.getAbsolutePath().replace(getString(R.string.Image), getString(R.string.Thumbnail));
	        String fileName = String.valueOf(SPUtil.get(filePathKey,""));
	        String multiple = String.valueOf(SPUtil.get((filePathKey + "image_multiple_key"),""));
            String remark = String.valueOf(SPUtil.get((filePathKey + "image_remark_key"),""));
	        
            String folder = FileOperateUtil.getFolderPath(getApplicationContext(), FileOperateUtil.TYPE_WATERMARK,
                    mSaveRoot);
            String imgName = FileOperateUtil.createFileName(".jpg");
        
            File tempFile = FileOperateUtil.createNewFile(folder + File.separator
                    + imgName);
            
            try {
                
                // The watermark text is the remark, name and multiple joined by single spaces.
                Bitmap bitmap = BitmapUtil.getBitmapWithTextWaterMark(getApplicationContext(), file,remark + " " + fileName + " " + multiple);
                    // The watermarked image is written as a quality-100 JPEG into the watermark
                    // folder first, then copied into DCIM.
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(tempFile));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                    } finally {
                        // Closing in finally releases the stream even when compress or flush
                        // throws.
                        bos.close();
                    }
                    
                } catch (IOException e1) {
                    
                  e1.printStackTrace();
                  return false;
                    
                }
            
            FileOperateUtil.copyFile(tempFile, dcimFile);
	    } catch (Exception e) {
	        
	        e.printStackTrace();
	        return false;
        }
	  

        String release = Build.VERSION.RELEASE;
        // Releases such as "10" are shorter than three characters.
        double releaseD = Double.parseDouble(release.substring(0, Math.min(3, release.length())));
        
        // Only the first three characters are compared: "4.4.2" gives 4.4 and only scans, while
        // "4.3" also sends the media-mounted broadcast before scanning.
        if(releaseD >= 4.4){
            MediaScannerConnection.scanFile(this, new String[]{dcimFile.getPath()}, null, null);
        }else{
            sendBroadcast(new  Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            MediaScannerConnection.scanFile(this, new String[]{dcimFile.getPath()}, null, null);
        }
        
        return true;
	}
	
}
