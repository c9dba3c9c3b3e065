package com.cyvitra.app.compts.log;

import android.util.Log;

/**
 * Joins the parts into one message and writes it through android.util.Log. A Throwable part is
 * written with its stack trace.
 */
public class LogUtils {

	public static void d(String tag, Object... parts) {
		Log.d(tag, join(parts));
	}

	public static void i(String tag, Object... parts) {
		Log.i(tag, join(parts));
	}

	public static void w(String tag, Object... parts) {
		Log.w(tag, join(parts));
	}

	public static void e(String tag, Object... parts) {
		Log.e(tag, join(parts));
	}

	private static String join(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
		}
		return builder.toString();
	}
}
