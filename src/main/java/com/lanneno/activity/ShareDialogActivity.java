/*
 * Offers share-platform buttons and sends either images or text through the JShare SDK, depending
 * on the share_type_key extra ("1" for image files, "2" for text). For images, onCreate first
 * writes a watermarked JPEG copy of each source file, stamped with remark, name and multiple
 * values looked up in SPUtil. It then replaces the static shareFilePathList with the copies it
 * managed to write. onClick builds one ShareParams for the tapped platform, hands it to
 * JShareInterface.share with a shared result listener and closes the dialog. finish clears
 * SeeingApplication.isShowingDialog and mHandler.
 */
package com.lanneno.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;

import com.lanneno.FileOperateUtil;
import com.lanneno.R;
import com.lanneno.global.SeeingApplication;
import com.lanneno.util.BitmapUtil;
import com.lanneno.util.SPUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享弹出界面
 */
public class ShareDialogActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "ShareDialogActivity";
	
	public static String share_url = "http://www.share-site.example";
	
	public String shareType;
	
	public String shareTitle = "";
	public String shareText;
	/**
	 * Static, so it outlives the activity; it holds the incoming source paths at first and the
	 * watermarked copies after onCreate.
	 */
	public static List<String> shareFilePathList;
	
	public static Handler mHandler;
	
	private String mSaveRoot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Root name passed to FileOperateUtil when choosing the watermark output folder.
		mSaveRoot = "i-scope";
		setContentView(R.layout.activity_share_dialog_layout);
		setFinishOnTouchOutside(false);
		
		shareType = getIntent().getStringExtra("share_type_key");
		
		if("1".equals(shareType)){
			shareFilePathList = getIntent().getStringArrayListExtra("share_file_path_key");
			List<String> filePathList = new ArrayList<>();
			
			for(String filePath : shareFilePathList){
				File sourceFile = new File(filePath);
				// The SPUtil keys use the path with the Image string replaced by the Thumbnail
				// string, and the multiple and remark keys add a suffix to that base.
				String filePathKey = filePath.replace(getString(R.string.Image), getString(R.string.Thumbnail));
				
				String fileName = String.valueOf(SPUtil.get(filePathKey, ""));
				String multiple = String.valueOf(SPUtil.get(filePathKey + "image_multiple_key", ""));
				String remark = String.valueOf(SPUtil.get(filePathKey + "image_remark_key", ""));
				
				// The folder and a new .jpg name are fetched for every source file before its
				// watermark is drawn.
				String folder = FileOperateUtil.getFolderPath(getApplicationContext(), FileOperateUtil.TYPE_WATERMARK, mSaveRoot);
				String imgName = FileOperateUtil.createFileName(".jpg");
				File tempFile = FileOperateUtil.createNewFile(folder + File.separator + imgName);
				try {
					Bitmap bitmap = BitmapUtil.getBitmapWithTextWaterMark(getApplicationContext(), sourceFile, remark + " " + fileName + " " + multiple);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
					try {
						// Quality 100 is the top of the 0 to 100 JPEG range; the stream is closed
						// in finally even if compress or flush throws.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos); 
						bos.flush();
					} finally {
						bos.close();
					}
					// Only a copy that was written in full is shared.
					filePathList.add(tempFile.getAbsolutePath());
				} catch (Exception e) {
					// A source with no picture (a video's) leaves a null bitmap.
					e.printStackTrace();
				}
				// Reassigning the field inside the loop does not disturb the iteration, which
				// keeps using the iterator of the original list; if that list is empty, the field
				// keeps it unchanged.
				shareFilePathList = filePathList;
			}
		}else if("2".equals(shareType)){
			shareText = getIntent().getStringExtra("share_text_key");
		}
		
		initView();
	}

	private void initView() {
		Button btnShareQQ = findViewById(R.id.btn_share_qq);
		Button btnShareQzone = findViewById(R.id.btn_share_qzone);
		Button btnShareWechat = findViewById(R.id.btn_share_wechat);
		Button btnShareWechatMoments = findViewById(R.id.btn_share_wechat_moments);
		Button btnShareSinaweibo = findViewById(R.id.btn_share_sinaweibo);
		
		Button cancel = findViewById(R.id.btn_cancel);
		
		btnShareQQ.setOnClickListener(this);
		btnShareQzone.setOnClickListener(this);
		btnShareWechat.setOnClickListener(this);
		btnShareWechatMoments.setOnClickListener(this);
		btnShareSinaweibo.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// The share type code depends only on shareType and is set before the button is checked;
		// the btn_share_qq text branch replaces it.
		ShareParams shareParams = new ShareParams();
		if("1".equals(shareType)){
			shareParams.setShareType(2);
		}else if("2".equals(shareType)){
			shareParams.setShareType(1);
		}
		
		shareParams.setUrl(share_url);
		String platName = "";
		if (i == R.id.btn_cancel) {
			finish();
		} else {
			if (i == R.id.btn_share_qq) {// QQ
				platName = "QQ";
				if("1".equals(shareType)){
					// Single-image platforms take the first copy, or an empty path when every
					// watermark write failed or the list was empty.
					shareParams.setImagePath((shareFilePathList.size() > 0 ? shareFilePathList.get(0) : ""));
				}else if("2".equals(shareType)){
					shareParams.setTitle(this.getResources().getString(R.string.recommend_label));
					shareParams.setShareType(3);
					shareParams.setUrl(share_url);
				}
			} else if (i == R.id.btn_share_qzone) {// QZone
				platName = "QZone";
				if("1".equals(shareType)){
					// This button is the only one that passes every copy, as an array.
					String[] array = shareFilePathList.toArray(new String[shareFilePathList.size()]);
					shareParams.setImageArray(array);
				}else if("2".equals(shareType)){
					shareParams.setTitle(this.shareTitle);
					shareParams.setText(shareText);
				}
			
			} else if (i == R.id.btn_share_wechat) {// Wechat
				platName = "Wechat";
				if("1".equals(shareType)){
					shareParams.setImagePath((shareFilePathList.size() > 0 ? shareFilePathList.get(0) : ""));
				}else if("2".equals(shareType)){
					shareParams.setTitle(this.shareTitle);
					shareParams.setText(shareText);
				}
			
			} else if (i == R.id.btn_share_wechat_moments) {// WechatMoments
				platName = "WechatMoments";
				if("1".equals(shareType)){
					shareParams.setImagePath((shareFilePathList.size() > 0 ? shareFilePathList.get(0) : ""));
				}else if("2".equals(shareType)){
					shareParams.setTitle(this.shareTitle);
					shareParams.setText(shareText);
				}
			
			} else if (i == R.id.btn_share_sinaweibo) { // SinaWeibo
				platName = "SinaWeibo";
				if("1".equals(shareType)){
					shareParams.setImagePath((shareFilePathList.size() > 0 ? shareFilePathList.get(0) : ""));
				}else if("2".equals(shareType)){
					shareParams.setTitle(this.shareTitle);
					shareParams.setText(shareText);
				}
			}
				
			// Called for every button but cancel; the dialog finishes straight after, without
			// waiting for the listener.
			JShareInterface.share(platName, shareParams, mPlatActionListener);
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
		SeeingApplication.isShowingDialog = false;
		mHandler = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回键
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}
	
	/**
	 * Static and anonymous in a static context, so it holds no reference to a finished activity;
	 * only a completed share shows a toast, while errors and cancels are silent.
	 */
	private static PlatActionListener mPlatActionListener = new PlatActionListener() {

	    @Override
	    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
	    	SeeingApplication.showToastDialog("分享成功");
	    }

	    @Override
	    public void onError(Platform platform, int action, int errorCode, Throwable error) {}

	    @Override
	    public void onCancel(Platform platform, int action) {}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String toastMsg = (String) msg.obj;
			SeeingApplication.showToastDialog(toastMsg);
			ShareDialogActivity.this.finish();
		}
	};
}
