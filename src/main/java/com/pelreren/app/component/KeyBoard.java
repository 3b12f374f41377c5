/*
 * An on-screen kana input panel that fills a 640x960 area and lets the user enter up to
 * mInputCharaNum characters (at most 11) by flicking or by repeatedly tapping kana keys. onOpen
 * loads two image sets and parks the panel in PC_CLOSE. show() starts a Mover slide-in, and onProc
 * moves the panel each frame until PC_OPEN. hidden() clears the slots and starts the slide-out,
 * which ends by sending EVENT_RETURN. The touch handlers share their state through fields:
 * onTouchBegan records the pressed cell and kana line, onPan picks a vowel from the drag
 * direction, and onTap, onFrick or the pan end commit it. EVENT_DECIDE is sent before hidden()
 * resets the slots to -1.
 */
package com.pelreren.app.component;

import com.pelreren.app.AppMain;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class KeyBoard extends Component {
	public static final int EVENT_RETURN = 0;
	public static final int EVENT_DECIDE = 1;
	
	public static final int WINDOW_TYPE_TATE = 0;
	public static final int WINDOW_TYPE_YOKO = 1;
	
	/**
	 * Program counter states read by onProc. The two MOVE states animate, PC_OPEN is the only
	 * state in which touches are handled, and PC_CLOSE is idle.
	 */
	private final int PC_OPEN_MOVE = 0;
	private final int PC_OPEN = 1;
	private final int PC_CLOSE_MOVE = 2;
	private final int PC_CLOSE = 3;
	
	/**
	 * Indices into mDf. DF_IMG_MAX is the count passed to mDf.init.
	 */
	private final int DF_IMG_START = 0;
	private final int DF_IMG_INTERFACE = DF_IMG_START + 0;
	private final int DF_IMG_MOZI = DF_IMG_START + 1;
	private final int DF_IMG_MAX = DF_IMG_START + 2;
	
	private final int KEY_POS_Y = 544;
	
	private final int KEY_WIDTH = 128;
	private final int KEY_HEIGHT = 104;
	
	/**
	 * Input slot i is drawn at x=14+56*i, y=400. onTap uses the same values to find the slot under
	 * a finger.
	 */
	private final int CHARA_POS_X = 14;
	private final int CHARA_POS_Y = 400;
	
	private final int CHARA_WIDTH = 56;
	private final int CHARA_HEIGHT = 56;
	
	private final int KANA_LINE_NUM = 10;
	private final int KANA_VOWEL_NUM = 5;
	
	/**
	 * Size of mInputChara. mInputCharaNum limits how many of these slots can be used.
	 */
	private final int CHARA_MAX = 11;
	
	/**
	 * First index into WordConfig.WORD_ID. The GA to PA rows appear only in addMark's range
	 * checks.
	 */
	private final int LINE_ID_A = 0;
	private final int LINE_ID_KA = 1;
	private final int LINE_ID_SA = 2;
	private final int LINE_ID_TA = 3;
	private final int LINE_ID_NA = 4;
	private final int LINE_ID_HA = 5;
	private final int LINE_ID_MA = 6;
	private final int LINE_ID_YA = 7;
	private final int LINE_ID_RA = 8;
	private final int LINE_ID_WA = 9;
	private final int LINE_ID_GA = 10;
	private final int LINE_ID_ZA = 11;
	private final int LINE_ID_DA = 12;
	private final int LINE_ID_BA = 13;
	private final int LINE_ID_PA = 14;	
	
	private final int VOWEL_ID_A = 0;
	private final int VOWEL_ID_I = 1;
	private final int VOWEL_ID_U = 2;
	private final int VOWEL_ID_E = 3;
	private final int VOWEL_ID_O = 4;	
		
	/**
	 * Drag distance in pixels, compared squared, below which a flick stays on VOWEL_ID_A and a
	 * toggle is left undisturbed.
	 */
	private final int VOWEL_A_RANGE = 70;
	
	/**
	 * Offsets that addMark adds to or subtracts from a character id to move it between the line
	 * ranges it checks.
	 */
	private final int TO_DAKUTEN = 43;
	private final int TO_DAKUTEN_LINE_HA = 38;
	private final int TO_HANDAKUON = 5;
	
	/**
	 * Alpha of the black backdrop drawn behind the panel, out of 255.
	 */
	private final int BACK_ALPHA = 0xbf;
	
	private DataFrame mDf = null;
	private Mover mMover = null;
	/**
	 * Number of usable slots. onDraw also draws mInputCharaNum-2 as an animation frame.
	 */
	private int mInputCharaNum = 10;
	private int mMatType = 0;
	/**
	 * Cursor slot. moveLeft and moveRight clamp it to the range 0..mInputCharaNum-1.
	 */
	private int mSelectIdx = 0;
	
	/**
	 * Button highlight flags. Touch begin sets them, and pan, tap or flick clear them.
	 */
	private boolean mIsSelectCancel = false;
	private boolean mIsSelectLeftMove = false;
	private boolean mIsSelectDelete = false;
	private boolean mIsSelectRightMove = false;
	private boolean mIsSelectEnter = false;
	private boolean mIsSelectMark = false;
	
	/**
	 * Row and column of the cell where the last touch began, or -1 when it began above the
	 * keyboard. onTap acts on these values, not on its own coordinates.
	 */
	private int mBtnTatePos = 0;
	private int mBtnYokoPos = 0;
	
	private int mSelectKanaLine = -1;
	private int mSelectKanaVowel = 0;
	
	/**
	 * Character id per slot, where -1 means empty.
	 */
	private byte[] mInputChara = null;
	
	/**
	 * mIsToggle means the current slot was last set by tap cycling. mIsSelectMove means a flick
	 * filled the slot. mIsPushedMark means addMark changed it. In each of these cases, pressing a
	 * different kana key moves the cursor right first.
	 */
	private boolean mIsToggle = false;
	private boolean mIsSelectMove = false;
	private boolean mIsPushedMark = false;
	
	public KeyBoard() {
	}
	
	@Override
	protected void onOpen() {
		Log.i("[KeyBoard::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		
		mMover = new Mover();
		mMover.init();
		
		mDf.loadData(DF_IMG_INTERFACE, 1, "if_gameinput_00");
		mDf.loadData(DF_IMG_MOZI, 1, "if_gamemain_00");
		
		// 入力文字の初期化
		mInputChara = new byte[CHARA_MAX];
		// Every slot starts empty, which onDraw and deleteCharacter test for.
		for (int i=0 ; i<CHARA_MAX ; i++) {
			mInputChara[i] = -1;
		}
		
		// The panel stays closed until show() is called.
		joinPc(PC_CLOSE);
	}
	
	@Override
	protected void onClose() {
		Log.i("[KeyBoard::onClose]");
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
		if (mMover != null) {
			mMover.release();
			mMover = null;
		}
		mInputChara = null;
	}
	
	@Override
	protected void onProc(int pc) {
		switch (pc) {
		case PC_OPEN_MOVE:
			// オープン
			if (!mMover.update()) {
				gotoPc(PC_OPEN);
			}
			// The component's position follows the Mover every frame, including the final one.
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_OPEN:
			// オープン完了
			
			// キー入力
			// Key 1 closes the keyboard without sending EVENT_DECIDE.
			if (core.getKeyCount(1) > 0) {
				// 閉じる
				hidden();
			}
			break;
		case PC_CLOSE_MOVE:
			if (!mMover.update()) {
				// Disables and hides the panel before EVENT_RETURN, so the listener sees it
				// already closed.
				enable(false);
				visible(false);
				gotoPc(PC_CLOSE);
				sendEvent(EVENT_RETURN);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		Slice sliceIf = dc.getSlice(mDf.getId(DF_IMG_INTERFACE));
		Slice sliceMozi = dc.getSlice(mDf.getId(DF_IMG_MOZI));
		
		// Dims whatever is behind the panel, then restores full alpha for the sprites.
		g.setAlpha(BACK_ALPHA);
		g.setColor(0);
		g.fillRect(0, 0, 640, 960);
		g.setAlpha(255);
		
		// 説明文
		sliceIf.drawAnime(g, 1, ox+16, oy+331, mMatType, false);
		sliceIf.drawAnime(g, 2, ox+241, oy+331, mInputCharaNum-2, false);
		
		// 入力エリア
		for (int i=0 ; i<CHARA_MAX ; i++) {
			// Slots beyond the allowed count use frame 2, and the cursor slot uses frame 1. A
			// character's frame is its id, drawn 2 px left of the slot.
			if (i >= mInputCharaNum) {
				// 入力不可の場合
				sliceIf.drawAnime(g, 0, CHARA_POS_X+CHARA_WIDTH*i, CHARA_POS_Y+oy, 2, false);
			} else {
				// 入力可の場合
				sliceIf.drawAnime(g, 0, CHARA_POS_X+CHARA_WIDTH*i, CHARA_POS_Y+oy, (mSelectIdx == i) ? 1 : 0, false);
				if (mInputChara[i] != -1) {
					sliceMozi.drawAnime(g, 3, CHARA_POS_X+CHARA_WIDTH*i-2, CHARA_POS_Y+oy, mInputChara[i], false);
				}	
			}
		}
		
		// キーボード
		sliceIf.drawAnime(g, 4, ox+(KEY_WIDTH*0), oy+KEY_POS_Y+(KEY_HEIGHT*0), mIsSelectCancel ? 1 : 0, false);
		sliceIf.drawAnime(g, 5, ox+(KEY_WIDTH*0), oy+KEY_POS_Y+(KEY_HEIGHT*1), mIsSelectLeftMove ? 1 : 0, false);
		sliceIf.drawAnime(g, 8, ox+(KEY_WIDTH*3), oy+KEY_POS_Y+(KEY_HEIGHT*3), mIsSelectEnter ? 1 : 0, false);		
		sliceIf.drawAnime(g, 6, ox+(KEY_WIDTH*4), oy+KEY_POS_Y+(KEY_HEIGHT*0), mIsSelectDelete ? 1 : 0, false);
		sliceIf.drawAnime(g, 7, ox+(KEY_WIDTH*4), oy+KEY_POS_Y+(KEY_HEIGHT*1), mIsSelectRightMove ? 1 : 0, false);
		
		
		// 仮名
		for (int i=0 ; i<9 ; i++) {
			if (mIsToggle) {
				// トグル状態
				sliceIf.drawAnime(g, 9+i, ox+(KEY_WIDTH*(1+i%3)), oy+KEY_POS_Y+((KEY_HEIGHT*(i/3))), (mSelectKanaLine==i) ? 2 : 0, false);
			} else {
				sliceIf.drawAnime(g, 9+i, ox+(KEY_WIDTH*(1+i%3)), oy+KEY_POS_Y+((KEY_HEIGHT*(i/3))), (mSelectKanaLine==i) ? 1 : 0, false);
			}
		}
		
		sliceIf.drawAnime(g, 19, ox+(KEY_WIDTH*1), oy+KEY_POS_Y+(KEY_HEIGHT*3), mIsSelectMark ? 1 : 0, false);
		if (mIsToggle) {
			// トグル状態
			sliceIf.drawAnime(g, 18, ox+(KEY_WIDTH*2), oy+KEY_POS_Y+(KEY_HEIGHT*3), (mSelectKanaLine==9) ? 2 : 0, false);
		} else {
			sliceIf.drawAnime(g, 18, ox+(KEY_WIDTH*2), oy+KEY_POS_Y+(KEY_HEIGHT*3), (mSelectKanaLine==9) ? 1 : 0, false);
			// While flicking, draws the vowel guide 89 px above the selected key and half a key to
			// the right, with the current vowel as its frame.
			if (mSelectKanaLine >= 0 && mSelectKanaLine < 9) {
				sliceIf.drawAnime(g, 20+mSelectKanaLine, ox+(KEY_WIDTH*(1+mSelectKanaLine%3))+(KEY_WIDTH/2), oy+KEY_POS_Y+(KEY_HEIGHT*(mSelectKanaLine/3))-89, mSelectKanaVowel, false);
			} else if (mSelectKanaLine == 9) {
				sliceIf.drawAnime(g, 29, ox+(KEY_WIDTH*2)+(KEY_WIDTH/2), oy+KEY_POS_Y+(KEY_HEIGHT*3)-89, mSelectKanaVowel, false);
			}
				
		}
		
		// ソフトキー
		sliceIf.drawAnime(g, 3, ox+0, oy+960, 0, false);
	}
	
	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean result = false;
		
		switch (getPc()) {
		case PC_OPEN:
			// A touch above the keyboard drops the selection and every pending cursor-advance
			// flag.
			if (y < KEY_POS_Y) {
				mBtnTatePos = -1;
				mBtnYokoPos = -1;
				mSelectKanaLine = -1;
				mSelectKanaVowel = 0;
				mIsToggle = false;
				mIsSelectMove = false;
				mIsPushedMark = false;
			} else {
				int yokoPos = x/KEY_WIDTH;
				int tatePos = (y-KEY_POS_Y)/KEY_HEIGHT;
				
				mBtnTatePos = tatePos;
				mBtnYokoPos = yokoPos;
				// Kept so that pressing the same key again continues toggling in place, while a
				// different key advances the cursor first.
				int SelectKanaPrev = mSelectKanaLine;
				mSelectKanaLine = -1;
				mSelectKanaVowel = 0;
				switch (yokoPos) {
				case 0:
					switch (tatePos) {
					case 0:
						mIsSelectCancel = true;
						result = true;
						break;
					case 1:
						// カーソルを左へ移動
						mIsSelectMove = false;
						mIsToggle = false;
						moveLeft();
						mIsSelectLeftMove = true;
						mIsPushedMark = false;
						result = true;
						break;
					default:
						// Column 0 rows other than 0 and 1 return before any kana line is chosen.
						return result;
					}
					break;
				case 1:
					switch (tatePos) {
					case 3:
						// ゛ ゜ ーキーが入力された場合
						if (addMark()) {
							mIsPushedMark = true;
						} else {
							mIsPushedMark = false;
						}
						mIsSelectMark = true;
						result = true;
						break;
					default:
						break;
					}
					break;
				case 2:
					switch (tatePos) {
					case 3:
						mSelectKanaLine = KANA_LINE_NUM-1;
						if (SelectKanaPrev != KANA_LINE_NUM-1) {
							// トグルの選択が変わった場合
							if (mIsToggle) {
								moveRight();
								mIsToggle = false;
							} else if (mIsSelectMove) {
								moveRight();
								mIsSelectMove = false;
							} else if (mIsPushedMark) {
								moveRight();
							}
						}
						mIsPushedMark = false;
						result = true;
						break;
					default:
						break;
					}
					break;
				case 3:
					switch (tatePos) {
					case 3:
						mIsToggle = false;
						mIsSelectEnter = true;
						result = true;
						break;
					default:
						break;
					}
					break;
				case 4:
					switch (tatePos) {
					case 0:
						mIsSelectMove = false;
						mIsToggle = false;
						mIsPushedMark = false;
						deleteCharacter(mSelectIdx);
						mIsSelectDelete = true;
						result = true;
						break;
					case 1:
						// カーソルを右へ移動
						mIsSelectMove = false;
						mIsPushedMark = false;
						mIsToggle = false;
						moveRight();
						mIsSelectRightMove = true;
						result = true;
						break;
					default:
						return result;
					}
					break;
				default:
					break;
				}
				// A button consumed the touch, so no kana line is selected.
				if (result) {
					break;
				}
				mSelectKanaLine = tatePos*3 + (yokoPos-1);
				if (SelectKanaPrev != mSelectKanaLine) {
					// トグルの選択が変わった場合
					if (mIsToggle) {
						moveRight();
						mIsToggle = false;
					} else if (mIsSelectMove) {
						moveRight();
						mIsSelectMove = false;
					} else {
						if (mIsPushedMark) {
							moveRight();
						}
					}
					// Only cleared on a change of key, so repeating the same key after a mark does
					// not advance.
					mIsPushedMark = false;
				}
			}	
			break;
		default:
			break;
		}
		
		return result;
	}
	
	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		boolean result = false;
		
		// Momentary highlights are cleared on any movement, since those buttons act on touch
		// begin.
		mIsSelectLeftMove = false;
		mIsSelectDelete = false;
		mIsSelectRightMove = false;

		if (y < KEY_POS_Y) {
			mBtnTatePos = -1;
			mBtnYokoPos = -1;
		} else {
			switch (getPc()) {
			case PC_OPEN:
				// Current finger cell, computed from the start point plus the accumulated
				// movement.
				int yokoPos = (x+moveX)/KEY_WIDTH;
				int tatePos = (y+moveY-KEY_POS_Y)/KEY_HEIGHT;
				
				mIsSelectMove = false;
				
				switch (state) {
				case PAN_END:
					// A toggle press that ends without leaving the threshold cycles the vowel
					// again.
					if (mIsToggle) {
						// 選択完了
						if (mSelectKanaLine >= 0) {
							// 選択中のキーがある場合
							inputToggle(mSelectKanaLine);
							result = true;
						}
					} else if (mIsSelectCancel) {
						// キャンセル完了
						hidden();
						mIsSelectCancel = false;
						result = true;
						
					} else if (mIsSelectEnter) {
						// 決定完了
						sendEvent(EVENT_DECIDE);
						hidden();
						mIsSelectEnter = false;
						result = true;
					} else if (mIsSelectMark) {
						// ゛ ゜ ーキー
						mIsSelectMove = true;
						mIsSelectMark = false;
						result = true;
					} else {
						if (mSelectKanaLine >= 0) {
							// 選択中のキーがある場合
							inputCharacter(mSelectKanaLine, mSelectKanaVowel, false);
							mSelectKanaLine = -1;
							if (getInputCharacter(mSelectIdx) != -1) {
								mIsSelectMove = true;
							}
						}
						
					}
					break;
				default:
					// Cancel and Enter lose their highlight once the finger leaves cells (0,0) and
					// (3,3), so releasing elsewhere does nothing.
					if (mIsSelectCancel) {
						if (yokoPos != 0 || tatePos != 0) {
							mIsSelectCancel = false;
						}
						result = true;
					} else if (mIsSelectEnter) {
						if (yokoPos != 3 || tatePos != 3) {
							mIsSelectEnter = false;
						}
						result = true;
					} else {
						if (mIsSelectMark) {
							if (yokoPos != 1 || tatePos != 3) {
								mIsSelectMark = false;
							}
						}
						if (mSelectKanaLine >= 0) {
							// 選択中のキーがある場合
							if (moveX*moveX > moveY*moveY) {
								// 横方向が優勢な場合
								if (mIsToggle) {
									// トグル中の場合
									if (moveX*moveX < VOWEL_A_RANGE*VOWEL_A_RANGE) {
										// A small drag during a toggle exits the state switch and
										// leaves the toggled character as it is.
										break;
									}
									// 範囲外については母音判定を行わない
									mIsToggle = false;
									// カーソルを右に移動する
									moveRight();
								}
								if (moveX*moveX > VOWEL_A_RANGE*VOWEL_A_RANGE) {
									if (moveX < 0) {
										// 左方向
										mSelectKanaVowel = VOWEL_ID_I;
									} else {
										// 右方向
										mSelectKanaVowel = VOWEL_ID_E;
									}
								} else {
									mSelectKanaVowel = VOWEL_ID_A;
								}
							} else {
								// 縦方向が優勢な場合
								if (mIsToggle) {
									// トグル中の場合
									if (moveY*moveY < VOWEL_A_RANGE*VOWEL_A_RANGE) {
										break;
									}
									// 範囲外については母音判定を行わない
									mIsToggle = false;
									// カーソルを右に移動する
									moveRight();
								}
								if (moveY*moveY > VOWEL_A_RANGE*VOWEL_A_RANGE) {
									if (moveY < 0) {
										// 上方向
										mSelectKanaVowel = VOWEL_ID_U;
									} else {
										// 下方向
										mSelectKanaVowel = VOWEL_ID_O;
									}
								} else {
									mSelectKanaVowel = VOWEL_ID_A;
								}
							}
							result = true;
						}
					}
					break;
				}
				break;
			default:
				break;
			}
		}
		
		return result;
	}
	
	@Override
	protected boolean onTap(int x, int y) {
		boolean result = false;
		
		switch (getPc()) {
		case PC_OPEN:
			// Taps between y=385 and y=470 select a slot. For example, x=130 gives (130-14)/56 =
			// 2, which is used only if it is below mInputCharaNum.
			if (y < 385) {
				// 未処理
			} else if (y < 471) {
				int selectClm = (x-CHARA_POS_X)/CHARA_WIDTH;
				if (selectClm < mInputCharaNum) {
					mSelectIdx = selectClm;
					mSelectKanaLine = -1;
					mSelectKanaVowel = 0;
					mIsToggle = false;
					mIsSelectMove = false;
				}
				result = true;
			} else {
				// Keyboard taps use the cell recorded by onTouchBegan.
				mSelectKanaLine = -1;
				mSelectKanaVowel = 0;
				switch (mBtnYokoPos) {
				case 0:
					switch (mBtnTatePos) {
					case 0:
						hidden();
						mIsSelectCancel = false;
						result = true;
						break;
					case 1:
						mIsSelectLeftMove = false;
						result = true;
						break;
					default:
						return result;
					}
					break;
				case 1:
					switch (mBtnTatePos) {
					case 3:
						mIsSelectMark = false;
						result = true;
						break;
					default:
						break;
					}
					break;
				case 2:
					switch (mBtnTatePos) {
					case 3:
						mSelectKanaLine = KANA_LINE_NUM-1;
						inputToggle(mSelectKanaLine);
						result = true;
						break;
					default:
						break;
					}
					break;
				case 3:
					switch (mBtnTatePos) {
					case 3:
						// 決定した場合
						sendEvent(EVENT_DECIDE);
						hidden();
						mIsSelectEnter = false;
						result = true;
						break;
					default:
						break;
					}
					break;
				case 4:
					switch (mBtnTatePos) {
					case 1:
						mIsSelectRightMove = false;
						result = true;
						break;
					case 0:
						mIsSelectDelete = false;
						result = true;
						break;
					default:
						return result;
					}
					break;
				default:
					break;
				}
				
				if (result) {
					break;
				}
				
				// A kana key tap cycles that line's vowel through inputToggle.
				mSelectKanaLine = mBtnTatePos*3+(mBtnYokoPos-1);
				if (mSelectKanaLine >= 0) {
					// 選択中のキーがある場合
					inputToggle(mSelectKanaLine);
					result = true;
				}				
			}
			
			break;
		default:
			break;
		}
		return result;
	}
	
	@Override
	protected boolean onFrick(int x, int y, int dx, int dy) {
		mIsSelectLeftMove = false;
		mIsSelectDelete = false;
		mIsSelectRightMove = false;
		
		switch (getPc()) {
		case PC_OPEN:
			if (mIsSelectCancel) {
				// キャンセル完了
				hidden();
				mIsSelectCancel = false;
				return true;
			} else if (mIsSelectEnter) {
				// 決定完了
				sendEvent(EVENT_DECIDE);
				hidden();
				mIsSelectEnter = false;
				return true;
			} else if (mIsSelectMark) {
				// ゛ ゜ ーキー
				mIsSelectMark = false;
				return true;
			} else {
				// Commits like a pan end, except that toggled input is left untouched.
				if (mSelectKanaLine >= 0 && !mIsToggle) {
					// 選択中のキーがある場合
					inputCharacter(mSelectKanaLine, mSelectKanaVowel, false);
					mSelectKanaLine = -1;
					if (getInputCharacter(mSelectIdx) != -1) {
						mIsSelectMove = true;
					}
				}
			}
		default:
			break;
		}
		return false;
	}
	
	public void show() {
		core.getApp().playSe(AppMain.SND_SE_FORCUS);
		// Slides from (0,960) up to (0,0), and resets every highlight and selection so no earlier
		// session's state survives.
		mMover.setPos(0, 960);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 10);
		
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);
		visible(true);
		
		mIsSelectCancel = false;
		mIsSelectLeftMove = false;
		mIsSelectDelete = false;
		mIsSelectRightMove = false;
		mIsSelectEnter = false;
		
		mIsSelectMark = false;
		
		mBtnTatePos = -1;
		mBtnYokoPos = -1;
		mSelectKanaLine = -1;
		mSelectKanaVowel = 0;
		
		mIsToggle = false;
		mIsSelectMove = false;
		mIsPushedMark = false;

		gotoPc(PC_OPEN_MOVE);
	}
	
	private void hidden() {
		core.getApp().playSe(AppMain.SND_SE_CANCEL);
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 960, 10);
		
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		// Clears the cursor and all slots before the slide-out, so getInputCharacter returns -1
		// afterwards.
		mSelectIdx = 0;
		
		for (int i=0 ; i<CHARA_MAX ; i++) {
			mInputChara[i] = -1;
		}
		
		gotoPc(PC_CLOSE_MOVE);
	}	
	
	private void moveLeft() {
		mSelectIdx--;
		if (mSelectIdx < 0) {
			mSelectIdx = 0;
		}
	}
	
	private void moveRight() {
		mSelectIdx++;
		if (mSelectIdx > mInputCharaNum-1) {
			mSelectIdx = mInputCharaNum-1;
		}
	}
	
	private void inputCharacter(int lineId, int vowelId, boolean moveRight) {
		// A -1 entry in WORD_ID means there is no character for that vowel, and the slot is left
		// unchanged.
		if (WordConfig.WORD_ID[lineId][vowelId] != -1) {
			mInputChara[mSelectIdx] = WordConfig.WORD_ID[lineId][vowelId];
			if (moveRight) {
				moveRight();
			}
		}
	}
	
	private void inputToggle(int lineId) {
		mIsSelectMove = false;
		if (mIsToggle) {
			// トグル中の場合
			if (mInputChara[mSelectIdx] != -1) {
				// Finds the slot's current vowel within this line and steps to the next one,
				// wrapping 4 to 0. If the character isn't in the line, vowel stays 0 and the step
				// gives 1.
				int vowel = 0;
				for (int i=0 ; i<KANA_VOWEL_NUM ; i++) {
					if (mInputChara[mSelectIdx] == WordConfig.WORD_ID[lineId][i]) {
						vowel = i;
						break;
					}
				}
				vowel++;
				if (vowel > KANA_VOWEL_NUM-1) {
					vowel = 0;
				}
				
				// Skips a single -1 entry. For example, if vowel 1 has no character, 0 steps to 2.
				if (WordConfig.WORD_ID[lineId][vowel] == -1) {
					vowel++;
					if (vowel > KANA_VOWEL_NUM-1) {
						vowel = 0;
					}
				} 
				inputCharacter(lineId, vowel, false);
			} else {
				inputCharacter(lineId, VOWEL_ID_A, false);
			}
		} else {
			// 初入力の場合
			inputCharacter(lineId, VOWEL_ID_A, false);
		}
		// Set even on the first press, so the next tap on the same key cycles instead of
		// re-entering VOWEL_ID_A.
		mIsToggle = true;
	}
	
	
	private void deleteCharacter(int idx) {
		// Deleting at an empty slot clears the previous slot and moves the cursor onto it. For
		// example, an empty slot 3 clears slot 2. Slot 0 stays at 0.
		if (mInputChara[idx] == -1) {
			idx--;
			if (idx < 0) {
				idx = 0;
			}
			moveLeft();
		}
		mInputChara[idx] = -1;
		mSelectKanaLine = -1;
		mSelectKanaVowel = 0;
		mIsToggle = false;
	}
	
	private boolean addMark() {
		boolean result = false;
		// Returns true when the slot changed. The A-line U id and 47 swap with each other, and
		// each range check relies on the ids in that range being contiguous.
		if (mInputChara[mSelectIdx] == WordConfig.WORD_ID[LINE_ID_A][VOWEL_ID_U]) {
			mInputChara[mSelectIdx] = 47;
			result = true;
		} else if (WordConfig.WORD_ID[LINE_ID_KA][VOWEL_ID_A] <= mInputChara[mSelectIdx] &&
				mInputChara[mSelectIdx] <= WordConfig.WORD_ID[LINE_ID_TA][VOWEL_ID_O]) {
			// か行 さ行 た行
			mInputChara[mSelectIdx] += TO_DAKUTEN;
			result = true;
		} else if (WordConfig.WORD_ID[LINE_ID_HA][VOWEL_ID_A] <= mInputChara[mSelectIdx] && 
				mInputChara[mSelectIdx] <= WordConfig.WORD_ID[LINE_ID_HA][VOWEL_ID_O]) {
			// は行
			mInputChara[mSelectIdx] += TO_DAKUTEN_LINE_HA;
			result = true;
		} else if (WordConfig.WORD_ID[LINE_ID_GA][VOWEL_ID_A] <= mInputChara[mSelectIdx] && 
				mInputChara[mSelectIdx] <= WordConfig.WORD_ID[LINE_ID_DA][VOWEL_ID_O]) {
			// が行 ざ行 だ行
			mInputChara[mSelectIdx] -= TO_DAKUTEN;
			result = true;
		} else if (WordConfig.WORD_ID[LINE_ID_BA][VOWEL_ID_A] <= mInputChara[mSelectIdx] && 
				mInputChara[mSelectIdx] <= WordConfig.WORD_ID[LINE_ID_BA][VOWEL_ID_O]) {
			// ば行
			mInputChara[mSelectIdx] += TO_HANDAKUON;
			result = true;
		} else if (WordConfig.WORD_ID[LINE_ID_PA][VOWEL_ID_A] <= mInputChara[mSelectIdx] && 
				mInputChara[mSelectIdx] <= WordConfig.WORD_ID[LINE_ID_PA][VOWEL_ID_O]) {
			// ぱ行
			mInputChara[mSelectIdx] -= TO_DAKUTEN;
			result = true;
		} else if (mInputChara[mSelectIdx] == 47) {
			mInputChara[mSelectIdx] = WordConfig.WORD_ID[LINE_ID_A][VOWEL_ID_U];
			result = true;
		}
		
		return result;
	}
	
	public void setMatType(int type) {
		mMatType = type;
	}
	
	/**
	 * mSelectIdx is not re-clamped here.
	 */
	public void setInpuCharacterNum(int num) {
		mInputCharaNum = num;
	}
	
	/**
	 * idx must be in 0..CHARA_MAX-1, and -1 means the slot is empty.
	 */
	public byte getInputCharacter(int idx) {
		return mInputChara[idx];
	}
	
	public void setInputCharacter(int idx, byte wordId) {
		mInputChara[idx] = wordId;
	}
	
	public void setInputPos(int idx) {
		mSelectIdx = idx;
	}
}
