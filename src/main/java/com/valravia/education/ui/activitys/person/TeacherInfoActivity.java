/*
 * Shows a teacher's profile header above two swipeable tabs, one for the introduction and one for
 * the album. The header holds the background, portrait, name, sex flag, area, teaching age, visit
 * count and certificates. The name, id and portrait URL come from the launching intent and are
 * drawn first. initData then builds the tabs, fills the header from any cached TeacherManager data
 * and asks TeacherManager to fetch fresh info. A later ACTION_GET_TEACHER_INFO success for the
 * same id calls updateUI again, a failure shows its message as a toast, and the tab fragments get
 * the same id through their arguments and listen for the same event themselves.
 */
package com.valravia.education.ui.activitys.person;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.education.common.Const;
import com.valravia.education.manager.TeacherManager;
import com.valravia.education.model.TeacherDetail;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.widgets.NetworkImageView;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * 老师信息页
 */
public class TeacherInfoActivity extends BaseActivity {

	private NetworkImageView mBgImageView;
	private NetworkImageView mPortraitView;
	private ImageView mSexFlagImageView;
	private TextView mNameTextView;
	private TextView mAreaTextView;
	private TextView mTeachingAgeTextView;
	private TextView mVisitCountTextView;
	private LinearLayout mTeacherApproveLayout;
	private LinearLayout mTeacherApproveItemLayout;
	/**
	 * These three fields are filled from the intent extras "name", "id" and "url" in
	 * initBundleExtra. initTitle and initData read them, so they must be set before those calls.
	 */
	private String mTeacherName;
	private String mTeacherId;
	private String mPortraitUrl;
	private SmartTabLayout mViewPagerTab;
	private ViewPager mViewPager;
	private FragmentPagerItemAdapter mFragmentAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_teacher_info;
	}

	@Override
	protected void initBundleExtra() {
		mTeacherName = getIntent().getStringExtra("name");
		mTeacherId = getIntent().getStringExtra("id");
		mPortraitUrl = getIntent().getStringExtra("url");
	}

	@Override
	protected void findViewById() {
		mBgImageView = (NetworkImageView) findViewById(R.id.activity_teacher_info_bg_imageView);
		mPortraitView = (NetworkImageView) findViewById(R.id.activity_teacher_info_avatar_imageView);
		mNameTextView = (TextView) findViewById(R.id.activity_teacher_info_name_textView);
		mSexFlagImageView = (ImageView) findViewById(R.id.activity_teacher_info_sex_flag_imageView);
		mAreaTextView = (TextView) findViewById(R.id.activity_teacher_info__teacher_area_textView);
		mTeachingAgeTextView = (TextView) findViewById(R.id.activity_teacher_info_teaching_age_textView);
		mVisitCountTextView = (TextView) findViewById(R.id.activity_teacher_info_visit_count_textView);
		mTeacherApproveLayout = (LinearLayout) findViewById(R.id.activity_teacher_info_approve_layout);
		mTeacherApproveItemLayout = (LinearLayout) findViewById(R.id.activity_teacher_info_approve_item_layout);
		mViewPagerTab = (SmartTabLayout) findViewById(R.id.activity_teacher_info_viewpagertab);
		mViewPager = (ViewPager) findViewById(R.id.activity_teacher_info_viewpager);
	}

	@Override
	public void initTitle(NavBarLayout navBar) {
		navBar.setTitle(mTeacherName);
		navBar.setHomeAsUp(this);
		super.initTitle(navBarLayout);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The extras are shown before any fetched data so the header is not blank while the
		// request runs; updateUI may replace them later.
		if (!TextUtils.isEmpty(mPortraitUrl)) {
			mPortraitView.setImageUrl(mPortraitUrl);
		}
		if (!TextUtils.isEmpty(mTeacherName)) {
			mNameTextView.setText(mTeacherName);
		}

		initTablayout();

		// Fills the header from whatever is already cached before the request below is sent. If
		// nothing is cached yet, updateUI leaves the views as they are.
		updateUI(mTeacherId);
		TeacherManager.getInstance().requestTeacherInfo(mTeacherId);
	}

	@Override
	public void onReceive(String action, int eventType, Bundle bundle) {
		super.onReceive(action, eventType, bundle);
		if ("ACTION_GET_TEACHER_INFO".equals(action)) {
			switch (eventType) {
			case Const.NOTIFY_TYPE.TYPE_SUCCEED:
				String id = bundle.getString("id");
				if (mTeacherId.equals(id)) {
					updateUI(id);
				}
				break;

			// Failure messages are shown whatever teacher they concern, since only the success
			// case checks the id.
			case Const.NOTIFY_TYPE.TYPE_FAILED:
				String message = bundle.getString("message");
				ToastUtils.showLongToast(this, message);
				break;
			}
		}
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("ACTION_GET_TEACHER_INFO");
	}

	private void updateUI(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		// The id argument only decides the early return; the lookup itself always uses mTeacherId.
		TeacherDetail detaile = TeacherManager.getInstance()
				.getTeacherInfo(mTeacherId);
		if (detaile != null) {
			if (!TextUtils.isEmpty(detaile.background)) {
				mBgImageView.setImageUrl(detaile.background);
			}
			if (!TextUtils.isEmpty(detaile.avatar)) {
				mPortraitView.setImageUrl(detaile.avatar);
			}
			mNameTextView.setText(detaile.name);
			// Only a sex value of 1 gets the man flag; every other value, 0 included, shows the
			// woman flag.
			if (detaile.sex == 1) {
				mSexFlagImageView.setImageResource(R.drawable.ic_man_flag);
			} else {
				mSexFlagImageView.setImageResource(R.drawable.ic_woman_flag);
			}
			// The area and teaching-age rows use GONE when empty, so the rows that remain close up
			// the space.
			if (!TextUtils.isEmpty(detaile.area)) {
				mAreaTextView.setText(detaile.area);
				mAreaTextView.setVisibility(View.VISIBLE);
			}else{
				mAreaTextView.setVisibility(View.GONE);;
			}

			if (!TextUtils.isEmpty(detaile.school_age)) {
				mTeachingAgeTextView.setText(String.format(
						getString(R.string.teaching_age), detaile.school_age));
				mTeachingAgeTextView.setVisibility(View.VISIBLE);
			}else{
				mTeachingAgeTextView.setVisibility(View.GONE);;
			}

			// A count of 0 is still shown. A negative count hides the text with INVISIBLE, which,
			// unlike GONE, keeps its space in the layout.
			if (detaile.view_times >= 0) {
				mVisitCountTextView.setText(String.format(
						getString(R.string.visit_count), detaile.view_times));
				mVisitCountTextView.setVisibility(View.VISIBLE);
			}else{
				mVisitCountTextView.setVisibility(View.INVISIBLE);
			}
			if (null == detaile.certs || detaile.certs.size() == 0) {
				mTeacherApproveLayout.setVisibility(View.GONE);
			} else {
				mTeacherApproveLayout.setVisibility(View.VISIBLE);
				// Old certificate rows are cleared first, so repeated updates do not stack them:
				// two updates with three certificates leave three rows, not six.
				mTeacherApproveItemLayout.removeAllViews();
				int size = detaile.certs.size();
				for (int i = 0; i < size; i++) {
					// Each certificate string gets its own inflated row, added in list order.
					View itemView = LayoutInflater.from(this).inflate(
							R.layout.layout_approve_item, null);
					TextView textView = (TextView) itemView
							.findViewById(R.id.layout_approve_item_name_textView);
					textView.setText(detaile.certs.get(i));
					mTeacherApproveItemLayout.addView(itemView);
				}
			}
		}

	}

	private void initTablayout() {
		// Both tab fragments get the teacher id under "id", which their init reads back with
		// getArguments. The tabs run in order: introduction first, then album.
		mFragmentAdapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(),
				FragmentPagerItems
						.with(this)
						.add(R.string.teacher_info_introduction,
								TeacherIntroductionFragment.class,
								new Bundler()
										.putString(
												"id",
												mTeacherId).get())
						.add(R.string.teacher_info_album,
								TeacherAlbumFragment.class,
								new Bundler()
										.putString(
												"id",
												mTeacherId).get()).create());
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPagerTab.setViewPager(mViewPager);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The navigation bar background is set to transparent again each time the activity
		// resumes.
		navBarLayout.setNavBarBackgroundDrawable(getResources().getColor(
				com.comon.lib.dialog.R.color.transparent));

	}

	@Override
	protected boolean setNavBarOverlay() {
		return true;
	}

}
