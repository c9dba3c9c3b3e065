// Stand-in for the Getui push SDK (not served by a registry) and its push cloud: on each start
// it gives the app its client id, and a start carrying EXTRA_PAYLOAD delivers that pass-through
// payload, both to the registered GTIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushService extends Service {

    public static final String EXTRA_PAYLOAD = "payload";
    static String clientId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GTIntentService receiver = newReceiver();
        if (receiver != null) {
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
            receiver.onReceiveServicePid(this, Process.myPid());
            receiver.onReceiveClientId(this, clientId);
            receiver.onReceiveOnlineState(this, true);
            byte[] payload = intent == null ? null : intent.getByteArrayExtra(EXTRA_PAYLOAD);
            if (payload != null) {
                receiver.onReceiveMessageData(this, new GTTransmitMessage(getPackageName(),
                        UUID.randomUUID().toString(), UUID.randomUUID().toString(), getPackageName(), clientId, payload));
            }
        }
        return START_STICKY;
    }

    private GTIntentService newReceiver() {
        Class<? extends GTIntentService> serviceClass = PushManager.getInstance().getIntentService();
        try {
            return serviceClass == null ? null : serviceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
