/*
 * Runs the rally screen, which fetches a quiz book from the network in two requests and stores it
 * before moving on to the book phase. A tap on the menu button's OK sends the quiz request and
 * leaves the phase in PC_CONNECT_WAIT. onConnectEnded is called because onOpen registers this
 * phase as the network listener. On success it moves to PC_BOOK_CREATE, which records the book
 * from the response and requests the file at the URL it carries, and then to PC_BOOK_DL, which
 * saves that file and fades to PHASE_BOOK. A failed request shows the error dialog, whose OK
 * re-enables the button and returns to PC_PROC.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.GeneralBack;
import com.pelreren.app.component.menu.RallyMenuButton;
import com.pelreren.client.sega.SegaColConnectClient;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

public class PhaseRally extends PhaseBase implements SegaColConnectClient.SegaColConnectListener {

	// ラリーフェイズ
	
	// フェイズコード
	private final int PC_INIT = 0;
	private final int PC_PROC = 1;
	private final int PC_RETURN = 2; // 戻る
	private final int PC_END = 3;
	
	/**
	 * PC_BOOK_CREATE_INIT is entered from the menu button event, while PC_BOOK_CREATE and
	 * PC_BOOK_DL are entered only from onConnectEnded on success.
	 */
	private final int PC_BOOK_CREATE_INIT = 0x1000;
	private final int PC_BOOK_CREATE = 0x1001;
	private final int PC_BOOK_DL_INIT = 0x1002;
	private final int PC_BOOK_DL = 0x1003;
	
	/**
	 * Each error _INIT state fills and shows the dialog, then moves to its partner code, which has
	 * no case in onProc, so the phase idles there until the dialog's OK.
	 */
	private final int PC_BOOK_CREATE_ERROR_INIT = 0x9000;
	private final int PC_BOOK_CREATE_ERROR = 0x9001;
	private final int PC_BOOK_DL_ERROR_INIT = 0x9002;
	private final int PC_BOOK_DL_ERROR = 0x9003;
	
	// 通信完了待ち
	private final int PC_CONNECT_WAIT = 0x9999;
	
	// メニュー

	private GeneralBack mBack = null;
	private RallyMenuButton mMenuBtn = null;
	private Dialog mDialog = null;
			
	public PhaseRally() {
		
	}
	
	@Override
	protected void onOpen() {
		
		Log.i("[PhaseRally::onOpen]");
		
		// BGM停止
		core.stopBgm();
		
		// Registering here is what routes request results to onConnectEnded; onClose sets the
		// listener back to null.
		core.getApp().gNetwork.setListener(this);
		
		//背景の作成
		mBack = new GeneralBack();
		add(mBack);
		mBack.setPos(0,0,getWidth(),getHeight());
		mBack.enable(false);
		mBack.visible(true);
		
		//メニューボタンの作成
		mMenuBtn = new RallyMenuButton();
		add(mMenuBtn);
		mMenuBtn.setPos(0, 0, getWidth(), getHeight());
		mMenuBtn.enable(true);
		mMenuBtn.visible(true);
		// Must match the EVENT_ID_RALLY_BUTTON case in onEvent: EVENT_OK starts book creation and
		// EVENT_NO goes back.
		mMenuBtn.setEventId(EventIdConfig.EVENT_ID_RALLY_BUTTON);
		
		//エラーダイアログ
		mDialog = new Dialog();
		add(mDialog);
		// The dialog starts hidden and disabled; only the error states set its text and call show.
		mDialog.enable(false);
		mDialog.visible(false);
		// Must match the EVENT_ID_RALLY_DIALOG case in onEvent, which acts only on EVENT_OK.
		mDialog.setEventId(EventIdConfig.EVENT_ID_RALLY_DIALOG);
		
		//BGM再生
		core.openSound(AppMain.SND_BGM, "bgm_menu_sub.ogg");

		// PC_INIT then plays the BGM opened just above and moves on to PC_PROC.
		joinPc(PC_INIT);
	}

	@Override
	protected void onClose() {
		
		Log.i("[PhaseRally::onClose]");
		
		core.getApp().gNetwork.setListener(null);
		
		if (mBack != null) {
			mBack = null;
		}
		if (mMenuBtn != null) {
			mMenuBtn = null;
		}

		if (mDialog != null) {
			mDialog = null;
		}

	}


	/**
	 * Called with the current phase code. Codes without a case here, such as PC_PROC and
	 * PC_CONNECT_WAIT, do nothing, so the phase waits until a button or network event moves it.
	 */
	@Override
	protected void onProc(int pc) {
	
		switch (pc) {
		
			case PC_INIT:
				// BGM再生
				core.getApp().playBgm(AppMain.SND_BGM);
				joinPc(PC_PROC);
				break;
			
			case PC_RETURN:
				//[戻るタップ]
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				core.setTransition(0, 20); //フェードアウト 20フレーム
				changePhase(AppMain.PHASE_MENU);
				break;
				
			case PC_END:
				core.setTransition(0, 20); //フェードアウト 20フレーム
				changePhase(AppMain.PHASE_BOOK);
				break;

			case PC_BOOK_CREATE_INIT:{
				//問題冊子作成
				core.getApp().gNetwork.connectGetQuiz(core.getApp().getRallyData().getBookNumber(), true);
				// PC_CONNECT_WAIT has no case, so nothing happens until onConnectEnded picks the
				// next state.
				joinPc(PC_CONNECT_WAIT);
				break;
			}
				
			case PC_BOOK_CREATE:{
				Log.i("問題冊子作成開始");
				//問題冊子作成
				createBookData();
				
				// createBookData has already parsed this same response; element 1 holds the URL of
				// the book file, so it must be read before connectGetBook sends the next request.
				String[] receiveStrList = core.getApp().gNetwork
						.getResponseDataToStringArray();
				String url = receiveStrList[1];
				core.getApp().gNetwork.connectGetBook(url);
				joinPc(PC_CONNECT_WAIT);
				break;
			}
				
			// The file name comes from the book number: book 12 is saved as quiz_12.dat.
			case PC_BOOK_DL:{
				//問題データダウンロード
				String dataName = "quiz_" + core.getApp().getRallyData().getBookNumber() + ".dat";
				Log.i("ダウンロードするデータ名："+ dataName);

				core.saveLocalFile(dataName, core.getApp().gNetwork.getResponseData());
				// The download count is raised and saved before checkUnlockRecordDownloadNum runs.
				core.getApp().getSystemData().addDownloadCount();
				core.getApp().getSystemData().savePlayerData();
				core.getApp().checkUnlockRecordDownloadNum();
				gotoPc(PC_END);
				break;
			}
				
			case PC_BOOK_CREATE_ERROR_INIT:
				mDialog.setDialog("\n\nダウンロードに失敗しました。", 0);
				mDialog.show();
				
				joinPc(PC_BOOK_CREATE_ERROR);
				
				break;

			case PC_BOOK_DL_ERROR_INIT:
				// Unlike the create error, this path also deletes the book data that
				// PC_BOOK_CREATE saved, so no book record is kept without its quiz file.
				core.getApp().getRallyData().deleteBookData();
				mDialog.setDialog("\n\nダウンロードに失敗しました。", 0);
				mDialog.show();
				
				joinPc(PC_BOOK_DL_ERROR);
				
				break;
		}
	
	}

	/**
	 * Key code 1 is consumed here with no action; every other key returns false.
	 */
	@Override
	protected boolean onKeyDown(int key) {
		
		boolean ret = false;
		
		switch (key) {
		
		case 1:
			ret = true;
			break;
			
		}
		
		return ret;
	}



	@Override
	protected void onDraw(Graphics g, int pc) {
		
		
	}
	
	/**
	 * Returns true for the menu button and dialog ids even when wParam matches no inner case; any
	 * other id returns false.
	 */
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		
		boolean ret = true;
		
		switch (eventId) {
			//メニューボタン
			case EventIdConfig.EVENT_ID_RALLY_BUTTON:
			{
				switch(wParam){
					case RallyMenuButton.EVENT_OK:
						// Disabled so a second tap cannot start another request. Only the dialog
						// OK in the EVENT_ID_RALLY_DIALOG case enables it again.
						mMenuBtn.enable(false);
						//SE 決定音
						core.getApp().playSe(AppMain.SND_SE_OK);
						//問題冊子作成
						joinPc(PC_BOOK_CREATE_INIT);
						break;
					case RallyMenuButton.EVENT_NO:
						//戻る
						joinPc(PC_RETURN);
						break;
				}
			}
				break;
				
			case EventIdConfig.EVENT_ID_RALLY_DIALOG:
				//[ダイアログ「OK」押下]
				switch(wParam){
				case Dialog.EVENT_OK:
					// Resetting and re-enabling the button returns the screen to the idle PC_PROC
					// state, ready for another attempt.
					mMenuBtn.reset();
					mMenuBtn.enable(true);
					//イベントを待つ
					joinPc(PC_PROC);
					break;
				}
				break;
			
			default:
				ret = false;
				break;
		}
		
		return ret;
	}
	
	
	/**
	 * 問題冊子作成
	 * @return 常にtrue
	 */
	private boolean createBookData(){
		
		// Fills the current book from the quiz response: element 2 is the puzzle count, and the
		// elements from 3 on hold one flag per puzzle, "1" for set. With count 3 and flags
		// "1","0","1", uploadRate becomes {1,0,1}, and puzzles 0 and 2 are marked through
		// setUploadPuzzle. A non-numeric count throws NumberFormatException. A count larger than
		// the remaining elements or than uploadRate throws ArrayIndexOutOfBoundsException.
		core.getApp().getRallyData().getBookData().uniqueId = core.getApp().getRallyData().getBookNumber();
		
		String[] receiveStrList = core.getApp().gNetwork
				.getResponseDataToStringArray();
		
		//問題数取得
		int puzzleNum = Integer.parseInt(receiveStrList[2]);
		
		//リクエストされた冊子の問題数を保存しておく
		core.getApp().getRallyData().getBookData().puzzleCount = puzzleNum;
		for (int i=0; i<puzzleNum; i++) {
			String clearFg = receiveStrList[i + 3];
			core.getApp().getRallyData().getBookData().uploadRate[i] = (byte)(clearFg.equals("1") ? 1 : 0);
			//uploadデータセットしておく
			if(core.getApp().getRallyData().getBookData().uploadRate[i] == 1){
				core.getApp().getSystemData().setUploadPuzzle(core.getApp().getRallyData().getBookNumber(), i);
			}
		}
		
		core.getApp().getSystemData().saveUploadPuzzleData();
		
		int upload_count = core.getApp().getSystemData().getUploadPuzzleCount();
		// The plaza count is only raised: with 5 uploads and a plaza count of 7 it stays 7, and
		// with 9 uploads it becomes 9.
		if( upload_count > core.getApp().getSystemData().getPlazaCount()){
			core.getApp().getSystemData().setPlazaCount(upload_count);
		}
		
		core.getApp().getRallyData().save();
		core.getApp().getRallyData().setHaveDataFlag(true);
		return true;
	}


	//=========================================
	/**
	 * 通信終了
	 */
	@Override
	public void onConnectEnded(int connectId) {
		
		Log.v("[PhaseRally::onConnectEnded]");
		
		// The gNetwork error flag picks the branch, and both branches then dispatch on connectId:
		// success goes to the processing states, failure to the error dialog states.
		if (!core.getApp().gNetwork.isError()) {
			Log.v("[PhaseRally::onConnectEnded] 通信成功！");
			
			//ここで通信を分ける
			switch(connectId){
				// CONNECT_ID_GET_QUIZ leads to book creation and CONNECT_ID_GET_BOOK to saving the
				// downloaded data. Any other id is ignored, on success and on failure alike.
				case CONNECT_ID_GET_QUIZ:
					Log.i("問題集ダウンロード成功");
					//問題本作成
					joinPc(PC_BOOK_CREATE);
					break;
				case CONNECT_ID_GET_BOOK:
					Log.d("問題ダウンロード成功！" + core.getApp().gNetwork.getResponseData().length);
					joinPc(PC_BOOK_DL);
					break;
			}
			
		} else {
			Log.v("[PhaseRally::onConnectEnded] 通信がキャンセルされました");
			
			//エラーダイアログ表示
			switch(connectId){
				case CONNECT_ID_GET_QUIZ:
					joinPc(PC_BOOK_CREATE_ERROR_INIT);
					break;
				case CONNECT_ID_GET_BOOK:
					joinPc(PC_BOOK_DL_ERROR_INIT);
					break;
			}

			
		}
	
	}


	//------------------------------
	/**
	 * サスペンド.
	 */
	protected void onSuspend() {
		core.stopBgm();
	}

	/**
	 * レジューム.
	 */
	protected void onResume() {
		// Resume opens the menu track again before playing it, the same two steps as onOpen
		// followed by PC_INIT.
		core.openSound(AppMain.SND_BGM, "bgm_menu_sub.ogg");
		core.getApp().playBgm(AppMain.SND_BGM);
	}

}
