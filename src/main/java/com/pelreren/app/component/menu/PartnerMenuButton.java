/*
 * A full-screen 640x960 panel with three choice buttons and a back button, which slides in from
 * and out to the left. show() sets mMover on a 15-step linear move from x -640 to 0 and enters
 * PC_OPEN_MOVE; onProc copies the mover position each frame and switches to PC_OPEN when the move
 * ends, and only PC_OPEN takes input. The first tap on a button sends EVENT_SELECT_CHANGE and
 * highlights it, and a second tap on the same button sends EVENT_DECIDE; listeners read
 * getSelectedButtonId(). hidden() reverses the move and then disables and hides the panel. onOpen
 * must run first, since it creates mMover and mDf.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PartnerMenuButton extends Component {
	
	/**
	 * Process states; onProc, onDraw and the touch handlers all switch on getPc().
	 */
	private final int	PC_OPEN_MOVE = 0;
	private final int	PC_OPEN      = PC_OPEN_MOVE + 1;
	private final int	PC_CLOSE_MOVE= PC_OPEN + 1;
	private final int	PC_CLOSE     = PC_CLOSE_MOVE + 1;

	public static final int	BUTTON_ID_SKILL			= 0;
	public static final int	BUTTON_ID_LEVEL_UP		= 1;
	public static final int	BUTTON_ID_PARTNER_CHANGE= 2;
	
	public static final int	EVENT_RETURN			= 0;
	public static final int	EVENT_DECIDE			= 1;
	public static final int EVENT_SELECT_CHANGE		= 2;
	
	/**
	 * Slot indexes into mDf; DF_IMG_MAX (2) is the slot count passed to mDf.init.
	 */
	private final int	DF_IMG_START	= 0;
	private final int	DF_IMG_BUTTON	= DF_IMG_START + 0;
	private final int	DF_IMG_CAPTION	= DF_IMG_START + 1;
	private final int	DF_IMG_MAX		= DF_IMG_START + 2;
	
	private DataFrame	mDf           = null;
	private Mover		mMover        = null;

	private int			mSelectBtnId  = BUTTON_ID_SKILL;
	private boolean		mIsPushReturnBtn = false;

	private int			mBtnEffAlpha  = 0;
	private int			mBtnEffAdd    = 0;

	
	public PartnerMenuButton(){
		super();
	}

	@Override
	protected void onOpen() {
		Log.i("[PartnerMenuButton::onOpen]");
		
		mDf    = new DataFrame(core, core.getApp().getDataCache() );
		mDf.init(DF_IMG_MAX);
		mMover = new Mover();
		mMover.init();
		
		mDf.loadData(DF_IMG_BUTTON , 1, "if_general_00");
		mDf.loadData(DF_IMG_CAPTION, 1, "if_partner_date_00");

		// -1 means nothing is selected, so onDraw skips the glow and the first tap on any button
		// sends EVENT_SELECT_CHANGE rather than EVENT_DECIDE.
		mSelectBtnId  = -1;
		mBtnEffAlpha  = 255;
		mBtnEffAdd    = 8;
		joinPc(PC_OPEN);
	}

	@Override
	protected void onClose() {
		Log.i("[PartnerMenuButton::onClose]");
		
		if( mDf != null ){	mDf.release();		mDf    = null; }
		if( mMover != null ){mMover.release();	mMover = null; }
		
	}


	/**
	 * Button centres are x = 112 + i*208 (112, 320, 528) at y 232; the hit boxes reach 88 px each
	 * way, so y runs 144..320.
	 */
	private final int POS_X_BUTTON		= 112;
	private final int POS_Y_BUTTON		= 232;
	private final int BUTTON_SPACE		= 208;

	private final int BUTTON_WIDTH		= 176;
	private final int BUTTON_HEIGHT		= 176;
	private final int BUTTON_WIDTH_HALF	=  88;
	private final int BUTTON_HEIGHT_HALF=  88;
	private final int BUTTON_NUM		=   3;
	
	/**
	 * Unlike the choice buttons, this is the top-left corner, so the back button's hit box is x
	 * 36..188, y 632..784.
	 */
	private final int POS_X_BUTTON_RETURN	=  36;
	private final int POS_Y_BUTTON_RETURN	= 632;

	private final int WIDTH_BUTTON_RETURN	= 152;
	private final int HEIGHT_BUTTON_RETURN	= 152;
	
	@Override
	protected void onProc(int pc) {
		switch( pc ){
		case PC_OPEN_MOVE:
			if( !mMover.update() ){
				joinPc(PC_OPEN);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_OPEN:
			// Whenever core.getKeyCount(1) is positive, EVENT_RETURN is sent, just as a
			// back-button tap sends it.
			if( core.getKeyCount(1) > 0 ){
				sendEvent(EVENT_RETURN);
			}
			
			// 決定ボタンのエフェクトアニメ
			mBtnEffAlpha += mBtnEffAdd;
			// Alpha bounces between 0 and 255 in steps of 8: starting at 255 with +8 it hits 263,
			// clamps to 255 and turns to -8, then falls 247, 239 … 7, -1, clamps to 0 and turns
			// back.
			if( mBtnEffAlpha < 0 ){
				mBtnEffAlpha  = 0;
				mBtnEffAdd    = -mBtnEffAdd;
			}
			if( mBtnEffAlpha > 255 ){
				mBtnEffAlpha  = 255;
				mBtnEffAdd    = -mBtnEffAdd;
			}
			break;
		case PC_CLOSE_MOVE:
			if( !mMover.update() ){
				// The panel stays enabled while it slides out, so it is disabled and hidden only
				// once the move ends; PC_CLOSE has no case here, so nothing more runs.
				enable(false);
				visible(false);
				joinPc(PC_CLOSE);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		}
		
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc     = core.getApp().getDataCache();
		Slice     BtSlice= dc.getSlice(mDf.getId(DF_IMG_BUTTON));
		Slice     CpSlice= dc.getSlice(mDf.getId(DF_IMG_CAPTION));

		// 決定ボタンのエフェクトアニメ
		if( mSelectBtnId >= 0 ){
			g.setAlpha(mBtnEffAlpha);
			CpSlice.drawAnime(g, 7, POS_X_BUTTON + mSelectBtnId * BUTTON_SPACE + ox, POS_Y_BUTTON + oy, 0, false);
			g.setAlpha(255);
		}

		int i;
		// ボタン
		for( i=0; i<BUTTON_NUM; i++ ){
			// Button i uses anime 2+i (captions use 4+i), with frame 1 for the selected button and
			// 0 otherwise.
			BtSlice.drawAnime(g, 2+i, POS_X_BUTTON + i * BUTTON_SPACE + ox, POS_Y_BUTTON + oy, (mSelectBtnId == i) ? 1 : 0, false);
		}
		
		// ボタンの文字
		for( i=0; i<BUTTON_NUM; i++ ){
			CpSlice.drawAnime(g, 4+i, POS_X_BUTTON + i * BUTTON_SPACE + ox, POS_Y_BUTTON + oy, (mSelectBtnId == i) ? 1 : 0, false);
		}

		// 戻るボタン
		core.getApp().drawBackButton(g, ox + POS_X_BUTTON_RETURN, oy + POS_Y_BUTTON_RETURN, mIsPushReturnBtn);
	}
	
	public void show(){
		// setPos is also called right away so that the first frame draws at the start of the move
		// rather than at the old position.
		mMover.setPos(-640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);
		visible(true);
		joinPc(PC_OPEN_MOVE);
	}
	
	public void hidden(){
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(-640, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);

		joinPc(PC_CLOSE_MOVE);
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean rtn = false;
		switch( getPc() ){
		case PC_OPEN:
			// 戻るボタン
			if( checkPushReturnButton(x, y) ){
				mIsPushReturnBtn = true;
				rtn = true;
			}
			break;
		}
		return rtn;
	}

	@Override
	protected boolean onFrick(int fx, int fy) {
		boolean rtn = false;
		switch( getPc() ){
		case PC_OPEN:
			// 戻るボタン
			mIsPushReturnBtn = false;
			break;
		}
		return rtn;
	}

	@Override
	protected boolean onTap(int x, int y) {
		boolean rtn = false;
		switch( getPc() ){
			
		case PC_OPEN:
			int btnId = checkPushButtonId(x, y);
			if( btnId >= 0 ){
				// mSelectBtnId still holds the previous choice here, so it is updated only after
				// the comparison.
				if( mSelectBtnId == btnId ){
					sendEvent(EVENT_DECIDE);
				}else{
					sendEvent(EVENT_SELECT_CHANGE);
				}
				mSelectBtnId = btnId;
				rtn = true;
			// 戻るボタン
			}else if( checkPushReturnButton(x, y) ){
				sendEvent(EVENT_RETURN);
				rtn = true;
			}
			break;
		}
		return rtn;
	}
	
	

	@Override
	protected boolean onPan(int state, int x, int y, int mx, int my) {
		boolean rtn = false;
		switch( getPc() ){
		
		case PC_OPEN:
			switch( state ){
			// An armed press sends EVENT_RETURN at pan end and returns at once, before the disarm
			// check below.
			case PAN_END:
				// キャンセルボタン
				if( mIsPushReturnBtn ){
					sendEvent(EVENT_RETURN);
					return true;
				}
			}
			// 戻るボタン
			if( !checkPushReturnButton(x+mx, y+my) ){
				mIsPushReturnBtn = false;
			}
			break;
		}
		return rtn;
	}


	// ボタンIDのチェック
	private int checkPushButtonId(int x, int y){
		// Returns the first button whose box holds the point, or -1 if none does.
		for( int i=0; i<BUTTON_NUM; i++ ){
			if( Util.isHit(x, y, POS_X_BUTTON - BUTTON_WIDTH_HALF  + i * BUTTON_SPACE, POS_Y_BUTTON - BUTTON_HEIGHT_HALF, 
								 POS_X_BUTTON + BUTTON_WIDTH_HALF  + i * BUTTON_SPACE, POS_Y_BUTTON + BUTTON_HEIGHT_HALF ) ){
				return i;
			}
		}
		return -1;
	}

	// 戻るボタンのチェック
	private boolean checkPushReturnButton(int x, int y){
		if( Util.isHit(x, y, POS_X_BUTTON_RETURN,						POS_Y_BUTTON_RETURN, 
							 POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN ) ){
			return true;
		}
		return false;
	}
	
	
	public int getSelectedButtonId(){	return mSelectBtnId; }

}
