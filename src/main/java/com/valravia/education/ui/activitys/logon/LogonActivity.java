/*
 * Runs the login screen, offering phone-and-password logon through LogonManager and third-party
 * logon through ShareSDK platforms. Each result arrives as a broadcast handled in onReceive. For
 * third-party logon, authorize starts the platform flow, and the listener saves the platform token
 * as SnsInfo in commonSetting and broadcasts a flag. handleSnsLogonResult then sends that saved
 * info to SNSApi, and the ACTION_THIRD_LOGIN reply either opens MainActivity or, on code 4002,
 * opens BindPhoneNumberActivity with the same saved info. The stored SnsInfo and the last logon
 * phone are the state shared with other screens.
 */
package com.valravia.education.ui.activitys.logon;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valravia.education.api.SNSApi;
import com.valravia.education.common.ActivityHelper;
import com.valravia.education.common.Const;
import com.valravia.education.common.EasterEggHandler;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.manager.LogonManager;
import com.valravia.education.model.SnsInfo;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.activitys.MainActivity;
import com.valravia.education.ui.widgets.KeyboardStatusLinearLayout;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.http.HttpCall;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

import java.util.HashMap;

public class LogonActivity extends BaseActivity implements View.OnClickListener {

	private Button logonBtn;
	private TextView registerBtn;
	private TextView findBackPasswordBtn;
	private EditText accountView;
	private EditText pwdView;
	private HttpCall logonCall;
	private AlertDialog loadingDialog;
	/**
	 * These values travel as the "flag" int in the platform-result broadcast and select the branch
	 * in handleSnsLogonResult and the name in saveSnsInfo.
	 */
	public final static int TYPE_FAILED = 0;
	public final static int TYPE_CANCLE = -1;
	public final static int TYPE_QQ = 1;
	public final static int TYPE_WEB_CHAT = 2;
	public final static int TYPE_WEI_BO = 3;

	/**
	 * Sent to the server as sns_type and stored in SnsInfo.
	 */
	public final static String SNS_TYPE_WEB_CHAT = "wechat";
	public final static String SNS_TYPE_QQ = "qq";
	public final static String SNS_TYPE_WEI_BO = "sina";

	private HttpCall mCall;
	private ImageView mLogonWebChat;
	private ImageView mLogonWeibo;
	private ImageView mLogonQQ;
	private KeyboardStatusLinearLayout rootLayout;
	private View logoView;

	/**
	 * When this extra is true, a successful password logon only finishes this screen and returns
	 * to the caller instead of opening MainActivity.
	 */
	public static final String LoginActivity_FINISH_MODE = "LoginActivity_FINISH_MODE";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_logon;
	}

	@Override
	protected void initBundleExtra() {

	}

	@Override
	protected void findViewById() {
		logonBtn = (Button) findViewById(R.id.layout_logon_btn);
		registerBtn = (TextView) findViewById(R.id.layout_register_btn);
		findBackPasswordBtn = (TextView) findViewById(R.id.layout_find_password_btn);
		accountView = (EditText) findViewById(R.id.login_et_username);
		pwdView = (EditText) findViewById(R.id.passwd);
		mLogonWebChat = (ImageView) findViewById(R.id.activity_logon_img_weixin);
		mLogonWeibo = (ImageView) findViewById(R.id.activity_logon_img_weibo);
		mLogonQQ = (ImageView) findViewById(R.id.activity_logon_img_qq);
		rootLayout = (KeyboardStatusLinearLayout) findViewById(R.id.activity_logon_root_layout);
		logoView = findViewById(R.id.activity_logon_logo_layout);

		logonBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		findBackPasswordBtn.setOnClickListener(this);
		mLogonWebChat.setOnClickListener(this);
		mLogonWeibo.setOnClickListener(this);
		mLogonQQ.setOnClickListener(this);
		// Returning false leaves the key event unconsumed, so the EditText still gets its normal
		// handling.
		pwdView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车键只在按下时触发一次登录
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					logon();
				}

				return false;
			}
		});

		EasterEggHandler handler = new EasterEggHandler();// 彩蛋
		handler.setView(findViewById(R.id.activity_logon_password_icon));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The SDK is initialised here, before onClick can create any Platform objects.
		ShareSDK.initSDK(this);

		loadingDialog = new AlertDialog(this, AlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.signing));
		// Cancelling the dialog aborts the request that logon() stored in logonCall, if one has
		// started.
		loadingDialog.setCancelClickListener(new AlertDialog.OnClickListener() {

			@Override
			public void onClick(AlertDialog dialog) {
				if (logonCall != null) {
					logonCall.cancel();
				}
			}
		});

		String phone = AppContext.getInstance().commonSetting.getLastLogonPhone();

		if (!TextUtils.isEmpty(phone)) {
			accountView.setText(phone);
			pwdView.requestFocus();
		}
		EasterEggHandler handler = new EasterEggHandler();//彩蛋
		handler.setView(findViewById(R.id.activity_logon_password_icon));
		
		// Hiding the logo and third-party area while the keyboard is up leaves room for the input
		// fields; state values other than 0 and 1 change nothing.
		rootLayout.setKeyBordStateListener(new KeyboardStatusLinearLayout.KeyBordStateListener() {

			@Override
			public void stateChange(int state) {
				// 1: 键盘弹出, 0: 键盘收起
				if (state == 1) {
					logoView.setVisibility(View.GONE);
					findViewById(R.id.activity_logon_third_party_area).setVisibility(View.GONE);
				} else if (state == 0) {
					logoView.setVisibility(View.VISIBLE);
					findViewById(R.id.activity_logon_third_party_area).setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}

	@Override
	public void initTitle(NavBarLayout navBarLayout) {
		navBarLayout.hide();
		super.initTitle(navBarLayout);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("ACTION_LOGON");
		filter.addAction("ACTION_EXIT");
		filter.addAction("ACTION_THIRD_LOGIN");
		filter.addAction("ACTION_THIRD_LOGIN_PLATFORM_RESULT");
	}

	@Override
	public void onReceive(String action, int type, Bundle data) {
		if (action.equals("ACTION_LOGON")) {// 登录
			Intent intent;
			switch (type) {
			case Const.NOTIFY_TYPE.TYPE_SUCCEED:
				// The trimmed phone is saved so that initData here and the password-reset screen
				// can prefill it next time.
				AppContext.getInstance().commonSetting.setLastLogonPhone(accountView.getText().toString().trim());

				if (!getIntent().getBooleanExtra(LoginActivity_FINISH_MODE, false)) {
					intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}

				finish();
				break;
			default:
				break;
			}
			// Dismissed for every result type, so a failed logon also clears the spinner shown by
			// logon().
			if (loadingDialog != null) {
				loadingDialog.dismissWithAnimation();
			}

		} else if (action.equals("ACTION_EXIT")) {
			// Ends the app process, so nothing after this branch runs.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			System.exit(0);
		} else if ("ACTION_THIRD_LOGIN_PLATFORM_RESULT".equals(action)) {
			// flag is one of the TYPE_* values that getActionListener put into the bundle.
			int snsType = data.getInt("flag");
			handleSnsLogonResult(snsType);
		} else if ("ACTION_THIRD_LOGIN".equals(action)) {
			// 第三方登录
			switch (type) {
			case Const.NOTIFY_TYPE.TYPE_SUCCEED:
				dismissProgressDialog();
				Intent intent = new Intent(this, MainActivity.class);
				// NEW_TASK with CLEAR_TASK empties the task, so pressing back from MainActivity
				// cannot return to the login screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
			case Const.NOTIFY_TYPE.TYPE_FAILED:
				dismissProgressDialog();
				if (data != null) {
					int code = data.getInt("code");
					String tag = data.getString("tag");
					SnsInfo info = AppContext.getInstance().commonSetting.getThirdLogonInfo();
					// A failure with code 4002, together with saved platform info, sends the user
					// to bind a phone number; any other failure only shows the server message.
					if (code == 4002 && info != null) {
						intent = new Intent(this, BindPhoneNumberActivity.class);
						Bundle bundle = getSnsInfoBundle(info);
						if (bundle != null) {
							intent.putExtras(bundle);
						}
						startActivity(intent);
					} else {
						String msg = data.getString("message");
						ToastUtils.showLongToast(this, msg);
					}
				}

				break;
			default:
				break;
			}

		}
		// The base handler runs after this class's own handling, for every action.
		super.onReceive(action, type, data);
	}

	/**
	 * Validates the same 11-digit pattern as the reset screen, but the password gets only a 6–20
	 * length check with no character-set rule; an empty password shows a toast and falls through
	 * to return false.
	 */
	private boolean checkParams() {
		String username = accountView.getText().toString().trim();
		String passwd = pwdView.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastUtils.showShortToast(this, "手机号不能为空");
			return false;
		} else {
			boolean result = username.matches("1[0-9][0-9]{9}");
			if (!result) {
				ToastUtils.showShortToast(this, "请输入正确的手机号");
				return false;
			}
		}

		if (TextUtils.isEmpty(passwd)) {
			ToastUtils.showShortToast(this, "密码不能为空");
		} else {
			if (passwd.length() < 6 || passwd.length() > 20) {
				pwdView.requestFocus();
				ToastUtils.showShortToast(this, "密码为6~20位");
			} else {
				return true;
			}
		}
		return false;
	}

	private void logon() {
		boolean checked = checkParams();
		if (checked) {
			loadingDialog.show();

			String username = accountView.getText().toString().trim();
			String passwd = pwdView.getText().toString().trim();
			// The call handle is kept so that the loading dialog's cancel button can abort it.
			logonCall = LogonManager.getInstance().logon(username, passwd);
			AppStatistics.onEvent(this, UMengEvent.event_004);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(logonBtn)) {
			logon();
		} else if (v.equals(registerBtn)) {
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			AppStatistics.onEvent(this, UMengEvent.event_001);
		} else if (v.equals(findBackPasswordBtn)) {
			Intent intent = ActivityHelper.getFindBackPasswordIntent(this, accountView.getText().toString());
			startActivity(intent);
			AppStatistics.onEvent(this, UMengEvent.event_009);
		} else if (v.equals(mLogonWebChat)) {
			authorize(new Wechat(this), SNS_TYPE_WEB_CHAT, TYPE_WEB_CHAT);
			AppStatistics.onEvent(this, UMengEvent.event_221);
		} else if (v.equals(mLogonWeibo)) {
			authorize(new SinaWeibo(this), SNS_TYPE_WEI_BO, TYPE_WEI_BO);
			AppStatistics.onEvent(this, UMengEvent.event_223);
		} else if (v.equals(mLogonQQ)) {
			authorize(new QQ(this), SNS_TYPE_QQ, TYPE_QQ);
			AppStatistics.onEvent(this, UMengEvent.event_222);
		}
	}

	/**
	 * Platform callbacks are turned into broadcasts, so all handling happens in onReceive. Success
	 * saves the token and sends the captured type; an error sends TYPE_FAILED and a cancel sends
	 * TYPE_CANCLE, both with NOTIFY TYPE_FAILED, and handleSnsLogonResult chooses its branch by
	 * the flag alone.
	 */
	private PlatformActionListener getActionListener(final int type) {
		return new PlatformActionListener() {

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				saveSnsInfo(platform, type);
				Bundle bundle = new Bundle();
				bundle.putInt("flag", type);
				AppContext.getInstance().getBroadcast().sendBroadcast("ACTION_THIRD_LOGIN_PLATFORM_RESULT", Const.NOTIFY_TYPE.TYPE_SUCCEED, bundle);
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Bundle bundle = new Bundle();
				bundle.putInt("flag", TYPE_FAILED);
				AppContext.getInstance().getBroadcast().sendBroadcast("ACTION_THIRD_LOGIN_PLATFORM_RESULT", Const.NOTIFY_TYPE.TYPE_FAILED, bundle);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Bundle bundle = new Bundle();
				bundle.putInt("flag", TYPE_CANCLE);
				AppContext.getInstance().getBroadcast().sendBroadcast("ACTION_THIRD_LOGIN_PLATFORM_RESULT", Const.NOTIFY_TYPE.TYPE_FAILED, bundle);
			}
		};
	}

	private void authorize(Platform plat, String sns_type, int type) {
		// Any stored authorization is removed first, so each tap runs authorize again.
		if (plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(getActionListener(type));
		// SSO is turned on only for Weibo; WeChat and QQ authorize with it off.
		if (SNS_TYPE_WEI_BO.equals(sns_type)) {
			plat.SSOSetting(true);
		} else {
			plat.SSOSetting(false);
		}

		plat.authorize();
	}

	/**
	 * Only onComplete calls this, with a platform type, so sns_type is always set there; the new
	 * info replaces any SnsInfo saved before.
	 */
	public void saveSnsInfo(Platform platform, int flag) {
		String sns_type = "";
		switch (flag) {
		case TYPE_WEB_CHAT:
			sns_type = SNS_TYPE_WEB_CHAT;
			break;
		case TYPE_QQ:
			sns_type = SNS_TYPE_QQ;
			break;
		case TYPE_WEI_BO:
			sns_type = SNS_TYPE_WEI_BO;
			break;
		case TYPE_CANCLE:
		case TYPE_FAILED:
		default:
			break;
		}
		SnsInfo info = new SnsInfo();
		info.sns_type = sns_type;
		info.access_token = platform.getDb().getToken();
		info.openid = platform.getDb().getUserId();
		info.expires_in = String.valueOf(platform.getDb().getExpiresIn());
		info.unionid = platform.getDb().get("unionid");
		AppContext.getInstance().commonSetting.setThirdLogonInfo(info);
	}

	/**
	 * The keys here are the extras given to BindPhoneNumberActivity; a null info gives a null
	 * bundle, which onReceive then skips.
	 */
	public Bundle getSnsInfoBundle(SnsInfo info) {
		if (info == null) {
			return null;
		}

		Bundle bundle = new Bundle();
		bundle.putString("sns_type", info.sns_type);
		bundle.putString("expires_in", info.expires_in);
		bundle.putString("access_token", info.access_token);
		bundle.putString("openid", info.openid);
		bundle.putString("unionid", info.unionid);

		return bundle;
	}

	/**
	 * Each platform branch cancels any earlier third-party request before sending a new one; only
	 * WeChat sends the unionid, while QQ and Weibo pass null for it.
	 */
	private void handleSnsLogonResult(int type) {
		switch (type) {

		case TYPE_FAILED:
			ToastUtils.showLongToast(this, "授权失败");
			break;
		case TYPE_QQ:
			showProgressDialog();
			if (mCall != null) {
				mCall.cancel();
			}
			SnsInfo info = AppContext.getInstance().commonSetting.getThirdLogonInfo();
			if (info != null) {
				mCall = SNSApi.requestThirdLogin(info.openid, info.access_token, info.expires_in, info.sns_type, null);
			}
			break;
		case TYPE_WEB_CHAT:
			showProgressDialog();
			if (mCall != null) {
				mCall.cancel();
			}
			info = AppContext.getInstance().commonSetting.getThirdLogonInfo();
			if (info != null) {
				mCall = SNSApi.requestThirdLogin(info.openid, info.access_token, info.expires_in, info.sns_type, info.unionid);
			}
			break;
		case TYPE_WEI_BO:
			showProgressDialog();
			if (mCall != null) {
				mCall.cancel();
			}
			info = AppContext.getInstance().commonSetting.getThirdLogonInfo();
			if (info != null) {
				mCall = SNSApi.requestThirdLogin(info.openid, info.access_token, info.expires_in, info.sns_type, null);
			}
			break;
		case TYPE_CANCLE:
			ToastUtils.showLongToast(this, "取消授权");
			break;
		}
	}
}
