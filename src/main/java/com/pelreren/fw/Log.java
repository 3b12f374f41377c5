/*
 * Each level writes the message twice: a line such as "I/pelreren: msg" to standard output, and
 * the same text to android.util.Log under the pelreren tag.
 */
package com.pelreren.fw;

/**
 * ログ出力（標準出力と android.util.Log の両方へ）
 */
public class Log {

	private static final String TAG = "pelreren";

	public static void v(String msg) {
		out("V", msg);
		android.util.Log.v(TAG, msg);
	}

	public static void d(String msg) {
		out("D", msg);
		android.util.Log.d(TAG, msg);
	}

	public static void i(String msg) {
		out("I", msg);
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		out("E", msg);
		android.util.Log.e(TAG, msg);
	}

	private static void out(String level, String msg) {
		System.out.println(level + "/" + TAG + ": " + msg);
	}
}
