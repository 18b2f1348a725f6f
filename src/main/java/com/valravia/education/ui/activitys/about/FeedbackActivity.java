/*
 * Collects feedback text and sends it with the signed-in user's mobile number. The screen learns
 * the result through a broadcast. Typing updates a countdown label. The send menu item checks the
 * text, schedules UserApi.requestSendMessage on the app handler after 1500 ms, and shows a
 * progress dialog at once. The screen registers for "ACTION_FEEDBACK_SEND". onReceive closes the
 * dialog and, on success, closes the screen. The send call and the receiver work as a pair: the
 * dialog stays up until that action arrives.
 */
package com.valravia.education.ui.activitys.about;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.valravia.education.api.UserApi;
import com.valravia.education.common.Const;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.onNavBarMenuListener;
import com.common.lib.utils.ToastUtils;

public class FeedbackActivity extends BaseActivity {

    private EditText feedbackContent;
    private TextView feedbackLabel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {

        feedbackContent = (EditText) findViewById(R.id.fb_reply_content);
        feedbackLabel = (TextView) findViewById(R.id.fb_label);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only afterTextChanged does work. The other two callbacks are required by TextWatcher and
        // are left empty.
        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 255 minus the current length with a suffix appended. For example, 10 typed
                // characters give "245" followed by the suffix. String concatenation turns the int
                // into text, so setText gets a CharSequence rather than a resource id.
                feedbackLabel.setText(255 - s.length() + "字");
            }
        });

    }

    @Override
    public void initTitle(NavBarLayout layout) {
        layout.setTitle(R.string.feedback);
        layout.setHomeAsUp(this);
        layout.setNavBarMenuListener(new onNavBarMenuListener() {

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {
            }

            @Override
            public NavBarMenu onCreateOptionsMenu() {
                NavBarMenu menu = new NavBarMenu();
                // Adds one item whose id is MENU_FEEDBACK_SEND (0), the same id the switch below
                // matches.
                menu.addItem(MENU_FEEDBACK_SEND, 0, R.string.send, 1, true);
                return menu;
            }

            @SuppressWarnings("static-access")
            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                switch (item.getItemId()) {
                    case MENU_FEEDBACK_SEND: {
                        final String content = feedbackContent
                                .getEditableText().toString();
                        // TextUtils.isEmpty rejects null and "", but text made only of spaces is
                        // still sent.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showShortToast(FeedbackActivity.this,
                                    getString(R.string.hint_feedback_content_not_null));
                        } else {
                            // The content is read once into a final local before scheduling, so
                            // edits made during the 1500 ms delay are not sent.
                            AppContext.getInstance().handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    UserApi.requestSendMessage(
                                            content,
                                            AppContext.getInstance().userAccount.mobile);
                                }
                            }, 1500);
                            // The dialog is shown right away, before the delayed send runs, and is
                            // closed only in onReceive.
                            showProgressDialog();
                        }
                    }
                    break;
                }
                // Returns false for every item, including the handled send item.
                return false;
            }

        });
        super.initTitle(layout);
    }

    @Override
    protected boolean registerReceiver() {
        // Returning true makes the base class use setBroadcastFilter, which adds the action this
        // screen's onReceive checks for.
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_FEEDBACK_SEND");
    }

    @SuppressWarnings("static-access")
    @Override
    public void onReceive(String action, int type, Bundle args) {
        // Any type under this action dismisses the dialog, not only the two handled types. On success
        // the screen finishes, and the event is logged after finish().
        if (action.equals("ACTION_FEEDBACK_SEND")) {
            // TYPE_SUCCEED: sent successfully, TYPE_FAILED: sending failed
            if (type == Const.NOTIFY_TYPE.TYPE_SUCCEED) {
                ToastUtils.showShortToast(FeedbackActivity.this,
                        getString(R.string.hint_feedback_success));
                finish();
                AppStatistics.onEvent(AppContext.getInstance(),
                        UMengEvent.event_021);
            } else if (type == Const.NOTIFY_TYPE.TYPE_FAILED) {
                ToastUtils.showShortToast(FeedbackActivity.this,
                        getString(R.string.hint_feedback_failed));
                AppStatistics.onEvent(AppContext.getInstance(),
                        UMengEvent.event_022);
            }
            dismissProgressDialog();
        }
        // The base handler runs for every action, after this screen's own handling.
        super.onReceive(action, type, args);
    }

    /**
     * A menu id shared by onCreateOptionsMenu and onOptionsItemSelected.
     */
    private static final int MENU_FEEDBACK_SEND = 0;
}
