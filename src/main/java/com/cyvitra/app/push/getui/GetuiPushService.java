package com.cyvitra.app.push.getui;

import com.igexin.sdk.PushService;

/**
 * The app's push service, started by PushManager.initialize and declared in the manifest.
 */
public class GetuiPushService extends PushService {
}
