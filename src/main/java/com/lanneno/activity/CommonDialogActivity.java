/*
 * Shows a confirm dialog whose title, button labels, body text and cancel-button visibility come
 * from intent extras built by showDialog. Confirming posts an empty Message to the static
 * mHandler, which the caller assigns beforehand. finish then clears that handler and
 * SeeingApplication.isShowingDialog, so each handler serves a single dialog.
 */
package com.lanneno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanneno.R;
import com.lanneno.global.SeeingApplication;
import com.lanneno.util.StringUtil;

/**
 * 通用杭提示窗口
 * 
 */
public class CommonDialogActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "CommonDialogActivity";
	private String contentText;
	private String confirmText;
	private String cancleText;
	private String titleText;
	private boolean isShowCancleBtn;
	/**
	 * Shared by all instances; a caller sets it before showDialog, and finish sets it back to
	 * null.
	 */
	public static Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_confirm_dialog_layout);
		Button confirmation = findViewById(R.id.btn_confirmation);
		Button cancel = findViewById(R.id.btn_cancel);
		TextView content = findViewById(R.id.content_text);
		TextView title = findViewById(R.id.title_text);
		Bundle bundle = getIntent().getExtras();
		//标志：对话框外不可点击
		this.setFinishOnTouchOutside(false);
		if (bundle != null) {
			titleText = bundle
					.getString("dialog_title");
			cancleText = bundle
					.getString("dialog_cancle");
			confirmText = bundle
					.getString("dialog_confirm");
			contentText = bundle
					.getString("dialog_context");
			// Defaults to true, so the cancel button shows unless the caller passes false.
			isShowCancleBtn = bundle.getBoolean("dialog_type", true);
		}
		if (bundle != null) {
			if (!StringUtil.isEmpty(titleText)) {
				title.setText(titleText);
			}
			if (!StringUtil.isEmpty(cancleText)) {
				cancel.setText(cancleText);
			}
			if (!StringUtil.isEmpty(confirmText)) {
				confirmation.setText(confirmText);
			}
			if (!StringUtil.isEmpty(contentText)) {
				content.setText(contentText);
			}
			if (isShowCancleBtn) {
				cancel.setVisibility(View.VISIBLE);
			}else {
				cancel.setVisibility(View.GONE);
			}
		}else {
			// Without extras isShowCancleBtn stays false, so onKeyDown ignores the Back key.
			title.setText("提  示");
		}
		cancel.setOnClickListener(this);
		confirmation.setOnClickListener(this);
	}

	public static void showDialog(Context mContext, Bundle mBundle) {
		Intent mIntent = new Intent(mContext, CommonDialogActivity.class);
		mIntent.putExtras(mBundle);
		// FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity, such as an
		// application context.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_confirmation:
			if (mHandler != null) {
				mHandler.sendMessage(Message.obtain());
			}
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			break;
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
		// Back is swallowed when the cancel button is hidden, leaving confirm as the only way out.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isShowCancleBtn) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
