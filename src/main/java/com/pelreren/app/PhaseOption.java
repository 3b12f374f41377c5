/*
 * Runs the options screen. onOpen builds a background, a full-screen sound toggle button and a
 * message window, then loads the message table into the DataFrame and opens the menu BGM. It joins
 * PC_INIT, which plays the BGM and shows the greeting, and then PC_PROC, where each onProc tick
 * runs updateIdleTimer. onEvent turns button events into sound effects, a return to the menu
 * phase, or new message rows. mMode picks which block of rows the idle chatter uses.
 */
package com.pelreren.app;

import com.pelreren.app.component.GeneralBack;
import com.pelreren.app.component.SmallMessageWindow;
import com.pelreren.app.component.menu.OptionMenuButton;
import com.pelreren.app.component.menu.OptionSoundButton;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

public class PhaseOption extends PhaseBase { 
	/**
	 * Program-counter values given to joinPc and dispatched on in onProc.
	 */
	private final int PC_INIT	= 0;
	private final int PC_PROC	= 1;

	private final int DF_DB_START 	= 0;
	private final int DF_DB_MESSAGE = 0;
	/**
	 * Works out to one DataFrame slot, passed to init.
	 */
	private final int DF_DB_MAX 	= DF_DB_MESSAGE+1;

	private final int POS_X_MESSAGE_WINDOW 		= 0;
	/**
	 * The window sits at y 768 with height 192, and onOpen gives it a width of 640.
	 */
	private final int POS_Y_MESSAGE_WINDOW 		= 768;
	private final int MESSAGE_WINDOW_HEIGHT 	= 192;
	/**
	 * Measured in units of 30 onProc ticks by updateIdleTimer.
	 */
	private final int IDLE_TIME 				= 10;
	private final int TALK_CHARA_ID				= 5;
	
	/**
	 * Modes choose the base row of idle messages: 4 for menu, 11 for sound, 16 for input.
	 */
	private final int MODE_MENU					= 0;
	private final int MODE_SOUND				= 1;
	private final int MODE_INPUT				= 2;
	
	private DataFrame 			mDf;

	private GeneralBack 		mBack;
	private OptionMenuButton 	mOptionMenuButton;
	private OptionSoundButton 	mOptionSoundButton;
	private SmallMessageWindow	mMessageWindow;

	/**
	 * Index of the last idle message picked, so the same one is not shown twice in a row.
	 */
	private int mLeaveMesType;
	/**
	 * Counts untouched onProc ticks; any event below sets it back to zero.
	 */
	private int mIdleTime;
	private int mMode;
	
	public PhaseOption() {
		mDf 				= null;
		mBack 				= null;
		mOptionMenuButton 	= null;
		mOptionSoundButton 	= null;
		mMessageWindow		= null;
		mLeaveMesType		= 0;
		mIdleTime			= 0;
		mMode				= MODE_MENU;
	}
	
	protected void onOpen() {
		Log.i("[PhaseOption::onOpen]");
		core.stopBgm();

        // ロード
		mDf = new DataFrame(core, core.getApp().getDataCache());
        // One slot: DF_DB_MESSAGE holds the message table all the messages here come from.
        mDf.init(DF_DB_MAX);

		mBack = new GeneralBack();
		add(mBack);
		// The background is only drawn and takes no input.
		mBack.enable(false);
		mBack.visible(true);

		mOptionSoundButton = new OptionSoundButton();
		add(mOptionSoundButton);
		mOptionSoundButton.setPos(0, 0, getWidth(), getHeight());
		mOptionSoundButton.enable(true);
		mOptionSoundButton.visible(true);
		mOptionSoundButton.setEventId(EventIdConfig.EVENT_ID_OPTION_SOUND_BUTTON);
		
		mMessageWindow = new SmallMessageWindow();
		add(mMessageWindow);
		mMessageWindow.setPos(POS_X_MESSAGE_WINDOW, POS_Y_MESSAGE_WINDOW, 640, MESSAGE_WINDOW_HEIGHT);
		mMessageWindow.enable(true);
		mMessageWindow.visible(true);
		mMessageWindow.setChracterId(TALK_CHARA_ID);
		
		// Fills slot DF_DB_MESSAGE, so every later getId(DF_DB_MESSAGE) lookup depends on this
		// load.
		mDf.loadData(DF_DB_MESSAGE, 3, "db_option_mes");
		core.openSound(AppMain.SND_BGM, "bgm_menu_sub.ogg");
		
		// The screen opens in sound mode, so idle messages start at row 11.
		mMode = MODE_SOUND;
		// Set to -1 before any idle message has been picked.
		mLeaveMesType = -1;
		joinPc(PC_INIT);
	}

	protected void onClose() {
		Log.i("[PhaseOption::onClose]");
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
		
		if (mBack != null) {
			mBack = null;
		}
		
		if (mOptionMenuButton != null) {
			mOptionMenuButton = null;
		}
		
		if (mOptionSoundButton != null) {
			mOptionSoundButton = null;
		}
		
		if (mMessageWindow != null) {
			mMessageWindow = null;
		}
	}

	protected void onProc(int pc) {
		switch(pc) {
		case PC_INIT :
            // BGM再生
            core.getApp().playBgm(AppMain.SND_BGM);
			// Row 0 is the greeting, shown once on entering the screen.
			mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(0, 0));
			mMessageWindow.startMessage();
			joinPc(PC_PROC);
			break;
		case PC_PROC : 
			updateIdleTimer();
			break;
		}
	}
	
	protected void onDraw(Graphics g, int pc) {
		
		
	}
	
	protected void onDrawOverlay(Graphics g, int pc) {
		;
	}
	
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		switch (eventId) {
		case EventIdConfig.EVENT_ID_OPTION_MENU_BUTTON :
			switch(wParam) {
			case OptionMenuButton.EVENT_RETURN :
				// 戻る
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_MENU);
				return true;
			case OptionMenuButton.EVENT_SELECT_CHANGE :
				// 説明
				core.getApp().playSe(AppMain.SND_SE_FORCUS);
				// Resets the idle count so an idle line does not soon replace the explanation.
				mIdleTime = 0;
				// The sound button shows row 1 and the site button shows row 3.
				switch(mOptionMenuButton.getPushButtonId()) {
				case OptionMenuButton.BUTTON_ID_SOUND :
					mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(1, 0));
					mMessageWindow.startMessage();
					break;
				case OptionMenuButton.BUTTON_ID_SITE :
					mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(3, 0));
					mMessageWindow.startMessage();
					break;
				}
				return true;
			case OptionMenuButton.EVENT_DECIDE :
				core.getApp().playSe(AppMain.SND_SE_OK);
				switch(mOptionMenuButton.getSelectedButtonId()) {
				case OptionMenuButton.BUTTON_ID_SOUND :
					// Swaps to the sound sub-screen, and the mode change moves idle messages to
					// the sound rows.
					mOptionMenuButton.hidden();
					mOptionSoundButton.show();
					mMode = MODE_SOUND;
					break;
				case OptionMenuButton.BUTTON_ID_SITE :
					core.webTo("http://mobile.example/-/app/");
					break;
				}
				return true;
			default :
				return false;
			}
		case EventIdConfig.EVENT_ID_OPTION_SOUND_BUTTON :
			// Any sound-button event resets the idle count, including ones that return false
			// below.
			mIdleTime = 0;
			switch(wParam) {
			case OptionSoundButton.EVENT_RETURN : 
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_MENU);
				return true;
			case OptionSoundButton.EVENT_PUSH_ON : 
				core.getApp().playSe(AppMain.SND_SE_OK);
				// Row 9 confirms sound on; row 10 below confirms sound off.
				mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(9, 0));
				mMessageWindow.startMessage();
				return true;
			case OptionSoundButton.EVENT_PUSH_OFF : 
				core.getApp().playSe(AppMain.SND_SE_OK);
				mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(10, 0));
				mMessageWindow.startMessage();
				return true;
			default :
				return false;
			}
		default :
			break;
		}

		return false;
	}

	protected boolean onKeyDown(int key) {
		return true;
	}

	/**
	 * メッセージ更新
	 */
	private void updateIdleTimer() {
		// Counting pauses while the screen is touched but keeps its value.
		if (core.getTouchCount() == 0) {
			++mIdleTime;
			// Integer division: 329/30 is 10, which is not above 10, while 330/30 is 11, so a
			// message can appear at the 330th untouched tick.
			if (mIdleTime / 30 > IDLE_TIME) {
				int mesMax;
				switch(mMode) {
				// Menu mode picks from 5 variants and the other modes from 3.
				case MODE_MENU : mesMax = 5; break;
				default : mesMax = 3; break;
				}
				int leaveMes = Util.getRand(mesMax);
				// A repeat pick shows nothing, but the count still resets below, so the next try
				// comes after another 330 ticks.
				if (leaveMes != mLeaveMesType) {
					mLeaveMesType = leaveMes;
					switch(mMode) {
					case MODE_MENU :
						// The row is the base plus the pick, for example pick 2 in sound mode
						// reads row 13.
						mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(mLeaveMesType + 4, 0));
						break;
					case MODE_SOUND :
						mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(mLeaveMesType + 11, 0));
						break;
					case MODE_INPUT :
						mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(mLeaveMesType + 16, 0));
						break;
					}
					mMessageWindow.startMessage();
				}
				mIdleTime = 0;
			}
		}
	}
	
	protected void onSuspend() {
		core.stopBgm();
	}

	protected void onResume() {
        // Reopens the BGM before playing it, just as onOpen does.
        core.openSound(AppMain.SND_BGM,	"bgm_menu_sub.ogg");
        core.getApp().playBgm(AppMain.SND_BGM);
	}
}
