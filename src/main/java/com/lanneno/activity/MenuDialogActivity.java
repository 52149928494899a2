/*
 * Small menu screen: the recommend button opens ShareDialogActivity with the text-share type and
 * the recommend text, and either button then closes the menu.
 */
package com.lanneno.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lanneno.R;
import com.lanneno.util.Const;

/**
 * 菜单弹出界面：推荐给好友（文字分享）和关闭
 */
public class MenuDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the menu is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_menu_dialog_layout);
		// A touch outside does not dismiss the menu; only the two buttons close it.
		setFinishOnTouchOutside(false);

		findViewById(R.id.btn_recommend).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_recommend) {
			Intent intent = new Intent(this, ShareDialogActivity.class);
			intent.putExtra(Const.SHARE_TYPE_KEY, Const.SHARE_TYPE_TEXT);
			intent.putExtra(Const.SHARE_TEXT_KEY, getString(R.string.recommend_text));
			startActivity(intent);
		}
		// Runs for both buttons; in the recommend case it runs after the share screen has been
		// started.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animations make the menu disappear at once instead of playing an exit transition.
		overridePendingTransition(0, 0);
	}
}
