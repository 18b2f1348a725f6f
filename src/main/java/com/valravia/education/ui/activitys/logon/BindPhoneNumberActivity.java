/*
 * Binds a phone number to a social sign-in whose credentials arrive as intent extras. It first
 * requests an SMS code for the number, then submits the number together with that code. Requests
 * go out through SNSApi, and results come back as broadcasts handled in onReceive. The code reply
 * sets isRegisted, which picks between binding an existing account and binding plus signing up. A
 * bind success stores the number and restarts at MainActivity, and the get-code button runs a
 * 60-second countdown during which it cannot be clicked.
 */
package com.valravia.education.ui.activitys.logon;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valravia.education.api.SNSApi;
import com.valravia.education.common.Const;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.widgets.TimeDownButton;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

/**
 * Description : 绑定手机号
 */
public class BindPhoneNumberActivity extends BaseActivity {

    private EditText mInputPhoneNumEditText;
    private EditText mInputVerifyCodeEditText;
    private TimeDownButton mGetVerifyCodeBtn;
    private Button mBindCompleteBtn;

    private String mPhoneNumber;
    private String mVerifyCode;
    /**
     * Set from the "flag" of the code reply. It stays false until that reply arrives, so tapping
     * complete before then sends the bind-and-signup request.
     */
    private boolean isRegisted;

    /**
     * Social sign-in credentials copied from the intent extras and forwarded unchanged with each
     * bind request.
     */
    private String mSnsType;
    private String mExpiresIn;
    private String mAccessToken;
    private String mOpenid;
    private String mUnionid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone_number;
    }

    @Override
    protected void initBundleExtra() {
        // The launching intent must carry extras; any key absent from them leaves its field null.
        Bundle bundle = getIntent().getExtras();
        mSnsType = bundle.getString("sns_type");
        mExpiresIn = bundle.getString("expires_in");
        mAccessToken = bundle.getString("access_token");
        mOpenid = bundle.getString("openid");
        mUnionid = bundle.getString("unionid");
    }

    @Override
    protected void findViewById() {
        mInputPhoneNumEditText = (EditText) findViewById(R.id.activity_bind_phone_number_input_phone_num_editText);
        mInputVerifyCodeEditText = (EditText) findViewById(R.id.activity_bind_phone_number_input_verify_code_editText);
        mGetVerifyCodeBtn = (TimeDownButton) findViewById(R.id.activity_bind_phone_number_get_verify_btn);
        mBindCompleteBtn = (Button) findViewById(R.id.activity_bind_phone_number_complete_btn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mGetVerifyCodeBtn.setClickable(true);

        mGetVerifyCodeBtn.setTimeDownListener(new TimeDownButton.TimeDownButtonListener() {
            @Override
            public void onClick(View view) {
                // The code request is sent only when the number passes checkPhoneNum. The
                // countdown starts as soon as the request is queued, without waiting for the
                // reply, and a failure reply stops it through stopTime.
                if (checkPhoneNum()) {
                    mPhoneNumber = mInputPhoneNumEditText.getText().toString().trim();
                    SNSApi.getSecurityCodeForBindPhoneNumber(mPhoneNumber, mSnsType);
                    startTime();
                } else {
                    ToastUtils.showShortToast(BindPhoneNumberActivity.this, R.string.hint_phone_number_format_error);
                }
            }

            @Override
            public void onShouldTimedown(View view) {
                // Disabled while counting, so a second code request cannot be sent before the 60
                // seconds end.
                mGetVerifyCodeBtn.setClickable(false);
            }

            @Override
            public void onFinisedTimedown(View view, boolean isCancled) {
                // Re-enabled when the countdown ends, whether or not it was cancelled, and the
                // original label is restored.
                mGetVerifyCodeBtn.setClickable(true);
                mGetVerifyCodeBtn.setMainText(getString(R.string.get_verify_code));
            }
        });

        mBindCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone check runs before the code check, so when both fields are invalid only
                // the phone format toast shows.
                if (checkPhoneNum()) {
                    if (checkVerifyCode()) {
                        mPhoneNumber = mInputPhoneNumEditText.getText().toString().trim();
                        mVerifyCode = mInputVerifyCodeEditText.getText().toString().trim();
                        if (isRegisted) {
                            SNSApi.bindPhoneNumber(mPhoneNumber, mVerifyCode, mSnsType, mOpenid, mAccessToken, mExpiresIn, mUnionid);
                        } else {
                            SNSApi.bindAndSignupPhoneNumber(mPhoneNumber, mVerifyCode, mSnsType, mOpenid, mAccessToken, mExpiresIn, mUnionid);
                        }

                        // The dialog stays up until a bind broadcast arrives; onReceive dismisses
                        // it for every result type of that action.
                        showProgressDialog();
                    } else {
                        ToastUtils.showShortToast(BindPhoneNumberActivity.this, "请填写验证码");
                    }
                } else {
                    ToastUtils.showShortToast(BindPhoneNumberActivity.this, R.string.hint_phone_number_format_error);
                }
            }
        });

    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        super.initTitle(navBarLayout);
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.bind_phone_number);
    }

    @Override
    public void onReceive(String action, int type, Bundle data) {
        super.onReceive(action, type, data);
        if ("ACTION_GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER".equals(action)) {
            switch (type) {
                // TYPE_SUCCEED is handled as success and TYPE_FAILED as failure carrying a "message".
                case Const.NOTIFY_TYPE.TYPE_SUCCEED:
                    if (null != data) {
                        // Reads the "flag" boolean from the reply data; when data is null,
                        // isRegisted keeps its previous value.
                        Boolean isRegistedObj = data.getBoolean("flag");
                        isRegisted = isRegistedObj == null ? false : isRegistedObj;
                    }
                    break;
                case Const.NOTIFY_TYPE.TYPE_FAILED:
                    if (null != data) {
                        String msg = data.getString("message");
                        ToastUtils.showLongToast(this, msg);
                    }
                    // Cancels the countdown so the user can ask for a new code at once.
                    stopTime();
                    break;
            }
        } else if ("ACTION_BIND_PHONE_NUMBER".equals(action)) {
            switch (type) {
                case Const.NOTIFY_TYPE.TYPE_SUCCEED:
                    // Saves the text currently in the field, which may differ from the number sent
                    // if the field was edited after submitting.
                    AppContext.getInstance().commonSetting.setLastLogonPhone(mInputPhoneNumEditText.getText().toString().trim());

                    Intent intent = new Intent(this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity
                    // does not return to the logon screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                case Const.NOTIFY_TYPE.TYPE_FAILED:
                    if (null != data) {
                        String msg = data.getString("message");
                        ToastUtils.showLongToast(this, msg);
                    }
                    break;
            }
            dismissProgressDialog();
        }
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Both actions must be listed here, or onReceive never sees the replies to the two SNSApi
        // calls.
        filter.addAction("ACTION_GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER");
        filter.addAction("ACTION_BIND_PHONE_NUMBER");
    }

    private boolean checkPhoneNum() {
        mPhoneNumber = mInputPhoneNumEditText.getText().toString().trim();
        // String.matches needs the whole trimmed text to fit: a 1 followed by ten more digits,
        // eleven in all. For example, 13800000000 passes, while 1380000000 (ten digits) and
        // 23800000000 (leading 2) fail.
        return !TextUtils.isEmpty(mPhoneNumber) && mPhoneNumber.matches("^1[0-9][0-9]{9}");
    }

    private boolean checkVerifyCode() {
        mVerifyCode = mInputVerifyCodeEditText.getText().toString().trim();
        boolean filled = true;
        if (TextUtils.isEmpty(mVerifyCode)) {
            // Moves focus to the empty code field so the user can type the code right away.
            mInputVerifyCodeEditText.requestFocus();
            filled = false;
        }
        return filled;
    }

    private void startTime() {
        // Cancelling first makes a tap during a running count restart a full 60-second count.
        mGetVerifyCodeBtn.cancelTimedown();
        mGetVerifyCodeBtn.setMainText(getString(R.string.get_verify_code_again));
        mGetVerifyCodeBtn.startUp(60);
    }

    private void stopTime() {
        mGetVerifyCodeBtn.cancelTimedown();
        mGetVerifyCodeBtn.setMainText(getString(R.string.get_verify_code_again));
    }
}
