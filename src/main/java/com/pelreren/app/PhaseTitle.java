/*
 * Shows the title screen: a background image, a start button, a purchase button in trial mode
 * only, a MoreGames button, and a yes/no exit dialog opened by key code 1. Button events set a
 * phase code that onProc carries out on its next call. That call fades to the menu, launches the
 * subscription or MoreGames activity and finishes the current one, or fades to PHASE_END.
 * isAcceptableUserInput gates every button, key and touch handler, so nothing is taken while the
 * dialog is shown or once PC_END is set. onProc also swings mBtnEffAlpha between 0 and 255 on
 * every call.
 */
package com.pelreren.app;

import android.app.Activity;
import android.content.Intent;

import com.pelreren.app.component.Button;
import com.pelreren.app.component.Dialog;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;
import jp.co.sega.cword.google.monthly.MoreGames;

/**
 * タイトルフェイズ.
 *
 */
public class PhaseTitle extends PhaseBase {

	// フェイズリスト
	private final int PC_START = 0;					//初期化
	private final int PC_PROC = 1;					//入力待ち
	
	private final int PC_PHASE_CHANGE = 2;			//[フェイズ遷移中]
	private final int PC_GOTO_LOGIN = 3;			//ログイン画面に移動
	private final int PC_GOTO_MORE_GAMES = 4;		//MoreGames画面に移動
	private final int PC_END = 5;					//画面終了フラグ
	
	// データフレーム
	private final int DF_IMG_START = 0;
	private final int DF_IMG_BG = DF_IMG_START + 0;
	/**
	 * One slot, the background image at index 0; onOpen sizes the DataFrame with DF_MAX.
	 */
	private final int DF_MAX = DF_IMG_BG + 1;
	
	/**
	 * 640/2 gives 320 and 1136 - 388 gives 748.
	 */
	private final int POS_X_CAPTION = 640/2;
	private final int POS_Y_CAPTION = 1136 - 388; 
	
	private DataFrame mDf = null;
	
	private Dialog mDialog = null;
	
	/**
	 * mBtnEffAlpha is kept in 0-255 and moved by mBtnEffAdd on each onProc call; see the bounce at
	 * the end of onProc.
	 */
	private int mBtnEffAlpha = 0;
	private int mBtnEffAdd = 0;

	//ボタン
	private Button btnToStart = null;
	/**
	 * Created only in trial mode, so it can stay null; onClose checks for that before releasing
	 * it.
	 */
	private Button btnToLogin = null;
	private Button btnToMoreGames = null;

	/** コンストラクタ. */
	public PhaseTitle() {
	}

	//------------------------------
	/**
	 * イベント処理.
	 * 
	 * @return true:イベントを処理，false:イベント処理しない
	 */
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {

		// Only the dialog's YES and NO return true. The button cases break to the final return
		// false even when they act, and any other dialog wParam also returns false.
		boolean ret = true;

		switch (eventId) {
			// スタートボタン
			case EventIdConfig.EVENT_ID_TITLE_START_BUTTON:{
				// isAcceptableUserInput blocks the press while the exit dialog is open or after
				// PC_END is set.
				if (wParam == Button.EVENT_PUSHED && isAcceptableUserInput()) {
					//[ホームに戻る タップ]
					gotoPc(PC_PHASE_CHANGE);
				}
			}
			break;
			
			// ログインボタン
			case EventIdConfig.EVENT_ID_TITLE_LOGIN_BUTTON:{
				if (wParam == Button.EVENT_PUSHED && isAcceptableUserInput()) {
					//[ログイン/完全版へ タップ]
					joinPc(PC_GOTO_LOGIN);
				}
			}
			break;
			
			// MoreGamesボタン
			case EventIdConfig.EVENT_ID_TITLE_MOREGAMES_BUTTON:{
				if (wParam == Button.EVENT_PUSHED && isAcceptableUserInput()) {
					//[MoreGames タップ]
					joinPc(PC_GOTO_MORE_GAMES);
				}
			}
			break;
			
			// 終了ダイアログ
			case EventIdConfig.EVENT_ID_TITLE_DIALOG:
				// YES sets PC_END, which onProc turns into a fade to PHASE_END; NO only reports
				// the event as handled.
				switch(wParam){
					case Dialog.EVENT_YES:
						//[終了]
						gotoPc(PC_END);
						return ret;
					case Dialog.EVENT_NO:
						return ret;
					default:
						return false;
				}
		
			default:
				break;
		}

		return false;
	}

	//------------------------------
	/**
	 * 画面開始.
	 */
	@Override
	protected void onOpen() {

		Log.i("[PhaseTitle::onOpen]");

		//データフレームの作成
		mDf = new DataFrame(core, core.getApp().getDataCache() );
		// init reserves DF_MAX slots before loadData fills slot DF_IMG_BG.
		mDf.init(DF_MAX);
		
		//データロード(ボタン追加)
		mDf.loadData(DF_IMG_BG, 1, "if_title_00");
		
		// スタートボタン
		btnToStart = new Button();
		btnToStart.setPos(320, 700, 376, 72, 68);
		//ボタンのイベントID登録
		btnToStart.setEventId(EventIdConfig.EVENT_ID_TITLE_START_BUTTON);
		// All three buttons take their patterns from the background slice: 0 and 1 for start, 2
		// and 3 for purchase, and 4 twice for MoreGames.
		btnToStart.setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BG)), 0, 1);
		add(btnToStart);
		
		if(core.isTrial()){
			// ログイン/完全版へ
			btnToLogin = new Button();
			btnToLogin.setPos(320, 800, 376, 72, 68);
			//ボタンのイベントID登録
			btnToLogin.setEventId(EventIdConfig.EVENT_ID_TITLE_LOGIN_BUTTON);
			btnToLogin.setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BG)), 2, 3);
			add(btnToLogin);
		}
		
		// MoreGames
		btnToMoreGames = new Button();
		btnToMoreGames.setPos(140, 62, 280, 104, 68);
		//ボタンのイベントID登録
		btnToMoreGames.setEventId(EventIdConfig.EVENT_ID_TITLE_MOREGAMES_BUTTON);
		btnToMoreGames.setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BG)), 4, 4);
		add(btnToMoreGames);
		
		// [ダイアログ]
		mDialog = new Dialog();
		add(mDialog);
		mDialog.setEventId(EventIdConfig.EVENT_ID_TITLE_DIALOG);
		// The dialog is added and set up as yes/no but not shown; doBackButtonAction shows it.
		mDialog.setDialog(0, Dialog.TYPE_YESNO);
		
		//BGM再生
		core.openSound(AppMain.SND_BGM, "bgm_Title.ogg");
		
		//開封状況チェック
		core.getApp().checkUnlockRecordActivateNum();
		
		// 文字演出のアルファ値を設定
		mBtnEffAlpha = 255;
		// The value starts fully opaque with a step of 8, so the first onProc call clamps it and
		// turns the step negative.
		mBtnEffAdd = 8;
		
		gotoPc(PC_START);
	}

	/**
	 * 画面終了.
	 * 
	 * @see PhaseBase#onClose()
	 */
	@Override
	protected void onClose() {
		
		Log.i("[PhaseTitle::onClose]");
		
		//データフレームの破棄
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
		
		if (mDialog != null) {
			mDialog = null;
		}
		if (btnToStart != null) {
			btnToStart.release();
			btnToStart = null;
		}
		if (btnToLogin != null) {
			btnToLogin.release();
			btnToLogin = null;
		}
		if (btnToMoreGames != null) {
			btnToMoreGames.release();
			btnToMoreGames = null;
		}
	}

	

	/**
	 * 状態遷移処理.
	 * @param pc
	 */
	@Override
	protected void onProc(int pc) {

		// Runs the state chosen by an event; PC_PROC has no case, so from there only input events
		// move the screen.
		switch (pc) {
			case PC_START:
				// BGM再生
				core.getApp().playBgm(AppMain.SND_BGM);
				gotoPc(PC_PROC);
				break;
		
			case PC_PHASE_CHANGE:
				//[フェイズ変更中]
				core.getApp().playSe(AppMain.SND_SE_OK);
				core.setTransition(0, 20); //フェードアウト 20フレーム
				changePhase(AppMain.PHASE_MENU);
				break;
			
			case PC_GOTO_LOGIN:{
				//ログイン画面へ移動
				Log.v("[PhaseTitle::onEvent] sendEvent 【ログイン/完全版へ】押下");
				AnalyticsManager.getInstance().trackEvent("021_title_purchase");
				//ログイン画面へ移動
				Activity act = (Activity)core.getView().getContext();
				Intent intent = new Intent(act,GoogleSubscriptions.class);
				intent.putExtra("PURCHASE", true);
				act.startActivity(intent);
				act.finish();
				joinPc(PC_END);
				break;
			}
				
			case PC_GOTO_MORE_GAMES:
				//MoreGames画面へ移動
				Activity act = (Activity)core.getView().getContext();
				Intent intent = new Intent(act,MoreGames.class);
				// MEMBER is the opposite of trial mode, so a full user passes true.
				intent.putExtra("MEMBER", !core.isTrial());
				intent.putExtra("START_KEY", "START");
				act.startActivity(intent);
				act.finish();
				joinPc(PC_END);
				
				
				break;
				
			case PC_END:
				//終了
				core.setTransition(0, 20); //フェードアウト 20フレーム
				changePhase(AppMain.PHASE_END);
				break;
		}
		// Bounce worked through: 255 + 8 = 263 is clamped to 255 and the step turns to -8. The
		// value then falls by 8 to 7, goes to -1, is clamped to 0, and the step turns back to +8.
		mBtnEffAlpha += mBtnEffAdd;
		if ( mBtnEffAlpha < 0 ) {
			mBtnEffAlpha = 0;
			mBtnEffAdd = -mBtnEffAdd;
		}
		if ( mBtnEffAlpha > 255 ) {
			mBtnEffAlpha = 255;
			mBtnEffAdd = -mBtnEffAdd;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc) {

		//アセットマネージャ
		DataCache dc = core.getApp().getDataCache();
		// The background slice is looked up from the cache by its DataFrame id on every draw.
		Slice sliceBg = dc.getSlice(mDf.getId(DF_IMG_BG));
		
		//背景描画
		sliceBg.drawPattern(g, 0, 0, 0, 0);
		// Pattern 1 at 405, 25 is drawn only in trial mode, matching the trial-only purchase
		// button.
		if(core.isTrial()){
			sliceBg.drawPattern(g, 1, 405, 25, 0);
		}
	}

	
	//------------------------------
	/**
	 * ユーザ入力を受け付けるべき場合はtrueを返す.
	 * そうでない場合はfalseを返す.
	 */
	private boolean isAcceptableUserInput() {

		// False while the exit dialog is shown or once the phase code is PC_END, so repeated taps
		// or keys after exit has been chosen start nothing.
		return !mDialog.isShow() &&
				getPc() != PC_END;
	}

	
	//------------------------------
	/**
	 * key event 処理.
	 * 
	 */
	@Override
	protected boolean onKeyDown(int key) {

		boolean ret = false;
		switch (key) {
	
			// Plays the cancel sound and opens the exit dialog only when input is accepted, but
			// returns true either way, so the key is consumed even while the dialog is open.
			case 1:
				if (isAcceptableUserInput()) {
					core.getApp().playSe(AppMain.SND_SE_CANCEL);
					doBackButtonAction();
				}
				ret = true;
				break;

		}

		return ret;

	}

	//------------------------------
	/**
	 * Tap 処理.
	 * 
	 * @return true:イベントを処理，false:イベント処理しない
	 */
	@Override
	protected boolean onTap(int x, int y) {
		
		boolean ret = false;
		
		// Taps are consumed only when input is acceptable; otherwise false is returned.
		if (isAcceptableUserInput()) {
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Flicks follow the same rule as onTap.
	 */
	@Override
	protected boolean onFrick(int dx, int dy) {
	
		boolean ret = false;
		
		if (isAcceptableUserInput()) {
			ret = true;
		}
		
		return ret;
	}
	
	//------------------------------
	/**
	 * Pan 処理.
	 * 
	 * @return true:イベントを処理，false:イベント処理しない
	 */
	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		
		boolean ret = false;
		
		if (isAcceptableUserInput()) {
			
			// Of the pan states, only PAN_END returns true.
			switch (state){
				case PAN_END:
					ret = true;
					break;
				default:
					break;
			}
		}
		
		return ret;
	}

	

	//------------------------------
	/**
	 * 戻るボタン押下時の挙動.
	 * 
	 */
	private void doBackButtonAction() {

		//[終了ダイアログ]
		mDialog.show();
	}


	/**
	 * サスペンド.
	 */
	@Override
	protected void onSuspend() {
		
        // Stops BGM on suspend; onResume opens the title track again before playing it.
        core.stopBgm();

	}

	/**
	 * レジューム.
	 */
	@Override
	protected void onResume() {		
		core.openSound(AppMain.SND_BGM, "bgm_Title.ogg");
		core.getApp().playBgm(AppMain.SND_BGM);

	}
}
