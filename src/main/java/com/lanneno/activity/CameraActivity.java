/*
 * Drives a full-screen camera screen. onCreate wires the buttons to onClick and gives the
 * CameraContainer this activity, a save folder and an initial flash-off state. onClick then routes
 * taps to the container, the RuleView or other activities. The active magnification slot (A to E)
 * is held in selectScaleIndex and enlargeValue, read from SPUtil with per-slot defaults. Each
 * change is written back under set_enlarge_value_key and pushed to both the container and the
 * ruler. onStart rebuilds the thumbnail from saved files and onResume reapplies the slot, while a
 * capture keeps the shutter disabled until the container calls onTakePictureEnd.
 */
package com.lanneno.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneno.FileOperateUtil;
import com.lanneno.R;
import com.lanneno.album.view.FilterImageView;
import com.lanneno.album.view.RotateableView;
import com.lanneno.album.view.RuleView;
import com.lanneno.camera.view.CameraContainer;
import com.lanneno.camera.view.CameraView;
import com.lanneno.global.SeeingApplication;
import com.lanneno.util.PermissionUtil;
import com.lanneno.util.SPUtil;
import com.lanneno.util.SharedPreferencesUtil;
import com.lanneno.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * 主Activity, 作用：实现拍照功能。
 */
public class CameraActivity extends Activity implements View.OnClickListener,
		CameraContainer.TakePictureListener {
	public static final String TAG = "CameraActivity";

	private ImageView mSwitchCameraView;
	private ImageView mFlashView;
	private ImageButton mSwitchModeButton;
	private FilterImageView mThumbView;

	private View mCameraShutterButton;
	private ImageButton mRecordShutterButton;
	private CameraContainer mContainer;

	private String mSaveRoot;// 保存图片文件夹名称
	/**
	 * True while the record shutter is shown in place of the camera shutter; only btn_switch_mode
	 * flips it.
	 */
	private boolean mIsRecordMode = false;

	private RuleView mRuleView;
	private View mRuleBtnView, mSettingBtnView;
	private View mAXBtnView, mBXBtnView, mCXBtnView, mDXBtnView, mEXBtnView;// 倍数选择
	/**
	 * Whether the ruler overlay is on; reloadRuleView reads it to decide whether to restore the
	 * ruler.
	 */
	private boolean isShowRuler = false;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 1000 ms of it
	 * quits.
	 */
	private long exitTime = 0;

	private RotateableView loadingView;

	private int enlargeValue;// 放大值
	/**
	 * Holds one of "A" to "E"; onResume uses it to pick which stored value to reapply.
	 */
	private String selectScaleIndex;// 选中的倍数按钮

	/**
	 * Takes the result of the container's startRecord, so it stays false if recording did not
	 * start; stopRecord clears it.
	 */
	private boolean isRecording = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//去掉窗口顶上的时间和小电池格子
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, because window features cannot be
		// requested once content is set.
		setContentView(R.layout.camera);

		mContainer = findViewById(R.id.container);
		mContainer.setCameraActivity(this);

		mThumbView = findViewById(R.id.btn_thumbnail);
		loadingView = findViewById(R.id.loading);

		mCameraShutterButton = findViewById(R.id.btn_shutter_camera);
		mRecordShutterButton = findViewById(R.id.btn_shutter_record);
		mSwitchCameraView = findViewById(R.id.btn_switch_camera);
		mFlashView = findViewById(R.id.btn_flash_mode);
		mSwitchModeButton = findViewById(R.id.btn_switch_mode);

		mRuleView = findViewById(R.id.ruleView);
		mRuleBtnView = findViewById(R.id.btn_ruler);
		mSettingBtnView = findViewById(R.id.btn_setting);

		mAXBtnView = findViewById(R.id.btn_Ax);
		mBXBtnView = findViewById(R.id.btn_Bx);
		mCXBtnView = findViewById(R.id.btn_Cx);
		mDXBtnView = findViewById(R.id.btn_Dx);
		mEXBtnView = findViewById(R.id.btn_Ex);

		mRuleBtnView.setOnClickListener(this);
		mSettingBtnView.setOnClickListener(this);
		mAXBtnView.setOnClickListener(this);
		mBXBtnView.setOnClickListener(this);
		mCXBtnView.setOnClickListener(this);
		mDXBtnView.setOnClickListener(this);
		mEXBtnView.setOnClickListener(this);

		mThumbView.setOnClickListener(this);
		mCameraShutterButton.setOnClickListener(this);
		mRecordShutterButton.setOnClickListener(this);
		mFlashView.setOnClickListener(this);
		mSwitchModeButton.setOnClickListener(this);
		mSwitchCameraView.setOnClickListener(this);

		// 文件保存的目录地址
		mSaveRoot = "i-scope";
		// The container saves under this folder name and initThumbnail lists thumbnails from the
		// same root, so both rely on mSaveRoot.
		mContainer.setRootPath(mSaveRoot);

		// Startup always selects slot A, read from set_enlarge_value_keyA with default 50 when
		// nothing is stored; on a fresh install the ruler therefore starts at 50.
		enlargeValue = (Integer) SPUtil.get("set_enlarge_value_keyA", 50);
		selectScaleIndex = "A";
		// The flash starts OFF with a matching icon, since the flash toggle in onClick decides its
		// next mode from the container's current one.
		mContainer.setFlashMode(CameraView.FlashMode.OFF);
		mFlashView.setImageResource(R.drawable.btn_flash_off);
		mRuleView.setScale(enlargeValue);
	}

	/**
	 * Shows the first .jpg that FileOperateUtil.listFiles returns for the thumbnail folder. With
	 * no files the image is cleared, the button is made unclickable so the album cannot be opened
	 * from it, and the loading view is shown in its place.
	 */
	private void initThumbnail() {
		// 从已经拍照的目录获取缩略图
		List<File> list = FileOperateUtil.listFiles(
				FileOperateUtil.getFolderPath(this, FileOperateUtil.TYPE_THUMBNAIL, mSaveRoot), ".jpg");
		// 判断有无最新的图片，有就显示第一张
		if (list != null && list.size() > 0) {
			Bitmap thumbBitmap = BitmapFactory.decodeFile(list.get(0).getAbsolutePath());
			// A file that fails to decode keeps the previous image but still enables the button.
			if (thumbBitmap != null)
				mThumbView.setImageBitmap(thumbBitmap);
			mThumbView.setClickable(true);
			loadingView.setVisibility(View.GONE);
		} else {
			mThumbView.setImageBitmap(null);
			mThumbView.setClickable(false);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ruler:
			// 设置比例尺显示或隐藏
			if (isShowRuler) {
				isShowRuler = false;
				mContainer.setShowRuler(isShowRuler);
				mRuleView.setVisibility(View.GONE);
				mRuleBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			} else {
				isShowRuler = true;
				mContainer.setShowRuler(isShowRuler);
				mRuleView.setScale(enlargeValue);
				mRuleView.setVisibility(View.VISIBLE);
				mRuleBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			}
			break;
		case R.id.btn_setting:
			// Receives the code typed in the edit dialog as msg.obj. A valid code is stored under
			// I-SCOPE-PASSWORD so later taps skip the prompt, and then the scale settings screen
			// opens; an invalid one shows an error toast dialog.
			final Handler callBackHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String inputValue = (String) msg.obj;
					if (isValidationCodeValid(inputValue)) {
						// 保存校验码
						SharedPreferencesUtil.putStringValue(getApplicationContext(),
								"I-SCOPE-PASSWORD", inputValue);
						startActivity(new Intent(CameraActivity.this, SetScaleDialogActivity.class));
					} else {
						SeeingApplication.showToastDialog(getResources().getString(
								R.string.calibration_code_incorrect_label));
					}
				}
			};
			String pwdString = SharedPreferencesUtil.getStringValue(getApplicationContext(),
					"I-SCOPE-PASSWORD");
			// The prompt appears when no code is stored or when the stored one no longer passes
			// isValidationCodeValid.
			if (StringUtil.isEmpty(pwdString) || (!isValidationCodeValid(pwdString))) {
				final Bundle paramBundle = new Bundle();
				final String initRemarke = "";
				paramBundle.putString("file_remark_key", initRemarke);
				paramBundle.putString("dialog_title", getResources()
						.getString(R.string.calibration_code_label));
				// The callback travels through a static field on EditDialogActivity, so it has to
				// be assigned before showDialog starts that activity.
				EditDialogActivity.mHandler = callBackHandler;
				EditDialogActivity.showDialog(getApplication(), paramBundle);
			} else {
				Intent i = new Intent(this, SetScaleDialogActivity.class);
				startActivity(i);
			}
			break;
		// Each slot case rereads its value from SPUtil instead of caching it and highlights only
		// its own button. It sends the value to the container as text (50 becomes "50X") and
		// stores it under set_enlarge_value_key.
		case R.id.btn_Ax:
			selectScaleIndex = "A";
			int enlargeValueA = (Integer) SPUtil.get("set_enlarge_value_keyA", 50);
			enlargeValue = enlargeValueA;
			mRuleView.setScale(enlargeValue);
			mAXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			mBXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mCXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mDXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mEXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mContainer.setBoostMultiple(enlargeValue + "X");

			// set_enlarge_value_key holds whichever slot value is active, separate from the
			// per-slot keys read above.
			SPUtil.put("set_enlarge_value_key", enlargeValueA);
			break;
		// Same steps as slot A, using key B and default 100.
		case R.id.btn_Bx:
			selectScaleIndex = "B";
			int enlargeValueB = (Integer) SPUtil.get("set_enlarge_value_keyB", 100);
			enlargeValue = enlargeValueB;
			mRuleView.setScale(enlargeValue);
			mAXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mBXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			mCXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mDXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mEXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mContainer.setBoostMultiple(enlargeValue + "X");

			SPUtil.put("set_enlarge_value_key", enlargeValueB);
			break;
		// Same steps as slot A, using key C and default 200.
		case R.id.btn_Cx:
			selectScaleIndex = "C";
			int enlargeValueC = (Integer) SPUtil.get("set_enlarge_value_keyC", 200);
			enlargeValue = enlargeValueC;
			mRuleView.setScale(enlargeValue);
			mAXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mBXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mCXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			mDXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mEXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mContainer.setBoostMultiple(enlargeValue + "X");

			SPUtil.put("set_enlarge_value_key", enlargeValueC);
			break;
		// Same steps as slot A, using key D and default 500.
		case R.id.btn_Dx:
			selectScaleIndex = "D";
			int enlargeValueD = (Integer) SPUtil.get("set_enlarge_value_keyD", 500);
			enlargeValue = enlargeValueD;
			mRuleView.setScale(enlargeValue);
			mAXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mBXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mCXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mDXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			mEXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mContainer.setBoostMultiple(enlargeValue + "X");

			SPUtil.put("set_enlarge_value_key", enlargeValueD);
			break;
		// Same steps as slot A, using key E and default 1000.
		case R.id.btn_Ex:
			selectScaleIndex = "E";
			int enlargeValueE = (Integer) SPUtil.get("set_enlarge_value_keyE", 1000);
			enlargeValue = enlargeValueE;
			mRuleView.setScale(enlargeValue);
			mAXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mBXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mCXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mDXBtnView.setBackgroundResource(R.drawable.sel_btn_sel);
			mEXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			mContainer.setBoostMultiple(enlargeValue + "X");
			SPUtil.put("set_enlarge_value_key", enlargeValueE);
			break;
		case R.id.btn_flash_mode:
			// Toggles only between TORCH and OFF; any mode other than TORCH reported by the
			// container switches to TORCH.
			if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
				mContainer.setFlashMode(CameraView.FlashMode.OFF);
				mFlashView.setImageResource(R.drawable.btn_flash_off);
			} else {
				mContainer.setFlashMode(CameraView.FlashMode.TORCH);
				mFlashView.setImageResource(R.drawable.btn_flash_on);
			}
			break;
		case R.id.btn_shutter_record:
			// A failed startRecord leaves isRecording false and the button unchanged, so the next
			// tap tries again.
			if (!isRecording) {
				isRecording = mContainer.startRecord();
				if (isRecording) {
					mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_recording);
				}
			} else {
				stopRecord();
			}
			break;

		case R.id.btn_shutter_camera:
			// Without the camera permission the shutter opens the system application settings
			// screen instead of capturing.
			if (PermissionUtil.lacksPermission(this, Manifest.permission.CAMERA)) {
				Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
				startActivity(intent);
			} else {
				// The shutter stays disabled until onTakePictureEnd re-enables it, which blocks a
				// second capture while one is running.
				mCameraShutterButton.setClickable(false);
				mContainer.takePicture(this);
				if (loadingView.getVisibility() != View.VISIBLE) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btn_thumbnail:
			startActivity(new Intent(this, AlbumActivity.class));
			break;
		case R.id.btn_switch_mode:
			// Leaving record mode calls stopRecord unconditionally, which also resets the record
			// button when nothing was being recorded.
			if (mIsRecordMode) {
				mSwitchModeButton.setImageResource(R.drawable.ic_switch_camera);
				mCameraShutterButton.setVisibility(View.VISIBLE);
				mRecordShutterButton.setVisibility(View.GONE);
				mIsRecordMode = false;
				// The container receives 0 when returning to photo mode here and 5 when entering
				// record mode below.
				mContainer.switchMode(0);
				stopRecord();
			} else {
				mSwitchModeButton.setImageResource(R.drawable.ic_switch_video);
				mCameraShutterButton.setVisibility(View.GONE);
				mRecordShutterButton.setVisibility(View.VISIBLE);
				mIsRecordMode = true;
				mContainer.switchMode(5);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The first back press, or one more than 1000 ms after the last toast, shows the exit hint and
	 * records the time. A press within 1000 ms finishes and ends the process. Presses at t=0 and
	 * t=600 ms exit; presses at t=0 and t=1500 ms only show the toast twice. Back is always
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 1000) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources()
							.getString(R.string.exit_label), Toast.LENGTH_SHORT);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tells the container to stop with this activity as listener, then resets the flag and button
	 * whether or not a recording was running.
	 */
	private void stopRecord() {
		mContainer.stopRecord(this);
		isRecording = false;
		mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_record);
	}

	/**
	 * The bitmap is ignored here; only the shutter is re-enabled, and updating the thumbnail is
	 * left to onAnimationEnd.
	 */
	@Override
	public void onTakePictureEnd(Bitmap bitmap) {
		// 重新开启快门
		mCameraShutterButton.setClickable(true);
	}

	/**
	 * A null bitmap leaves the current thumbnail unchanged. Otherwise the bitmap is scaled and
	 * center-cropped to 213 x 213 for the thumbnail button, which can then be clicked again.
	 */
	@Override
	public void onAnimationEnd(Bitmap bm,boolean isVideo) {
		if (bm != null) {
			// 获取缩略图显示到预览图标上
			Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bm, CameraContainer.THUMBNAIL_SIZE,
					CameraContainer.THUMBNAIL_SIZE);
			mThumbView.setImageBitmap(thumbnail);
			mThumbView.setClickable(true);
			// Hides the loading view that a shutter tap or an empty thumbnail folder made visible.
			if (loadingView.getVisibility() == View.VISIBLE)
				loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs each time the activity becomes visible, so the thumbnail is rebuilt from disk on every
	 * return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initThumbnail();
	}

	/**
	 * Rereads all five per-slot values so the labels (for example "B:100X") reflect values changed
	 * while away. It then reapplies the slot named by selectScaleIndex to the container, the ruler
	 * and set_enlarge_value_key.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int enlargeValueA = (Integer) SPUtil.get("set_enlarge_value_keyA", 50);
		int enlargeValueB = (Integer) SPUtil.get("set_enlarge_value_keyB", 100);
		int enlargeValueC = (Integer) SPUtil.get("set_enlarge_value_keyC", 200);
		int enlargeValueD = (Integer) SPUtil.get("set_enlarge_value_keyD", 500);
		int enlargeValueE = (Integer) SPUtil.get("set_enlarge_value_keyE", 1000);
		TextView Ax = mAXBtnView.findViewById(R.id.btn_Ax_text);
		TextView Bx = mBXBtnView.findViewById(R.id.btn_Bx_text);
		TextView Cx = mCXBtnView.findViewById(R.id.btn_Cx_text);
		TextView Dx = mDXBtnView.findViewById(R.id.btn_Dx_text);
		TextView Ex = mEXBtnView.findViewById(R.id.btn_Ex_text);
		Ax.setText("A:" + enlargeValueA + "X");
		Bx.setText("B:" + enlargeValueB + "X");
		Cx.setText("C:" + enlargeValueC + "X");
		Dx.setText("D:" + enlargeValueD + "X");
		Ex.setText("E:" + enlargeValueE + "X");
		// Only the selected button is painted blue here; the others keep whatever background they
		// already had.
		if ("A".equals(selectScaleIndex)) {
			enlargeValue = enlargeValueA;
			mAXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_value_key", enlargeValue);
		} else if ("B".equals(selectScaleIndex)) {
			enlargeValue = enlargeValueB;
			mBXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_value_key", enlargeValue);
		} else if ("C".equals(selectScaleIndex)) {
			enlargeValue = enlargeValueC;
			mCXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_value_key", enlargeValue);
		} else if ("D".equals(selectScaleIndex)) {
			enlargeValue = enlargeValueD;
			mDXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_value_key", enlargeValue);
		} else if ("E".equals(selectScaleIndex)) {
			enlargeValue = enlargeValueE;
			mEXBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
			SPUtil.put("set_enlarge_value_key", enlargeValue);
		}
		// Runs even when selectScaleIndex matches none of A to E, in which case the previous
		// enlargeValue is reapplied.
		mContainer.setBoostMultiple(enlargeValue + "X");
		mRuleView.setScale(enlargeValue);
	}

	/**
	 * Accepts exactly 10 characters: a 4-digit year from 2014 to 2025, one uppercase ASCII letter
	 * (code 65 to 90), a 2-digit number from 1 to 52 and a 3-digit number from 1 to 999. For
	 * example "2020K07123" passes, since 'K' is 75 and 07 and 123 are in range. A part that fails
	 * to parse throws and yields false.
	 */
	private boolean isValidationCodeValid(String validationCode) {
		boolean isValid = true;
		if (StringUtil.isEmpty(validationCode)) {
			isValid = false;
		} else {// 验证码长度校验
			if (validationCode.length() != 10) {
				isValid = false;
			} else {
				try {
					int year = Integer.parseInt(validationCode.substring(0, 4));
					int zimu = (int) validationCode.charAt(4);
					int week = Integer.parseInt(validationCode.substring(5, 7));
					int count = Integer.parseInt(validationCode.substring(7, 10));

					if (year < 2014 || year > 2025) {
						isValid = false;
					} else if (zimu < 65 || zimu > 90) {
						isValid = false;
					} else if (week < 1 || week > 52) {
						isValid = false;
					} else if (count < 1 || count > 999) {
						isValid = false;
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return isValid;
	}

	public RuleView getRuleView() {
		return mRuleView;
	}

	/**
	 * Replaces the ruler reference used by onClick, onResume and reloadRuleView; it does not
	 * change what is on screen.
	 */
	public void setRuleView(RuleView mRuleView) {
		this.mRuleView = mRuleView;
	}

	/**
	 * Reapplies the ruler state, scale and button highlight only when the ruler is switched on;
	 * otherwise it does nothing.
	 */
	public void reloadRuleView() {
		if (isShowRuler) {
			mContainer.setShowRuler(isShowRuler);
			mRuleView.setScale(enlargeValue);
			mRuleBtnView.setBackgroundResource(R.drawable.sel_btn_blue_sel);
		}
	}
}
