package com.htc.streamplayer;

import android.util.Log;

/**
 * Log utility class. Provide wrapper for debug, info, warn, error, verbose log.<br>
 * You can use this class as following:<br>
 * <code>LOG.D(TAG, "debug or info");<br>
 * LOG.W(TAG, "warn");<br>
 * LOG.E(TAG, "error", e);</code><br>
 * 
 */

public class LOG {

	private static boolean isDebug = false;

	/**
	 * Each method forwards straight to android.util.Log at the matching level; only E also passes
	 * a Throwable through.
	 */
	public static void I(String TAG, String Info) {
		Log.i(TAG, Info);
	}

	public static void D(String TAG, String Info) {
		Log.d(TAG, Info);
	}

	public static void E(String TAG, String Info, Throwable Tr) {
		Log.e(TAG, Info, Tr);
	}

	public static void V(String TAG, String Info) {
		Log.v(TAG, Info);
	}

	public static void W(String TAG, String Info) {
		Log.w(TAG, Info);
	}

	/**
	 * Lists at most frames 1 and 2: the caller and its caller. Returns "" unless isDebug is set.
	 */
	public static String getOneLineInfo() {
		return getLineInfo(2);
	}

	/**
	 * Lists at most frames 1 to 3: the caller and two of its callers.
	 */
	public static String getTwoLineInfo() {
		return getLineInfo(3);
	}

	private static String getLineInfo(int frames) {
		if (!isDebug) {
			return "";
		}
		String info = "";
		try {
			// frame 0 is this method and frame 1 the public getter, so the caller is frame 2
			StackTraceElement[] ste = new Throwable().getStackTrace();
			if (ste.length >= 3) {
				info = "[" + ste[2].getMethodName() + "] \n";
				for (int i = 2; i < ste.length && i < frames + 2; i++) {
					info += "  (" + (i - 1) + ") " + ste[i].getFileName()
							+ ", Func:" + ste[i].getMethodName() + ", Line:"
							+ ste[i].getLineNumber() + " \n";
				}
			}
		} catch (Exception ex) {
		}
		return info;
	}
}
