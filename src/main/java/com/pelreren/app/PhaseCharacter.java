/*
 * Shows a six-page character introduction screen. Each character has a CharacterIntroduction page,
 * and the screen also has a numbered caption, left and right arrows, a back button and a message
 * window with the current character's text. onOpen builds the components and loads the caption
 * images and intro table into a DataFrame, and onProc then steps through the PC_* states set by
 * joinPc. An arrow tap or a page event slides to the neighbouring page with wraparound, and
 * EVENT_MOVE_END in onEvent commits mPage and reloads the text. The back button (a tap, a
 * press-and-release pan, or key 1) leads through PC_RETURN to the menu phase.
 */
package com.pelreren.app;

import com.pelreren.app.component.CharacterIntroduction;
import com.pelreren.app.component.GeneralBack;
import com.pelreren.app.component.LargeMessageWindow;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

public class PhaseCharacter extends PhaseBase{

	// コルーチン
	private final int PC_INIT								= 0;
	/**
	 * Touch, pan and key input act only in PC_WAIT. onProc has no case for this state, so the
	 * phase idles here until input moves it on.
	 */
	private final int PC_WAIT								= 1;
	private final int PC_RIGHT_MOVE_INIT					= 2;
	private final int PC_LEFT_MOVE_INIT						= 3;
	/**
	 * onProc has no case for PC_MOVE_PROC either. The state is left only when onEvent receives
	 * EVENT_MOVE_END and joins PC_WAIT.
	 */
	private final int PC_MOVE_PROC							= 4;
	private final int PC_RETURN								= 5;

	// リソース
	private final int DF_IMG_START							= 0;
	/**
	 * These are DataFrame slot indices. The images take slots DF_IMG_START up to DF_IMG_END (0 and
	 * 1), the intro table takes slot 2, and DF_DB_MAX = 3 is the slot count passed to init.
	 */
	private final int DF_CAPTION_BG							= 0;					// 背景（キャプションのみ）
	private final int DF_CAPTION							= 1;					// インターフェイス画像
	private final int DF_IMG_END							= 2;
	private final int DF_DB_START							= 2;
	private final int DF_DB_INTRO							= 2;					// キャラクター紹介用
	private final int DF_DB_MAX								= 3;

	// キャラクター紹介表示
	private final int POS_X_MESSAGE_WINDOW					= 0;
	/**
	 * The window is 640 wide and spans y 768 to 768 + 192 = 960.
	 */
	private final int POS_Y_MESSAGE_WINDOW					= 768;
	private final int MESSAGE_WINDOW_HEIGHT					= 192;

	// 画像の表示座標
	private final int POS_X_CAPTION_BG						= 1;					// キャプション背景
	private final int POS_Y_CAPTION_BG						= 2;
	private final int POS_X_CAPTION							= 64;					// キャプション
	private final int POS_Y_CAPTION							= 40;
	private final int POS_X_CAPTION_NUM						= 512;
	private final int POS_Y_CAPTION_NUM						= 72;
	/**
	 * The arrow hit boxes are 96 × 96. The left one covers x 4–100, the right one x 544–640, and
	 * both cover y 372–468.
	 */
	private final int POS_X_CURSOR_L						= 4;
	private final int POS_X_CURSOR_R						= 544;
	private final int POS_Y_CURSOR							= 372;
	private final int CURSOL_WIDTH							= 96;
	private final int CURSOL_HEIGHT							= 96;
	/**
	 * The back button box covers x 36–188 and y 632–784.
	 */
	private final int POS_X_BUTTON_RETURN					= 36;
	private final int POS_Y_BUTTON_RETURN					= 632;
	private final int WIDTH_BUTTON_RETURN					= 152;
	private final int HEIGHT_BUTTON_RETURN					= 152;

	// キャラクター
	private final int CHARACTER_NUM							= 6;

	// リソースデータ
	private DataFrame mDf;
	private GeneralBack mBack;
	private CharacterIntroduction[] mCharaIntro;
	private LargeMessageWindow mMessageWindow;

	/**
	 * mPage is both the page on screen and the row read from the intro table. mNextMovePage holds
	 * the slide target until EVENT_MOVE_END. mIsPushReturnBtn marks a press still held on the back
	 * button and makes it draw pressed.
	 */
	private int mPage;
	private int mNextMovePage;
	private boolean mIsPushReturnBtn;

	public PhaseCharacter(){
		mDf = null;
		mBack = null;
		mCharaIntro = null;
		mMessageWindow = null;

		mPage = 0;
		mNextMovePage = 0;
		mIsPushReturnBtn = false;
	}

	@Override
	protected void onOpen() {
		Log.i("[PhaseCharacter::onOpen]");

		// 音声停止
		core.stopBgm();

		mDf = new DataFrame(core, core.getApp().getDataCache());

		// リソースの読込
		mDf.init(DF_DB_MAX);
		// This slot must be loaded before PC_INIT reads row mPage from it through mDf.getId.
		mDf.loadData(DF_DB_INTRO, 3, "db_chara_intro");

		// 背景の作成
		mBack = new GeneralBack();
		add(mBack);
		mBack.enable(false);
		mBack.visible(true);

		// 各キャラクター紹介の作成
		mCharaIntro = new CharacterIntroduction[CHARACTER_NUM];
		// Every page is created and loads its image now. Only page mPage (0 after construction)
		// starts enabled and visible; the move calls reveal the others.
		for(int i=0; i<CHARACTER_NUM; i++){
			mCharaIntro[i] = new CharacterIntroduction();
			add(mCharaIntro[i]);
			mCharaIntro[i].setPos(0, 0, getWidth(), getHeight());
			mCharaIntro[i].enable(false);
			mCharaIntro[i].visible(false);
			// Every page reports on the same id, the one onEvent listens for.
			mCharaIntro[i].setEventId(EventIdConfig.EVENT_ID_CHARACTER_INTRO);
			mCharaIntro[i].setCharacterId(i);
			mCharaIntro[i].loadImage();
		}
		mCharaIntro[mPage].enable(true);
		mCharaIntro[mPage].visible(true);


		// メッセージ表示用
		mMessageWindow = new LargeMessageWindow();
		add(mMessageWindow);
		mMessageWindow.setPos(POS_X_MESSAGE_WINDOW, POS_Y_MESSAGE_WINDOW, 640, MESSAGE_WINDOW_HEIGHT);
		mMessageWindow.enable(true);
		mMessageWindow.visible(true);
		// The window starts empty, and PC_INIT fills in the first character's text.
		mMessageWindow.setMessage("");
		mMessageWindow.startMessage();

		// リソースの読み込み
		mDf.loadData(DF_IMG_START + DF_CAPTION_BG, 1, "if_general_00");
		mDf.loadData(DF_IMG_START + DF_CAPTION, 1, "if_char_present_00");

		// サウンドオープン
		core.openSound(AppMain.SND_BGM, "bgm_menu_sub.ogg");

		// 初期化ロジックから
		joinPc(PC_INIT);
	}

	@Override
	protected void onClose() {
		Log.i("[PhaseCharacter::onClose]");

		// Only the DataFrame is released. The components are just dereferenced here.
		if(mDf != null){
			mDf.release();
			mDf = null;
		}

		if(mBack != null){
			mBack = null;
		}

		// 各キャラクター紹介の開放
		{
			for(int i=0; i<CHARACTER_NUM; i++){
				if(mCharaIntro[i] != null){
					mCharaIntro[i] = null;
				}
			}
		}
		if(mMessageWindow != null){
			mMessageWindow = null;
		}

		mCharaIntro = null;
	}

	@Override
	protected void onProc(int pc) {
		switch(pc){
		case PC_INIT:
			// The text is column 0 of row mPage in the intro table. The BGM, stopped in onOpen,
			// starts playing here.
			mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_INTRO)).getStr(mPage, 0));
			mMessageWindow.startMessage();

			core.getApp().playBgm(AppMain.SND_BGM);
			joinPc(PC_WAIT);
			break;

		case PC_RIGHT_MOVE_INIT:
			core.getApp().playSe(AppMain.SND_SE_FLICK);
			// This targets the previous page with wraparound: from page 0 the target becomes
			// CHARACTER_NUM - 1 = 5.
			mNextMovePage = mPage - 1;
			if(mNextMovePage < 0){
				mNextMovePage = CHARACTER_NUM - 1;
			}
			// mPage keeps the old index until the page reports EVENT_MOVE_END; meanwhile PC_MOVE_PROC
			// ignores taps, pans and the back key.
			mCharaIntro[mPage].hiddenToRight();
			mCharaIntro[mNextMovePage].showToRight();

			// The text stays blank during the slide until onEvent sets the new page's text.
			mMessageWindow.setMessage("");
			mMessageWindow.startMessage();

			joinPc(PC_MOVE_PROC);
			break;

		case PC_LEFT_MOVE_INIT:
			core.getApp().playSe(AppMain.SND_SE_FLICK);
			// This targets the next page with wraparound: from page 5 the target becomes 0.
			mNextMovePage = mPage + 1;
			if(mNextMovePage > CHARACTER_NUM - 1){
				mNextMovePage = 0;
			}
			mCharaIntro[mPage].hiddenToLeft();
			mCharaIntro[mNextMovePage].showToLeft();

			mMessageWindow.setMessage("");
			mMessageWindow.startMessage();

			joinPc(PC_MOVE_PROC);
			break;

		case PC_RETURN:
			core.getApp().playSe(AppMain.SND_SE_CANCEL);
			// The transition is set before changePhase so the switch to the menu uses it.
			core.setTransition(0, 20);

			// メニューへ戻る
			changePhase(AppMain.PHASE_MENU);

			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc) {
	}

	@Override
	protected void onDrawOverlay(Graphics g, int pc) {
		DataCache dc = core.getApp().getDataCache();
		Slice bgSlice = dc.getSlice(mDf.getId(DF_IMG_START + DF_CAPTION_BG));
		// Both slices are looked up every frame through the ids the DataFrame gave slots 0 and 1.
		Slice ifSlice = dc.getSlice(mDf.getId(DF_IMG_START + DF_CAPTION));

		// キャプションの描画
		bgSlice.drawAnime(g, 1, POS_X_CAPTION_BG, POS_Y_CAPTION_BG, 0, false);					// 背景
		ifSlice.drawAnime(g, 0, POS_X_CAPTION, POS_Y_CAPTION, 0, false);						// キャプション
		// The page number is 1-based, so mPage 0 draws 1 and mPage 5 draws 6, using frame 1 of the
		// caption slice.
		core.getApp().drawImageNum(g, ifSlice, 1, mPage + 1, POS_X_CAPTION_NUM, POS_Y_CAPTION_NUM, 1, 24, false);

		// Arrows are drawn only in PC_WAIT and PC_RETURN, so they vanish during PC_INIT and while
		// a slide runs. core.gCounter drives their animation.
		switch(pc){
		case PC_WAIT:
		case PC_RETURN:
			// 矢印の描画
			ifSlice.drawAnime(g, 2, POS_X_CURSOR_L, POS_Y_CURSOR, core.gCounter, false);		// 左カーソル
			ifSlice.drawAnime(g, 3, POS_X_CURSOR_R, POS_Y_CURSOR, core.gCounter, false);		// 右カーソル

			break;
		}

		// The back button is drawn in every state, and its pressed look follows mIsPushReturnBtn.
		core.getApp().drawBackButton(g, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN, mIsPushReturnBtn);
	}

	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		boolean ret = true;

		// Events with any other id return false, leaving them unhandled here.
		switch(eventId){
		case EventIdConfig.EVENT_ID_CHARACTER_INTRO:	// キャラクター紹介からのイベント
			switch(wParam){
			// These page events lead into the same move states that the arrow taps in onTap use.
			case CharacterIntroduction.EVENT_LEFT_MOVE:	// 右の封筒をタッチ（左に移動）
				joinPc(PC_LEFT_MOVE_INIT);
				break;
			case CharacterIntroduction.EVENT_RIGHT_MOVE:	// 左の封筒をタッチ（右に移動）
				joinPc(PC_RIGHT_MOVE_INIT);
				break;
			case CharacterIntroduction.EVENT_MOVE_END:	// 紙移動終了（ページ更新）
				// The slide target becomes the current page only now, so the caption number
				// changes when the slide ends.
				mPage = mNextMovePage;

				mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_INTRO)).getStr(mPage, 0));
				mMessageWindow.startMessage();

				joinPc(PC_WAIT);
				break;
			}
			break;
		default:
			ret = false;
		}

		return ret;
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean ret = false;

		// This starts a back-button press. onPan keeps or clears the flag as the finger moves and
		// returns on PAN_END, while onFrick clears it.
		switch(getPc()){
		case PC_WAIT:
			// 戻るボタンを押したか？
			if(checkPushReturnButton(x, y) == true){
				// The press starts only in PC_WAIT inside the button box, and returning true
				// consumes the touch.
				mIsPushReturnBtn = true;

				ret = true;
			}
			break;
		}

		return ret;
	}

	@Override
	protected boolean onFrick(int dx, int dy) {
		// A flick cancels a pending back-button press, so a flick that starts on the button does
		// not return to the menu.
		switch(getPc()){
		case PC_WAIT:
			// 画面に指が触れていても判定をキャンセルする
			mIsPushReturnBtn = false;
			break;
		}

		return false;
	}

	@Override
	protected boolean onTap(int x, int y) {
		boolean ret = false;

		// The back button is checked first. The left arrow shows the previous page through
		// PC_RIGHT_MOVE_INIT, and the right arrow shows the next page through PC_LEFT_MOVE_INIT.
		switch(getPc()){
		case PC_WAIT:
			// 戻るボタンを押したか？
			if(checkPushReturnButton(x, y) == true){
				joinPc(PC_RETURN);

				ret = true;
			}
			// 左をタッチしたか？
			else if(checkPushLeftLeafIcon(x, y) == true){
				joinPc(PC_RIGHT_MOVE_INIT);
				ret = true;
			}
			// 右をタッチしたか？
			else if(checkPushRightLeafIcon(x, y) == true){
				joinPc(PC_LEFT_MOVE_INIT);
				ret = true;
			}
			break;
		}

		return ret;
	}

	@Override
	protected boolean onKeyDown(int key) {
		// Key 1 is always reported as handled but triggers the return only in PC_WAIT. Other keys
		// return false.
		boolean ret = true;
		switch(key){
		case 1:			// 戻るボタン
			if(getPc() == PC_WAIT){
				joinPc(PC_RETURN);
			}
			break;
		default:
			ret = false;
			break;
		}

		return ret;
	}

	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		boolean ret = false;

		switch(getPc()){
		case PC_WAIT:
			// PAN_END with the flag still set returns at once. In any other case, the finger
			// position is checked again below.
			switch(state){
			case PAN_END:							// スワイプ：ジェスチャー終了
				// 戻るボタンを押されたか
				if(mIsPushReturnBtn == true){
					joinPc(PC_RETURN);
					return true;
				}
				break;
			}

			// 指がスライドしても、他の処理できるように指の位置によって処理する
			if(checkPushReturnButton(x+moveX, y+moveY) == false){
				// The flag clears once the current point leaves the box. For example, a press at
				// (100, 700) panned by moveX 120 reaches x 220, past 188, so releasing it does
				// nothing.
				mIsPushReturnBtn = false;
			}

			break;
		}

		return ret;
	}

	/**
	 * The box is passed as two corners, (36, 632) and (36 + 152, 632 + 152) = (188, 784).
	 */
	private boolean checkPushReturnButton(int x, int y){
		return Util.isHit(x, y, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN,
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
	}

	private boolean checkPushLeftLeafIcon(int x, int y){
		return Util.isHit(x, y, POS_X_CURSOR_L, POS_Y_CURSOR,
				POS_X_CURSOR_L + CURSOL_WIDTH, POS_Y_CURSOR + CURSOL_HEIGHT);
	}

	private boolean checkPushRightLeafIcon(int x, int y){
		return Util.isHit(x, y, POS_X_CURSOR_R, POS_Y_CURSOR,
				POS_X_CURSOR_R + CURSOL_WIDTH, POS_Y_CURSOR + CURSOL_HEIGHT);
	}

	/**
	 * The BGM stops on suspend. onResume opens the track again before playing it, as onOpen and
	 * PC_INIT do.
	 */
	@Override
	protected void onSuspend() {
		core.stopBgm();
	}

	@Override
	protected void onResume() {
		core.openSound(AppMain.SND_BGM, "bgm_menu_sub.ogg");

		core.getApp().playBgm(AppMain.SND_BGM);
	}



}
