/*
 * Slides a puzzle list in and out horizontally, lets the user choose a puzzle from one book, and
 * offers a back button. loadPuzzleData must receive a BookData first: it reads that book's puzzle
 * file to set puzzleCount and each puzzle's grid size in mMat, and both onDraw and the row hit
 * test index these. setSlidePos supplies the two x positions. show and hidden start a Mover run
 * that onProc advances each frame in PC_OPEN_MOVE or PC_CLOSE_MOVE. Touch input counts only in
 * PC_OPEN, where a touch selects a row, a second touch arms it and a tap on it sends EVENT_DECIDE.
 */
package com.pelreren.app.component.book;

import com.pelreren.app.BookData;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

/**
 * パズル一覧のコンポーネントです.
 *
 */
public class PuzzleListWindow extends Component {

	/**
	 * 選択した問題が決定された事を表すイベントです.
	 */
	public static final int EVENT_DECIDE = 0;
	/**
	 * 戻るボタンが押された事を表すイベントです.
	 */
	public static final int EVENT_RETURN = 1;
	/**
	 * 問題の選択が変更された事を表すイベントです.
	 */
	public static final int EVENT_CHANGE = 2;

	/* プロセスコード */
	private final int	PC_OPEN_MOVE		= 0;	//開くときの移動
	/**
	 * show enters PC_OPEN_MOVE, onProc moves on to PC_OPEN when the slide ends, and hidden enters
	 * PC_CLOSE_MOVE, which ends in PC_CLOSE.
	 */
	private final int	PC_OPEN				= 1;		
	private final int	PC_CLOSE_MOVE		= 2;	//閉じるときの移動
	private final int	PC_CLOSE			= 3;

	/* イメージデータフレーム定義 */
	private final int DF_IMG_START 	= 0;
	private final int DF_IMG_BG 	= DF_IMG_START + 0;
	private final int DF_IMG_IF 	= DF_IMG_START + 1;
	private final int DF_IMG_MAX 	= DF_IMG_START + 2;

	//タイトルの背景BOX、文字の表示
	private final int POS_X_CAPTION_BG	= 1;
	private final int POS_Y_CAPTION_BG	= 2;
	private final int POS_X_CAPTION		= 64;
	private final int POS_Y_CAPTION		= 40;

	//問題名選択ボックス
	private final int SELECT_NUM		= 7;	//問題数	
	private final int POS_X_SELECT_CURSOR	= 160;
	private final int POS_Y_SELECT_CURSOR	= 180;
	private final int SELECT_CURSOR_SPACE	= 60;
	/**
	 * Row touch boxes are 72 tall but rows are 60 apart, so adjacent boxes overlap by 12 pixels.
	 */
	private final int SELECT_CURSOR_WIDTH	= 320;
	private final int SELECT_CURSOR_HEIGHT	= 72;
	
	//問題名の表示
	private final int POS_X_WINDOW		= 94;
	private final int POS_Y_WINDOW		= 150;

	//問題番号の表示位置設定
	private final int POS_X_NUMBER		= 183;
	private final int POS_Y_NUMBER		= 193;
	private final int NUMBER_SPACE		= 60;
	
	//「×」記号
	private final int POS_X_CROSS		= 289;
	private final int POS_Y_CROSS		= 193;
	private final int CROSS_SPACE		= 60;
	
	//戻るボタンの表示位置設定
	private final int POS_X_BUTTON_RETURN		= 36;
	/**
	 * The back button touch box spans x 36 to 188 and y 632 to 784, without ox or oy.
	 */
	private final int POS_Y_BUTTON_RETURN		= 632;
	private final int WIDTH_BUTTON_RETURN		= 152;
	private final int HEIGHT_BUTTON_RETURN		= 152;

	private DataFrame mDf = null;
	private Mover mMover = null;
	private BookData mBookData = null;
	/** 戻るボタンが押された	 **/
	private boolean mIsPushReturnBtn = false;
	/** 非表示時のX座標 **/
	private int mHiddenX = 0;
	/** 表示時のX座標 **/
	private int mShowX = 0;
	/** 本Idx **/
	private int mBookIdx = 0;
	/** 問題選択ID　**/
	private int mSelectIdx = 0;
	/** 各問題のサイズ **/
	private int[] mMat = null;
	/** 選択されたか **/
	private boolean mIsDecideSelectIdx = false;
	
	/* 初期化イベント */
	@Override
	protected void onOpen() {
		Log.i("[PuzzleListWindow::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());		
		mDf.init(DF_IMG_MAX);		
		
		mMover = new Mover();
		mMover.init();
		
		mDf.loadData(DF_IMG_BG, 1, "if_download_00");
		mDf.loadData(DF_IMG_IF, 1, "if_list_00");
	}

	/* 終了イベント */
	@Override
	protected void onClose() {
		Log.i("[PuzzleListWindow::onClose]");

		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
		if (mMover != null) {
			mMover.release();
			mMover = null;
		}
		mMat = null;
	}
	
	/* パズルリストウィンドウのフレーム処理 */
	@Override
	protected void onProc(int pc) {
		switch (pc) {
		// The Mover is updated before its position is read, so the frame on which update returns
		// false still applies the final x.
		case PC_OPEN_MOVE: {
			// 開く際の動き
			if(mMover.update() == false) {
				// パズルリストを表示するフレーム
				joinPc(PC_OPEN);
			}
			// コンポーネントの描画位置を更新
			int x = mMover.getX();
			int y = mMover.getY();
			setPos(x, y, 640, 960);

			break;
		}
		case PC_OPEN: {
			// キー入力があれば閉じる
			if (core.getKeyCount(1) > 0) {
				// While open, any positive count for key 1 is treated like the back button.
				sendEvent(EVENT_RETURN);
			}
			break;
		}
		case PC_CLOSE_MOVE: {
			// 閉じる際の動き
			if(mMover.update() == false) {
				// Disabling and hiding only after the move finishes keeps the window drawn while
				// it slides out.
				enable(false);
				visible(false);
			
				// パズルリスト処理停止
				joinPc(PC_CLOSE);
			}
			
			// コンポーネントの描画位置を更新
			int x = mMover.getX();
			int y = mMover.getY();
			setPos(x, y, 640, 960);

			break;
		}
		default:
			break;
		}
	}

	/* パズルリストウィンドウの描画処理 */
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		Slice bg = dc.getSlice(mDf.getId(DF_IMG_BG));
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_IF));
		
		bg.drawAnime(g, 10, ox + POS_X_CAPTION_BG, oy + POS_Y_CAPTION_BG, 0, false);
		
		// uniqueId 999 and above uses caption frame 1 with no number, matching the separate file
		// loadPuzzleData reads for such books.
		if (mBookData.uniqueId >= 999)
			slice.drawAnime(g, 0, ox + POS_X_CAPTION, oy + POS_Y_CAPTION, 1, false);
		else {
			slice.drawAnime(g, 0, ox + POS_X_CAPTION, oy + POS_Y_CAPTION, 0, false);
			// 本の関係IDを表示
			core.getApp().drawImageNum(g, slice, 
					1, 
					mBookData.uniqueId,
					ox + 177, oy + 56, 
					3,					//桁数
					24, true);
		}

		slice.drawAnime(g, 2, ox + POS_X_WINDOW, oy + POS_Y_WINDOW, 0, false);
		
		// mSelectIdx of -1, as set by show, hides the cursor; otherwise row 2's cursor sits at y
		// 180 + 120 = 300.
		if (mSelectIdx >= 0)
			slice.drawAnime(g, 5, ox + POS_X_SELECT_CURSOR, oy + POS_Y_SELECT_CURSOR + SELECT_CURSOR_SPACE * mSelectIdx, 0, false);
			
		// Rows come from mBookData.puzzleCount, which loadPuzzleData overwrites with the length it
		// gives mMat, so both must come from the same load.
		for(int i = 0; i < mBookData.puzzleCount; i++){
			//問題No.表
			slice.drawAnime(g, 6, ox + POS_X_NUMBER, oy + POS_Y_NUMBER + NUMBER_SPACE * i, 0, false);
			//問題No.
			core.getApp().drawImageNum(g, slice, 3, 
					i + 1, 
					ox + POS_X_NUMBER + 40,
					oy + POS_Y_NUMBER + NUMBER_SPACE * i, 
					1,
					14, false);
			
			//×
			slice.drawAnime(g, 7, ox + POS_X_CROSS, oy + POS_Y_CROSS + CROSS_SPACE * i, 0, false);
			
			//問題のサイズを「N×N」で表示
			if(mMat[i] < 10){
				// A one-digit size is drawn 21 pixels either side of the cross. Two digits are
				// drawn at -34 and +17 with width 2, e.g. size 15 at x 255 and 306 before ox.
				core.getApp().drawImageNum(g, slice, 3, 
						mMat[i], 
						ox + POS_X_CROSS - 21,
						oy + POS_Y_CROSS + CROSS_SPACE * i, 
						1,
						14, false);	
				
				core.getApp().drawImageNum(g, slice, 3, 
						mMat[i], 
						ox + POS_X_CROSS + 21,
						oy + POS_Y_CROSS + CROSS_SPACE * i, 
						1,
						14, false);	
			}
			else{
				core.getApp().drawImageNum(g, slice, 3, 
						mMat[i], 
						ox + POS_X_CROSS - 34,
						oy + POS_Y_CROSS + CROSS_SPACE * i, 
						2,
						14, false);	
				
				core.getApp().drawImageNum(g, slice, 3, 
						mMat[i], 
						ox + POS_X_CROSS + 17,
						oy + POS_Y_CROSS + CROSS_SPACE * i, 
						2,
						14, false);	
			}
			
			// クリア状態
			int level = mBookData.clearRate[i];
			// A paused puzzle shows mark 9 whatever its clearRate. Otherwise below 0 is unplayed,
			// 0 to 99 draws the two-digit rate plus mark 11, and 100 or more draws mark 8.
			if (mBookData.pausePuzzleNo == i) {
				// 途中まで遊んでいる問題
				slice.drawAnime(g, 9, ox + POS_X_CROSS + 66, oy + POS_Y_CROSS + CROSS_SPACE * i, 0, false);
			} else if (level < 0) {
				// 未プレイ
				slice.drawAnime(g, 10, ox + POS_X_CROSS + 66, oy + POS_Y_CROSS + CROSS_SPACE * i, 0, false);
			} else if (level < 100) {
				// プレイ途中
				core.getApp().drawImageNum(g, slice, 3, 
						level, 
						ox + POS_X_CROSS + 66,
						oy + POS_Y_CROSS + CROSS_SPACE * i, 
						2,
						19, false);
				slice.drawAnime(g, 11, ox + POS_X_CROSS + 66, oy + POS_Y_CROSS + CROSS_SPACE * i, 0, false);
			} else {
				slice.drawAnime(g, 8, ox + POS_X_CROSS + 66, oy + POS_Y_CROSS + CROSS_SPACE * i, 0, false);
			}

			// アップロード済みならアップロードマークを表示
			if (core.getApp().getSystemData().isUploadPuzzle(mBookData.uniqueId, i)) {
				slice.drawAnime(g, 4, ox + POS_X_CROSS + 138, oy + POS_Y_CROSS - 17 + CROSS_SPACE * i, 0, false);
			}
		}
		
		// 問題リストウィンドウを閉じるボタン
		core.getApp().drawBackButton(g, ox + POS_X_BUTTON_RETURN, oy + POS_Y_BUTTON_RETURN, mIsPushReturnBtn);
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean isInput = false;
		// 問題リストウィンドウを閉じるボタンが押された際の処理
		if (isAcceptableUserInput() == true) {
			// The back button is checked first, so a touch on it never changes the puzzle
			// selection.
			if (checkPushReturnButton(x, y) == true) {
				mIsPushReturnBtn = true;
				isInput = true;
			} else {
				// 問題選択の処理
				int selectIdx = getPushSelectButtonId(x, y);
				// Touching the current row arms the decision. Touching another row disarms it and
				// sends EVENT_CHANGE while mSelectIdx still holds the old index, which is replaced
				// just after.
				if (selectIdx >= 0) {
					// ボタンが選択されている.
					if (mSelectIdx == selectIdx) {
						// すでに選択されている場合は選択確定
						mIsDecideSelectIdx = true;
					} else {
						// 選択されていなければ選択し直す
						mIsDecideSelectIdx = false;
						sendEvent(EVENT_CHANGE);
					}

					mSelectIdx = selectIdx;
					isInput = true;
				}
			}
		}

		return isInput;
	}
	
	@Override
	protected boolean onTap(int x, int y) {
		boolean isInput = false;
		if (isAcceptableUserInput() == true) {
			// 問題リストウィンドウを閉じるボタンが押された際の処理
			if (checkPushReturnButton(x, y) == true) {
				sendEvent(EVENT_RETURN);
				isInput = true;
			} else if (mIsDecideSelectIdx == true) {
				// Deciding needs the armed flag from onTouchBegan and a tap on that same row.
				if (mSelectIdx == getPushSelectButtonId(x, y)) {
					sendEvent(EVENT_DECIDE);
					isInput = true;
				}
			}
		}

		return isInput;
	}

	@Override
	protected boolean onFrick(int sx, int sy, int dx, int dy) {
		boolean isInput = false;
		// 問題リストウィンドウを閉じるボタンが押された際の処理
		if (isAcceptableUserInput() == true && checkPushReturnButton(sx + dx, sy + dy) == true) {
			sendEvent(EVENT_RETURN);
			isInput = true;
		}
		return isInput;
	}

	@Override
	protected boolean onPan(int state, int sx, int sy, int dx, int dy) {
		boolean isInput = false;
		if (isAcceptableUserInput() == true) {
			switch (state) {
			case PAN_END:
				// mIsPushReturnBtn is re-evaluated only while it is true. Once the pan leaves the
				// button it stays false even if the pan comes back, and the release then sends
				// nothing.
				if (mIsPushReturnBtn == true) {
					// 戻るボタン上で離されたら閉じる
					sendEvent(EVENT_RETURN);
					isInput = true;
				}
				break;
			default:
				if (mIsPushReturnBtn == true) {
					mIsPushReturnBtn = checkPushReturnButton(sx + dx, sy + dy);
				}
				break;
			}
		}
		return isInput;
	}

	/** 問題リストウィンドウを開く **/
	public void show() {
		// The window starts at mHiddenX and setPos runs at once, so it appears at the hidden
		// position before the first onProc. The selection and both flags are cleared, so nothing
		// is selected or armed when it opens.
		mMover.setPos(mHiddenX, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(mShowX, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);	
		enable(true);
		visible(true);
		// 未選択
		mSelectIdx = -1;
		mIsPushReturnBtn = false;
		mIsDecideSelectIdx = false;
		joinPc(PC_OPEN_MOVE);
	}

	/** 問題リストウィンドウを閉じる **/
	public void hidden() {
		// The same move runs in reverse; enable and visible stay on until PC_CLOSE_MOVE completes.
		mMover.setPos(mShowX, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(mHiddenX, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		joinPc(PC_CLOSE_MOVE);
	}

	/** 入力受付可能判定 **/
	private boolean isAcceptableUserInput() {
		// 開いている状態の場合のみ、入力受付中とする
		return (this.getPc() == PC_OPEN);
	}

	/* 戻るボタンが選択されているか **/
	private boolean checkPushReturnButton(int x, int y) {
		return Util.isHit(x, y, 
				POS_X_BUTTON_RETURN, 
				POS_Y_BUTTON_RETURN, 
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN,
				POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
	}

	/* 選択ボタンが選択されているか **/
	private int getPushSelectButtonId(int x, int y) {
		int selectIdx = -1;
		for (int i = 0; i < mBookData.puzzleCount; i++) {
			// Each box starts 8 pixels above its row. The loop stops at the first hit, so y 235,
			// inside row 0's 172 to 244 and row 1's 232 to 304, picks row 0.
			if (Util.isHit(x, y,
					POS_X_SELECT_CURSOR, 
					POS_Y_SELECT_CURSOR - 8 + (SELECT_CURSOR_SPACE * i),
					POS_X_SELECT_CURSOR + SELECT_CURSOR_WIDTH, 
					POS_Y_SELECT_CURSOR - 8 + (SELECT_CURSOR_SPACE * i) + SELECT_CURSOR_HEIGHT)) {
				selectIdx = i;
				break;
			}
		}
		return selectIdx;
	}

	/** スライド移動する時の座標を設定 **/
	public void setSlidePos(int hx, int sx) {
		mHiddenX = hx;
		mShowX = sx;
	}
	
	/** 選択された本の問題を読み込み **/
	public boolean loadPuzzleData(BookData bookData) {
		boolean result = false;

		// mBookData is replaced before the file is read, so it changes even when loading fails,
		// while mMat keeps its previous value.
		mBookData = bookData;

		final int uniqueId = mBookData.uniqueId;
		byte[] puzzleData;
		if (uniqueId >= 999) {
			// Books with uniqueId 999 or more all read otamesi.dat; others build the name from the
			// id, e.g. quiz_12.dat for 12.
			puzzleData = core.getFile("otamesi.dat");
		} else {
			puzzleData = core.getFile(
					String.format("quiz_%d", uniqueId) + ".dat");
		}
		if (puzzleData != null) {
			// The 16-bit value at byte 2, minus one, is taken as the puzzle count and written into
			// the caller's BookData.
			int puzzleCount = Util.byteToShort(puzzleData, 2) - 1;

			mBookData.puzzleCount = puzzleCount;
			mMat = new int[puzzleCount];
			int size = 0;
			for (int i = 0; i < puzzleCount; i++) {
				// A table of 16-bit block lengths starts at byte 6, and puzzle blocks follow right
				// after it, with the first byte of each block read as the grid size. With 3
				// puzzles the blocks start at byte 12; if block 0 is 50 long, puzzle 1's size is
				// read from byte 62.
				mMat[i] = puzzleData[puzzleCount * 2 + 6 + size];
				size += Util.byteToShort(puzzleData, i * 2 + 6);
			}

			result = true;
		} else {
			Log.i("パズルデータ読み込み失敗");
		}

		return result;
	}

	/** 選択されたパズルIdxを取得 **/
	public int getSelectPuzzleIdx() {
		return mSelectIdx;
	}
	
	/** 選択されたパズルIdxを設定 **/
	public void setSelectPuzzleIdx(int idx) {
		mSelectIdx = idx;
	}
	
	/** 本データを取得 **/
	public BookData getBookData() {
		return mBookData;
	}
}
