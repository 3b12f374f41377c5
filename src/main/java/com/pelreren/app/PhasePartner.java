/*
 * Runs the partner screen, with a status window, a menu, a partner-change window, one shared
 * dialog and star effects. onOpen loads a star image and two tables, opens the BGM and two
 * jingles, and saves one more talk count. onProc is a state machine. To level up, PC_LV_UP_INIT
 * runs checkLevelUp, then either levelUp or a failure dialog, and waits in PC_LV_UP_WAIT until the
 * dialog's OK moves it to PC_LV_UP_END, which restarts the BGM. The partner explanation goes
 * through PC_EXPLANATION_INIT, PC_EXPLANATION and PC_EXPLANATION_END. onEvent routes dialog OK by
 * the current pc, and the effects are updated on every tick.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.EffectManager;
import com.pelreren.app.component.GeneralBack;
import com.pelreren.app.component.menu.PartnerChangeWindow;
import com.pelreren.app.component.menu.PartnerMenuButton;
import com.pelreren.app.component.menu.PartnerStatusWindow;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

/**
 * パートナー画面
 */
public class PhasePartner extends PhaseBase {
	/**
	 * Program-counter values. Each _INIT/_END value runs once in onProc, and the WAIT and
	 * EXPLANATION values hold until a dialog event moves on.
	 */
	private final int PC_INIT 		 		= 0;
	private final int PC_PROC 		 		= 1;
	private final int PC_LV_UP_INIT			= 2;
	private final int PC_LV_UP_WAIT	 		= 3;
	private final int PC_LV_UP_END	 		= 4;
	private final int PC_EXPLANATION_INIT 	= 5;
	private final int PC_EXPLANATION 		= 6;
	private final int PC_EXPLANATION_END	= 7;
	
	/**
	 * DataFrame slots: the star image is slot 0, the partner and level tables are slots 1 and 2,
	 * and DF_DB_MAX is 3 slots in all.
	 */
	private final int DF_IMG_START 	= 0;
	private final int DF_IMG_STAR	= DF_IMG_START + 0;
	private final int DF_IMG_MAX 	= DF_IMG_STAR + 1;

	private final int DF_DB_START 	= DF_IMG_MAX;
	private final int DF_DB_PARTNER	= DF_DB_START + 0;
	private final int DF_DB_LEVEL	= DF_DB_PARTNER + 1;
	private final int DF_DB_MAX		= DF_DB_LEVEL + 1;

	private final int POS_X_MESSAGE_WINDOW 		= 0;
	private final int POS_Y_MESSAGE_WINDOW 		= 768;
	private final int MESSAGE_WINDOW_HEIGHT 	= 192;
	
	/**
	 * Results of checkLevelUp, each chosen in PC_LV_UP_INIT to show a different dialog.
	 */
	private final int ERROR_NONE				= 0;
	private final int ERROR_CROSS_POWER			= 1;
	private final int ERROR_FRIENDLY			= 2;
	private final int ERROR_LV_MAX				= 3;
	
	/**
	 * Takes a single %d, filled with the cross power spent.
	 */
	private final String LEVEL_UP_MESSAGE 	= "クロスパワーが%d消費されました。";
	
	private DataFrame			mDf;
	private GeneralBack 		mBack;
	private PartnerMenuButton	mMenuButton;
	private PartnerStatusWindow mStatusWindow;
	private PartnerChangeWindow mPartnerChangeWindow;
	private Dialog				mDialog;
	private EffectManager		mEffectManager;

	/**
	 * True from choosing level up until that flow's OK or NO, so the menu stays disabled through
	 * YES.
	 */
	private boolean mIsCheckLevelUp;

	public PhasePartner() {
		mDf 			= null;
		mBack 			= null;
		mMenuButton 	= null;
		mStatusWindow 	= null;
		mPartnerChangeWindow = null;
		mDialog			= null;
		mEffectManager  = null;
		mIsCheckLevelUp	= false;
	}
	
	protected void onOpen() {
		Log.i("[PhaseUser::onOpen]");
		core.stopBgm();

        // ロード
		mDf = new DataFrame(core, core.getApp().getDataCache());
        mDf.init(DF_DB_MAX);
        mEffectManager = new EffectManager();
        // The EffectManager is shared with the change window and also draws the level-up stars.
        mEffectManager.init();
		
		mBack = new GeneralBack();
		add(mBack);
		mBack.setPos(0, 0, getWidth(), getHeight());
		mBack.enable(false);
		mBack.visible(true);

		mMenuButton = new PartnerMenuButton();
		add(mMenuButton);
		mMenuButton.setPos(0, 0, getWidth(), getHeight());
		mMenuButton.enable(true);
		mMenuButton.visible(true);
		mMenuButton.setEventId(EventIdConfig.EVENT_ID_PARTNER_MENU_BUTTON);
		
		mStatusWindow = new PartnerStatusWindow();
		add(mStatusWindow);
		mStatusWindow.setPos(0, 0, getWidth(), getHeight());
		mStatusWindow.enable(true);
		mStatusWindow.visible(true);

		mPartnerChangeWindow = new PartnerChangeWindow();
		add(mPartnerChangeWindow);
		mPartnerChangeWindow.setPos(0, 0, getWidth(), getHeight());
		mPartnerChangeWindow.enable(false);
		mPartnerChangeWindow.visible(false);
		// The change window starts hidden and disabled, and the partner-change button shows it.
		mPartnerChangeWindow.setEventId(EventIdConfig.EVENT_ID_PARTNER_CHANGE_WINDOW);
		mPartnerChangeWindow.setEffectManager(mEffectManager);
		
		mDialog = new Dialog();
		add(mDialog);
		mDialog.enable(false);
		mDialog.visible(false);
		mDialog.setEventId(EventIdConfig.EVENT_ID_PARTNER_DIALOG);
		
		// DF_IMG_STAR is also read by levelUp for the star effects.
		mDf.loadData(DF_IMG_STAR, 1, "if_partner_date_00");
		mDf.loadData(DF_DB_PARTNER, 3, "db_partner");
		mDf.loadData(DF_DB_LEVEL, 3, "db_partner_levelup");
		core.openSound(AppMain.SND_BGM,"bgm_menu_sub.ogg");
		core.openSound(AppMain.SND_JNG_LV_UP, "gingle_levelup.ogg");
		core.openSound(AppMain.SND_JNG_LV_UP_NG, "gingle_levelup_ng.ogg");
		
		// 会話回数の更新
		core.getApp().getPartnerData().addTalkCount();
		Log.i(String.format("パートナーとの会話回数：%d回", core.getApp().getPartnerData().getTalkCount()));
		core.getApp().getPartnerData().savePartnerSystemData();
		core.getApp().checkUnlockRecordTalkNum();
		
		joinPc(PC_INIT);
	}

	protected void onClose() {
		Log.i("[PhaseUser::onClose]");
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
		
		if (mBack != null) {
			mBack = null;
		}
		
		if (mStatusWindow != null) {
			mStatusWindow = null;
		}
		
		if (mMenuButton != null) {
			mMenuButton = null;
		}

		if (mDialog != null) {
			mDialog = null;
		}
		
		if (mPartnerChangeWindow != null) {
			mPartnerChangeWindow = null;
		}
		
		if (mEffectManager != null) {
			mEffectManager.release();
			mEffectManager = null;
		}

		// Closes the two jingles opened in onOpen.
		core.closeSound(AppMain.SND_JNG_LV_UP);
		core.closeSound(AppMain.SND_JNG_LV_UP_NG);
	}

	protected void onProc(int pc) {
		String message;
		switch(pc) {
		case PC_INIT :
            // BGM再生
            core.getApp().playBgm(AppMain.SND_BGM);
			joinPc(PC_PROC);
			break;
		// A jingle plays on success and on every failure, and the dialog is shown and waited on
		// either way.
		case PC_LV_UP_INIT :
			switch(checkLevelUp()) {
			case ERROR_NONE :
				core.getApp().playJingle(AppMain.SND_JNG_LV_UP);
				levelUp();
				break;
			case ERROR_CROSS_POWER :
				core.getApp().playJingle(AppMain.SND_JNG_LV_UP_NG);
				// The shortfall is the table cost minus current power, for example 500 needed with
				// 320 held shows 180.
				int need = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_LEVEL)).getInt(core.getApp().gPartnerLevel - 1, DbH.DB_PARTNER_LEVELUP_NEED_CROSS_POWER);
				need -= core.getApp().gCrossPower;
				String mes = String.format("\nクロスパワーが足りません！\n（あと%dパワー必要です）", need);
				mDialog.setDialog(mes, Dialog.TYPE_OK);
				break;
			case ERROR_FRIENDLY :
				core.getApp().playJingle(AppMain.SND_JNG_LV_UP_NG);
				mDialog.setDialog(DbH.DB_DIALOG_LEVEL_UP_FP_FAILURE, Dialog.TYPE_OK);
				break;
			case ERROR_LV_MAX :
				core.getApp().playJingle(AppMain.SND_JNG_LV_UP_NG);
				mDialog.setDialog(DbH.DB_DIALOG_LEVEL_UP_MAX_FAILURE, Dialog.TYPE_OK);
				break;
			}
			mDialog.show();
			joinPc(PC_LV_UP_WAIT);
			break;
		case PC_LV_UP_END :
			// BGM再生
			core.openSound(AppMain.SND_BGM,"bgm_menu_sub.ogg");
            core.getApp().playBgm(AppMain.SND_BGM);
			joinPc(PC_PROC);
			break;
		case PC_EXPLANATION_INIT :
			// Locks the change window while the explanation dialog is up. PC_EXPLANATION_END
			// unlocks it in reverse order.
			mPartnerChangeWindow.touchableSelectFrame(false);
			mPartnerChangeWindow.touchable(false);
			int charaIdx = mPartnerChangeWindow.getSelectFrameCharaIdx();
			// Unlocked partners use DB_PARTNER_EXPLANATION with level and friendliness filled in.
			// Locked ones use DB_PARTNER_EXPLANATION_NG as it is.
			if (mPartnerChangeWindow.isUnlockSelectFrameChara()) {
				message = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PARTNER)).getStr(DbH.DB_PARTNER_EXPLANATION, charaIdx);
				// The explanation row is a format string, with level first and friendliness
				// second.
				message = String.format(message, core.getApp().getPartnerData().getLevel(charaIdx), core.getApp().getPartnerData().getFriendly(charaIdx));
			} else {
				message = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PARTNER)).getStr(DbH.DB_PARTNER_EXPLANATION_NG, charaIdx);
			}
			mDialog.setDialog(message, Dialog.TYPE_OK);
			mDialog.show();
			gotoPc(PC_EXPLANATION);
			break;
		case PC_EXPLANATION_END:
			mPartnerChangeWindow.touchable(true);
			mPartnerChangeWindow.touchableSelectFrame(true);
			gotoPc(PC_PROC);
			break;
		}
		
		// Runs after the switch on every pc, so the stars keep moving while the result dialog
		// waits.
		mEffectManager.update();
	}
	
	protected void onDraw(Graphics g, int pc) {
		;
	}
	
	protected void onDrawOverlay(Graphics g, int pc) {
		// Effects are drawn in the overlay pass at the phase origin, above the components.
		mEffectManager.draw(g, 0, 0);
	}
	
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		switch (eventId) {
		case EventIdConfig.EVENT_ID_PARTNER_MENU_BUTTON :
			switch(wParam) {
			case PartnerMenuButton.EVENT_RETURN : 
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				core.setTransition(0, 20);
				changePhase(AppMain.PHASE_MENU);
				break;
			case PartnerMenuButton.EVENT_DECIDE : {
				core.getApp().playSe(AppMain.SND_SE_OK);
				switch(mMenuButton.getSelectedButtonId()) {
				case PartnerMenuButton.BUTTON_ID_SKILL :
					mStatusWindow.stopIdleTimer();
					// The menu stays disabled until the dialog's OK or NO turns it back on.
					mMenuButton.enable(false);
					String message;
					// DB_PARTNER_SKILL_DETAIL_LV_0 is used while the skill level is zero or below,
					// and DB_PARTNER_SKILL_DETAIL_LV_1_3 after that.
					if (core.getApp().gPartnerSkillLevel <= 0) {
						message = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PARTNER)).getStr(DbH.DB_PARTNER_SKILL_DETAIL_LV_0, core.getApp().gPartnerCharId);
					} else {
						message = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PARTNER)).getStr(DbH.DB_PARTNER_SKILL_DETAIL_LV_1_3, core.getApp().gPartnerCharId);
					}
					// The skill detail is drawn left-aligned, and nothing else here changes that
					// setting.
					mDialog.drawableLeftAligne(true);
					mDialog.setDialog(message, Dialog.TYPE_OK);
					mDialog.show();
					break;
				case PartnerMenuButton.BUTTON_ID_LEVEL_UP :
					mStatusWindow.stopIdleTimer();
					mIsCheckLevelUp = true;
					mMenuButton.enable(false);
					// The only YES/NO dialog here, so EVENT_YES always means a confirmed level up.
					mDialog.setDialog(DbH.DB_DIALOG_LEVEL_UP_CHECK, Dialog.TYPE_YESNO);
					mDialog.show();
					break;
				case PartnerMenuButton.BUTTON_ID_PARTNER_CHANGE :
					mStatusWindow.stopIdleTimer();
					// The change window takes the place of status and menu, and EVENT_RETURN swaps
					// them back.
					mStatusWindow.hidden();
					mMenuButton.hidden();
					mPartnerChangeWindow.show();
					break;
				}
				break;
			}
			case PartnerMenuButton.EVENT_SELECT_CHANGE :
				core.getApp().playSe(AppMain.SND_SE_FORCUS);
				break;
			}
			return true;
		case EventIdConfig.EVENT_ID_PARTNER_DIALOG :
			switch(wParam) {
			// Since mIsCheckLevelUp is true on this path, the menu stays disabled until the result
			// dialog's OK.
			case Dialog.EVENT_YES :
				mStatusWindow.startIdleTimer();
				joinPc(PC_LV_UP_INIT);
				if (!mIsCheckLevelUp) {
					mMenuButton.enable(true);
				}
				return true;
			case Dialog.EVENT_NO :
				mStatusWindow.startIdleTimer();
				mMenuButton.enable(true);
				mIsCheckLevelUp = false;
				return true;
			// One OK handles every dialog, telling them apart by pc. PC_EXPLANATION unlocks the
			// change window, and PC_LV_UP_WAIT moves on to PC_LV_UP_END.
			case Dialog.EVENT_OK :
				if (getPc() == PC_EXPLANATION) {
					joinPc(PC_EXPLANATION_END);
				} else {
					mStatusWindow.startIdleTimer();
					mMenuButton.enable(true);
					mIsCheckLevelUp = false;
					if (getPc() == PC_LV_UP_WAIT) {
						joinPc(PC_LV_UP_END);
					}
				}
				return true;
			}
			return true;
		case EventIdConfig.EVENT_ID_PARTNER_CHANGE_WINDOW :
			switch(wParam) {
			case PartnerChangeWindow.EVENT_RETURN :
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				mPartnerChangeWindow.hidden();
				mMenuButton.show();
				mStatusWindow.show();
				return true;
			case PartnerChangeWindow.EVENT_CHANGE :
				// After a change, the record checks run and the status window reloads the partner
				// image.
				core.getApp().checkUnlockRecordChangeNum();
				core.getApp().checkUnlockRecordSelectPartnerNum();
				mStatusWindow.changePartnerImage();
				return true;
			case PartnerChangeWindow.EVENT_EXPLANATION :
				core.getApp().playSe(AppMain.SND_SE_OK);
				joinPc(PC_EXPLANATION_INIT);
				return true;
			}
			return true;
		default :
			return false;
		}
	}

	protected boolean onKeyDown(int key) {
		switch(key) {
		// Only key 1 is reported as handled.
		case 1:
			return true;
		default :
			return false;
		}
	}
	
	private int checkLevelUp() {
    	// レベルアップチェック
    	if (core.getApp().gPartnerLevel >= PartnerData.LEVEL_MAX) {
    		return ERROR_LV_MAX;
    	} else {
    		// Level rows are 0-based, so a partner at level 3 reads row 2 for its cost.
    		int need = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_LEVEL)).getInt(core.getApp().gPartnerLevel - 1, DbH.DB_PARTNER_LEVELUP_NEED_CROSS_POWER);
    		if (core.getApp().gCrossPower >= need) {
    			need = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_LEVEL)).getInt(core.getApp().gPartnerLevel - 1, DbH.DB_PARTNER_LEVELUP_NEED_FRIENDLY);
    			if (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId) < need) {
    				return ERROR_FRIENDLY;
    			}
    		} else {
    			return ERROR_CROSS_POWER;
    		}
    	}
    	
    	return ERROR_NONE;
	}
	
	private void levelUp() {
		// パートナーシステムに消費クロスパワーのデータを送る
		int need = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_LEVEL)).getInt(core.getApp().gPartnerLevel - 1, DbH.DB_PARTNER_LEVELUP_NEED_CROSS_POWER);
		core.getApp().gCrossPower -= need;
		core.getApp().getPartnerData().useCrossPower(need);
		
		// レベルと必殺技レベルアップ
		core.getApp().gPartnerLevel++;
		core.getApp().getPartnerData().setLevel(core.getApp().gPartnerCharId, core.getApp().gPartnerLevel);
		boolean isSkillLvUp = false;
		String skillMessage = "";
		// After the increment, level - 2 is the old row: going from 3 to 4 reads the skill flag
		// from row 2, and a value of 1 raises the skill level.
		if (core.getApp().getDataCache().getDb(mDf.getId(DF_DB_LEVEL)).getInt(core.getApp().gPartnerLevel - 2, DbH.DB_PARTNER_LEVELUP_SKILL_LEVEL_UP) == 1) {
			isSkillLvUp = true;
			core.getApp().gPartnerSkillLevel++;
			core.getApp().getPartnerData().setSkillLevel(core.getApp().gPartnerCharId, core.getApp().gPartnerSkillLevel);
			skillMessage = "\n" + core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PARTNER)).getStr(DbH.DB_PARTNER_LEVEL_UP_SKILL_MES, core.getApp().gPartnerCharId);
			skillMessage = String.format(skillMessage, core.getApp().gPartnerSkillLevel);
		}
		// Both saves happen before the dialog, so the new level is stored even if the screen
		// closes early.
		core.getApp().getPartnerData().savePartnerData();
		core.getApp().getPartnerData().savePartnerSystemData();
		
		// メッセージ作成
		String levelUpMessage;
		String message;
		// Without a skill line, a leading newline goes before the cost line instead. The full text
		// is cost line, then level line, then the skill line if any.
		if (isSkillLvUp) {
			levelUpMessage = String.format(LEVEL_UP_MESSAGE, need);
		} else {
			levelUpMessage = String.format("\n" + LEVEL_UP_MESSAGE, need);
		}
		message = "\n" + core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PARTNER)).getStr(DbH.DB_PARTNER_LEVEL_UP_MES, core.getApp().gPartnerCharId);
		message = String.format(message, core.getApp().gPartnerLevel);
		
		// エフェクト設定
		int posX = 320, posY = 480;
		// Four stars start at (320, 480) and fly one each toward +x+y, -x-y, +x-y and -x+y, at
		// random offsets.
		mEffectManager.addStarEffect(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_STAR)),	18, posX, posY, Util.getRand(50, 250) + posX,	Util.getRand(100, 200) + posY,	12);
		mEffectManager.addStarEffect(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_STAR)),	20, posX, posY, posX - Util.getRand(50, 200),	posY - Util.getRand(25, 100),	12);
		mEffectManager.addStarEffect(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_STAR)),	19, posX, posY, Util.getRand(50, 225) + posX,	posY - Util.getRand(50, 150),	12);
		mEffectManager.addStarEffect(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_STAR)),	21, posX, posY, posX - Util.getRand(50, 225),	Util.getRand(50, 150) + posY,	12);
		
		// The success dialog is shown here, and PC_LV_UP_INIT calls show again after this returns.
		mDialog.setDialog(levelUpMessage + message + skillMessage, Dialog.TYPE_OK);
		mDialog.show();
	}
	
	protected void onSuspend() {
		core.stopBgm();
	}

	protected void onResume() {
        core.openSound(AppMain.SND_BGM,	"bgm_menu_sub.ogg");
        core.getApp().playBgm(AppMain.SND_BGM);
	}
}
