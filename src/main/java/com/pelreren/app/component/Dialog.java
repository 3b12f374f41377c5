/*
 * A modal message box with OK, yes/no or trial buttons. show() starts a per-frame state sequence:
 * fade in, wait for a tap in PC_MAIN, fade out, then send one result event and hide itself. The
 * text is given directly or read from the dialog database loaded in onOpen, so setDialog(int, int)
 * needs the component opened first. Tap hit tests and button drawing use fixed screen coordinates,
 * while the panel and text follow the component offset.
 */
package com.pelreren.app.component;

import com.pelreren.app.AppMain;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

/**
 * ダイアログパーツクラス
 */
public class Dialog extends Component {
    public static final int EVENT_YES = 0;
    public static final int EVENT_NO = 1;
    public static final int EVENT_OK = 2;

    public static final int TYPE_OK = 0;
    public static final int TYPE_YESNO = 1;
    public static final int TYPE_TRIAL = 2;

    // パラメータ
    private final int PC_START_INIT = 0;
    private final int PC_START = 1;
    private final int PC_MAIN_INIT = 2;
    private final int PC_MAIN = 3;
    private final int PC_ENTER_INIT = 4;
    private final int PC_ENTER = 5;
    private final int PC_END = 6;

    private final int DF_IMG_START = 0;
    private final int DF_IMG_BG = 0;
    private final int DF_IMG_MAX = 0 + 1;

    /**
     * Database slots follow the image slots in the same DataFrame, so DF_DB_DIALOG is 1 and DF_MAX
     * is 2.
     */
    private final int DF_DB_START = DF_IMG_MAX;
    private final int DF_DB_DIALOG = 0 + DF_DB_START;
    private final int DF_DB_MAX = 1 + DF_DB_START;

    private final int DF_MAX = DF_DB_MAX;

    private final int BTN_ID_YES = 0;
    private final int BTN_ID_NO = 1;
    private final int BTN_ID_OK = 2;

    private final int POS_X_COMPONENT = 40;
    private final int POS_Y_COMPONENT = 314;
    private final int COMPONENT_WIDTH = 560;
    private final int COMPONENT_HEIGHT = 304;

    private final int POS_X_OK_BTN = 320;
    private final int POS_X_YES_BTN = 204;
    private final int POS_X_NO_BTN = 436;
    private final int BUTTON_WIDTH = 152;
    private final int BUTTON_HEIGHT = 60;
    private final int BUTTON_W_HALF = BUTTON_WIDTH / 2;
    private final int BUTTON_H_HALF = BUTTON_HEIGHT / 2;

    private final int POS_Y_BUTTON = 540;

    // trial用座標
    private final int POS_X_SEGA_BTN = 190;
    private final int POS_X_NOT_GO = 450;
    private final int TRIAL_BTN_WIDTH = 208;
    private final int TRIAL_BTN_W_HALF = TRIAL_BTN_WIDTH / 2;

    private final int POS_Y_OFFSET_MES = 85;

    private final int BACK_ALPHA = 119;
    private final int BACK_COLOR = 0x1E110C;

    private int mMedalId;

    private DataFrame mDf = null;   /** データフレーム */

    private String mText = "";      /** 表示するテキスト */
    private Slice mMedalSlice = null; /** メダルの画像用のスライス */
    private int mType;          /** ダイアログタイプ　OK=0, はい・いいえ=1, trial=2 */
    private int mAlpha;         /** Windowのアルファ値 */
    /**
     * A value of -1 after show() means no button was chosen yet, so none is drawn with the chosen
     * frame.
     */
    private int mPushBtnIdx;    /** タップされたボタンを判断するインデックス */
    private boolean mIsDrawMedal = false; /** trueで描画をする*/
    private boolean mIsDrawLeft = false;  /** テキストを左寄せで描画するかどうか*/

	/*基本関数*/
    @Override
    protected void onOpen() {
        Log.i("[Dialog::onOpen]");

        setPos(POS_X_COMPONENT, POS_Y_COMPONENT, COMPONENT_WIDTH, COMPONENT_HEIGHT);

		/*データフレーム生成*/
        mDf = new DataFrame(core, core.getApp().getDataCache());
        mDf.init(DF_MAX);

        mDf.loadData(DF_IMG_BG, 1, "if_common_00");
        mDf.loadData(DF_DB_DIALOG, 3, "db_dialog");

    }

    @Override
    protected void onClose() {
        Log.i("[Dialog::onClose]");

        if(mDf != null){
            mDf.release();
            mDf = null;
        }
    }

    @Override
    protected void onProc(int pc) {
        switch(pc) {
            case PC_START_INIT:
                mAlpha = 0;
                joinPc(PC_START);
                break;
            case PC_START:
                if(mAlpha < 240) {
                    // Each step adds a fifth of the remaining distance to 255, plus 1: 0, 52, 93,
                    // 126 and so on. After twelve steps it reaches 240, then it snaps to 255.
                    mAlpha += ((255 - mAlpha) / 5) + 1;
                } else {
                    mAlpha = 255;
                    gotoPc(PC_MAIN_INIT);
                }
                break;
            case PC_MAIN_INIT:
                joinPc(PC_MAIN);
                break;
            case PC_ENTER_INIT:
                mAlpha = 255;
                joinPc(PC_ENTER);
                break;
            case PC_ENTER:
                if(mAlpha > 16) {
                    // The fade-out mirrors the fade-in, 255, 203, 162 and so on, each step
                    // removing a fifth plus 1 until 16 or less, then 0.
                    mAlpha -= ((0 + mAlpha) / 5) + 1;
                } else {
                    mAlpha = 0;
                    gotoPc(PC_END);
                }
                break;
            // The medal and left-alignment flags are cleared here, so they must be set again
            // before each showing.
            case PC_END:
                // 解放
                mIsDrawMedal = false;
                mIsDrawLeft = false;

                if(mType == TYPE_OK) {
                    sendEvent(EVENT_OK);
                } else {
                    // TYPE_YESNO and TYPE_TRIAL both map to yes/no events; any index other than
                    // BTN_ID_YES counts as no.
                    if(mPushBtnIdx == BTN_ID_YES){
                        sendEvent(EVENT_YES);
                    } else {
                        sendEvent(EVENT_NO);
                    }
                }
                hidden();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDraw(Graphics g, int pc, int ox, int oy) {
        // スライス取得
        DataCache dc = core.getApp().getDataCache();
        Slice slice = dc.getSlice(mDf.getId(DF_IMG_BG));

        // 透過背景
        g.setAlpha(BACK_ALPHA);
        g.setColor(BACK_COLOR);
        // The dim overlay is drawn at 0,0 over the whole 640x960 screen, ignoring ox and oy,
        // behind the panel.
        g.fillRect(0,0,640,960);

        // ダイアログパーツ背景
        g.setAlpha(mAlpha);
        // The panel and everything drawn after it use the fading alpha. Alpha is restored to 255
        // at the end so later drawing is unaffected.
        slice.drawAnime(g, 1, ox, oy, 0, false);

        // テキスト
        g.setColor(0x000000);
        if(mIsDrawLeft) {
            // Left-aligned text starts 30 px in from the panel edge and 17 px higher than the
            // centred text.
            core.drawWrapString(g, mText, ox + 30, oy + getHeight() / 2 - POS_Y_OFFSET_MES - 17, getWidth(), getHeight(), 17, 0, '\n');
        } else {
            core.drawWrapString(g, mText, ox + getWidth() / 2, oy + getHeight() / 2 - POS_Y_OFFSET_MES, getWidth(), getHeight(), 68, 0, '\n');
        }

        // ボタン
        switch (mType) {
            case TYPE_OK:
                // Buttons are drawn at screen coordinates. The button stored in mPushBtnIdx gets 1
                // instead of 0 in the int argument before the last, so it shows a different frame
                // during the fade-out.
                slice.drawAnime(g, 4, POS_X_OK_BTN, POS_Y_BUTTON, mPushBtnIdx == BTN_ID_OK ? 1 : 0, false);
                break;
            case TYPE_YESNO:
                slice.drawAnime(g, 2, POS_X_YES_BTN, POS_Y_BUTTON, mPushBtnIdx == BTN_ID_YES ? 1 : 0, false);
                slice.drawAnime(g, 3, POS_X_NO_BTN, POS_Y_BUTTON, mPushBtnIdx == BTN_ID_NO ? 1 : 0, false);
                break;
            case TYPE_TRIAL:
                slice.drawAnime(g, 8, POS_X_SEGA_BTN, POS_Y_BUTTON, mPushBtnIdx == BTN_ID_YES ? 1 : 0, false);
                slice.drawAnime(g, 9, POS_X_NOT_GO, POS_Y_BUTTON, mPushBtnIdx == BTN_ID_NO ? 1 : 0, false);
                break;
        }

        // メダル描画
        if(mIsDrawMedal) {
            // Whenever setMedal has enabled drawing, mMedalSlice must have been set through
            // setMedalSlice, or this call fails on null.
            mMedalSlice.drawAnime(g, 17, ox + 28, oy - 2, mMedalId, false);
        }

        g.setAlpha(255);
    }

	/*タップイベント*/
    @Override
    protected boolean onTap(int px, int py) {
        boolean ret = false;

        // Taps are only taken in PC_MAIN, so taps during the fades are ignored and one choice is
        // made per showing.
        if(getPc() == PC_MAIN) {
            // タップ座標を画面座標に変換して判定
            int sx = px + POS_X_COMPONENT;
            int sy = py + POS_Y_COMPONENT;
            switch (mType) {
                case TYPE_OK:
                    if(Util.isHit(sx, sy, POS_X_OK_BTN - BUTTON_W_HALF, POS_Y_BUTTON - BUTTON_H_HALF, POS_X_OK_BTN + BUTTON_W_HALF, POS_Y_BUTTON + BUTTON_H_HALF)) {
                        core.getApp().playSe(AppMain.SND_SE_OK);
                        mPushBtnIdx = BTN_ID_OK;
                        joinPc(PC_ENTER_INIT);
                        ret = true;
                    }
                    break;
                case TYPE_YESNO:
                    if(Util.isHit(sx, sy, POS_X_YES_BTN - BUTTON_W_HALF, POS_Y_BUTTON - BUTTON_H_HALF, POS_X_YES_BTN + BUTTON_W_HALF, POS_Y_BUTTON + BUTTON_H_HALF)) {
                        core.getApp().playSe(AppMain.SND_SE_OK);
                        mPushBtnIdx = BTN_ID_YES;
                        joinPc(PC_ENTER_INIT);
                        ret = true;
                    } else if(Util.isHit(sx, sy, POS_X_NO_BTN - BUTTON_W_HALF, POS_Y_BUTTON - BUTTON_H_HALF, POS_X_NO_BTN + BUTTON_W_HALF, POS_Y_BUTTON + BUTTON_H_HALF)) {
                        core.getApp().playSe(AppMain.SND_SE_CANCEL);
                        mPushBtnIdx = BTN_ID_NO;
                        joinPc(PC_ENTER_INIT);
                        ret = true;
                    }
                    break;
                case TYPE_TRIAL:
                    // Trial buttons use the wider 208 px hit box, centred on x 190 and x 450.
                    if(Util.isHit(sx, sy, POS_X_SEGA_BTN - TRIAL_BTN_W_HALF, POS_Y_BUTTON - BUTTON_H_HALF, POS_X_SEGA_BTN + TRIAL_BTN_W_HALF, POS_Y_BUTTON + BUTTON_H_HALF)) {
                        core.getApp().playSe(AppMain.SND_SE_OK);
                        mPushBtnIdx = BTN_ID_YES;
                        joinPc(PC_ENTER_INIT);
                    } else if(Util.isHit(sx, sy, POS_X_NOT_GO - TRIAL_BTN_W_HALF, POS_Y_BUTTON - BUTTON_H_HALF, POS_X_NOT_GO + TRIAL_BTN_W_HALF, POS_Y_BUTTON + BUTTON_H_HALF)) {
                        core.getApp().playSe(AppMain.SND_SE_CANCEL);
                        mPushBtnIdx = BTN_ID_NO;
                        joinPc(PC_ENTER_INIT);
                        ret = true;
                    }
                default:
                    break;
            }
        }

        return ret;
    }

    /*外部用セッター関数*/

    /**
     * ダイアログを表示する
     */
    public void show() {
        mPushBtnIdx = -1;	// 表記上リセット処理
        enable(true);
        visible(true);
        // Restarting at PC_START_INIT resets alpha to 0, so every showing fades in from
        // transparent.
        joinPc(PC_START_INIT);
    }

    /**
     * ダイアログのステータスを無効にする
     */
    public void hidden() {
        enable(false);
        visible(false);
    }

    /**
     * ダイアログのステータスを取得する
     * @return
     */
    public boolean isShow() {
        return isVisible() && isEnable();
    }

    /**
     * 個別指定のテキストを使用する場合
     * @param text
     * @param type
     */
    public void setDialog(String text, int type) {
        // Only stores the values; call before show(), since onDraw and onTap read them every
        // frame.
        mType = type;
        mText = text;
    }

    /**
     * データベースから取得したテキストを使用する場合
     * @param mesId
     * @param type
     */
    public void setDialog(int mesId, int type) {
        mType = type;
        // Requires onOpen, which loads the dialog database into slot DF_DB_DIALOG of mDf.
        mText = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DIALOG)).getStr(mesId, 0);
    }

    /**
     * メダルを挿入するかどうかをセットする (type，"0"以外で表示！)
     * ex) "if_common_17"  setMedal("1")
     */
    public void setMedal(String type) {
        // A null type throws here, and a value other than "0" that is not an integer throws
        // NumberFormatException from parseInt.
        if(type.equals("0")) {
            mIsDrawMedal = false;
        } else {
            mIsDrawMedal = true;
            mMedalId = Integer.parseInt(type);
        }
    }

    /**
     * メダルの画像を指定
     * @param medalSlice
     */
    public void setMedalSlice(Slice medalSlice) {
        mMedalSlice = medalSlice;
    }

    /**
     * テキスト表示位置を変更する
     * @param isLeft
     */
    public void drawableLeftAligne(boolean isLeft) {
        mIsDrawLeft = isLeft;
    }
}
