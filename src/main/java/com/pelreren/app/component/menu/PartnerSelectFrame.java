/*
 * A single character slot in a selection row, which is configured by setSlice, setCharaIdx and
 * touchable and then reacts to taps and flicks only in PC_WAIT. The first touch raises the frame
 * and sends EVENT_SELECT; a touch on a selected frame sends EVENT_DECIDE and, if the character is
 * unlocked, enters PC_CHANGE_ANIME. onDraw advances mAnimeFrame, and onProc sends EVENT_EFFECT
 * when that frame reaches 18. When the animation ends, the state is PC_END_WAIT, where onProc
 * sends EVENT_CHANGE and disables the frame; initAnimeFrame rewinds to PC_WAIT.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class PartnerSelectFrame extends Component {
	
	private final int PC_WAIT          =  0; // タッチ待ち
	private final int PC_CHANGE_ANIME  =  1; // タップ時にキャラが変わるアニメーション
	private final int PC_END_WAIT      =  2; // キャラアニメ終了時（タッチを受け付けない）
	
	/**
	 * onProc compares this with mAnimeFrame, which only onDraw advances.
	 */
	private final int ADD_EFFECT_FRAME = 18; // 新キャラが出現します。エフェクトのシーケンス開始フレーム
	
	public static final int	EVENT_SELECT   = 0; // 選択時
	public static final int	EVENT_DECIDE   = 1; // 選択ボタン
	public static final int EVENT_EFFECT   = 2; // 特殊エフェクト
	public static final int EVENT_CHANGE   = 3; // 変更完了時
	
	
	public static final int	FRAME_WIDTH    = 216; // 枠の幅
	public static final int	FRAME_HEIGHT   = 432; // 枠の高さ
	
	private Slice     mFrameSlice       = null;
	private Slice     mCharaSlice_01    = null;
	private Slice     mCharaSlice_02    = null;
	
	/**
	 * onOpen sets this to -1, which matches no case in onDraw, so no character is drawn until
	 * setCharaIdx is called.
	 */
	private int       mCharaIdx         = 0;
	private int       mAnimeFrame       = 0;
	private boolean   mIsCanTouch       = false;
	private boolean   mIsSelected       = false;
	private boolean   mIsUnlock         = false;
	

	public PartnerSelectFrame() {
		super();
	}

	@Override
	protected void onOpen() {
		Log.i("[CharacterSelectFrame::onOpen]");		
		mCharaIdx = -1;
		joinPc(PC_WAIT);
	}

	@Override
	protected void onClose() {
		Log.i("[CharacterSelectFrame::onClose]");
		
	}

	@Override
	protected void onProc(int pc) {
		switch( pc ){
		case PC_WAIT:
			// 特に処理はないのでそのまま
			break;

		case PC_CHANGE_ANIME:
			if( mAnimeFrame == ADD_EFFECT_FRAME ){
				sendEvent(EVENT_EFFECT);
			}
			break;
			
		case PC_END_WAIT:
			sendEvent(EVENT_CHANGE);
			enable(false);
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		switch( pc ){
		case PC_WAIT:
			// 枠
			mFrameSlice.drawAnime(g, 15, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, (mIsSelected ? 1 : 0), false);
			
			// キャラ
			switch( mCharaIdx ){
			// Characters 0 and 3 come from mCharaSlice_02 anime 0 and 1; characters 1 and 2 come
			// from mFrameSlice anime 16 and 17.
			case 0: mCharaSlice_02.drawAnime(g,  0, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, (mIsSelected ? 1 : 0), false);	break;
			case 1: mFrameSlice.drawAnime(g, 16, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, (mIsSelected ? 1 : 0), false);	break;
			case 2: mFrameSlice.drawAnime(g, 17, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, (mIsSelected ? 1 : 0), false);	break;
			case 3: mCharaSlice_02.drawAnime(g,  1, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, (mIsSelected ? 1 : 0), false);	break;
			}
			
			// GREY
			if( !mIsSelected ){
				g.setAlpha(136);
				g.setColor(0x000000);
				// The veil covers x 36..180 (216/6 = 36, width 36*4 = 144) and y 28..404 at alpha
				// 136.
				g.fillRect(FRAME_WIDTH/6 + ox, 28 + oy, FRAME_WIDTH/6 * 4, 376);
				g.setAlpha(255);
			}
			
			// 枠（白）
			mFrameSlice.drawAnime(g, 14, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, (mIsSelected ? 1 : 0), false);
			break;

			
		case PC_CHANGE_ANIME:
			mFrameSlice.drawAnime(g, 12, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, mAnimeFrame, false);
			
			mAnimeFrame++;
			// The check runs after the increment, so for an anime length of 30 the frames 0..28
			// are drawn and the switch happens at 29.
			if( mFrameSlice.getAnimeLength(12) - 1 == mAnimeFrame ){
				mAnimeFrame = 0;
				joinPc(PC_END_WAIT);
			}
			break;

		case PC_END_WAIT:
			// エフェクトが消えた後の状態
			mFrameSlice.drawAnime(g, 15, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, 1, false);
			mFrameSlice.drawAnime(g, 14, FRAME_WIDTH/2 + ox, FRAME_HEIGHT/2 + oy, 1, false);
			break;
		}
	}
	

	@Override
	protected boolean onTap(int x, int y) {
		boolean rtn = false;
		// Input counts only in PC_WAIT after touchable(true), so touches during the animation are
		// ignored.
		if( isAcceptableUserInput() ){
			if( mIsSelected ){
				sendEvent(EVENT_DECIDE);
				// アンロックしている場合は変身アニメ
				if( isUnlock() ){
					joinPc(PC_CHANGE_ANIME);
				}
			}else{
				selectable(true);
				sendEvent(EVENT_SELECT);
			}
			rtn = true;
		}
		return rtn;
	}

	@Override
	protected boolean onFrick(int fx, int fy) {
		boolean rtn = false;
		if( isAcceptableUserInput() ){
			if( mIsSelected ){
				sendEvent(EVENT_DECIDE);
				// アンロックしている場合は変身アニメ
				if( isUnlock() ){
					joinPc(PC_CHANGE_ANIME);
				}
			}else{
				selectable(true);
				sendEvent(EVENT_SELECT);
			}
			rtn = true;
		}
		return rtn;
	}

	
	public void setSlice(Slice frame, Slice chara01, Slice chara02){
		mFrameSlice    = frame;
		mCharaSlice_01 = chara01;
		mCharaSlice_02 = chara02;
	}
	
	public void setCharaIdx(int idx){
		// Unlock rules: 0 is always unlocked, 1 needs a clear cell count of 100, 2 needs a plaza
		// count of 10 and 3 needs an app play count of 30; any other index stays locked.
		mIsUnlock = false;
		
		mCharaIdx = idx;
		switch( mCharaIdx ){
		case 0:
			mIsUnlock = true;
			break;
		case 1:
			if( core.getApp().getSystemData().getClearCellCount() >= 100 ){
				mIsUnlock = true;
			}
			break;
		case 2:
			if( core.getApp().getSystemData().getPlazaCount() >= 10 ){
				mIsUnlock = true;
			}
			break;
		case 3:
			if( core.getApp().getSystemData().getAppPlayCount() >= 30 ){
				mIsUnlock = true;
			}
			break;
		}
	}
	
	public void selectable(boolean isSelected){
		// The frame moves only on a real change: a selected frame is centred at y 368 and an
		// unselected one at y 400, so selecting raises it 32 px while x and size are kept.
		if( mIsSelected != isSelected ){
			mIsSelected = isSelected;
			if( mIsSelected ){
				setPos(getX(), 368 - getHeight()/2, getWidth(), getHeight());
			}else{
				setPos(getX(), 400 - getHeight()/2, getWidth(), getHeight());
			}
		}
	}
	
	public int getCharaIdx(){
		return mCharaIdx;
	}
	
	private boolean isAcceptableUserInput(){
		return (getPc() == PC_WAIT && mIsCanTouch);
	}


	public void initAnimeFrame() {
		// The frame is reset so the change animation starts from 0 if it is replayed.
		mAnimeFrame = 0;
		joinPc(PC_WAIT);
		
	}


	public void touchable(boolean isCanTouch) {
		mIsCanTouch = isCanTouch;
	}
	
	public boolean isUnlock(){
		return mIsUnlock;
	}
}
