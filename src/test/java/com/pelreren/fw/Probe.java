/*
 * Reads the Core out of a game activity and the current phase from its app; the casts fail for
 * other types.
 */
package com.pelreren.fw;

import android.app.Activity;

/**
 * テスト用：ゲームのアクティビティから Core と現在のフェーズを取り出す。
 */
public class Probe {

	public static Core core(Activity activity) {
		return ((CoreActivity) activity).mCore;
	}

	public static PhaseBase phase(Activity activity) {
		return ((PhaseBase) core(activity).getApp()).getPhase();
	}
}
