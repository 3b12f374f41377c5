/*
 * Shows a paged list of downloadable books, five rows per page, in a 640x960 panel that slides in
 * from the right. The caller sizes the list with setBookNum, fills the entries through getDlList,
 * and then calls show. The panel ignores input until the slide-in animation, run by onProc,
 * reaches PC_OPEN. Touch handlers share flags between the press, pan and release phases. The owner
 * learns of each outcome through the EVENT_* codes: a changed selection, a decided row, a page
 * turn or a return.
 */
package com.pelreren.app.component.book;

import com.pelreren.app.AppMain;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class BackNumberDownloadListWindow extends Component{
	/**
	 * Event codes passed to sendEvent; the owner reads state back through getSelectIdx or
	 * getSelectBookId.
	 */
	public static final int EVENT_DECIDE = 0;
	public static final int EVENT_RETURN = 1;
	public static final int EVENT_CHANGE = 2;
	public static final int EVENT_CURSOR_MOVE = 3;

	/**
	 * Process states: the two *_MOVE states animate the panel, PC_OPEN accepts input and PC_CLOSE
	 * idles while the panel is hidden.
	 */
	private final int PC_OPEN_MOVE = 0;
	private final int PC_OPEN = 1;
	private final int PC_CLOSE_MOVE = 2;
	private final int PC_CLOSE = 3;

	private final int DF_IMG_START = 0;
	private final int DF_IMG_IF = DF_IMG_START + 0;
	private final int DF_IMG_MAX = DF_IMG_START + 1;

	private final int POS_X_BUTTON_RETURN = 36;
	private final int POS_Y_BUTTON_RETURN = 632;
	private final int WIDTH_BUTTON_RETURN = 152;
	private final int HEIGHT_BUTTON_RETURN = 152;

	/**
	 * Row layout: row i is drawn at POS_Y_SELECT_CURSOR + i * SELECT_CURSOR_SPACE, so rows 0..4
	 * start at y 224, 296, 368, 440 and 512.
	 */
	private final int SELECT_NUM = 5;
	private final int POS_X_SELECT_CURSOR = 88;
	private final int POS_Y_SELECT_CURSOR = 224;
	private final int SELECT_CURSOR_SPACE = 72;
	private final int SELECT_CURSOR_WIDTH = 456;
	private final int SELECT_CURSOR_HEIGHT = 64;

	private final int POS_X_CURSOR_L_LEAF = 4;
	private final int POS_X_CURSOR_R_LEAF = 544;
	private final int POS_Y_CURSOR_LEAF = 372;
	private final int CURSOL_LEAF_WIDTH = 88;
	private final int CURSOL_LEAF_HEIGHT = 80;

	private final int POS_X_CAPTION = 124;
	private final int POS_Y_CAPTION = 237;
	private final int POS_X_ID_NUM = 155;
	private final int POS_Y_NUM = 235;
	private final int POS_X_TIME_NUM = 269;
	private final int POS_X_MEDAL = 88;
	private final int POS_Y_MEDAL = 224;

	private DataFrame mDf = null;
	private Mover mMover = null;

	private BackNumberDownloadList[] mDlList = null;
	private int mBookNum = 0;
	private int mPage = 0;
	private int mPageMax = 0;
	private boolean mIsPushReturnBtn = false;
	private boolean mIsDrawLeafBtn = false;
	private boolean mIsPushLeftLeafBtn = false;
	/**
	 * Set when the row already selected is touched again; onTap needs it before it will send
	 * EVENT_DECIDE.
	 */
	private boolean mIsDecideSelectIdx = false;
	private boolean mIsPushRightLeafBtn = false;
	/**
	 * Page-local row from 0 to SELECT_NUM - 1, or -1 when nothing is selected.
	 */
	private int mSelectIdx = -1;

	@Override
	protected void onOpen() {
		Log.i("[BackNumberDownLoadListWindow::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mMover = new Mover();
		mMover.init();
		mDf.loadData(DF_IMG_IF, 1, "if_download_00");
		// Starts closed, so isAcceptableUserInput rejects all input until show() runs.
		joinPc(PC_CLOSE);
	}

	@Override
	protected void onClose() {
		Log.i("[BackNumberDownLoadListWindow::onClose]");
		if(mDf != null){
			mDf.release();
			mDf = null;
		}
		if(mMover != null){
			mMover.release();
			mMover = null;
		}
		if(mDlList != null){
			for(int i = 0; i < mDlList.length; i++){
				mDlList[i] = null;
			}
			mDlList = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		switch(pc){
		case PC_OPEN_MOVE:
			// When update() returns false the slide is treated as finished, and input opens.
			// setPos still runs on that frame so the panel lands on the final position.
			if(!mMover.update()){
				joinPc(PC_OPEN);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_OPEN:
			// A positive count for key 1 leaves the panel the same way the BACK button does.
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
		slice = dc.getSlice(mDf.getId(DF_IMG_IF));
		slice.drawAnime(g, 10, ox + 1, oy + 2, 0, false);
		slice.drawAnime(g, 0,  ox+ 64, oy + 40, 0, false);
		slice.drawAnime(g, 11, ox + 9, oy + 150, 0, false);
		if(mSelectIdx >= 0 && mSelectIdx < SELECT_NUM){
			slice.drawAnime(g, 12, ox + POS_X_SELECT_CURSOR, oy + mSelectIdx * SELECT_CURSOR_SPACE
					+ POS_Y_SELECT_CURSOR, 0, false);
		}

		// Rows on the current page are the books left after earlier pages, capped at five; with 12
		// books, page 2 shows 12 - 10 = 2 rows.
		int drawNum = mBookNum - mPage * SELECT_NUM;
		if(drawNum > SELECT_NUM){
			drawNum = SELECT_NUM;
		}
		for(int i = 0; i < drawNum; i++){
			slice.drawAnime(g, 15, ox + POS_X_CAPTION, oy + i * SELECT_CURSOR_SPACE + POS_Y_CAPTION, 0, false);
			//数字
			core.getApp().drawImageNum(g, slice, 16, getDlList(mPage * SELECT_NUM + i).id, ox + POS_X_ID_NUM,
					oy + POS_Y_NUM + i * SELECT_CURSOR_SPACE, 3, 14, true);
			// Bit 8 of upDateBook adds anime 19 beside the caption. Below, the lowest set bit of
			// 1, 2, 4 and 8 picks one frame of anime 18 (0, 1, 3 or 2), so only one badge is drawn
			// per row.
			if((getDlList(mPage * SELECT_NUM + i).upDateBook & 8) != 0){
				slice.drawAnime(g, 19, ox + 300, oy + i * SELECT_CURSOR_SPACE + POS_Y_SELECT_CURSOR + 14,
						0, false);
			}
			if((getDlList(mPage * SELECT_NUM + i).upDateBook & 1) != 0){
				slice.drawAnime(g, 18, ox + 504, oy + i * SELECT_CURSOR_SPACE
						+ POS_Y_SELECT_CURSOR, 0, false);
			}else if((getDlList(mPage * SELECT_NUM + i).upDateBook & 2) != 0){
				slice.drawAnime(g, 18, ox + 504, oy + i * SELECT_CURSOR_SPACE
						+ POS_Y_SELECT_CURSOR, 1, false);
			}else if((getDlList(mPage * SELECT_NUM + i).upDateBook & 4) != 0){
				slice.drawAnime(g, 18, ox + 504, oy + i * SELECT_CURSOR_SPACE
						+ POS_Y_SELECT_CURSOR, 3, false);
			}else if((getDlList(mPage * SELECT_NUM + i).upDateBook & 8) != 0){
				slice.drawAnime(g, 18, ox + 504, oy + i * SELECT_CURSOR_SPACE
						+ POS_Y_SELECT_CURSOR, 2, false);
			}
			slice.drawAnime(g, 17, ox + POS_X_MEDAL, oy + i * SELECT_CURSOR_SPACE + POS_Y_MEDAL,
					getDlList(mPage * SELECT_NUM + i).medal, false);
		}
		//リーフカーソル
		if(mIsDrawLeafBtn){
			slice.drawAnime(g, 13, ox + POS_X_CURSOR_L_LEAF, oy + POS_Y_CURSOR_LEAF, core.gCounter, false);
			slice.drawAnime(g, 14, ox + POS_X_CURSOR_R_LEAF, oy + POS_Y_CURSOR_LEAF, core.gCounter, false);
		}
		//BACKボタン
		core.getApp().drawBackButton(g, ox + POS_X_BUTTON_RETURN, oy + POS_Y_BUTTON_RETURN, mIsPushReturnBtn);
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean isEventHandled = false;
		if(isAcceptableUserInput()){
			// BACK is tested first and the leaf buttons next, so a touch that hits several regions
			// arms only the first one.
			if(checkPushReturnButton(x, y)){
				// BACK
				mIsPushReturnBtn = true;
				isEventHandled = true;
			}else if(mIsDrawLeafBtn && checkPushLeftLeafButton(x, y)){
				// リーフボタン左
				mIsPushLeftLeafBtn = true;
				isEventHandled = true;
			}else if(mIsDrawLeafBtn && checkPushRightLeafButton(x, y)){
				// リーフボタン右
				mIsPushRightLeafBtn = true;
				isEventHandled = true;
			}else{
				// 各項目選択ボタン
				int selectIdx = getPushSelectButtonId(x, y);
				// The first touch on a row selects it and reports EVENT_CHANGE. A second touch on
				// the same row arms the decision that onTap completes.
				if(selectIdx >= 0){
					if(mSelectIdx == selectIdx){
						mIsDecideSelectIdx = true;
					}else{
						mSelectIdx = selectIdx;
						mIsDecideSelectIdx = false;
						sendEvent(EVENT_CHANGE);
					}
					isEventHandled = true;
				}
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
			}else{
				// EVENT_DECIDE needs both an armed decision and a tap on the same row that was
				// selected; it returns at once, so a leaf button cannot also fire.
				if(mIsDecideSelectIdx){
					int btnId = getPushSelectButtonId(x, y);
					if(btnId >= 0 && mSelectIdx == btnId){
						// 各項目選択ボタン
						sendEvent(EVENT_DECIDE);
						return true;
					}
				}
				if(mIsDrawLeafBtn){
					// A leaf button turns the page only if the touch began on it (flag set in
					// onTouchBegan) and the tap also lands on it.
					if(mIsPushLeftLeafBtn && checkPushLeftLeafButton(x, y)){
						// リーフボタン左
						mIsPushLeftLeafBtn = false;
						scrollPrevPage();
						sendEvent(EVENT_CURSOR_MOVE);
						isEventHandled = true;
					}else if(mIsPushRightLeafBtn && checkPushRightLeafButton(x, y)){
						// リーフボタン右
						mIsPushRightLeafBtn = false;
						Log.i("DLリスト：タップ判定取得");
						scrollNextPage();
						sendEvent(EVENT_CURSOR_MOVE);
						isEventHandled = true;
					}
				}
			}
		}
		return isEventHandled;
	}

	@Override
	protected boolean onFrick(int x, int y, int dx, int dy) {
		boolean isEventHandled = false;
		if(isAcceptableUserInput()){
			// A flick whose end point (x + dx, y + dy) lies on BACK is treated as BACK.
			if(checkPushReturnButton(x + dx, y + dy)){
				// BACK
				sendEvent(EVENT_RETURN);
				return true;
			}else if(mIsDrawLeafBtn){
				mIsPushLeftLeafBtn = false;
				mIsPushRightLeafBtn = false;
				// dx squared above 625 means a horizontal distance over 25. A leftward flick
				// (negative dx) goes to the next page, a rightward one to the previous page.
				if(dx * dx > 625){
					if(dx < 0){
						//左にフリック
						scrollNextPage();
						sendEvent(EVENT_CURSOR_MOVE);
					}else{
						//右にフリック
						scrollPrevPage();
						sendEvent(EVENT_CURSOR_MOVE);
					}
					isEventHandled = true;
				}
			}
		}
		return isEventHandled;
	}

	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		boolean isEventHandled = false;
		if(isAcceptableUserInput()){
			switch(state){
			default:
				// While panning, each pressed flag stays set only while the moved point is still
				// inside its button, so dragging off a button cancels it.
				if(mIsPushReturnBtn){
					// BACK
					mIsPushReturnBtn = checkPushReturnButton(x + moveX, y + moveY);
				}
				if(mIsPushLeftLeafBtn){
					// リーフボタン左
					mIsPushLeftLeafBtn = checkPushLeftLeafButton(x + moveX, y + moveY);
				}
				if(mIsPushRightLeafBtn){
					// リーフボタン右
					mIsPushRightLeafBtn = checkPushRightLeafButton(x + moveX, y + moveY);
				}
				break;
			// パン終了
			case PAN_END:
				// On release, the first button still pressed wins: BACK, then left leaf, then
				// right leaf.
				if(mIsPushReturnBtn){
					// BACK
					sendEvent(EVENT_RETURN);
					isEventHandled = true;
				}else if(mIsDrawLeafBtn){
					if(mIsPushLeftLeafBtn){
						// リーフボタン左
						mIsPushLeftLeafBtn = false;
						scrollPrevPage();
						sendEvent(EVENT_CURSOR_MOVE);
						isEventHandled = true;
					}else if(mIsPushRightLeafBtn){
						// リーフボタン右
						mIsPushRightLeafBtn = false;
						scrollNextPage();
						sendEvent(EVENT_CURSOR_MOVE);
						isEventHandled = true;
					}
				}else{
					mIsPushLeftLeafBtn = false;
					mIsPushRightLeafBtn = false;
				}
				break;
			}
		}
		return isEventHandled;
	}

	public void show(){
		// Slides from x = 640 (off the right edge) to 0, with 15 as the move's length argument. It
		// also resets the selection, the page and the pressed flags so each showing starts clean.
		mMover.setPos(640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);
		visible(true);
		mIsPushReturnBtn = false;
		mIsDecideSelectIdx = false;
		mIsPushLeftLeafBtn = false;
		mIsPushRightLeafBtn = false;
		mSelectIdx = -1;
		mPage = 0;
		joinPc(PC_OPEN_MOVE);
	}

	public void hidden(){
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		// Slides back to x = 640. onProc hides and disables the panel only after the move ends, so
		// input stays blocked during the slide because the state is PC_CLOSE_MOVE.
		mMover.moveLinear(640, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		joinPc(PC_CLOSE_MOVE);
	}

	private boolean isAcceptableUserInput(){
		return getPc() == PC_OPEN;
	}

	private boolean checkPushReturnButton(int x, int y){
		// Util.isHit receives the button's left, top, right and bottom edges, built from position
		// plus size.
		return Util.isHit(x, y, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN,
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
	}

	private boolean checkPushLeftLeafButton(int x, int y){
		return Util.isHit(x, y, POS_X_CURSOR_L_LEAF, POS_Y_CURSOR_LEAF,
				POS_X_CURSOR_L_LEAF + CURSOL_LEAF_WIDTH, POS_Y_CURSOR_LEAF + CURSOL_LEAF_HEIGHT);
	}

	private boolean checkPushRightLeafButton(int x, int y){
		return Util.isHit(x, y, POS_X_CURSOR_R_LEAF, POS_Y_CURSOR_LEAF,
				POS_X_CURSOR_R_LEAF + CURSOL_LEAF_WIDTH, POS_Y_CURSOR_LEAF + CURSOL_LEAF_HEIGHT);
	}

	/**
	 * Replaces the list with num fresh entries, which the caller fills through getDlList. It must
	 * run before drawing, because onDraw and the hit tests read mBookNum and mDlList.
	 */
	public void setBookNum(int num){
		if(mDlList != null){
			for(int i = 0; i < mDlList.length; i++){
				mDlList[i] = null;
			}
			mDlList = null;
		}
		mBookNum = num;
		mDlList = new BackNumberDownloadList[mBookNum];
		for(int i = 0; i < mBookNum; i++){
			mDlList[i] = new BackNumberDownloadList();
		}
		// Page count rounds up: 12 books gives 12 / 5 = 2, plus 1 for the remainder 2, so 3 pages.
		// Leaf buttons appear whenever there is at least one book.
		mPageMax = mBookNum / SELECT_NUM;		//ページ数
		if(mBookNum % SELECT_NUM != 0){
			mPageMax++;
		}
		if(mPageMax > 0){
			mIsDrawLeafBtn = true;
		}else{
			mIsDrawLeafBtn = false;
		}
	}

	public BackNumberDownloadList getDlList(int idx){
		return mDlList[idx];
	}

	public int getSelectIdx(){
		// Turns the page-local row into a list index; with row 2 on page 1 the result is 2 + 5 =
		// 7.
		return mSelectIdx + mPage * SELECT_NUM;
	}

	private void scrollNextPage(){
		core.getApp().playSe(AppMain.SND_SE_OK);
		mPage++;
		// Wraps around, so next from the last page returns to page 0. The selection is cleared
		// because the row index belongs to the old page.
		if(mPage >= mPageMax){
			mPage = 0;
		}
		mSelectIdx = -1;
	}

	private void scrollPrevPage(){
		core.getApp().playSe(AppMain.SND_SE_OK);
		mPage--;
		if(mPage < 0){
			// Wraps from page 0 to the last page, mPageMax - 1.
			mPage = mPageMax - 1;
		}
		mSelectIdx = -1;
	}

	private int getPushSelectButtonId(int x, int y){
		int btnNum = mBookNum - mPage * SELECT_NUM;
		if(btnNum > SELECT_NUM){
			btnNum = SELECT_NUM;
		}
		for(int i = 0; i < btnNum; i++){
			// Row i is hit between y = 229 + 72i and 293 + 72i, and between x = 124 and 580. Only
			// rows shown on the current page are tested, so empty slots on a short last page
			// return -1.
			if(Util.isHit(x, y, POS_X_CAPTION, i * SELECT_CURSOR_SPACE + POS_Y_SELECT_CURSOR + 5,
					POS_X_CAPTION + SELECT_CURSOR_WIDTH, i * SELECT_CURSOR_SPACE
					+ POS_Y_SELECT_CURSOR + 5 + SELECT_CURSOR_HEIGHT)){
				return i;
			}
		}
		return -1;
	}

	public int getSelectBookId(){
		// Uses the same page-offset index as getSelectIdx to read the book's id from the list.
		return getDlList(mSelectIdx + mPage * SELECT_NUM).id;
	}
}
