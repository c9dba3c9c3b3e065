package com.cyvitra.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyvitra.app.R;
import com.cyvitra.app.splash.SplashActivity;
import com.tencent.smtt.sdk.WebView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app in Robolectric as a device would: the Application from the manifest, then
 * SplashActivity; lets its 1.5 s pass, answers its permission request as a user who grants it,
 * starts the activity it asked for, and prints that activity and the URL its web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> asked = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(asked, next).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        System.out.println(main.getClass().getName());
        System.out.println(shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
    }
}
