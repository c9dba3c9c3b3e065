/*
 * Receives callbacks from the Getui push SDK. For a pass-through message it sends delivery
 * feedback, decodes the payload as JSON into a NotificationInfo and hands it to
 * PushNotificationManager, which posts it on the push event bus. A new client id is passed to
 * PushNotificationManager, which stores it on XmqApp. The online-state, command-result,
 * notification-arrived and notification-clicked callbacks, and the service-pid callback, only log
 * what they receive.
 */
package com.cyvitra.app.push.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.cyvitra.app.compts.log.LogUtils;
import com.cyvitra.app.compts.http.GsonUtil;
import com.cyvitra.app.model.NotificationInfo;

/**
 * SplashActivity registers this class through registerPushIntentService, and the SDK then calls
 * these methods on its own; the app never calls them directly.
 */
public class GeTuiPushIntentService extends GTIntentService {

    private static final String TAG = "GeTuiPushIntentService";

    public GeTuiPushIntentService() {

    }

    /**
     * 个推 service 启动后返回其进程 pid
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.d(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * 用来返回透传的消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        // Feedback goes out before the payload is checked, so it is sent even when the payload is
        // null or fails to parse. The result is only logged, and a failed send does not stop the
        // message from being handled.
        boolean isMsgData = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        LogUtils.d(TAG, "call sendFeedbackMessage isMsgData = " + (isMsgData?"success":"failed"));
        LogUtils.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        if (payload == null) {
            LogUtils.e(TAG, "receiver payload = null");
        } else {
            // new String(payload) decodes with the platform default charset. The same bytes are
            // decoded again on each of the next lines.
            LogUtils.d(TAG, "receiver payload = " + new String(payload));
            // Any exception from JSON parsing or from posting the event is caught and printed
            // here. The message is then dropped without a notification and without a rethrow into
            // the SDK.
            try {
                LogUtils.d(TAG, "onReceive() - " + new String(payload));
                // 获取透传（payload）数据
                NotificationInfo notificationInfo = GsonUtil.fromJson(new String(payload), NotificationInfo.class);
                PushNotificationManager.getInstance().onReceiveGetuiMessage(context, notificationInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    /**
     * 当SDK初始化成功后，触发该方法，返回cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The id is stored before it is logged, so anything reading XmqApp's client id can see it
        // once this returns.
        PushNotificationManager.getInstance().onReceiveClientId(clientid);
        LogUtils.d(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }

    /**
     * 云推送用来返回在线/离线状态
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * 返回命令消息执行的结果
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
    }

    /**
     * 返回通知消息到达，用来返回通知消息是否送达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Only logs the notification's fields. This callback builds no notification and posts no
        // event.
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        String title = msg.getTitle();
        String content = msg.getContent();

        LogUtils.d(TAG, "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid + "\ntitle = " + title + "\ncontent = " + content);
    }

    /**
     * 用来返回通知消息被点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        // As with arrival, a click is only logged. Opening a screen depends on the PendingIntent
        // chosen when the notification was built.
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        String title = msg.getTitle();
        String content = msg.getContent();

        LogUtils.d(TAG, "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid + "\ntitle = " + title + "\ncontent = " + content);
    }
}
