/*
 * Tests push payloads from GetuiPushService through to shown notifications. setUp builds
 * MainActivity and registers the push service and intent service. push() clears earlier
 * notifications and starts the service with the payload bytes under PushService.EXTRA_PAYLOAD.
 * last() asserts that exactly one notification is showing and returns it.
 */
package com.cyvitra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvitra.app.push.getui.GeTuiPushIntentService;
import com.cyvitra.app.push.getui.GetuiPushService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Push messages from the push stand-in to the notification MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager records every notification posted.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // As SplashActivity does after its delay.
        PushManager.getInstance().initialize(app, GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(app, GeTuiPushIntentService.class);
    }

    @After
    public void tearDown() {
        main.destroy();
    }

    private void push(String payload) {
        // Cancelling first lets last() see only what this payload produced.
        manager.cancelAll();
        // startCommand(0, 1) passes flags 0 and start id 1 with the payload intent, as one
        // delivered message.
        Robolectric.buildService(GetuiPushService.class,
                new Intent(app, GetuiPushService.class).putExtra(PushService.EXTRA_PAYLOAD, payload.getBytes()))
                .create().startCommand(0, 1);
    }

    private Notification last() {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void passThroughPayloadShowsANotificationThatOpensMainActivity() {
        // initialize in setUp queued this service start; running it gives the app a client id of
        // 32 lowercase hex digits.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GetuiPushService.class, started).create().startCommand(0, 1);
        assertTrue(XmqApp.getClientId().matches("[0-9a-f]{32}"));

        // msgType 5 lands in the high-importance "order" channel of group orderGroupId, with title
        // and body from the payload, and tapping the notification opens MainActivity.
        push("{\"msgType\":5,\"title\":\"T\",\"body\":\"B\"}");
        Notification notification = last();
        assertEquals("T", shadowOf(notification).getContentTitle());
        assertEquals("B", shadowOf(notification).getContentText());
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertEquals("order", channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("orderGroupId", channel.getGroup());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void messageTypesPickChannelGroupAndImportance() {
        // msgType 2 maps to channel "team" in commonGroupId at default importance.
        push("{\"msgType\":2,\"title\":\"T\",\"body\":\"B\"}");
        NotificationChannel team = manager.getNotificationChannel(last().getChannelId());
        assertEquals("team", team.getId());
        assertEquals("commonGroupId", team.getGroup());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, team.getImportance());

        // An unknown msgType such as 42 falls back to channel "others", and a missing title falls
        // back to the app's fixed title.
        push("{\"msgType\":42,\"body\":\"B\"}");
        assertEquals("others", last().getChannelId());
        assertEquals("虾米券", shadowOf(last()).getContentTitle());
    }

    @Test
    public void malformedPayloadShowsNothingButIsFedBack() {
        // Non-JSON text makes no notification, yet the intent service still logs that it sent
        // feedback.
        push("not json");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        boolean fedBack = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GeTuiPushIntentService")) {
            // Any one matching log line anywhere in the tag's list is enough.
            fedBack |= item.msg.equals("call sendFeedbackMessage isMsgData = success");
        }
        assertTrue(fedBack);
    }
}
