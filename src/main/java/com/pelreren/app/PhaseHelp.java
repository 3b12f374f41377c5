/*
 * Runs the help screen: onOpen loads two caption images and the help text table into a DataFrame,
 * adds a full-screen background, a button menu and a message window, and opens the menu BGM.
 * onProc starts the BGM once at PC_INIT and then idles in PC_PROC. onEvent switches between the
 * button menu and the message window, filling the window with the DB string for the chosen button,
 * and goes back to the menu phase on the return button. onDrawOverlay draws the caption over the
 * components each frame, using the slice IDs that mDf holds until onClose releases it.
 */
package com.pelreren.app;

import com.pelreren.app.component.GeneralBack;
import com.pelreren.app.component.menu.HelpButton;
import com.pelreren.app.component.menu.HelpMessageWindow;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

/*
 * ヘルプ
 *
 */
public class PhaseHelp extends PhaseBase {
    // プログラムカウンタ
    private final int PC_INIT = 0;
    private final int PC_PROC = 1;
    private final int PC_RETURN = 2;

    // 定数
    private final int DF_IMG_START = 0;
    private final int DF_IMG_CAPTION = DF_IMG_START + 0;
    private final int DF_IMG_CAPTION_BG = DF_IMG_START + 1;
    private final int DF_IMG_END = DF_IMG_START + 2;
    /**
     * DB slots follow the image slots, so DF_DB_HELP is 2 here; DF_DB_MAX of 3 must cover every
     * slot index up to it.
     */
    private final int DF_DB_START = DF_IMG_END;
    private final int DF_DB_HELP = DF_DB_START + 0;
    private final int DF_DB_MAX = 3; // データ枠数

    private final int POS_X_CAPTION_BG = 1;
    private final int POS_Y_CAPTION_BG = 2;
    private final int POS_X_CAPTION = 64;
    private final int POS_Y_CAPTION = 40;

    // --- メンバ変数 --- //

    private DataFrame mDf = null;
    private GeneralBack mBack = null;
    private HelpButton mHelpButton = null;
    private HelpMessageWindow mMesWindow = null;


    /**
     * フェーズ開始時のイベントを処理します。
     */
    @Override
    protected void onOpen() {
        Log.i("[PhaseHelp::onOpen]");
        core.stopBgm();

        // データ読み込み
        mDf = new DataFrame(core, core.getApp().getDataCache());
        // Reserves DF_DB_MAX slots before any loadData call; the three loadData calls below fill
        // slots 0, 1 and 2.
        mDf.init(DF_DB_MAX);

        // Back
        mBack = new GeneralBack();
        add(mBack);
        mBack.setPos(0, 0, getWidth(), getHeight());
        // The background is drawn but disabled, while the button menu below is enabled.
        mBack.enable(false);
        mBack.visible(true);

        // ヘルプボタン選択
        mHelpButton = new HelpButton();
        add(mHelpButton);
        mHelpButton.setPos(0, 0, getWidth(), getHeight());
        mHelpButton.enable(true);
        mHelpButton.visible(true);
        mHelpButton.setEventId(EventIdConfig.EVENT_ID_HELP_MENU_BUTTON); // ボタン選択イベント

        // メッセージウィンドウ（画面外から開始）
        mMesWindow = new HelpMessageWindow();
        add(mMesWindow);
        mMesWindow.setPos(640, 0, getWidth(), getHeight());
        // Stays disabled and hidden until a button is decided; onEvent then shows it and hides the
        // menu, and its return event brings the menu back.
        mMesWindow.enable(false);
        mMesWindow.visible(false);
        mMesWindow.setEventId(EventIdConfig.EVENT_ID_HELP_MESSAGE_WINDOW); // メッセージウィンドウイベント

        // ビジュアルセット
        mDf.loadData(DF_IMG_CAPTION, 1, "if_howto_00");
        mDf.loadData(DF_IMG_CAPTION_BG, 1, "if_general_00");

        // DBのロード
        mDf.loadData(DF_DB_HELP, 3, "db_help");

        // Only opens the BGM; playback starts in onProc at PC_INIT.
        core.openSound(AppMain.SND_BGM, "bgm_menu_sub.ogg");

        // Sets the step to PC_INIT so the first onProc call starts playback.
        joinPc(PC_INIT);
    }

    /**
     * フェーズ終了時のイベントを処理します。
     */
    @Override
    protected void onClose() {
        Log.i("[PhaseHelp::onClose]");

        // データ解放
        if (mDf != null) {
            // Releases the loaded images and DB; onDrawOverlay reads slice IDs through mDf, so
            // drawing needs it loaded.
            mDf.release();
            mDf = null;
        }

        // Back
        if (mBack != null) {
            // The components are only dereferenced here; they were registered with add() and are
            // not removed in this method.
            mBack = null;
        }

        // ヘルプボタン選択
        if (mHelpButton != null) {
            mHelpButton = null;
        }

        // メッセージウィンドウ
        if (mMesWindow != null) {
            mMesWindow = null;
        }
    }

    /**
     * アクティブフェーズのキーダウンイベントを処理します。
     * @param key キー種別
     * @return 処理が行われた場合は true、デフォルト処理が行われるべき場合は false
     */
    @Override
    protected boolean onKeyDown(int key) {
        // Key code 1 is consumed with no action, so its default handling never runs; every other
        // key returns false.
        switch (key) {
        case 1:
            return true;
        }

        return false;
    }

    /**
     * フェーズのスタック処理を実行します。
     * @param pc プログラムカウンタ
     */
    @Override
    protected void onProc(int pc) {
        switch (pc) {
        case PC_INIT:
            core.getApp().playBgm(AppMain.SND_BGM);
            // Moves on after one call so the BGM starts once; PC_PROC does nothing and the phase
            // then waits for component events.
            joinPc(PC_PROC);
            break;

        case PC_PROC:
            break;

        case PC_RETURN:
            // Same transition and target as the return button in onEvent.
            core.setTransition(0, 20);
            changePhase(AppMain.PHASE_MENU);
            break;
        }
    }

    /**
     * フェーズの描画を行います。
     * @param g Graphicsクラスのインスタンス
     * @param pc プログラムカウンタ
     */
    @Override
    protected void onDraw(Graphics g, int pc) {
    }

    /**
     * フェーズの上位の描画を行います。
     * @param g Graphicsクラスのインスタンス
     * @param pc プログラムカウンタ
     */
    @Override
    protected void onDrawOverlay(Graphics g, int pc) {
        DataCache dc = core.getApp().getDataCache();

        // Both IDs come from the slots loaded in onOpen.
        Slice bgSlice = dc.getSlice(mDf.getId(DF_IMG_CAPTION_BG));
        Slice capSlice = dc.getSlice(mDf.getId(DF_IMG_CAPTION));

        // Background frame 1 is drawn first so caption frame 0 lands on top of it.
        bgSlice.drawAnime(g, 1, POS_X_CAPTION_BG, POS_Y_CAPTION_BG, 0, false);

        capSlice.drawAnime(g, 0, POS_X_CAPTION, POS_Y_CAPTION, 0, false);
    }

    @Override
    protected void onSuspend() {
        // Stops playback; onResume reopens the sound before playing again.
        core.stopBgm();
    }

    @Override
    protected void onResume() {
        // Reopens the BGM file and plays it, matching the open in onOpen and the play at PC_INIT.
        core.openSound(AppMain.SND_BGM, "bgm_menu_sub.ogg");
        core.getApp().playBgm(AppMain.SND_BGM);
    }

    /**
     * 登録されたコンポーネントからの処理を行います。
     * @param eventId コンポーネントから送出されたイベントID
     * @param wParam Word パラメータ
     * @param lParam Long パラメータ
     * @return 処理を行った場合はtrue、デフォルトの処理を行う場合はfalse
     */
    @Override
    protected boolean onEvent(int eventId, int wParam, int lParam) {
        switch (eventId) {
        case EventIdConfig.EVENT_ID_HELP_MENU_BUTTON:
            switch (wParam) {
            case HelpButton.EVENT_DECIDE:
                // ヘルプボタンが選択された
                mHelpButton.hidden();

                // メッセージウィンドウ表示
                core.getApp().playSe(AppMain.SND_SE_OK);
                // The selected button ID is used as the row index into the help DB, with column 0
                // holding the text; e.g. button 2 shows row 2, column 0, and the ID is passed to
                // the window along with the string.
                int mesId = mHelpButton.getSelectButtonId();
                String str = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_HELP)).getStr(mesId, 0);
                mMesWindow.setMessage(mesId, str);
                mMesWindow.show();
                break;

            case HelpButton.EVENT_RETURN:
                // 戻るボタンが選択された
                core.getApp().playSe(AppMain.SND_SE_CANCEL);
                // Returns to the menu with transition(0, 20), the same as PC_RETURN.
                core.setTransition(0, 20);
                changePhase(AppMain.PHASE_MENU);
                break;
            }
            break;

        case EventIdConfig.EVENT_ID_HELP_MESSAGE_WINDOW:
            switch (wParam) {
            case HelpMessageWindow.EVENT_RETURN:
                // 戻るが押された
                core.getApp().playSe(AppMain.SND_SE_CANCEL);
                // Brings back the button menu that EVENT_DECIDE hid.
                mHelpButton.show();
                break;
            }
            break;

        default:
            // Unknown event IDs fall through to default handling; a known ID with an unmatched
            // wParam still returns true.
            return false;
        }

        return true;
    }
}
