/*
 * Runs the main menu as a phase whose state is a program-counter value stepped by onProc each
 * frame. onOpen builds the background, partner character, menu buttons, message window and a
 * hidden OK dialog, then starts at PC_START. Selecting a button changes the partner's line in the
 * message window, and deciding on a button usually switches to another phase. In the full version,
 * the rally button starts a network request, and its result arrives through onConnectEnded, which
 * moves the state to PC_FLAG or to the error dialog. setWeeklyFlag stores the returned issue data
 * in the rally data, and PC_FLAG then picks the next phase from it; while a request or dialog is
 * pending, input is dropped.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.GeneralBack;
import com.pelreren.app.component.LargeMessageWindow;
import com.pelreren.app.component.menu.MenuButton;
import com.pelreren.app.component.menu.MenuCharacter;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.client.sega.SegaColConnectClient;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

/**
 * メインメニュー
 *
 * メニューからメインのゲーム開始
 */
public class PhaseMenu extends PhaseBase implements SegaColConnectClient.SegaColConnectListener {

    /* PC定数 */
    private final int PC_START = 0;
    /**
     * onEvent and isAcceptableUserInput compare getPc() against these values, so a new state that
     * should block input has to be added to their lists.
     */
    private final int PC_PROC = 1;
    private final int PC_RETURN = 2;
    private final int PC_FLAG_INIT = 3;
    private final int PC_FLAG = 4;
    /**
     * The _INIT state shows the dialog once and moves on; PC_FLAG_ERROR then waits for the OK
     * event from onEvent.
     */
    private final int PC_FLAG_ERROR_INIT = 256;
    private final int PC_FLAG_ERROR = 257;
    /**
     * Shows the "not delivered" dialog, then moves to PC_FLAG_ERROR, so both dialogs are dismissed
     * by the same path.
     */
    private final int PC_CLOSED_RALLY = 512;
    /**
     * onProc has no case for this state; the phase stays here until onConnectEnded calls joinPc.
     */
    private final int PC_WAITING = 16;
    private final int PC_END = 0x1000;
    private final int PC_DEBUG_1 = 0xF000;
    private final int PC_DEBUG_2 = 0xF001;

    /* データ構造定数 */
    private final int DF_DB_START = 0;
    private final int DF_DB_MESSAGE = DF_DB_START;
    /**
     * Slot count passed to mDf.init; DF_DB_MESSAGE is slot 0, the only slot.
     */
    private final int DF_DB_MAX = 1;

    /* その他の定数 */
    private final int IDLE_TIME = 10;

    private final int POS_X_MESSAGE_WINDOW = 0;
    /**
     * 12 * 64 = 768 and 3 * 64 = 192, so the window covers y 768 to 960 and is 640 wide.
     */
    private final int POS_Y_MESSAGE_WINDOW = 12 * 64;
    private final int MESSAGE_WINDOW_HEIGHT = 3 * 64;

    /**
     * Number of idle lines; updateIdleTimer reads entry leaveMes + 4, so values 0 to 2 give
     * entries 4 to 6.
     */
    private final int LEAVE_MES_NUM = 3;

    /* 変数 */
    private DataFrame mDf = null;

    private GeneralBack mBack = null;
    private MenuCharacter mMenuChara = null;
    private MenuButton mMenuButton = null;
    private LargeMessageWindow mMessageWindow = null;

    /**
     * Counts frames without a touch; updateIdleTimer compares it against IDLE_TIME seconds at 30
     * frames per second.
     */
    private int mIdleTime = 0;
    /**
     * Index of the idle line last shown, used to skip an immediate repeat; -1 means none, so any
     * index can follow.
     */
    private int mLeaveMesType = -1;

    private Dialog mDialog = null;

    /* 実装 */
    @Override
    protected void onOpen() {
        // The data frame is loaded before the message lookups below and the network listener is
        // set before any request can start, so these steps must keep this order.
        Log.i("[PhaseMenu::onOpen]");

        // BGM停止
        core.stopBgm();

        // データフレーム作成
        mDf = new DataFrame(core, core.getApp().getDataCache());
        // init has to run before loadData fills slot DF_DB_MESSAGE.
        mDf.init(DF_DB_MAX);
        // DF_DB_MESSAGE holds db_main_menu; all menu lines below are read from it.
        mDf.loadData(DF_DB_MESSAGE, 3, "db_main_menu");

        // 背景
        mBack = new GeneralBack();
        add(mBack);
        mBack.setPos(0, 0, getWidth(), getHeight());
        mBack.enable(false);
        mBack.visible(true);

        // キャラクター
        mMenuChara = new MenuCharacter();
        add(mMenuChara);
        // Placed one full screen width to the right; its EVENT_MOVE_END, handled in onEvent, is
        // what enables the message window and starts the first line.
        mMenuChara.setPos(getWidth(), 0, getWidth(), getHeight());
        mMenuChara.enable(false);
        mMenuChara.visible(true);
        mMenuChara.setEventId(EventIdConfig.EVENT_ID_MENU_CHARACTER);

        // 表示のみスタート
        mMenuChara.show();

        // メニューボタン
        mMenuButton = new MenuButton();
        add(mMenuButton);
        mMenuButton.setPos(0, 0, getWidth(), getHeight());
        mMenuButton.enable(true);
        mMenuButton.visible(true);
        mMenuButton.setEventId(EventIdConfig.EVENT_ID_MENU_BUTTON);

        // メッセージウィンドウ
        mMessageWindow = new LargeMessageWindow();
        add(mMessageWindow);
        mMessageWindow.setPos(POS_X_MESSAGE_WINDOW, POS_Y_MESSAGE_WINDOW, 640, MESSAGE_WINDOW_HEIGHT);
        // Stays disabled until the character reports EVENT_MOVE_END.
        mMessageWindow.enable(false);
        mMessageWindow.visible(true);

        // Routes request completion to onConnectEnded on this phase; onClose clears it again.
        core.getApp().gNetwork.setListener(this);

        mDialog = new Dialog();
        add(mDialog);
        mDialog.enable(false);
        mDialog.visible(false);
        // Hidden until PC_FLAG_ERROR_INIT or PC_CLOSED_RALLY shows it; its OK event is matched in
        // onEvent under this id.
        mDialog.setEventId(EventIdConfig.EVENT_ID_NEW_FLAG_DIALOG);

        // Mainメニュー選択時のメッセージ初期設定
        String mes;
        // Trial reads entry 10 with index 0 for every partner; otherwise entry 8 (closed rally) or
        // 7 is read with the partner id as the second argument.
        if (core.isTrial()) {
            mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(10, 0);
        } else if (core.getApp().gIsClosedRally) {
            mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(8, core.getApp().gPartnerCharId);
        } else {
            mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(7, core.getApp().gPartnerCharId);
        }
        // Only set here; startMessage waits for the character's move-end event.
        mMessageWindow.setMessage(mes);

        // BGMセット
        core.openSound(AppMain.SND_BGM, "bgm_menu_top.ogg");

        // 起動時間の記録解除チェック
		core.getApp().checkUnlockRecordActivateTime();
		
		// パズルプレイ時間の記録解除チェック
		core.getApp().checkUnlockRecordPlayPuzzleTime();

        // The BGM opened above starts playing in PC_START on the first onProc.
        joinPc(PC_START);
    }

    @Override
    protected void onClose() {
        Log.i("[PhaseMenu::onClose]");
        // Cleared first so a request finishing after close does not call back into this phase.
        core.getApp().gNetwork.setListener(null);

        if (mDf != null) {
            // The data frame is released; the component fields below are only dropped as
            // references.
            mDf.release();
            mDf = null;
        }
        if (mBack != null) {
            mBack = null;
        }
        if (mMenuChara != null) {
            mMenuChara = null;
        }
        if (mMenuButton != null) {
            mMenuButton = null;
        }
        if (mMessageWindow != null) {
            mMessageWindow = null;
        }
        if (mDialog != null) {
            mDialog = null;
        }
    }

    @Override
    protected void onProc(int pc) {
        switch (pc) {
        case PC_START:
            // Runs once, then hands every later frame to PC_PROC.
            core.getApp().playBgm(AppMain.SND_BGM);
            joinPc(PC_PROC);
            break;
        case PC_PROC:
            updateIdleTimer();
            break;
        case PC_RETURN:
            // No joinPc follows, so the phase stays in PC_RETURN, which isAcceptableUserInput
            // rejects while the title phase loads.
            core.getApp().playSe(AppMain.SND_SE_CANCEL);
            core.setTransition(0, 20);
            changePhase(AppMain.PHASE_TITLE);
            break;
        case PC_FLAG_INIT:
            // The reply comes back through onConnectEnded; PC_WAITING has no work and blocks input
            // meanwhile.
            core.getApp().gNetwork.connectWeeklyFlg();
            joinPc(PC_WAITING);
            break;
        case PC_FLAG:
            Log.i("[PhaseMenu] onProc 通信完了！");
            // Must run before the branch below because it sets gIsClosedRally from the response.
            setWeeklyFlag();
            if (!core.getApp().gIsClosedRally) {
                Log.i("[PhaseMenu] onProc 最新版あり！");

            	// Open rally: a saved rally goes to PHASE_BOOK, otherwise to PHASE_RALLY; PC_END
            	// then blocks input during the change.
            	core.getApp().gIsPlayRally = true;
                core.setTransition(0, 20);

            	if (core.getApp().getRallyData().isHaveData() == true) {
            		changePhase(AppMain.PHASE_BOOK);
            	} else {
            		changePhase(AppMain.PHASE_RALLY);
            	}

                joinPc(PC_END);
            } else {            	
            	Log.i("[PhaseMenu] onProc 最新版なし！");
				// Example: a response book number of 0 marks the rally closed but leaves saved
				// rally data alone, so a player with a save still goes to PHASE_BOOK, and one
				// without gets the closed dialog.
				if (core.getApp().getRallyData().isHaveData() == true) {
					// 大会セーブデータがある
					core.getApp().gIsPlayRally = true;
					
	                core.setTransition(0, 20);
					changePhase(AppMain.PHASE_BOOK);
	                joinPc(PC_END);
				} else {
					// 大会セーブデータがない
					joinPc(PC_CLOSED_RALLY);					
				}
            }
            break;
        case PC_FLAG_ERROR_INIT:
            mDialog.setDialog("\n"
                    			+ "最新号の情報を\n"
                    			+ "更新できませんでした。"
                    			, Dialog.TYPE_OK);
            mDialog.show();
            // Buttons stay disabled until the dialog's OK returns the phase to PC_PROC.
            mMenuButton.enable(false);
            joinPc(PC_FLAG_ERROR);
            break;
        case PC_CLOSED_RALLY:
            mDialog.setDialog("\n"
		                        + "現在、最新号は\n"
		                        + "配信されていません。"
		                        , Dialog.TYPE_OK);
            mDialog.show();
            mMenuButton.enable(false);
            // Runs once like the error case and waits in PC_FLAG_ERROR for the OK event.
            joinPc(PC_FLAG_ERROR);
			break;
        default :
            break;
        }
    }

    @Override
    protected void onDraw(Graphics g, int pc) {
    }

    @Override
    protected void onDrawOverlay(Graphics g, int pc) {
		// Draws only in the two debug states; both black out the screen and draw white boxes with
		// counters and "+1"/"+10" labels on top.
		switch (pc) {
		case PC_DEBUG_1:
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			
			for (int i = 0; i < 10; i++) {
				// Row i sits at y 20 + 95 * i, with 150x80 boxes at x 270 and 465; e.g. row 2
				// starts at y 210.
				g.fillRect(270, 20 + i * 95, 150, 80);
				g.fillRect(270 + 195, 20 + i * 95, 150, 80);
			}
			
			String str = "";
			str += "クロスパワー\n" + String.format("%dpts", core.getApp().getPartnerData().getCrossPower()) + "\n\n";
			str += "正解文字数\n" + String.format("%d個", core.getApp().getSystemData().getClearCellCount()) + "\n\n";
			str += "問題正解数\n" + String.format("%d個", core.getApp().getSystemData().getClearCount()) + "\n\n";
			str += "問題集クリア数\n" + String.format("%d個", core.getApp().getSystemData().getClearBookCount()) + "\n\n";
			str += "アプリ起動回数\n" + String.format("%d回", core.getApp().getSystemData().getAppPlayCount()) + "\n\n";
			str += "パートナーと話す\n" + String.format("%d回", core.getApp().getPartnerData().getTalkCount()) + "\n\n";
			str += "友好度\n（全キャラ対象）" + "\n\n";
			str += "コトノハ登録回数\n" + String.format("%d回", core.getApp().getSystemData().getPlazaCount()) + "\n\n";
			// Times are divided by 60 with integer division and shown as minutes; 150 shows as 2.
			str += "アプリ起動時間\n" + String.format("%d分", core.getApp().getSystemData().getAppPlayTime() / 60) + "\n\n";
			str += "パズルプレイ時間\n" + String.format("%d分", core.getApp().getSystemData().getPuzzlePlayTime() / 60);
	
			core.drawWrapString(g, str, str.length(), 20, 30, getWidth(), getHeight(), 17, 0, '\n');
			
			g.setColor(0x000000);
			for (int i = 0; i < 10; i++) {
				// Labels sit 30 px below each box top and inside the boxes, drawn black on the
				// white fill.
				core.drawString(g, "+1", 325, 50 + i * 95, 17);
				core.drawString(g, "+10", 515, 50 + i * 95, 17);
			}
			break;
		case PC_DEBUG_2:
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			
			for (int i = 0; i < 2; i++) {
				g.fillRect(270, 20 + i * 95, 150, 80);
				g.fillRect(270 + 195, 20 + i * 95, 150, 80);
			}
			
			// Reuses the str declared in the PC_DEBUG_1 case, since all cases of one switch share
			// a scope; it has to be assigned again here.
			str = "";
			str += "スキル使用回数\n" + String.format("%d回", core.getApp().getPartnerData().getUsedSkillCount()) + "\n\n";
			str += "問題集DL回数\n" + String.format("%d個", core.getApp().getSystemData().getDownloadCount());
	
			core.drawWrapString(g, str, str.length(), 20, 30, getWidth(), getHeight(), 17, 0, '\n');
			
			g.setColor(0x000000);
			for (int i = 0; i < 2; i++) {
				core.drawString(g, "+1", 325, 50 + i * 95, 17);
				core.drawString(g, "+10", 515, 50 + i * 95, 17);
			}
			break;
		}
    }

    @Override
    protected boolean onTouchBegan(int x, int y) {
        // Returns false and does nothing, so touches are left to the child components.
        return false;
    }

    @Override
    protected boolean onEvent(int eventId, int wParam, int lParam) {
        boolean ret = true;

        // In these states every event is consumed with no action, so buttons and dialogs cannot
        // act while a request or phase change is pending.
        if (getPc() == PC_END
            || getPc() == PC_WAITING
            || getPc() == PC_FLAG_INIT
            || getPc() == PC_FLAG) {
            return ret;
        }


        switch (eventId) {
        // These cases must match the event IDs set in onOpen.
        case EventIdConfig.EVENT_ID_NEW_FLAG_DIALOG: // ダイアログ
            switch (wParam) {
            // Dismissing either dialog re-enables the buttons and resumes the idle timer in
            // PC_PROC.
            case Dialog.EVENT_OK: // ダイアログを閉じた
                switch (getPc()) {
                case PC_FLAG_ERROR:
                case PC_CLOSED_RALLY:
                    mMenuButton.enable(true);
                    joinPc(PC_PROC);
                    break;
                }
                break;
            default:
                ret = false;
                break;
            }
            break;
        case EventIdConfig.EVENT_ID_MENU_CHARACTER: // キャラクター
            switch (wParam) {
            case MenuCharacter.EVENT_MOVE_END:
                // Starts the line set in onOpen once the character has finished moving.
                mMessageWindow.enable(true);
                mMessageWindow.startMessage();
                break;
            }
            break;
        case EventIdConfig.EVENT_ID_MENU_BUTTON: // メニューボタン
            // Button events act only in PC_PROC; in other states they fall through with ret still
            // true and are consumed.
            switch (getPc()) {
            case PC_PROC:
                switch (wParam) {
                case MenuButton.EVENT_DECIDE: // 決定
                    {
                        // クリックSE再生
                        core.getApp().playSe(AppMain.SND_SE_OK);

                        // Controls the fade; trial presses on rally, plaza or user only play the
                        // OK sound and keep the menu.
                        boolean isTransition = true;
                        switch (mMenuButton.getSelectButtonId()) {
                        case MenuButton.BUTTON_ID_RALLY:
                        	if (core.isTrial()) {
                        		isTransition = false;
                        	} else {
                                isTransition = false;

                                // No fade here; PC_FLAG sets it once the reply decides the next
                                // phase.
                                joinPc(PC_FLAG_INIT);
                        	}
                            break;
                        case MenuButton.BUTTON_ID_BOOK:
                			// Cleared so this path differs from the rally path, which sets
                			// gIsPlayRally to true before the same PHASE_BOOK.
                			core.getApp().gIsPlayRally = false;
                            changePhase(AppMain.PHASE_BOOK);
                            break;
                        case MenuButton.BUTTON_ID_CHARACTER:
                            changePhase(AppMain.PHASE_CHARACTER);
                            break;
                        case MenuButton.BUTTON_ID_PLAZA:
                        	if (core.isTrial()) {
                                isTransition = false;
                        	} else {
                        		changePhase(AppMain.PHASE_PLAZA);
                        	}
                            break;
                        case MenuButton.BUTTON_ID_USER:
                        	if (core.isTrial()) {
                                isTransition = false;
                        	} else {
                        		changePhase(AppMain.PHASE_PARTNER);
                        	}
                            break;
                        case MenuButton.BUTTON_ID_HELP:
                            changePhase(AppMain.PHASE_HELP);
                            break;
                        case MenuButton.BUTTON_ID_OPTION:
                            changePhase(AppMain.PHASE_OPTION);
                            break;
                        }

                        if (isTransition) {
                            core.setTransition(0, 20);
                        }
                    }
                    break;
                case MenuButton.EVENT_RETURN: // 戻る
                    // Handled in onProc, which plays the cancel sound and returns to the title.
                    joinPc(PC_RETURN);
                    break;
                case MenuButton.EVENT_SELECT_CHANGE: // 選択
                    // Restarts the idle count, so an idle line comes only a full interval after
                    // the last selection.
                    mIdleTime = 0;
                    // The button's line replaces the idle line, so any idle line may follow it
                    mLeaveMesType = -1;

                    // クリックSE再生
                    core.getApp().playSe(AppMain.SND_SE_FORCUS);

                    // Entries used: help 0, user 1, plaza 2, option 3, rally 7, book 8 (trial 10
                    // with index 0), character 9; entries 4 to 6 are the idle lines.
                    switch (mMenuButton.getSelectButtonId()) {
                    case MenuButton.BUTTON_ID_RALLY:
                        mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(7, core.getApp().gPartnerCharId));
                        mMessageWindow.startMessage();
                        break;
                    case MenuButton.BUTTON_ID_BOOK:
                        String msg;
                        if (core.isTrial()) {
                            msg = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(10, 0);
                        } else {
                            msg = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(8, core.getApp().gPartnerCharId);
                        }
                        mMessageWindow.setMessage(msg);
                        mMessageWindow.startMessage();
                        break;
                    case MenuButton.BUTTON_ID_CHARACTER:
                        mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(9, core.getApp().gPartnerCharId));
                        mMessageWindow.startMessage();
                        break;
                    case MenuButton.BUTTON_ID_PLAZA:
                        mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(2, core.getApp().gPartnerCharId));
                        mMessageWindow.startMessage();
                        break;
                    case MenuButton.BUTTON_ID_USER:
                        mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(1, core.getApp().gPartnerCharId));
                        mMessageWindow.startMessage();
                        break;
                    case MenuButton.BUTTON_ID_HELP:
                        mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(0, core.getApp().gPartnerCharId));
                        mMessageWindow.startMessage();
                        break;
                    case MenuButton.BUTTON_ID_OPTION:
                        mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(3, core.getApp().gPartnerCharId));
                        mMessageWindow.startMessage();
                        break;
                    }
                    break;
                default:
                    ret = false;
                    break;
                }
            }
            break;
        default:
            // Events from unknown ids are reported as unhandled.
            ret = false;
            break;
        }

        return ret;
    }

    @Override
    protected boolean onKeyDown(int key) {
        boolean ret = false;

        // Rejects all keys in the return, request, dialog and end states.
        if (!isAcceptableUserInput()) {
            return false;
        }

        switch (key) {
        // Key 0 is consumed with no effect.
        case 0:
            ret = true;
            break;
        case 1:
            if (getPc() == PC_PROC) {
                joinPc(PC_RETURN);
            } else {
                // Reached from the other accepted states, PC_START or a debug page: all player,
                // system and partner data is saved, then the menu components are re-enabled and
                // shown before returning to PC_PROC.
                core.getApp().getSystemData().savePlayerData();
                core.getApp().getSystemData().saveSystemData();
                core.getApp().getPartnerData().savePartnerData();
                core.getApp().getPartnerData().savePartnerSystemData();

                mMenuChara.enable(true);
                mMenuButton.enable(true);
                mMessageWindow.enable(true);
                mMenuChara.visible(true);
                mMenuButton.visible(true);
                mMessageWindow.visible(true);

                gotoPc(PC_PROC);
            }
            ret = true;
            break;
        default:
            break;
        }

        return ret;
    }

    private void updateIdleTimer() {
        // Only frames with no active touch count, so holding a finger pauses the timer without
        // resetting it.
        if (core.getTouchCount() == 0) {
            mIdleTime++;

            // 30フレームで1秒
            if ((mIdleTime / 30) > IDLE_TIME) {
                int leaveMes = Util.getRand(LEAVE_MES_NUM);
                // A repeat of the idle message on show is skipped, but the timer is still reset,
                // so the next try comes after another full interval. Touches only pause the count;
                // only a selection in onEvent resets it.
                if (leaveMes != mLeaveMesType) {
                    mLeaveMesType = leaveMes;
                    // Entry leaveMes + 4 with the partner id, the same lookup shape as the button
                    // lines.
                    mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(leaveMes + 4, core.getApp().gPartnerCharId));
                    mMessageWindow.startMessage();
                }

                mIdleTime = 0;
            }
        }
    }

    private boolean isAcceptableUserInput() {
        // PC_START, PC_PROC and the two debug states are the ones that accept keys.
        if ( getPc() == PC_RETURN
        	|| getPc() == PC_END
        	 || getPc() == PC_WAITING
        	 || getPc() == PC_FLAG_INIT
        	 || getPc() == PC_FLAG
        	 || getPc() == PC_FLAG_ERROR_INIT
        	 || getPc() == PC_FLAG_ERROR
        	 || getPc() == PC_CLOSED_RALLY ) {
            return false;
        }

        return true;
    }

    // 号数を更新
    private void setWeeklyFlag() {
    	AppMain app = core.getApp();

        // 結果のセット
        String[] receiveStrList = app.gNetwork.getResponseDataToStringArray();
        // Response entries used: 1 book number, 2 name, 3 and 4 ranking dates, 5 clear flag; entry
        // 0 is not read. A non-numeric number makes parseInt throw NumberFormatException, and
        // fewer than six entries throws ArrayIndexOutOfBoundsException.
        int bookIdx = Integer.parseInt(receiveStrList[1]);
        String bookName = receiveStrList[2];
        String startRankingDate = receiveStrList[3];
        String endRankingDate = receiveStrList[4];
        int flag = Integer.parseInt(receiveStrList[5]);
        // Read before setBookNumber overwrites it, so a saved rally is deleted only when the issue
        // changes; e.g. old 3, new 4 with data deletes it, old 4, new 4 keeps it.
        int oldBookIdx = app.getRallyData().getBookNumber();

        // 号数の設定
        if (bookIdx <= 0) {
            // A closed rally leaves the stored number, name, dates and save untouched.
            core.getApp().gIsClosedRally = true;
        } else {
            app.getRallyData().setBookNumber(bookIdx);
            if (app.getRallyData().isHaveData() == true && oldBookIdx != bookIdx) {
                core.getApp().getRallyData().delete();
            }

            // Checks the number as stored back after setBookNumber.
            if (app.getRallyData().getBookNumber() <= 0) {
                core.getApp().gIsClosedRally = true;
                Log.i("[PhaseLoading] 大会は開催されていない");
            } else {
                app.getRallyData().setBookName(bookName);
                app.getRallyData().setDateRankingStart(startRankingDate);
                app.getRallyData().setDateRankingEnd(endRankingDate);
                // Name and dates are saved before the clear flag is set below.
                app.getRallyData().save();

                // 大会のクリアフラグをセットする
                app.getRallyData().setClearFlag((flag != 0) ? true : false);

                if (flag == 1) {
                	Log.i("[PhaseLoading] 大会はすでにクリア済み");
                }

                // 大会開催中
                app.gIsClosedRally = false;
            }
        }
    }

    /* インターフェース */
    @Override
    public void onConnectEnded(int connectId) {
        Log.v("[PhaseLoading::onConnectEnded]");

        AppMain app = core.getApp();
        // connectId is not checked, so any finished request moves the state; success lets PC_FLAG
        // read the response, and an error shows the update-failed dialog.
        if (!app.gNetwork.isError()) {
            Log.v("[PhaseLoading::onConnectEnded] 通信成功！");
            // 号数を設定する
            joinPc(PC_FLAG);
        } else {
            Log.v("[PhaseLoading::onConnectEnded] 通信がキャンセルされました");
            joinPc(PC_FLAG_ERROR_INIT);
        }
    }

    @Override
    protected void onSuspend() {
        // onResume reopens and plays the menu track, as onOpen and PC_START do.
        core.stopBgm();
    }

    @Override
    protected void onResume() {
        core.openSound(AppMain.SND_BGM, "bgm_menu_top.ogg");
        core.getApp().playBgm(AppMain.SND_BGM);
    }
}
