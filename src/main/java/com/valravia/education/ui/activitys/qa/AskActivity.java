/*
 * Lets the user compose a question from text, an optional cropped photo and a chosen subject, then
 * posts it. A photo picked through CropImageActivity is uploaded at once by sendFile, which stores
 * the returned id in fileId. On submit, that id is reused, or if it is still 0 the photo is
 * uploaded first and commit runs from the upload callback. commit only starts QAApi.qaCommit;
 * onReceive handles the ACTION_QA_COMMIT broadcast and opens SessionActivity on success. The photo
 * path lives in photoView's tag, which is the shared test for whether a photo is attached.
 */
package com.valravia.education.ui.activitys.qa;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.education.api.QAApi;
import com.valravia.education.common.ActivityHelper;
import com.valravia.education.common.Const;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.model.ImageItem;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.model.SubjectItem;
import com.valravia.education.model.SubjectSubItem;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.activitys.session.SessionActivity;
import com.valravia.education.ui.widgets.NetworkImageView;
import com.valravia.education.ui.widgets.SecondaryMenuLayout;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.dialog.ListDialog;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.onNavBarMenuListener;
import com.common.lib.progresswheel.ProgressWheel;
import com.common.lib.utils.InputMethodUtil;
import com.common.lib.utils.ToastUtils;
import com.common.lib.widgets.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布提问
 * 
 */
public class AskActivity extends BaseActivity implements View.OnClickListener {

	private EditText editView;

	private NetworkImageView photoView;

	/**
	 * Spinner for the photo upload, shown when a cropped photo arrives and hidden on either upload
	 * outcome.
	 */
	private ProgressWheel progressWheel;

	/**
	 * Id of the uploaded image; 0 means no upload has succeeded yet for the current photo. It is
	 * set by sendFile and reset to 0 when the photo is deleted or replaced.
	 */
	private int fileId;

	private LinearLayout mChooseSubjectLayout;

	private TextView mSubjectTextView;

	private ImageView mChooseArrowImageView;

	private FrameLayout mShowChooseSubjectLayout;

	/**
	 * The sub-item's id is sent with the question, and both items are saved to userSetting only
	 * after a successful commit, so the next question starts with the same subject.
	 */
	private SubjectItem mSubjectItem;
	private SubjectSubItem mSubjectSubItem;
	
	private View rootView;
	
	private TextView textCountView;

	protected int getLayoutId() {
		return R.layout.activity_ask_a_question;
	}

	@Override
	protected void initBundleExtra() {

	}

	@Override
	protected void findViewById() {
		textCountView = (TextView) findViewById(R.id.activity_ask_a_question_text_count);
		editView = (EditText) findViewById(R.id.activity_ask_a_question_edit);
		progressWheel = (ProgressWheel) findViewById(R.id.activity_ask_a_question_progressWheel);
		photoView = (NetworkImageView) findViewById(R.id.activity_ask_a_question_image);
		mChooseSubjectLayout = (LinearLayout) findViewById(R.id.activity_ask_a_question_choose_subject_layout);
		mSubjectTextView = (TextView) findViewById(R.id.activity_ask_a_question_choose_subject_textView);
		mChooseArrowImageView = (ImageView) findViewById(R.id.activity_ask_a_question_choose_subject_narrow_imageView);
		mShowChooseSubjectLayout = (FrameLayout) findViewById(R.id.activity_ask_a_question_show_choose_subject_layout);

		photoView.setOnClickListener(this);
		mChooseSubjectLayout.setOnClickListener(this);
		// Tapping the page background hides the soft keyboard.
		rootView = findViewById(R.id.activity_ask_a_question_layout);
		rootView.setOnClickListener(this);

		photoView.setOnClickListener(this);
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {		
		// The counter shows characters left out of 120; for example, 15 typed characters display
		// 105.
		textCountView.setText(getString(R.string.ask_a_question_text_count, 120 - editView.getText().length()));
		editView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole new text, so its length is the total count, not the size of the
				// edit.
				textCountView.setText(getString(R.string.ask_a_question_text_count, 120 - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// A null list triggers a fetch, whose result is picked up in onReceive on
		// ACTION_SUBJECT_LIST; until then the subject row only shows a toast.
		subjectList = AppContext.getInstance().commonSetting.getSubjectList();
		if (subjectList == null) {
			QAApi.requestSubject(false);
		}
		mSubjectItem = AppContext.getInstance().userSetting.getSubjectItem();
		mSubjectSubItem = AppContext.getInstance().userSetting.getSubjectSubItem();
		
		if (mSubjectSubItem != null) {
			mSubjectTextView.setText(mSubjectSubItem.dname);
		}else {
			mSubjectTextView.setHint(getString(R.string.hint_select_subject));
		}
		
		// Touches that reach the container itself close the picker and are consumed by returning
		// true.
		mShowChooseSubjectLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidenChooseSubjectLayout();
				return true;
			}
		});
	}

	@Override
	public void initTitle(NavBarLayout navBarLayout) {
		// Nav-bar back goes through finishActivity, so a non-empty draft asks for confirmation
		// before leaving.
		navBarLayout.setHomeBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		navBarLayout.setTitle(R.string.title_ask);
		navBarLayout.setNavBarMenuListener(new onNavBarMenuListener() {

			@Override
			public void onPrepareOptionsMenu(NavBarMenu menu) {

			}

			@Override
			public NavBarMenu onCreateOptionsMenu() {
				NavBarMenu menu = new NavBarMenu();
				// The single menu item has id 0, which onOptionsItemSelected treats as submit.
				menu.addItem(0, 0, R.string.commit, 1, true);
				return menu;
			}

			@Override
			public boolean onOptionsItemSelected(NavBarMenuItem item) {
				switch (item.getItemId()) {
				case 0:
					final String content = editView.getText().toString().trim();
					final String photePath = (String) photoView.getTag();
					// A post needs a photo, or trimmed text of at least 10 characters; 8
					// characters with no photo is rejected, while a photo with empty text passes.
					if (TextUtils.isEmpty(photePath) && (TextUtils.isEmpty(content) || content.length() < 10)) {
						ToastUtils.showShortToast(AskActivity.this, getString(R.string.hint_no_ask_content));
					} else {
						// A subject is required even when the content is valid.
						if (mSubjectSubItem == null) {
							ToastUtils.showShortToast(AskActivity.this, getString(R.string.hint_no_subject_list));
						}else {
							// The dialog names the chosen sub-subject so it is confirmed before
							// anything is uploaded or sent.
							new AlertDialog(AskActivity.this, AlertDialog.NORMAL_TYPE)
							.setTitleText("提示")
							 .setContentText(getString(R.string.subject_commit,mSubjectSubItem.dname))
							 .setConfirmText(getString(R.string.dialog_ok))
							 .setCancelText(getString(R.string.dialog_cancel))
							 .setConfirmClickListener(new AlertDialog.OnClickListener() {

								@Override
								public void onClick(AlertDialog alertDialog) {
									// A photo with no id yet is uploaded again with commit true,
									// and the question is then sent from the upload callback;
									// otherwise fileId, which is 0 with no photo, goes straight to
									// commit.
									if (photePath != null && fileId == 0) { // 首先发送图片
										sendFile(new File(photePath), true);
									} else {
										commit(content, fileId, mSubjectSubItem.id);
									}
								}
							}).show();
						}
					}
					break;
				}
				return false;
			}
		});
		super.initTitle(navBarLayout);
	}

	/**
	 * Top-level subjects for the picker; while it is null the picker refuses to open.
	 */
	private List<SubjectItem> subjectList;

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("ACTION_SUBJECT_LIST");
		filter.addAction("ACTION_QA_COMMIT");
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		if (action.equals("ACTION_SUBJECT_LIST")) {
			// Only type TYPE_SUCCEED reloads the list; any other value keeps the previous subjectList.
			if (type == Const.NOTIFY_TYPE.TYPE_SUCCEED) {
				subjectList = AppContext.getInstance().commonSetting.getSubjectList();
			}
		} else if (action.equals("ACTION_QA_COMMIT")) {
			// On TYPE_SUCCEED the chosen subject is kept for the next question, and the returned
			// QuestionItem opens SessionActivity. Otherwise "item" holds a message string for the
			// toast. The progress dialog is dismissed in both branches.
			if (type == Const.NOTIFY_TYPE.TYPE_SUCCEED) {	
				AppContext.getInstance().userSetting.setSubjectItem(mSubjectItem);
				AppContext.getInstance().userSetting.setSubjectSubItem(mSubjectSubItem);
				ToastUtils.showShortToast(this, getString(R.string.commit_success));
				// On success "item" carries the created QuestionItem; finish() removes this screen
				// so going back from the session does not return to the draft.
				QuestionItem item = (QuestionItem) bundle.getSerializable("item");
				Intent intent = new Intent(this, SessionActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
				finish();
			} else {
				String responseString = bundle.getString("item");
				ToastUtils.showShortToast(this, responseString);
			}
			dismissProgressDialog();
		}
		super.onReceive(action, type, bundle);
	}

	@Override
	public void onClick(View v) {
		// The tag decides the menu: with no path only album and camera are offered, while with a
		// path, view and delete are offered as well.
		if (v.equals(photoView)) {
			final String photePath = (String) photoView.getTag();
			if (TextUtils.isEmpty(photePath)) {
				new ListDialog(this, 0)
				.setTitleText(getString(R.string.options))
				.setList(new String[]{"相册","拍照"})
				.setConfirmClickListener(
						new ListDialog.OnClickListener() {

							@Override
							public void onClick(ListDialog listDialog,int which) {
								if(which == 0){
									// 相册选择图片
									AppStatistics.onEvent(AskActivity.this, UMengEvent.event_016);
									// The cropped result comes back through onActivityResult.
									CropImageActivity.crop(AskActivity.this, CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_ALBUM, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FREE);
								}else if(which == 1){
									// 拍照选择图片
									AppStatistics.onEvent(AskActivity.this, UMengEvent.event_015);
									CropImageActivity.crop(AskActivity.this, CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_CAMERA, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FREE);
								}
							}
						}).show();
			}else{
				  new ListDialog(this, 0)
				  .setTitleText(getString(R.string.options))
				  .setList(new String[]{"查看大图","相册","拍照","删除"})
				  .setConfirmClickListener(
						  new ListDialog.OnClickListener() {
							  @Override
							  public void onClick(ListDialog listDialog,int which) {
								  if(which == 0){
									  // 查看大图
									  ArrayList<ImageItem> list = new ArrayList<ImageItem>();
									  ImageItem imageItem = new ImageItem();
									  imageItem.imagePath = photePath;
									  list.add(imageItem);
									  // Opens the local cropped file in the image browser as a
									  // one-item list.
									  startActivity(ActivityHelper.getImageBrowserItent(AskActivity.this, list));
								  }else if(which == 1){
									  // 相册选择图片
									  CropImageActivity.crop(AskActivity.this, CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_ALBUM, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FREE);
								  }else if(which == 2){
									  // 拍照选择图片
									  CropImageActivity.crop(AskActivity.this, CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_CAMERA, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FREE);
								  }else if(which == 3){
									  // 删除图片
									  photoView.setTag(null);
									  // With both the tag and fileId cleared, submit treats the
									  // question as text-only and sends fileId 0.
									  photoView.setImageFile(null);
									  fileId = 0;
								  }
							  }
						  }).show();
			}

		} else if (v.equals(mChooseSubjectLayout)) {
			// The same row toggles the picker open and closed.
			if (mShowChooseSubjectLayout.getVisibility() == View.VISIBLE) {
				hidenChooseSubjectLayout();
			} else {
				if (subjectList == null) {
					ToastUtils.showShortToast(AskActivity.this, getString(R.string.hint_no_subject_list));
				}else {
					showChooseSubjectLayout();
				}
			}
		} else if (v.equals(rootView)) {
			InputMethodUtil.hideInputMethod(this);
		}
	}

	/**
	 * Uploads file and stores the server's id in fileId. With commit true it then sends the
	 * question using the editor text as it reads when the upload finishes, not when submit was
	 * tapped. The spinner is hidden through post so the view change runs on its UI thread.
	 */
	public void sendFile(File file, final boolean commit) {
		QAApi.sendImage(file, new HttpListener() {

			@Override
			public void onSucceed(HttpResponse response, RequestParams params) {
				fileId = response.getResultJSONObject().getInteger("id");
				progressWheel.post(new Runnable() {

					@Override
					public void run() {
						progressWheel.setVisibility(View.GONE);
					}
				});
				// mSubjectSubItem is read only now; submit reaches this path only after checking
				// that it is non-null.
				if (commit) {
					String content = editView.getText().toString().trim();
					commit(content, fileId, mSubjectSubItem.id);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg, RequestParams params) {
				// fileId stays 0 after a failure, so the next submit uploads the photo again.
				ToastUtils.showShortToast(AskActivity.this, strMsg);
				dismissProgressDialog();
				progressWheel.post(new Runnable() {

					@Override
					public void run() {
						progressWheel.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Shows the progress dialog and starts the request; onReceive dismisses the dialog when
	 * ACTION_QA_COMMIT arrives. With no known location, -1 is sent for both longitude and
	 * latitude.
	 */
	public void commit(String content, int fileid, int subjectid) {
		showProgressDialog();
		double longitude = AppContext.getInstance().location == null ? -1d : AppContext.getInstance().location.getLongitude();
		double latitude = AppContext.getInstance().location == null ? -1d : AppContext.getInstance().location.getLatitude();
		QAApi.qaCommit(content, fileid, subjectid, longitude, latitude);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful crop is handled; a cancelled pick keeps the previous photo and id.
		if (requestCode == CropImageActivity.REQUEST_CODE_CROP && resultCode == RESULT_OK) {
			String picPath = data.getStringExtra("tag_crop_image_result_path");
			// The tag is set before the existence check, so the path counts as an attached photo
			// for submit and the photo menu even when the file is missing.
			photoView.setTag(picPath);
			File dest = new File(picPath);
			if (dest.exists()) {
				photoView.setImageFile(dest);
				progressWheel.setVisibility(View.VISIBLE);
				// A new photo invalidates any earlier id. The upload starts at once with commit
				// false, so submit later finds the id set, or uploads again if it is still 0.
				fileId = 0;
				sendFile(dest, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the two-level picker on every open, after clearing old children. The listener's
	 * subjectItem remembers the tapped first-level item, or the first subject when none was saved.
	 * It is copied into mSubjectItem only once a second-level item is picked.
	 */
	private void showChooseSubjectLayout() {
		AppStatistics.onEvent(AskActivity.this, UMengEvent.event_011);
		mChooseArrowImageView.setImageResource(R.drawable.ic_arrow_close_up);
		mShowChooseSubjectLayout.removeAllViews();
		mShowChooseSubjectLayout.setVisibility(View.VISIBLE);
		InputMethodUtil.hideInputMethod(AskActivity.this);
		SecondaryMenuLayout secondaryMenuLayout = SecondaryMenuLayout.newLayout(AskActivity.this, new SecondaryMenuLayout.MenuListener() {
			SubjectItem subjectItem;

			@Override
			public void onSecondMenuItemClick(int position, SecondaryMenuLayout.MenuItemModel item) {
				SubjectSubItem subjectSubItem = (SubjectSubItem) item; 
				mSubjectTextView.setText(subjectSubItem.dname);
				hidenChooseSubjectLayout();
				
				mSubjectSubItem = subjectSubItem;
				if (subjectItem != null) {
					mSubjectItem = subjectItem;
				}
			}

			@Override
			public List<SecondaryMenuLayout.MenuItemModel> getOneDataList() {
				List<SecondaryMenuLayout.MenuItemModel> ret = new ArrayList<SecondaryMenuLayout.MenuItemModel>();
				// subjectList is assumed non-null here, which onClick checks before opening the
				// picker.
				for (int i = 0, size = subjectList.size(); i < size; i++) {
					ret.add(subjectList.get(i));
				}
				
				//设置默认
				if (mSubjectItem == null) {
					if (subjectList.size() > 0) {
						subjectItem = subjectList.get(0);
					}
				}
				return ret;
			}

			@Override
			public List<SecondaryMenuLayout.MenuItemModel> getSecondeDataListByOne(SecondaryMenuLayout.MenuItemModel item) {
				List<SecondaryMenuLayout.MenuItemModel> ret = new ArrayList<SecondaryMenuLayout.MenuItemModel>();
				// This local variable shadows the listener field, so building the second level
				// leaves the remembered first-level choice unchanged.
				SubjectItem subjectItem = (SubjectItem) item;
				if (subjectItem != null) {
					for (SubjectSubItem subSubjectItem : subjectItem.childs) {
						ret.add(subSubjectItem);
					}
				}
				return ret;
			}

			@Override
			public List<SecondaryMenuLayout.MenuItemModel> getSelectedList() {
				List<SecondaryMenuLayout.MenuItemModel> ret = new ArrayList<SecondaryMenuLayout.MenuItemModel>();
				// The saved pair preselects the menu; a sub-item is added only together with its
				// parent.
				if (mSubjectItem != null) {
					ret.add(mSubjectItem);
					if (mSubjectSubItem != null) {
						ret.add(mSubjectSubItem);
					}
				}
				return ret;
			}


			@Override
			public void onOneMenuItemClick(int position, SecondaryMenuLayout.MenuItemModel item) {
				this.subjectItem = (SubjectItem) item;
			}
		});
		mShowChooseSubjectLayout.addView(secondaryMenuLayout);
	}

	/**
	 * Closing drops the menu views, so the next open builds a fresh menu from the current lists.
	 */
	private void hidenChooseSubjectLayout() {
		mShowChooseSubjectLayout.removeAllViews();
		mShowChooseSubjectLayout.setVisibility(View.INVISIBLE);
		mChooseArrowImageView.setImageResource(R.drawable.ic_arrow_open_down);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through finishActivity even while the picker is open. For
		// any other key, an open picker is closed and false reports the key as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		} else if (mShowChooseSubjectLayout.getVisibility() == View.VISIBLE) {
			hidenChooseSubjectLayout();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves at once when the trimmed text and the photo path are both empty; otherwise it asks
	 * first. Whitespace-only text with no photo therefore exits without asking.
	 */
	public void finishActivity() {
		final String content = editView.getText().toString().trim();
		final String photePath = (String) photoView.getTag();
		if (TextUtils.isEmpty(content) && TextUtils.isEmpty(photePath)) {
			finish();
		} else {
			new AlertDialog(this, AlertDialog.WARNING_TYPE)
			 .setContentText("问题还没提交, 确认离开吗?")
			 .setCancelText(getString(R.string.dialog_cancel))
			 .setConfirmText("离开")
			 .setConfirmClickListener(new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(AlertDialog alertDialog) {
					AppStatistics.onEvent(AskActivity.this, UMengEvent.event_014);
					finish();
				}
			}).show();
		}
	}
}
