/*
 * Full-screen 640x960 panel that slides up to show a HintArea with tate and yoko tabs and a back
 * button, then slides down to close. onProc runs the phases: PC_OPEN_MOVE steps a Mover and
 * enables the list at the end, PC_OPEN waits for input, PC_CLOSE_MOVE steps back down and then
 * sends EVENT_RETURN or EVENT_HINT_DECIDE to the parent, and PC_CLOSE idles. Tab presses switch
 * the HintArea's list. A decide event from the HintArea closes the panel as a decision, while the
 * back button or key 1 closes it as a return. setQuestion needs onOpen to have run first, because
 * it feeds the HintArea created there.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.AppMain;
import com.pelreren.app.EventIdConfig;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class HintListWindow extends Component {

	public static final int HINT_TYPE_TATE = 0;
	public static final int HINT_TYPE_YOKO = 1;
	
	/**
	 * Sent to the parent when the close slide ends; which one depends on whether a hint was
	 * decided while the panel was open.
	 */
	public static final int EVENT_RETURN = 0;
	public static final int EVENT_HINT_DECIDE = 1;
	
	private HintArea mHintArea;
	
	/**
	 * Phases for onProc; PC_CLOSE is both the idle state after onOpen and the state after the
	 * close slide ends.
	 */
	private final int PC_OPEN_MOVE = 0; private final int PC_OPEN = 1;
	private final int PC_CLOSE_MOVE = 2; private final int PC_CLOSE = 3;
	
	private final int DF_IMG_START = 0; private final int DF_IMG_IF = DF_IMG_START;	//ヒントリスト画像 if_gameinput_00
	private final int DF_IMG_MAX = DF_IMG_IF+1;
	
	private final int BACK_ALPHA = 191;
	
	private final int POS_X_BACK_BTN = 36; private final int POS_Y_BACK_BTN = 789;
	private final int BACK_BTN_WIDTH = 152; private final int BACK_BTN_HEIGHT = 160;
	
	private final int POS_X_KINOKO = 640; private final int POS_Y_KINOKO = 960;
	
	private final int POS_X_HINT_TATE = 0; private final int POS_X_HINT_YOKO = 232;
	private final int POS_Y_HINT_BTN = 0;
	
	private final int HINT_BTN_WIDTH = 232; private final int HINT_BTN_HEIGHT = 80;
	
	/**
	 * The HintArea sits below the 85-pixel tab header and is 675 pixels tall, so it reaches y 760,
	 * just above the back button at 789.
	 */
	private final int POS_Y_HINT_AREA = 85; 
	private final int HINT_AREA_HEIGHT = 675; 
	
	
	private DataFrame mDf = null;
	
	private Mover mMover = null;
	
	private boolean mIsSelectBack = false;
	private boolean mIsSelectTate = false;
	private boolean mIsSelectYoko = false;
	
	/**
	 * Set by a decide event and cleared by show; it chooses the event sent when the close slide
	 * finishes.
	 */
	private boolean mIsDecideHint = false;
	
	/**
	 * Tab drawn as selected; it stays in step with HintArea's type only through changeHintType,
	 * and both start at tate.
	 */
	private int mSelectType = HINT_TYPE_TATE;
	
	public HintListWindow() {
		
	}
	
	@Override
	protected void onOpen() {
		Log.i("[HintListWindow::onOpen]");
		
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		
		mMover = new Mover();
		mMover.init();
		
		mHintArea = new HintArea();
		// The area gets its size here, before add, because HintArea.onOpen sizes its Scrollers
		// from getWidth and getHeight.
		mHintArea.setPos(0, POS_Y_HINT_AREA, 640, HINT_AREA_HEIGHT);
		add(mHintArea);
		mHintArea.setEventId(EventIdConfig.EVENT_ID_HINT_AREA);
		mHintArea.hidden();
		
		mDf.loadData(DF_IMG_IF, 1, "if_gameinput_00");
		
		// Starts in the idle phase; nothing moves until show is called.
		joinPc(PC_CLOSE);
	}

	@Override
	protected void onClose() {
		Log.i("[HintListWindow::onClose]");
		
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
		
		if (mMover != null) {
			mMover.release();
			mMover = null;
		}
		
		if (mHintArea != null) {
			mHintArea = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		switch(pc) {
		case PC_OPEN_MOVE:
		{
			// update returning false marks the end of the slide, and only then is the list enabled
			// for taps.
			if (!mMover.update()) {
				mHintArea.show();
				joinPc(PC_OPEN);
			}
			// The position follows the Mover every frame, including the final one, so the panel
			// lands on the end point.
			setPos(mMover.getX(), mMover.getY(), 640, 960);
		}
			break;
		case PC_OPEN:
			// Key 1 closes the panel as a return, the same as the back button.
			if (core.getKeyCount(1) > 0) {
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				this.hidden();
			}
			break;
		case PC_CLOSE_MOVE:
		{
			if (!mMover.update()) {
				// The parent can then read getSelectHintType and getSelectHintIdx to find the
				// decided hint.
				if (!mIsDecideHint) {
					sendEvent(EVENT_RETURN);
				}
				else {
					sendEvent(EVENT_HINT_DECIDE);
				}
				this.enable(false);
				this.visible(false);
				mHintArea.hidden();
				joinPc(PC_CLOSE);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
		}
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		
		DataCache dc = core.getApp().getDataCache();
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_IF));
		
		g.setAlpha(BACK_ALPHA);g.setColor(0x000000);
		// Dims the whole screen at alpha 191 from a fixed 0,0, so the backdrop does not slide with
		// the panel; the header band drawn next does.
		g.fillRect(0, 0, 640, 960);
		g.setAlpha(114);
		g.setColor(0x1E110C);
		g.fillRect(ox+0, oy+0, 640, POS_Y_HINT_AREA);
		g.setAlpha(255);
		core.getApp().drawBackButton(g, ox+POS_X_BACK_BTN, oy+POS_Y_BACK_BTN, mIsSelectBack);
		
		//きのこ画像
		slice.drawAnime(g, 32, ox + POS_X_KINOKO, oy + POS_Y_KINOKO, 0, false);
		
		// A pressed tab shows frame 1; otherwise the tab of the current type shows frame 2 and the
		// other shows frame 0.
		if (mIsSelectTate) {
			//縦ボタン画像
			slice.drawAnime(g, 30, POS_X_HINT_TATE, oy+POS_Y_HINT_BTN, 1, false);
		}
		else {
			//縦ボタン画像
			slice.drawAnime(g, 30, POS_X_HINT_TATE, oy+POS_Y_HINT_BTN, (mSelectType == HINT_TYPE_TATE?2:0), false);
		}
		if (mIsSelectYoko) {
			//横ボタン画像
			slice.drawAnime(g, 31, POS_X_HINT_YOKO, oy+POS_Y_HINT_BTN, 1, false);
		}
		else {
			//横ボタン画像
			slice.drawAnime(g, 31, POS_X_HINT_YOKO, oy+POS_Y_HINT_BTN, (mSelectType == HINT_TYPE_YOKO?2:0), false);
		}
	}

	@Override
	protected boolean onEvent(int event_id, int wParam, int lParam) {
		// Handles events from the HintArea. A decide sets mIsDecideHint and closes, so the slide
		// ends in EVENT_HINT_DECIDE; a selection change only plays a sound. Any other id returns
		// false.
		boolean ret = true;
		
		switch (event_id) {
		case EventIdConfig.EVENT_ID_HINT_AREA:
			switch(wParam) {
			case HintArea.EVENT_DECIDE:
			{
				mIsDecideHint = true;
				
				core.getApp().playSe(AppMain.SND_SE_OK);
				this.hidden();
			}
				break;
			case HintArea.EVENT_SELECT_CHANGE:
				
				core.getApp().playSe(AppMain.SND_SE_FORCUS);
				
				break;
			}
			break;
		default:
				ret = false;
			break;
		}
		
		return ret;
	}
	
	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean ret = false;
		
		if (Util.isHit(x, y, POS_X_BACK_BTN, POS_Y_BACK_BTN, POS_X_BACK_BTN+BACK_BTN_WIDTH,  POS_Y_BACK_BTN+BACK_BTN_HEIGHT)) {//戻るボタン
			mIsSelectBack = true;
			ret = true;
		}
		else if (Util.isHit(x, y, POS_X_HINT_TATE, POS_Y_HINT_BTN, POS_X_HINT_TATE+HINT_BTN_WIDTH,  POS_Y_HINT_BTN+HINT_BTN_HEIGHT)){
			changeHintType(HINT_TYPE_TATE);
			ret = true;
		}
		else if (Util.isHit(x, y, POS_X_HINT_YOKO, POS_Y_HINT_BTN, POS_X_HINT_YOKO+HINT_BTN_WIDTH,  POS_Y_HINT_BTN+HINT_BTN_HEIGHT)) {
			changeHintType(HINT_TYPE_YOKO);
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	protected boolean onTap(int x, int y) {
		 
		// Clears tab highlights, since a tap ends the press, and closes when the tap lands on the
		// back button.
		boolean ret = false;
		
		mIsSelectTate = false;
		mIsSelectYoko = false;
		
		if (Util.isHit(x, y, POS_X_BACK_BTN, POS_Y_BACK_BTN, POS_X_BACK_BTN+BACK_BTN_WIDTH,  POS_Y_BACK_BTN+BACK_BTN_HEIGHT)) {//戻るボタン
			core.getApp().playSe(AppMain.SND_SE_CANCEL);
			this.hidden();
			ret = true;
		}

		return ret;
	}
	
	@Override
	protected boolean onPan(int state, int x, int y, int dx, int dy) {
		boolean ret = false;
		
		switch(state) {
		case PAN_END:
			
			// Release after a back press closes the panel; release after a tab press only clears
			// its highlight, because the type has already changed.
			if (mIsSelectBack) {//戻るボタン
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				this.hidden();
				ret = true;
			}
			else if (mIsSelectTate || mIsSelectYoko) {
				mIsSelectTate = false;
				mIsSelectYoko = false;
				ret = true;
			}
			break;
		default:
			// Dragging off a pressed type button removes its highlight, but the type change from
			// touch down remains. Dragging off the back button drops it, so the release does not
			// close the window.
			if ( mIsSelectTate && !Util.isHit(x+dx, y+dy, POS_X_HINT_TATE, POS_Y_HINT_BTN, POS_X_HINT_TATE+HINT_BTN_WIDTH,  POS_Y_HINT_BTN+HINT_BTN_HEIGHT) ) 
			{
				mIsSelectTate = false;
				ret = true;
			} else if (mIsSelectYoko && !Util.isHit(x+dx, y+dy, POS_X_HINT_YOKO, POS_Y_HINT_BTN, POS_X_HINT_YOKO+HINT_BTN_WIDTH,  POS_Y_HINT_BTN+HINT_BTN_HEIGHT)) 
			{
				mIsSelectYoko = false;
				ret = true;
			} else if (mIsSelectBack && !Util.isHit(x+dx, y+dy, POS_X_BACK_BTN, POS_Y_BACK_BTN, POS_X_BACK_BTN+BACK_BTN_WIDTH,  POS_Y_BACK_BTN+BACK_BTN_HEIGHT)) 
			{
				mIsSelectBack = false;
				ret = true;
			}
			break;
		}
		
		return ret;
	}
	
	/**
	 * Resets the decide flag and starts a linear Mover run from y 960 to 0 with length 10. The
	 * start position is applied at once so the first frame is drawn off-screen. The HintArea
	 * becomes visible now but is enabled only when the slide ends.
	 */
	public void show() {
		mIsDecideHint = false;
		mMover.setPos(0, 960);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 10);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		this.enable(true);
		this.visible(true);
		mHintArea.visible(true);
		joinPc(PC_OPEN_MOVE);
	}
	
	/**
	 * Clears every press highlight and starts the run from y 0 down to 960. The HintArea is
	 * disabled at once, so no tap can decide during the slide, but it stays visible until the
	 * slide ends.
	 */
	public void hidden() {
		mIsSelectBack = false;
		mIsSelectTate = false;
		mIsSelectYoko = false;
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 960, 10);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		mHintArea.enable(false);
		joinPc(PC_CLOSE_MOVE);
	}
	
	/**
	 * Plays the sound and forwards the type even when the tab already selected is pressed again; a
	 * type other than the two constants changes only the HintArea.
	 */
	private void changeHintType(int type) {
		switch(type) {
		case HINT_TYPE_TATE:
			mSelectType = HINT_TYPE_TATE;
			mIsSelectTate = true;
			break;
		case HINT_TYPE_YOKO:
			mSelectType = HINT_TYPE_YOKO;
			mIsSelectYoko = true;
			break;
		}
		core.getApp().playSe(AppMain.SND_SE_OK);
		mHintArea.setHintType(type);
	}
	
	/**
	 * Loads the tate rows, then the yoko rows; afterwards the scroll bar flag follows the tate
	 * count until setHintType recomputes it.
	 */
	public void setQuestion(int tate_qus_num, String[] tate_qus_no, String[] tate_qus, int yoko_qus_num, String[] yoko_qus_no, String[] yoko_qus) {
		mHintArea.setTateQuestion(tate_qus_num, tate_qus_no, tate_qus);
		mHintArea.setYokoQuestion(yoko_qus_num, yoko_qus_no, yoko_qus);
	}
	
	public int getSelectHintType() {
		return mSelectType;
	}
	
	/**
	 * Row index within the list given by getSelectHintType, read from the HintArea.
	 */
	public int getSelectHintIdx() {
		return mHintArea.getSelectQuestionIdx();
	}
	
	/**
	 * Returns the HintArea's live arrays, not copies, so writes by the caller reach the drawn
	 * rows.
	 */
	public int[] getTateInputCharacterNum() {
		return mHintArea.getTateInputCharacterNum();
	}
	public int[] getYokoInputCharacterNum() {
		return mHintArea.getYokoInputCharacterNum();
	}
	
	public boolean[] getTateAllAnswerFlag() {
		return mHintArea.getTateAllAnswerFlag();
	}
	public boolean[] getYokoAllAnswerFlag() {
		return mHintArea.getYokoAllAnswerFlag();
	}
	
}
