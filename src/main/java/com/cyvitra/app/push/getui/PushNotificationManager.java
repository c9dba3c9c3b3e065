/*
 * Relays push events from GeTuiPushIntentService and builds system notifications. A client id is
 * stored on XmqApp. A parsed message is only posted to the PushEvent bus. pushNotification is a
 * separate public entry point: it picks the channel through NotificationHelper, creates the
 * channel on Android O and later, then builds and posts a notification with a tap action.
 */
package com.cyvitra.app.push.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyvitra.app.MainActivity;
import com.cyvitra.app.R;
import com.cyvitra.app.XmqApp;
import com.cyvitra.app.compts.log.LogUtils;
import com.cyvitra.app.eventbus.PushEvent;
import com.cyvitra.app.model.NotificationInfo;

public class PushNotificationManager {
    private static final String TAG = "PushNotificationManager";
    private static PushNotificationManager sSingleton;

    private PushNotificationManager() {
    }

    /**
     * The instance is created lazily on the first call, with the class lock taken only while
     * sSingleton is still null. It holds no state of its own.
     */
    public static PushNotificationManager getInstance() {
        if (sSingleton == null) {
            synchronized (PushNotificationManager.class) {
                if (sSingleton == null)
                    sSingleton = new PushNotificationManager();
            }
        }
        return sSingleton;
    }

    void onReceiveClientId(String clientid) {
        LogUtils.i(TAG, clientid);
        XmqApp.setClientId(clientid);
    }

    /**
     * This does not show anything itself; the NotificationInfo is only handed to the push event
     * bus. The context argument is not used.
     */
    void onReceiveGetuiMessage(Context context, NotificationInfo notificationInfo) {
        PushEvent.getPushEventBus().post(notificationInfo);
    }

    /**
     * Returns silently if notificationInfo is null, if the NotificationManager is unavailable, or
     * if channel creation reports failure. In each of these cases nothing is posted.
     */
    public void pushNotification(Context applicationContext, NotificationInfo notificationInfo, PendingIntent pendingIntent) {
        if (notificationInfo == null) {
            LogUtils.e(TAG, "Fail to build notifiactionChannel notificationInfo is null");
            return;
        }
        String channelID = NotificationHelper.getChannelID(notificationInfo.getMsgType());
        NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == manager) {
            return;
        }
        // Channels exist only from Android O on. Below O the channel id is still passed to the
        // builder, where NotificationCompat ignores it. Example: msgType 4 gives channel "account"
        // at IMPORTANCE_HIGH, while msgType 1 gives "operation" at IMPORTANCE_DEFAULT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int notificationLevel = NotificationManager.IMPORTANCE_DEFAULT;
            if (notificationInfo.getMsgType() == NotificationHelper.MSG_TYPE_ACCOUNT_SAFE || notificationInfo.getMsgType() == NotificationHelper.MSG_TYPE_ORDER_PAYMENT_RESULT) {
                notificationLevel = NotificationManager.IMPORTANCE_HIGH;
            }
            boolean notiChannelSuccess = NotificationHelper.notification_api_26_or_Above(manager, channelID, notificationInfo.getMsgType(), notificationLevel);
            if (!notiChannelSuccess) {
                LogUtils.e(TAG, "Fail to build notifiactionChannel");
                return;
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext, channelID)
                .setSmallIcon(R.drawable.share_logo)

                .setContentTitle(notificationInfo.getTitle() == null ? "虾米券" : notificationInfo.getTitle())
                .setContentText(notificationInfo.getBody())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setTicker("收到一条新消息")
                .setAutoCancel(true);
        // A caller's PendingIntent wins. Otherwise every notification falls back to opening
        // MainActivity with request code 0 and FLAG_UPDATE_CURRENT, so all fallback taps share one
        // PendingIntent.
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        } else {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(applicationContext, 0,
                    new Intent(applicationContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The id comes from this Notification object's hashCode rather than from any message
        // field, so repeated messages are not matched to an earlier notification by id.
        manager.notify(notification.hashCode(), notification);
    }
}
