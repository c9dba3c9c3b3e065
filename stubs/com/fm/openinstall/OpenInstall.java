// Stand-in for the OpenInstall install-attribution SDK (not served by a registry): a launching
// intent whose link carries channel and/or data query parameters wakes the adapter with them.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {

    public static void init(Context context) {
    }

    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri link = intent == null ? null : intent.getData();
        if (link == null || adapter == null || !link.isHierarchical()) {
            return;
        }
        String channel = link.getQueryParameter("channel");
        String data = link.getQueryParameter("data");
        if (channel != null || data != null) {
            adapter.onWakeUp(new AppData(channel, data));
        }
    }
}
