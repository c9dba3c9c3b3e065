// Stand-in for the OpenInstall SDK (not served by a registry): told when a link wakes the app.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
