package com.pelreren.app.component.menu;

import com.pelreren.app.DbH;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class RallyMenuButton extends Component {
	/** 選択イベント */
	public static final int EVENT_OK = 0;
	public static final int EVENT_NO = 1;
	
	// データフレームID
	private final int DF_IMG_START		= 0;
	private final int DF_IMG_IF			= DF_IMG_START + 0;
	private final int DF_IMG_MAX		= DF_IMG_START + 1;
	
	private final int DF_DB_START		= DF_IMG_MAX;
	private final int DF_DB_RALLY		= DF_DB_START + 0;
	private final int DF_DB_MAX			= DF_DB_START + 1;
	
	// 座標定義
	private final int POS_X_MES_WINDOW	= 0;
	private final int POS_Y_MES_WINDOW	= 19;
	private final int POS_X_BUTTON		= 143;
	private final int POS_Y_OK_BUTTON	= 640;
	private final int POS_Y_NO_BUTTON	= 772;
	private final int WIDTH_BUTTON		= 440;
	private final int HEIGHT_BUTTON		= 88;
	
	// アトリビュート
	private DataFrame mDf = null;
	
	private boolean mIsPushOkButton = false;	// OKボタン押下
	private boolean mIsPushNoButton = false;	// NOボタン押下
	
	/** コンストラクタ*/
	public RallyMenuButton() {
		mDf = null;
		mIsPushOkButton = false;
		mIsPushNoButton = false;
	}

	/**
	 * このコンポーネントをアクティブにする
	 */
	@Override
	protected void onOpen() {
		Log.i("[RallyMenuButton::onOpen]");
		
		// データ設定
		mDf = new DataFrame(core, core.getApp().getDataCache());
		// Image slot 0 and db slot 1 need DF_DB_MAX = 2 entries.
		mDf.init(DF_DB_MAX);
		mDf.loadData(DF_IMG_IF, 1, "if_enter_confirm_00");
		mDf.loadData(DF_DB_RALLY, 3, "db_rally");
	}
	
	/**
	 * このコンポーネントを解放する
	 */
	@Override
	protected void onClose() {
		Log.i("[RallyMenuButton::onOpen]");
		
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}

	/** 
	 * コンポーネント内の処理を行う
	 * @param pc : 処理コード
	 */
	@Override
	protected void onProc(int pc) {
		// キー押下時はNO扱い
		if (core.getKeyCount(1) > 0) sendEvent(EVENT_NO);
	}

	/** 
	 * 描画する
	 * @param g : グラフィックスコンテキスト
	 * @param pc : 処理コード
	 * @param ox : X原点座標
	 * @param oy : Y原点座標
	 */
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		Slice sl = dc.getSlice(mDf.getId(DF_IMG_IF));
		
		// ウィンドウ
		sl.drawAnime(g, 2, ox + POS_X_MES_WINDOW, oy + POS_Y_MES_WINDOW, 0, false);
		
		// OKボタン
		int btnId = 0;
		if (mIsPushOkButton) btnId = 1;
		sl.drawAnime(g, 0, ox + POS_X_BUTTON, oy + POS_Y_OK_BUTTON, btnId, false);
		
		// Noボタン
		btnId = 0;
		if (mIsPushNoButton) btnId = 1;
		sl.drawAnime(g, 1, ox + POS_X_BUTTON, oy + POS_Y_NO_BUTTON, btnId, false);
		
		// 文字描画
		g.setColor(0x00ffffff);
		// Titles are centred at half the 640 px width; all text comes from column 0 of the rally
		// db.
		core.drawString(g, dc.getDb(mDf.getId(DF_DB_RALLY)).getStr(DbH.DB_RALLY_CAPTION, 0), ox + 640 / 2, oy + 120, 65);
		core.drawWrapString(g, dc.getDb(mDf.getId(DF_DB_RALLY)).getStr(DbH.DB_RALLY_MESSAGE, 0), ox + 40, oy + 155, getWidth(), getHeight(), 17, 0, '\n');
		core.drawString(g, dc.getDb(mDf.getId(DF_DB_RALLY)).getStr(DbH.DB_RALLY_CAPTION_PUZZLE, 0), ox + 640 / 2, oy + 400, 65);
		core.drawString(g, core.getApp().getRallyData().getBookName(), ox + 640 / 2, oy + 435, 65);
		core.drawWrapString(g, dc.getDb(mDf.getId(DF_DB_RALLY)).getStr(DbH.DB_RALLY_CHECK, 0), ox + 40, oy + 485, getWidth(), getHeight(), 17, 0, '\n');
	}

	/** 
	 * タッチ開始処理
	 * @param x : タッチX座標値
	 * @param y : タッチY座標値
	 * @return true：イベント受付, false：イベント無視
	 */
	@Override
	protected boolean onTouchBegan(int x, int y) {
		// Only marks the button as pressed for drawing; the event comes from onTap or onFrick.
		// Returns false outside both buttons. Each touch clears the press of the one before.
		boolean result = true;
		reset();
		if (checkPushOkButton(x, y)) {
			mIsPushOkButton = true;
		} else if (checkPushNoButton(x, y)) {
			mIsPushNoButton = true;
		} else result = false;
		
		return result;
	}

	/** 
	 * タッチ処理
	 * @param x : タッチX座標値
	 * @param y : タッチY座標値
	 * @return true：イベント受付, false：イベント無視
	 */
	@Override
	protected boolean onTap(int x, int y) {
		boolean result = true;
		// A tap fires on position alone, without needing the pressed flag.
		if (checkPushOkButton(x, y)) {
			sendEvent(EVENT_OK);
		} else if (checkPushNoButton(x, y)) {
			sendEvent(EVENT_NO);
		} else result = false;
		
		return result;
	}

	@Override
	protected boolean onFrick(int x, int y, int dx, int dy) {
		boolean result = true;
		// A flick sends an event only if it began on a button (flag set in onTouchBegan) and ends
		// inside that same button; sliding off sends nothing.
		if (mIsPushOkButton && checkPushOkButton(x + dx, y + dy)) {
			sendEvent(EVENT_OK);
		} else if (mIsPushNoButton && checkPushNoButton(x + dx, y + dy)) {
			sendEvent(EVENT_NO);
		} else result = false;
		
		return result;
	}
	
	// OKボタン押下判定
	private boolean checkPushOkButton(int x, int y) {
		// OK hit box spans x 143 to 583 and y 640 to 728; the NO box uses the same x range and y
		// 772 to 860.
		return Util.isHit(x, y, 
				POS_X_BUTTON, 
				POS_Y_OK_BUTTON, 
				POS_X_BUTTON + WIDTH_BUTTON, 
				POS_Y_OK_BUTTON + HEIGHT_BUTTON);
	}
	
	// NOボタン押下判定
	private boolean checkPushNoButton(int x, int y) {
		return Util.isHit(x, y, 
				POS_X_BUTTON, 
				POS_Y_NO_BUTTON, 
				POS_X_BUTTON + WIDTH_BUTTON, 
				POS_Y_NO_BUTTON + HEIGHT_BUTTON);
	}
	
	/**
	 * ボタンをリセットする
	 */
	public void reset() {
		// Besides the next touch, nothing else here clears the pressed flags, so a button keeps
		// its pressed image until then.
		mIsPushOkButton = false;
		mIsPushNoButton = false;
	}
}
