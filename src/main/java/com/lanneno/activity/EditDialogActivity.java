/*
 * Shows a one-field text editor and hands the confirmed text back to whoever set the static
 * mHandler. showDialog starts it with a caller bundle, and onCreate fills the title, text and hint
 * from that bundle. onClick either posts the text to mHandler or just closes. finish always clears
 * mHandler, so the caller must set it again before each launch.
 */
package com.lanneno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanneno.R;

/**
 * 编辑弹出界面
 */
public class EditDialogActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "EditDialogActivity";
	
	private EditText remarkEditText;
	
	private String initRemark;
	
	/**
	 * Receives the confirmed text as Message.obj; it is shared by all instances and set by the
	 * caller, not by this class.
	 */
	public static Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_edit_dialog_layout);

		Button confirmation = findViewById(R.id.btn_confirmation);
		Button cancel = findViewById(R.id.btn_cancel);
		
		// getExtras() is read without a null check, so the activity must be started with extras,
		// as showDialog does; missing keys fall back to an empty string.
		initRemark = getIntent().getExtras().getString("file_remark_key", "");  //备注
		String titleInfo = getIntent().getExtras().getString("dialog_title", "");  //弹窗标题
		
		TextView titleTextView = findViewById(R.id.title_text);
		titleTextView.setText(titleInfo);
		
		remarkEditText = findViewById(R.id.remark_aedit_text);
		remarkEditText.setText(initRemark);
		String hintInput = getResources().getString(R.string.input_label);
		remarkEditText.setHint(hintInput + titleInfo);

		Editable text = remarkEditText.getText(); // 光标移到文字末尾
		Selection.setSelection(text, text.length());

		cancel.setOnClickListener(this);
		confirmation.setOnClickListener(this);
	}

	public static void showDialog(Context mContext, Bundle mBundle) {
		Intent intent = new Intent(mContext, EditDialogActivity.class);
		intent.putExtras(mBundle);
		// FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context such as the
		// application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.btn_cancel) {
			finish();
		} else if (i == R.id.btn_confirmation) {
			if(mHandler != null){
				Message message = Message.obtain();
				message.obj = remarkEditText.getText().toString();
				mHandler.sendMessage(message);
			}
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
		mHandler = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回键
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}
}
