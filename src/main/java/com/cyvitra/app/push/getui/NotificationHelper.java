/*
 * Maps push message-type codes to notification channel ids, localized channel names and one of
 * four channel groups. On Android O and later it registers the group and then the channel with the
 * NotificationManager. PushNotificationManager calls getChannelID and notification_api_26_or_Above
 * with the same msgType so that both resolve to one channel. Any code outside 1 to 6 falls through
 * to the "others" id, name and group.
 */
package com.cyvitra.app.push.getui;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.cyvitra.app.R;
import com.cyvitra.app.XmqApp;

class NotificationHelper {

    /**
     * These codes are compared with NotificationInfo.getMsgType(). Codes 1 to 3 share a group,
     * while 4, 5 and 6 each get their own.
     */
    private static final int MSG_TYPE_OPERATION_ACTIVITY = 1;
    private static final int MSG_TYPE_TEAM = 2;
    private static final int MSG_TYPE_CUSTOMER_SERVICE = 3;
    /**
     * Codes 4 and 5 are package-visible because PushNotificationManager uses them to choose
     * IMPORTANCE_HIGH.
     */
    static final int MSG_TYPE_ACCOUNT_SAFE = 4;
    static final int MSG_TYPE_ORDER_PAYMENT_RESULT = 5;
    private static final int MSG_TYPE_OTHERS = 6;

    /**
     * Group ids must stay stable, because they are how channels are tied to the groups the system
     * already knows.
     */
    private static final String COMMON_GROUP_ID = "commonGroupId";
    private static final String ACCOUNT_GROUP_ID = "accountGroupId";
    private static final String ORDER_GROUP_ID = "orderGroupId";
    private static final String OTHERS_GROUP_ID = "othersGroupId";

    /**
     * These are the channel ids passed to NotificationCompat.Builder. Android keeps a channel's
     * user-visible settings under its id, so renaming an id makes a new channel on devices that
     * already have the old one.
     */
    private static final String CHANNEL_OPERATION_ACTIVITY = "operation";
    private static final String CHANNEL_TEAM = "team";
    private static final String CHANNEL_CUSTOMER_SERVICE = "customer";
    private static final String CHANNEL_ACCOUNT_SAFE= "account";
    private static final String CHANNEL_ORDER_PAYMENT_RESULT = "order";
    private static final String CHANNEL_OTHERS = "others";
    private NotificationHelper() {

    }

    @TargetApi(Build.VERSION_CODES.O)
    static boolean notification_api_26_or_Above(NotificationManager manager, String channelID, int msgType, int importance) {
        if ((null == manager) || TextUtils.isEmpty(channelID)) {
            return false;
        }
        NotificationChannel notificationChannel = createDefaultChannel(channelID, getChannelName(msgType), importance);
        if (msgType == MSG_TYPE_OPERATION_ACTIVITY || msgType == MSG_TYPE_TEAM || msgType == MSG_TYPE_CUSTOMER_SERVICE) {
            String notificationGroupName = XmqApp.getApp().getResources().getString(R.string.common_notification_group);
            NotificationChannelGroup group = new NotificationChannelGroup(COMMON_GROUP_ID, notificationGroupName);
            manager.createNotificationChannelGroup(group);
            notificationChannel.setGroup(COMMON_GROUP_ID);
        } else if (msgType == MSG_TYPE_ACCOUNT_SAFE) {
            String notificationGroupName = XmqApp.getApp().getResources().getString(R.string.account_notification_group);
            NotificationChannelGroup group = new NotificationChannelGroup(ACCOUNT_GROUP_ID, notificationGroupName);
            manager.createNotificationChannelGroup(group);
            notificationChannel.setGroup(ACCOUNT_GROUP_ID);
        } else if (msgType == MSG_TYPE_ORDER_PAYMENT_RESULT) {
            String notificationGroupName = XmqApp.getApp().getResources().getString(R.string.order_notification_group);
            NotificationChannelGroup group = new NotificationChannelGroup(ORDER_GROUP_ID, notificationGroupName);
            manager.createNotificationChannelGroup(group);
            notificationChannel.setGroup(ORDER_GROUP_ID);
        } else {
            String notificationGroupName = XmqApp.getApp().getResources().getString(R.string.others_notification_group);
            NotificationChannelGroup group = new NotificationChannelGroup(OTHERS_GROUP_ID, notificationGroupName);
            manager.createNotificationChannelGroup(group);
            notificationChannel.setGroup(OTHERS_GROUP_ID);
        }
        manager.createNotificationChannel(notificationChannel);
        return true;
    }

    /**
     * Reads localized names through XmqApp's resources on every call. Code 6 and the default case
     * give the same name.
     */
    private static String getChannelName(int msgType) {
        String channelName;
        switch (msgType) {
            case MSG_TYPE_OPERATION_ACTIVITY:
                channelName = XmqApp.getApp().getResources().getString(R.string.operation_activity_notification);
                break;
            case MSG_TYPE_TEAM:
                channelName = XmqApp.getApp().getResources().getString(R.string.team_msg_notification);
                break;
            case MSG_TYPE_CUSTOMER_SERVICE:
                channelName = XmqApp.getApp().getResources().getString(R.string.customer_service_notification);
                break;
            case MSG_TYPE_ACCOUNT_SAFE:
                channelName = XmqApp.getApp().getResources().getString(R.string.account_safe_notification);
                break;
            case MSG_TYPE_ORDER_PAYMENT_RESULT:
                channelName = XmqApp.getApp().getResources().getString(R.string.order_payment_result_notification);
                break;
                case MSG_TYPE_OTHERS:
                channelName = XmqApp.getApp().getResources().getString(R.string.others_notification);
                break;
            default:
                channelName = XmqApp.getApp().getResources().getString(R.string.others_notification);
        }
        return channelName;
    }


    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createDefaultChannel(String channelID, String channelName, int importance) {

        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName,
                importance);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200});

        return notificationChannel;
    }

    /**
     * Unknown codes, including 0 and negative values, map to "others", so a channel id is never
     * null or empty. That keeps the empty check in notification_api_26_or_Above from failing.
     */
    static String getChannelID(int msgType) {
        String channelID;
        switch (msgType) {
            case MSG_TYPE_OPERATION_ACTIVITY:
                channelID = CHANNEL_OPERATION_ACTIVITY;
                break;
            case MSG_TYPE_TEAM:
                channelID = CHANNEL_TEAM;
                break;
            case MSG_TYPE_CUSTOMER_SERVICE:
                channelID = CHANNEL_CUSTOMER_SERVICE;
                break;
            case MSG_TYPE_ACCOUNT_SAFE:
                channelID = CHANNEL_ACCOUNT_SAFE;
                break;
            case MSG_TYPE_ORDER_PAYMENT_RESULT:
                channelID = CHANNEL_ORDER_PAYMENT_RESULT;
                break;
            case MSG_TYPE_OTHERS:
                channelID = CHANNEL_OTHERS;
                break;
            default:
                channelID = CHANNEL_OTHERS;
        }
        return channelID;
    }
}
