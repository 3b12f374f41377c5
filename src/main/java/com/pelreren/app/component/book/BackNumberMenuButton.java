/*
 * Draws a menu overlay with a download button and a BACK button, on a 640x960 panel that slides in
 * from the left. It reports EVENT_DECIDE or EVENT_RETURN to its owner. onOpen enters PC_OPEN
 * directly, so the buttons take input right away; later show and hidden calls animate the panel
 * through onProc. In trial mode the download button is neither drawn nor hit-testable, so only
 * BACK can fire.
 */
package com.pelreren.app.component.book;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class BackNumberMenuButton extends Component{
	public static final int EVENT_RETURN = 0;
	public static final int EVENT_DECIDE = 1;

	private final int PC_OPEN_MOVE = 0;
	private final int PC_OPEN = 1;
	private final int PC_CLOSE_MOVE = 2;
	private final int PC_CLOSE = 3;

	private final int DF_IMG_START = 0;
	private final int DF_IMG_BUTTON = DF_IMG_START + 0;
	private final int DF_IMG_MAX = DF_IMG_START + 1;

	private final int POS_X_BUTTON_DL = 368;
	private final int POS_Y_BUTTON_DL = 584;
	private final int WIDTH_BUTTON_DL = 272;
	private final int HEIGHT_BUTTON_DL = 216;
	private final int POS_X_BUTTON_RETURN = 36;
	private final int POS_Y_BUTTON_RETURN = 632;
	private final int WIDTH_BUTTON_RETURN = 152;
	private final int HEIGHT_BUTTON_RETURN = 152;

	private DataFrame mDf = null;
	private Mover mMover = null;

	/**
	 * Pressed flags select the button's drawn frame and carry a touch from onTouchBegan through
	 * onPan to its release.
	 */
	private boolean mIsPushDlBtn = false;
	private boolean mIsPushReturnBtn = false;

	@Override
	protected void onOpen() {
		Log.i("[BackNumberMenuButton::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mMover = new Mover();
		mMover.init();
		mDf.loadData(DF_IMG_BUTTON, 1, "if_back_number_00");
		// Unlike the list window, this one starts open and needs no show() call to accept input.
		joinPc(PC_OPEN);
	}

	@Override
	protected void onClose() {
		Log.i("[BackNumberMenuButton::onClose]");
		if(mDf != null){
			mDf.release();
			mDf = null;
		}
		if(mMover != null){
			mMover.release();
			mMover = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		switch(pc){
		case PC_OPEN_MOVE:
			// When update() returns false the slide is treated as finished and input opens. setPos
			// runs every frame so the panel tracks the move.
			if(!mMover.update()){
				joinPc(PC_OPEN);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_OPEN:
			if(core.getKeyCount(1) > 0){
				sendEvent(EVENT_RETURN);
			}
			break;
		case PC_CLOSE_MOVE:
			if(!mMover.update()){
				enable(false);
				visible(false);
				joinPc(PC_CLOSE);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		default :
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		Slice slice;
		slice = dc.getSlice(mDf.getId(DF_IMG_BUTTON));
		if(!core.isTrial()){
			// Frame 1 draws the pressed look while mIsPushDlBtn is set, frame 0 the normal look.
			slice.drawAnime(g, 3, ox + POS_X_BUTTON_DL, oy + POS_Y_BUTTON_DL,
					mIsPushDlBtn ? 1 : 0, false);
		}
		core.getApp().drawBackButton(g, ox + POS_X_BUTTON_RETURN, oy + POS_Y_BUTTON_RETURN, mIsPushReturnBtn);
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean isEventHandled = false;
		if(isAcceptableUserInput()){
			// BACK is checked before DL, so a point in both regions arms only BACK.
			if(checkPushReturnButton(x, y)){
				mIsPushReturnBtn = true;
				isEventHandled = true;
			}else if(checkPushDLButton(x, y)){
				mIsPushDlBtn = true;
				isEventHandled = true;
			}
		}
		return isEventHandled;
	}

	@Override
	protected boolean onTap(int x, int y) {
		boolean isEventHandled = false;
		if(isAcceptableUserInput()){
			if(checkPushReturnButton(x, y)){
				// BACK
				sendEvent(EVENT_RETURN);
				isEventHandled = true;
			}else if(checkPushDLButton(x, y)){
				// DL
				sendEvent(EVENT_DECIDE);
				isEventHandled = true;
			}
		}
		return isEventHandled;
	}

	@Override
	protected boolean onFrick(int x, int y, int dx, int dy) {
		boolean isEventHandled = false;
		if(isAcceptableUserInput()){
			// A flick sends BACK only if the touch began on BACK and its end point is still inside
			// it.
			if(mIsPushReturnBtn && checkPushReturnButton(x + dx, y + dy)){
				// BACK
				sendEvent(EVENT_RETURN);
				isEventHandled = true;
			}
		}
		return isEventHandled;
	}

	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		boolean isEventHandled = false;
		if(isAcceptableUserInput()){
			switch(state){
			// While panning, a pressed flag stays set only while the moved point remains on its
			// button.
			default:
				if(mIsPushReturnBtn){
					// BACK
					mIsPushReturnBtn = checkPushReturnButton(x + moveX, y + moveY);
				}
				if(mIsPushDlBtn){
					// DL
					mIsPushDlBtn = checkPushDLButton(x + moveX, y + moveY);
				}
				break;
			// パン終了
			case PAN_END:
				// On release, BACK takes priority over DL. The DL flag is not cleared here, so its
				// pressed frame remains until resetDlButton or show.
				if(mIsPushReturnBtn){
					// BACK
					sendEvent(EVENT_RETURN);
					isEventHandled = true;
				}else if(mIsPushDlBtn){
					// DL
					sendEvent(EVENT_DECIDE);
					isEventHandled = true;
				}
				break;
			}
		}
		return isEventHandled;
	}

	private boolean checkPushReturnButton(int x, int y){
		return Util.isHit(x, y, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN,
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
	}

	private boolean checkPushDLButton(int x, int y){
		// In trial mode this returns false, so the DL button can never be pressed, tapped or
		// released.
		if(core.isTrial()){
			return false;
		}else{
			return Util.isHit(x, y, POS_X_BUTTON_DL, POS_Y_BUTTON_DL,
					POS_X_BUTTON_DL + WIDTH_BUTTON_DL, POS_Y_BUTTON_DL + HEIGHT_BUTTON_DL);
		}
	}

	private boolean isAcceptableUserInput(){
		return getPc() == PC_OPEN;
	}

	public void show(){
		// Slides from x = -640 (off the left edge) to 0 with 15 as the move's length argument, and
		// clears both pressed flags.
		mMover.setPos(-640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);
		visible(true);
		mIsPushDlBtn = false;
		mIsPushReturnBtn = false;
		joinPc(PC_OPEN_MOVE);
	}

	public void hidden(){
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		// Slides out to the left; onProc disables and hides the panel once the move ends.
		mMover.moveLinear(-640, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		joinPc(PC_CLOSE_MOVE);
	}

	public void resetDlButton(){
		// The only way besides show() to clear the DL pressed state that the touch handlers leave
		// set.
		mIsPushDlBtn = false;
	}
}
