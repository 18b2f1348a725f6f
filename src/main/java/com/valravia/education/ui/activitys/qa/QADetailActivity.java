/*
 * Declares a question-detail activity whose BaseActivity hooks do nothing: layout id 0, no extras,
 * views or data set up, registerReceiver false and no broadcast actions.
 */
package com.valravia.education.ui.activitys.qa;

import android.content.IntentFilter;
import android.os.Bundle;

import com.valravia.education.ui.BaseActivity;

public class QADetailActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void initBundleExtra() {

	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}
}
