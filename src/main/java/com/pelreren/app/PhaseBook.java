/*
 * Runs the back-number bookshelf screen, where the user picks a downloaded puzzle book to play or
 * delete, lists books available from the server, downloads them and views a weekly ranking. onOpen
 * builds every UI component and sets up its first state from app-wide flags, including rally mode
 * and a return from a puzzle. onProc then runs a state machine keyed by the PC_ process codes.
 * onEvent turns component events into code changes through joinPc. Each network request parks the
 * machine in PC_CONNECT_WAIT until onConnectEnded routes it to a success or error code. State is
 * shared through core.getApp() globals, the shelf data and the last network response, which the
 * parsing helpers read by fixed positions.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.SmallMessageWindow;
import com.pelreren.app.component.book.BackNumberBack;
import com.pelreren.app.component.book.BackNumberCaption;
import com.pelreren.app.component.book.BackNumberDialog;
import com.pelreren.app.component.book.BackNumberDownloadListWindow;
import com.pelreren.app.component.book.BackNumberMenuButton;
import com.pelreren.app.component.book.BookShelf;
import com.pelreren.app.component.book.PuzzleListWindow;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Db;
import com.pelreren.client.sega.SegaColConnectClient;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

/**
 * Registers itself as the network listener in onOpen so that onConnectEnded can advance the
 * process code when a request finishes.
 */
public class PhaseBook extends PhaseBase implements SegaColConnectClient.SegaColConnectListener {

	//プロセスコード
	private final int PC_INIT = 0x00;
	/**
	 * Most _INIT codes do their work once and then join a waiting partner code, whose case does
	 * nothing until an event or network callback moves the machine on.
	 */
	private final int PC_PROC = 0x01;
	private final int PC_RETURN = 0x02;
	private final int PC_DL_LIST_INIT = 0x10;
	private final int PC_DL_LIST = 0x11;
	private final int PC_BOOK_CREATE_INIT = 0x20;
	private final int PC_BOOK_CREATE = 0x21;
	private final int PC_BOOK_DL_INIT = 0x22;
	private final int PC_BOOK_DL = 0x23;
	private final int PC_RANKING_INIT = 0x30;
	private final int PC_RANKING_WAIT = 0x32;
	private final int PC_RANKING = 0x31;
	private final int PC_BOOK_DELETE_INIT = 0x40;
	private final int PC_BOOK_DELETE_WAIT = 0x41;
	private final int PC_BOOK_DELETE = 0x42;
	private final int PC_CONNECT_WAIT = 0x1000;

	/**
	 * Each error _INIT code shows an OK dialog and joins its partner code, and the Dialog OK
	 * handler in onEvent reads that partner code to decide where to return.
	 */
	private final int PC_DL_LIST_ERROR_INIT = 0x9010;
	private final int PC_DL_LIST_ERROR = 0x9011;
	private final int PC_BOOK_CREATE_ERROR_INIT = 0x9020;
	private final int PC_BOOK_CREATE_ERROR = 0x9021;
	private final int PC_BOOK_DL_ERROR_INIT = 0x9022;
	private final int PC_BOOK_DL_ERROR = 0x9023;
	private final int PC_RANKING_ERROR_INIT = 0x9030;
	private final int PC_RANKING_ERROR = 0x9031;


	//ダータフレームデータ
	private final int DF_IMG_START = 0x00;
	/**
	 * DataFrame slot indices run on from each other: image slot 0, DF_IMG_MAX = 1, so
	 * DF_DB_MESSAGE = 1, DF_DB_CHARA = 2 and DF_DB_MAX = 3, which sizes the frame in onOpen.
	 */
	private final int DF_IMG_IF = DF_IMG_START + 0x00;
	private final int DF_IMG_MAX = DF_IMG_START + 0x01;
	private final int DF_DB_START = DF_IMG_MAX;
	private final int DF_DB_MESSAGE = DF_DB_START + 0x00;
	private final int DF_DB_CHARA = DF_DB_START + 0x01;
	private final int DF_DB_MAX = DF_DB_START + 0x02;

	//小窓の位置
	private final int POS_X_MESSAGE_WINDOW = 0;
	/**
	 * y = 768 places the small message window near the bottom of the 960-high layout.
	 */
	private final int POS_Y_MESSAGE_WINDOW = 768;

	//キャラ指定
	private final int TALK_CHARA_ID = 4;

	//アイドルタイマ待ち時間
	private final int IDLE_TIMER = 20;

	//データフレーム
	private DataFrame mDf;

	//背景
	private BackNumberBack mBack;

	/** オブジェクト */
	private BookShelf mBookShelf;

	private BackNumberMenuButton mMenuButton;

	private SmallMessageWindow mMessageWindow;

	private PuzzleListWindow mPuzzleListWindow;

	/** キャプション */
	private BackNumberCaption mCaption;

	/**
	 * Opens from the menu download button and is filled by setDlList once the back-number list
	 * request succeeds.
	 */
	private BackNumberDownloadListWindow mDlListWindow;

	/**
	 * Serves two roles chosen by setType: TYPE_PLAY after a shelf pick (play or delete) and
	 * TYPE_DL before a list download (search criteria).
	 */
	private BackNumberDialog mBackNumberDialog;

	private Dialog mDialog;

	/**
	 * アイドルタイマ
	 */
	private int mIdleTimer;

	/**
	 * 保存する本棚のインデックス
	 */
	private int mSaveShelfIdx;

	/**
	 * アイドルタイマ更新フラグ
	 */

	private boolean mIsUpdateIdleTimer;

	/**
	 * コンストラクタ
	 */
	public PhaseBook(){
		// All references start null, and onOpen creates the real objects, so nothing may use them
		// before the phase opens.
		mDf = null;

		mBack = null;
		mBookShelf = null;
		mCaption = null;
		mMenuButton = null;
		mMessageWindow = null;
		mPuzzleListWindow = null;
		mDlListWindow = null;
		mBackNumberDialog = null;
		mDialog = null;

		mIdleTimer = 0;

		mSaveShelfIdx = 0;

		mIsUpdateIdleTimer = false;
	}

	/**
	 * フェーズの開始（初回のみ）
	 */
	@Override
	protected void onOpen() {
		Log.i("[PhaseBook::onOpen]");
		core.stopBgm();

		// The frame is sized to DF_DB_MAX before any loadData call, since the loads use slots 0 to
		// 2.
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_DB_MAX);
		// The listener set here is cleared first thing in onClose, so network callbacks reach this
		// phase only while it is open.
		core.getApp().gNetwork.setListener(this);
		mDf.loadData(DF_IMG_IF, 1, "if_download_00");
		mDf.loadData(DF_DB_MESSAGE, 3, "db_book");
		mDf.loadData(DF_DB_CHARA, 3, "db_book_puzzle_select");

		//背景
		mBack = new BackNumberBack();
		// Every component is added, then sized to the 640 by 960 layout. enable and visible then
		// set its starting state, and those set false here are brought in later with show.
		add(mBack);
		mBack.setPos(0, 0, 640, 960);
		mBack.enable(false);
		mBack.visible(true);

		//本棚
		mBookShelf = new BookShelf();
		add(mBookShelf);
		// The shelf is the only list enabled at start, so shelf picks are the first input in the
		// normal flow.
		mBookShelf.setPos(0, 0, 640, 960);
		mBookShelf.enable(true);
		mBookShelf.visible(true);
		// The event ids set here are matched by the same EventIdConfig names in onEvent.
		mBookShelf.setEventId(EventIdConfig.EVENT_ID_BACK_NUMBER_SHELF);

		//キャプション
		mCaption = new BackNumberCaption();
		add(mCaption);
		mCaption.setPos(0, 0, 640, 960);
		mCaption.enable(false);
		mCaption.visible(true);

		//メニューボタン
		mMenuButton = new BackNumberMenuButton();
		add(mMenuButton);
		mMenuButton.setPos(0, 0, 640, 960);
		mMenuButton.enable(true);
		mMenuButton.visible(true);
		mMenuButton.setEventId(EventIdConfig.EVENT_ID_BACK_NUMBER_MENU_BUTTON);

		//小窓
		mMessageWindow = new SmallMessageWindow();
		add(mMessageWindow);
		// The message window keeps the full 640 by 960 size but is offset downward by the
		// message-window constants.
		mMessageWindow.setPos(POS_X_MESSAGE_WINDOW,	POS_Y_MESSAGE_WINDOW, 640, 960);
		mMessageWindow.enable(true);
		mMessageWindow.visible(true);
		mMessageWindow.setChracterId(TALK_CHARA_ID);

		//問題集リスト
		mPuzzleListWindow = new PuzzleListWindow();
		add(mPuzzleListWindow);
		// x = 640 parks the puzzle list just past the right edge of the 640-wide layout. The event
		// handlers bring it in with setSlidePos and show.
		mPuzzleListWindow.setPos(640,	0, 640, 960);
		mPuzzleListWindow.enable(false);
		mPuzzleListWindow.visible(false);
		mPuzzleListWindow.setEventId(EventIdConfig.EVENT_ID_BACK_NUMBER_PUZZLE_LIST);

		//ダウンロードリスト
		mDlListWindow = new BackNumberDownloadListWindow();
		add(mDlListWindow);
		mDlListWindow.setPos(640, 0, 640, 960);
		mDlListWindow.enable(false);
		mDlListWindow.visible(false);
		mDlListWindow.setEventId(EventIdConfig.EVENT_ID_BACK_NUMBER_DOWNLOAD_LIST);

		//号数選択ダイアログ
		mBackNumberDialog = new BackNumberDialog();
		add(mBackNumberDialog);
		mBackNumberDialog.setPos(640, 0, 640, 960);
		mBackNumberDialog.enable(false);
		mBackNumberDialog.visible(false);
		mBackNumberDialog.setEventId(EventIdConfig.EVENT_ID_BACK_NUMBER_BOOK_DIALOG);

		//ダイアログ
		mDialog = new Dialog();
		add(mDialog);
		mDialog.enable(false);
		mDialog.visible(false);
		mDialog.setEventId(EventIdConfig.EVENT_ID_BACK_NUMBER_DIALOG);
		// The medal artwork for ranking dialogs comes from the image slot loaded at DF_IMG_IF.
		mDialog.setMedalSlice(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)));

		//メッセージ取得
		Db db = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE));
		// Trial mode takes priority over shelf contents. Otherwise an empty shelf (book count 0 or
		// less) gets its own message.
		if(core.isTrial()){
			mMessageWindow.setMessage(db.getStr(DbH.DB_BOOK_TRIAL_VER, 0));
		}else{
			if(core.getApp().getShelfData().getBookNum() <= 0){
				mMessageWindow.setMessage(db.getStr(DbH.DB_BOOK_BOOK_EMPTY, 0));
			}else{
				mMessageWindow.setMessage(db.getStr(DbH.DB_BOOK_BOOK_STANDARD, 0));
			}
		}

		// 本の平均クリア率を算出
		for(int i = 0; i < core.getApp().getShelfData().getBookNum(); i++){
			core.getApp().getShelfData().getBookData(i).clacClearRateAverage();
		}


		//ラリー中フラグがtrueの場合
		if(core.getApp().gIsPlayRally){
			//本棚を選択不可
			mBookShelf.enable(false);

			// During a rally the shelf and menu stay disabled and hidden, so the puzzle list for
			// the rally's book is the only input.
			mMenuButton.enable(false);

			mMenuButton.visible(false);

			mPuzzleListWindow.loadPuzzleData(core.getApp().getRallyData().getBookData());

			mPuzzleListWindow.enable(true);

			mPuzzleListWindow.visible(true);

			if(core.getApp().gIsPlayPazzleAfter){
				mPuzzleListWindow.setSelectPuzzleIdx(core.getApp().gPlayPuzzleNo);
			}

			mMessageWindow.setChracterId(core.getApp().gPartnerCharId);

			// The text is a %d template filled with the book's uniqueId. For uniqueId 999 or
			// above, the literal text 第%d号 is replaced instead, so the trial book is named without
			// a number. For uniqueId 12, String.format writes 12 in place of %d.
			String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_CHARA)).getStr(DbH.DB_BOOK_PUZZLE_SELECT_NORMAL_PUZZLE, core.getApp().gPartnerCharId);

			if(core.getApp().getRallyData().getBookData().uniqueId >= 999){
				// replaceAll takes a regular expression, but this pattern has no metacharacters,
				// so it matches the literal placeholder text.
				mes = mes.replaceAll("第%d号", "お試し問題");
			}else{
				mes = String.format(mes, core.getApp().getRallyData().getBookData().uniqueId);
			}

			mMessageWindow.setMessage(mes);

			mMessageWindow.startMessage();
		}else if(core.getApp().gIsPlayPazzleAfter){
			//問題から帰ってきた場合は、続きからを選択した状態にする。

			//本棚を選択不可
			mBookShelf.enable(false);
			// Restoring the shelf selection to gPlayBookIdx matters because later reads such as
			// setBookSelectMessage and the delete path use getSelectBookIdx.
			mBookShelf.setSelectBookIdx(core.getApp().gPlayBookIdx);

			mMenuButton.enable(false);

			mMenuButton.visible(false);

			// The puzzle list reloads the book that was being played, chosen by the saved shelf
			// index rather than by uniqueId.
			mPuzzleListWindow.loadPuzzleData(core.getApp().getShelfData().getBookData(core.getApp().gPlayBookIdx));

			mPuzzleListWindow.enable(true);

			mPuzzleListWindow.visible(true);

			mPuzzleListWindow.setSelectPuzzleIdx(core.getApp().gPlayPuzzleNo);

			mMessageWindow.setChracterId(core.getApp().gPartnerCharId);

			String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_CHARA)).getStr(DbH.DB_BOOK_PUZZLE_SELECT_NORMAL_PUZZLE, core.getApp().gPartnerCharId);

			if(core.getApp().getShelfData().getBookData(mBookShelf.getSelectBookIdx()).uniqueId >= 999){
				mes = mes.replaceAll("第%d号", "お試し問題");
			}else{
				mes = String.format(mes, core.getApp().getShelfData().getBookData(mBookShelf.getSelectBookIdx()).uniqueId);
			}

			mMessageWindow.setMessage(mes);

			mMessageWindow.startMessage();

			//ボタンの選択を復帰させる
			mBackNumberDialog.setType(BackNumberDialog.TYPE_PLAY);

		}

		core.openSound(AppMain.SND_BGM, "bgm_choice.ogg");

		// Cleared after use, so a later open of this phase without a puzzle in between starts from
		// the shelf.
		core.getApp().gIsPlayPazzleAfter = false;

		// PC_INIT starts the BGM opened just above and begins the idle timer on the first onProc.
		joinPc(PC_INIT);
	}

	/**
	 * フェーズの終了
	 */
	@Override
	protected void onClose() {
		Log.i("[PhaseBook::onClose]");

		// The listener is dropped before anything is released, so no late callback can call joinPc
		// on a closing phase.
		core.getApp().gNetwork.setListener(null);

		if(mDf != null){
			// The DataFrame is the only member with an explicit release. The component references
			// are only nulled.
			mDf.release();
			mDf = null;
		}


		if(mBack != null){
			mBack = null;
		}

		if(mBookShelf != null){
			mBookShelf = null;
		}

		if(mCaption != null){
			mCaption = null;
		}

		if(mMenuButton != null){
			mMenuButton = null;
		}

		if(mMessageWindow != null){
			mMessageWindow = null;
		}

		if(mPuzzleListWindow != null){
			mPuzzleListWindow = null;
		}

		if(mDlListWindow != null){
			mDlListWindow = null;
		}

		if(mBackNumberDialog != null){
			mBackNumberDialog = null;
		}

		if(mDialog != null){
			mDialog = null;
		}

	}

	/**
	 * アップデート処理
	 */
	@Override
	protected void onProc(int pc) {

		switch(pc){

		case PC_INIT:

			// PC_INIT runs once per open and then hands over to PC_PROC.
			core.getApp().playBgm(AppMain.SND_BGM);

			startIdleTimer();

			mMessageWindow.startMessage();

			gotoPc(PC_PROC);

			break;

		case PC_PROC:
			// The idle counter goes up one per frame only while no finger is down, and any touch
			// resets it to 0. With FPS 30, the integer quotient first passes IDLE_TIMER (20) at
			// frame 630 (630 / 30 = 21), about 21 seconds.
			if(core.getTouchCount() == 0){
				if(mIsUpdateIdleTimer){
					mIdleTimer++;
					//メッセージ更新
					if(mIdleTimer / AppConfig.FPS > IDLE_TIMER){
						// The idle message follows whichever window is enabled, checked in order:
						// download list, then puzzle list, and otherwise the shelf.
						if(mDlListWindow.isEnable()){
							setDownloadIdleMessage();
						}else if(mPuzzleListWindow.isEnable()){
							setPartnerIdleMessage();
						}else{
							setBookIdleMessage();
						}
						// Resetting after each message means the next idle message needs another
						// full interval.
						mIdleTimer = 0;
					}
				}
			}else{
				mIdleTimer = 0;
			}
			break;

		//書庫へ
		case PC_RETURN:
			core.getApp().playSe(AppMain.SND_SE_CANCEL);
			core.setTransition(0,20);
			changePhase(AppMain.PHASE_MENU);
			break;

		case PC_DL_LIST_INIT:
			{
				// The dialog takes no input while the request is pending. It is re-enabled on
				// success in onConnectEnded or by the OK of the list error dialog.
				mBackNumberDialog.enable(false);

				//DL選択当選時
				//ダウンロードリスト取得する
				int searchCriteria = 0;

				// The button the user picked in the TYPE_DL dialog is sent as-is as the list
				// search criteria.
				searchCriteria = mBackNumberDialog.getSelectButtonId();

				core.getApp().gNetwork.connectGetBackNumberList(searchCriteria);
				// PC_CONNECT_WAIT idles until onConnectEnded joins PC_DL_LIST or
				// PC_DL_LIST_ERROR_INIT.
				joinPc(PC_CONNECT_WAIT);
			}

			break;

		case PC_DL_LIST:
			{
				String mes = "";
				// setDlList parses the list response and returns the clamped count, which picks
				// the message: 0 gives the no-downloads text.
				int dlCount = setDlList();
				if(dlCount > 0){
					mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_STANDARD, 0);
				}else{
					mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_NONE, 0);
				}
				mMessageWindow.setMessage(mes);
				mMessageWindow.startMessage();
				mDlListWindow.show();
				joinPc(PC_PROC);
			}
			break;

		case PC_BOOK_CREATE_INIT:
			{
				Log.i("冊子作成（通信）初期化");

				// The list is locked during the quiz request. It is unlocked in PC_BOOK_DL or by
				// the OK of a download error dialog.
				mDlListWindow.enable(false);

				//DLボタン選択
				core.getApp().gNetwork.connectGetQuiz(mDlListWindow.getSelectBookId(), false);
				joinPc(PC_CONNECT_WAIT);
			}
			break;

		case PC_BOOK_CREATE:
			{
				// createBookData must run before the next request, because it and the URL read
				// below both use the same quiz response. It also sets mSaveShelfIdx, which
				// PC_BOOK_DL_ERROR_INIT uses to remove the new shelf entry if the book download
				// fails.
				createBookData(mDlListWindow.getSelectBookId());
				String[] receiveStrList = core.getApp().gNetwork.getResponseDataToStringArray();
				// Element 1 of the quiz response is taken as the book binary's URL.
				String url = receiveStrList[1];

				//DLつづき。
				core.getApp().gNetwork.connectGetBook(url);
				joinPc(PC_CONNECT_WAIT);

			}
			break;

		case PC_BOOK_DL_INIT:
			break;

		case PC_BOOK_DL:
			{
				String mes = "";
				// Bit 1 marks the list entry as owned, the same bit setDlList sets for ids already
				// on the shelf.
				mDlListWindow.getDlList(mDlListWindow.getSelectIdx()).upDateBook |= 1;
				mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_COMPLETE, 0);
				mMessageWindow.setMessage(mes);
				mMessageWindow.startMessage();

				//問題バイナリ保存
				core.saveLocalFile("quiz_" + mDlListWindow.getSelectBookId()  + ".dat", core.getApp().gNetwork.getResponseData());

				//ダウンロードカウントを加算
				core.getApp().getSystemData().addDownloadCount();

				//プレイヤーデータのセーブ
				core.getApp().getSystemData().savePlayerData();

				//アンロック処理
				core.getApp().checkUnlockRecordDownloadNum();

				// The list is unlocked only after the file save, the count update and the player
				// data save are done.
				mDlListWindow.enable(true);
				joinPc(PC_PROC);

			}

			break;

		case PC_RANKING_INIT:
			{
				//ランキング。
				mBackNumberDialog.enable(false);

				// Only ids of 999 or above go on to PC_RANKING, which shows the fixed no-ranking
				// text for the trial book. Any other id returns to PC_PROC here.
				int qn = core.getApp().getShelfData().getBookData(
						mBookShelf.getSelectBookIdx()).uniqueId;

				if(qn >= 999){
					joinPc(PC_RANKING);
					break;
				}
				joinPc(PC_PROC);
			}
			break;

		case PC_RANKING:
			{
				String message;
				String mes;

				if(core.getApp().getShelfData().getBookData(
						mBookShelf.getSelectBookIdx()).uniqueId >= 999){
					message = "\n「お試し問題」に\nランキング結果はありません。";
					mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_TRAIAL_RANKING, 0);
				}else{
					mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_RANKING, 0);
					// setWeeklyRankingResult reads the last network response and also sets the
					// dialog's medal before the text is shown.
					message = setWeeklyRankingResult();
				}

				mDialog.setDialog(message, Dialog.TYPE_OK);
				mDialog.show();

				mMessageWindow.setMessage(mes);
				mMessageWindow.startMessage();

				// The OK handler for PC_RANKING_WAIT re-enables the number dialog but leaves the
				// process code unchanged.
				joinPc(PC_RANKING_WAIT);
			}
			break;

		case PC_RANKING_WAIT:
			break;

		case PC_BOOK_DELETE_INIT:
			{
				// Books with uniqueId 999 or above get a shorter prompt. Other books also warn
				// that their clear state will not be kept.
				if(core.getApp().getShelfData().getBookData(
						mBookShelf.getSelectBookIdx()).uniqueId >= 999){
					mDialog.setDialog("\nこの問題集を削除します。\n削除しますか？", Dialog.TYPE_YESNO);
				}else{
					mDialog.setDialog("この問題集を削除します。\n※削除された問題のクリア状況などは、\n保存されません。削除しますか？", Dialog.TYPE_YESNO);
				}

				mDialog.show();
				// YES joins PC_BOOK_DELETE, and NO re-enables the number dialog and returns to
				// PC_PROC.
				joinPc(PC_BOOK_DELETE_WAIT);

			}

			break;

		case PC_BOOK_DELETE_WAIT:
			break;

		case PC_BOOK_DELETE:
			{
				// The file name is read from the selected book before deleteBookData runs, so it
				// names the file of the book being removed.
				String filename = "quiz_" +core.getApp().getShelfData().getBookData(
						mBookShelf.getSelectBookIdx()).uniqueId + ".dat";

				// A failed file deletion is only logged, and the shelf entry is removed either
				// way.
				if(core.deleteFile(filename)){
					Log.i("問題バイナリ削除成功：" + filename);
				}else{
					Log.i("問題バイナリ削除失敗：" + filename);
				}

				core.getApp().getShelfData().deleteBookData(mBookShelf.getSelectBookIdx());

				// The number dialog is sent back toward the right edge, and the shelf becomes the
				// active input again.
				mBackNumberDialog.setSlidePos(640, 0);
				mBackNumberDialog.hidden();

				mBookShelf.initSelectBook();
				mBookShelf.enable(true);
				mMenuButton.show();

				String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_BOOK_DELETE_COMPLETE, 0);
				// The completion text is a format string filled with the shelf's book count after
				// the deletion.
				mes = String.format(mes, core.getApp().getShelfData().getBookNum());
				mMessageWindow.setMessage(mes);

				mMessageWindow.startMessage();

				joinPc(PC_PROC);
			}
			break;

		// PC_CONNECT_WAIT does nothing, and only onConnectEnded moves the machine out of it.
		case PC_CONNECT_WAIT:
			break;

		case PC_DL_LIST_ERROR_INIT:
			{
				mDialog.setDialog("\nダウンロードリストを\n取得できませんでした。", Dialog.TYPE_OK);
				mDialog.show();

				joinPc(PC_DL_LIST_ERROR);
			}
			break;

		case PC_DL_LIST_ERROR:
			break;

		case PC_BOOK_CREATE_ERROR_INIT:
			{
				mDialog.setDialog("\n\nダウンロードに失敗しました。", Dialog.TYPE_OK);
				mDialog.show();
				joinPc(PC_BOOK_CREATE_ERROR);

			}
			break;

		case PC_BOOK_CREATE_ERROR:
			break;

		case PC_BOOK_DL_ERROR_INIT:
			{

				// mSaveShelfIdx still points at the slot createBookData filled for this download,
				// so removing it undoes the half-finished book.
				core.getApp().getShelfData().deleteBookData(mSaveShelfIdx);

				mDialog.setDialog("\n\nダウンロードに失敗しました。", Dialog.TYPE_OK);
				mDialog.show();
				joinPc(PC_BOOK_DL_ERROR);
			}
			break;

		case PC_BOOK_DL_ERROR:
			break;

		case PC_RANKING_ERROR_INIT:
			{
				mDialog.setDialog("\n週間ランキング結果を\n取得できませんでした。", Dialog.TYPE_OK);
				mDialog.show();

				joinPc(PC_RANKING_ERROR);
			}
			break;

		case PC_RANKING_ERROR:
			break;

		}

	}

	/**
	 * 描画処理
	 */
	@Override
	protected void onDraw(Graphics g, int pc) {

	}

	/**
	 * イベント通知のオーバーライド
	 */
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		// Handled events stay consumed. Each branch that does not act sets this flag to false so
		// the event can go elsewhere.
		boolean isEventComsumed = true;

		switch(eventId){
		//本棚関連
		case EventIdConfig.EVENT_ID_BACK_NUMBER_SHELF:
			switch(wParam){

			//終了ボタン
			case BookShelf.EVENT_DECIDE:

				core.getApp().playSe(AppMain.SND_SE_OK);

				mMenuButton.hidden();
				mBookShelf.enable(false);
				mMenuButton.hidden();
				// A shelf pick opens the number dialog in TYPE_PLAY mode, which later leads to the
				// play or delete branches.
				mBackNumberDialog.setType(BackNumberDialog.TYPE_PLAY);
				mBackNumberDialog.setSlidePos(640,	0);
				mBackNumberDialog.show();

				break;

			//本を持っているときのキャンセルボタン
			case BookShelf.EVENT_CHANGE:

				core.getApp().playSe(AppMain.SND_SE_FORCUS);

				setBookSelectMessage();

				break;

			default:
				isEventComsumed = false;
				break;

			}
			break;

		//メニューボタン
		case EventIdConfig.EVENT_ID_BACK_NUMBER_MENU_BUTTON:
			switch(wParam){

			//終了ボタン
			case BackNumberMenuButton.EVENT_RETURN:

				core.getApp().playSe(AppMain.SND_SE_CANCEL);

				mMenuButton.enable(false);

				mBookShelf.enable(false);

				// PC_RETURN plays the cancel sound and changes to the menu phase on the next
				// onProc.
				joinPc(PC_RETURN);

				break;

			//ダウンロードリストボタン
			case BackNumberMenuButton.EVENT_DECIDE:
				{
					// When the shelf already holds BOOK_MAX_NUM books, the download dialog is not
					// opened. The button is reset and the full-shelf text is shown instead.
					if(core.getApp().getShelfData().getBookNum() >= ShelfData.BOOK_MAX_NUM){
						mMenuButton.resetDlButton();
						//集定数を超えているので、表示しない
						String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_BOOK_FULL, 0);
						mMessageWindow.setMessage(mes);
						mMessageWindow.startMessage();
					}else{
						core.getApp().playSe(AppMain.SND_SE_OK);

						mBookShelf.enable(false);
						mMenuButton.hidden();
						// TYPE_DL tells the number dialog's OK handler to start a list download
						// instead of the play or delete choice.
						mBackNumberDialog.setType(BackNumberDialog.TYPE_DL);
						mBackNumberDialog.setSlidePos(640,	0);
						mBackNumberDialog.show();

						String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DIALOG_WAIT, 0);
						mMessageWindow.setMessage(mes);
						mMessageWindow.startMessage();

					}
				}
				break;

			default:
				isEventComsumed = false;
				break;
			}
			break;

		//号数選択
		case EventIdConfig.EVENT_ID_BACK_NUMBER_BOOK_DIALOG:
			switch(wParam){

			//OKボタン
			case BackNumberDialog.EVENT_DECIDE:
				{
					String mes = "";
					core.getApp().playSe(AppMain.SND_SE_OK);
					// The dialog type chosen when it was opened decides the meaning of OK: a list
					// download for TYPE_DL, and otherwise the button id chooses play or delete.
					if(mBackNumberDialog.getType() == BackNumberDialog.TYPE_DL){
						//DL選択
						joinPc(PC_DL_LIST_INIT);
					}else{
						//本の選択

						switch(mBackNumberDialog.getSelectButtonId()){
						//問題つづき
						case BackNumberDialog.BTN_ID_BOOK_PLAY:

							//問題選択ウィンドウ処理へ

							mCaption.setSlidePos(-640,0);
							// Caption and dialog slide toward x = -640 while the puzzle list comes
							// in from x = 640, so the screen moves left one page.
							mCaption.hidden();

							mBackNumberDialog.setSlidePos(-640,	0);
							mBackNumberDialog.hidden();

							mPuzzleListWindow.loadPuzzleData(core.getApp().getShelfData().getBookData(
									mBookShelf.getSelectBookIdx()));
							mPuzzleListWindow.setSlidePos(640, 0);
							mPuzzleListWindow.show();

							mMessageWindow.setChracterId(core.getApp().gPartnerCharId);

							mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_CHARA)).getStr(DbH.DB_BOOK_PUZZLE_SELECT_NORMAL_PUZZLE, core.getApp().gPartnerCharId);

							if(core.getApp().getShelfData().getBookData(
									mBookShelf.getSelectBookIdx()).uniqueId >= 999){
								mes = mes.replaceAll("第%d号", "お試し問題");
							}else{
								mes = String.format(mes, core.getApp().getShelfData().getBookData(mBookShelf.getSelectBookIdx()).uniqueId);
							}

							mMessageWindow.setMessage(mes);
							mMessageWindow.startMessage();

							break;

						case BackNumberDialog.BTN_ID_BOOK_DELETE:

							// The dialog is locked until the YES/NO dialog answers.
							mBackNumberDialog.enable(false);
							joinPc(PC_BOOK_DELETE_INIT);

							break;

						}

					}
				}
				break;

			//キャンセルボタン
			case BackNumberDialog.EVENT_RETURN:
				{
					core.getApp().playSe(AppMain.SND_SE_CANCEL);

					mBackNumberDialog.setSlidePos(640,	0);
					mBackNumberDialog.hidden();

					mBookShelf.enable(true);
					mMenuButton.show();

					String mes = "";

					// The message chosen on cancel mirrors onOpen, but without the empty-shelf
					// case.
					if(core.isTrial()){
						mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_TRIAL_VER, 0);
					}else{
						mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_BOOK_STANDARD, 0);
					}
					mMessageWindow.setMessage(mes);
					mMessageWindow.startMessage();

				}
				break;

			//該当号なし
			case BackNumberDialog.EVENT_CHANGE:
				core.getApp().playSe(AppMain.SND_SE_FORCUS);
				// The focus sound plays, yet the event is passed on as not consumed.
				isEventComsumed = false;
				break;

			default:
				isEventComsumed = false;
				break;

			}
			break;
			//ダウンロードリスト
		case EventIdConfig.EVENT_ID_BACK_NUMBER_DOWNLOAD_LIST:
			switch(wParam){

			//DLボタン選択
			case BackNumberDownloadListWindow.EVENT_DECIDE:
				{
					core.getApp().playSe(AppMain.SND_SE_OK);
					// A full shelf or an id already on the shelf starts no download. The
					// EVENT_CHANGE message has already told the user why.
					if(core.getApp().getShelfData().getBookNum() >= ShelfData.BOOK_MAX_NUM
							|| isCheckHaveSpecifiedBook(mDlListWindow.getSelectBookId())){
						//揃定数を超えているので、選択している号と小窓の表示のみ行う
						isEventComsumed = false;
					}else{
						joinPc(PC_BOOK_CREATE_INIT);
					}
				}
				break;

			//号一覧のキャンセル
			case BackNumberDownloadListWindow.EVENT_RETURN:
				{
					core.getApp().playSe(AppMain.SND_SE_CANCEL);
					mDlListWindow.hidden();

					mBackNumberDialog.setSlidePos(-640,	0);
					mBackNumberDialog.show();

					mCaption.setSlidePos(-640,0);
					mCaption.show();

					String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DIALOG_WAIT, 0);
					mMessageWindow.setMessage(mes);
					mMessageWindow.startMessage();
				}
				break;

			//レコード選択（表示のみ
			case BackNumberDownloadListWindow.EVENT_CHANGE:
				{

					String mes;

					// The message checks go in order: full shelf first, then already owned, and
					// only then the medal value.
					if(core.getApp().getShelfData().getBookNum() >= ShelfData.BOOK_MAX_NUM){
						//集定数を超えているので、選択している号と小窓の表示のみ行う
						mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_BOOK_FULL, 0);
					}else if(isCheckHaveSpecifiedBook(mDlListWindow.getSelectBookId())){
						
						mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_GET_BOOK_BEFOR, 0);
					}else{

						// Medal values 1 to 4 each have their own message. Any other value, 0
						// included, gets the generic check text.
						switch(mDlListWindow.getDlList(mDlListWindow.getSelectIdx()).medal){
						case 1:
							mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_MEDAL_1, 0);
							break;

						case 2:
							mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_MEDAL_2, 0);
							break;

						case 3:
							mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_MEDAL_3, 0);
							break;

						case 4:
							mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_MEDAL_4, 0);
							break;

						default:
							mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_CHECK, 0);
							break;
						}
					}

					mMessageWindow.setMessage(mes);
					mMessageWindow.startMessage();

					core.getApp().playSe(AppMain.SND_SE_FORCUS);
					break;
				}

			//レコード選択外処理（データなしなど）
			case BackNumberDownloadListWindow.EVENT_CURSOR_MOVE:
				{
					String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_DL_STANDARD, 0);
					mMessageWindow.setMessage(mes);
					mMessageWindow.startMessage();

					break;
				}

			default:
				isEventComsumed = false;
				break;

			}
			break;

		//問題一覧
		case EventIdConfig.EVENT_ID_BACK_NUMBER_PUZZLE_LIST:
			switch(wParam){

			//解き始め（続き）決定
			case PuzzleListWindow.EVENT_DECIDE:
				//続きデータ
				if(mPuzzleListWindow.getBookData().pausePuzzleNo == mPuzzleListWindow.getSelectPuzzleIdx()){
					// Continue data is used only when the chosen puzzle is the paused one. This
					// branch never sets the flag to false.
					core.getApp().gIsUseContinueData = true;
				}
				core.getApp().playSe(AppMain.SND_SE_OK);

				// These globals pass the choice to the puzzle phase. gPlayBookIdx and
				// gPlayPuzzleNo are also what onOpen restores when the user comes back.
				core.getApp().gPlayBookUniqueId = mPuzzleListWindow.getBookData().uniqueId;
				core.getApp().gPlayBookIdx = mBookShelf.getSelectBookIdx();

				core.getApp().gPlayPuzzleNo = mPuzzleListWindow.getSelectPuzzleIdx();

				core.setTransition(0, 20);

				changePhase(AppMain.PHASE_PUZZLE);

				break;

			//問題一覧キャンセル
			case PuzzleListWindow.EVENT_RETURN:

				//ラリー中のリストからのキャンセル
				if(core.getApp().gIsPlayRally){
					// In a rally there is no shelf behind the list, so cancel leaves the phase
					// through PC_RETURN.
					joinPc(PC_RETURN);
				}else{
					core.getApp().playSe(AppMain.SND_SE_CANCEL);

					mCaption.setSlidePos(-640,0);
					mCaption.show();

					mPuzzleListWindow.setSlidePos(640, 0);
					mPuzzleListWindow.hidden();

					mBackNumberDialog.setSlidePos(-640,	0);
					mBackNumberDialog.show();

					//メッセージをオレノリメッセにする。
					mMessageWindow.setChracterId(TALK_CHARA_ID);

					setBookSelectMessage();
				}

				break;

			//レコード選択（表示のみ
			case PuzzleListWindow.EVENT_CHANGE:
				//小窓の表示のみ行う。
				core.getApp().playSe(AppMain.SND_SE_FORCUS);
				break;

			default:
				isEventComsumed = false;
				break;

			}

			break;
		//ダイアログ系
		case EventIdConfig.EVENT_ID_BACK_NUMBER_DIALOG:
			switch(wParam){

			//はいボタン
			case Dialog.EVENT_YES:
				//はいボタン処理
				joinPc(PC_BOOK_DELETE);
				break;

			//いいえボタン
			case Dialog.EVENT_NO:
				// NO restores the number dialog's buttons so the user can choose again.
				mBackNumberDialog.initPushButton();
				mBackNumberDialog.enable(true);
				joinPc(PC_PROC);
				break;

			//OKボタン
			case Dialog.EVENT_OK:
				// OK has several meanings, resolved by the waiting code the error or ranking path
				// joined before showing the dialog.
				switch(getPc()){
				case PC_DL_LIST_ERROR:
				case PC_RANKING_ERROR:
					//DL一覧表示へ
					mBackNumberDialog.initPushButton();
					mBackNumberDialog.enable(true);
					joinPc(PC_PROC);
					break;

				case PC_BOOK_CREATE_ERROR:
				case PC_BOOK_DL_ERROR:
					Log.i("ダイアログ終了");
					// Download errors unlock the list that PC_BOOK_CREATE_INIT locked, so the user
					// can retry.
					mDlListWindow.enable(true);
					joinPc(PC_PROC);
					break;

				//本の選択へ戻る
				case PC_RANKING_WAIT:
					// The ranking OK restores the dialog and the book message but leaves the
					// process code at PC_RANKING_WAIT.
					mBackNumberDialog.initPushButton();
					setBookSelectMessage();
					mBackNumberDialog.enable(true);
					break;

				default:
					setBookSelectMessage();
					mBackNumberDialog.enable(true);
					joinPc(PC_PROC);
					break;

				}
				break;

			default:
				isEventComsumed = false;
				break;

			}
			break;

		default:

			isEventComsumed = false;
			break;

		}

		return isEventComsumed;
	}

	/**
	 * キー操作のオーバーライド
	 */
	@Override
	protected boolean onKeyDown(int key) {
		switch(key){
		// Key code 1 is reported as handled, and every other key returns false.
		case 1:
			return true;
		}
		return false;
	}

	/**
	 * パートナ放置時のメッセージ設定
	 */
	private void setPartnerIdleMessage(){
		// Starting at LEAVE_1 keeps row 0, the greeting used when the puzzle list opens, out of the
		// draw, as long as getRand returns no negative value.
		String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_CHARA)).getStr(Util.getRand(3) + DbH.DB_BOOK_PUZZLE_SELECT_LEAVE_1, core.getApp().gPartnerCharId);
		mMessageWindow.setMessage(mes);
		mMessageWindow.startMessage();
	}

	/**
	 * ダウンロード放置時のメッセージ設定
	 */
	private void setDownloadIdleMessage(){
		// The row is DB_BOOK_DL_LEAVE_1 plus getRand(5), so the idle text is drawn from rows
		// counted from that id.
		String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(Util.getRand(5) + DbH.DB_BOOK_DL_LEAVE_1, 0);
		mMessageWindow.setMessage(mes);
		mMessageWindow.startMessage();
	}

	/**
	 * リスト選択時のメッセージ設定
	 */
	private void setBookIdleMessage(){
		// Same scheme as the download idle text, starting at DB_BOOK_BOOK_LEAVE_1.
		String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(Util.getRand(5) + DbH.DB_BOOK_BOOK_LEAVE_1, 0);
		mMessageWindow.setMessage(mes);
		mMessageWindow.startMessage();
	}

	/**
	 * 本選択時のメッセージ設定
	 */
	private void setBookSelectMessage(){
		String mes;
		// clearRateAverage picks the text: below 0 is unchallenged, 0 to 999 is in progress, and
		// 1000 or more is cleared. For example, 999 gives the continue text and 1000 gives the
		// clear text.
		int clearRate = core.getApp().getShelfData().getBookData(mBookShelf.getSelectBookIdx()).clearRateAverage;

		if(clearRate < 0){
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_BOOK_UNCHALLENGED, 0);
		}else if(clearRate < 1000){
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_BOOK_CONTINUE, 0);
		}else{
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_BOOK_BOOK_CLEAR, 0);

		}

		// The same uniqueId rule as onOpen: 999 or above replaces the placeholder, and otherwise
		// the id is formatted in.
		if(core.getApp().getShelfData().getBookData(mBookShelf.getSelectBookIdx()).uniqueId >= 999){
			mes = mes.replaceAll("第%d号", "お試し問題");
		}else{
			mes = String.format(mes, core.getApp().getShelfData().getBookData(mBookShelf.getSelectBookIdx()).uniqueId);
		}
		mMessageWindow.setMessage(mes);
		mMessageWindow.startMessage();

	}

	/**
	 * アイドルタイマのスタート
	 */
	private void startIdleTimer(){
		// Only PC_INIT starts the timer, and PC_PROC counts only while mIsUpdateIdleTimer is true.
		mIdleTimer = 0;
		mIsUpdateIdleTimer = true;
	}

	/**
	 * アイドルタイマのストップ
	 */
	private void stopIdleTimer(){
		// Resets the count and turns off idle counting until startIdleTimer runs again.
		mIdleTimer = 0;
		mIsUpdateIdleTimer = false;
	}

	/**
	 * 受信した号のリストをダウンロードリストに設定
	 * @return 取得した号のリスト数
	 */
	private int setDlList(){
		String[]  receiveStrList = core.getApp().gNetwork.getResponseDataToStringArray();

		// Layout: element 0 is skipped, element 1 is the book count, then 7 fields per book. The
		// count is clamped to the records that fit: with 16 elements, (16 - 2) / 7 = 2, so a
		// claimed count of 5 becomes 2 and a negative one becomes 0.
		int readIdx = 1;
		// Integer.parseInt throws NumberFormatException if the count field is not a number.
		int bookNum = Integer.parseInt(receiveStrList[readIdx++]);
		bookNum = Math.max(0, Math.min(bookNum, (receiveStrList.length - readIdx) / 7));

		// The window is told the count before getDlList(i) is filled for indices 0 to bookNum - 1.
		mDlListWindow.setBookNum(bookNum);

		for(int i = 0; i < bookNum; i++){
			//ループ1回読み取り

			//報酬決定テスト用問題名追加
			String testName = "テスト" + i + "号";

			int slotIdx = i % 5;

			// Per-record field order: id, name, ranking start, ranking end, search result, prize
			// time, medal. readIdx advances once per field.
			int bookIdx = Integer.parseInt(receiveStrList[readIdx++]);
			String bookName = receiveStrList[readIdx++];

			String rankingStartDate = receiveStrList[readIdx++];
			String rankingEndDate = receiveStrList[readIdx++];

			int searchResult = Integer.parseInt(receiveStrList[readIdx++]);

			String prizeTime = receiveStrList[readIdx++];

			int medal = Integer.parseInt(receiveStrList[readIdx++]);

			Log.i(bookIdx + "," + bookName + "," +rankingStartDate + "," +rankingEndDate + "," +searchResult + "," +prizeTime + "," + medal);

			Log.i(bookName + ":" + searchResult);

			mDlListWindow.getDlList(i).id = bookIdx;

			mDlListWindow.getDlList(i).dateRankingStart = rankingStartDate;
			mDlListWindow.getDlList(i).dateRankingEnd = rankingEndDate;

			// Bit 1 is set when any shelf book has the same uniqueId, which marks the entry as
			// already owned.
			for(int j = 0; j < core.getApp().getShelfData().getBookNum(); j++){
				if(mDlListWindow.getDlList(i).id == core.getApp().getShelfData().getBookData(j).uniqueId){
					mDlListWindow.getDlList(i).upDateBook |= 1;
				}
			}

			// Search result 1 sets bit 2, 2 sets bit 4 and 4 sets bit 8. These combine with bit 1,
			// so an owned entry with result 2 has upDateBook of 5 or more. Other results add no
			// bit.
			switch(searchResult){
			case 1:
				mDlListWindow.getDlList(i).upDateBook |= 2;
				break;

			case 2:
				mDlListWindow.getDlList(i).upDateBook |= 4;
				break;

			case 4:
				mDlListWindow.getDlList(i).upDateBook |= 8;
				break;

			default:
				break;
			}

			mDlListWindow.getDlList(i).setPrizeTime(prizeTime);

			mDlListWindow.getDlList(i).medal = medal;

		}

		return bookNum;
	}

	/**
	 * 本データ作成
	 * @param bookUniqueId 問題集ID
	 * @return 空きスロットに作成できた場合true
	 */
	private boolean createBookData(int bookUniqueId){
		boolean result = false;

		//空いているスロットを探す。
		mSaveShelfIdx = -1;
		// The first slot whose puzzleCount is 0 or less counts as empty. If none is found,
		// mSaveShelfIdx stays -1 and the method returns false without changing anything.
		for(int i= 0; i < ShelfData.BOOK_MAX_NUM; i++){
			if(core.getApp().getShelfData().getBookData(i).puzzleCount <= 0){
				//データなし
				mSaveShelfIdx = i;
				break;
			}
		}

		if(mSaveShelfIdx > -1){
			core.getApp().getShelfData().getBookData(mSaveShelfIdx).uniqueId = bookUniqueId;

			String[]  receiveStrList = core.getApp().gNetwork.getResponseDataToStringArray();

			// In the quiz response, element 2 is the puzzle count and the per-puzzle flags start
			// at element 3.
			int readIdx = 2;
			int puzzleNum = Integer.parseInt(receiveStrList[readIdx]);
			puzzleNum = Math.min(puzzleNum, core.getApp().getShelfData().getBookData(mSaveShelfIdx).uploadRate.length);
			// The count is clamped by uploadRate's length and by the elements present. With 8
			// elements, 8 - 1 - 2 = 5, so at most 5 flags are read from indices 3 to 7.
			puzzleNum = Math.max(0, Math.min(puzzleNum, receiveStrList.length - 1 - readIdx));

			core.getApp().getShelfData().getBookData(mSaveShelfIdx).puzzleCount = puzzleNum;
			for(int i = 0; i < puzzleNum; i++){
				String clearFg = receiveStrList[i + 1 + readIdx];
				// Only the exact string "1" counts as set, and every other value stores 0.
				core.getApp().getShelfData().getBookData(mSaveShelfIdx).uploadRate[i] = (byte)(clearFg.equals("1") ? 1 : 0);
				if(core.getApp().getShelfData().getBookData(mSaveShelfIdx).uploadRate[i] == 1){
					// Each set flag registers that puzzle of the book with the system data before
					// the upload data is saved below.
					core.getApp().getSystemData().setUploadPuzzle(bookUniqueId, i);
				}
			}

			//アップロード問題カウントをセーブ。
			core.getApp().getSystemData().saveUploadPuzzleData();

			//広場カウントをアップロード問題数まで引き上げる
			int upload_count = core.getApp().getSystemData().getUploadPuzzleCount();
			// The plaza count is only raised to the upload count, never lowered.
			if( upload_count > core.getApp().getSystemData().getPlazaCount()) {
				core.getApp().getSystemData().setPlazaCount(upload_count);
			}

			// The slot is saved and the book count raised only after uniqueId, puzzleCount and the
			// flags are all written.
			core.getApp().getShelfData().saveBookData(mSaveShelfIdx);

			core.getApp().getShelfData().addBookNum();

			result = true;

		}


		return result;
	}

	/**
	 * 指定した問題集IDを持っているかのチェック
	 * @param bookUniqueId 問題集ID
	 * @return 持っている場合true
	 */
	private boolean isCheckHaveSpecifiedBook(int bookUniqueId){
		boolean result = false;

		// The loop scans all BOOK_MAX_NUM slots and stops at the first match.
		for(int i= 0; i < ShelfData.BOOK_MAX_NUM; i++){
			if(core.getApp().getShelfData().getBookData(i).uniqueId == bookUniqueId){
				return true;
			}
		}

		return result;
	}

	/**
	 * 週間ランキング結果SET
	 * @return ランキング結果文字列
	 */
	private String setWeeklyRankingResult(){
		String[]  receiveStrList = core.getApp().gNetwork.getResponseDataToStringArray();

		// Ranking response layout: element 0 is skipped, then start, end, rank, total, time and
		// medal at indices 1 to 6.
		int readIdx = 1;

		String rankingStart = receiveStrList[readIdx++];
		String rankingEnd = receiveStrList[readIdx++];
		String rank = receiveStrList[readIdx++];
		String max = receiveStrList[readIdx++];
		String time = receiveStrList[readIdx++];
		String medal = receiveStrList[readIdx++];

		mDialog.setMedal(medal);

		String message = "開催期間\n" + rankingStart + "～" + rankingEnd + "\n順位";

		// Medal "0" means the user did not take part, so dashes replace the rank and no time is
		// shown.
		if(medal.equals("0")){
			//未挑戦
			message += "---/" + max + "\nタイム　ランキング未参加";
		}else{
			message += rank + "/" + max + "位\nタイム " + time;
		}

		return message;
	}

	@Override
	public void onConnectEnded(int connectId) {
		Log.v("[PhaseBook::onConnectEnded]");

		// 通信成功時
		if (!core.getApp().gNetwork.isError()) {
			Log.v("[PhaseBook::onConnectEnded] 通信成功！");

			switch(connectId){
			case CONNECT_ID_GET_QUIZ:
				//冊子作成へ
				joinPc(PC_BOOK_CREATE);
				break;

			case CONNECT_ID_GET_BACK_LIST:
				{
					//取得したリストのセットして一覧表示。
					mCaption.setSlidePos(-640, 0);
					mCaption.hidden();
					// The number dialog locked in PC_DL_LIST_INIT is re-enabled and then moved off
					// to the left while the download list takes over.
					mBackNumberDialog.enable(true);

					mBackNumberDialog.setSlidePos(-640,	0);
					mBackNumberDialog.hidden();

					joinPc(PC_DL_LIST);
				}
				break;

			case CONNECT_ID_GET_WEEKLY_RANKING:
				joinPc(PC_RANKING);
				break;

			case CONNECT_ID_GET_BOOK:
				//問題バイナリ保存へ
				Log.d("問題ダウンロード成功！" + core.getApp().gNetwork.getResponseData().length);
				// The response now holds the book binary, which PC_BOOK_DL saves to a file.
				joinPc(PC_BOOK_DL);
				break;

			default:
				break;
			}
		// 通信エラー発生時
		} else {
			Log.v("[PhaseLoading::onConnectEnded] 通信がキャンセルされました");

			switch(connectId){
			case CONNECT_ID_GET_QUIZ:
				//冊子作成エラーメッセージ
				joinPc(PC_BOOK_CREATE_ERROR_INIT);
				break;

			case CONNECT_ID_GET_BACK_LIST:
				//リスト取得エラーメッセージ
				joinPc(PC_DL_LIST_ERROR_INIT);
				break;

			case CONNECT_ID_GET_WEEKLY_RANKING:
				//ランキングエラーメッセージ
				joinPc(PC_RANKING_ERROR_INIT);
				break;

			case CONNECT_ID_GET_BOOK:
				//DLエラーメッセージ
				joinPc(PC_BOOK_DL_ERROR_INIT);
				break;

			default:
				// An error on a request id this phase does not know ends the app by changing to
				// PHASE_END.
				changePhase(AppMain.PHASE_END, 0);
				break;
			}

		}
	}

	@Override
	protected void onSuspend() {
		// The BGM is stopped on suspend and reopened on resume before it is played again.
		core.stopBgm();
	}

	@Override
	protected void onResume() {
		// The sound is opened again before playBgm because onSuspend stopped it.
		core.openSound(AppMain.SND_BGM, "bgm_choice.ogg");
		core.getApp().playBgm(AppMain.SND_BGM);
	}

}
