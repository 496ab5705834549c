/*
 * Wraps android.util.Log so that every call is dropped unless the shared static flag DisplayStatus
 * is true; it starts false, so nothing is written until some code sets it. Overloads without a tag
 * use the shared Tags value, and each passes its message and any throwable to the Log method of
 * the same level.
 */
package util;

import android.util.Log;

public class Logs {
	/**
	 * Public and mutable, so one assignment anywhere turns logging on or off for every caller at
	 * once.
	 */
	public static boolean DisplayStatus = false;
	public static String Tags = "CalbeNorLogs";
	
	public static void d(String tag, String msg) {
		if (DisplayStatus)
			Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable ex) {
		if (DisplayStatus)
			Log.d(tag, msg, ex);
	}

	public static void e(String tag, String msg) {
		if (DisplayStatus)
			Log.e(tag, msg);
	}
	/**
	 * error_state is not passed to Log, so this logs exactly like e(tag, msg).
	 */
	public static void e(String tag, String msg, boolean error_state) {
		if (DisplayStatus)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable ex) {
		if (DisplayStatus)
			Log.e(tag, msg, ex);
	}
	public static void v(String tag, String msg) {
		if (DisplayStatus)
			Log.v(tag, msg);
	}

	public static void v(String tag, String msg,  Throwable ex) {
		if (DisplayStatus)
			Log.v(tag, msg,  ex);
	}
	public static void i(String tag, String msg) {
		if (DisplayStatus)
			Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable ex) {
		if (DisplayStatus)
			Log.i(tag, msg, ex);
	}
	public static void w(String tag, String msg) {
		if (DisplayStatus)
			Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable ex) {
		if (DisplayStatus)
			Log.w(tag, msg, ex);
	}
	public static void d(String msg) {
		if (DisplayStatus)
			Log.d(Tags, msg);
	}
	public static void i( String msg) {
		if (DisplayStatus)
			Log.i(Tags, msg);
	}
	/**
	 * Takes the throwable first and the message second, the reverse order of the tagged overloads.
	 */
	public static void i(Throwable exc, String ex) {
		if (DisplayStatus)
			Log.i(Tags, ex, exc);
	}
	public static void i(Throwable ex) {
		if (DisplayStatus)
			Log.i(Tags, "", ex);
	}
	public static void e(Throwable ex) {
		if (DisplayStatus)
			Log.e(Tags, "ex", ex);
	}
	public static void e(String msg) {
		if (DisplayStatus)
			Log.e(Tags, msg);
	}
	public static void w(String msg) {
		if (DisplayStatus)
			Log.w(Tags, msg);
	}
}
