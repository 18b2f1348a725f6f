/*
 * Main screen listing the user's questions, fetched page by page from questionListUrl through a
 * ListDataManager. Each listener event (refresh, load more, content change) copies the manager's
 * list into QuestionsAdapter, updates the header's count and total, saves the total to userSetting
 * and shows or hides the paging footer. Pull-to-refresh calls refresh() and the list's loading
 * callback calls next(). Broadcasts for log-off, new questions, unread messages and item updates
 * keep the adapter in step. Notification extras are stored by initBundleExtra and used once by
 * notificationToSession to open that question's SessionActivity.
 */
package com.valravia.education.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.education.common.ActivityHelper;
import com.valravia.education.common.Const;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.listdata.IDataListener;
import com.valravia.education.listdata.ListDataManager;
import com.valravia.education.listdata.PullListViewHelper;
import com.valravia.education.manager.MessageManager;
import com.valravia.education.manager.UMupdateManager;
import com.valravia.education.model.ImageItem;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.teacherqa.AppContext;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseActivity;
import com.valravia.education.ui.activitys.logon.LogonActivity;
import com.valravia.education.ui.activitys.person.PersonalInfoActivity;
import com.valravia.education.ui.activitys.qa.AskActivity;
import com.valravia.education.ui.activitys.session.SessionActivity;
import com.valravia.education.ui.activitys.setting.SettingActivity;
import com.valravia.education.ui.widgets.NetworkImageView;
import com.valravia.education.ui.widgets.QuestionListHeaderView;
import com.valravia.education.ui.widgets.paginglistview.PagingListView;
import com.valravia.education.ui.widgets.stikheader.StikkyHeaderBuilder;
import com.valravia.education.ui.widgets.stikheader.StikkyHeaderListView;
import com.valravia.education.ui.widgets.stikheader.animator.AnimatorBuilder;
import com.valravia.education.ui.widgets.stikheader.animator.BaseStickyHeaderAnimator;
import com.valravia.education.ui.widgets.stikheader.animator.HeaderStikkyAnimator;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.common.Logger;
import com.common.lib.http.HttpResponse;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.onNavBarMenuListener;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.TimeUtils;
import com.common.lib.utils.ToastUtils;
import com.common.lib.widgets.pull2refresh.ActionBarPullToRefresh;
import com.common.lib.widgets.pull2refresh.PullToRefreshLayout;
import com.common.lib.widgets.pull2refresh.listeners.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 登陆成功之后的主界面
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PagingListView listView;
    /**
     * Holds the question list the adapter shows; every update path copies getList() into the
     * adapter, then notifies it.
     */
    private ListDataManager<QuestionItem> listDataManager;
    private QuestionsAdapter adapter;
    private Button askBtn;
    private QuestionListHeaderView headerView;
    private Bitmap bitmap;
    private UMupdateManager.UpdateListener mUpdateListener;
    //是否通知进来打开的
    private boolean notification = false;
    private PullToRefreshLayout refreshLayout;

    // 下拉刷新
    private PullListViewHelper helper;
    //////////////////////////////////////////////////////////
    // notification intent
    // 问题编号
    private String questionNumber;
    /**
     * -1 means no notification id is pending; notificationToSession resets it to -1 after use.
     */
    private int notificationId;
    //////////////////////////////////


    public class QuestionsAdapter extends AbstractAdapter<QuestionItem> {

        public QuestionsAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_question_list_item;
        }

        @Override
        public void initView(int position, View convertView, QuestionItem item) {
            TextView questionView = (TextView) convertView.findViewById(R.id.layout_question_list_item_question_content);
            TextView timeView = (TextView) convertView.findViewById(R.id.layout_question_list_item_create_time);
            TextView subjectView = (TextView) convertView.findViewById(R.id.layout_question_list_item_subject);
            TextView newMessageView = (TextView) convertView.findViewById(R.id.layout_question_list_item_new);
            NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.layout_question_list_item_pic);

            NetworkImageView avatarView = (NetworkImageView) convertView.findViewById(R.id.layout_question_list_item_avatar);
            ImageView imageTagView = (ImageView) convertView.findViewById(R.id.layout_question_list_item_pic_icon);
            TextView lastMsgView = (TextView) convertView.findViewById(R.id.layout_question_list_item_last_msg);
            questionView.setText(item.content);
            timeView.setText(TimeUtils.MM_DD_HH_mm_Format(item.create_time));
            subjectView.setText(item.subject_name);
            /**
             * 未读消息数目
             */
            int unReadCount = MessageManager.getInstance().getUnreadCount(item.number);
            // For example, a count of 3 shows the badge with "3"; 0 or less hides it completely.
            if (unReadCount > 0) {
                newMessageView.setVisibility(View.VISIBLE);
                newMessageView.setText(String.valueOf(unReadCount));
            } else {
                newMessageView.setVisibility(View.GONE);
            }
            // A null teacher means no teacher has taken the question: a placeholder text and
            // waiting image are shown, and the avatar click is removed.
            if(item.teacher != null) {
                if(item.teacher.avatar_url != null) {
                    avatarView.setImageUrl(item.teacher.avatar_url);
                } else {
                    avatarView.setImageResId(R.drawable.icon_head_default);
                }
                avatarView.setTag(item);
                // The listener is attached only when the tag holds an item with a teacher, which
                // headerClickListener relies on.
                avatarView.setOnClickListener(headerClickListener);
                if (item.lastmsg != null) {
                    lastMsgView.setText(item.lastmsg.getDisplayContent());
                }else{
                    lastMsgView.setText(null);
                }
            } else {
                lastMsgView.setText(R.string.title_no_teacher_response);
                avatarView.setImageResId(R.drawable.ic_waiting_large);
                avatarView.setTag(null);
                avatarView.setOnClickListener(null);
            }
            // Tag and listener are set even when the picture is hidden, because a hidden view gets
            // no clicks.
            imageView.setTag(item);
            imageView.setOnClickListener(imageClickListener);
            if(TextUtils.isEmpty(item.pic_url)) {
                imageView.setVisibility(View.GONE);
                imageTagView.setVisibility(View.GONE);
            } else {
                imageTagView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageUrl(item.pic_url);
            }
        }

        View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the question's single pic_url in a one-element list, the form the image
                // browser intent takes.
                QuestionItem item = (QuestionItem) v.getTag();
                ArrayList<ImageItem> itemList = new ArrayList<ImageItem>();
                ImageItem imageItem = new ImageItem();
                imageItem.imageUrl = item.pic_url;
                itemList.add(imageItem);
                mContext.startActivity(ActivityHelper.getImageBrowserItent(mContext, itemList));
            }
        };

        View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionItem item = (QuestionItem) v.getTag();
                if (item.teacher != null) {
                    Intent intent = ActivityHelper.getTeacherInfoIntent(mContext, String.valueOf(item.teacher.number),
                        item.teacher.name, item.teacher.avatar_url);
                    AppStatistics.onEvent(MainActivity.this, UMengEvent.event_023);
                    mContext.startActivity(intent);
                }
            }
        };
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean setNavBarOverlay() {
        return true;
    }

    @Override
    protected void initBundleExtra() {
        // The question number arrives under the "item" extra; flag and id are read only when it is
        // non-empty, otherwise the fields keep their earlier values.
        questionNumber = getIntent().getStringExtra("item");
        if(!TextUtils.isEmpty(questionNumber)) {
            notification = getIntent().getBooleanExtra("notification", false);
            notificationId = getIntent().getIntExtra("id", -1);
        }
    }

    @Override
    protected void findViewById() {
        askBtn = (Button) findViewById(R.id.activity_main_ask_button);
        askBtn.setOnClickListener(this);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull2refreshlayout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered here and removed again in onDestroy.
        mUpdateListener = new UMupdateManager.UpdateListener(this);
        UMupdateManager.registerUpdateListener(mUpdateListener);
        listDataManager = new ListDataManager<QuestionItem>(UrlConstainer.questionListUrl, QuestionItem.class);
        listDataManager.setListTag("question_list");
        listView = (PagingListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new QuestionsAdapter(this);
        // The adapter starts with whatever list the manager already holds, before any request
        // completes.
        adapter.setData(listDataManager.getList());
        // Must run after listView is assigned, because it attaches the sticky header to it and
        // takes its scroll listener.
        configStikHeader();
        headerView = new QuestionListHeaderView(this);
        headerView.setOnClickListener(this);
        // Shows the total saved after the last successful load until a fresh event replaces it.
        headerView.setTotalCount(AppContext.getInstance().userSetting.getQuestionListTotalCount());
        listView.addHeaderView(headerView);

        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setSelector(com.comon.lib.dialog.R.drawable.selectable_item_background);

        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);// 去掉listview顶部的分界黑线
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(getResources().getColor(com.comon.lib.dialog.R.color.transparent));

        listDataManager.setListener(new IDataListener<QuestionItem>() {

            @Override
            public void onEvent(int eventType, String eventDescription,
                    ListDataManager<QuestionItem> listDataManager,
                    boolean hasMore, int nextCursor, int totalCount, HttpResponse httpResponse) {
                switch (eventType) {
                // On failure the spinner is stopped and the error text is toasted; the list stays
                // as it was.
                case IDataListener.REQUEST_FAILED:

                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshComplete();
                    }
                    ToastUtils.showShortToast(MainActivity.this, eventDescription);
                    break;

                // Ends the pull refresh, then deliberately falls through so REFRESH, LOAD_MORE and
                // CONTENT_CHANGED share the list update below.
                case IDataListener.REFRESH:
                    if(refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshComplete();
                    }
                case IDataListener.LOAD_MORE:
                case IDataListener.CONTENT_CHANGED:

                    adapter.setData(listDataManager.getList());
                    adapter.notifyDataSetChanged();
                    // The header gets the number of shown rows and the server total; the total is
                    // also saved so the next start can show it at once.
                    headerView.setSize(adapter.getCount());
                    headerView.setTotalCount(totalCount);

                    AppContext.getInstance().userSetting.setQuestionListTotalCount(totalCount);
                    Logger.d("ListDataManager > onEvent hasNext : " + MainActivity.this.listDataManager.hasNext());
                    // The footer stays visible only while the manager reports another page, which
                    // keeps onLoading requesting pages.
                    if (MainActivity.this.listDataManager.hasNext()) {
                        listView.showFooterView();
                    } else {
                        listView.hiddenFooterView();
                    }
                    break;
                default:
                    break;
                }
            }

        });

        // The profile prompt appears only for an empty nickname with the setting flag set;
        // clearing the flag right after makes it a one-time prompt.
        if(TextUtils.isEmpty(AppContext.getInstance().userAccount.nickname)
                && AppContext.getInstance().userSetting.needCompletePersionalInfo()) {
            // 跳转到个人信息界面
            Intent intent = new Intent(this, PersonalInfoActivity.class);
            intent.putExtra("item", AppContext.getInstance().userAccount);
            intent.putExtra("title", getString(R.string.complete_personal_info));
            startActivity(intent);
            AppContext.getInstance().userSetting.setCompletePersionalInfo(false);
        }
        headerView.setSize(adapter.getCount());

        // Handles a start from a notification; the question is looked up in the list as it stands
        // now.
        notificationToSession();
        if(listDataManager.hasNext()) {
            listView.showFooterView();
        }else {
            listView.hiddenFooterView();
        }

        listView.setDataListener(new PagingListView.DataListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoading() {
                // 加载更多
                if (MainActivity.this.listDataManager.hasNext()) {
                    listView.showFooterView();
                    MainActivity.this.listDataManager.next();
                }else{
                    listView.hiddenFooterView();
                }
            }
        });
        // Every child view can start the pull; the gesture only asks the manager to reload.
        ActionBarPullToRefresh.from(this)
        .allChildrenArePullable()
        .listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
           // Completion is reported back through the listener, where REQUEST_FAILED and REFRESH
           // end the refresh.
           listDataManager.refresh();
            }
        })
        .setup(refreshLayout);
    }

    /**
     * The header collapses down to 72 dp while scrolling, and the ask button shrinks to a square
     * of 90% of navbar_size and moves into the title bar. For example, with navbar_size 48 px the
     * square is 43 px (43.2 cut down), x is title right minus 96, and y is (int)4.8 = 4, halved to
     * 2.
     */
    public void configStikHeader() {
        BaseStickyHeaderAnimator animator = new HeaderStikkyAnimator() {
                @Override
                public AnimatorBuilder getAnimatorBuilder() {
                    View viewToAnimate = MainActivity.this.findViewById(R.id.activity_main_ask_button);
                    View titleToolbar = MainActivity.this.findViewById(R.id.activity_main_title);
                    int toolbarMenuIconSize = (int) MainActivity.this.getResources().getDimension(R.dimen.navbar_size);
                    Rect squareSizeToolbar = new Rect(0, 0,
                            (int) (toolbarMenuIconSize * 0.9f),
                            (int) (toolbarMenuIconSize * 0.9f));
                    return AnimatorBuilder
                            .create()
                            .applyScale(viewToAnimate, squareSizeToolbar)
                            .applyTranslation(viewToAnimate,
                                    new Point(titleToolbar.getRight() - toolbarMenuIconSize * 2,
                                            (int) (toolbarMenuIconSize * 0.1f) / 2))
                            .applyFade(viewToAnimate, 1f);
                }
            };
        StikkyHeaderListView stikkyHeaderListView = (StikkyHeaderListView) StikkyHeaderBuilder.stickTo(listView)
                .setHeader(findViewById(R.id.activity_main_header_view))
                .minHeightHeader(DipPixUtil.dip2px(this, 72.0f))
                .animator(animator)
                .build();
        // The sticky-header wrapper gets the paging list's own scroll listener, so the list still
        // receives scroll events.
        stikkyHeaderListView.setOnScrollListener(listView.getScrollListener());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that initBundleExtra reads the extras of the new intent,
        // not the old one.
        setIntent(intent);
        initBundleExtra();
        notificationToSession();
    }

    /**
     * If the question is not in the loaded list, a stub carrying only its number is sent.
     * Resetting the fields afterwards means a repeat call opens nothing until a new notification
     * intent arrives.
     */
    public void notificationToSession() {
        if(notification) {
            QuestionItem item = listDataManager.getItemByID(questionNumber);
            if(item == null) {
                item = new QuestionItem();
                item.number = questionNumber;
            }
            Intent intent = new Intent(this, SessionActivity.class);
            intent.putExtra("item", item);
            intent.putExtra("notification", true);
            intent.putExtra("id", notificationId);
            startActivity(intent);
            questionNumber = null;
            notification = false;
            notificationId = -1;

            AppStatistics.onEvent(this, UMengEvent.event_201);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMupdateManager.unregisterUpdateListener(mUpdateListener);
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_LOGOFF");
        filter.addAction("ACTION_QA_COMMIT");
        filter.addAction("ACTION_UNREAD_MESSAGE");
        filter.addAction("ACTION_UPDATE_QUESTION_ITEM");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        if(action.equals("ACTION_LOGOFF")) {
            Intent intent = new Intent(this, LogonActivity.class);
            // NEW_TASK with CLEAR_TASK starts the logon screen in a task emptied of all earlier
            // activities, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if(action.equals("ACTION_QA_COMMIT")) {
            // 新的问题已经提交
            if(type == Const.NOTIFY_TYPE.TYPE_SUCCEED) {// 只处理成功的问题
                QuestionItem item = (QuestionItem) bundle.getSerializable("item");
                // The submitted question is saved or moved to the top of the list, then the
                // adapter is given the list again.
                listDataManager.saveOrUpdate2Top(item);
                adapter.setData(listDataManager.getList());
                adapter.notifyDataSetChanged();
                headerView.setSize(adapter.getCount());
            }
        } else if(action.equals("ACTION_UNREAD_MESSAGE")) {
            // 状态变化，有未读消息
            adapter.setData(listDataManager.getList());
            adapter.notifyDataSetChanged();
            headerView.setSize(adapter.getCount());
        }else if(action.equals("ACTION_UPDATE_QUESTION_ITEM")) {
            QuestionItem item = (QuestionItem) bundle.getSerializable("item");
            // The item is updated in the manager's list; unlike the other branches, the adapter's
            // data is not set again before notifying.
            listDataManager.saveOrUpdate(item, false);
            adapter.notifyDataSetChanged();
            headerView.setSize(adapter.getCount());
        }
        super.onReceive(action, type, bundle);
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {

        // The bar is made transparent and overlays the content, as setNavBarOverlay returns true.
        navBarLayout.setHomeIcon(0);
        navBarLayout.setNavBarBackgroundDrawable(getResources().getColor(com.comon.lib.dialog.R.color.transparent));
        navBarLayout.setTitle(com.common.lib.R.string.app_name);
        navBarLayout.setSubTitle(getString(R.string.app_desc));

        navBarLayout.setNavBarMenuListener(new onNavBarMenuListener() {
            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                switch (item.getItemId()) {
                // Id 0 is the settings item created in onCreateOptionsMenu.
                case 0:
                    // settins
                    Intent intent = new Intent(MainActivity.this,
                            SettingActivity.class);
                    MainActivity.this.startActivity(intent);
                    AppStatistics.onEvent(AppContext.getInstance(),
                            UMengEvent.event_060);
                    break;

                default:
                    break;
                }
                // Returns false for every item, the settings one included.
                return false;
            }

            @Override
            public NavBarMenu onCreateOptionsMenu() {
                NavBarMenu menu = new NavBarMenu();
                menu.addItem(0, R.drawable.ic_setting,
                        R.string.settings, true);
                return menu;
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {
            }
        });
        super.initTitle(navBarLayout);
    }

    @Override
    public void onClick(View v) {
        // The header view also uses this listener, but only the ask button is handled.
        if(v.equals(askBtn)) {
            Intent intent = new Intent(this, AskActivity.class);
            startActivity(intent);
            // 发布提问
            MobclickAgent.onEvent(this, UMengEvent.event_010.eventId);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the question from the clicked row's tag and opens its session without notification
        // extras.
        QuestionItem item = (QuestionItem) view.getTag();
        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("item", item);
        startActivity(intent);
    }

}
