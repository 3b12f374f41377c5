/*
 * Draws a message window (frame 4 of the loaded interface image, with the variant chosen by the
 * window type) containing either a hint or a result text. The image is loaded through a DataFrame
 * in onOpen and released in onClose. The owner sets the hint with setHintMessage, then calls
 * changeResultMode to replace it with result text and switch to PC_RESULT, after which any tap
 * sends EVENT_END. onProc does nothing, so state changes only through these calls.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class PuzzleHintMessageWindow extends Component {
	public static final int EVENT_END        = 0;
	public static final int WINDOW_TYPE_TATE = 0;
	public static final int WINDOW_TYPE_YOKO = 1;
	
	private final int PC_OPEN         = 0;
	private final int PC_RESULT       = 1;
	
	private final int DF_IMG_START      = 0;
	private final int DF_IMG_INTERFACE  = DF_IMG_START;
	/**
	 * The DataFrame holds a single slot, for the interface image.
	 */
	private final int DF_MAX            = DF_IMG_INTERFACE+1;
	
	private final int POS_Y_WINDOW   = 55;
	private final int WINDOW_HEIGHT  = 192;
	private final int MESSAGE_COLOR  = 0x303030;
	private final int POS_X_HINT_MESSAGE      = 82;
	private final int POS_Y_HINT_MESSAGE      = POS_Y_WINDOW+48;
	private final int POS_X_RESULT_MESSAGE    = 320;
	private final int POS_Y_RESULT_MESSAGE    = POS_Y_WINDOW+96;
	
	private DataFrame mDf = null;
	private String    mHintMes = "";
	private int mWindowType = WINDOW_TYPE_TATE;
	
	/**
	 * mIsResult selects the result layout, and mIsGetCrossPower marks that the result text has a
	 * second line.
	 */
	private boolean mIsResult        = false;
	private boolean mIsGetCrossPower = false;
	
	@Override
	protected void onOpen() {
		Log.i("[PazzleHintMessageWindow::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_MAX);
		mDf.loadData(DF_IMG_INTERFACE, 1, "if_gamemain_00");
		joinPc(PC_OPEN);
	}
	
	@Override
	protected void onClose() {
		Log.i("[PazzleHintMessageWindow::onClose]");
		if (mDf != null) { mDf.release(); mDf = null; }
	}
	
	@Override
	protected void onProc(int pc) {
		
	}
	
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_INTERFACE));
		slice.drawAnime(g, 4, ox, oy+POS_Y_WINDOW, mWindowType, false);
		
		g.setColor(MESSAGE_COLOR);
		if (mIsResult) {
			// A two-line result is drawn 14 px higher; this changes only the local oy.
			if (mIsGetCrossPower) oy -= 14;
			core.drawWrapString(g, mHintMes, ox+POS_X_RESULT_MESSAGE, oy+POS_Y_RESULT_MESSAGE, 640, 960, 68, 0, '\n');
		} else {
			core.drawWrapString(g, mHintMes, ox+POS_X_HINT_MESSAGE, oy+POS_Y_HINT_MESSAGE, 640, 960, 17, 0, '\n');
		}
		g.setColor(0xffffff);
	}
	
	@Override
	protected boolean onTap(int x, int y) {
		switch (getPc()) {
		// Taps before result mode are not handled.
		case PC_RESULT:
			sendEvent(EVENT_END);
			return true;
		}
		
		return false;
	}
    
    public void setHintMessage(int type, String mes) {
    	mHintMes = mes;
    	mWindowType = type;
    }
    
    /**
     * Builds the result as validity followed by "%" and adds a second line with the power count
     * only when getCrossPower is positive, so zero or a negative value leaves one line.
     */
    public void changeResultMode(int validity, int getCrossPower) {
    	mHintMes = "";
    	mHintMes += "正答率　"+validity+"%";
    	if (getCrossPower > 0) {
    		mIsGetCrossPower = true;
    		mHintMes += "\n";
    		mHintMes += getCrossPower+"クロスパワー獲得！";
    	}
    	mIsResult = true;
    	gotoPc(PC_RESULT);
    }
	
}
