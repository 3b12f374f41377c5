/*
 * Shows a partner status panel that slides in and out horizontally. It draws the partner's
 * character, level, skill, friendliness and cross power from app-wide values, and shows a partner
 * line in a child LargeMessageWindow. show and hidden start a Mover and set a process code; onProc
 * then follows the Mover each frame and, once it stops, switches the code and toggles the message
 * window. While the panel is open, an idle counter that any touch resets makes setMessage pick a
 * new random line. onOpen loads the images and the message table into a DataFrame, so show, hidden
 * and changePartnerImage need onOpen to have run first.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.PartnerData;
import com.pelreren.app.component.LargeMessageWindow;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Db;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PartnerStatusWindow extends Component {
	// 処理コード
	private final int PC_OPEN_MOVE			= 0;
	/**
	 * Process codes for onProc: OPEN_MOVE and CLOSE_MOVE follow the Mover, PC_OPEN runs the idle
	 * timer, and PC_CLOSE has no case there, so nothing runs once the panel is closed.
	 */
	private final int PC_OPEN				= 1;
	private final int PC_CLOSE_MOVE			= 2;
	private final int PC_CLOSE				= 3;
	
	// データフレームID
	private final int DF_IMG_START			= 0;
	/**
	 * Slot indexes into mDf: image slots 0 to 2, then the message table at 3, so DF_DB_MAX of 4 is
	 * the slot count passed to init.
	 */
	private final int DF_IMG_CAPTION_BG		= DF_IMG_START;
	private final int DF_IMG_IF				= DF_IMG_START + 1;
	private final int DF_IMG_CHARA			= DF_IMG_START + 2;
	private final int DF_IMG_MAX = 3;
	
	private final int DF_DB_START			= DF_IMG_MAX;
	private final int DF_DB_MESSAGE			= DF_DB_START;
	private final int DF_DB_MAX = DF_DB_MESSAGE + 1;
	
	// 座標定義
	private final int POS_X_CAPTION_BG			= 1;
	private final int POS_Y_CAPTION_BG			= 2;
	private final int POS_X_CAPTION				= 320;
	private final int POS_Y_CAPTION				= 74;
	private final int POS_X_MESSAGE_WINDOW		= 0;
	private final int POS_Y_MESSAGE_WINDOW		= 768;
	private final int MESSAGE_WINDOW_HEIGHT		= 192;
	private final int POS_X_CHARA				= 496;
	private final int POS_Y_CHARA				= 744;
	private final int POS_X_STATUS_WINDOW 		= 17;
	private final int POS_Y_STATUS_WINDOW 		= 322;
	private final int POS_X_ITEM_WINDOW			= 159;
	private final int POS_Y_ITEM_WINDOW			= 566;
	private final int POS_X_ICON				= 201;
	private final int POX_Y_ICON				= 579;
	private final int POS_X_NAME				= 216;
	private final int POS_Y_NAME				= 367;
	private final int POS_X_SKILL				= 217;
	private final int POS_Y_SKILL				= 472;
	private final int POS_X_FRIENDLY			= 261;
	private final int POS_Y_FRIENDLY			= 526;
	
	/**
	 * Passed as the width argument of every drawImageNum call, for level, skill level and cross
	 * power alike.
	 */
	private final int WIDTH_NUM					= 16;
	/**
	 * A level below PartnerData.LEVEL_MAX is drawn as one digit at 268; at or above it, two digits
	 * start 9 further left at 259.
	 */
	private final int POS_X_LEVEL_1_9			= 268;
	private final int POS_X_LEVEL_10			= 259;
	private final int POS_Y_LEVEL				= 421;
	
	private final int POS_X_SKILL_LV			= 313;
	private final int POS_Y_SKILL_LV			= 474;
	
	private final int POS_X_CROSS_POW			= 292;
	private final int POS_Y_CROSS_POW			= 592;
	
	// メッセージ状態
	private final int MES_TYPE_FRIENDY			= 0;
	/**
	 * setBeginingMessage is the only place that sets FRIENDY, while setMessage picks among LEVEL
	 * to LEAVE at random.
	 */
	private final int MES_TYPE_LEVEL			= 1;
	private final int MES_TYPE_CP				= 2;
	private final int MES_TYPE_SKILL			= 3;
	private final int MES_TYPE_LEAVE			= 4;
	
	// 待機タイマー
	private final int IDLE_TIMER				= 20;	// 待機時間
	
	// アトリビュート
	private DataFrame			mDf				= null;
	private Mover				mMover			= null;
	private LargeMessageWindow	mMessageWindow	= null;
	
	private int		mMessageType = 0;		// メッセージ状態
	/**
	 * Counts onProc frames spent in PC_OPEN with no touch; it is reset by a touch, by a message
	 * change, and by stopIdleTimer and startIdleTimer.
	 */
	private int		mIdleTimer = 0;			// 待機カウンタ
	/**
	 * stopIdleTimer clears this flag so the counter stays at 0; onOpen and startIdleTimer set it.
	 */
	private boolean	mIsUpdateIdleTimer = false;	// タイマー更新 , true：更新, false：非更新
	
	/** コンストラクタ */
	public PartnerStatusWindow() {
		mDf = null;
		mMover = null;
		mMessageWindow = null;
		
		mMessageType = 0;
		mIdleTimer = 0;
		mIsUpdateIdleTimer = false;
	}
	
	/** @see Component#onOpen() */
	@Override
	protected void onOpen() {
		Log.i("[PartnerStatusWindow::onOpen]");
		
		// データ設定
		mDf = new DataFrame(core, core.getApp().getDataCache());
		// Allocates the 4 slots given by DF_DB_MAX; every loadData index below must stay under it.
		mDf.init(DF_DB_MAX);
		mMover = new Mover();
		mMover.init();
		mDf.loadData(DF_IMG_CAPTION_BG, 1,		"if_general_00");
		mDf.loadData(DF_IMG_IF, 		1,		"if_partner_date_00");
		// One character image per partner: gPartnerCharId 0 loads "if_partner_date_ch01", and 11
		// loads "if_partner_date_ch12".
		String filename = String.format("if_partner_date_ch%02d", core.getApp().gPartnerCharId + 1);	// キャラクター
		mDf.loadData(DF_IMG_CHARA,		1,		filename);
		mDf.loadData(DF_DB_MESSAGE,		3,		"db_partner");
		
		// メッセージウィンドウ
		mMessageWindow = new LargeMessageWindow();											// メッセージウィンドウ
		add(mMessageWindow);
		mMessageWindow.setPos(POS_X_MESSAGE_WINDOW, 
							  POS_Y_MESSAGE_WINDOW, 
							  640, 
							  MESSAGE_WINDOW_HEIGHT);
		mMessageWindow.enable(true);
		mMessageWindow.visible(true);
		
		// 初回メッセージセット
		setBeginingMessage();
		
		// 待機タイマーセット
		mIsUpdateIdleTimer = true;
		
		// 処理コード実行
		joinPc(PC_OPEN);
	}
	
	/** @see Component#onClose() */
	@Override
	protected void onClose() {
		Log.i("[PartnerStatusWindow::onClose]");
		
		if (mDf != null) {
			// Releases the loaded images and table; mDf is set to null so a second onClose skips
			// this.
			mDf.release();
			mDf = null;
		}
		
		if (mMover != null) {
			mMover.release();
			mMover = null;
		}
		
		if (mMessageWindow != null) {
			// Only the reference is dropped here; the window was added as a child and is not
			// released by this method.
			mMessageWindow = null;
		}
	}

	/** @see Component#onProc(int) */
	@Override
	protected void onProc(int pc) {
		switch (pc) {
		// ウィンドウオープン時移動処理
		case PC_OPEN_MOVE:
			// When update() returns false the slide has ended: the message set in show, kept
			// disabled during the slide, is enabled and restarted, and the code moves to PC_OPEN.
			if (!mMover.update()) {
				mMessageWindow.enable(true);
				mMessageWindow.startMessage();
				joinPc(PC_OPEN);
			}
			
			// Runs after the check too, so the final Mover position is applied on the frame the
			// slide ends.
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			
			break;
		// ウィンドウオープン後処理
		case PC_OPEN:
			// Any touch resets the counter, so a new line only appears after an unbroken stretch
			// without touches.
			if (core.getTouchCount() == 0) {	// 待機状態時の処理
				// タイマーが動作中
				if (mIsUpdateIdleTimer) {
					mIdleTimer++;
					// 待機時間以上
					if (mIdleTimer / 30 > IDLE_TIMER) {
						setMessage();
						mIdleTimer = 0;
					}
				}
			} else {							// 何かしらの操作時の処理
				mIdleTimer = 0;		// カウンタを初期化
			}
			break;
		// ウィンドウクローズ時移動処理
		case PC_CLOSE_MOVE:
			// At the end of the slide-out, the panel and message window are hidden and the text is
			// cleared; PC_CLOSE has no case in this switch, so onProc does nothing further until
			// show runs again.
			if (!mMover.update()) {
				enable(false);
				visible(false);
				mMessageWindow.setMessage("");
				mMessageWindow.visible(false);
				joinPc(PC_CLOSE);
			}

			setPos(mMover.getX(), mMover.getY(), 640, 960);
			
			break;
		}
	}

	/** @see Component#onDraw(Graphics, int, int, int) */
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		Slice sl_bg = dc.getSlice(mDf.getId(DF_IMG_CAPTION_BG));
		Slice sl_if = dc.getSlice(mDf.getId(DF_IMG_IF));
		Slice sl_char = dc.getSlice(mDf.getId(DF_IMG_CHARA));
		
		// 背景
		sl_bg.drawAnime(g, 1, ox + POS_X_CAPTION_BG, oy + POS_Y_CAPTION_BG, 0, false);
		
		// キャラクター
		sl_char.drawAnime(g, 0, ox + POS_X_CHARA, oy + POS_Y_CHARA, core.gCounter, false);
		
		// 見出し
		sl_if.drawAnime(g, 0, ox + POS_X_CAPTION, oy + POS_Y_CAPTION, 0, false);
		
		// ステータスウィンドウ
		sl_if.drawAnime(g, 2, ox + POS_X_STATUS_WINDOW, oy + POS_Y_STATUS_WINDOW, 0, false);
		
		// アイテムウィンドウ
		sl_if.drawAnime(g, 1, ox + POS_X_ITEM_WINDOW, oy + POS_Y_ITEM_WINDOW, 0, false);
		
		// アイコン画像
		sl_if.drawAnime(g, 3, ox + POS_X_ICON, oy + POX_Y_ICON, core.getApp().gPartnerCharId, false);
		
		// 名前
		sl_if.drawAnime(g, 9, ox + POS_X_NAME, oy + POS_Y_NAME, core.getApp().gPartnerCharId, false);

		// レベル
		int lvX = POS_X_LEVEL_1_9, place = 1;
		if (PartnerData.LEVEL_MAX <= core.getApp().gPartnerLevel) {
			lvX = POS_X_LEVEL_10;
			place = 2;
		}
		core.getApp().drawImageNum(g, sl_if, 8, core.getApp().gPartnerLevel, ox + lvX, oy + POS_Y_LEVEL, place, WIDTH_NUM, true);
		
		// スキル名前
		sl_if.drawAnime(g, 10, ox + POS_X_SKILL, oy + POS_Y_SKILL, core.getApp().gPartnerCharId, false);
		
		// スキルレベル
		core.getApp().drawImageNum(g, sl_if, 8, core.getApp().getPartnerData().getSkillLevel(core.getApp().gPartnerCharId), ox + POS_X_SKILL_LV, oy + POS_Y_SKILL_LV, 1, WIDTH_NUM, false);
		
		// 親密度
		int friendly = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;
		// Friendliness is rounded up to tens and used as the frame of animation 11: 0 gives 0, and
		// 25 gives 3 because (25 + 9) / 10 = 3.
		sl_if.drawAnime(g, 11, ox + POS_X_FRIENDLY, oy + POS_Y_FRIENDLY, friendly, false);
		
		// クロスパワー
		core.getApp().drawImageNum(g, sl_if, 8, core.getApp().gCrossPower, ox + POS_X_CROSS_POW, oy + POS_Y_CROSS_POW, 3, WIDTH_NUM, true);
	}

	/**
	 * 仲間パラメータ画面表示
	 */
	public void show() {
		// Slides in from x -640, one panel width to the left, to 0; calling setPos right away
		// places the panel before the first onProc step.
		mMover.setPos(-640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);	// 補間移動開始
		setPos(mMover.getX(), mMover.getY(), 640, 960);	// ウィンドウセット
		enable(true);
		visible(true);
		
		// メッセージセット
		setBeginingMessage();
		// The message is set now, but the window stays disabled until PC_OPEN_MOVE finishes and
		// enables it.
		mMessageWindow.enable(false);
		mMessageWindow.visible(true);
		
		joinPc(PC_OPEN_MOVE);
	}
	
	/**
	 * 仲間パラメータ画面非表示
	 */
	public void hidden() {
		// Reverse of show: slides from 0 to -640, and the message window is disabled at once
		// rather than when the slide ends.
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(-640, 0, 15);	// 移動開始
		setPos(mMover.getX(), mMover.getY(), 640, 960);	// ウィンドウセット
		mMessageWindow.enable(false);
		
		joinPc(PC_CLOSE_MOVE);
	}
	
	/**
	 * パートナーイメージ変更
	 */
	public void changePartnerImage() {
		// Reloads only the character slot for the current gPartnerCharId, using the mDf created in
		// onOpen.
		String filename = String.format("if_partner_date_ch%02d", core.getApp().gPartnerCharId + 1);	// キャラクター
		mDf.loadData(DF_IMG_CHARA,		1,		filename);
	}
	
	/**
	 * メッセージセット
	 * @param mes : セット文字列
	 */
	public void setMessage(String mes) {
		// Replaces the text without calling startMessage, unlike the private overload; the idle
		// timer may later replace it.
		mMessageWindow.setMessage(mes);
	}
	
	// メッセージ初期値セット
	private void setBeginingMessage() {
		// Resetting the kind to FRIENDY makes the next random pick of any other kind count as a
		// change.
		mMessageType = MES_TYPE_FRIENDY;
		
		// The table row is the friendliness rounded up to tens, the same rounding onDraw uses, and
		// the column is the partner id; for example, friendliness 25 selects row 3.
		int friendly = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;
		mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(friendly + 0, core.getApp().gPartnerCharId));
		mMessageWindow.startMessage();
	}
	
	// メッセージセット
	private void setMessage() {
		// Picks a kind from MES_TYPE_LEVEL onward through Util.getRand; if it equals the current
		// kind, the line stays as it is, yet the caller still resets the timer.
		int type = Util.getRand(MES_TYPE_LEVEL, MES_TYPE_LEAVE + 1);
		
		// メッセージが変更されるとき
		if (mMessageType != type) {
			mMessageType = type;
			
			// メッセージ選択
			Db db = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE));
			String mes = "";
			switch (mMessageType) {
			case MES_TYPE_LEVEL:
				// Level buckets: up to 3 reads row 4, 4 to 6 row 5, 7 to 9 row 6, and anything
				// higher row 7; for example, level 5 reads row 5.
				if (core.getApp().gPartnerLevel <=  3) mes = db.getStr(4, core.getApp().gPartnerCharId);
				else if (core.getApp().gPartnerLevel <=  6) mes = db.getStr(5, core.getApp().gPartnerCharId);
				else if (core.getApp().gPartnerLevel <=  9) mes = db.getStr(6, core.getApp().gPartnerCharId);
				else mes = db.getStr(7, core.getApp().gPartnerCharId);
				
				break;
			case MES_TYPE_CP:
				// Cross power buckets: up to 10 reads row 8, 11 to 100 row 9, 101 to 300 row 10,
				// and anything above row 11.
				if (core.getApp().gCrossPower <= 10) mes = db.getStr(8, core.getApp().gPartnerCharId);
				else if (core.getApp().gCrossPower <= 100) mes = db.getStr(9, core.getApp().gPartnerCharId);
				else if (core.getApp().gCrossPower <= 300) mes = db.getStr(10, core.getApp().gPartnerCharId);
				else mes = db.getStr(11, core.getApp().gPartnerCharId);
				break;
			case MES_TYPE_SKILL:
				// Skill levels 0, 1 and 2 read rows 12, 13 and 14; any other value reads row 15.
				if (core.getApp().gPartnerSkillLevel == 0) mes = db.getStr(12, core.getApp().gPartnerCharId);
				else if (core.getApp().gPartnerSkillLevel == 1) mes = db.getStr(13, core.getApp().gPartnerCharId);
				else if (core.getApp().gPartnerSkillLevel == 2) mes = db.getStr(14, core.getApp().gPartnerCharId);
				else mes = db.getStr(15, core.getApp().gPartnerCharId);
				break;
			default:	// MES_TYPE_LEAVE など
				// Leave lines start at row 16, offset by Util.getRand(4).
				int id = Util.getRand(4) + 16;
				mes = db.getStr(id, core.getApp().gPartnerCharId);
				break;
			}
			
			// メッセージセット
			mMessageWindow.setMessage(mes);
			mMessageWindow.startMessage();
		}
	}
	
	/**
	 * タイマー停止
	 */
	public void stopIdleTimer() {
		// Both methods reset the counter, so after a restart the next line waits a full idle
		// period.
		mIdleTimer = 0;
		mIsUpdateIdleTimer = false;
	}
	
	/**
	 * タイマー再開
	 */
	public void startIdleTimer() {
		mIdleTimer = 0;
		mIsUpdateIdleTimer = true;
	}
}
