/*
 * Shows the settings screen: the user's avatar and nickname, plus entries for personal info,
 * feedback, about and logging off. initData draws the account cached in user settings and asks
 * PersonalInfoManager for fresh data. A fetch-success or update broadcast makes the screen read
 * the account from AppContext and redraw.
 */
package com.valravia.education.ui.activitys.setting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valravia.education.common.Const;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.manager.PersonalInfoManager;
import com.valravia.education.model.UserAccount;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.activitys.about.AboutActivity;
import com.valravia.education.ui.activitys.about.FeedbackActivity;
import com.valravia.education.ui.activitys.person.PersonalInfoActivity;
import com.valravia.education.ui.widgets.NetworkImageView;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarLayout;

/**
 * 我的设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Button logoffBtn;
	private NetworkImageView mIv_avatar;
	private TextView mTv_nickname;
	/**
	 * Account used by the header and by the personal info entry; while it is null, the header is
	 * not filled and tapping personal info does nothing.
	 */
	private UserAccount mUser;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initBundleExtra() {
	}

	@Override
	protected void findViewById() {
		logoffBtn = (Button) findViewById(R.id.layout_setting_logoff);
		logoffBtn.setOnClickListener(this);
		mIv_avatar = (NetworkImageView) findViewById(R.id.iv_avatar);
		mTv_nickname = (TextView) findViewById(R.id.tv_nickname);
		findViewById(R.id.rl_me_info).setOnClickListener(this);
		findViewById(R.id.activity_setting_feedback).setOnClickListener(this);
		findViewById(R.id.activity_setting_about).setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The cached account is drawn right away; onReceive redraws when an account broadcast
		// arrives.
		mUser = AppContext.getInstance().userSetting.getUserAccount();
		PersonalInfoManager.getInstance().requestInfoData();
		refreshViews();
	}

	@Override
	public void initTitle(NavBarLayout navBarLayout) {
		navBarLayout.setHomeAsUp(this);
		navBarLayout.setTitle(R.string.settings);
		super.initTitle(navBarLayout);
	}

	@Override
	public void onClick(View v) {
		// Each entry opens its screen and records its own statistics event; the logoff button is
		// matched separately below, by view identity rather than by id.
		switch (v.getId()) {
			case R.id.rl_me_info:{ // 个人主页
				if (mUser != null) {
					Intent intent = new Intent(this, PersonalInfoActivity.class);
					intent.putExtra("item", mUser);
					intent.putExtra("title", getString(R.string.title_personal_info));
					startActivity(intent);
					AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_080);
				}
				break;
			}
			case R.id.activity_setting_feedback:{
				Intent intent = new Intent(this, FeedbackActivity.class);
				startActivity(intent);
				AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_020);
				break;
			}
			case R.id.activity_setting_about:{
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_062);
				break;
			}
		}
		if (v.equals(logoffBtn)) {
			// Logoff and its statistics event run only from the dialog's confirm button.
			new AlertDialog(this, AlertDialog.WARNING_TYPE).setTitleText(getString(R.string.logoff)).setContentText("确定要退出登录吗？").setCancelText(getString(R.string.dialog_cancel))
					.setConfirmText(getString(R.string.dialog_ok)).setConfirmClickListener(new AlertDialog.OnClickListener() {

						@Override
						public void onClick(AlertDialog alertDialog) {
							AppContext.getInstance().onLogoff(false);
							AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_061);
						}
					}).show();
		}
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("ACTION_GET_ME_INFO");
		filter.addAction("ACTION_UPDATE_ME_INFO");
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		// Each action refreshes only for its matching type, a successful fetch or an update, and
		// other types leave the views as they are. Both read AppContext's userAccount rather than
		// the user settings copy used in initData.
		if (action.equals("ACTION_GET_ME_INFO")) {
			if (type == Const.NOTIFY_TYPE.TYPE_SUCCEED) {
				mUser = AppContext.getInstance().userAccount;
				refreshViews();
			}
		} else if (action.equals("ACTION_UPDATE_ME_INFO")) {
			if (type == Const.NOTIFY_TYPE.TYPE_UPDATE) {
				mUser = AppContext.getInstance().userAccount;
				refreshViews();
			}
		}
		// The base class receives every action after this handling.
		super.onReceive(action, type, bundle);
	}

	/**
	 * A null account leaves the nickname and avatar untouched.
	 */
	private void refreshViews() {
		if (mUser != null) {
			mTv_nickname.setText(mUser.name);
			mIv_avatar.setImageUrl(mUser.avatar_url);
		}
	}
}
