/*
 * Shows one of two scrollable hint lists, tate or yoko, as stacked 128-pixel rows with a selection
 * highlight, and reports taps to its parent as events. setTateQuestion and setYokoQuestion load
 * the row texts and allocate per-row answer flags and character counts; callers reach these
 * through the getters and can write into them, and onDraw reads them each frame. setHintType picks
 * which list and which of the two Scrollers is live, and onTap turns the live scroll offset plus
 * the tap y into a row index. onOpen must run before the setters, since they use the Scrollers it
 * creates.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.component.Scroller;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class HintArea extends Component {

	/**
	 * Sent with sendEvent when a row that is already selected is tapped again.
	 */
	public static final int EVENT_DECIDE = 0;
	
	/**
	 * Sent when a tap moves the selection to a different row of the current list.
	 */
	public static final int EVENT_SELECT_CHANGE = 1;
	
	/**
	 * Scroll bar track placement: the height works out to 624 pixels, and an x of 615 keeps the
	 * 6-pixel bar inside the 640-pixel row width.
	 */
	private final int POS_X_SCROLL_BAR = 615; private final int POS_Y_SCROLL_BAR = 102; private final int SCROLL_BAR_WIDTH = 6; private final int SCROLL_BAR_HEIGHT = 522+102;
	
	/**
	 * Each row is 128 pixels tall; row i starts at i*128 plus the scroll offset, and onTap divides
	 * by the same height to find the row.
	 */
	private final int HINT_WIDTH = 640; private final int HINT_HEIGHT = 128;
	
	private final int POS_X_HINT_NO = 40;
	private final int POS_X_HINT = 90; private final int POS_Y_HINT = 17;
	private final int HINT_MESSAGE_COLOR = 0xFFFFFF; private final int TATE_MESSAGE_COLOR = 0xFF9DA9; private final int YOKO_MESSAGE_COLOR = 0x99E4FC;
	private final int FRAME_TATE_COLOR = 0x7C4B52; private final int FRAME_SELECT_TATE_COLOR = 0xFC99A6;  private final int TATE_BUTTON_COLOR = 0x7E6467; private final int SELECT_TATE_BUTTON_COLOR = 0xFFCAD1;
	private final int FRAME_YOKO_COLOR = 0x4B707C; private final int FRAME_SELECT_YOKO_COLOR = 0x99E4FC;  private final int YOKO_BUTTON_COLOR = 0x647D7E; private final int SELECT_YOKO_BUTTON_COLOR = 0xCAFDFF;
	/**
	 * Layout inside each 128-pixel row: a 4-pixel frame bar at 2 and another at 122, with the
	 * translucent button fill from 10 to 118 between them.
	 */
	private final int POS_Y_HINT_FRAME_TOP = 2; private final int POS_Y_HINT_FRAME_BOTTOM = 120+2; private final int HINT_FRAME_HEIGHT = 4;
	private final int POS_Y_HINT_BTN = 10; private final int HINT_BTN_HEIGHT = 108;
	
	/**
	 * A list with more than 5 rows gets a scroll bar: 5 rows take 640 pixels, which fits the
	 * 675-pixel area set by HintListWindow, while 6 take 768.
	 */
	private final int SCROLL_NON_MAX = 5; 
	
	/**
	 * One Scroller per list, so each keeps its own scroll offset and contents height; only the one
	 * matching mHintType is shown.
	 */
	private Scroller mTateHintScroller = null;
	private Scroller mYokoHintScroller = null;
	private int mHintType = HintListWindow.HINT_TYPE_TATE;
	
	/**
	 * Selected row index for each list, kept separately so switching type keeps each list's
	 * selection; both start at row 0.
	 */
	private int mSelectHintTate = 0;
	private int mSelectHintYoko = 0;
	
	private int mTateQusNum = 0;
	private int mYokoQusNum = 0;
	private String[] mTateQus = null;
	private String[] mYokoQus = null;
	private String[] mTateQusNo = null;
	private String[] mYokoQusNo = null;
	/**
	 * Per-row flags that switch the row text to the list's accent colour; allocated all false by
	 * the question setters and filled in by callers through the getters.
	 */
	private boolean[] mIsTateQusFull = null;
	private boolean[] mIsYokoQusFull = null;
	/**
	 * Per-row counts drawn on each row after the label; allocated and shared the same way as the
	 * flags.
	 */
	private int[] mTateQusMoziNum = null;
	private int[] mYokoQusMoziNum = null;
	
	/**
	 * Whether onDraw adds the scroll bar; recomputed from the row count of the list being shown.
	 */
	private boolean mIsDrawScrBar = false;
	
	public HintArea() {
	}
	
	@Override
	protected void onOpen() {
		Log.i("[HintArea::onOpen]");
		mTateHintScroller = new Scroller();
		add(mTateHintScroller);
		mTateHintScroller.hidden();
		mTateHintScroller.setPos(0, 0, getWidth(), getHeight());
		mYokoHintScroller = new Scroller();
		add(mYokoHintScroller);
		mYokoHintScroller.hidden();
		mYokoHintScroller.setPos(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onClose() {
		// Only clears references; after this the setters and onDraw must not run until onOpen
		// creates the Scrollers again.
		Log.i("[HintArea::onClose]");
		
		if (mTateHintScroller != null) {
			mTateHintScroller = null;
		}
		if (mYokoHintScroller != null) {
			mYokoHintScroller = null;
		}
		
		mTateQus = null;
		mYokoQus = null;
		mTateQusNo = null;
		mYokoQusNo = null;
		mIsTateQusFull = null;
		mIsYokoQusFull = null;
		
		mTateQusMoziNum = null;
		mYokoQusMoziNum = null;
		
	}

	@Override
	protected void onProc(int pc) {
		
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		core.setClip(ox, oy, getWidth(), getHeight());
		
		// Chooses the Scroller for the current type. A type other than the two constants keeps the
		// yoko one, and the drawing switch below then draws no rows.
		Scroller scr = mYokoHintScroller;
		switch(mHintType) {
		case HintListWindow.HINT_TYPE_TATE:
			scr = mTateHintScroller;
			break;
		case HintListWindow.HINT_TYPE_YOKO:
			scr = mYokoHintScroller;
			break;
		}
		switch(mHintType) {
		case HintListWindow.HINT_TYPE_TATE:
			
			for (int i= 0; i < mTateQusNum; ++i) {
	
				// Skips the background of rows wholly outside the area: a row is drawn when its
				// top lies between -128 and the area height. With offset -256 and height 675, rows
				// 1 to 7 are drawn (tops -128 to 640), while row 0 (-256) and row 8 (768) are
				// skipped.
				if ( !((-HINT_HEIGHT <= (i*HINT_HEIGHT+scr.getScrollY()) && (i*HINT_HEIGHT+scr.getScrollY()) <= getHeight())) ) continue;
				if (i == mSelectHintTate) {
					// The selected row gets the bright frame and fill, the others the dim pair;
					// frames are opaque and the fill uses alpha 114 over the panel behind it.
					g.setAlpha(255); g.setColor(FRAME_SELECT_TATE_COLOR); g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_FRAME_TOP, HINT_WIDTH, HINT_FRAME_HEIGHT);g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_FRAME_BOTTOM, HINT_WIDTH, HINT_FRAME_HEIGHT);
					g.setAlpha(114); g.setColor(SELECT_TATE_BUTTON_COLOR); g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_BTN, HINT_WIDTH, HINT_BTN_HEIGHT);
				} else {
					g.setAlpha(255); g.setColor(FRAME_TATE_COLOR); g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_FRAME_TOP, HINT_WIDTH, HINT_FRAME_HEIGHT);g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_FRAME_BOTTOM, HINT_WIDTH, HINT_FRAME_HEIGHT);
					g.setAlpha(114); g.setColor(TATE_BUTTON_COLOR); g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_BTN, HINT_WIDTH, HINT_BTN_HEIGHT);
				}
				// Restores full alpha so the next row's frames and the text pass are opaque.
				g.setAlpha(255);
			}
			// Text is drawn in a second pass over every row, without the visibility test, so it
			// sits on top of all backgrounds, and the area clip hides what falls outside. The
			// number, question and count arrays must each hold at least mTateQusNum entries.
			for (int i= 0; i < mTateQusNum; ++i) {
				g.setColor((mIsTateQusFull[i] ? TATE_MESSAGE_COLOR : HINT_MESSAGE_COLOR));
				
				core.drawString(g, new StringBuilder().append(mTateQusNo[i]).append('.').toString(), ox+POS_X_HINT_NO, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT, 17);
				core.drawWrapString(g, mTateQus[i], ox+POS_X_HINT, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT, HINT_WIDTH, 960, 17, 0, '\n');
				// Character count line, 300 pixels right of the question text and 63 pixels below
				// its top.
				core.drawString(g, "入力文字数："+String.valueOf(mTateQusMoziNum[i]),ox+POS_X_HINT+300, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT+63, 17);
			}
			
			break;
		case HintListWindow.HINT_TYPE_YOKO:
			
			for (int i= 0; i < mYokoQusNum; ++i) {
	
				if ( !((-HINT_HEIGHT <= (i*HINT_HEIGHT+scr.getScrollY()) && (i*HINT_HEIGHT+scr.getScrollY()) <= getHeight())) ) continue;
				if (i == mSelectHintYoko) {
					g.setAlpha(255); g.setColor(FRAME_SELECT_YOKO_COLOR); g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_FRAME_TOP, HINT_WIDTH, HINT_FRAME_HEIGHT);g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_FRAME_BOTTOM, HINT_WIDTH, HINT_FRAME_HEIGHT);
					g.setAlpha(114); g.setColor(SELECT_YOKO_BUTTON_COLOR); g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_BTN, HINT_WIDTH, HINT_BTN_HEIGHT);
				} else {
					g.setAlpha(255); g.setColor(FRAME_YOKO_COLOR); g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_FRAME_TOP, HINT_WIDTH, HINT_FRAME_HEIGHT);g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_FRAME_BOTTOM, HINT_WIDTH, HINT_FRAME_HEIGHT);
					g.setAlpha(114); g.setColor(YOKO_BUTTON_COLOR); g.fillRect(0, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT_BTN, HINT_WIDTH, HINT_BTN_HEIGHT);
				}
				g.setAlpha(255);
			}
			for (int i= 0; i < mYokoQusNum; ++i) {
				// Flagged yoko rows use the same colour value as the selected yoko frame.
				g.setColor((mIsYokoQusFull[i] ? YOKO_MESSAGE_COLOR : HINT_MESSAGE_COLOR));
				
				core.drawString(g, new StringBuilder().append(mYokoQusNo[i]).append('.').toString(), ox+POS_X_HINT_NO, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT, 17);
				core.drawWrapString(g, mYokoQus[i], ox+POS_X_HINT, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT, HINT_WIDTH, 960, 17, 0, '\n');
				core.drawString(g, "入力文字数："+String.valueOf(mYokoQusMoziNum[i]),ox+POS_X_HINT+300, i*HINT_HEIGHT+oy+scr.getScrollY()+POS_Y_HINT+63, 17);
			}
			
			break;
		}
		g.setColor(0xFFFFFF);
		
		// The clip is cleared before the scroll bar, so its track is not cut by the area bounds.
		core.clearClip();
		
		if (mIsDrawScrBar) {
			//スクロールバーの描画
			int offset_y = getY() - POS_Y_SCROLL_BAR;
			
			g.setColor(0x000000);
			// Track and thumb are drawn solid while the Scroller reports movement and faint
			// otherwise.
			if (scr.isMove()) g.setAlpha(255);
			else			  g.setAlpha(38);//下地の描画
			g.fillRect(ox + POS_X_SCROLL_BAR, oy - offset_y,
					   SCROLL_BAR_WIDTH, SCROLL_BAR_HEIGHT); 
			
			// Thumb position and length scale by 624 over the contents height minus 50. With 10
			// rows the contents are 1280, so the factor is 624/1230, about 0.507. The thumb is
			// then about 316 pixels long, and at offset -200 the base is about -101, which moves
			// the thumb 101 pixels down the track.
			float scroll_bar_base = 
						(SCROLL_BAR_HEIGHT / ((float)scr.getContentsHeight() - 50.0F)) * (float)scr.getScrollY();
			float scroll_bar_height =  
						(SCROLL_BAR_HEIGHT / ((float)scr.getContentsHeight() - 50.0F)) * SCROLL_BAR_HEIGHT;
			g.setColor(0x10E529);
			if (scr.isMove()) g.setAlpha(255);
			else			  g.setAlpha(77);//スクロールバーの描画
			
			
			g.fillRect(ox + POS_X_SCROLL_BAR, 
					   oy - offset_y - (int)scroll_bar_base,
					   SCROLL_BAR_WIDTH, (int)scroll_bar_height); 
			
			g.setAlpha(255);
		}
	}

	@Override
	protected boolean onTap(int x, int y) {
		
		int hint_num = 0;
		switch(mHintType) {
		case HintListWindow.HINT_TYPE_TATE:
			hint_num = (-mTateHintScroller.getScrollY() + y) / HINT_HEIGHT;
			if (hint_num < mTateQusNum){
				if (mSelectHintTate == hint_num) {
					sendEvent(EVENT_DECIDE);
				}
				else {
					mSelectHintTate = hint_num;
					sendEvent(EVENT_SELECT_CHANGE);
				}
			}
			break;
		case HintListWindow.HINT_TYPE_YOKO:
			hint_num = (-mYokoHintScroller.getScrollY() + y) / HINT_HEIGHT;
			if (hint_num < mYokoQusNum){
				if (mSelectHintYoko == hint_num) {
					sendEvent(EVENT_DECIDE);
				}
				else {
					mSelectHintYoko = hint_num;
					sendEvent(EVENT_SELECT_CHANGE);
				}
			}
			break;
		}
		
		// Reports the tap as handled even when it landed below the last row.
		return true;
	}
	
	@Override
	public void setPos(int x, int y, int w, int h) {
		super.setPos(x, y, w, h);
	}

	/**
	 * Enables this area and shows only the Scroller for the current type; any type other than tate
	 * shows the yoko one.
	 */
	public void show() {
		this.enable(true);
		this.visible(true);
		switch(mHintType) {
		case HintListWindow.HINT_TYPE_TATE:
			mTateHintScroller.show();
			break;
		default:
			mYokoHintScroller.show();
			break;
		}
	}
	
	/**
	 * Disables input and hides both Scrollers whatever the type, calling initSpeed on each.
	 */
	public void hidden() {
		this.enable(false);
		this.visible(false);
		mTateHintScroller.hidden();
		mYokoHintScroller.hidden();
		mYokoHintScroller.initSpeed();
		mTateHintScroller.initSpeed();
	}
	
	/**
	 * Switches lists: recomputes the scroll bar flag from the new list's row count, shows its
	 * Scroller, and hides the other one with initSpeed. An unknown type only stores the value and
	 * leaves the Scrollers and the flag as they were.
	 */
	public void setHintType(int type) {
		mHintType = type;
		
		switch(mHintType) {
		case HintListWindow.HINT_TYPE_TATE:
			mIsDrawScrBar = (mTateQusNum <= SCROLL_NON_MAX) ? false : true;
			mTateHintScroller.show();
			mYokoHintScroller.hidden();
			mYokoHintScroller.initSpeed();
			break;
		case HintListWindow.HINT_TYPE_YOKO:
			mIsDrawScrBar = (mYokoQusNum <= SCROLL_NON_MAX) ? false : true;
			mYokoHintScroller.show();
			mTateHintScroller.hidden();
			mTateHintScroller.initSpeed();
			break;
		}
	}
	
	/**
	 * Keeps the caller's number and text arrays by reference and sizes the Scroller contents to
	 * count*128 (8 rows give 1024). It allocates fresh flags and counts, replacing any earlier
	 * ones, and sets the scroll bar flag from this count.
	 */
	public void setTateQuestion(int tate_qus_num, String[] tate_qus_no, String[] tate_qus) {
		mTateQusNum = tate_qus_num;
		mTateQusNo = tate_qus_no;
		mTateQus = tate_qus;
		
		mTateHintScroller.setContentsSize(0, mTateQusNum*HINT_HEIGHT);
		
		mIsTateQusFull = new boolean[tate_qus_num];
		mTateQusMoziNum = new int[tate_qus_num];
		
		for (int i = 0; i < tate_qus_num; ++i) {
			mIsTateQusFull[i] = false;
			mTateQusMoziNum[i] = 0;
		}
		
		mIsDrawScrBar = (mTateQusNum <= SCROLL_NON_MAX) ? false : true;
	}
	
	/**
	 * Same as setTateQuestion for the yoko list, except that the scroll bar flag is left alone;
	 * setHintType sets it when yoko is chosen.
	 */
	public void setYokoQuestion(int yoko_qus_num, String[] yoko_qus_no, String[] yoko_qus) {
		mYokoQusNum = yoko_qus_num;
		mYokoQusNo = yoko_qus_no;
		mYokoQus = yoko_qus;
		
		mYokoHintScroller.setContentsSize(0, mYokoQusNum*HINT_HEIGHT);
		
		mIsYokoQusFull = new boolean[yoko_qus_num];
		mYokoQusMoziNum = new int[yoko_qus_num];
		
		for (int i = 0; i < yoko_qus_num; ++i) {
			mIsYokoQusFull[i] = false;
			mYokoQusMoziNum[i] = 0;
		}
	}
	
	public void setInputCharacterNum(int[] tate_qus, int[] yoko_qus) {
		
	}
	
	/**
	 * Returns the live array, so writes by the caller appear in the next draw; it is null before
	 * setTateQuestion and after onClose.
	 */
	public int[] getTateInputCharacterNum() {
		return mTateQusMoziNum;
	}
	public int[] getYokoInputCharacterNum() {
		return mYokoQusMoziNum;
	}
	/**
	 * Index of the selected row in the list now shown; 0 for any other type.
	 */
	public int getSelectQuestionIdx() {
		int hint_idx = 0;
		
		switch(mHintType) {
		case HintListWindow.HINT_TYPE_TATE:
			hint_idx = mSelectHintTate;
			break;
		case HintListWindow.HINT_TYPE_YOKO:
			hint_idx = mSelectHintYoko;
			break;
		}
		return hint_idx;
	}
	
	/**
	 * Live flag array; a true entry draws that row's text in the tate accent colour.
	 */
	public boolean[] getTateAllAnswerFlag() {
		return mIsTateQusFull;
	}
	public boolean[] getYokoAllAnswerFlag() {
		return mIsYokoQusFull;
	}
}
