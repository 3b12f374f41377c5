/*
 * Draws the puzzle screen's bottom bar of four buttons (menu, hint, skill, mark) over a
 * background, along with the partner character icon and the cross-power count, and turns touches
 * on the bar into events. The touch handlers share four selection flags, which only choose the
 * pressed frame in onDraw, and mIsTap, which gates all input. onTouchBegan and onPan highlight the
 * column under the finger. A tap or the end of a drag sends the matching event and clears mIsTap,
 * so the bar ignores input until the owner calls tappable(true).
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class PuzzleMenuButton extends Component {
	// イベント種別
	public static final int EVENT_MENU  = 0;
	public static final int EVENT_HINT_LIST = 1;
	public static final int EVENT_SKILL = 2;
	public static final int EVENT_MARK  = 3;
	
	// データフレーム番号(文字画像)
	private final int DF_IMG_START = 0;
	private final int DF_IMG_INTERFACE = 0;
	private final int DF_IMG_BACK      = 1;
	private final int DF_IMG_MAX       = 2;
	// 画像ID
	private final int ID_MENU_BTN    = 0;
	private final int ID_HINT_BTN    = 1;
	private final int ID_SKILL_BTN   = 2;
	private final int ID_MARK_BTN    = 3;
	
	// ボタンタップ座標
	private final int BTN_TAP_Y      = 0;
	/**
	 * Hit area is the band y 0 to 150 inclusive, split into 160-wide columns: x up to 160 is menu,
	 * 161–320 hint, 321–480 skill and 481–640 mark. Positions right of 640 select nothing.
	 */
	private final int BTN_TAP_W      = 160;
	private final int BTN_TAP_H      = 150;
	
	// データフレーム
	private DataFrame mDf;
	// タップ
	private boolean mIsSelectMenu;    // 選択フラグ(メニュー)
	private boolean mIsSelectHint;    // 選択フラグ(ヒント)
	private boolean mIsSelectSkill;   // 選択フラグ(スキル)
	private boolean mIsSelectMark;    // 選択フラグ(しおり)
	/**
	 * Cleared whenever a button event is sent; while it is false every touch handler returns false
	 * and no button can be selected.
	 */
	private boolean mIsTap;           // タップ可能フラグ
	
	
	public PuzzleMenuButton() {
		mDf = null;
		mIsSelectMenu = false;
		mIsSelectHint = false;
		mIsSelectSkill = false;
		mIsSelectMark = false;
		// Starts true so the first touch works without a call to tappable.
		mIsTap = true;
	}
	
	// ------------
	// 各種イベント
	// ------------
	// 起動
	@Override
	protected void onOpen() {
		Log.i("[PazzleMenuButton::onOpen]");
		
		// データ読み込み
		mDf = new DataFrame(core, core.getApp().getDataCache());
		// Slot 0 holds the button sheet and slot 1 the bar background; onDraw reads both through
		// mDf, so it relies on onOpen having run.
		mDf.init(DF_IMG_MAX);
		mDf.loadData(DF_IMG_INTERFACE, 1, "if_gamemain_01");
		mDf.loadData(DF_IMG_BACK, 1, "if_gamemain_00");
 	}
	
	// 終了
	@Override
	protected void onClose() {
		Log.i("[PazzleMenuButton::onClose]");
		
		// データフレーム解放
		if(mDf != null) {
			// Nulled after release so a second close does nothing.
			mDf.release();
			mDf = null;
		}
	}
	
	// 制御
	@Override
	protected void onProc(int pc) {
	}
	
	// 描画
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		// Slices are looked up every frame from the ids the data frame gave the loaded images.
		Slice interfaceSlice = dc.getSlice(mDf.getId(DF_IMG_INTERFACE));
		Slice backSlice = dc.getSlice(mDf.getId(DF_IMG_BACK));
		
		// 背景
		backSlice.drawAnime(g, 5, ox, oy + 55, 0, false);
		
		// ボタンアイコン
		interfaceSlice.drawAnime(g, ID_MENU_BTN, ox - 8, oy, mIsSelectMenu ? 1 : 0, false);
		// Each button draws frame 1 while its selection flag is set and frame 0 otherwise, which
		// gives the pressed look.
		interfaceSlice.drawAnime(g, ID_HINT_BTN, ox + 140 + 12, oy, mIsSelectHint ? 1 : 0, false);
		interfaceSlice.drawAnime(g, ID_SKILL_BTN, ox + 160 + 152, oy, mIsSelectSkill ? 1 : 0, false);
		// Animation 4 takes gPartnerCharId as its frame, so the icon follows the current partner;
		// the cross-power number is drawn next to it from the same sheet.
		interfaceSlice.drawAnime(g, 4, ox + 314 + 10, oy + 55, core.getApp().gPartnerCharId, false);
		core.getApp().drawImageNum(g, interfaceSlice, 5, core.getApp().gCrossPower, ox + 383 + 12, oy + 63, 3, 21, true);
		interfaceSlice.drawAnime(g, ID_MARK_BTN, ox + 480 - 8, oy, mIsSelectMark ? 1 : 0, false);
	}
	
	// ドラッグ
	@Override
	protected boolean onPan(int type, int x, int y, int dx, int dy) {
		// The outer band check uses x and y as passed, while the inner one uses x+dx and y+dy. A
		// pan whose passed y is outside the band clears any selection and returns false.
		boolean ret = true;
		
		// Tap可能
		if( mIsTap && BTN_TAP_Y <= y && (BTN_TAP_Y + BTN_TAP_H) >= y ) {
			
			switch( type ){
				default:
					// While dragging, the selection follows the moved point to the column under
					// it; leaving the band drops the selection, so a release there sends nothing.
					x += dx;
					y += dy;
					
					if( mIsTap && BTN_TAP_Y <= y && (BTN_TAP_Y + BTN_TAP_H) >= y ){
						// メニューの選択
						if( BTN_TAP_W >= x ){
							mIsSelectMenu  = true;
							mIsSelectHint  = false;
							mIsSelectSkill = false;
							mIsSelectMark  = false;
						}
						// ヒントの選択
						else if( (BTN_TAP_W * 2) >= x ){
							mIsSelectMenu  = false;
							mIsSelectHint  = true;
							mIsSelectSkill = false;
							mIsSelectMark  = false;
						}
						// スキルの選択
						else if( (BTN_TAP_W * 3) >= x ){
							mIsSelectMenu  = false;
							mIsSelectHint  = false;
							mIsSelectSkill = true;
							mIsSelectMark  = false;
						}
						// しおりの選択
						else if( (BTN_TAP_W * 4) >= x ){
							mIsSelectMenu  = false;
							mIsSelectHint  = false;
							mIsSelectSkill = false;
							mIsSelectMark  = true;
						}
						// This break leaves the switch and skips the clearing below, so the new
						// selection stays set.
						break;
					}
					
					mIsSelectMenu  = false;
					mIsSelectHint  = false;
					mIsSelectSkill = false;
					mIsSelectMark  = false;
					
					ret = false;
					break;
					
				// On release the selected button's event fires once and mIsTap drops, so no repeat
				// comes before tappable(true); with nothing selected the flags are only cleared.
				case PAN_END:	// ドラッグ終了
					// メニューボタン選択
					if( mIsSelectMenu  ){
						mIsTap = false;
						sendEvent(EVENT_MENU);
					}
					// ヒントボタン選択
					else if( mIsSelectHint ){
						mIsTap = false;
						sendEvent(EVENT_HINT_LIST);
					}
					// スキルボタン選択
					else if( mIsSelectSkill ){
						mIsTap = false;
						sendEvent(EVENT_SKILL);
					}
					// しおりボタン選択
					else if( mIsSelectMark ){
						mIsTap = false;
						sendEvent(EVENT_MARK);
					}
					
					mIsSelectMenu  = false;
					mIsSelectHint  = false;
					mIsSelectSkill = false;
					mIsSelectMark  = false;
					break;
				}
			
		}
		// Tap不可能
		else {
			mIsSelectMenu  = false;
			mIsSelectHint  = false;
			mIsSelectSkill = false;
			mIsSelectMark  = false;
			
			ret = false;
		}
		
		return ret;
	}
	
	// タッチ開始
	@Override
	protected boolean onTouchBegan(int x, int y) {
		// Only highlights; the event comes later from onTap or from the end of a pan. Example: a
		// touch at (400, 60) falls in the 321–480 column and selects skill.
		boolean ret = true;
		
		// Tap可能
		if( mIsTap && BTN_TAP_Y <= y && (BTN_TAP_Y + BTN_TAP_H) >= y ) {
			// メニューの選択
			if( BTN_TAP_W >= x ){
				mIsSelectMenu  = true;
				mIsSelectHint  = false;
				mIsSelectSkill = false;
				mIsSelectMark  = false;
			}
			// ヒントの選択
			else if( (BTN_TAP_W * 2) >= x ){
				mIsSelectMenu  = false;
				mIsSelectHint  = true;
				mIsSelectSkill = false;
				mIsSelectMark  = false;
			}
			// スキルの選択
			else if( (BTN_TAP_W * 3) >= x ){
				mIsSelectMenu  = false;
				mIsSelectHint  = false;
				mIsSelectSkill = true;
				mIsSelectMark  = false;
			}
			// しおりの選択
			else if( (BTN_TAP_W * 4) >= x ){
				mIsSelectMenu  = false;
				mIsSelectHint  = false;
				mIsSelectSkill = false;
				mIsSelectMark  = true;
			}
		}
		// Tap不可能
		else {
			ret = false;
		}
		
		return ret;
	}
	
	// タップ
	@Override
	protected boolean onTap(int x, int y) {
		// Sends the event straight from the tap position without needing a prior selection, then
		// clears the flags so no button stays drawn as pressed.
		boolean ret = true;
		
		// Tap可能
		if( mIsTap && BTN_TAP_Y <= y && (BTN_TAP_Y + BTN_TAP_H) >= y ) {
			// メニューボタン選択
			if( BTN_TAP_W >= x ){
				mIsTap = false;
				sendEvent(EVENT_MENU);
			}
			// ヒントボタン選択
			else if( (BTN_TAP_W * 2) >= x ){
				mIsTap = false;
				sendEvent(EVENT_HINT_LIST);
			}
			// スキルボタン選択
			else if( (BTN_TAP_W * 3) >= x ){
				mIsTap = false;
				sendEvent(EVENT_SKILL);
			}
			// しおりボタン選択
			else if( (BTN_TAP_W * 4) >= x ){
				mIsTap = false;
				sendEvent(EVENT_MARK);
			}
			
			mIsSelectMenu  = false;
			mIsSelectHint  = false;
			mIsSelectSkill = false;
			mIsSelectMark  = false;
		}
		// Tap不可能
		else {
			ret = false;
		}
		
		return ret;
	}
	
	// フリック
	@Override
	protected boolean onFrick(int vx, int vy) {
		// A flick cancels any highlight and is never consumed.
		mIsSelectMenu  = false;
		mIsSelectHint  = false;
		mIsSelectSkill = false;
		mIsSelectMark  = false;
		
		return false;
	}
	
	// ----------
	// 制御
	// ----------
	// 選択可能の制御
	public void tappable(boolean flg) {
		// The only way mIsTap becomes true again after an event has been sent.
		mIsTap = flg;
	}
}
