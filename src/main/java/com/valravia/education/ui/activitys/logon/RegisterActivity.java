/*
 * Runs the account sign-up screen, which takes a phone number, an SMS code, a password and an
 * optional invite code. Pressing the countdown button checks the phone number, starts a countdown
 * of 60 and asks the server for a registration SMS code. A failed request cancels the countdown
 * early. The complete button checks the password and the code, then hands the values to
 * LogonManager. The outcome comes back as an "ACTION_REGISTER" broadcast, which onReceive handles.
 * The phone number sent with register is mPhoneNum, which only checkPhoneNum sets.
 */
package com.valravia.education.ui.activitys.logon;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valravia.education.api.UserApi;
import com.valravia.education.common.AppConfig;
import com.valravia.education.common.Const;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.manager.LogonManager;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.activitys.web.WebActivity;
import com.valravia.education.ui.widgets.TimeDownButton;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.InputMethodUtil;
import com.common.lib.utils.ToastUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhone, mVerify, mPasswd;
    private TimeDownButton mButton;
    /**
     * Trimmed phone text captured by the last checkPhoneNum call; onCompleteClick and onReceive
     * use it instead of reading the phone field again.
     */
    private String mPhoneNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        mPhone = (EditText) this.findViewById(R.id.phonenum);
        mVerify = (EditText) this.findViewById(R.id.send_verify_code);
        mPasswd = (EditText) this.findViewById(R.id.passwd);
        mButton = (TimeDownButton) findViewById(R.id.btn_get_verify);
        // Only these two views go through onClick; the verify button is handled by its own
        // listener set up in initData.
        findViewById(R.id.btn_complete).setOnClickListener(this);
        findViewById(R.id.tv_services).setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The button starts clickable; onShouldTimedown and onFinisedTimedown below switch this
        // off and on so it can't be pressed while counting down.
        mButton.setClickable(true);
        mButton.setTimeDownListener(new TimeDownButton.TimeDownButtonListener() {
            @Override
            public void onClick(View v) {
                // Invalid input has already shown a toast inside checkPhoneNum, so neither the
                // countdown nor the request starts.
                if (checkPhoneNum()) {
                    // The countdown starts before the request returns, so the button stays locked
                    // while the request is in flight; onFailure undoes this with stopTime.
                    startTime();
                    UserApi.requestSMSCode(UrlConstainer.getRegisterSMSCodeUrl, mPhoneNum, null, 0, new HttpListener() {

                        @Override
                        public void onSucceed(HttpResponse result, RequestParams params) {

                            // Posting through the phone view runs the focus change on the UI
                            // thread and moves the cursor to the code field once a code has been
                            // sent.
                            mPhone.post(new Runnable() {
                                @Override
                                public void run() {
                                    mPhone.clearFocus();
                                    mVerify.requestFocus();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String message, RequestParams params) {

                            // stopTime changes the button, so it is pushed onto the UI thread; the
                            // user can then ask for a new code at once instead of waiting out the
                            // countdown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopTime();
                                }
                            });
                            ToastUtils.showShortToast(RegisterActivity.this, message);

                        }
                    });
                }
            }

            @Override
            public void onShouldTimedown(View view) {
                mButton.setClickable(false);
            }

            @Override
            public void onFinisedTimedown(View view, boolean isCancled) {
                // Runs both when the countdown ends and when it is cancelled, and restores the
                // first-time label in either case.
                mButton.setClickable(true);
                mButton.setMainText(getString(R.string.get_verify_code));
            }
        });
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setTitle(R.string.register_4_create);
        navBarLayout.setHomeAsUp(this);
        super.initTitle(navBarLayout);
    }

    /**
     * Opens the service terms in WebActivity; AppConfig.isDebug picks the host, and the same path
     * is added to either one.
     */
    public void onServicesClick() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getString(R.string.service_protocol));
        String url = "";
        if (AppConfig.isDebug) {
            url = "http://test-m.tutor-site.example";
        } else {
            url = "http://m.tutor-site.example";
        }
        url = url + "/guide/clause";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                onCompleteClick();
                break;
            case R.id.tv_services:
                onServicesClick();
                break;
            default:
                break;
        }
    }

    /**
     * Needs exactly 11 digits with a leading 1, because matches() must cover the whole string.
     * "13812345678" passes, while "1381234567" (10 digits) or "+8613812345678" fails. On failure
     * mPhoneNum still keeps the trimmed text.
     */
    private boolean checkPhoneNum() {
        mPhoneNum = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNum)) {
            mPhone.requestFocus();
            ToastUtils.showShortToast(this, R.string.hint_no_phone_number);
            return false;
        }
        if (!mPhoneNum.matches("^1[0-9][0-9]{9}")) {
            mPhone.requestFocus();
            ToastUtils.showShortToast(this, R.string.hint_phone_number_format_error);
            return false;
        }
        return true;
    }

    /**
     * Only checks that the trimmed code is not empty; its format is left to the server.
     */
    private boolean checkVerifyCode() {
        String code = mVerify.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mVerify.requestFocus();
            ToastUtils.showShortToast(this, "请填写验证码");
            return false;
        }
        return true;
    }

    /**
     * Runs three checks in order: not empty, length 6 to 20, then allowed characters. Trimming
     * removes only outer spaces, so "abc 123" is 7 long and passes the length check, but it fails
     * the pattern because a space is not in the class.
     */
    private boolean checkPassword() {
        String password = mPasswd.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            mPasswd.requestFocus();
            ToastUtils.showShortToast(this, "请输入需要设置的密码");
            return false;
        } else {
            if (password.length() < 6 || password.length() > 20) {
                mPasswd.requestFocus();
                ToastUtils.showShortToast(this, "密码为6~20位");
                return false;
            } else {
                // Allows ASCII letters, digits and the listed symbols only; the {6,20} repeats the
                // length limit already checked above.
                if (!(password.matches("^[a-zA-Z0-9~!@#$%^&*()\\-=+{}\\[\\];:\"'<>,./?\\|_]{6,20}"))) {
                    mPasswd.requestFocus();
                    ToastUtils.showShortToast(this, "密码格式有误");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The password is checked first, so when both fields are bad only the password toast shows.
     * The phone number sent is mPhoneNum as the last code request captured it, not the current
     * field. The invite code is sent untrimmed and may be empty.
     */
    public void onCompleteClick() {
        if (checkPassword() && checkVerifyCode()) {
            InputMethodUtil.hideInputMethod(this);
            mPasswd.clearFocus();
            String inviteCode = ((EditText) findViewById(R.id.invite_code)).getText().toString();
            LogonManager.getInstance().register(mPhoneNum, mPasswd.getText().toString().trim(), mVerify.getText().toString().trim(),
                    inviteCode);
        }
    }

    /**
     * Returning true makes the base activity register a receiver; setBroadcastFilter supplies the
     * action it listens for.
     */
    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_REGISTER");
    }

    @Override
    public void onReceive(String action, int type, Bundle data) {
        // Only this action together with this type clears the task and opens MainActivity. Every
        // broadcast still reaches super.
        if (action.equals("ACTION_REGISTER") && type == Const.NOTIFY_TYPE.TYPE_SUCCEED) {
            // The number registered (mPhoneNum) is saved, even if the phone field was edited since.
            AppContext.getInstance().commonSetting.setLastLogonPhone(mPhoneNum);

            Intent intent = new Intent(this, MainActivity.class);
            // Clearing the task means Back from MainActivity can't return to this or any earlier
            // logon screen; finish() also ends this one at once.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        super.onReceive(action, type, data);
    }

    /**
     * Cancels any running countdown before restarting it from 60, so repeated presses never leave
     * two timers running.
     */
    private void startTime() {
        mButton.cancelTimedown();
        mButton.setMainText(getString(R.string.get_verify_code_again));
        mButton.startUp(60);
    }

    /**
     * Stops the countdown without restarting it and keeps the "get again" label so the user can
     * request another code.
     */
    private void stopTime() {
        mButton.cancelTimedown();
        mButton.setMainText(getString(R.string.get_verify_code_again));
    }
}
