/*
 * Hosts the game in one activity: onCreate builds a Core, shows its view and starts it, and the
 * pause, resume, destroy and key callbacks all go to that same Core.
 */
package com.pelreren.fw;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * ゲームを載せるアクティビティ。Core を作り、そのビューを全画面に表示する。
 */
public class CoreActivity extends Activity {

	Core mCore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("[CoreActivity::onCreate]");
		mCore = new Core(this);
		setContentView(mCore.getView());
		mCore.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCore.suspend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCore.resume();
	}

	@Override
	protected void onDestroy() {
		Log.i("[CoreActivity::onDestroy]");
		mCore.end();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Core sees the key first; when it returns true the short-circuit skips the platform's
		// default handling, so the key is consumed there.
		return mCore.keyDown(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mCore.keyUp(keyCode);
		return super.onKeyUp(keyCode, event);
	}
}
