/*
 * Shows and edits the signed-in user's profile. The UserAccount passed as the "item" extra fills
 * the rows. Tapping a row opens an input, list or date dialog, and a changed value becomes a
 * one-field RequestParams sent through PersonalInfoManager. The text rows are not rewritten
 * straight after a request; they are redrawn when an "ACTION_UPDATE_ME_INFO" broadcast with the
 * update type arrives. The avatar goes through CropImageActivity, then QAApi uploads the cropped
 * file and the returned id is sent as avatar_id.
 */
package com.valravia.education.ui.activitys.person;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.valravia.education.api.QAApi;
import com.valravia.education.common.Const;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.manager.PersonalInfoManager;
import com.valravia.education.model.UserAccount;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.widgets.NetworkImageView;
import com.valravia.education.utils.TimeUtils;
import com.common.lib.dialog.InputDialog;
import com.common.lib.dialog.ListDialog;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;
import com.common.lib.widgets.cropper.CropImageActivity;

import java.io.File;
import java.util.Date;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv_nickname, mTv_phone, mTv_realname, mTv_sex, mTv_birth, mTv_address;
    private NetworkImageView mIv_avatar;
    private UserAccount mUser;
    /**
     * State shared by chooseBirth and the date listener; mMonth is zero-based as DatePicker
     * expects, so January is 0.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        // A non-empty "title" extra wins; if it is missing or empty, the default title set just
        // after replaces it.
        String title = getIntent().getStringExtra("title");
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(title);
        if (TextUtils.isEmpty(title)) {
            navBarLayout.setTitle(R.string.title_personal_info);
        }
        super.initTitle(navBarLayout);
    }

    @Override
    protected void findViewById() {
        // mUser is dereferenced right below, so whoever starts this screen must pass a UserAccount
        // as "item".
        mUser = (UserAccount) this.getIntent().getSerializableExtra("item");

        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        // The real-name row loses its listener only when auth info exists and forbids editing;
        // without auth info the row stays editable.
        if (mUser.user_info_auth != null && !mUser.user_info_auth.is_realname_edit) {
            // 不可编辑
            findViewById(R.id.rl_realname).setOnClickListener(null);
        } else {
            findViewById(R.id.rl_realname).setOnClickListener(this);
        }
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_birth).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);

        mTv_nickname = (TextView) findViewById(R.id.tv_nickname);
        mIv_avatar = (NetworkImageView) findViewById(R.id.iv_avatar);
        mTv_phone = (TextView) findViewById(R.id.tv_phone);
        mTv_realname = (TextView) findViewById(R.id.tv_realname);
        mTv_sex = (TextView) findViewById(R.id.tv_gender);
        mTv_birth = (TextView) findViewById(R.id.tv_birth);
        mTv_address = (TextView) findViewById(R.id.tv_address);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Default of 1 January 1980, used by the date dialog when the birthday row shows no text.
        mYear = 1980;
        mMonth = 0;
        mDay = 1;
        refreshViews();
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_UPDATE_ME_INFO");
    }

    @Override
    public void onReceive(String action, int type, Bundle data) {
        // Only this action and type pair refreshes. mUser is replaced by the app-wide account, so
        // later dialogs compare against the saved values.
        if (action.equals("ACTION_UPDATE_ME_INFO")
                && type == Const.NOTIFY_TYPE.TYPE_UPDATE) {
            mUser = AppContext.getInstance().userAccount;
            refreshViews();
        }
        super.onReceive(action, type, data);
    }

    @Override
    public void onClick(View v) {
        // title is the row label and content is the currently shown value; showInputDialog uses
        // content to skip sending unchanged input.
        String title, content;
        switch (v.getId()) {
            case R.id.rl_nickname:// 修改昵称
                title = getString(R.string.user_nickname);
                content = mTv_nickname.getText().toString();
                showInputDialog(v, title, content, UMengEvent.event_081);
                break;
            case R.id.rl_avatar:// 修改头像
                // Index 0 picks from the album and 1 uses the camera; both crop square, and the
                // result comes back through onActivityResult.
                new ListDialog(this, 0).setList(new String[] {
                        "相册", "拍照"
                }).setConfirmClickListener(new ListDialog.OnClickListener() {

                    @Override
                    public void onClick(ListDialog listDialog, int index) {
                        if (index == 0) {
                            CropImageActivity.crop(PersonalInfoActivity.this,
                                    CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_ALBUM,
                                    CropImageActivity.CropImageType.TYPE_CROP_IMAGE_SQUARE);
                            AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_083);
                        } else if (index == 1) {
                            CropImageActivity.crop(PersonalInfoActivity.this,
                                    CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_CAMERA,
                                    CropImageActivity.CropImageType.TYPE_CROP_IMAGE_SQUARE);
                            AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_082);
                        }
                    }
                }).show();
                break;
            case R.id.rl_realname:// 修改真实姓名
                title = getString(R.string.realname);
                content = mTv_realname.getText().toString();
                showInputDialog(v, title, content, UMengEvent.event_084);
                break;
            case R.id.rl_gender:// 修改性别
                chooseSex(v);
                break;
            case R.id.rl_birth:// 修改生日
                // The birthday row has no title; chooseBirth seeds the dialog from the shown text
                // instead.
                content = mTv_birth.getText().toString();
                chooseBirth(content);
                break;
            case R.id.rl_address:// 修改现居地址
                title = getString(R.string.home_address);
                content = mTv_address.getText().toString();
                showInputDialog(v, title, content, UMengEvent.event_087);
                break;
        }
    }

    @SuppressLint("NewApi")
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            mYear = myyear;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDate();
        }

        private void updateDate() {
            // 更改生日
            String birthday = mYear + "-" + (mMonth + 1) + "-" + mDay;
            // A pick that falls on the stored birthday sends nothing; with no stored birthday, any
            // pick is sent.
            if (!TextUtils.isEmpty(mUser.birthday)) {
                Date bir = TimeUtils.parse(birthday);
                Date userBirth = TimeUtils.parse(mUser.birthday);
                boolean isSame = TimeUtils.isTheSameDay(bir, userBirth);
                if (isSame) {
                    return;
                }
            }
            RequestParams params = new RequestParams();
            params.put("birthday", birthday);
            PersonalInfoManager.getInstance().requestUpdateInfo(params);
            AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_086);
        }
    };

    private void chooseBirth(String content) {
        // 修改生日
        if (!TextUtils.isEmpty(content)) {
            // Only the text before the first "_" is parsed; one is taken off TimeUtils.getMonth to
            // fit the zero-based month field.
            Date date = TimeUtils.parse(content.split("_")[0]);
            mYear = TimeUtils.getYear(date);
            mMonth = TimeUtils.getMonth(date) - 1;
            mDay = TimeUtils.getDay(date);
        }
        DatePickerDialog dpd = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog, Datelistener, mYear, mMonth, mDay) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The transparent window background drops the default frame behind the Holo light
                // dialog.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        };
        // On API 17 and above the dialog can't be closed by Back or an outside touch, only through
        // its buttons; older versions allow both.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            dpd.setCancelable(false);
            dpd.setCanceledOnTouchOutside(false);
        } else {
            dpd.setCancelable(true);
            dpd.setCanceledOnTouchOutside(true);
        }
        // Above API 10, setMaxDate blocks choosing a date after the current moment.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            dpd.getDatePicker().setMaxDate(new Date().getTime());
        }
        dpd.show();

    }

    private void chooseSex(final View v) {
        new ListDialog(this, 0).setTitleText("选择性别")
                .setCanceledOnTouchOutsidePanel(true)
                .setList(new String[] {
                        getString(R.string.men), getString(R.string.women)
                }).setConfirmClickListener(new ListDialog.OnClickListener() {

                    @Override
                    public void onClick(ListDialog listDialog, int index) {
                        // Passes the chosen label text; updateStuInfo turns it into the numeric
                        // sex value.
                        String text = listDialog.getList().get(index);
                        updateStuInfo(v.getId(), text);
                        AppStatistics.onEvent(AppContext.getInstance(), UMengEvent.event_085);
                    }
                }).show();
    }

    private void showInputDialog(final View v, final String title, final String content,
            final UMengEvent event) {
        // A null title shows no dialog at all.
        if (title != null) {
            new InputDialog(this, 0).setTitleText(title)
                    .setInputText(content)
                    .setCanceledOnTouchOutsidePanel(true)
                    .showCancelButton(true)
                    .setConfirmClickListener(new InputDialog.OnClickListener() {

                        @Override
                        public void onClick(InputDialog alertDialog) {
                            String inputText = alertDialog.getInputText();
                            // Empty input only shows a "<title>不能为空" toast. Input equal to the
                            // shown value sends no request and records no event.
                            if (TextUtils.isEmpty(inputText)) {
                                ToastUtils.showShortToast(PersonalInfoActivity.this, title
                                        + "不能为空");
                            } else {
                                if (!inputText.equals(content)) {
                                    updateStuInfo(v.getId(), inputText);
                                    AppStatistics.onEvent(AppContext.getInstance(), event);
                                }
                            }
                        }
                    }).show();
        }
    }

    /**
     * Puts one key in params, chosen by the row id. An id not listed leaves params empty and they
     * are still passed on. The birthday goes through updateDate instead.
     */
    private void updateStuInfo(int id, String content) {
        RequestParams params = new RequestParams();
        switch (id) {
            case R.id.rl_nickname:
                params.put("nickname", content);
                break;
            case R.id.rl_avatar:
                params.put("avatar_id", content);
                break;
            case R.id.rl_realname:
                params.put("realname", content);
                break;
            case R.id.rl_gender:
                // Only the exact women label maps to "0"; any other text maps to "1". This mirrors
                // refreshViews, where 0 is women and 1 is men.
                if (content.equals(getString(R.string.women))) {
                    params.put("sex", "0");
                } else {
                    params.put("sex", "1");
                }
                break;
            case R.id.rl_address:
                params.put("location_addr", content);
                break;
        }
        PersonalInfoManager.getInstance().requestUpdateInfo(params);
    }

    private void refreshViews() {
        mTv_nickname.setText(mUser.nickname);
        mTv_phone.setText(mUser.mobile);
        mTv_realname.setText(mUser.realname);
        // A sex value other than 0 or 1 leaves the label as it was.
        if (mUser.sex == 0) {
            mTv_sex.setText(getString(R.string.women));
        } else if (1 == mUser.sex) {
            mTv_sex.setText(getString(R.string.men));
        }
        mTv_birth.setText(mUser.birthday);
        mTv_address.setText(mUser.location_addr);

        mIv_avatar.setImageUrl(mUser.avatar_url);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop is handled; the path goes into the view's tag, and the image is
        // used only if the file exists.
        if (requestCode == CropImageActivity.REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            String path = data.getStringExtra("tag_crop_image_result_path");
            mIv_avatar.setTag(path);
            File file = new File(path);
            if (file.exists()) {
                // The local file is shown at once, before the upload finishes; if the upload
                // fails, the preview stays but the server keeps the old avatar.
                mIv_avatar.setImageFile(file);
                sendFile(file, false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void sendFile(File file, final boolean commit) {
        QAApi.sendImage(file, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // The upload response's "id" becomes the avatar_id value, sent through the same
                // update path as the other rows.
                int fileId = result.getResultJSONObject().getInteger("id");
                updateStuInfo(R.id.rl_avatar, String.valueOf(fileId));
            }

            @Override
            public void onFailure(int code, String message, RequestParams params) {
                ToastUtils.showShortToast(PersonalInfoActivity.this, message);
            }
        });
    }

}
