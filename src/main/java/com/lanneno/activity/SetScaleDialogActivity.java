/*
 * Lets the user edit five magnification presets, slots A to E, with an on-screen keypad and choose
 * which one is active, storing both through SPUtil. initView loads the stored values (defaults 50,
 * 100, 200, 500, 1000) and the stored slot letter, and highlights that slot. Tapping a slot moves
 * the highlight, makes it the keypad target and stores its letter at once. onKeyBoardEntryClick
 * edits only the text of the current slot, and typed values reach storage only when the done
 * button is pressed.
 */
package com.lanneno.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanneno.R;
import com.lanneno.util.SPUtil;
import com.lanneno.util.StringUtil;

/**
 * 设置放大倍数界面
 */
public class SetScaleDialogActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "SetScaleDialogActivity";
	
	private TextView AscaleValueTextView;
	private TextView BscaleValueTextView;
	private TextView CscaleValueTextView;
    private TextView DscaleValueTextView;
    private TextView EscaleValueTextView;
    
    /**
     * The slot TextView that keypad input edits; set in initView from the stored letter and
     * changed by each slot tap.
     */
    private TextView currentScaleValue;
    
    /**
     * Letter A to E read from set_enlarge_select_index_key, with A as the default passed to
     * SPUtil.
     */
    private String selectScaleIndex;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_set_scale_layout);

		// Stretches the window to the full screen, and touches outside it no longer close it.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		setFinishOnTouchOutside(false);
		
		initView();
	}

	private void initView() {
		
		View btnDone = findViewById(R.id.btn_done);
		AscaleValueTextView = findViewById(R.id.Ascale_value);
		BscaleValueTextView = findViewById(R.id.Bscale_value);
		CscaleValueTextView = findViewById(R.id.Cscale_value);
		DscaleValueTextView = findViewById(R.id.Dscale_value);
		EscaleValueTextView = findViewById(R.id.Escale_value);
		
		// Each slot reads its own key, with the same default that onClick writes back when the
		// slot is left blank or zero.
		int scaleValueA = (Integer) SPUtil.get("set_enlarge_value_keyA", 50);
		int scaleValueB = (Integer) SPUtil.get("set_enlarge_value_keyB", 100);
		int scaleValueC = (Integer) SPUtil.get("set_enlarge_value_keyC", 200);
		int scaleValueD = (Integer) SPUtil.get("set_enlarge_value_keyD", 500);
		int scaleValueE = (Integer) SPUtil.get("set_enlarge_value_keyE", 1000);
		
		selectScaleIndex = (String) SPUtil.get("set_enlarge_select_index_key", "A");
		
		AscaleValueTextView.setText(String.valueOf(scaleValueA));
		BscaleValueTextView.setText(String.valueOf(scaleValueB));
		CscaleValueTextView.setText(String.valueOf(scaleValueC));
		DscaleValueTextView.setText(String.valueOf(scaleValueD));
		EscaleValueTextView.setText(String.valueOf(scaleValueE));
		
		btnDone.setOnClickListener(this);
		AscaleValueTextView.setOnClickListener(this);
		BscaleValueTextView.setOnClickListener(this);
		CscaleValueTextView.setOnClickListener(this);
		DscaleValueTextView.setOnClickListener(this);
		EscaleValueTextView.setOnClickListener(this);
		
		// The chained checks match at most one letter, so at most one slot is highlighted and made
		// the keypad target; the letter just read is then written back to the same key.
		if("A".equals(selectScaleIndex)){
			AscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_select_index_key", "A");
			currentScaleValue = AscaleValueTextView;
			
		}else if("B".equals(selectScaleIndex)){
			BscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_select_index_key", "B");
			currentScaleValue = BscaleValueTextView;
			
		}else if("C".equals(selectScaleIndex)){
			CscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_select_index_key", "C");
			currentScaleValue = CscaleValueTextView;
		}else if("D".equals(selectScaleIndex)){
			DscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_select_index_key", "D");
			currentScaleValue = DscaleValueTextView;
			
		}else if("E".equals(selectScaleIndex)){
			SPUtil.put("set_enlarge_select_index_key", "E");
			EscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			currentScaleValue = EscaleValueTextView;
		}
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Saves all five slots from their displayed text: "-" (the empty placeholder) or "0"
		// stores that slot's default, e.g. A showing "0" stores 50, and anything else is parsed as
		// a number, which the keypad limits to at most 1500.
		if (i == R.id.btn_done) {
			if("-".equals(AscaleValueTextView.getText().toString()) || "0".equals(AscaleValueTextView.getText().toString())){
				SPUtil.put("set_enlarge_value_keyA", 50);
			}else{
				SPUtil.put("set_enlarge_value_keyA", Integer.parseInt(AscaleValueTextView.getText().toString()));
			}
			
			if("-".equals(BscaleValueTextView.getText().toString()) || "0".equals(BscaleValueTextView.getText().toString())){
				SPUtil.put("set_enlarge_value_keyB", 100);
			}else{
				SPUtil.put("set_enlarge_value_keyB", Integer.parseInt(BscaleValueTextView.getText().toString()));
			}
			
			if("-".equals(CscaleValueTextView.getText().toString()) || "0".equals(CscaleValueTextView.getText().toString())){
				SPUtil.put("set_enlarge_value_keyC", 200);
			}else{
				SPUtil.put("set_enlarge_value_keyC", Integer.parseInt(CscaleValueTextView.getText().toString()));
			}
			
			if("-".equals(DscaleValueTextView.getText().toString()) || "0".equals(DscaleValueTextView.getText().toString())){
				SPUtil.put("set_enlarge_value_keyD", 500);
			}else{
				SPUtil.put("set_enlarge_value_keyD", Integer.parseInt(DscaleValueTextView.getText().toString()));
			}
			
			if("-".equals(EscaleValueTextView.getText().toString()) || "0".equals(EscaleValueTextView.getText().toString())){
				SPUtil.put("set_enlarge_value_keyE", 1000);
			}else{
				SPUtil.put("set_enlarge_value_keyE", Integer.parseInt(EscaleValueTextView.getText().toString()));
			}
			
			finish();
		} else if (i == R.id.Ascale_value) {
			AscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			BscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			CscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			DscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			EscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			currentScaleValue = AscaleValueTextView;
			SPUtil.put("set_enlarge_select_index_key", "A");

		} else if (i == R.id.Bscale_value) {
			AscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			BscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			CscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			DscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			EscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			currentScaleValue = BscaleValueTextView;
			SPUtil.put("set_enlarge_select_index_key", "B");
		
		} else if (i == R.id.Cscale_value) {
			AscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			BscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			CscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			DscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			EscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			currentScaleValue = CscaleValueTextView;
			SPUtil.put("set_enlarge_select_index_key", "C");
		
		}else if (i == R.id.Dscale_value) {
			AscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			BscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			CscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			DscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			EscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			currentScaleValue = DscaleValueTextView;
			SPUtil.put("set_enlarge_select_index_key", "D");
		
		}else if (i == R.id.Escale_value) {
			AscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			BscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			CscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			DscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_sel);
			EscaleValueTextView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			currentScaleValue = EscaleValueTextView;
			SPUtil.put("set_enlarge_select_index_key", "E");
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Claims the back key as handled without calling the default handling; other keys are reported
	 * unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回键
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}
	
	/**
	 * 虚拟键盘点击事件
	 * 
	 * @param view 被点击的按键，tag 为按键值
	 */
	public void onKeyBoardEntryClick(View view) {
		// Works on the text of the current slot, where "-" stands for empty; the pressed key's tag
		// holds a digit or one of the codes -1 and -2.
		String scaleValue = currentScaleValue.getText().toString();
		String keyValue = view.getTag().toString();
		
		// Deleting the last character of "7" leaves an empty string, which is then shown as "-";
		// deleting on "-" itself removes it and puts it straight back.
		if ("-1".equals(keyValue)) { // 键盘中的删除键
			if (scaleValue.length() > 0) {
				scaleValue = scaleValue.substring(0, scaleValue.length() - 1);
				currentScaleValue.setText(scaleValue);
			}
			if (StringUtil.isEmpty(currentScaleValue.getText().toString())) {
				currentScaleValue.setText("-");
			}
		} else if ("-2".equals(keyValue)) { // 键盘中的清除键
			currentScaleValue.setText("-");

		} else {
			// Removing "-" after appending turns the placeholder into a plain number: "-" plus "7"
			// becomes "7".
			scaleValue = scaleValue + keyValue;
			scaleValue = scaleValue.replace("-", "");
			// The length check keeps parseInt within int range; the value must be at most 1500, so
			// "150" plus "1" is rejected and the text stays "150". Parsing and printing drops
			// leading zeros, so "0" plus "5" shows "5".
			if(scaleValue.length() <= 5 && Integer.parseInt(scaleValue) <= 1500){ //放大倍数不能超过1500
				currentScaleValue.setText(String.valueOf(Integer.parseInt(scaleValue)));
			}
		}
	}
}
