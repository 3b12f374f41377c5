/*
 * Runs a grid word-puzzle component: it parses a puzzle byte buffer into per-cell answer,
 * word-number and player-mark grids plus clue text, lets the player choose a word by touching a
 * cell and flicking, and then scores the marks. setPazzleInfo must run before createPazzle, which
 * fills the grids that every draw and input handler reads. Input moves through process states: a
 * touch picks a cell (PC_MARK_SELECT), and a flick picks the word through it along the tate index
 * (a column) or the yoko index (a row) (PC_MARK_SELECT_CHECK). A tap inside that word then hands
 * control outward through EVENT_KEY_INPUT (PC_INPUT_WAIT). startMark switches to the scoring
 * states, which reveal correct cells one at a time and end with a clear event; the save and
 * continue data methods encode the mark grid so it can be restored.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.AppMain;
import com.pelreren.app.component.SelectMatInfo;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class Puzzle extends Component {
	// event id
	public static final int EVENT_KEY_INPUT			= 0;
	/**
	 * Event ids passed to sendEvent: the two select events follow a successful flick,
	 * EVENT_KEY_INPUT follows the start of entry, and the two clear events follow the end of
	 * scoring.
	 */
	public static final int EVENT_TATE_SELECT		= 1;
	public static final int EVENT_YOKO_SELECT		= 2;
	public static final int EVENT_PARFECT_CLEAR		= 3;
	public static final int EVENT_CLEAR				= 4;
	public static final int EVENT_TOUCH				= 5;

	// mat type
	public static final int MAT_TYPE_TATE			= 0;
	/**
	 * Values of mSelectMatType; a TATE word runs along the first grid index (rows, y on screen)
	 * and a YOKO word along the second (columns, x on screen).
	 */
	public static final int MAT_TYPE_YOKO			= 1;

	// process count id
	private final int PC_MARK_SELECT		= 0;	// mark mode : wordpad
	/**
	 * Process-count states, driven by joinPc and gotoPc; the first three handle choosing and
	 * entering a word, the last three run scoring, and onProc acts only in the scoring ones.
	 */
	private final int PC_MARK_SELECT_CHECK	= 1;	// mark mode : hintpad
	private final int PC_INPUT_WAIT			= 2;	// mark mode
	private final int PC_MARK_INIT			= 3;	// answer mode init
	private final int PC_MARK_PROC			= 4;	// answer mode
	private final int PC_MARK_END			= 5;	// answer mode end

	// data frame id
	private final int DF_IMG_START			= 0;

	/**
	 * Image slot ids in mDf; each must stay below DF_IMG_MAX, the slot count given to
	 * DataFrame.init.
	 */
	private final int DF_IMG_INTERFACE		= DF_IMG_START + 0;
	private final int DF_IMG_ICON_0			= DF_IMG_START + 1;
	private final int DF_IMG_ICON_1			= DF_IMG_START + 2;

	private final int DF_IMG_MAX			= DF_IMG_START + 3;

	// bacground table
	private final int BOARD_MAT_5x5			= 0;
	/**
	 * Frame index of the board background; setPazzleInfo picks it from the row count, and it also
	 * scales the board origin.
	 */
	private final int BOARD_MAT_6x6			= 1;
	private final int BOARD_MAT_7x7			= 2;
	private final int BOARD_MAT_8x8			= 3;
	private final int BOARD_MAT_9x9			= 4;
	private final int BOARD_MAT_10x10		= 5;
	private final int BOARD_MAT_11x11		= 6;

	// black mass number
	private final byte BLACK_BLOCK = (byte)0xff;

	// mass size
	private final int BOARD_WIDTH		= 58;
	/**
	 * Cell edge in pixels; every pixel-to-cell conversion divides by it. The half value centres
	 * icons and shifts the board origin per size step.
	 */
	private final int BOARD_WIDTH_HALF	= 29;

	// marking result animation loop
	private final int MARK_RESULT_TIMER	= 4;

	// Resource Data Frame
	private DataFrame			mDf;
	// Puzzle Board Info
	private PuzzleInfo			mPazzleInfo;
	// Select Board Mass Info
	private SelectMatInfo		mSelectMatInfo;

	// Board Type
	private int 		mBoardType;
	// Board Position
	private int			mBoardPosX;
	private int			mBoardPosY;

	// Puzzle Quiz
	private byte[][]	mTateMatPos;
	/**
	 * All grids are indexed [tate][yoko]; after createPazzle the two position grids hold 1-based
	 * word numbers (0 means no word there), and mAns holds answer bytes with BLACK_BLOCK marking
	 * blocked cells.
	 */
	private byte[][]	mYokoMatPos;
	private String[]	mTateQus;
	private String[]	mYokoQus;
	private String[]	mTateQusNo;
	private String[]	mYokoQusNo;
	private byte[][]	mAns;
	/**
	 * Player entries, with BLACK_BLOCK meaning empty, so a cell is correct when it equals a
	 * non-blocked mAns value.
	 */
	private byte[][]	mMark;

	/**
	 * When false, the touch, tap and flick handlers ignore all input; it is cleared on entering
	 * input wait and by startMark.
	 */
	private boolean		mIsTap;

	// Animation Frame Count that Flick Icon
	private int		mFlickIconAnim;

	// Select Mass Type
	private int			mSelectMatType;
	// Selected Quiz Num
	private int			mSelectQusId;
	// flag of the edge that Correct Answered Mass
	private boolean[][]	mMarkResult;
	// Marking Animation Frame Count
	private int			mMarkTimer;
	// Display Mass Position
	private int			mMarkPosTate;
	/**
	 * mMarkPosTate and mMarkPosYoko form the scan cursor that PC_MARK_PROC resumes from at each
	 * reveal step.
	 */
	private int			mMarkPosYoko;

	// Correct Answered Mass Number
	private int 		mGoodAnsNum;
	// Correct Answered Percent
	private int 		mClearRate;


	/**
	 * Leaves every buffer null; onOpen, setPazzleInfo and createPazzle must all run before drawing
	 * or input.
	 */
	public Puzzle() {
		super();

		mDf					= null;
		mPazzleInfo 		= null;
		mSelectMatInfo 		= null;

		// puzzle board info init
		mBoardType			= 0;
		mBoardPosX			= 0;
		mBoardPosY			= 0;

		// puzzle quiz buffer init
		mTateMatPos			= null;
		mYokoMatPos			= null;
		mTateQus			= null;
		mYokoQus			= null;
		mTateQusNo			= null;
		mYokoQusNo			= null;
		mAns				= null;
		mMark				= null;

		mIsTap				= true;

		mFlickIconAnim		= 0;

		// select mass info
		mSelectMatType		= 0;
		mSelectQusId		= 0;

		// marking result buffer
		mMarkResult			= null;

		// marking animation work init
		mMarkTimer			= 0;
		mMarkPosTate		= 0;
		mMarkPosYoko		= 0;
		mGoodAnsNum			= 0;
	}


	@Override
	protected void onOpen() {
		Log.i("[Pazzle::onOpen]");

		// Create Data Frame
		mDf = new DataFrame(core, core.getApp().getDataCache());
		// Reserves the slots before loadData fills them.
		mDf.init(DF_IMG_MAX);
		mSelectMatInfo = new SelectMatInfo();

		// Load Data
		mDf.loadData(DF_IMG_INTERFACE,	1, "if_gamemain_00");
		mDf.loadData(DF_IMG_ICON_0,		1, "if_gameinput_00");
		mDf.loadData(DF_IMG_ICON_1,		1, "if_gameinput_01");

		// Play starts in the cell-selection state.
		joinPc(PC_MARK_SELECT);
	}

	@Override
	protected void onClose() {
		Log.i("[Pazzle::onClose]");

		// Releases the image frame and drops every grid, so the component needs createPazzle again
		// after reopening.
		if(mDf != null) {
			mDf.release();
			mDf = null;
		}
		if(mSelectMatInfo != null) {
			mSelectMatInfo = null;
		}

		// Memory Release
		mTateMatPos	= null;
		mYokoMatPos	= null;
		mTateQus	= null;
		mYokoQus	= null;
		mTateQusNo	= null;
		mYokoQusNo	= null;
		mAns		= null;
		mMark		= null;

		mMarkResult	= null;
	}

	@Override
	protected void onProc(int pc) {
		switch(pc) {
		// Scoring setup: it resets the reveal cursor and count and unloads the icon images, which
		// the scoring states no longer draw.
		case PC_MARK_INIT:
			mGoodAnsNum			= 0;
			mMarkPosTate		= 0;
			mMarkPosYoko		= 0;
			mMarkTimer			= MARK_RESULT_TIMER;
			releaseImage();
			gotoPc(PC_MARK_PROC);
			break;
		case PC_MARK_PROC:
			// The timer starts at 4 and drops by 1 per frame, or by 3 while a touch is held, so a
			// reveal step happens every 5 frames normally (4,3,2,1,0,-1) and every 2 frames while
			// touching (4,1,-2).
			mMarkTimer--;
			if( core.getTouchCount() >= 1 )
				mMarkTimer -= 2;
			if( mMarkTimer < 0 ) {
				mMarkTimer = MARK_RESULT_TIMER;
				// Resumes the row-major scan from the cursor and stops at the next cell where the
				// answer and the mark are both non-blocked and equal. That cell is flagged and
				// counted, the cursor moves past it, and the method returns, so exactly one cell
				// is revealed per step.
				while( mMarkPosTate < mPazzleInfo.mTateMatNum ) {
					while( mMarkPosYoko < mPazzleInfo.mYokoMatNum ) {
						if ( ( mAns[mMarkPosTate][mMarkPosYoko]!=BLACK_BLOCK ) && ( mMark[mMarkPosTate][mMarkPosYoko]!=BLACK_BLOCK ) ) {
							if( mAns[mMarkPosTate][mMarkPosYoko] == mMark[mMarkPosTate][mMarkPosYoko] ) {
								core.getApp().playSe(AppMain.SND_SE_RATING);
								mGoodAnsNum++;
								mMarkResult[mMarkPosTate][mMarkPosYoko] = true;
								mMarkPosYoko++;
								if( mMarkPosYoko >= mPazzleInfo.mYokoMatNum ) {
									mMarkPosTate++;
									mMarkPosYoko = 0;
								}
								return;
							}
						}
						mMarkPosYoko++;
					}
					mMarkPosYoko = 0;
					mMarkPosTate++;
				}
				// The scan reached the end with no further correct cell, so scoring finishes.
				gotoPc(PC_MARK_END);
			}
			// Example: 3 correct out of an mInputMatNum of 12 gives (3/12)*100 = 25. A step that
			// reveals a cell returns above, so the rate catches up on the following frame.
			mClearRate = (int)(((float)mGoodAnsNum / (float)mPazzleInfo.mInputMatNum) * 100);
			break;
		case PC_MARK_END:
			// The perfect event needs the correct count to equal the number of input cells.
			if( mGoodAnsNum == mPazzleInfo.mInputMatNum ) {
				sendEvent(EVENT_PARFECT_CLEAR);
			} else {
				sendEvent(EVENT_CLEAR);
			}
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		Slice is;
		Slice is0;
		Slice is1;
		int i, j;
		
		DataCache dc = core.getApp().getDataCache();

		is = dc.getSlice(mDf.getId(DF_IMG_INTERFACE));

		// The background for the current board size is drawn first, at a fixed anchor, with
		// mBoardType as its frame.
		is.drawAnime(g, 0, 320, 621, mBoardType, false);

		// draw selected mass frame
		switch (pc) {
		// Once a word is chosen, its highlight is drawn beneath the cells, positioned at the
		// word's start cell, with the word length minus 2 as the frame.
		case PC_MARK_SELECT_CHECK:
		case PC_INPUT_WAIT:
			is0 = dc.getSlice(mDf.getId(DF_IMG_ICON_0));
			is1 = dc.getSlice(mDf.getId(DF_IMG_ICON_1));

			switch( mSelectMatType ) {
			case MAT_TYPE_TATE:
				is1.drawAnime(g, 0, (mSelectMatInfo.mSelectYokoMatPos * BOARD_WIDTH) + mBoardPosX, (mSelectMatInfo.mSelectTateMatStartPos * BOARD_WIDTH) + mBoardPosY, mSelectMatInfo.mSelectTateMatNum - 2, false);
				break;
			case MAT_TYPE_YOKO:
				is1.drawAnime(g, 1, (mSelectMatInfo.mSelectYokoMatStartPos * BOARD_WIDTH) + mBoardPosX, (mSelectMatInfo.mSelectTateMatPos * BOARD_WIDTH) + mBoardPosY, mSelectMatInfo.mSelectYokoMatNum - 2, false);
				break;
			}
			break;
		}

		// draw puzzle mass
		for ( i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
			for ( j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
				if (mAns[i][j] == BLACK_BLOCK) {
					is.drawAnime(g, 1, (BOARD_WIDTH * j) + mBoardPosX, (BOARD_WIDTH * i) + mBoardPosY, 0, false);
				} else if (mMark[i][j] != BLACK_BLOCK) {
					is.drawAnime(g, 3, (BOARD_WIDTH * j) + mBoardPosX, (BOARD_WIDTH * i) + mBoardPosY, mMark[i][j], false);
				}
			}
		}

		switch (pc) {
		// Selection state: an arrow is drawn for each direction the word extends, using the edge
		// variant when exactly one more cell lies that way; the down and right arrows are shifted
		// one cell.
		case PC_MARK_SELECT:
			// draw interface
			is0 = dc.getSlice(mDf.getId(DF_IMG_ICON_0));
			is1 = dc.getSlice(mDf.getId(DF_IMG_ICON_1));
			boolean isflick = false;

			// check edge
			if( mSelectMatInfo.mIsUpFlick ) {
				isflick = true;
				is1.drawAnime(g, mSelectMatInfo.mIsUpEdge?3:2, mBoardPosX + (mSelectMatInfo.mSelectYokoMatPos * BOARD_WIDTH), mBoardPosY + (mSelectMatInfo.mSelectTateMatPos * BOARD_WIDTH), mFlickIconAnim, false);
			}
			if( mSelectMatInfo.mIsDownFlick ) {
				isflick = true;
				is1.drawAnime(g, mSelectMatInfo.mIsDownEdge?5:4, mBoardPosX + (mSelectMatInfo.mSelectYokoMatPos * BOARD_WIDTH), mBoardPosY + (mSelectMatInfo.mSelectTateMatPos * BOARD_WIDTH)+BOARD_WIDTH, mFlickIconAnim, false);
			}
			if( mSelectMatInfo.mIsLeftFlick ) {
				isflick = true;
				is1.drawAnime(g, mSelectMatInfo.mIsLeftEdge?7:6, mBoardPosX + (mSelectMatInfo.mSelectYokoMatPos * BOARD_WIDTH), mBoardPosY + (mSelectMatInfo.mSelectTateMatPos * BOARD_WIDTH), mFlickIconAnim, false);
			}
			if( mSelectMatInfo.mIsRightFlick ) {
				isflick = true;
				is1.drawAnime(g, mSelectMatInfo.mIsRightEdge?9:8, mBoardPosX + (mSelectMatInfo.mSelectYokoMatPos * BOARD_WIDTH)+BOARD_WIDTH, mBoardPosY + (mSelectMatInfo.mSelectTateMatPos * BOARD_WIDTH), mFlickIconAnim, false);
			}
			// center icon
			if( isflick ) {
				// The arrow animation advances only while at least one arrow shows; a new
				// selection resets it to 0.
				mFlickIconAnim++;

				is0.drawAnime(g, 34, mBoardPosX + (mSelectMatInfo.mSelectYokoMatPos * BOARD_WIDTH) + BOARD_WIDTH_HALF, mBoardPosY + (mSelectMatInfo.mSelectTateMatPos * BOARD_WIDTH) + BOARD_WIDTH_HALF, 0, false);
			}
			break;
		// Word chosen: a confirm icon is centred along the word; e.g. a tate word starting at row
		// 2 with 3 cells is drawn at y = 2*58 + mBoardPosY + 3*58/2 = mBoardPosY + 203.
		case PC_MARK_SELECT_CHECK:
			// draw interface
			is0 = dc.getSlice(mDf.getId(DF_IMG_ICON_0));

			mFlickIconAnim++;
			int drawX;
			int drawY;

			switch( mSelectMatType ) {
			case MAT_TYPE_TATE:
				drawX = (mSelectMatInfo.mSelectYokoMatPos * BOARD_WIDTH) + mBoardPosX + BOARD_WIDTH_HALF;
				drawY = (mSelectMatInfo.mSelectTateMatStartPos * BOARD_WIDTH) + mBoardPosY;
				is0.drawAnime(g, 35, drawX, drawY + (mSelectMatInfo.mSelectTateMatNum * BOARD_WIDTH / 2), mFlickIconAnim, false);
				break;
			case MAT_TYPE_YOKO:
				drawX = (mSelectMatInfo.mSelectYokoMatStartPos * BOARD_WIDTH) + mBoardPosX;
				is0.drawAnime(g, 36, drawX + (mSelectMatInfo.mSelectYokoMatNum * BOARD_WIDTH / 2), (mSelectMatInfo.mSelectTateMatPos * BOARD_WIDTH) + mBoardPosY + BOARD_WIDTH_HALF, mFlickIconAnim, false);
				break;
			}
			break;
		// The scoring states overlay a result mark on each cell that PC_MARK_PROC has flagged.
		case PC_MARK_PROC:
		case PC_MARK_INIT:
		case PC_MARK_END:
			for ( i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
				for ( j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
					if ( mMarkResult[i][j] ) {
						is.drawAnime(g, 2, (j * BOARD_WIDTH) + mBoardPosX, (i * BOARD_WIDTH) + mBoardPosY, 0, false);
					}
				}
			}
			break;
		}
	}

	// process mode play
	@Override
	protected boolean onTouchBegan(int x, int y) {
		// explore touch point
		if (mIsTap && Util.isHit(x, y, mBoardPosX, mBoardPosY, mBoardPosX+mPazzleInfo.mYokoMatNum*BOARD_WIDTH, mBoardPosY+mPazzleInfo.mTateMatNum*BOARD_WIDTH)) {
			// Pixel to cell: with mBoardPosX 117, x = 240 gives (240-117)/58 = 2. Out-of-range
			// indexes are rejected inside setSelectMatInfo.
			int checkTatePos = (y - mBoardPosY)/BOARD_WIDTH;
			int checkYokoPos = (x - mBoardPosX)/BOARD_WIDTH;

			switch (getPc()) {
			// Selecting a non-blocked cell plays the tap sound and restarts the arrow animation; a
			// touch on a blocked cell changes nothing but is still reported as handled.
			case PC_MARK_SELECT:
				if(setSelectMatInfo(checkTatePos, checkYokoPos)) {
					core.getApp().playSe(AppMain.SND_SE_PAZZLE_TAP);
					mFlickIconAnim = 0;
				}

				break;
			case PC_MARK_SELECT_CHECK:
				switch (mSelectMatType) {
				case MAT_TYPE_TATE:
					// check position was sellected flick
					if (checkYokoPos == mSelectMatInfo.mSelectYokoMatPos
							&& checkTatePos >= mSelectMatInfo.mSelectTateMatStartPos
							&& mSelectMatInfo.mSelectTateMatStartPos
									+ mSelectMatInfo.mSelectTateMatNum > checkTatePos) {
						// A touch inside the chosen word reruns the selection from the touched
						// cell; the word's start and length along this direction come out the
						// same, so the highlight stays and the state does not change.
						setSelectMatInfo(checkTatePos, checkYokoPos);
					} else {
						// A touch elsewhere selects that cell and returns to choosing a direction.
						if( setSelectMatInfo(checkTatePos, checkYokoPos) ) {
							core.getApp().playSe(AppMain.SND_SE_PAZZLE_TAP);
							mFlickIconAnim = 0;
							// transition to PC_MARK_SELECT
							gotoPc(PC_MARK_SELECT);
						}
					}
					break;
				case MAT_TYPE_YOKO:
					// check position was sellected flick
					if (checkTatePos == mSelectMatInfo.mSelectTateMatPos
							&& checkYokoPos >= mSelectMatInfo.mSelectYokoMatStartPos
							&& mSelectMatInfo.mSelectYokoMatStartPos
									+ mSelectMatInfo.mSelectYokoMatNum > checkYokoPos) {
						setSelectMatInfo(checkTatePos, checkYokoPos);
					} else {
						if( setSelectMatInfo(checkTatePos, checkYokoPos) ) {
							core.getApp().playSe(AppMain.SND_SE_PAZZLE_TAP);
							mFlickIconAnim = 0;
							// transition to PC_MARK_SELECT
							gotoPc(PC_MARK_SELECT);
						}
					}
					break;
				}
				break;
			// Other states leave the touch unhandled.
			default:
				return false;
			}
			return true;
		}

		return false;
	}

	@Override
	protected boolean onTap(int x, int y) {
		// explore touch point
		if (mIsTap && Util.isHit(x, y, mBoardPosX, mBoardPosY, mBoardPosX+mPazzleInfo.mYokoMatNum*BOARD_WIDTH, mBoardPosY+mPazzleInfo.mTateMatNum*BOARD_WIDTH)) {
			int checkTatePos = (y - mBoardPosY)/BOARD_WIDTH;
			int checkYokoPos = (x - mBoardPosX)/BOARD_WIDTH;
			// Bounds are checked here because the cell indexes are compared directly below.
			if (checkTatePos < 0 || checkYokoPos < 0					// check offscreen
					|| checkTatePos >= mPazzleInfo.mTateMatNum || checkYokoPos >= mPazzleInfo.mYokoMatNum) {
				return false;
			}
			
			switch (getPc()) {
			// Only the word-chosen state reacts: a tap on any cell of the chosen word starts
			// entry, and input stays disabled until tappable(true) is called.
			case PC_MARK_SELECT_CHECK:
				switch (mSelectMatType) {
				case MAT_TYPE_TATE:
					// check input mass
					if (checkYokoPos == mSelectMatInfo.mSelectYokoMatPos
							&& mSelectMatInfo.mSelectTateMatStartPos <= checkTatePos
							&& checkTatePos < mSelectMatInfo.mSelectTateMatStartPos+mSelectMatInfo.mSelectTateMatNum) {
						// request focus select confirm
						gotoPc(PC_INPUT_WAIT);
						sendEvent(EVENT_KEY_INPUT);
						tappable(false);
					}
					break;
				case MAT_TYPE_YOKO:
					// check input mass
					if (checkTatePos == mSelectMatInfo.mSelectTateMatPos
							&& mSelectMatInfo.mSelectYokoMatStartPos <= checkYokoPos
							&& checkYokoPos < mSelectMatInfo.mSelectYokoMatStartPos+mSelectMatInfo.mSelectYokoMatNum) {
						// request focus select confirm
						gotoPc(PC_INPUT_WAIT);
						sendEvent(EVENT_KEY_INPUT);
						tappable(false);
					}
					break;
				}
				// In this state a tap anywhere on the board counts as handled, even when it misses
				// the word.
				return true;
			}
		}

		return false;
	}

	@Override
	protected boolean onFrick(int x, int y, int dx, int dy) {
		// explore frick point
		if(mIsTap && Util.isHit(x, y, mBoardPosX, mBoardPosY, mBoardPosX+mPazzleInfo.mYokoMatNum*BOARD_WIDTH, mBoardPosY+mPazzleInfo.mTateMatNum*BOARD_WIDTH)) {
			int checkTatePos = (y - mBoardPosY)/BOARD_WIDTH;
			int checkYokoPos = (x - mBoardPosX)/BOARD_WIDTH;
			if(checkTatePos < 0 || checkYokoPos < 0
				|| checkTatePos >= mPazzleInfo.mTateMatNum || checkYokoPos >= mPazzleInfo.mYokoMatNum) {	// check offscreen
				return false;
			}
			// A flick that starts on a blocked cell is ignored.
			if(checkSelectedMatIsBlackBlock(checkTatePos, checkYokoPos)) {		// check select mass
				return false;
			}

			switch(getPc()) {
			case PC_MARK_SELECT:
			case PC_MARK_SELECT_CHECK:
				// The larger axis decides the direction, and a flick shorter than 14 pixels on
				// that axis (squared value below 196) is left unhandled.
				if (dx*dx < dy*dy) {
					if (dy*dy < 196) {		// check distance
						return false;
					}
					if (dy < 0) {			// check direction
						// The word is taken from mSelectMatInfo, the last selection, and its
						// number is read from the word's top cell; the type is set after the event
						// is sent.
						if (mSelectMatInfo.mIsUpFlick) {
							core.getApp().playSe(AppMain.SND_SE_PAZZLE_FLICK);
							mSelectQusId = mTateMatPos[mSelectMatInfo.mSelectTateMatStartPos][mSelectMatInfo.mSelectYokoMatPos];
							sendEvent(EVENT_TATE_SELECT);
							mSelectMatType = MAT_TYPE_TATE;
						} else {
							// No word extends that way, so the flick is consumed without a state
							// change.
							return true;
						}
					} else {
						// A downward flick selects the same column word, gated by the down flag
						// instead.
						if (mSelectMatInfo.mIsDownFlick) {
							core.getApp().playSe(AppMain.SND_SE_PAZZLE_FLICK);
							mSelectQusId = mTateMatPos[mSelectMatInfo.mSelectTateMatStartPos][mSelectMatInfo.mSelectYokoMatPos];
							sendEvent(EVENT_TATE_SELECT);
							mSelectMatType = MAT_TYPE_TATE;
						} else {
							return true;
						}
					}
				} else {
					if (dx*dx < 196) {		// check distance
						return false;
					}
					if (dx < 0) {			// check direction
						// A left or right flick selects the row word, numbered from its leftmost
						// cell.
						if (mSelectMatInfo.mIsLeftFlick) {
							core.getApp().playSe(AppMain.SND_SE_PAZZLE_FLICK);
							mSelectQusId = mYokoMatPos[mSelectMatInfo.mSelectTateMatPos][mSelectMatInfo.mSelectYokoMatStartPos];
							sendEvent(EVENT_YOKO_SELECT);
							mSelectMatType = MAT_TYPE_YOKO;
						} else {
							return true;
						}
					} else {
						if (mSelectMatInfo.mIsRightFlick) {
							core.getApp().playSe(AppMain.SND_SE_PAZZLE_FLICK);
							mSelectQusId = mYokoMatPos[mSelectMatInfo.mSelectTateMatPos][mSelectMatInfo.mSelectYokoMatStartPos];
							sendEvent(EVENT_YOKO_SELECT);
							mSelectMatType = MAT_TYPE_YOKO;
						} else {
							return true;
						}
					}
				}
				// transition to entry
				gotoPc(PC_MARK_SELECT_CHECK);
				return true;
			}
		}

		return false;
	}


	/**
	 * Must run before createPazzle. It maps row counts 5..11 to board types 0..6 and moves the
	 * origin up and left by half a cell per step; e.g. 7 rows gives type 2 and an origin of
	 * (175-58, 476-58) = (117, 418). Any other row count keeps the previous type.
	 */
	public void setPazzleInfo(PuzzleInfo pazzleInfo) {
		// Set Pazzle Info
		mPazzleInfo = pazzleInfo;

		// Board Scale
		switch (mPazzleInfo.mTateMatNum) {
		case 5:
			mBoardType = BOARD_MAT_5x5;
			break;
		case 6:
			mBoardType = BOARD_MAT_6x6;
			break;
		case 7:
			mBoardType = BOARD_MAT_7x7;
			break;
		case 8:
			mBoardType = BOARD_MAT_8x8;
			break;
		case 9:
			mBoardType = BOARD_MAT_9x9;
			break;
		case 10:
			mBoardType = BOARD_MAT_10x10;
			break;
		case 11:
			mBoardType = BOARD_MAT_11x11;
			break;
		}

		mBoardPosX = 175-(mBoardType*BOARD_WIDTH_HALF);
		mBoardPosY = 476-(mBoardType*BOARD_WIDTH_HALF);
	}

	/**
	 * Allocates the grids at the given size, with one spare slot in each clue array; marks start
	 * as BLACK_BLOCK (empty) and result flags start false.
	 */
	private void initBuffer(int tate, int yoko) {
		// Buffers
		mTateMatPos	= new byte[tate][yoko];
		mYokoMatPos	= new byte[tate][yoko];
		mAns 	= new byte[tate][yoko];
		mMark	= new byte[tate][yoko];
		mMarkResult = new boolean[tate][yoko];

		// Quiz Buffers
		mTateQus	= new String[mPazzleInfo.mTateQusNum + 1];
		mYokoQus	= new String[mPazzleInfo.mYokoQusNum + 1];
		mTateQusNo	= new String[mPazzleInfo.mTateQusNum + 1];
		mYokoQusNo	= new String[mPazzleInfo.mYokoQusNum + 1];

		// clear Quiz Buffers
		for (int i = 0; i < mPazzleInfo.mTateQusNum + 1; i++) {
			mTateQus[i]	= "";
			mTateQusNo[i]	= "";
		}
		for (int i = 0; i < mPazzleInfo.mYokoQusNum + 1; i++) {
			mYokoQus[i]	= "";
			mYokoQusNo[i]	= "";
		}

		// clear buffers
		for (int i = 0; i < tate; i++) {
			for (int j = 0; j < yoko; j++) {
				mMark[i][j] = BLACK_BLOCK;
				mMarkResult[i][j] = false;
			}
		}
	}

	// check select mass was black block
	private boolean checkSelectedMatIsBlackBlock(int tatePos, int yokoPos) {
		return mAns[tatePos][yokoPos] == BLACK_BLOCK;
	}

	// set sellect mass info
	private boolean setSelectMatInfo(int startTatePos, int startYokoPos) {

		// check offscreen
		if (startTatePos < 0 || startYokoPos < 0
			|| startTatePos >= mPazzleInfo.mTateMatNum || startYokoPos >= mPazzleInfo.mYokoMatNum
			|| checkSelectedMatIsBlackBlock(startTatePos, startYokoPos)) {
			// An out-of-board or blocked cell selects nothing and leaves the previous selection as
			// it was.
			return false;
		}

		// init
		mSelectMatInfo.init();

		// select mass Position
		mSelectMatInfo.mSelectTateMatPos = startTatePos;
		mSelectMatInfo.mSelectYokoMatPos = startYokoPos;

		// Both start positions begin at the touched cell; the up and left scans below move them
		// back.
		mSelectMatInfo.mSelectTateMatStartPos = startTatePos;
		mSelectMatInfo.mSelectYokoMatStartPos	 = startYokoPos;

		// Upward scan: each non-blocked cell above moves the word start up, adds one to the count
		// and enables the up arrow; the scan stops at row 0 or just before a blocked cell.
		int tateSub	= 0;

		// select vertical mass top search
		while ((startTatePos + tateSub) > 0) {
			tateSub--;
			if ((startTatePos + tateSub) < 0) {
				break;
			}
			if (mAns[startTatePos + tateSub][startYokoPos] == BLACK_BLOCK) {
				tateSub++;
				break;
			}
			mSelectMatInfo.mSelectTateMatStartPos	= startTatePos + tateSub;
			mSelectMatInfo.mIsUpFlick				= true;			// check next flick
			mSelectMatInfo.mSelectTateMatNum++;						// number of vertical mass
		}
		// tateSub ends as minus the number of cells found above, so -1 means exactly one. Example:
		// row 0 blocked, touch at row 2, row 1 open: row 1 is counted (-1), row 0 is blocked (-2,
		// then back to -1), so mIsUpEdge is set.
		if (tateSub == -1) {
			// touching the edge-flick
			mSelectMatInfo.mIsUpEdge =true;
		}

		// select vertical mass bottom search
		tateSub	= 0;
		// Downward scan: it counts cells below without moving the start, and a final tateSub of 1
		// means exactly one cell below.
		while ((startTatePos + tateSub) < mPazzleInfo.mTateMatNum - 1) {
			tateSub++;
			if ((startTatePos + tateSub) >= mPazzleInfo.mTateMatNum) {
				break;
			}
			if (mAns[startTatePos + tateSub][startYokoPos] == BLACK_BLOCK) {
				tateSub--;
				break;
			}
			mSelectMatInfo.mIsDownFlick	= true;			// check next flick
			mSelectMatInfo.mSelectTateMatNum++;						// number of vertical mass
		}
		if (tateSub == 1) {
			// touching the edge-flick
			mSelectMatInfo.mIsDownEdge =true;
		}
		// The same pair of scans runs along the yoko index to build the row word.
		int yokoSub	= 0;

		// select horizontally mass left search
		while ((startYokoPos + yokoSub) > 0) {
			yokoSub--;
			if ((startYokoPos + yokoSub) < 0) {
				break;
			}
			if (mAns[startTatePos][startYokoPos + yokoSub] == BLACK_BLOCK) {
				yokoSub++;
				break;
			}
			mSelectMatInfo.mSelectYokoMatStartPos	= startYokoPos + yokoSub;
			mSelectMatInfo.mIsLeftFlick				= true;			// check next flick
			mSelectMatInfo.mSelectYokoMatNum++;							// number of horizontal mass
		}
		if (yokoSub == -1) {
			// touching the edge-flick
			mSelectMatInfo.mIsLeftEdge =true;
		}

		// select horizontally mass right search
		yokoSub	= 0;
		while ((startYokoPos + yokoSub) < mPazzleInfo.mYokoMatNum - 1) {
			yokoSub++;
			if ((startYokoPos + yokoSub) >= mPazzleInfo.mYokoMatNum) {
				break;
			}
			if (mAns[startTatePos][startYokoPos + yokoSub] == BLACK_BLOCK) {
				yokoSub--;
				break;
			}
			mSelectMatInfo.mIsRightFlick	= true;				// check next flick
			mSelectMatInfo.mSelectYokoMatNum++;							// number of horizontal mass
		}
		if (yokoSub == 1) {
			// touching the edge-flick
			mSelectMatInfo.mIsRightEdge =true;
		}

		return true;
	}

	public void createPazzle(byte[] data) {
		// Requires setPazzleInfo first; the grids are rebuilt, which discards any earlier marks.
		initBuffer(mPazzleInfo.mYokoMatNum, mPazzleInfo.mTateMatNum);

		byte[] spdata = data;
		byte[] buf = new byte[256];

		int bcnt = 0;
		int qn = 0;
		int qmode = 0;
		int ln = 0;
		int ci = 0;
		int bi, i, j;
		byte[] cstr = new byte[256];
		// Reading begins at byte 6: three grids of rows*columns bytes each in row-major order
		// (yoko numbers, tate numbers, answers), followed by the clue text.
		int offset = 6;

		// analyze Horizontal Mass Number
		for (i = 0; i < mPazzleInfo.mTateMatNum; i++) {
			for (j = 0; j < mPazzleInfo.mYokoMatNum; j++) {
				mYokoMatPos[i][j] = spdata[offset++];
			}
		}

		// analyze Vertical Mass Number
		for (i = 0; i < mPazzleInfo.mTateMatNum; i++) {
			for (j = 0; j < mPazzleInfo.mYokoMatNum; j++) {
				mTateMatPos[i][j] = spdata[offset++];
			}
		}

		// analyze Correct Answers
		for (i = 0; i < mPazzleInfo.mTateMatNum; i++) {
			for (j = 0; j < mPazzleInfo.mYokoMatNum; j++) {
				mAns[i][j] = spdata[offset++];
			}
		}

		try {
			while (true) {
				// read next chunk of question text
				for (bcnt = 0; bcnt < buf.length; ) {
					buf[bcnt++] = spdata[offset++];
					if (offset >= spdata.length - 1) {
						break;
					}
				}
				if (bcnt <= 0) {
					break;
				}
				// Byte 13 ends a text line and byte 10 ends a clue. A clue's first line gives its
				// number from bytes 1-2 and its text from byte 4 onward, later lines are appended
				// after a newline, and all text is decoded as SJIS.
				for (bi = 0; bi < bcnt; bi++) {
					if (buf[bi] == 13) {
						cstr[ci] = 0;
						if (qmode == 0) {
							if (ln == 0) {
								ln++;
								mYokoQus[qn] = new String(cstr, 4, ci - 4,
										"SJIS");
								mYokoQusNo[qn] = new String(cstr, 1, 2, "SJIS");
							} else {
								ln++;
								mYokoQus[qn] = mYokoQus[qn]
										.concat("\n" + new String(cstr, 0, ci,
												"SJIS"));
							}
						} else {
							if (ln == 0) {
								ln++;
								mTateQus[qn] = new String(cstr, 4, ci - 4,
										"SJIS");
								mTateQusNo[qn] = new String(cstr, 1, 2, "SJIS");
							} else {
								ln++;
								mTateQus[qn] = mTateQus[qn]
										.concat("\n" + new String(cstr, 0, ci,
												"SJIS"));
							}
						}
						ci = 0;
					} else if (buf[bi] == 10) {
						qn++;
						ln = 0;
					} else {
						cstr[ci++] = buf[bi];
					}
					// The first mYokoQusNum clues fill the yoko arrays and the next mTateQusNum
					// fill the tate arrays, after which parsing stops.
					if (qmode == 0 && qn >= mPazzleInfo.mYokoQusNum) {
						qmode++;
						qn = 0;
					}
					if (qmode == 1 && qn >= mPazzleInfo.mTateQusNum) {
						qmode++;
						break;
					}
				}
				if (qmode >= 2) {
					break;
				}
			}

			byte idx = 1;
			byte wk = 0;

			// allocate mass number in horizontal direction
			for ( i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
				for ( j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
					if ( mYokoMatPos[i][j] == 0 ) {
						if ( wk != 0 ) {
							wk = 0;
							idx++;
						}
					} else {
						if ( mYokoMatPos[i][j] != wk ) {
							wk = mYokoMatPos[i][j];
						}
						mYokoMatPos[i][j] = idx;
					}
				}
				if ( wk != 0 ) {
					wk = 0;
					idx++;
				}
			}

			// allocate mass number in vertical direction
			byte[][] workBuf = new byte[mPazzleInfo.mTateMatNum][mPazzleInfo.mYokoMatNum];
			for ( i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
				for ( j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
					workBuf[i][j] = mTateMatPos[i][j];
					mTateMatPos[i][j] = 0;
				}
			}
			idx = 1;
			for( i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
				for( j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
					if( ( workBuf[i][j] != 0 ) && ( mTateMatPos[i][j] == 0 )  ) {
						for( int k = i; k < mPazzleInfo.mTateMatNum; k++ ) {
							if( ( workBuf[k][j] == 0 ) || ( mTateMatPos[k][j] != 0 ) )
								break;
							mTateMatPos[k][j] = idx;
						}
						idx++;
					}
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Chooses the word with 0-based id qusId directly, skipping the touch and flick steps. It
	 * finds the first cell in row-major order numbered qusId+1, selects it, reads the id from the
	 * word's start cell, and enters input wait with input disabled; if no cell matches, cell (0,0)
	 * is used.
	 */
	public void setSelectHintQuestion(int type, int qusId) {
		mSelectMatType = type;

		// Check Selected Mass Position
		int tate	= 0;
		int yoko	= 0;
		boolean isEnd = false;
		switch (type) {
		case MAT_TYPE_TATE:
			for ( int i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
				for ( int j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
					if ( mTateMatPos[i][j] == (byte)( qusId + 1 ) ) {
						tate = i;
						yoko = j;
						isEnd = true;
						break;
					}
				}
				if ( isEnd )
					break;
			}
			break;
		case MAT_TYPE_YOKO:
			for ( int i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
				for ( int j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
					if ( mYokoMatPos[i][j] == (byte)( qusId + 1 ) ) {
						tate = i;
						yoko = j;
						isEnd = true;
						break;
					}
				}
				if (isEnd) {
					break;
				}
			}
			break;
		}

		// Flick Mass
		setSelectMatInfo(tate, yoko);
		switch ( type ) {
		case MAT_TYPE_TATE:
			mSelectQusId = mTateMatPos[mSelectMatInfo.mSelectTateMatStartPos][mSelectMatInfo.mSelectYokoMatPos];
			break;
		case MAT_TYPE_YOKO:
			mSelectQusId = mYokoMatPos[mSelectMatInfo.mSelectTateMatPos][mSelectMatInfo.mSelectYokoMatStartPos];
			break;
		}

		// next Process Mode
		gotoPc(PC_INPUT_WAIT);
		sendEvent(EVENT_KEY_INPUT);
		tappable(false);
	}

	/**
	 * These return the live clue arrays, indexed by 0-based clue id.
	 */
	public String[] getAllTateQuestionNumber() {
		return mTateQusNo;
	}

	public String[] getAllYokoQuestionNumber() {
		return mYokoQusNo;
	}

	public String[] getAllTateQuestionHintMessage() {
		return mTateQus;
	}

	public String[] getAllYokoQustionHintMessage() {
		return mYokoQus;
	}

	/**
	 * Formats the selected clue as its number, a period, a newline and its text; the selected id
	 * must be a valid 0-based index.
	 */
	public String getTateQuestionHintMessage() {
		return mTateQusNo[getSelectQuestionId()] + "." + "\n" + mTateQus[getSelectQuestionId()];
	}

	public String getYokoQuestionHintMessage() {
		return mYokoQusNo[getSelectQuestionId()] + "." + "\n" + mYokoQus[getSelectQuestionId()];
	}

	public void tappable(boolean isTap) {
		mIsTap = isTap;
	}

	/**
	 * num is the 0-based offset from the selected word's start cell, along the word's direction,
	 * and must be below getSelectMatInputNum.
	 */
	public void setInputCharacter(int num, byte ch) {
		// Input Char
		// find num from start position of Selected Mass and input ch
		if ( getSelectMatType() == MAT_TYPE_TATE ) {
			mMark[mSelectMatInfo.mSelectTateMatStartPos + num][mSelectMatInfo.mSelectYokoMatPos] =	ch;
		} else {
			mMark[mSelectMatInfo.mSelectTateMatPos][mSelectMatInfo.mSelectYokoMatStartPos + num] =	ch;
		}
	}

	public byte getInputCharacter(int num) {
		if ( getSelectMatType() == MAT_TYPE_TATE ) {
			return mMark[mSelectMatInfo.mSelectTateMatStartPos + num][mSelectMatInfo.mSelectYokoMatPos];
		} else {
			return mMark[mSelectMatInfo.mSelectTateMatPos][mSelectMatInfo.mSelectYokoMatStartPos + num];
		}
	}

	public void changeMarkSelectCheck() {
		gotoPc(PC_MARK_SELECT_CHECK);
	}

	public int getSelectMatType() {
		return mSelectMatType;
	}

	public int getSelectMatInputNum() {
		return ( getSelectMatType() == MAT_TYPE_TATE ? mSelectMatInfo.mSelectTateMatNum : mSelectMatInfo.mSelectYokoMatNum );
	}

	/**
	 * Disables input and enters scoring; from there onProc takes over at PC_MARK_INIT.
	 */
	public void startMark() {
		tappable( false );
		gotoPc( PC_MARK_INIT );
	}

	public int getPerOfCorrectAnswers() {
		return mClearRate;
	}

	/**
	 * Index of the first empty cell in the selected word, or 0 when every cell is filled.
	 */
	public int getInputStartPos()
	{
		for ( int i = 0; i < getSelectMatInputNum(); i++ )
		{
			if ( getInputCharacter(i) == BLACK_BLOCK )
				return i;
		}
		return 0;
	}

	/**
	 * Word numbers are 1-based, so this converts to the 0-based index the clue arrays use.
	 */
	public int getSelectQuestionId() {
		return mSelectQusId - 1;
	}

	/**
	 * Adds each word's cell count to the entry for its 0-based id; entries are incremented rather
	 * than set, so callers pass zeroed arrays. Advancing j inside the do-loop skips the rest of
	 * the word; e.g. a row word of 3 cells ending at a blocked cell adds 3.
	 */
	public void setInputCharacterNum( int[] tateNum, int[] yokoNum ) {
		int i, j;
		int checkQusId;
		for ( i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
			for ( j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
				checkQusId = mYokoMatPos[i][j] - 1;
				if ( checkQusId >= 0 ) {
					do {
						yokoNum[checkQusId]++;
						j++;
						if ( j >= mPazzleInfo.mYokoMatNum ) {
							break;
						} else if ( mAns[i][j] == BLACK_BLOCK ) {
							break;
						}
					} while ( true );
				}
			}
		}
		// The same count runs down each column, with j as the row.
		for ( i = 0; i < mPazzleInfo.mYokoMatNum; i++ ) {
			for ( j = 0; j < mPazzleInfo.mTateMatNum; j++ ) {
				checkQusId = mTateMatPos[j][i] - 1;
				if ( checkQusId >= 0 ) {
					do {
						tateNum[checkQusId]++;
						j++;
						if ( j >= mPazzleInfo.mTateMatNum ) {
							break;
						} else if ( mAns[j][i] == BLACK_BLOCK ) {
							break;
						}
					} while ( true );
				}
			}
		}
	}

	/**
	 * Sets each word's flag to whether every one of its cells holds a mark, regardless of
	 * correctness; isFull is reset after each word.
	 */
	public void checkAllAnswer( boolean[] tateAnswer, boolean[] yokoAnswer ) {
		int i, j;
		int checkQusId;
		boolean isFull = true;
		for( i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
			for( j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
				checkQusId = mYokoMatPos[i][j]-1;
				if ( checkQusId >= 0 ) {
					while ( true ) {
						if ( mMark[i][j] == BLACK_BLOCK ) {
							isFull = false;
						}
						j++;
						if ( ( j >= mPazzleInfo.mYokoMatNum ) || ( mAns[i][j] == BLACK_BLOCK ) ) {
							yokoAnswer[checkQusId] = isFull;
							isFull = true;
							break;
						}
					}
				}
			}
		}
		isFull = true;
		for ( i = 0; i < mPazzleInfo.mYokoMatNum; i++ ) {
			for ( j = 0; j < mPazzleInfo.mTateMatNum; j++ ) {
				checkQusId = mTateMatPos[j][i]-1;
				if ( checkQusId >= 0 ) {
					while ( true ) {
						if ( mMark[j][i] == BLACK_BLOCK ) {
							isFull = false;
						}
						j++;
						if ( ( j >= mPazzleInfo.mTateMatNum ) || ( mAns[j][i] == BLACK_BLOCK ) ) {
							tateAnswer[checkQusId] = isFull;
							isFull = true;
							break;
						}
					}
				}
			}
		}
	}

	// Release Board Image
	private void releaseImage() {
		// The icon images are used only by the selection states.
		mDf.unloadData(DF_IMG_ICON_0);
		mDf.unloadData(DF_IMG_ICON_1);
	}

	// Make Save Data
	public byte[] getSaveData()
	{
		// One bit per cell in row-major order, set when the mark is correct; e.g. 7x7 = 49 cells
		// gives 49/8+1 = 7 bytes, and cell index 10 maps to byte 1, bit 2.
		byte[] saveData = new byte[(mPazzleInfo.mTateMatNum*mPazzleInfo.mYokoMatNum/8)+1];
		for ( int i = 0; i < saveData.length; i++ )
			saveData[i] = 0x00;
		int idx = 0;
		for ( int i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
			for ( int j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
				if( mMark[i][j] != BLACK_BLOCK ) {
					if( mMark[i][j] == mAns[i][j] )
						saveData[idx/8] |= 0x01 << idx%8;
				}
				idx++;
			}
		}
		return saveData;
	}

	// Set Restoring Data
	public void setSaveData( byte[] saveData )
	{
		// Only correct cells survive a restore: a set bit copies the answer and a clear bit
		// empties the cell. The rate divides by the non-blocked answer cells, so 30 of 40 gives
		// 75.
		int idx = 0;
		int masuCnt = 0;
		mGoodAnsNum = 0;
		for ( int i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
			for ( int j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
				if( ( saveData[idx/8] & ( 0x01 << idx%8 ) ) != 0x00 ) {
					mMark[i][j] = mAns[i][j];
					mGoodAnsNum++;
				} else {
					mMark[i][j] = BLACK_BLOCK;
				}
				idx++;
				if( mAns[i][j] != BLACK_BLOCK )
					masuCnt++;
			}
		}
		mClearRate = (mGoodAnsNum*100)/masuCnt;
	}

	// Make Continue Save Data
	public byte[] getContinueData() {
		// Stores each mark byte raw in row-major order; the array is two bytes longer than the
		// grid, and those trailing bytes stay 0.
		byte[] saveData = new byte[ (mPazzleInfo.mTateMatNum*mPazzleInfo.mYokoMatNum)+2 ];
		int idx = 0;
		for ( int i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
			for ( int j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
				saveData[idx] = mMark[i][j];
				idx++;
			}
		}
		return saveData;
	}

	// Set Restoring Data
	public void setContinueData( byte[] saveData )
	{
		// Restores the marks byte for byte, then recounts the correct cells and the rate from the
		// answers.
		int idx = 0;
		int masuCnt = 0;
		mGoodAnsNum = 0;
		for ( int i = 0; i < mPazzleInfo.mTateMatNum; i++ ) {
			for( int j = 0; j < mPazzleInfo.mYokoMatNum; j++ ) {
				mMark[i][j] = saveData[idx];
				if( mAns[i][j] != BLACK_BLOCK )
				{
					masuCnt++;
					if( mMark[i][j] == mAns[i][j] )
						mGoodAnsNum++;
				}
				idx++;
			}
		}
		mClearRate = (mGoodAnsNum*100)/masuCnt;
	}

	public int getGoodAnserNum()
	{
		return mGoodAnsNum;
	}

	public boolean isSelectedMat()
	{
		// True in every state except cell selection, meaning a word has been chosen or scoring has
		// begun.
		return getPc()!=PC_MARK_SELECT?true:false;
	}

	public void useSkill( int level )
	{
		// Fills level randomly chosen cells of the selected word with their answers; level must
		// not exceed the word length, which is the size of table.
		int[] table = new int[getSelectMatInputNum()];
		int i, t, temp;
		for ( i = 0; i < table.length; i++ ) {
			table[i] = i;
		}
		
		// Shuffles the offsets by swapping each position with one chosen by Util.getRand, so the
		// first level entries are distinct offsets.
		for ( i = 0; i < table.length; i++ ) {
			t = Util.getRand( table.length );
			temp = table[i];
			table[i] = table[t];
			table[t] = temp;
		}
		
		switch ( getSelectMatType() ) {
		case MAT_TYPE_TATE:
			for ( i = 0; i < level; i++ )
				mMark[mSelectMatInfo.mSelectTateMatStartPos+table[i]][mSelectMatInfo.mSelectYokoMatPos] = mAns[mSelectMatInfo.mSelectTateMatStartPos+table[i]][mSelectMatInfo.mSelectYokoMatPos];
			break;
		case MAT_TYPE_YOKO:
			for ( i = 0; i < level; i++ )
				mMark[mSelectMatInfo.mSelectTateMatPos][mSelectMatInfo.mSelectYokoMatStartPos+table[i]] = mAns[mSelectMatInfo.mSelectTateMatPos][mSelectMatInfo.mSelectYokoMatStartPos+table[i]];
			break;
		}
	}
}
