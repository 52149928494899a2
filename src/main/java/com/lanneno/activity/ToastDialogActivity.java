/*
 * Shows a text message from the toast_msg extra in an activity that finishes itself 1.6 seconds
 * later; touches outside do not dismiss it.
 */
package com.lanneno.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanneno.R;

/**
 * 公共弹出文字提示界面
 */
public class ToastDialogActivity extends Activity {
	
	private static final String TAG = "ToastDialogActivity";
	
	private TextView toastMessageTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.toast_dialog_layout);

		toastMessageTextView = findViewById(R.id.toast_message);
		String toastMsg = getIntent().getStringExtra("toast_msg");
		toastMessageTextView.setText(toastMsg);
		setFinishOnTouchOutside(false);
		
		// 1.6 秒后自动关闭
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The handler is bound to the looper of the thread running onCreate, the main
				// thread, so finish runs on the UI thread once the single empty message arrives
				// after 1600 ms.
				ToastDialogActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		}.sendMessageDelayed(Message.obtain(), 1600);
	}

	/**
	 * Returns false for every key without calling the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回键
		return false;
	}
}
