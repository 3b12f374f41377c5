/*
 * Runs one puzzle play session as a frame-driven state machine. onOpen loads the chosen puzzle's
 * bytes from the book's data file, builds the board and its overlay widgets, and restores continue
 * or saved progress. onProc then advances through the PC_ states each frame, while onEvent
 * switches states in response to widget events. Scoring in PC_MARK_END totals cross power into
 * mGetCp and may upload the clear, whose result arrives in onConnectEnded, before saveClearData
 * persists everything and the clear window plays. A start/stop timer pair accumulates play time
 * across suspend and resume, and mBookData plus the app-wide data reached through core.getApp()
 * are the state every step reads and writes.
 */
package com.pelreren.app;

import android.app.Activity;
import android.content.Intent;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.EffectManager;
import com.pelreren.app.component.KeyBoard;
import com.pelreren.app.component.puzzle.CharacterMessageWindow;
import com.pelreren.app.component.puzzle.HintListWindow;
import com.pelreren.app.component.puzzle.Puzzle;
import com.pelreren.app.component.puzzle.PuzzleBack;
import com.pelreren.app.component.puzzle.PuzzleDialog;
import com.pelreren.app.component.puzzle.PuzzleHintMessageWindow;
import com.pelreren.app.component.puzzle.PuzzleInfo;
import com.pelreren.app.component.puzzle.PuzzleMenuButton;
import com.pelreren.app.component.puzzle.PuzzlePerfectClearWindow;
import com.pelreren.app.component.puzzle.PuzzleSkillWindow;
import com.pelreren.client.sega.SegaColConnectClient;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;

public class PhasePuzzle extends PhaseBase implements SegaColConnectClient.SegaColConnectListener{

	// ==================================================================
	// 定数
	// ==================================================================
	private final int	PC_INIT					= 0;
	/**
	 * PC_WAIT holds the idle counter at zero while an overlay such as the keyboard, hint list or a
	 * dialog owns input; PC_PROC is the normal play state, where idle time is counted.
	 */
	private final int	PC_WAIT					= 1;
	private final int	PC_PROC					= 2;
	private final int	PC_END					= 3;

	/**
	 * Most flows take their own 0x1000 block (marking 0x01xxx, skill selection 0x02xxx, and so
	 * on), and onProc dispatches on the exact value, so a new state needs a value distinct from
	 * every other PC_ constant.
	 */
	private final int	PC_MARK_INIT			= 0x01000;
	private final int	PC_MARK_WAIT			= 0x01001;
	private final int	PC_MARK_END				= 0x01002;

	private final int	PC_SKILL_SELECT_INIT	= 0x02000;
	private final int	PC_SKILL_SELECT_WAIT	= 0x02001;

	private final int	PC_SKILL_USE_INIT		= 0x03000;
	private final int	PC_SKILL_USE_WAIT		= 0x03001;
	private final int	PC_SKILL_USE_END		= 0x03002;

	private final int	PC_SEND_DATA_INIT		= 0x04000;
	private final int	PC_SEND_DATA_WAIT		= 0x04001;
	private final int	PC_SEND_DATA			= 0x04002;

	private final int	PC_SEND_RESULTS_INIT	= 0x05000;		//!< 実績送信
	private final int	PC_SEND_RESULTS_WAIT	= 0x05001;

	private final int	PC_SAVE					= 0x06000;

	private final int	PC_CLEAR_INIT			= 0x06001;
	private final int	PC_CLEAR_PROC			= 0x06002;
	private final int	PC_CLEAR_WAIT			= 0x06003;

	private final int	PC_NOT_CLEAR_INIT		= 0x07000;
	private final int	PC_NOT_CLEAR_WAIT		= 0x07001;

	private final int	PC_CONTINUE				= 0x08000;

	private final int	PC_SEND_DATA_ERROR_INIT		= 0x09000;	// クリアデータ送信エラー
	private final int	PC_SEND_DATA_ERROR			= 0x09002;

	private final int	PC_SEND_RESULTS_ERROR_INIT	= 0x0A000;
	private final int	PC_SEND_RESULTS_ERROR		= 0x0A002;

	private final int	PC_TRIAL_CLEAR_INIT	= 0x0B000;
	private final int	PC_TRIAL_CLEAR_PROC	= 0x0B001;

	/**
	 * The phase stays in this state while the evaluation dialog is open; only the dialog's YES or
	 * NO event in onEvent moves it on to PC_END.
	 */
	public final int PC_EVALUATE_DIALOG_OPEN	= 0x0C000; // 評価ダイアログ表示

	/**
	 * Number of background tiles, which onOpen lays out as a 3 by 3 grid.
	 */
	private final int	BACK_NUM		= 9;
	/**
	 * Seconds without a touch before updateIdleTime shows the idle character message; it is
	 * compared against a frame count divided by AppConfig.FPS.
	 */
	private final int	IDLE_TIME		= 10;

	/**
	 * Seconds PC_CLEAR_PROC waits after the clear jingle starts before switching to the result
	 * BGM.
	 */
	private final int	JINGLE_WAIT_TIME	= 4;

	private final int	GET_CP_PUZZLE_NUM	= 20;
	/**
	 * Millisecond cap for play time: 359999999 ms is 99 h 59 m 59.999 s, so it stays within the
	 * %03dh log format and keeps the sums below int overflow.
	 */
	public static final int	TIME_LIMIT	= 359999999;

	/**
	 * Result codes of checkCanSelectSkill; PC_SKILL_SELECT_INIT turns each non-zero code into its
	 * own character message.
	 */
	private final int SELECT_ERROR_NONE			= 0;
	private final int SELECT_ERROR_LEVEL		= 1;
	private final int SELECT_ERROR_NONE_SELECT	= 2;
	private final int SELECT_ERROR_CHARA		= 3;
	private final int SELECT_ERROR_RALLY		= 4;
	private final int SELECT_ERROR_TRIAL		= 5;

	/**
	 * Result codes of checkCanUseSkill: not enough cross power, or the skill level asks for more
	 * characters than the selected entry has.
	 */
	private final int USE_ERROR_NONE	= 0;
	private final int USE_ERROR_CP		= 1;
	private final int USE_ERROR_OVER	= 2;

	// 必要クロスパワー
	static public final int[] NEED_CROSS_POWER = {
		3, 6, 12
	};

	// ボーナスクロスパワー(仲良し度)
	static public final int[] BONUS_CROSS_POWER = {
		 0,
		 0,
		-1,
		-2
	};

	// ==================================================================
	// 変数
	// ==================================================================
	private	Puzzle					mPuzzle					= null;
	private	PuzzleInfo				mPuzzleInfo				= null;
	/**
	 * Background tiles, added before the board so they are the first children of this phase.
	 */
	private PuzzleBack[]			mPuzzleBack				= null;
	private PuzzleMenuButton		mPuzzleMenuButton		= null;
	private PuzzleHintMessageWindow	mHintMessageWindow		= null;
	private KeyBoard				mKeyBoard				= null;
	private HintListWindow			mHintListWindow			= null;
	private PuzzlePerfectClearWindow mClearWindow			= null;
	private CharacterMessageWindow	mCharaMesWindow			= null;
	private PuzzleDialog			mPuzzleDialog			= null;
	private BookData				mBookData				= null;
	private PuzzleSkillWindow		mSkillWindow			= null;
	/**
	 * One effect manager is shared by the skill window and the clear window, and onClose releases
	 * it.
	 */
	private EffectManager			mEffectManager			= null;
	/**
	 * A single common dialog serves the trial purchase prompt and both upload error prompts, so
	 * its OK handler in onEvent branches on the current state to tell them apart.
	 */
	private Dialog					mDialog					= null;

	private int						mKeyTimer				= 5;
	/**
	 * Millisecond stamp taken when the timer last started; only meaningful while mIsTimerTick is
	 * true.
	 */
	private int						mStartTime				= 0;
	/**
	 * Time banked from earlier start/stop spans; getElapsedTime adds the running span on top of
	 * it.
	 */
	private int						mElapsedTime			= 0;
	private int						mIdleTime				= 0;			// 無操作時のカウント
	/**
	 * Frames counted since the clear jingle started, read in PC_CLEAR_PROC.
	 */
	private int						mJngWaitTimer			= 0;
	/**
	 * Snapshots taken in onOpen after progress is restored, so the counts in PC_MARK_END and
	 * PC_CONTINUE cover only this session's gains.
	 */
	private int						mBeginGoodAnsNum		= 0;			// プレイ開始時良好セル数
	private int						mBeginUsedSkillCount	= 0;
	/**
	 * Cross power earned this session; added to the partner data by saveClearData or PC_CONTINUE
	 * and shown on the clear window.
	 */
	private int						mGetCp					= 0;
	private boolean					mIsTimerTick			= false;
	/**
	 * True when this puzzle is the only uncleared one left in the book. It picks the clear window
	 * type and jingle, and later decides the trial end and the evaluation dialog.
	 */
	private boolean					mIsDrawAllClear			= false;
	/**
	 * Set only when a clear upload is started, telling PC_SAVE that a server response is waiting
	 * to be parsed.
	 */
	private boolean					mIsConnect				= false;
	private Dialog					mEvaluateDialog			= null;	// 評価ダイアログ
	/**
	 * Name of the BGM now playing, so onResume can reopen the same track after a suspend.
	 */
	private String					mPlayBGMFileName		= "";

	// ==================================================================
	// コンストラクタ
	// ==================================================================
	public PhasePuzzle() {}

	/**
	 * Builds the screen in draw order, finds the book and puzzle data, loads and restores the
	 * board, sets up the hint list, preloads sounds, and enters PC_INIT. setData must run before
	 * the continue or save data is applied, because the board it restores is created there.
	 */
	@Override
	protected void onOpen() {
		Log.i("[PhasePazzle::onOpen]");
		core.stopBgm();

		// Routes network completion to onConnectEnded; onClose removes the listener again.
		core.getApp().gNetwork.setListener(this);

		mEffectManager = new EffectManager();
		mEffectManager.init();

		mPuzzleBack = new PuzzleBack[BACK_NUM];
		for(int i = 0; i < BACK_NUM; i++) {
			mPuzzleBack[i] = new PuzzleBack();
			add(mPuzzleBack[i]);
			// Tiles are 512 square, and column i % 3 and row i / 3 map to offsets 512, 0, -512 for
			// x and -512, 0, 512 for y. For example tile 4 lands at (0, 0), the centre of the
			// grid.
			mPuzzleBack[i].setPos((i % 3) * -512 + 512, (i / 3) * 512 - 512, 512, 512);
			mPuzzleBack[i].enable(true);
			mPuzzleBack[i].visible(true);
		}

		mPuzzle = new Puzzle();
		add(mPuzzle);
		mPuzzle.setPos(0, 0, 640, 960);
		mPuzzle.enable(true);
		mPuzzle.visible(true);
		mPuzzle.setEventId(EventIdConfig.EVENT_ID_PUZZLE);

		mPuzzleMenuButton = new PuzzleMenuButton();
		add(mPuzzleMenuButton);
		mPuzzleMenuButton.setPos(0, 0, 640, 960);
		mPuzzleMenuButton.enable(true);
		mPuzzleMenuButton.visible(true);
		mPuzzleMenuButton.setEventId(EventIdConfig.EVENT_ID_PUZZLE_MENU_BUTTON);

		mKeyBoard = new KeyBoard();
		add(mKeyBoard);
		// The keyboard stays hidden and disabled until an entry is chosen on the board or from the
		// hint list.
		mKeyBoard.visible(false);
		mKeyBoard.enable(false);
		mKeyBoard.setEventId(EventIdConfig.EVENT_ID_KEYBOARD);

		mHintMessageWindow = new PuzzleHintMessageWindow();
		add(mHintMessageWindow);
		mHintMessageWindow.setPos(0, 50, 640, 960);
		mHintMessageWindow.visible(true);
		mHintMessageWindow.enable(true);
		mHintMessageWindow.setEventId(EventIdConfig.EVENT_ID_HINT_MESSAGE_WINDOW);

		mHintListWindow = new HintListWindow();
		add(mHintListWindow);
		mHintListWindow.setPos(0, 0, 640, 960);
		mHintListWindow.enable(false);
		mHintListWindow.visible(false);
		mHintListWindow.setEventId(EventIdConfig.EVENT_ID_HINT_LIST_WINDOW);

		mCharaMesWindow = new CharacterMessageWindow();
		add(mCharaMesWindow);
		// The character message window and the puzzle dialog start at x 640, to the right of the
		// 640-wide play area.
		mCharaMesWindow.setPos(640, 0, 640, 960);
		mCharaMesWindow.enable(false);
		mCharaMesWindow.visible(false);

		mSkillWindow = new PuzzleSkillWindow();
		add(mSkillWindow);
		mSkillWindow.setPos(0, 0, getWidth(), getHeight());
		mSkillWindow.enable(false);
		mSkillWindow.visible(false);
		mSkillWindow.setEventId(EventIdConfig.EVENT_ID_PUZZLE_SKILL_WINDOW);
		mSkillWindow.setEffectManager(mEffectManager);

		mPuzzleDialog = new PuzzleDialog();
		add(mPuzzleDialog);
		mPuzzleDialog.setPos(640, 0, getWidth(), getHeight());
		mPuzzleDialog.enable(false);
		mPuzzleDialog.visible(false);
		mPuzzleDialog.setEventId(EventIdConfig.EVENT_ID_PUZZLE_DIALOG);

		mClearWindow = new PuzzlePerfectClearWindow();
		add(mClearWindow);
		mClearWindow.setPos(0, 0, 640, 960);
		mClearWindow.enable(false);
		mClearWindow.visible(false);
		mClearWindow.setEventId(EventIdConfig.EVENT_ID_PERFECT_CLEAR_WINDOW);
		mClearWindow.setEffectManager(mEffectManager);

		mDialog = new Dialog();
		add(mDialog);
		mDialog.enable(false);
		mDialog.visible(false);
		mDialog.setEventId(EventIdConfig.EVENT_ID_PUZZLE_COMMON_DIALOG);

		// 評価ダイアログ
		mEvaluateDialog = new Dialog();

		add(mEvaluateDialog);
		mEvaluateDialog.setEventId(EventIdConfig.EVENT_ID_EVALUATE_DIALOG);
		// The evaluation dialog is configured once here but shown only from the clear window's end
		// event.
		mEvaluateDialog.setDialog(7, Dialog.TYPE_YESNO);

		mPuzzleInfo = new PuzzleInfo();

		// A rally plays the rally's own book; otherwise the book is taken from the shelf by
		// gPlayBookIdx.
		if(core.getApp().gIsPlayRally) {
			mBookData = core.getApp().getRallyData().getBookData();
		}
		else {
			mBookData = core.getApp().getShelfData().getBookData(core.getApp().gPlayBookIdx);
		}

		// Counts puzzles already at 100 percent. If all but one are cleared and the current one is
		// not at 100, clearing it completes the book. With 10 puzzles and 9 cleared, a play of the
		// tenth gets TYPE_ALL_CLEAR, while a replay of a cleared one gets TYPE_CLEAR.
		int clearNum = 0;
		for(int i = 0; i < mBookData.puzzleCount; i++) {
			if(mBookData.clearRate[i] >= 100) {
				clearNum++;
			}
		}

		if(clearNum == mBookData.puzzleCount - 1) {
			if(mBookData.clearRate[core.getApp().gPlayPuzzleNo] != 100) {
				mIsDrawAllClear = true;
				mClearWindow.setType(PuzzlePerfectClearWindow.TYPE_ALL_CLEAR);
			}
			else {
				mIsDrawAllClear = false;
				mClearWindow.setType(PuzzlePerfectClearWindow.TYPE_CLEAR);
			}
		}
		else {
			mIsDrawAllClear = false;
			mClearWindow.setType(PuzzlePerfectClearWindow.TYPE_CLEAR);
		}

		String filename;
		// Book ids of 999 and above share one fixed file; other books read quiz_<id>.dat.
		if(mBookData.uniqueId >= 999) {
			filename = "otamesi.dat";
		}
		else {
			filename = String.format("quiz_%d", mBookData.uniqueId);
			filename += ".dat";
		}
		byte[] data = core.getFile(filename);
		// The short at offset 6 + 2 * puzzleNo is the byte length of this puzzle's record.
		int size = Util.byteToShort(data, core.getApp().gPlayPuzzleNo * 2 + 6);
		byte[] puzzleData = new byte[size];
		// The puzzle's data begins after the size table (quizNum * 2 + 6 bytes, with quizNum one
		// less than the short at offset 2) plus the lengths of every earlier record. If that short
		// is 5 and the earlier sizes are 100 and 120, puzzle 2 starts at 4 * 2 + 6 + 220 = 234.
		int quizNum = Util.byteToShort(data, 2) - 1;
		size = quizNum * 2 + 6;
		for(int i = 0; i < core.getApp().gPlayPuzzleNo; i++) {
			size += Util.byteToShort(data, i * 2 + 6);
		}
		for(int i = 0; i < puzzleData.length; i++) {
			puzzleData[i] = data[size + i];
		}

		setData(puzzleData);

		// Continue data from an interrupted session takes precedence over the saved answer state.
		// The flag is cleared so that a later open of a puzzle does not reuse it.
		if(core.getApp().gIsUseContinueData) {
			mPuzzle.setContinueData(mBookData.getContinueData());
			core.getApp().gIsUseContinueData = false;
			// 中断パズル番号をクリア
			mBookData.pausePuzzleNo = -1;
		}
		else if(mBookData.clearRate[core.getApp().gPlayPuzzleNo] > -1) {
			mPuzzle.setSaveData(mBookData.getSaveData(core.getApp().gPlayPuzzleNo));
		}

		// The hint list takes both question sets, and the input character counts it derives are
		// handed back to the board.
		mHintListWindow.setQuestion(mPuzzleInfo.mTateQusNum, mPuzzle.getAllTateQuestionNumber(), mPuzzle.getAllTateQuestionHintMessage(),
																mPuzzleInfo.mYokoQusNum, mPuzzle.getAllYokoQuestionNumber(), mPuzzle.getAllYokoQustionHintMessage());
		mPuzzle.setInputCharacterNum(mHintListWindow.getTateInputCharacterNum(), mHintListWindow.getYokoInputCharacterNum());

		core.openSound(AppMain.SND_BGM, "bgm_pazzle.ogg");
		mPlayBGMFileName = "bgm_pazzle.ogg";

		// The clear jingle is preloaded now so it can start at once in PC_CLEAR_INIT.
		if(mIsDrawAllClear) {
			core.openSound(AppMain.SND_JNG_CLEAR, "allclear.ogg");
		}
		else {
			core.openSound(AppMain.SND_JNG_CLEAR, "gingle_clear.ogg");
		}

		// Taken after restoring, so correct cells from earlier sessions are not counted again at
		// marking.
		mBeginGoodAnsNum = mPuzzle.getGoodAnserNum();
		mBeginUsedSkillCount = core.getApp().getPartnerData().getUsedSkillCount();

		gotoPc(PC_INIT);
	}
	
	/**
	 * Drops the references to the widgets and clears the network listener. Only the effect manager
	 * gets an explicit release, and the clear jingle is closed, while the BGM slot is not closed
	 * here.
	 */
	@Override
	protected void onClose() {
		Log.i("[PhasePazzle::onClose]");
		core.getApp().gNetwork.setListener(null);
		core.closeSound(AppMain.SND_JNG_CLEAR);
		if(mKeyBoard != null) {
			mKeyBoard = null;
		}

		if(mPuzzle != null) {
			mPuzzle	= null;
		}

		if(mPuzzleInfo != null) {
			mPuzzleInfo = null;
		}

		if(mHintMessageWindow != null) {
			mHintMessageWindow = null;
		}

		if(mPuzzleMenuButton != null) {
			mPuzzleMenuButton = null;
		}

		if(mPuzzleBack != null) {
			for(int i = 0; i < BACK_NUM; i++) {
				if(mPuzzleBack[i] != null) {
					mPuzzleBack[i] = null;
				}
			}
			mPuzzleBack = null;
		}
		if(mHintListWindow != null) {
			mHintListWindow = null;
		}

		if(mClearWindow != null) {
			mClearWindow = null;
		}

		if(mCharaMesWindow != null) {
			mCharaMesWindow = null;
		}

		if(mPuzzleDialog != null) {
			mPuzzleDialog = null;
		}

		if(mSkillWindow != null) {
			mSkillWindow = null;
		}

		if(mEffectManager != null) {
			mEffectManager.release();
			mEffectManager = null;
		}

		if(mDialog != null) {
			mDialog = null;
		}

		if(mEvaluateDialog != null) {
			mEvaluateDialog = null;
		}
	}

	/**
	 * Per-frame handler for the current state. INIT states do one-shot work and move on; WAIT
	 * states idle until onEvent or onConnectEnded changes the state.
	 */
	@Override
	protected void onProc(int pc) {
		switch(pc) {
			case PC_INIT:
				// Starts the play timer with the BGM and drops into PC_PROC for normal play.
				startTimer();

				core.getApp().playBgm(AppMain.SND_BGM);

				joinPc(PC_PROC);
				break;

			case PC_WAIT:
				// Resetting every frame keeps the idle message from appearing while an overlay is
				// open.
				mIdleTime = 0;
				break;

			case PC_PROC:
				updateIdleTime();

				if(mKeyTimer-- < 0) {
					mKeyTimer = 0;
				}
				break;

			case PC_END:
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_BOOK);
				break;

			case PC_MARK_INIT:
				joinPc(PC_MARK_WAIT);
				break;

			case PC_MARK_END:
				{
					// お試し版・お試しパズルは記録しない
					boolean isSave = true;
					// Trial builds and book ids of 999 and above get play time and clear rate
					// saved, but no cell, skill, friendly or play-count records.
					if(core.isTrial() || mBookData.uniqueId >= 999) {
						isSave = false;
					}
					// 実績記録
					if(isSave) {
						// 良好セル数セーブ
						int goodCell = mPuzzle.getGoodAnserNum() - mBeginGoodAnsNum;
						core.getApp().getSystemData().addClearCellCount(goodCell);
						core.getApp().checkUnlockRecordCorrectCellNum();

						// スキル使用数セーブ
						int oldFriendly = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;
						int useSkillNum = core.getApp().getPartnerData().getUsedSkillCount() - mBeginUsedSkillCount;
						core.getApp().getPartnerData().addFriendly(core.getApp().gPartnerCharId, useSkillNum);
						int nowFriendly = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;

						// 仲良し度LV3になった記念！
						if(oldFriendly < 3 && nowFriendly >= 3) {
							mGetCp += 5;
						}
					}

					// プレイ時間セーブ
					mBookData.playTime += getElapsedTime();
					if(mBookData.playTime > TIME_LIMIT) {
						mBookData.playTime = TIME_LIMIT;
					}
					int time = getElapsedTime();
					int  msec = time % 1000;
					int sec = Util.getSecondsFromTime(time);
					int min = Util.getMinuteFromTime(time);
					int  hour = Util.getHourFromTime(time);
					Log.i(String.format("%s", 
						"この冊子の合計プレイ時間 : " + String.format("%03dh : %02dm : %02ds .%03d", hour, min, sec, msec))
						);

					// Player-wide play time is kept in whole seconds, so the leftover milliseconds
					// are dropped.
					core.getApp().getSystemData().addPuzzlePlayTime(time / 1000);

					time = mBookData.playTime;
					msec = time % 1000;
					sec = Util.getSecondsFromTime(time);
					min = Util.getMinuteFromTime(time);
					hour = Util.getHourFromTime(time);
					Log.i(String.format("%s", 
						"この冊子の合計プレイ時間 : " + String.format("%03dh : %02dm : %02ds .%03d", hour, min, sec, msec))
						);
					
					// 初プレイのパズル
					if(isSave) {
						// Only a first play of this puzzle counts. Right after the increment,
						// totals of 19, 39, 59 and so on (count % 20 == 19) award 10 cross power.
						if(mBookData.clearRate[core.getApp().gPlayPuzzleNo] == -1) {
							// パズルプレイ回数加算
							core.getApp().getSystemData().addPuzzlePlayCount();
							Log.i("パズルプレイ回数増加");
							
							// 20回毎に
							if(core.getApp().getSystemData().getPuzzlePlayCount() % 20 == 19) {
								mGetCp += 10;	//CP加算
							}
						}
					}

					// A full score takes the clear path; anything less shows the result in the
					// hint window.
					if(mPuzzle.getPerOfCorrectAnswers() >= 100) {
						// クリア記録
						if(!core.getApp().getSystemData().isClearPuzzle(mBookData.uniqueId, core.getApp().gPlayPuzzleNo) && isSave) {
							// 仲良しLVアップによるCP加算
							int oldFriendly = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;

							// 盤面サイズに応じてCPと仲良し度を加算
							if(mPuzzleInfo.mTateMatNum >= 9 || mPuzzleInfo.mYokoMatNum >= 9) {
								mGetCp += 3;					//CPに+3
								core.getApp().getPartnerData().addFriendly(core.getApp().gPartnerCharId, 3);
							}
							else if(mPuzzleInfo.mTateMatNum >= 7 || mPuzzleInfo.mYokoMatNum >= 7) {
								mGetCp += 2;					//CPに+2
								core.getApp().getPartnerData().addFriendly(core.getApp().gPartnerCharId, 2);
							}
							else if(mPuzzleInfo.mTateMatNum >= 5 || mPuzzleInfo.mYokoMatNum >= 5) {
								mGetCp++;						//CPに+1
								core.getApp().getPartnerData().addFriendly(core.getApp().gPartnerCharId, 1);
							}

							// 仲良しLVアップ！
							int nowFriendly = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;
							if(oldFriendly < 3 && nowFriendly >= 3) {
								mGetCp += 5;
							}
						}

						// The clear window shows the cross power total before the upload, so later
						// steps must not change mGetCp.
						mClearWindow.setCrossPower(mGetCp);
						
						// 未アップロードならクリアデータを送信
						if(isSave && !core.getApp().getSystemData().isUploadPuzzle(mBookData.uniqueId, core.getApp().gPlayPuzzleNo)) {
							mIsConnect =true;
							joinPc(PC_SEND_DATA_INIT);
						}
						else {
							joinPc(PC_SAVE);
						}
					}
					else {
						// パズル結果を表示
						mHintMessageWindow.changeResultMode(mPuzzle.getPerOfCorrectAnswers(), mGetCp);

						joinPc(PC_NOT_CLEAR_INIT);
					}
				}
				break;

			case PC_SKILL_SELECT_INIT:
			{
				core.getApp().playSe(AppMain.SND_SE_OK);

				mIdleTime = 0;

				// On success the board and menu are locked while the skill dialog is open. On
				// failure the menu is made tappable again and a message for the specific reason is
				// shown.
				int id = checkCanSelectSkill();
				if(id == SELECT_ERROR_NONE) {
					mPuzzle.enable(false);
					mPuzzle.tappable(false);
					mPuzzleMenuButton.enable(false);
					mPuzzleDialog.show(PuzzleDialog.TYPE_SKILL);

					joinPc(PC_SKILL_SELECT_WAIT);
				}
				else {
					mPuzzleMenuButton.tappable(true);

					switch(id) {
						case SELECT_ERROR_LEVEL:
							mCharaMesWindow.setMessageType(7);
							break;
						case SELECT_ERROR_NONE_SELECT:
							mCharaMesWindow.setMessageType(9);
							break;
						case SELECT_ERROR_CHARA:
							mCharaMesWindow.setMessageType(10);
							break;
						case SELECT_ERROR_RALLY:
							mCharaMesWindow.setMessageType(11);
							break;
						case SELECT_ERROR_TRIAL:
							mCharaMesWindow.setMessageType(12);
							break;
					}

					mCharaMesWindow.show();

					gotoPc(PC_PROC);
				}
				break;
			}

			case PC_SKILL_USE_INIT:
			{
				mIdleTime = 0;

				// If the skill can be paid for and fits the selected entry, the skill window
				// plays. Otherwise board and menu input are restored and the reason is shown.
				int id = checkCanUseSkill();

				if(id == USE_ERROR_NONE) {
					mSkillWindow.show();

					joinPc(PC_SKILL_USE_WAIT);
				}
				else {
					switch(id) {
						case USE_ERROR_CP:
							mCharaMesWindow.setMessageType(6);
							break;
						case USE_ERROR_OVER:
							mCharaMesWindow.setMessageType(8);
							break;
					}

					mCharaMesWindow.show();

					mPuzzleMenuButton.tappable(true);
					mPuzzleMenuButton.enable(true);
					mPuzzle.enable(true);
					mPuzzle.tappable(true);

					gotoPc(PC_PROC);
				}
				break;
			}

			case PC_SKILL_USE_END:
			{
				// The dialog's level index (0 to 2, the range NEED_CROSS_POWER covers) is applied
				// as level + 1. The cost must use the same formula as checkCanUseSkill: index 1 at
				// friendly 25 (level 3) costs 6 + -2 = 4.
				mPuzzle.useSkill(mPuzzleDialog.getSelectSkillLevel() + 1);
				int friendLevel = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;
				int needCp = NEED_CROSS_POWER[mPuzzleDialog.getSelectSkillLevel()] + BONUS_CROSS_POWER[friendLevel];
				core.getApp().getPartnerData().useCrossPower(needCp);
				// gCrossPower mirrors the partner's stored cross power and is what
				// checkCanUseSkill compares against.
				core.getApp().gCrossPower = core.getApp().getPartnerData().getCrossPower();
				core.getApp().getPartnerData().addUsedSkillCount();
				core.getApp().checkUnlockRecordUseSkillNum();

				// ひとことメッセージ表示
				mCharaMesWindow.setMessageType(5);
				mCharaMesWindow.show();

				mPuzzleMenuButton.tappable(true);
				mPuzzleMenuButton.enable(true);
				mPuzzle.enable(true);
				mPuzzle.tappable(true);
				mKeyTimer = 5;

				gotoPc(PC_PROC);
				break;
			}

			case PC_CONTINUE:
			{
				// スキル使用ボーナス判定がパズルプレイ中ではない事を判断する為のﾌﾗｸﾞ
				core.getApp().gIsPlayPazzleAfter = true;

				// 仲良しLVアップによるCP加算
				int oldFriendly = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;

				// スキル使用数セーブ
				int useSkillNum = core.getApp().getPartnerData().getUsedSkillCount() - mBeginUsedSkillCount;
				core.getApp().getPartnerData().addFriendly(core.getApp().gPartnerCharId, useSkillNum);
				int nowFriendly = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;

				// 仲良しLVアップ！
				if(oldFriendly < 3 && nowFriendly >= 3) {
					mGetCp += 5;
				}

				// プレイ時間セーブ
				mBookData.playTime += getElapsedTime();
				if(mBookData.playTime > TIME_LIMIT) {
					mBookData.playTime = TIME_LIMIT;
				}
				int time = getElapsedTime();
				int  msec = time % 1000;
				int sec = Util.getSecondsFromTime(time);
				int min = Util.getMinuteFromTime(time);
				int  hour = Util.getHourFromTime(time);
				Log.i(String.format("%s", 
					"この冊子の合計プレイ時間 : " + String.format("%03dh : %02dm : %02ds .%03d", hour, min, sec, msec))
					);

				core.getApp().getSystemData().addPuzzlePlayTime(time / 1000);
				core.getApp().getSystemData().savePlayerData();
				// 使ったスキルのCP・使用数・仲良し度とLV3到達のCPを保存
				core.getApp().getPartnerData().addCrossPower(mGetCp);
				core.getApp().gCrossPower = core.getApp().getPartnerData().getCrossPower();
				core.getApp().getPartnerData().savePartnerData();
				core.getApp().getPartnerData().savePartnerSystemData();

				time = mBookData.playTime;
				msec = time % 1000;
				sec = Util.getSecondsFromTime(time);
				min = Util.getMinuteFromTime(time);
				hour = Util.getHourFromTime(time);
				Log.i(String.format("%s", 
					"この冊子の合計プレイ時間 : " + String.format("%03dh : %02dm : %02ds .%03d", hour, min, sec, msec))
					);
				// セーブ
				mBookData.clearRate[core.getApp().gPlayPuzzleNo] = (byte)mPuzzle.getPerOfCorrectAnswers();
				mBookData.setContinueData(core.getApp().gPlayPuzzleNo, mPuzzle.getContinueData());

				// 永続化
				if(core.getApp().gIsPlayRally) {
					core.getApp().getRallyData().save();
				}
				else {
					core.getApp().getShelfData().saveBookData(core.getApp().gPlayBookIdx);
				}

				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_BOOK);
				break;
			}

			case PC_CLEAR_PROC:
				mJngWaitTimer++;
				// Waits until more than JINGLE_WAIT_TIME whole seconds of frames pass; at 30
				// frames per second that is frame 150. The result BGM then starts and the clear
				// window accepts taps.
				if((mJngWaitTimer / AppConfig.FPS) > JINGLE_WAIT_TIME) {
					core.stopBgm();
					core.openSound(AppMain.SND_BGM, "bgm_result.ogg");
					// onResume reopens this name, so it must track whichever track is playing.
					mPlayBGMFileName = "bgm_result.ogg";		// 再開時用にBGMファイル名を保持
					core.getApp().playBgm(AppMain.SND_BGM);
					mClearWindow.tappable(true);

					gotoPc(PC_CLEAR_WAIT);
				}
				break;

			case PC_NOT_CLEAR_WAIT:
			case PC_CLEAR_WAIT:
			{
				break;
			}

			// データ保存
			case PC_SAVE:
				// A server response exists only when an upload was made, so it is parsed before
				// saving.
				if(mIsConnect) {
					if(core.getApp().gIsPlayRally) {
						setRallyResult();
					}
					else {
						setBackNumberResult();
					}
				}
				saveClearData();

				joinPc(PC_SEND_RESULTS_INIT);
				break;

			case PC_CLEAR_INIT:
				// Shows the clear window and plays the preloaded jingle, then PC_CLEAR_PROC times
				// the switch to the result BGM.
				mClearWindow.show();

				Log.i("ジングル再生");
				core.getApp().playJingle(AppMain.SND_JNG_CLEAR);

				gotoPc(PC_CLEAR_PROC);
				break;

			// Partial scores are saved at once; the phase then idles until the hint window's end
			// event.
			case PC_NOT_CLEAR_INIT:
				saveClearData();
				joinPc(PC_NOT_CLEAR_WAIT);
				break;

			// Trial play shows a yes/no prompt; its answer arrives through the common dialog in
			// onEvent.
			case PC_TRIAL_CLEAR_INIT:
				mDialog.setDialog(6, Dialog.TYPE_YESNO);
				mDialog.show();
				joinPc(PC_TRIAL_CLEAR_PROC);
				break;

			case PC_TRIAL_CLEAR_PROC:
				break;

			// Starts the upload, then waits for onConnectEnded to move to PC_SEND_DATA or the
			// error state.
			case PC_SEND_DATA_INIT:		// クリアデータ送信
				sendClearData();
				joinPc(PC_SEND_DATA_WAIT);
				break;

			case PC_SEND_DATA_WAIT:
				// 通信完了はonConnectEndedで受ける
				break;

			// Upload succeeded, so the uploaded-puzzle flags are persisted before the normal save.
			case PC_SEND_DATA:
				core.getApp().getSystemData().saveUploadPuzzleData();

				joinPc(PC_SAVE);
				break;

			case PC_SEND_DATA_ERROR_INIT:
			{
				// On upload failure, OK on this dialog falls into the default branch of the common
				// dialog handler, which saves locally and ends.
				mDialog.setDialog(5, Dialog.TYPE_OK);
				mDialog.show();
				joinPc(PC_SEND_DATA_ERROR);
				break;
			}

			case PC_SEND_DATA_ERROR:
			{
				break;
			}

			case PC_SEND_RESULTS_INIT:		// 実績送信
			{
				// Pending result flags are only logged here; either way the flow proceeds to the
				// clear window.
				String str = core.getApp().getResultData().getSendFlags();
				if(str.length() > 0) {
					Log.i("実績通信の文字列：" + str);
					gotoPc(PC_CLEAR_INIT);
				}
				else {
					gotoPc(PC_CLEAR_INIT);
				}
				break;
			}

			case PC_SEND_RESULTS_WAIT:
				break;

			case PC_SEND_RESULTS_ERROR_INIT:
				mDialog.setDialog("\n実績情報の登録に失敗しました。", Dialog.TYPE_OK);
				mDialog.show();
				joinPc(PC_SEND_RESULTS_ERROR);
				break;

			case PC_SEND_RESULTS_ERROR:
				break;

			// 評価ダイアログ表示中
			case PC_EVALUATE_DIALOG_OPEN:
				break;

			default:
				break;
		}
	}

	/**
	 * Writes the session outcome: adds mGetCp, saves partner and player data, records clear rate
	 * and board state, marks a first full clear, and persists the book or rally. It is reached
	 * from PC_SAVE, PC_NOT_CLEAR_INIT and the upload-error OK.
	 */
	private void saveClearData() {
		core.getApp().getPartnerData().addCrossPower(mGetCp);
		core.getApp().gCrossPower = core.getApp().getPartnerData().getCrossPower();
		core.getApp().getPartnerData().savePartnerData();
		core.getApp().getPartnerData().savePartnerSystemData();
		core.getApp().getSystemData().savePlayerData();

		// スキル使用ボーナス判定がパズルプレイ中では無い事を判断する為のﾌﾗｸﾞ
		core.getApp().gIsPlayPazzleAfter = true;

		mBookData.clearRate[core.getApp().gPlayPuzzleNo] = (byte)mPuzzle.getPerOfCorrectAnswers();
		mBookData.setSaveData(core.getApp().gPlayPuzzleNo, mPuzzle.getSaveData());

		// A first full clear is recorded once per book and puzzle; the clear count grows only
		// outside trial and for book ids below 999.
		if(mBookData.clearRate[core.getApp().gPlayPuzzleNo] == 100) {
			if(!core.getApp().getSystemData().isClearPuzzle(mBookData.uniqueId, core.getApp().gPlayPuzzleNo)) {
				core.getApp().getSystemData().setClearPuzzle(mBookData.uniqueId, core.getApp().gPlayPuzzleNo);
				core.getApp().getSystemData().saveClearPuzzleData();
				if( ! core.isTrial() && mBookData.uniqueId < 999) {
					core.getApp().getSystemData().addClearCount();
					core.getApp().getSystemData().savePlayerData();
				}
			}
		}

		// 永続化
		if(core.getApp().gIsPlayRally) {
			core.getApp().getRallyData().save();
		}
		else {
			core.getApp().getShelfData().saveBookData(core.getApp().gPlayBookIdx);
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc) {}

	/**
	 * Routes widget events by source id and then by wParam. Every event is reported as handled by
	 * returning true.
	 */
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		switch(eventId) {
			// パズル盤面
			case EventIdConfig.EVENT_ID_PUZZLE:
				switch(wParam) {
					case Puzzle.EVENT_KEY_INPUT:
						mPuzzleMenuButton.enable(false);
						mPuzzleMenuButton.tappable(false);
						// The keyboard gets the selected entry's kind, length and current
						// characters, so editing starts from what is on the board.
						mKeyBoard.setMatType(mPuzzle.getSelectMatType());
						mKeyBoard.setInpuCharacterNum(mPuzzle.getSelectMatInputNum());

						for(int i = 0; i < mPuzzle.getSelectMatInputNum(); i++) {
							mKeyBoard.setInputCharacter(i, mPuzzle.getInputCharacter(i));
						}

						mKeyBoard.show();
						mKeyBoard.setInputPos(mPuzzle.getInputStartPos());

						gotoPc(PC_WAIT);
						break;

					case Puzzle.EVENT_TATE_SELECT:
						mHintMessageWindow.setHintMessage(PuzzleHintMessageWindow.WINDOW_TYPE_TATE, mPuzzle.getTateQuestionHintMessage());
						break;

					case Puzzle.EVENT_YOKO_SELECT:
						mHintMessageWindow.setHintMessage(PuzzleHintMessageWindow.WINDOW_TYPE_YOKO, mPuzzle.getYokoQuestionHintMessage());
						break;

					// Both clear events stop input and take the same scoring path; PC_MARK_END
					// tells them apart by the correct-answer percentage.
					case Puzzle.EVENT_PARFECT_CLEAR:
						mPuzzle.enable(false);
						joinPc(PC_MARK_END);
						break;

					case Puzzle.EVENT_CLEAR:
						mPuzzle.enable(false);
						joinPc(PC_MARK_END);
						break;

					default:
						break;
				}
				break;

			// メニューボタン
			case EventIdConfig.EVENT_ID_PUZZLE_MENU_BUTTON:
				switch(wParam) {
					case PuzzleMenuButton.EVENT_MENU:
						core.getApp().playSe(AppMain.SND_SE_OK);
						mPuzzle.enable(false);
						mPuzzle.tappable(false);
						mPuzzleMenuButton.enable(false);
						mPuzzleDialog.show(PuzzleDialog.TYPE_MENU);
						joinPc(PC_WAIT);
						break;

					case PuzzleMenuButton.EVENT_HINT_LIST:
						core.getApp().playSe(AppMain.SND_SE_OK);
						mHintListWindow.show();
						mPuzzle.enable(false);
						mPuzzle.tappable(false);
						mPuzzleMenuButton.enable(false);
						gotoPc(PC_WAIT);
						break;

					case PuzzleMenuButton.EVENT_SKILL:
						joinPc(PC_SKILL_SELECT_INIT);
						break;

					case PuzzleMenuButton.EVENT_MARK:
						// 採点
						core.getApp().playSe(AppMain.SND_SE_OK);
						// The timer stops before scoring so the elapsed time is fixed. The
						// overlays are removed so none can open during marking, and the marking
						// count rises only for book ids below 999.
						stopTimer();
						if(mCharaMesWindow.isEnable()) {
							mCharaMesWindow.hidden();
						}
						remove(mKeyBoard);
						remove(mHintListWindow);
						remove(mSkillWindow);
						remove(mPuzzleDialog);
						if(mBookData.uniqueId < 999) {
							core.getApp().getSystemData().addSaitenCount();
							Log.i("採点回数：" + String.valueOf(core.getApp().getSystemData().getSaitenCount()));
						}
						mPuzzle.startMark();
						gotoPc(PC_MARK_INIT);
						break;

					default:
						break;
				}
				break;

			// クリアウィンドウ
			case EventIdConfig.EVENT_ID_PERFECT_CLEAR_WINDOW:
				switch(wParam) {
					case PuzzlePerfectClearWindow.EVENT_END:
						mClearWindow.enable(false);

						// In trial, a fully cleared book (or one completed by this play) moves to
						// the trial end phase; otherwise the purchase prompt is shown.
						if(core.isTrial()) {
							// お試し版クリア時の停止処理
							int clearNum = 0;
							for(int i = 0; i < mBookData.puzzleCount; i++) {
								if(mBookData.clearRate[i] >= 100) {
									clearNum++;
								}
							}
							if(clearNum == mBookData.puzzleCount || mIsDrawAllClear) {
								core.setTransition(0, 20);
								changePhase(AppMain.PHASE_TRIALEND);

								joinPc(PC_TRIAL_CLEAR_PROC);
							}
							else {
								joinPc(PC_TRIAL_CLEAR_INIT);
							}
						}
						else {
							// 未評価かつ冊子を全クリアした時は評価ダイアログを表示
							if(core.getApp().getSystemData().getEvaluateFlg() == 0) {
								if(mIsDrawAllClear) {
									Log.v("trackView 評価ダイアログ表示");
									AnalyticsManager.getInstance().trackView("013_eview");
									mEvaluateDialog.show();

									gotoPc(PC_EVALUATE_DIALOG_OPEN);
								}
								else {
									joinPc(PC_END);
								}
							}
							else {
								joinPc(PC_END);
							}
						}
						break;

					default:
						break;
				}
				break;

			// ヒントメッセージウィンドウ
			case EventIdConfig.EVENT_ID_HINT_MESSAGE_WINDOW:
				switch(wParam) {
					case PuzzleHintMessageWindow.EVENT_END:
						joinPc(PC_END);
						break;

					default:
						break;
				}
				break;

			// キーボード
			case EventIdConfig.EVENT_ID_KEYBOARD:
				switch(wParam) {
					case KeyBoard.EVENT_DECIDE:
						// Typed characters go back to the board, which then rechecks answers using
						// the hint list's per-question answer flags.
						for(int i = 0; i < mPuzzle.getSelectMatInputNum(); i++) {
							mPuzzle.setInputCharacter(i, mKeyBoard.getInputCharacter(i));
						}

						mPuzzle.checkAllAnswer(mHintListWindow.getTateAllAnswerFlag(), mHintListWindow.getYokoAllAnswerFlag());
						break;

					case KeyBoard.EVENT_RETURN:
						mPuzzleMenuButton.enable(true);
						mPuzzleMenuButton.tappable(true);
						mPuzzle.tappable(true);
						// Returning from the keyboard re-enables the board and menu and resumes
						// PC_PROC.
						mPuzzle.changeMarkSelectCheck();

						mKeyTimer = 5;

						gotoPc(PC_PROC);
						break;

					default:
						break;
				}
				break;

			// ヒント一覧
			case EventIdConfig.EVENT_ID_HINT_LIST_WINDOW:
				switch(wParam) {
					case HintListWindow.EVENT_HINT_DECIDE:
						mPuzzle.enable(true);
						// Picking a hint selects that entry on the board, shows its hint message,
						// and opens the keyboard on it just as a board tap does.
						mPuzzle.setSelectHintQuestion(mHintListWindow.getSelectHintType(), mHintListWindow.getSelectHintIdx());

						switch(mHintListWindow.getSelectHintType()) {
							case HintListWindow.HINT_TYPE_TATE:
								mHintMessageWindow.setHintMessage(PuzzleHintMessageWindow.WINDOW_TYPE_TATE, mPuzzle.getTateQuestionHintMessage());
								break;

							case HintListWindow.HINT_TYPE_YOKO:
								mHintMessageWindow.setHintMessage(PuzzleHintMessageWindow.WINDOW_TYPE_YOKO, mPuzzle.getYokoQuestionHintMessage());
								break;

							default:
								break;
						}
						mKeyBoard.setMatType(mPuzzle.getSelectMatType());
						mKeyBoard.setInpuCharacterNum(mPuzzle.getSelectMatInputNum());
						for(int i = 0; i < mPuzzle.getSelectMatInputNum(); i++) {
							mKeyBoard.setInputCharacter(i, mPuzzle.getInputCharacter(i));
						}
						mKeyBoard.show();
						mKeyBoard.setInputPos(mPuzzle.getInputStartPos());

						gotoPc(PC_WAIT);
						break;

					case HintListWindow.EVENT_RETURN:
						mPuzzleMenuButton.tappable(true);
						mPuzzleMenuButton.enable(true);
						mPuzzle.enable(true);
						mPuzzle.tappable(true);
						mKeyTimer = 5;
						gotoPc(PC_PROC);
						break;

					default:
						break;
				}
				break;

			// パズルダイアログ
			case EventIdConfig.EVENT_ID_PUZZLE_DIALOG:
				switch(wParam) {
					case PuzzleDialog.EVENT_SAVE:
						// The timer stops before PC_CONTINUE reads the elapsed time.
						stopTimer();
						joinPc(PC_CONTINUE);
						break;

					case PuzzleDialog.EVENT_RETURN:
						mPuzzleMenuButton.tappable(true);
						mPuzzleMenuButton.enable(true);
						mPuzzle.enable(true);
						mPuzzle.tappable(true);
						mKeyTimer = 5;
						gotoPc(PC_PROC);
						break;

					case PuzzleDialog.EVENT_USE_SKILL:
						joinPc(PC_SKILL_USE_INIT);
						break;

					default:
						break;
				}
				break;

			// スキルウィンドウ
			case EventIdConfig.EVENT_ID_PUZZLE_SKILL_WINDOW:
				switch(wParam) {
					case PuzzleSkillWindow.EVENT_END:
						joinPc(PC_SKILL_USE_END);
						break;

					default:
						break;
				}
				break;

			// 評価ダイアログ
			 case EventIdConfig.EVENT_ID_EVALUATE_DIALOG:
			 	switch(wParam) {
				 case Dialog.EVENT_YES: //「評価する」を押した
					 Log.v("trackEvent ［評価する］押下");
					 AnalyticsManager.getInstance().trackEvent("013_eview_yes");

					 // マーケットに飛ぶ
					 core.getApp().getSystemData().setEvaluateFlg(1);
					 core.webTo("market://details?id=" + core.getView().getContext().getPackageName());

					 core.setTransition(0, 20);
					 joinPc(PC_END);
					 break;

				 case Dialog.EVENT_NO: //「評価しない」を押した
					 Log.v("trackEvent ［評価しない］押下");

					 AnalyticsManager.getInstance().trackEvent("013_eview_no");

					 core.getApp().getSystemData().setEvaluateFlg(1);

					 joinPc(PC_END);
					 break;
				 default:
				 	break;
			 	}

				break;

			// ダイアログ
			case EventIdConfig.EVENT_ID_PUZZLE_COMMON_DIALOG:
				switch(wParam) {
					case Dialog.EVENT_YES:
						// 購入画面へ
						Activity activiti = (Activity)core.getView().getContext();
						Intent intent= new Intent(activiti, GoogleSubscriptions.class);
					      intent.putExtra("PURCHASE", true);
					      
					      activiti.startActivity(intent);
					      //この画面を終了する
					      activiti.finish();

					      joinPc(PC_END);
					      break;

					 case Dialog.EVENT_NO:
				 		joinPc(PC_END);
				 		break;

					 case Dialog.EVENT_OK:
					 	// エラーより
						switch(getPc()) {
							case PC_SEND_RESULTS_ERROR:
								joinPc(PC_CLEAR_INIT);
								break;

							default:
								saveClearData();
								joinPc(PC_END);
								break;
						}
						break;
					 default:
					 	break;
				}
				break;

			default:
				break;
		}

		return true;
	}

	/**
	 * Stops the play timer and BGM while the app is suspended.
	 */
	@Override
	protected void onSuspend() {
		stopTimer();
		core.stopBgm();
	}

	/**
	 * Restarts the timer and reopens the BGM that was playing, whether the puzzle or the result
	 * track.
	 */
	@Override
	protected void onResume() {
		startTimer();
		if(!mPlayBGMFileName.equals("")) {
			core.openSound(AppMain.SND_BGM, mPlayBGMFileName);
		}
		core.getApp().playBgm(AppMain.SND_BGM);
	}

	/**
	 * Checks run in a fixed order and the first failing one is reported: rally, trial, partner
	 * skill level, no entry selected, then the partner's restriction.
	 */
	private int checkCanSelectSkill() {
		int result = SELECT_ERROR_NONE;

		if(core.getApp().gIsPlayRally) {
			result = SELECT_ERROR_RALLY;
		}
		else if(core.isTrial()) {
			result = SELECT_ERROR_TRIAL;
		}
		else if(core.getApp().gPartnerSkillLevel <= 0) {
			result = SELECT_ERROR_LEVEL;
		}
		else if(!mPuzzle.isSelectedMat()) {
			result = SELECT_ERROR_NONE_SELECT;
		}
		else {
			// Partner 0 needs a Tate entry, 1 a Yoko entry, 2 an even input length and 3 an odd
			// one; other ids have no restriction.
			switch(core.getApp().gPartnerCharId) {
				case 0:
					if(!(mPuzzle.getSelectMatType() == Puzzle.MAT_TYPE_TATE)) {
						result = SELECT_ERROR_CHARA;
					}
					break;

				case 1:
					if(!(mPuzzle.getSelectMatType() == Puzzle.MAT_TYPE_YOKO)) {
						result = SELECT_ERROR_CHARA;
					}
					break;

				case 2:
					if(!(mPuzzle.getSelectMatInputNum() % 2 == 0)) {
						result = SELECT_ERROR_CHARA;
					}
					break;

				case 3:
					if(!(mPuzzle.getSelectMatInputNum() % 2 == 1)) {
						result = SELECT_ERROR_CHARA;
					}
					break;
			}
		}
		return result;
	}

	/**
	 * Cost is the skill level's base plus the friendly-level bonus, the same formula
	 * PC_SKILL_USE_END charges. The entry must also have at least level + 1 input cells.
	 */
	private int checkCanUseSkill() {
		int friendLevel = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) + 9) / 10;
		int needCp = NEED_CROSS_POWER[mPuzzleDialog.getSelectSkillLevel()] + BONUS_CROSS_POWER[friendLevel];
		int result = USE_ERROR_NONE;

		if(core.getApp().gCrossPower < needCp) {
			result = USE_ERROR_CP;
		}
		else if(mPuzzle.getSelectMatInputNum() < mPuzzleDialog.getSelectSkillLevel() + 1) {
			result = USE_ERROR_OVER;
		}

		return result;
	}

	/**
	 * The guard stops a second start from discarding the running span.
	 */
	private void startTimer() {
		if(mIsTimerTick == false) {
			mStartTime = Util.currentTimeMillis();
			mIsTimerTick = true;
		}
	}

	/**
	 * Banks the running span into mElapsedTime, so stop and start pairs sum correctly.
	 */
	private void stopTimer() {
		if(mIsTimerTick == true) {
			mElapsedTime = getElapsedTime();
			mIsTimerTick = false;
		}
	}

	/**
	 * While running, the current span is added to the banked time: started at 1000, now 4000 with
	 * 2000 banked gives 5000.
	 */
	private int getElapsedTime() {
		int time;
		if(mIsTimerTick == true) {
			time = Util.currentTimeMillis() - mStartTime + mElapsedTime;
		}
		else {
			time = mElapsedTime;
		}
		// 実行時間を制限する
		if(time < 0 || time >= TIME_LIMIT) {
			time = TIME_LIMIT;
		}

		return time;
	}

	// ========================================
	public byte[] loadQuestionData(String path) {
		// ========================================
		// 問題パズルファイル読み込み
		return core.getFile(path + ".dat");
	}

	// ========================================
	private boolean setData(byte data[]) {
		// ========================================
		boolean rtn = false;

		// セットデータ
		if(data != null) {
			// Null data leaves the board and info untouched and returns false, a return value
			// onOpen does not check.
			rtn = true;
			setPazzleInfo(data);
			mPuzzle.createPazzle(data);
		}
		return rtn;
	}

	// ========================================
	private boolean setPazzleInfo(byte data[]) {
		// ========================================
		mPuzzleInfo.mYokoMatNum = data[0];
		// The first four bytes give Yoko and Tate board sizes and Yoko and Tate question counts as
		// signed bytes.
		mPuzzleInfo.mTateMatNum = data[1];
		mPuzzleInfo.mYokoQusNum = data[2];
		mPuzzleInfo.mTateQusNum = data[3];

		// The per-cell input table begins after a cells * 2 + 6 byte header, and cells not equal
		// to -1 are counted as inputs. A 5 by 5 board scans 25 bytes from offset 56.
		int offset = mPuzzleInfo.mYokoMatNum * mPuzzleInfo.mTateMatNum * 2 + 6;
		mPuzzleInfo.mInputMatNum = 0;
		for(int i = 0; i < mPuzzleInfo.mYokoMatNum * mPuzzleInfo.mTateMatNum; i++) {
			if(data[offset + i] != -1) {
				mPuzzleInfo.mInputMatNum++;
			}
		}
		mPuzzle.setPazzleInfo(mPuzzleInfo);
		return true;
	}

	/**
	 * Counts frames with no touch while the character window is closed, and shows the idle message
	 * once more than IDLE_TIME whole seconds pass. At 30 frames per second that is frame 330; any
	 * touch resets the count.
	 */
	private void updateIdleTime() {
		// タッチカウントが「０」のとき
		if(core.getTouchCount() == 0) {
			if(!mCharaMesWindow.isEnable()) {
				mIdleTime++;

				if((mIdleTime / AppConfig.FPS) > IDLE_TIME) {
					mCharaMesWindow.setMessageType(0);
					mCharaMesWindow.show();
					mIdleTime = 0;
				}
			}
		}
		else {
			mIdleTime = 0;
		}
	}

	/**
	 * The server takes 1-based puzzle numbers. A rally sends ranking data; other books send a
	 * back-number clear.
	 */
	private void sendClearData() {
		int bookID = mBookData.uniqueId;
		int puzzleNo = core.getApp().gPlayPuzzleNo + 1;

		if(core.getApp().gIsPlayRally) {
			core.getApp().gNetwork.connectSendRanking(bookID, puzzleNo);
		}
		else {
			core.getApp().gNetwork.connectSetBackNumberClear(bookID, puzzleNo);
		}
	}

	/**
	 * The response holds the puzzle count at index 1 and one flag per puzzle from index 2, where
	 * "1" marks a puzzle uploaded. Each flagged puzzle is recorded, and the plaza count is raised
	 * to the upload total when that is larger.
	 */
	private void setRallyResult() {
		String[] receiveStrList;
		int puzzleNum;

		receiveStrList = core.getApp().gNetwork.getResponseDataToStringArray();
		puzzleNum  = Integer.parseInt(receiveStrList[1]);
		int clear_count = 0;
		for(int i=0; i<puzzleNum; i++) {
			if(receiveStrList[i + 2].equals("1")) {
				core.getApp().getSystemData().setUploadPuzzle(mBookData.uniqueId, i);
				clear_count++;
			}
		}
		if(clear_count >0) {
			core.getApp().getSystemData().saveUploadPuzzleData();
			int upload_count =  core.getApp().getSystemData().getUploadPuzzleCount();
			if(upload_count > core.getApp().getSystemData().getPlazaCount()) {
				core.getApp().getSystemData().setPlazaCount(upload_count);
			}
		}
		// When every puzzle of the rally book is uploaded, the cleared-book count rises and the
		// rally is flagged cleared.
		if(puzzleNum==clear_count) {
			core.getApp().getSystemData().addClearBookCount();

			core.getApp().getRallyData().setClearFlag(true);

		}


	}

	/**
	 * Parses the same response layout as setRallyResult, but has no rally flag to set.
	 */
	private void setBackNumberResult() {
		int clear_count = 0;
		String[] receiveStrList = core.getApp().gNetwork.getResponseDataToStringArray();
		int puzzleNum  = Integer.parseInt(receiveStrList[1]);

		for(int i=0; i<puzzleNum; i++) {
			if(receiveStrList[i + 2].equals("1")) {
				core.getApp().getSystemData().setUploadPuzzle(mBookData.uniqueId, i);
				clear_count++;
			}
		}

		if(clear_count >0) {
			core.getApp().getSystemData().saveUploadPuzzleData();
			int upload_count =  core.getApp().getSystemData().getUploadPuzzleCount();
			if(upload_count > core.getApp().getSystemData().getPlazaCount()) {
				core.getApp().getSystemData().setPlazaCount(upload_count);
			}
		}

		if(puzzleNum==clear_count) {
			core.getApp().getSystemData().addClearBookCount();
		}

	}

	/**
	 * Network completion callback. Upload results move the state on; results sending, on success,
	 * marks all results sent and shows the clear window.
	 */
	@Override
	public void onConnectEnded(int connectId) {		//通信完了した後の処理
		Log.v("[PhasePuzzle::onConnectEnded]");

		if(!core.getApp().gNetwork.isError()) { 	// エラー発生無し
			Log.v("[PhasePuzzle::onConnectEnded] 通信成功！");
			switch(connectId) {
				case CONNECT_ID_SEND_RANKING:
					joinPc(PC_SEND_DATA);
					break;

				case CONNECT_ID_SET_BACK_CLEAR:
					joinPc(PC_SEND_DATA);
					break;

				case CONNECT_ID_RESULTS:
					// 実績送信完了
					core.getApp().getResultData().sendResultsAll();
					gotoPc(PC_CLEAR_INIT);
					break;

				default:
					break;
			}
		}
		else {	//通信エラー発生
			Log.v("[PhasePuzzle::onConnectEnded] 通信失敗！");
			switch(connectId) {
				case CONNECT_ID_SEND_RANKING:
					joinPc(PC_SEND_DATA_ERROR_INIT);
					break;

				case CONNECT_ID_SET_BACK_CLEAR:
					joinPc(PC_SEND_DATA_ERROR_INIT);
					break;

				//実績送信処理　エラー発生
				case CONNECT_ID_RESULTS:
					// A results send failure re-enters PC_SEND_RESULTS_INIT, which goes on to the
					// clear window.
					joinPc(PC_SEND_RESULTS_INIT);
					break;

				default:
					break;
				}
			}
		}

}
