/*
 * Sends a message to the android.util.Log call that matches a priority constant from VERBOSE to
 * ASSERT; any other level is dropped silently. log is package-private, so only this package can
 * call it.
 */
package com.cyvitra.app.compts.http.log;

import android.util.Log;

public class ILog {
    static void log(int level, String tag, String res) {

        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, res);
                break;
            case Log.DEBUG:
                Log.d(tag, res);
                break;
            case Log.INFO:
                Log.i(tag, res);
                break;
            case Log.WARN:
                Log.w(tag, res);
                break;
            case Log.ERROR:
                Log.e(tag, res);
                break;
            case Log.ASSERT:
                Log.wtf(tag, res);
                break;
            default:
                break;
        }
    }
}
