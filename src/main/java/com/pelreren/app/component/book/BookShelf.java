/*
 * Draws a row of books from the app's shelf data and lets the user choose one with a two-step
 * touch. Every frame, onDraw reads the book count and each book's clearRateAverage and uniqueId,
 * offsets the selected book, and draws a balloon with that book's progress. onTouchBegan on an
 * unselected book selects it and sends EVENT_CHANGE. A second touch on the same book arms
 * mIsDecideSelectBookIdx, after which a tap or flick ending on that book sends EVENT_DECIDE.
 * onOpen must run before drawing, because both slices come from the DataFrame it loads.
 */
package com.pelreren.app.component.book;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

/**
 * 棚から本を選択するコンポーネントです.
 *
 */
public class BookShelf extends Component {

	/**
	 * 本の選択が変わった通知を表すイベントです.
	 */
	public static final int EVENT_CHANGE = 1;
	/**
	 * TapしてEVENT_CHANGEで選択された本を決定した通知を表すイベントです.
	 */
	public static final int EVENT_DECIDE = 0;

	/* イメージデータフレーム定義 */
	private final int DF_IMG_START 		= 0;
	/**
	 * Slot indexes inside mDf; DF_IMG_MAX is the slot count passed to init.
	 */
	private final int DF_IMG_BOOK 		= DF_IMG_START + 0;
	private final int DF_IMG_IF 		= DF_IMG_START + 1;
	private final int DF_IMG_MAX 		= DF_IMG_START + 2;

	/* 本棚の描画位置設定 */
	private final int POS_X_BOOK		= 52;		//本棚の表示位置
	private final int POS_Y_BOOK		= 142;		//本棚の表示位置
	/**
	 * BOOK_SPACE equals BOOK_WITDH, so the touch boxes of neighbouring books abut: book i spans x
	 * from 52 + 104i to 156 + 104i, e.g. book 1 covers 156 to 260.
	 */
	private final int BOOK_SPACE		= 104;		//本の間隔
	private final int SELECT_BOOK_OFFSET_Y	=	40;	//選択された本が上に上がる量

	private final int BOOK_WITDH = 104;		// 本幅
	private final int BOOK_HEIGHT = 384;	// 本高さ

	//下に表示される本のナンバリング
	private final int POS_X_BOOK_NUM_1	= 100;
	private final int POS_X_BOOK_NUM_2	= 88;
	private final int POS_X_BOOK_NUM_3	= 76;
	private final int POS_Y_BOOK_NUM	= 371;

	private final int POS_X_BALLOON		= 54;		// 吹き出しのx座標
	private final int POS_Y_BALLOON		= 128;		// 吹き出しのy座標
	private final int BALLOON_SPACE		= 43;		// 吹き出しを並べるときの間隔

	// 吹き出し内の表示のX座標
	private final int POS_X_BALLOON_CAP	= POS_X_BALLOON + 44;
	// 吹き出し内の表示のY座標
	private final int POS_Y_BALLOON_CAP	= POS_Y_BALLOON + 24;

	/** イメージデータフレーム **/
	private DataFrame mDf = null;
	/** 選択本番号 **/
	private int mSelectBookIdx = 0;
	/** 選択されたか **/
	private boolean mIsDecideSelectBookIdx = false;

	/* 初期化イベント */
	@Override
	protected void onOpen() {
		Log.i("[BookShelf::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mDf.loadData(DF_IMG_BOOK, 1, "if_back_number_00");
		mDf.loadData(DF_IMG_IF, 1, "if_back_number_01");

		// -1 means no book is selected, so onDraw skips the balloon until a touch or
		// setSelectBookIdx picks one.
		mSelectBookIdx = -1;
	}

	/* 終了イベント */
	@Override
	protected void onClose() {
		Log.i("[BookShelf::onClose]");

		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}
	
	/* 本棚のフレーム処理 */
	@Override
	protected void onProc(int pc) {
		// 本棚の時は特に何もしない.
	}

	/* 本棚の描画処理 */
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		int bookNum = core.getApp().getShelfData().getBookNum();
		// With zero books nothing is drawn, not even the balloon.
		if (bookNum <= 0) {
			return;
		}

		// 一旦、全部の本を表示
		DataCache dc = core.getApp().getDataCache();
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_BOOK));
		Slice ifSlice = dc.getSlice(mDf.getId(DF_IMG_IF));
		int blockY;
		int clearRate;
		int bookYOffset = 0;

		for (int i = 0; i < bookNum; i++) {
			// 選択されている場合、上にずらす.
			if (i == mSelectBookIdx) {
				// Only the book at mSelectBookIdx gets the SELECT_BOOK_OFFSET_Y shift; the reset
				// at the end of each iteration puts later books back at POS_Y_BOOK.
				bookYOffset = SELECT_BOOK_OFFSET_Y;
			}

			// 本の背表紙
			clearRate = core.getApp().getShelfData().getBookData(i).clearRateAverage;
			// clearRateAverage picks the spine frame: below 0 gives frame 0, 0 to 999 gives frame
			// 1, 1000 and above gives frame 2.
			if (clearRate < 0) {
				// 未プレイ
				blockY = 0;
			} else if (clearRate < 1000) {
				// プレイ途中
				blockY = 1;
			} else {
				// クリア済
				blockY = 2;
			}
			slice.drawAnime(g, 1, 
							POS_X_BOOK + i * BOOK_SPACE + ox,
							POS_Y_BOOK + bookYOffset + oy,
							blockY,
							false);

			// 本のページ
			int bookId = core.getApp().getShelfData().getBookData(i).uniqueId;
			// uniqueId 999 selects page frame 1, and because every digit branch below requires
			// less than 999, no number is drawn for it.
			slice.drawAnime(g, 4, 
							POS_X_BOOK + i * BOOK_SPACE + ox,
							POS_Y_BOOK + bookYOffset + oy,
							bookId != 999 ? 0 : 1,
							false);

			// 本の関係ID表示
			if (bookId < 10) {
				// 1桁
				core.getApp().drawImageNum(g, ifSlice, 
						1,
						bookId,
						ox + POS_X_BOOK_NUM_1 + i * BOOK_SPACE,
						oy + POS_Y_BOOK_NUM + bookYOffset,
						1,
						32, false);
			} else if (bookId < 100) {
				// 2桁
				core.getApp().drawImageNum(g, ifSlice, 
						1,
						bookId,
						ox + POS_X_BOOK_NUM_2 + i * BOOK_SPACE,
						oy + POS_Y_BOOK_NUM + bookYOffset,
						2,
						24, false);
			} else if (bookId < 999) {
				// 3桁
				core.getApp().drawImageNum(g, ifSlice, 
						1,
						bookId,
						ox + POS_X_BOOK_NUM_3 + i * BOOK_SPACE,
						oy + POS_Y_BOOK_NUM + bookYOffset,
						3,
						24, false);
			}
			bookYOffset = 0;
		}
		
		// 選択された本の吹き出しを表示
		if (mSelectBookIdx >= 0) {
			// Balloon x steps by BALLOON_SPACE rather than BOOK_SPACE, and the animation frame
			// passed is the selected index itself.
			slice.drawAnime(g, 2, 
							ox + POS_X_BALLOON + mSelectBookIdx * BALLOON_SPACE,
							oy + POS_Y_BALLOON,
							mSelectBookIdx,
							false);

			clearRate = core.getApp().getShelfData().getBookData(mSelectBookIdx).clearRateAverage;
			// Uses the same three ranges as the spine to choose caption frame 0, 1 or 2; only the
			// middle range also draws the numeric rate.
			if (clearRate < 0) {
				// 未プレイ
				ifSlice.drawAnime(g, 3, 
						ox + POS_X_BALLOON_CAP + mSelectBookIdx * BALLOON_SPACE,
						oy + POS_Y_BALLOON_CAP,
						0,
						false);
			} else if (clearRate < 1000) {
				// プレイ途中
				ifSlice.drawAnime(g, 3, 
						ox + POS_X_BALLOON_CAP + mSelectBookIdx * BALLOON_SPACE,
						oy + POS_Y_BALLOON_CAP,
						1,
						false);
				
				// クリア率を表示
				core.getApp().drawImageNum(g, ifSlice,
											4,
											clearRate % 10,
											ox + 261 + POS_X_BALLOON + mSelectBookIdx * BALLOON_SPACE,
											oy + 29 + POS_Y_BALLOON,
											1, 24, false);
				// The rate is split into two draws 63 px apart. A clearRate of 457 draws "45" at +198
				// and "7" at +261.
				core.getApp().drawImageNum(g, ifSlice,
											4,
											clearRate / 10,
											ox + 198 + POS_X_BALLOON + mSelectBookIdx * BALLOON_SPACE,
											oy + 29 + POS_Y_BALLOON,
											2, 24, false);
			} else {
				// クリア済
				ifSlice.drawAnime(g, 3, 
						ox + POS_X_BALLOON_CAP + mSelectBookIdx * BALLOON_SPACE,
						oy + POS_Y_BALLOON_CAP,
						2,
						false);
			}
		}
	}

	/* タッチ開始 */
	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean isInput = false;
		if (isAcceptableUserInput() == true) {
			int selectBookIdx = getTouchBookId(x, y);
			if (selectBookIdx >= 0) {
				// 本が選択されている.
				if (selectBookIdx == mSelectBookIdx) {
					// すでに選択されている場合は選択確定
					mIsDecideSelectBookIdx = true;
				} else {
					// 選択されていなければ選択し直す
					mSelectBookIdx = selectBookIdx;
					mIsDecideSelectBookIdx = false;
					sendEvent(EVENT_CHANGE);
				}
				isInput = true;
			}
		}
		
		return isInput;
	}

	/* タップイベント */
	@Override
	protected boolean onTap(int x, int y) {
		boolean isInput = false;
		if (isAcceptableUserInput() == true && mIsDecideSelectBookIdx == true) {
			// The tap must land on the same book that armed the decision; a miss gives -1 from
			// getTouchBookId and sends nothing.
			if (mSelectBookIdx == getTouchBookId(x, y)) {
				// 選択されている本が確定された
				sendEvent(EVENT_DECIDE);
				isInput = true;
			}
		}
		return isInput;
	}

	@Override
	protected boolean onFrick(int sx, int sy, int dx, int dy) {
		boolean isInput = false;
		if (isAcceptableUserInput() == true && mIsDecideSelectBookIdx == true) {
			// A flick is judged only at its end point, sx + dx and sy + dy.
			if (mSelectBookIdx == getTouchBookId(sx + dx, sy + dy)) {
				// 選択されている本が確定された
				sendEvent(EVENT_DECIDE);
				isInput = true;
			}
		}
		return isInput;
	}

	/** 入力受付可能か **/
	private boolean isAcceptableUserInput() {
		// Always true, so input is accepted at any time.
		return true;
	}

	private int getTouchBookId(int x, int y) {
		int selectBookIdx = -1;
		final int num = core.getApp().getShelfData().getBookNum();
		for (int i = 0; i < num; i++) {
			// Hit boxes use POS_Y_BOOK without the selection offset, so the shifted book keeps its
			// unshifted touch area; the first matching index wins.
			if (Util.isHit(x, y, 
						POS_X_BOOK + i * BOOK_SPACE,
						POS_Y_BOOK,
						POS_X_BOOK + i * BOOK_SPACE + BOOK_WITDH,
						POS_Y_BOOK + BOOK_HEIGHT) == true) {
				selectBookIdx = i;
				break;
			}
		}
		return selectBookIdx;
	}

	/** 選択本を設定 **/
	public void setSelectBookIdx(int idx) {
		// Leaves mIsDecideSelectBookIdx as it was; initSelectBook clears both values.
		mSelectBookIdx = idx;
	}
	
	/** 選択本を取得 **/
	public int getSelectBookIdx() {
		return mSelectBookIdx;
	}
	
	/** 選択本を初期化 **/
	public void initSelectBook() {
		mIsDecideSelectBookIdx = false;
		mSelectBookIdx = -1;
	}
}
