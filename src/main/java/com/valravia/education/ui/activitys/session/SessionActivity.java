/*
 * Shows one question's conversation as a scrolling message list and lets the logged-in user reply
 * with text, a cropped image or a recorded voice clip. Messages come from a ListDataManager keyed
 * to the question number. Its IDataListener events rebind the SessionAdatper, scroll to the end or
 * hold position after paging, and rebroadcast the updated question. Image and voice replies take
 * two steps: upload the file, then post an answer carrying the returned file id, after which the
 * returned message is saved into the list and the question is broadcast as updated. Received
 * broadcasts for voice downloads, new messages and question updates drive playback, list inserts
 * and the teacher-dependent title and input panel.
 */
package com.valravia.education.ui.activitys.session;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valravia.education.api.QAApi;
import com.valravia.education.common.AppConfig;
import com.valravia.education.common.Const;
import com.valravia.education.common.ServiceApi;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.listdata.IDataListener;
import com.valravia.education.listdata.ListDataManager;
import com.valravia.education.listdata.dbutil.ListDataDBUtil;
import com.valravia.education.manager.MessageManager;
import com.valravia.education.manager.VoiceManager;
import com.valravia.education.model.MessageItem;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.notification.BDPushMessageReceiver;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.activitys.logon.LogonActivity;
import com.valravia.education.ui.widgets.paginglistview.PagingListView;
import com.valravia.education.utils.CommonUtils;
import com.valravia.education.voice.VoiceRecordLayout;
import com.valravia.education.voice.VoiceRecorder;
import com.common.lib.common.Logger;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpFileListener;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.InputMethodUtil;
import com.common.lib.utils.SdcardUtils;
import com.common.lib.utils.ToastUtils;
import com.common.lib.widgets.cropper.CropImageActivity;
import com.common.lib.widgets.pull2refresh.ActionBarPullToRefresh;
import com.common.lib.widgets.pull2refresh.PullToRefreshLayout;
import com.common.lib.widgets.pull2refresh.listeners.OnRefreshListener;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SessionActivity extends BaseActivity {
	private PagingListView listView;
	private PullToRefreshLayout refreshLayout;
	private ActionBarPullToRefresh.SetupWizard pull2RefreshSetupWizard;
	/**
	 * The question this screen shows. It is read from the "item" extra, then replaced by the
	 * server copy after each page load and by matching ACTION_UPDATE_QUESTION_ITEM broadcasts. Its
	 * teacher decides the title and whether the input panel is shown.
	 */
	private QuestionItem questionItem;
	private ChatInputFragment inputFragment;

	private ListDataManager<MessageItem> listDataManager;
	private SessionAdatper adapter;

	/**
	 * Set once in the global layout listener, to the first measured visible height plus status bar
	 * that differs from AppConfig.screenHeight. It stays 0 until then.
	 */
	private int mKeybroadHeight;
	/**
	 * Request flag set by onEmoticonClick while the keyboard is up. The layout listener opens the
	 * panel on a later layout pass and clears the flag.
	 */
	private boolean showAttachment;
	/**
	 * Keyboard state inferred by the layout listener: true while the visible frame plus status bar
	 * is shorter than the screen height.
	 */
	private boolean showKeyBoard = false;

	private LinearLayout attcamentLayout;
	private GridView mAttachmentGridView;
	private AttachmentPanelAdater mAttachmentPanelAdater;
	private VoiceRecorder mVoiceRecorder;
	private VoiceRecordLayout mVoiceRecordLayout;

	/**
	 * Holds only the most recent answer request, and that is the one onDestroy cancels.
	 */
	private HttpCall answerCall;
	/**
	 * Time of the last finger release on the record button. checkRecord refuses a new recording
	 * that starts within 400 ms of it.
	 */
	private long lastRecordFinishedTime;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_session;
	}

	@Override
	protected void initBundleExtra() {
		questionItem = (QuestionItem) getIntent().getSerializableExtra("item");
		if(questionItem == null) {
			finish();
		}
		// A notification id of 0 means the extra was absent, so the id is derived from the
		// question number. Either way the matching push notification is dismissed when the session
		// opens.
		int notificationId  = getIntent().getIntExtra("id", 0);
		if(notificationId == 0) {
			notificationId = BDPushMessageReceiver.getNotificationId(questionItem.number);
		}
		BDPushMessageReceiver.removeNotification(notificationId, this);
	}

	@Override
	protected void findViewById() {
		// The attachment panel starts hidden. It is opened from the emoticon button and closed by
		// touches on the list, a mode change, the edit text, a panel item click or the back key.
		attcamentLayout = (LinearLayout) findViewById(R.id.chat_input_attacment);
		mAttachmentGridView = (GridView) findViewById(R.id.attachment_gridview);
		mAttachmentGridView.setOnItemClickListener(mOnItemClickListener);
		attcamentLayout.setVisibility(View.GONE);

		mVoiceRecordLayout = (VoiceRecordLayout) findViewById(R.id.voice_record_layout);

		listView = (PagingListView) findViewById(R.id.listview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull2refreshlayout);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		AppStatistics.onEvent(this, UMengEvent.event_030);
		// Not logged in: hand over to the login screen and stop here, before the input fragment,
		// listeners or list are set up.
		if (!AppContext.getInstance().isLogon()) {
			Intent intent = new Intent(this, LogonActivity.class);
			this.startActivity(intent);
			this.finish();
			return;
		}
		// The input fragment reports sends, mode switches, emoticon taps and record-button
		// gestures to mOperateListener.
		inputFragment = new ChatInputFragment(mOperateListener);
		addFragment(R.id.chat_input_panle, inputFragment, "input");
		// Runs on every layout pass. It adds the status bar height to the visible display frame
		// and compares the sum with AppConfig.screenHeight to tell whether the soft keyboard is
		// shown. For example, on a 1920 px screen with a 75 px status bar, a visible frame of 1100
		// px gives 1175, which is below 1920, so the keyboard counts as open and the list jumps to
		// its end.
		attcamentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect(); // Rect 结构体
						attcamentLayout.getWindowVisibleDisplayFrame(r);

						int keybroadHeight = r.height() + getStatusBarHeight(attcamentLayout.getContext());

						if(mKeybroadHeight == 0 && keybroadHeight != AppConfig.screenHeight) {
							mKeybroadHeight = keybroadHeight;
						}

						// 可见区域小于屏幕高度时认为软键盘已弹出
						if (keybroadHeight < AppConfig.screenHeight) {
							showKeyBoard = true;
							// Selecting one past the last adapter position, with the list height
							// as top offset, keeps the newest message in view above the keyboard.
							int count = adapter.getCount() + 1;
							listView.setSelectionFromTop(count,listView.getHeight());
						} else {
							showKeyBoard = false;
						}

						// A panel request made while the keyboard was up is honoured here, on a
						// layout pass after the request, so the panel replaces the keyboard
						// instead of opening beside it.
						if (showAttachment) {
							attcamentLayout.setVisibility(View.VISIBLE);
							showAttachment = false;
						}
					}
				});

		mAttachmentPanelAdater = new AttachmentPanelAdater(this, Attachment.ATTACHMENT_PANEL_DATA_DEFAULT);
		mAttachmentGridView.setAdapter(mAttachmentPanelAdater);

		mVoiceRecorder =  new VoiceRecorder(this);
		// A question with no assigned teacher has its input panel hidden. refreshTeacherState
		// shows it again once a teacher appears.
		if(questionItem.teacher == null) {
			hideFragment(inputFragment);
		}

		// Opening the session clears this question's unread messages before the first refresh.
		MessageManager.getInstance().removeUnreadMessage(questionItem.number);

		initListView();
		listDataManager.refresh();
	}

	/**
	 * Builds the paging data source and the list view. The manager posts the question number to
	 * the question detail URL and is given the key "message_item_" plus that number. The adapter
	 * starts with whatever list the manager already holds, before initData calls refresh.
	 */
	private void initListView() {

		RequestParams params = new RequestParams();
		params.setUrl(UrlConstainer.getQuestionDetail);
		params.setHttpMethod(RequestParams.HttpMethod.POST);

		params.put("question_number", questionItem.number);

		listDataManager = new ListDataManager<MessageItem>(params,MessageItem.class,"message_item_"+questionItem.number,false);
		listDataManager.setListener(listener);

		listView.setCacheColorHint(getResources().getColor(com.comon.lib.dialog.R.color.transparent));
		listView.setBackgroundResource(com.comon.lib.dialog.R.color.transparent);
		listView.setDivider(null);
		listView.setFadingEdgeLength(1);
		listView.setSelector(com.comon.lib.dialog.R.drawable.selectable_item_background);
		listView.setOverscrollFooter(null);

		// With TRANSCRIPT_MODE_NORMAL the list follows newly added rows only while it is already
		// scrolled to the bottom.
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

		adapter = new SessionAdatper(this,questionItem);
		listView.setAdapter(adapter);
		// Posted so the jump to the end runs after the list has been laid out and has a height.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelectionFromTop(adapter.getCount() + 1,listView.getHeight());
			}
		});
		// Lifting a finger anywhere on the list closes the attachment panel and the keyboard.
		// Returning false leaves scrolling and item clicks to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (attcamentLayout.getVisibility() == View.VISIBLE) {
						attcamentLayout.setVisibility(View.GONE);
					}
					InputMethodUtil.hideInputMethod(inputFragment.mInputContent);
					break;
				}
				return false;
			}
		});

		adapter.setData(listDataManager.getList());
		adapter.notifyDataSetChanged();

		// Tapping an audio message first stops any playback and clears the playing marker. Tapping
		// the item already playing (same list sequence id) ends there and acts as a stop.
		// Otherwise the item becomes the playing one and is either played from its local file or
		// registered as a pending download, and playback then resumes when ACTION_DOWN_LOAD_VOICE
		// arrives in onReceive.
		adapter.setAudioClickListener(new SessionAdatper.OnAudioMessageClickListener() {

			@Override
			public void onClick(MessageItem item) {
				// Only items of view type TYPE_AUDIO react to this listener.
				if(item != null && item.getItemViewType() == MessageItem.TYPE_AUDIO) {
					MessageItem currentPlayItem = adapter.getCurrentPlayingItem();
					mVoiceRecorder.stopVoice();
					adapter.setmCurrentPlayingItem(null);
					adapter.notifyDataSetChanged();

					//如果本次点击的是同一个item,则这次相当于停止播放,并把item置为null
					if(currentPlayItem !=null && currentPlayItem.getListItemSeqId().equals(item.getListItemSeqId())) {
						return;
					}

					adapter.setmCurrentPlayingItem(item);
					// The audio field serves as the voice id. checkVoice tests for the local file
					// and getVoiceAbsoutleFileName gives its path, the same path sendVoice renames
					// an uploaded recording to.
					boolean isInLocal = VoiceManager.getmInstance().checkVoice(item.audio);
					if (isInLocal) {
						mVoiceRecorder.setPlayListener(new VoiceRecorder.VoicePlayListener() {

							@Override
							public void onPlayVoice() {

							}

							@Override
							public void onStopPlayVoice() {
								// When playback ends, the marker is cleared so the row no longer
								// shows as playing.
								adapter.setmCurrentPlayingItem(null);
								adapter.notifyDataSetChanged();
							}
						});
						mVoiceRecorder.playVoice(SessionActivity.this, VoiceManager.getmInstance().getVoiceAbsoutleFileName(item.audio));
					} else {
						// The item is remembered under its voice id so onReceive can find it when
						// the download finishes or fails.
						adapter.addDownloadVoice(item.audio, item);
						downloadVoice(item.audio_url, item.audio);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Every child can start a pull. setRefreshState installs the next-page listener and
		// attaches the setup to the layout. The list's own footer is hidden, and older pages are
		// loaded through the pull gesture instead.
		pull2RefreshSetupWizard = ActionBarPullToRefresh.from(this);
		pull2RefreshSetupWizard.allChildrenArePullable();
		setRefreshState(listDataManager.hasNext());
		listView.hiddenFooterView();
	}

	@Override
	public void initTitle(NavBarLayout navBarLayout) {
		// The title is the teacher's display name followed by the teacher string, or the
		// no-response string while no teacher is assigned. refreshTeacherState sets the same
		// titles later.
		navBarLayout.setHomeAsUp(this);
		if(questionItem.teacher == null) {
			navBarLayout.setTitle(getString(R.string.title_no_teacher_response));
		} else {
			navBarLayout.setTitle(questionItem.teacher.display_name+getString(R.string.teacher));
		}
		super.initTitle(navBarLayout);
	}

	/**
	 * Reads the status bar height by reflection on the platform's internal dimen class: the
	 * status_bar_height field gives a resource id, which is resolved to pixels. Any failure is
	 * printed and 0 is returned, and the keyboard check then compares the bare visible frame with
	 * the screen height.
	 */
	private final static int getStatusBarHeight(Context context) {
		Class<?> dimenClass = null;
		Object dimenInstance = null;
		Field field = null;
		int resourceId = 0, statusBarHeight = 0;  
		try {
			dimenClass = Class.forName("com.android.internal.R$dimen");
			dimenInstance = dimenClass.newInstance();
			field = dimenClass.getField("status_bar_height");
			resourceId = Integer.parseInt(field.get(dimenInstance).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);  
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if("ACTION_DOWN_LOAD_VOICE".equals(action)) {
			long voiceId = bundle.getLong("id");
			switch (type) {
			// TYPE_SUCCEED is sent by VoiceFileListener.onResponse after the file is saved, and
			// TYPE_FAILED by its onFailure. Progress events (TYPE_PROGRESS) fall to default and are ignored.
			case Const.NOTIFY_TYPE.TYPE_SUCCEED:
				//先删除
				MessageItem downloadedItem = adapter.removeDownloadVoice(voiceId);
				adapter.notifyDataSetChanged();
				// Playback starts only if the user is still waiting on this clip, meaning the
				// current playing item has this voice id. A download that finishes after the user
				// tapped another clip only clears its pending row.
				MessageItem item = adapter.getCurrentPlayingItem();
				if(item !=null && item.audio == voiceId) {
					boolean isInLocal = false;
					// If no pending item was registered for the id, isInLocal stays false and
					// nothing plays.
					if(downloadedItem !=null) {
						isInLocal = VoiceManager.getmInstance().checkVoice(downloadedItem.audio);
					}

					if (isInLocal) {
						mVoiceRecorder.setPlayListener(new VoiceRecorder.VoicePlayListener() {

							@Override
							public void onPlayVoice() {

							}

							@Override
							public void onStopPlayVoice() {
								adapter.setmCurrentPlayingItem(null);
								adapter.notifyDataSetChanged();
							}
						});
						adapter.setmCurrentPlayingItem(downloadedItem);
						adapter.notifyDataSetChanged();
						mVoiceRecorder.playVoice(SessionActivity.this, VoiceManager.getmInstance().getVoiceAbsoutleFileName(downloadedItem.audio));
					}
				}
				break;
			case Const.NOTIFY_TYPE.TYPE_FAILED:

				// A failed download drops the pending row. If it was the clip waiting to play, the
				// playing marker is cleared, and the failure message from the bundle is shown as a
				// toast.
				adapter.removeDownloadVoice(voiceId);
				adapter.notifyDataSetChanged();
				MessageItem playingItem = adapter.getCurrentPlayingItem();
				if(playingItem !=null && playingItem.audio == voiceId) {
					adapter.setmCurrentPlayingItem(null);
				}

				String msg = bundle.getString("message");
				ToastUtils.showLongToast(this, msg);
				break;
			default:
				break;
			}
		} else if("ACTION_NEW_MESSAGE".equals(action)) {
			MessageItem messageItem = (MessageItem)bundle.getSerializable("item");
			if(messageItem != null) {
				// -1 stands for "no teacher", so without a teacher a message from any teacher
				// matches.
				long teacher_id = questionItem.teacher == null ? -1 : questionItem.teacher.number;
				if((teacher_id == -1 || teacher_id == messageItem.teacher_id) && questionItem.number.equals(messageItem.question_id)) {
					// A matching message is saved into the list data without a server request, and
					// the question's unread messages are cleared because the session is open.
					listDataManager.saveOrUpdate(messageItem,false);
					MessageManager.getInstance().removeUnreadMessage(questionItem.number);
				}
			}
		} else if("ACTION_UPDATE_QUESTION_ITEM".equals(action)) {
			QuestionItem item =(QuestionItem) bundle.getSerializable("item");
			// Updates that carry no teacher are ignored, so a teacher once assigned is never
			// cleared by a broadcast. Without a teacher, the update's teacher is taken.
			if(item != null && item.teacher !=null) {
				long teacher_id = questionItem.teacher == null ? -1 : questionItem.teacher.number;
				if( (teacher_id == -1 || teacher_id == item.teacher.number) && questionItem.number.equals(item.number)) {
					// The whole question object is replaced. refreshTeacherState touches views, so
					// it is posted to the UI thread.
					questionItem = item;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshTeacherState();
						}
					});
				}
			}
		}
	}

	/**
	 * Brings the input panel, title and adapter in line with the teacher of questionItem. Fragment
	 * show and hide are wrapped in try/catch, so a failure there is printed and the title and
	 * adapter are still updated. It runs after each page load and after a matching question
	 * broadcast.
	 */
	public void refreshTeacherState() {
		if(questionItem.teacher == null) {
			try {
				hideFragment(inputFragment);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			navBarLayout.setTitle(getString(R.string.title_no_teacher_response));
		} else {
			try {
				showFragment(inputFragment);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			navBarLayout.setTitle(questionItem.teacher.display_name+getString(R.string.teacher));
		}
		adapter.setQuestionItem(questionItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("ACTION_DOWN_LOAD_VOICE");
		filter.addAction("ACTION_NEW_MESSAGE");
		filter.addAction("ACTION_UPDATE_QUESTION_ITEM");
	}

	/**
	 * Handles input panel callbacks. Its fields track one record gesture. lastY is the first
	 * finger y seen after a press. isDiscard is set while the finger is more than 50 px above that
	 * point. isIllegal marks a press that checkRecord rejected, so the matching moves and release
	 * are ignored.
	 */
	private ChatInputFragment.OperateListener mOperateListener = new ChatInputFragment.OperateListener() {

		private float lastY;
		private boolean isDiscard = false;
		private boolean isIllegal = false;

		@Override
		public void onSendClick(String content) {
			doSendText(content);
		}

		@Override
		public void onModeChange(boolean isVoice) {
			// Switching to voice or to text both close the attachment panel and the keyboard. Only
			// the recorded statistics event differs.
			if(isVoice) {
				attcamentLayout.setVisibility(View.GONE);
				InputMethodUtil.hideInputMethod(inputFragment.mInputContent);
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_034);
			} else {
				attcamentLayout.setVisibility(View.GONE);
				InputMethodUtil.hideInputMethod(inputFragment.mInputContent);
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_035);
			}
		}

		@Override
		public void onEmoticonClick() {
			// 如果键盘出来，那就隐藏键盘，显示附件面板
			// 否则切换附件面板的显示隐藏
			if(showKeyBoard) {
				showAttachment = true;
				InputMethodUtil.hideInputMethod(inputFragment.mInputContent);
			} else if(attcamentLayout.getVisibility() == View.GONE) {
				attcamentLayout.setVisibility(View.VISIBLE);
			} else {
				attcamentLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onEditTextUp() {
			attcamentLayout.setVisibility(View.GONE);
		}

		@Override
		public void onVoiceFingerMove(float x, float y) {
			// 手指上滑超过50时松开即取消录音
			if(!isIllegal) {
				// lastY is reset to 0 on each accepted press, so the first move sets the
				// reference. For example, a first move at y 800 followed by one at 740 gives 60 >
				// 50 and shows the release-to-cancel state. Moving back to 780 gives 20 and
				// restores the recording state.
				if(lastY == 0) {
					lastY = y;
				}
				if((lastY-y) > 50) {
					mVoiceRecordLayout.setReleaseToStopRecordingState();
					isDiscard = true;
				} else {
					mVoiceRecordLayout.setStartRecordingState();
					isDiscard = false;
				}
			}
		}

		@Override
		public void onRecordDown() {
			//开始记录
			AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_039);

			// Any recording is stopped and the playing marker cleared before the debounce check,
			// so even a rejected press does both.
			mVoiceRecorder.stopRecording();
			adapter.setmCurrentPlayingItem(null);
			adapter.notifyDataSetChanged();

			// A press within 400 ms of the last release is rejected and flagged, so onRecordUp and
			// onVoiceFingerMove skip it.
			if(!checkRecord()) {
				isIllegal = true;
				return;
			} else {
				isIllegal = false;
			}

			isDiscard = false;
			lastY = 0;

			// Without external storage the press ends with a toast and no recording is started.
			if(!SdcardUtils.checkSDCard()) {
				ToastUtils.showLongToast(SessionActivity.this,"发送语音需要sdcard支持!");
				return;
			}

			// Playback is stopped before recording starts. If starting throws, the partial
			// recording is discarded, the overlay is reset and a failure toast is shown.
			try {
				mVoiceRecorder.stopVoice();
				mVoiceRecordLayout.setStartRecordingState();
				mVoiceRecordLayout.startAnimation();
				mVoiceRecorder.startRecording();
			} catch (Exception e) {
				e.printStackTrace();
				mVoiceRecorder.discardRecording();
				mVoiceRecordLayout.setStopRecordingState();
				mVoiceRecordLayout.stopAnimation();
				ToastUtils.showLongToast(SessionActivity.this,getString(R.string.recoding_fail));
			}
		}

		@Override
		public void onRecordUp() {
			// Every release is timed, rejected ones included, so rapid repeated presses stay
			// debounced by checkRecord.
			lastRecordFinishedTime = System.currentTimeMillis();
			if (isIllegal) {
				isIllegal = false;
				return;
			}
			mVoiceRecordLayout.setStopRecordingState();
			mVoiceRecordLayout.stopAnimation();
			if(isDiscard) {
				//取消录音
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_041);
				mVoiceRecorder.discardRecording();
			} else {
				//发送语音
				mVoiceRecorder.stopRecording();
				// Only recordings longer than 1000 ms are sent, with the length rounded up to
				// whole seconds: 1001 ms becomes 2 and 2500 ms becomes 3. Recordings of 1000 ms or
				// less are refused as too short.
				long time = mVoiceRecorder.getRecordTime();
				if(time > 1000) {
					AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_042);
					sendVoice(mVoiceRecorder.getFile(), (int)Math.ceil(time / 1000f));
				} else {
					AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_040);
					ToastUtils.showLongToast(SessionActivity.this,"录音时间太短");
				}
			}
		}
	};

	/**
	 * First step of an image reply: uploads the file and passes the returned id to doSendImage. On
	 * failure the server message is shown and the progress dialog dismissed.
	 */
	public void sendImage(File file) {
		QAApi.sendImage(file, new HttpListener() {

			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
				int fileId = result.getResultJSONObject().getInteger("id");
				doSendImage(fileId);
			}

			@Override
			public void onFailure(int code, String message, RequestParams params) {
				ToastUtils.showShortToast(SessionActivity.this, message);
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Uploads the recording, then renames it to the local path VoiceManager derives from the
	 * returned file id, which is the path the audio click checks for a message's audio id. It then
	 * posts the answer with that id and the length in seconds. On failure the recording file is
	 * deleted.
	 */
	public void sendVoice(final File file, final int length) {
		QAApi.sendVoice(file, new HttpListener() {

			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
				int fileId = result.getResultJSONObject().getInteger("id");
				if(file != null && file.exists() && file.isFile()) {
					File newFile = new File(VoiceManager.getmInstance().getVoiceAbsoutleFileName(fileId));
					file.renameTo(newFile);
				}
				doSendVoice(fileId,length);
			}

			@Override
			public void onFailure(int code, String message, RequestParams params) {
				ToastUtils.showShortToast(SessionActivity.this, message);
				dismissProgressDialog();
				FileUtils.deleteFile(file);
			}
		});
	}

	/**
	 * The answer calls differ only in which of content, picture id, audio id and audio length they
	 * fill, and the unused ones are null or -1. Each reads questionItem.teacher.number, so a
	 * teacher must be assigned. On success the returned message is saved into the list and the
	 * question's last message is updated and broadcast.
	 */
	private void doSendImage(final int pic) {
		answerCall = QAApi.answer(null,pic,-1,-1,questionItem.number,questionItem.teacher.number, new HttpListener() {

			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
				MessageItem item = result.parseRootKey("item", MessageItem.class);
				listDataManager.saveOrUpdate(item, false);
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_037);
				notifyUpdateQuestionList(item);
			}

			@Override
			public void onFailure(int code, String message, RequestParams params) {
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_038);
				ToastUtils.showShortToast(SessionActivity.this, message);
			}
		});
	}

	/**
	 * Called from sendVoice with the uploaded voice id and the rounded length in seconds worked
	 * out in onRecordUp.
	 */
	private void doSendVoice(final int audio,final int audioLength) {
		answerCall = QAApi.answer(null,-1,audio,audioLength,questionItem.number,questionItem.teacher.number, new HttpListener() {

			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
				MessageItem item = result.parseRootKey("item", MessageItem.class);
				listDataManager.saveOrUpdate(item, false);
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_037);
				notifyUpdateQuestionList(item);
			}

			@Override
			public void onFailure(int code, String message, RequestParams params) {
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_038);
				ToastUtils.showShortToast(SessionActivity.this, message);
			}
		});
	}

	private void doSendText(final String content) {
		answerCall = QAApi.answer(content,-1,-1,-1,questionItem.number,questionItem.teacher.number, new HttpListener() {

			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
				MessageItem item = result.parseRootKey("item", MessageItem.class);
				listDataManager.saveOrUpdate(item, false);
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_037);
				notifyUpdateQuestionList(item);
			}

			@Override
			public void onFailure(int code, String message, RequestParams params) {
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_038);
				ToastUtils.showShortToast(SessionActivity.this, message);
			}
		});
	}

	/**
	 * Makes the sent message the question's last message, stores the question in the local
	 * database and broadcasts it under ACTION_UPDATE_QUESTION_ITEM, the same action onReceive
	 * handles.
	 */
	public void notifyUpdateQuestionList(MessageItem item) {
		questionItem.lastmsg = item;
		ListDataDBUtil.saveOrUpdate(questionItem);
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", questionItem);
		AppContext.getBroadcast().sendBroadcast("ACTION_UPDATE_QUESTION_ITEM", Const.NOTIFY_TYPE.TYPE_UPDATE, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the session is in the foreground, MessageManager is told which question is open.
		// onStop clears it again.
		MessageManager.getInstance().mCurrentQuestionItem = questionItem;
	}

	@Override
	protected void onDestroy() {
		// The null checks cover the early return in initData for a logged-out user, which happens
		// before the manager is created, and answerCall stays null until a reply is sent.
		if(listDataManager != null) {
			listDataManager.release();
		}
		if(answerCall != null) {
			answerCall.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops any playing clip and clears the playing marker.
		if(adapter != null) {
			adapter.setmCurrentPlayingItem(null);
		}
		if(mVoiceRecorder != null) {
			mVoiceRecorder.stopVoice();
		}
		MessageManager.getInstance().mCurrentQuestionItem = null;
	}

	/**
	 * Posts a commit for the given content, image id and qa id with the app's last known location.
	 * Both coordinates are -1 when no location is known.
	 */
	public void commit(String content,int image_id,int qa_id) {
		double longitude, latitude;

		if(AppContext.getInstance().location == null) {
			longitude = -1;
		} else {
			longitude = AppContext.getInstance().location.getLongitude();
		}

		latitude = (AppContext.getInstance().location == null) ? -1 : AppContext.getInstance().location.getLatitude();

		QAApi.qaCommit(content,image_id,qa_id,longitude,latitude);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code REQUEST_CODE_CROP with RESULT_OK is handled, and the image is sent only
		// if the returned path exists.
		if(requestCode == CropImageActivity.REQUEST_CODE_CROP && resultCode == RESULT_OK){
			String path = data.getStringExtra("tag_crop_image_result_path");
			File file = new File(path);
			if(file.exists()) {
				// Starts the upload-then-answer path for the cropped image.
				sendImage(file);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each row of ATTACHMENT_PANEL_DATA_DEFAULT is {action id, icon drawable, title string}. The
	 * action ids equal the row positions, which mOnItemClickListener switches on, so reordering
	 * rows means changing the ids as well.
	 */
	public static class Attachment {
		public static final int ATTACHMENT_PICTURE_ACTION_ID = 0;
		public static final int ATTACHMENT_CAMERA_ACTION_ID = 1;

		//attachment panel item title icon and string
		public static final int[][] ATTACHMENT_PANEL_DATA_DEFAULT = {
			{ATTACHMENT_PICTURE_ACTION_ID, R.drawable.attachment_panel_picture_s, R.string.general_album},
			{ATTACHMENT_CAMERA_ACTION_ID, R.drawable.attachment_panel_photo_s, R.string.general_camera}
		};
	}

	/**
	 * Closes the panel, then opens the cropper to pick from the album or take a photo with free
	 * cropping. The result arrives in onActivityResult.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			attcamentLayout.setVisibility(View.GONE);
			switch (position) {
			case Attachment.ATTACHMENT_PICTURE_ACTION_ID:
				CropImageActivity.crop(SessionActivity.this, CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_ALBUM, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FREE);
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_033);
				break;
			case Attachment.ATTACHMENT_CAMERA_ACTION_ID:
				CropImageActivity.crop(SessionActivity.this, CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_CAMERA, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FREE);
				AppStatistics.onEvent(SessionActivity.this, UMengEvent.event_032);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back first closes an open attachment panel. Only a further press leaves the screen.
		if(attcamentLayout.getVisibility() == View.VISIBLE) {
			attcamentLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	IDataListener<MessageItem> listener = new IDataListener<MessageItem>() {

		@Override
		public void onEvent(int type, String message,ListDataManager<MessageItem> list, boolean hasNext, int next,
				int totalCount, HttpResponse result) {
			boolean refresh = false;
			switch (type) {
			// REFRESH deliberately falls through into LOAD_MORE with refresh set, so the only
			// difference is where the list scrolls afterwards.
			case IDataListener.REFRESH:
				// 与1相同处理，但滚动到列表末尾
				refresh = true;
			case IDataListener.LOAD_MORE:
				// When no further page exists, the question itself is saved as the opening
				// messages. These are a text row with id -2 and, if the question has a picture, an
				// image row with id -1, both dated at the question's creation time.
				if(!hasNext) {
					MessageItem textItem = new MessageItem();
					textItem.id = -2;
					textItem.create_time = questionItem.create_time;
					if(questionItem.teacher != null) {
						textItem.teacher_id = questionItem.teacher.number;
					}
					textItem.content = questionItem.content;
					textItem.question_id = questionItem.number;
					
					List<MessageItem> ownerlist = new ArrayList<MessageItem>();
					ownerlist.add(textItem);
					
					if(!TextUtils.isEmpty(questionItem.pic_url)) {
						MessageItem imageItem = new MessageItem();
						imageItem.id = -1;
						imageItem.create_time = questionItem.create_time;
						if(questionItem.teacher != null) {
							imageItem.teacher_id = questionItem.teacher.number;
						}
						imageItem.pic_url = questionItem.pic_url;
						imageItem.question_id =questionItem.number;
						ownerlist.add(imageItem);
					}
					
					listDataManager.saveList(ownerlist, true,false);
					
				}
				// The response must carry a "question" object and the list must hold at least one
				// item. The parsed question takes the list's last entry as its last message,
				// replaces questionItem, and is stored and broadcast.
				QuestionItem item = result.parseRootKey("question", QuestionItem.class);
				item.lastmsg = list.getList().get(list.getList().size()-1);
				questionItem = item;
				ListDataDBUtil.saveOrUpdate(item);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				AppContext.getBroadcast().sendBroadcast("ACTION_UPDATE_QUESTION_ITEM", Const.NOTIFY_TYPE.TYPE_UPDATE, bundle);

				// A refresh jumps to the end. A loaded page keeps the earlier rows in place: count
				// is the number of rows added, worked out before setData changes the adapter. For
				// example, 20 rows shown and 35 now gives 15. Selecting position 16 with the list
				// height as offset puts that row's top at the bottom edge, with the new rows above
				// it.
				if(refresh) {
					adapter.setData(list.getList());
					listView.post(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							listView.setSelectionFromTop(adapter.getCount()+1,listView.getHeight());
						}
					});
				} else {
					final int count = list.getList().size() - adapter.getCount();
					adapter.setData(list.getList());
					listView.post(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							listView.setSelectionFromTop(count+1,listView.getHeight());
						}
					});
				}
				// Each load re-applies teacher state from the freshly parsed question, ends the
				// pull animation and re-arms or disables pulling according to hasNext.
				refreshTeacherState();
				if(refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshComplete();
				}
				setRefreshState(hasNext);
				Logger.d("Session Activity > IDataListener : LOAD_MORE");
				break;
			case IDataListener.REQUEST_FAILED:

				// A failed request only ends the pull animation, sets pulling according to hasNext
				// and shows the message. The list and question stay as they were.
				if(refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshComplete();
				}
				setRefreshState(hasNext);
				ToastUtils.showShortToast(SessionActivity.this, message);
				break;
			// CONTENT_CHANGED only rebinds and scrolls to the end. It does not touch the question or
			// the refresh state.
			case IDataListener.CONTENT_CHANGED:
				//刷新列表时收到该事件
				adapter.setData(list.getList());
				listView.post(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						final int count = adapter.getCount();
						listView.setSelectionFromTop(count+1,listView.getHeight());
					}
				});
				Logger.d("Session Activity > IDataListener : REFRESH_DATA");
				break;
			}
		}
	};

	/**
	 * Downloads a clip by URL through ServiceApi. Results come back as ACTION_DOWN_LOAD_VOICE
	 * broadcasts carrying the voice id rather than as direct callbacks.
	 */
	public void downloadVoice(String voiceUrl,long voiceId) {
		RequestParams params = new RequestParams();
		params.setUrl(voiceUrl);
		VoiceFileListener fileListener = new VoiceFileListener(voiceId);
		ServiceApi.getInstance().doHttpRequest(params, fileListener);
	}

	/**
	 * Turns one file download into broadcasts tagged with its voice id. The stream is saved by
	 * CommonUtils.saveVoice before TYPE_SUCCEED is sent, every progress callback sends
	 * TYPE_PROGRESS, and a failure sends TYPE_FAILED with the message.
	 */
	public class VoiceFileListener implements HttpFileListener {
		private long voiceId;

		public VoiceFileListener(long voiceId) {
			this.voiceId = voiceId;
		}

		@Override
		public void onResponse(long size, InputStream is, RequestParams params) {
			CommonUtils.saveVoice(is, voiceId);
			Bundle bundle = new Bundle();
			bundle.putLong("id", voiceId);
			AppContext.getBroadcast().sendBroadcast("ACTION_DOWN_LOAD_VOICE", Const.NOTIFY_TYPE.TYPE_SUCCEED, bundle);
		}

		@Override
		public void onProgress(long current_pos, long total_size, boolean done) {
			Bundle bundle = new Bundle();
			bundle.putLong("id", voiceId);
			AppContext.getBroadcast().sendBroadcast("ACTION_DOWN_LOAD_VOICE", Const.NOTIFY_TYPE.TYPE_PROGRESS, bundle);
		}

		@Override
		public void onFailure(int code, String message, RequestParams params) {
			Bundle bundle = new Bundle();
			bundle.putLong("id", voiceId);
			bundle.putString("message", message);
			AppContext.getBroadcast().sendBroadcast("ACTION_DOWN_LOAD_VOICE", Const.NOTIFY_TYPE.TYPE_FAILED, bundle);
		}
	}

	/**
	 * Debounces the record button. For example, after a release at t = 10000 ms, a press at 10300
	 * ms gives 300 < 400 and is refused, while one at 10450 ms is allowed. lastRecordFinishedTime
	 * starts at 0, so the first press passes.
	 */
	private boolean checkRecord() {
		long currentTime = System.currentTimeMillis();
		if((currentTime-lastRecordFinishedTime)<400) {
			return false;
		}else {
			return true;
		}
	}

	/**
	 * While hasNext is true, installs a pull listener that asks the manager for the next page;
	 * otherwise it clears the listener. It then reapplies the setup to refreshLayout. It runs
	 * after every load and failure, so pulling stops once the last page is in.
	 */
	private void setRefreshState(boolean hasNext) {
		OnRefreshListener listener = null;
		if(hasNext) {
			listener = new OnRefreshListener() {

				@Override
				public void onRefreshStarted(View view) {
					listDataManager.next();
				}
			};
			pull2RefreshSetupWizard.listener(listener);
		} else {
			pull2RefreshSetupWizard.listener(null);
		}
		pull2RefreshSetupWizard.setup(refreshLayout);
	}
}
