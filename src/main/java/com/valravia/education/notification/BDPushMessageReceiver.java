package com.valravia.education.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.valravia.education.api.UserApi;
import com.valravia.education.common.AppConfig;
import com.valravia.education.common.statistics.AppStatistics;
import com.valravia.education.common.statistics.UMengEvent;
import com.valravia.education.manager.MessageManager;
import com.valravia.education.model.MessageItem;
import com.valravia.education.model.PushMessage;
import com.valravia.education.model.PushMessageCustomContent;
import com.common.lib.common.Logger;

/**
 * Receives the Baidu push service's callbacks. A bind stores this install's push ids and sends
 * them to the server; a message is a teacher's answer (custom_content: "p" question number,
 * "answer" the MessageItem as JSON, "f" teacher number), shown as a notification per question and
 * handed to MessageManager.
 */
public class BDPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = BDPushMessageReceiver.class.getSimpleName();

    private static final String CHANNEL_ID = "answer";
    /**
     * Named rather than imported: the screens are built on top of this layer.
     */
    private static final String MAIN_ACTIVITY = "com.valravia.education.ui.activitys.MainActivity";

    /**
     * errorCode 0 is a successful bind; any other starts the retry alarm.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                       String requestId) {
        Logger.d(TAG, "onBind errorCode:" + errorCode + " userId:" + userId + " channelId:" + channelId);
        if (errorCode == 0) {
            AppConfig.baiduUid = userId;
            AppConfig.baiduCid = channelId;
            UserApi.setPushInfo(userId, channelId);
            AlarmBindPushReceiver.stopBind();
        } else {
            AlarmBindPushReceiver.startBind();
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Logger.d(TAG, "onMessage message:" + message + " customContent:" + customContentString);
        AppStatistics.onEvent(context, UMengEvent.event_200);
        PushMessage pushMessage = JSON.parseObject(message, PushMessage.class);
        if (pushMessage == null) {
            return;
        }
        PushMessageCustomContent content = pushMessage.custom_content;
        if (content == null && !TextUtils.isEmpty(customContentString)) {
            content = JSON.parseObject(customContentString, PushMessageCustomContent.class);
        }
        if (content == null || TextUtils.isEmpty(content.p)) {
            return;
        }
        MessageItem item = TextUtils.isEmpty(content.answer) ? null
                : JSON.parseObject(content.answer, MessageItem.class);

        showNotification(context, content.p, pushMessage.title, pushMessage.description);
        MessageManager.getInstance().onNewMessage(content.p, item);
    }

    /**
     * A notification that the push service showed itself: opens the question like ours do.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        Logger.d(TAG, "onNotificationClicked customContent:" + customContentString);
        if (TextUtils.isEmpty(customContentString)) {
            return;
        }
        PushMessageCustomContent content = JSON.parseObject(customContentString, PushMessageCustomContent.class);
        if (content == null || TextUtils.isEmpty(content.p)) {
            return;
        }
        context.startActivity(getMainIntent(context, content.p, getNotificationId(content.p)));
    }

    /**
     * One notification per question: a later answer replaces the earlier one.
     */
    public static int getNotificationId(String questionNumber) {
        return questionNumber == null ? 0 : questionNumber.hashCode();
    }

    public static void removeNotification(int id, Context context) {
        getNotificationManager(context).cancel(id);
    }

    /**
     * At log-off: the account's notifications go.
     */
    public static void release(Context context) {
        getNotificationManager(context).cancelAll();
    }

    private static void showNotification(Context context, String questionNumber, String title,
                                         String description) {
        NotificationManager manager = getNotificationManager(context);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "老师回答",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = getNotificationId(questionNumber);
        // The request code is the notification id, so each question keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                getMainIntent(context, questionNumber, id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(description)
                .setTicker(title)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(id, notification);
    }

    /**
     * MainActivity opens the question's conversation from these extras.
     */
    private static Intent getMainIntent(Context context, String questionNumber, int id) {
        Intent intent = new Intent();
        intent.setClassName(context, MAIN_ACTIVITY);
        intent.putExtra("item", questionNumber);
        intent.putExtra("notification", true);
        intent.putExtra("id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
