package com.pelreren.fw;

/**
 * 解析イベントの記録。解析サービスは無いので、ログに書き出すだけ。
 */
public class AnalyticsManager {

	private static AnalyticsManager sInstance;

	public static AnalyticsManager getInstance() {
		if (sInstance == null) {
			sInstance = new AnalyticsManager();
		}
		return sInstance;
	}

	public void trackEvent(String event) {
		Log.i("[AnalyticsManager::trackEvent] " + event);
	}

	public void trackView(String view) {
		Log.i("[AnalyticsManager::trackView] " + view);
	}
}
