/*
 * Shows a teacher's free-text introduction, or an empty-state message when there is none. init
 * takes the id from the arguments and calls update, which reads the cached TeacherDetail from
 * TeacherManager. onReceive calls update again when an ACTION_GET_TEACHER_INFO success arrives for
 * this teacher, so text that was missing at first appears once the fetch finishes.
 */
package com.valravia.education.ui.activitys.person;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.education.common.Const;
import com.valravia.education.manager.TeacherManager;
import com.valravia.education.model.TeacherDetail;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseFragment;
import com.valravia.education.ui.widgets.EmptyLayout;

public class TeacherIntroductionFragment extends BaseFragment {

	private TextView mIntroductionTextView;
	private EmptyLayout mEmptyLayout;
	private String mTeacherId;

	/**
	 * The id goes into the arguments, from which init sets mTeacherId again whenever the fragment
	 * is made, so onReceive takes only this teacher's events.
	 */
	public static TeacherIntroductionFragment newInstance(String id) {
		TeacherIntroductionFragment fragment = new TeacherIntroductionFragment();
		fragment.mTeacherId = id;
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_teacher_introduction;
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			View parentView, Bundle savedInstanceState) {
		mEmptyLayout = (EmptyLayout) parentView
				.findViewById(R.id.empty_view);
		mIntroductionTextView = (TextView) parentView
				.findViewById(R.id.fragment_teacher_introduction_textView);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		mEmptyLayout.setEmptyLayoutInstructionText(R.string.empty_teacher_introduction);
		mEmptyLayout.setTextGravity(Gravity.CENTER);
		// Hidden at first; after this, update alone decides whether it shows.
		mEmptyLayout.setVisibility(View.GONE);
		Bundle bundle = getArguments();
		if (null != bundle) {
			String id = bundle.getString("id");
			mTeacherId = id;
			update(id);
		}
	}

	@Override
	public void onReceive(String action, int eventType, Bundle bundle) {
		super.onReceive(action, eventType, bundle);
		if ("ACTION_GET_TEACHER_INFO".equals(action)) {
			switch (eventType) {
			case Const.NOTIFY_TYPE.TYPE_SUCCEED:
				String id = bundle.getString("id");
				// Passes when no id is set or when the event's id matches, because && binds
				// tighter than ||.
				if (TextUtils.isEmpty(mTeacherId)
						|| !TextUtils.isEmpty(mTeacherId)
						&& mTeacherId.equals(id)) {
					update(id);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("ACTION_GET_TEACHER_INFO");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	public void update(String id) {
		// An empty or null id shows the empty message and makes no cache lookup.
		if (TextUtils.isEmpty(id)) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			return;
		}
		TeacherDetail detaile = TeacherManager.getInstance()
				.getTeacherInfo(id);
		// A missing teacher and an empty other_info both lead to the empty message, without
		// clearing text set by an earlier update.
		if (null != detaile && !TextUtils.isEmpty(detaile.other_info)) {
			// Turns each literal backslash-n pair in the stored text into a real line break, so
			// "Math\nPhysics" stored with a backslash shows as two lines.
			mIntroductionTextView.setText(detaile.other_info.replace("\\n", "\n"));
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

}
