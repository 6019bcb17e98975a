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
}
