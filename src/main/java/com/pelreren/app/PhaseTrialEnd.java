/*
 * Shows the screen that follows the end of the free trial, with a purchase button and a button
 * back to the title. onOpen records the view with the analytics manager and builds both buttons
 * from the one background slice. Their event ids go through onEvent to a phase code that onProc
 * acts on. Purchase starts the subscription activity with PURCHASE true and finishes the current
 * one, while the title button fades to PHASE_TITLE. Both then set PC_END, which has no case, so
 * onProc does nothing more.
 */
package com.pelreren.app;

import android.app.Activity;
import android.content.Intent;

import com.pelreren.app.component.Button;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;

/**
 * 無料終了フェイズ.
 * 
 * 無料終了時点の誘導画面  
 * 
 */
public class PhaseTrialEnd extends PhaseBase {

	// フェイズ
	private static final int PC_PROC = 0;
	private static final int PC_PUSH_LOGIN = 1;
	private static final int PC_PUSH_TITLE = 2;
	private static final int PC_END = 3;
	// イベントID
	public final int EVID_BTN_LOGIN = 1;
	/**
	 * Plain event ids 1 and 2 that onEvent matches directly, unlike the EventIdConfig ids the
	 * other phases use.
	 */
	public final int EVID_BTN_TITLE = 2;
	// データフレーム
	private final int DF_IMG_START = 0;
	private final int DF_IMG_BG = DF_IMG_START + 0;
	private final int DF_MAX = DF_IMG_BG + 1;

	private DataFrame df;

	//ボタン
	private Button btnToLogin;
	private Button btnToTitle;

	public PhaseTrialEnd() {
		df = null;
		btnToLogin = null;
		btnToTitle = null;
	}

	@Override
	protected void onOpen() {
		Log.v("[PhaseTrialEnd::onOpen] sendView 購入促進画面1");
		AnalyticsManager.getInstance().trackView("022_subscription");
		
		//データフレームの作成
		df = new DataFrame(core, core.getApp().getDataCache());
		// init reserves DF_MAX slots, here one, before loadData fills slot DF_IMG_BG.
		df.init(DF_MAX);
		
		//データロード(ボタン追加)
		df.loadData(DF_IMG_BG, 1, "if_trialend_00");
	
		//ログインボタン
		btnToLogin = new Button();
		btnToLogin.setEventId(EVID_BTN_LOGIN);
		btnToLogin.setPos(165, 872, 296, 104, 68);
		// The login button takes patterns 2 and 3 of the background slice, and the title button
		// below takes 0 and 1.
		btnToLogin.setImage(core.getApp().getDataCache().getSlice(df.getId(DF_IMG_BG)), 2, 3);
		add(btnToLogin);
		
		//戻るボタン
		btnToTitle = new Button();
		btnToTitle.setEventId(EVID_BTN_TITLE);
		btnToTitle.setPos(476, 872, 296, 104, 68);
		btnToTitle.setImage(core.getApp().getDataCache().getSlice(df.getId(DF_IMG_BG)), 0, 1);
		add(btnToTitle);
	}

	@Override
	protected void onClose() {
		if (df != null) {
			df.release();
			df = null;
		}
		if (btnToLogin != null) {
			btnToLogin = null;
		}
		if (btnToTitle != null) {
			btnToTitle = null;
		}
	}

	/**
	 * PC_PROC and PC_END have no case, so only the two button states do any work.
	 */
	@Override
	protected void onProc(int pc) {
		switch(pc){
		case PC_PUSH_LOGIN:{
			Log.v("[PhaseTrialEnd::onEvent] sendEvent 【ログイン/購入する】押下");
			AnalyticsManager.getInstance().trackEvent("022_subscription_purchase");
			//ログイン画面へ移動
			Activity act = (Activity)core.getView().getContext();
			Intent intent = new Intent(act,GoogleSubscriptions.class);
			intent.putExtra("PURCHASE", true);
			act.startActivity(intent);
			act.finish();
			joinPc(PC_END);
			break;
		}
		
		case PC_PUSH_TITLE:
			Log.v("[PhaseTrialEnd::onEvent] sendEvent 【タイトルへ】押下");
			AnalyticsManager.getInstance().trackEvent("022_subscription_back");
			core.setTransition(0, 20); //フェードアウト 20フレーム
			changePhase(AppMain.PHASE_TITLE);
			// PC_END is set after the phase change so that onProc does nothing further while the
			// fade runs.
			joinPc(PC_END);
			break;
		}

	}

	/**
	 * Every event returns true, including ids other than the two buttons, which change nothing.
	 */
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		switch (eventId) {
		case EVID_BTN_LOGIN:
			joinPc(PC_PUSH_LOGIN);
			break;
		case EVID_BTN_TITLE:
			joinPc(PC_PUSH_TITLE);
			break;
		}
		return true;
	}

	/**
	 * Draws the whole background image at the origin rather than a slice pattern.
	 */
	@Override
	protected void onDraw(Graphics g, int pc) {
		
		//背景描画
		core.drawImage(g, core.getApp().getDataCache().getImage(df.getId(DF_IMG_BG)), 0, 0);
	}

	@Override
	protected void onDrawOverlay(Graphics g, int pc) {

	}

	/**
	 * ユーザ入力を受け付けるべき場合はtrueを返す.
	 * そうでない場合はfalseを返す.
	 */
	protected boolean isAcceptableUserInput() {

		return true;
	}

	/**
	 * 戻るボタン押下時の挙動.
	 */
	protected void doBackButtonAction() {
	}

	/**
	 * No key is consumed here, and doBackButtonAction is empty.
	 */
	@Override
	protected boolean onKeyDown(int key) {
		return false;
	}
	
	//------------------------------
	/**
	 * Tap 処理.
	 * 
	 * @return true:イベントを処理，false:イベント処理しない
	 */
	@Override
	protected boolean onTap(int x, int y) {
		
		// Taps always return false.
		return false;
	}

}
