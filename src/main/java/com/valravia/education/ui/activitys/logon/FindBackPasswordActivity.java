/*
 * Runs the password-reset screen, where the user enters a phone number, requests an SMS
 * verification code and then submits the code with a new password. The phone number comes from the
 * "phone" intent extra or else the last logon phone, and mPhoneNumber is overwritten with the
 * trimmed input on every checkPhoneNum call. Requests go out through UserApi, and their results
 * come back as broadcasts handled in onReceive. A failed code request stops the countdown, and a
 * successful reset returns to LogonActivity.
 */
package com.valravia.education.ui.activitys.logon;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valravia.education.api.UserApi;
import com.valravia.education.common.Const;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.widgets.TimeDownButton;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.InputMethodUtil;
import com.common.lib.utils.ToastUtils;

/**
 * 找回密码
 */
public class FindBackPasswordActivity extends BaseActivity {

	private EditText mInputPhoneNumEditText;
	private String mPhoneNumber;
	private TimeDownButton mGetCodeBtn;
	private EditText mVerifyEditText;
	private EditText mPasswdEditText;
	private Button mCompleteBtn;

	/**
	 * Handles the get-code and complete buttons; initData only attaches it to mCompleteBtn, while
	 * the get-code button is driven by its TimeDownButton listener.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_find_back_password_get_verify_btn:// 获取验证码
				if (checkPhoneNum()) {
					showProgressDialog();
					InputMethodUtil.hideInputMethod(FindBackPasswordActivity.this);
					mPhoneNumber = mInputPhoneNumEditText.getText().toString().trim();
					UserApi.getSecurityCodeForForgetPassword(mPhoneNumber);
				} else {
					dismissProgressDialog();
					mPhoneNumber = null;
					ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.hint_phone_number_format_error);
				}
				break;
			case R.id.activity_find_back_password_passwd_complete_btn:// 填写验证码完成
				// The verify code is checked first, so it gets the focus and toast when several
				// fields are empty. checkPhoneNum shows no toast of its own, so a bad number gets
				// its toast below.
				if (checkVerifyCode() && checkPhoneNum() && checkPassword()) {
					InputMethodUtil.hideInputMethod(FindBackPasswordActivity.this);
					showProgressDialog();
					mPhoneNumber = mInputPhoneNumEditText.getText().toString().trim();
					UserApi.requestSetPasswordByMobilePhoneNumber(mPhoneNumber, mPasswdEditText.getText().toString().trim(),
							mVerifyEditText.getText().toString().trim());
				} else if (!TextUtils.isEmpty(mVerifyEditText.getText().toString().trim()) && !checkPhoneNum()) {
					ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.hint_phone_number_format_error);
				}
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_find_back_password;
	}

	@Override
	protected void initBundleExtra() {
		// May be null when the extra is absent; initData then falls back to the stored last logon
		// phone.
		mPhoneNumber = getIntent().getStringExtra("phone");
	}

	@Override
	protected void findViewById() {
		mInputPhoneNumEditText = (EditText) findViewById(R.id.activity_find_back_password_phone_num_editText);
		mGetCodeBtn = (TimeDownButton) findViewById(R.id.activity_find_back_password_get_verify_btn);
		mVerifyEditText = (EditText) findViewById(R.id.activity_find_back_password_send_verify_code_editText);
		mPasswdEditText = (EditText) findViewById(R.id.activity_find_back_password_passwd_editText);
		mCompleteBtn = (Button) findViewById(R.id.activity_find_back_password_passwd_complete_btn);
	}

	@Override
	public void initTitle(NavBarLayout navBarLayout) {
		super.initTitle(navBarLayout);
		navBarLayout.setHomeAsUp(this);
		navBarLayout.setTitle(R.string.find_back_passwd);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		mInputPhoneNumEditText.setFocusable(true);
		mInputPhoneNumEditText.setFocusableInTouchMode(true);
		mInputPhoneNumEditText.requestFocus();

		mCompleteBtn.setOnClickListener(mOnClickListener);
		// 将用户上一次记录的手机号赋上值
		if (TextUtils.isEmpty(mPhoneNumber)) {
			mPhoneNumber = AppContext.getInstance().commonSetting.getLastLogonPhone();
		}
		if (!TextUtils.isEmpty(mPhoneNumber)) {
			mInputPhoneNumEditText.setText(mPhoneNumber);
		}
		// 获取验证码处理
		mGetCodeBtn.setClickable(true);
		mGetCodeBtn.setTimeDownListener(new TimeDownButton.TimeDownButtonListener() {
			@Override
			public void onClick(View v) {
				if (checkPhoneNum()) {
					InputMethodUtil.hideInputMethod(FindBackPasswordActivity.this);
					// mPhoneNumber here is the trimmed input that checkPhoneNum has just stored.
					UserApi.getSecurityCodeForForgetPassword(mPhoneNumber);
					// The countdown starts as soon as the request is sent, not when the reply
					// arrives; stopTime ends it early if the reply carries TYPE_FAILED.
					startTime();
				} else {
					ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.hint_phone_number_format_error);
				}
			}

			@Override
			public void onShouldTimedown(View v) {
				// The button stays unclickable while the countdown runs, so a second request
				// cannot be sent until onFinisedTimedown re-enables it.
				mGetCodeBtn.setClickable(false);
			}

			@Override
			public void onFinisedTimedown(View v, boolean canceled) {
				mGetCodeBtn.setClickable(true);
				mGetCodeBtn.setMainText(getString(R.string.get_verify_code));
			}
		});
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// onReceive compares against these same literals, so both places must change together.
		filter.addAction("ACTION_GET_SECURITY_CODE_FOR_FORGET_PASSWORD");
		filter.addAction("ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER");
	}

	@Override
	public void onReceive(String action, int type, Bundle data) {
		super.onReceive(action, type, data);
		if ("ACTION_GET_SECURITY_CODE_FOR_FORGET_PASSWORD".equals(action)) {
			// 获取验证码
			switch (type) {
			case Const.NOTIFY_TYPE.TYPE_FAILED:
				if (data != null) {
					String msg = data.getString("message");
					ToastUtils.showLongToast(this, msg);
				}
				stopTime();
				break;
			default:
				break;
			}

			// Runs for every result type, including success, so the progress dialog never outlives
			// the request.
			dismissProgressDialog();
		} else if ("ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER".equals(action)) {
			// 重置密码
			switch (type) {
			case Const.NOTIFY_TYPE.TYPE_SUCCEED:
				ToastUtils.showLongToast(this, "修改密码成功");
				Intent intent = new Intent(this, LogonActivity.class);
				// With CLEAR_TOP, an existing LogonActivity in the task is brought forward and the
				// activities above it, this screen included, are removed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case Const.NOTIFY_TYPE.TYPE_FAILED:
				if (data != null) {
					String msg = data.getString("message");
					ToastUtils.showLongToast(this, msg);
				}
				break;
			default:
				break;
			}

			dismissProgressDialog();
		}
	}

	// 开始计时
	private void startTime() {
		// Any running countdown is cancelled first, so a new one always restarts from 60 instead
		// of overlapping.
		mGetCodeBtn.cancelTimedown();
		mGetCodeBtn.setMainText(getString(R.string.get_verify_code_again));
		mGetCodeBtn.startUp(60);
	}

	// 停止计时
	private void stopTime() {
		mGetCodeBtn.cancelTimedown();
		mGetCodeBtn.setMainText(getString(R.string.get_verify_code_again));
	}

	/** 检测本地的手机号是否为空或不符合规范 */
	private boolean checkPhoneNum() {
		mPhoneNumber = mInputPhoneNumEditText.getText().toString().trim();
		// matches() tests the whole string: "13800000000" passes, while "23800000000" (wrong first
		// digit) and "1380000000" (only 10 digits) fail.
		return !TextUtils.isEmpty(mPhoneNumber) && mPhoneNumber.matches("^1[0-9][0-9]{9}");// 符合11位数字，且以1开头
	}

	/**
	 * 检验密码是否格式正确
	 */
	private boolean checkPassword() {
		String password = mPasswdEditText.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			mPasswdEditText.requestFocus();
			ToastUtils.showShortToast(this, "请输入需要设置的密码");
			return false;
		}

		// Length is checked before the pattern so the user gets the length message; for example,
		// "abc12" (5 characters) is rejected here rather than as a format error.
		if (password.length() < 6 || password.length() > 20) {
			mPasswdEditText.requestFocus();
			ToastUtils.showShortToast(this, "密码为6~20位");
			return false;
		}
		// Only letters, digits and the listed symbols are accepted; a space inside the password
		// fails here, since trim only removes spaces at the ends.
		if (!password.matches("^[a-zA-Z0-9~!@#$%^&*()\\-=+{}\\[\\];:\"\'<>,./?\\|_]{6,20}")) {
			mPasswdEditText.requestFocus();
			ToastUtils.showShortToast(this, "密码格式有误");
			return false;
		}
		return true;
	}

	/**
	 * 检验验证码是否为空
	 */
	private boolean checkVerifyCode() {
		String verifyCode = mVerifyEditText.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			mVerifyEditText.requestFocus();
			ToastUtils.showShortToast(this, "请填写验证码");
			return false;
		}
		return true;
	}
}
