/*
 * Shows a sliding panel where the player picks a new partner from three selectable frames, then
 * runs the change animation and stores the result. onOpen loads the sprite sheets and message
 * table, builds the message window and three frames, and parks the panel in PC_CLOSE. show()
 * starts a slide in from x=640, and onProc moves the panel with mMover until it arrives; then it
 * opens the frames to touch and enters PC_OPEN. A frame raises select, decide, effect and change
 * events in turn through onEvent, which moves through PC_ANIME_WAIT and back to PC_OPEN, where the
 * next touch returns. hidden() slides the panel out, and PC_CLOSE_MOVE hides everything.
 * setEffectManager must be called before a frame reports its effect event.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.AppMain;
import com.pelreren.app.DbH;
import com.pelreren.app.EventIdConfig;
import com.pelreren.app.component.EffectManager;
import com.pelreren.app.component.SmallMessageWindow;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Db;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PartnerChangeWindow extends Component {

    public static final int EVENT_RETURN = 0;

    public static final int EVENT_CHANGE = 1;

    public static final int EVENT_EXPLANATION = 2;

    /**
     * Phase values passed to joinPc and dispatched in onProc; PC_ANIME_WAIT has no per-update work
     * and only waits for frame events.
     */
    private final int PC_OPEN_MOVE = 0;

    private final int PC_OPEN = 1;

    private final int PC_ANIME_WAIT = 2;

    private final int PC_CLOSE_MOVE = 3;

    private final int PC_CLOSE = 4;

    /**
     * Slot layout of mDf: image sheets use slots 0 to 3 and the message table follows at 4, so
     * init(DF_DB_MAX) reserves five slots.
     */
    private final int DF_IMG_START = 0;
    private final int DF_IMG_CAPTION_BG = 0;
    private final int DF_IMG_IF = 1;
    private final int DF_IMG_CHARA_1 = 2;
    private final int DF_IMG_CHARA_2 = 3;
    private final int DF_IMG_MAX = 4;
    private final int DF_DB_START = DF_IMG_MAX;
    private final int DF_DB_MESSAGE = DF_DB_START + 0;
    private final int DF_DB_MAX = DF_DB_START + 1;

    /**
     * Layout coordinates are local to the panel; drawing adds the ox/oy origin so the art follows
     * the slide.
     */
    private final int POS_X_CAPTION_BG = 1;
    private final int POS_Y_CAPTION_BG = 2;

    private final int POS_X_CAPTION = 320;
    private final int POS_Y_CAPTION = 80;

    private final int POS_X_BUTTON_RETURN = 36;
    private final int POS_Y_BUTTON_RETURN = 632;
    private final int WIDTH_BUTTON_RETURN = 152;
    private final int HEIGHT_BUTTON_RETURN = 152;

    private final int POS_X_BUTTON_EXPLAIN = 408;
    private final int POS_Y_BUTTON_EXPLAIN = 611;
    private final int WIDTH_BUTTON_EXPLAIN = 200;
    private final int HEIGHT_BUTTON_EXPLAIN = 160;

    private final int POS_X_MESSAGE_WINDOW = 0;
    private final int POS_Y_MESSAGE_WINDOW = 768;
    private final int MESSAGE_WINDOW_HEIGHT = 192;

    /**
     * Frame i is centred at x = 120 + 200*i, y = 400, so the three centres are 120, 320 and 520;
     * addChangeCharacterEffect reuses these centres.
     */
    private final int FRAME_NUM_MAX = 3;

    private final int POS_X_FRAME = 120;
    private final int POS_Y_FRAME = 400;
    private final int FRAME_SPACE = 200;

    /**
     * Idle limit compared against mIdleTimer / 30, so an idle message fires once the counter
     * reaches 630 (630 / 30 = 21 > 20).
     */
    private final int IDLE_TIMER = 20;


    // 描画アイテム
    private DataFrame mDf;

    // 制御アイテム
    private Mover mMover;

    /**
     * Three frames built in onOpen; each is given a character index in show() and the event id
     * EVENT_ID_PARTNER_CHANGE_FRAME_01 + i.
     */
    private PartnerSelectFrame[] mSelectFrame;

    private SmallMessageWindow mMessageWindow;

    private EffectManager mEffectManager;


    private boolean mIsPushReturnBtn;

    private boolean mIsPushExplanation;

    /**
     * True from a confirmed decide until the change event; while set, isAcceptableUserInput
     * rejects all touch and key input.
     */
    private boolean mIsAnimeFrame;

    /**
     * Set after a change completes, so the next tap, flick or pan end sends EVENT_RETURN wherever
     * it lands.
     */
    private boolean mIsWaitTouchReturn;

    /**
     * Counts updates in PC_OPEN with no touch on screen; any touch resets it to zero.
     */
    private int mIdleTimer;

    private boolean mIsUpdateIdleTimer;

    /**
     * External gate set through touchable(); when false, no touch or key input is accepted in any
     * phase.
     */
    private boolean mIsTouch;

    /**
     * Index of the last frame that reported a select, or -1 until one does; the explanation event
     * and the getter methods depend on it.
     */
    private int mSelectIdx;


    /**
     * コンストラクタ
     */
    public PartnerChangeWindow() {
        mDf                   = null;
        mMover                = null;
        mSelectFrame          = null;
        mMessageWindow        = null;
        mEffectManager        = null;
        mIsPushReturnBtn      = false;
        mIsPushExplanation    = false;
        mIsAnimeFrame         = false;
        mIsWaitTouchReturn    = false;
        mIdleTimer            = 0;
        mIsUpdateIdleTimer    = false;
        mIsTouch              = false;
        mSelectIdx            = 0;
    }

    @Override
    protected void onOpen() {
        Log.i("[PartnerChangeWindow::onOpen]");
        // 画像データのロード
        mDf = new DataFrame(core, core.getApp().getDataCache());
        // Reserves all five slots, image and message table alike, before any loadData call fills
        // them.
        mDf.init(DF_DB_MAX);
        mDf.loadData(DF_IMG_CAPTION_BG, 1 , "if_general_00");
        mDf.loadData(DF_IMG_IF,         1 , "if_partner_date_00");
        mDf.loadData(DF_IMG_CHARA_1,    1 , "if_partner_date_01");
        mDf.loadData(DF_IMG_CHARA_2,    1 , "if_partner_date_02");
        mDf.loadData(DF_DB_MESSAGE,     3 , "db_partner_change");

        // 移動アイテムの初期化
        mMover = new Mover();
        mMover.init();
        // 吹き出しウィンドウの初期設定
        mMessageWindow = new SmallMessageWindow();
        this.add(mMessageWindow);
        // The message window sits below the 768-pixel content area and stays disabled and hidden
        // until show() and the end of the slide-in.
        mMessageWindow.setPos(POS_X_MESSAGE_WINDOW, POS_Y_MESSAGE_WINDOW, 640, MESSAGE_WINDOW_HEIGHT);
        mMessageWindow.enable(false);
        mMessageWindow.visible(false);
        mMessageWindow.setChracterId(core.getApp().gPartnerCharId);
        // 選択枠の初期設定
        mSelectFrame = new PartnerSelectFrame[FRAME_NUM_MAX];
        for(int i=0; i<FRAME_NUM_MAX; ++i) {
            mSelectFrame[i] = new PartnerSelectFrame();
            this.add(mSelectFrame[i]);
            // Subtracting half the frame size turns the centre (120 + 200*i, 400) into the
            // top-left corner that setPos expects; for i=1 the centre x is 320.
            mSelectFrame[i].setPos(POS_X_FRAME + (FRAME_SPACE * i) - (PartnerSelectFrame.FRAME_WIDTH / 2),
                                   POS_Y_FRAME - (PartnerSelectFrame.FRAME_HEIGHT / 2),
                                   PartnerSelectFrame.FRAME_WIDTH,
                                   PartnerSelectFrame.FRAME_HEIGHT);
            // Frames take the IF sheet and the CHARA_2 sheet, with null in the middle slot.
            mSelectFrame[i].setSlice(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)),
                                     null,
                                     core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CHARA_2)));
            mSelectFrame[i].enable(false);
            mSelectFrame[i].visible(false);
            // The event id tells onEvent which frame spoke: frame 0 uses FRAME_01, and the other
            // two use FRAME_01 plus 1 and plus 2.
            mSelectFrame[i].setEventId(EventIdConfig.EVENT_ID_PARTNER_CHANGE_FRAME_01 + i);
        }

        // Starts closed, so the panel stays idle until show() is called; mSelectIdx = -1 marks
        // that no frame is selected.
        joinPc(PC_CLOSE);
        mIsUpdateIdleTimer = true;
        mSelectIdx = -1;
    }

    @Override
    protected void onClose() {
        Log.i("[PartnerChangeWindow::onClose]");
        // 画像データの開放
        if (mDf!=null) {
            mDf.release();
            mDf = null;
        }
        // 移動の開放
        if (mMover!=null) {
            mMover.release();
            mMover = null;
        }
        // メッセージウィンドウの開放
        if (mMessageWindow != null) {
            mMessageWindow = null;
        }
        // 選択枠の開放
        for (int i=0; i<mSelectFrame.length; ++i) {
            mSelectFrame[i] = null;
        }
        mSelectFrame = null;
    }

    @Override
    protected void onProc(int pc) {
        switch(pc) {
        // Slide-in: setPos runs after each mover update so the panel tracks the mover. Only on
        // arrival are the frames made touchable and the first message started, so nothing can be
        // picked while the panel moves.
        case PC_OPEN_MOVE:
            // 移動更新
            if (mMover.update() == false) {
                // 移動完了
                for(int i=0; i<FRAME_NUM_MAX; ++i) {
                    mSelectFrame[i].touchable(true);
                }
                mMessageWindow.enable(true);
                mMessageWindow.startMessage();
                joinPc(PC_OPEN);
            }
            setPos(mMover.getX(), mMover.getY(), 640, 960);
            break;
        case PC_OPEN:
            // アイドルタイマーの更新
            if (core.getTouchCount() == 0) {
                if (mIsUpdateIdleTimer) {
                    mIdleTimer++;
                    // Example: with no touch for 630 updates, 630 / 30 = 21 exceeds 20, so a
                    // random idle line is shown and counting restarts from zero.
                    if ((mIdleTimer / 30) > IDLE_TIMER) {
                        setMessage();
                        mIdleTimer = 0;
                    }
                }
            } else {
                mIdleTimer = 0;
            }
            // リターンボタン押下チェック
            if (isAcceptableUserInput()) {
                // The key check uses the same input gate as touches, so a press during a slide or
                // animation, or while the message is still playing, is ignored.
                if (core.getKeyCount(1) > 0) {
                    // リターンイベントを発行
                    sendEvent(EVENT_RETURN);
                }
            }
            break;
        case PC_ANIME_WAIT:
            break;
        // Slide-out: on arrival the frames are reset (not selectable, animation reset, hidden),
        // the message is cleared and restarted empty, and the panel disables and hides itself
        // before entering PC_CLOSE.
        case PC_CLOSE_MOVE:
            // 移動更新
            if (mMover.update() == false) {
                // 移動完了
                for(int i=0; i<FRAME_NUM_MAX; ++i) {
                    mSelectFrame[i].selectable(false);
                    mSelectFrame[i].initAnimeFrame();
                    mSelectFrame[i].visible(false);
                }
                mMessageWindow.setMessage("");
                mMessageWindow.startMessage();
                mMessageWindow.visible(false);
                this.enable(false);
                this.visible(false);
                joinPc(PC_CLOSE);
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
        // Sheets are looked up by the ids mDf holds, so drawing needs onOpen to have run and
        // onClose not to have cleared mDf.
        Slice cpBgSlice = dc.getSlice(mDf.getId(DF_IMG_CAPTION_BG));
        Slice ifSlice = dc.getSlice(mDf.getId(DF_IMG_IF));
        Slice btnSlice = dc.getSlice(mDf.getId(DF_IMG_CHARA_1));
        // パネル背景
        cpBgSlice.drawAnime(g, 1, ox + POS_X_CAPTION_BG, oy + POS_Y_CAPTION_BG, 0, false);
        // キャプション
        ifSlice.drawAnime(g, 13, ox + POS_X_CAPTION, oy + POS_Y_CAPTION, 0, false);
        // リターンボタン
        core.getApp().drawBackButton(g, ox + POS_X_BUTTON_RETURN, oy + POS_Y_BUTTON_RETURN, mIsPushReturnBtn);
        // 説明ボタン
        btnSlice.drawAnime(g, 2, ox + POS_X_BUTTON_EXPLAIN, oy + POS_Y_BUTTON_EXPLAIN, mIsPushExplanation ? 1 : 0, false);
    }

    @Override
    protected void onDrawOverlay(Graphics g, int pc, int ox, int oy) {
    }

    @Override
    protected boolean onEvent(int eventId, int wParam, int lParam) {
        // The three outer cases repeat the same handling, each for one frame index (0, 1, 2) and
        // that frame's message row (1, 2, 3).
        switch(eventId) {
        case EventIdConfig.EVENT_ID_PARTNER_CHANGE_FRAME_01:
            switch(wParam) {
            // Select: remembers the frame, plays the focus sound, and shows message row 1 in the
            // current partner's column; the other two frames are made unselectable so only one
            // stays picked.
            case PartnerSelectFrame.EVENT_SELECT:
                mSelectIdx = 0;
                core.getApp().playSe(AppMain.SND_SE_FORCUS);
                mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(1, core.getApp().gPartnerCharId));
                mMessageWindow.startMessage();
                mSelectFrame[1].selectable(false);
                mSelectFrame[2].selectable(false);
                return true;
            // Decide: the OK sound always plays. A locked character only gets the lock message. An
            // unlocked one stops the idle timer, disables the other frames, and sets mIsAnimeFrame
            // to block input while PC_ANIME_WAIT lets the frame run its animation.
            case PartnerSelectFrame.EVENT_DECIDE:
                core.getApp().playSe(AppMain.SND_SE_OK);
                // 選択したパートナーが解放済みかチェック
                if (mSelectFrame[0].isUnlock()) {
                    // 解放済みなら変更アニメへ
                    mIsUpdateIdleTimer = false;
                    mMessageWindow.setMessage("");
                    mSelectFrame[1].enable(false);
                    mSelectFrame[2].enable(false);
                    mIsAnimeFrame = true;
                    joinPc(PC_ANIME_WAIT);
                } else {
                    // 未解放ならメッセージ表示
                    mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_PARTNER_CHANGE_LOCK, core.getApp().gPartnerCharId));
                    mMessageWindow.startMessage();
                }
                return true;
            // Effect: the frame's character index selects the sprite, and frame index 0 sets where
            // the stars start.
            case PartnerSelectFrame.EVENT_EFFECT:
                // キャラクター変更アニメ開始
                addChangeCharacterEffect(mSelectFrame[0].getCharaIdx(), 0);
                return true;
            // Change: stores the new partner, then clears the animation lock and sets the wait
            // flag, so back in PC_OPEN any next touch sends EVENT_RETURN.
            case PartnerSelectFrame.EVENT_CHANGE:
                // キャラクター変更
                changePartner(mSelectFrame[0].getCharaIdx());
                mIsAnimeFrame = false;
                mIsWaitTouchReturn = true;
                joinPc(PC_OPEN);
                return true;
            default:
                break;
            }
            break;
        case EventIdConfig.EVENT_ID_PARTNER_CHANGE_FRAME_02:
            switch(wParam) {
            case PartnerSelectFrame.EVENT_SELECT:
                mSelectIdx = 1;
                core.getApp().playSe(AppMain.SND_SE_FORCUS);
                mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(2, core.getApp().gPartnerCharId));
                mMessageWindow.startMessage();
                mSelectFrame[0].selectable(false);
                mSelectFrame[2].selectable(false);
                return true;
            case PartnerSelectFrame.EVENT_DECIDE:
                core.getApp().playSe(AppMain.SND_SE_OK);
                // 選択したパートナーが解放済みかチェック
                if (mSelectFrame[1].isUnlock()) {
                    // 解放済みなら変更アニメへ
                    mIsUpdateIdleTimer = false;
                    mMessageWindow.setMessage("");
                    mSelectFrame[0].enable(false);
                    mSelectFrame[2].enable(false);
                    mIsAnimeFrame = true;
                    joinPc(PC_ANIME_WAIT);
                } else {
                    // 未解放ならメッセージ表示
                    mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_PARTNER_CHANGE_LOCK, core.getApp().gPartnerCharId));
                    mMessageWindow.startMessage();
                }
                return true;
            case PartnerSelectFrame.EVENT_EFFECT:
                // キャラクター変更アニメ開始
                addChangeCharacterEffect(mSelectFrame[1].getCharaIdx(), 1);
                return true;
            case PartnerSelectFrame.EVENT_CHANGE:
                // キャラクター変更
                changePartner(mSelectFrame[1].getCharaIdx());
                mIsAnimeFrame = false;
                mIsWaitTouchReturn = true;
                joinPc(PC_OPEN);
                return true;
            default:
                break;
            }
            break;
        case EventIdConfig.EVENT_ID_PARTNER_CHANGE_FRAME_03:
            switch(wParam) {
            case PartnerSelectFrame.EVENT_SELECT:
                mSelectIdx = 2;
                core.getApp().playSe(AppMain.SND_SE_FORCUS);
                mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(3, core.getApp().gPartnerCharId));
                mMessageWindow.startMessage();
                mSelectFrame[0].selectable(false);
                mSelectFrame[1].selectable(false);
                return true;
            case PartnerSelectFrame.EVENT_DECIDE:
                core.getApp().playSe(AppMain.SND_SE_OK);
                // 選択したパートナーが解放済みかチェック
                if (mSelectFrame[2].isUnlock()) {
                    // 解放済みなら変更アニメへ
                    mIsUpdateIdleTimer = false;
                    mMessageWindow.setMessage("");
                    mSelectFrame[0].enable(false);
                    mSelectFrame[1].enable(false);
                    mIsAnimeFrame = true;
                    joinPc(PC_ANIME_WAIT);
                } else {
                    // 未解放ならメッセージ表示
                    mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_PARTNER_CHANGE_LOCK, core.getApp().gPartnerCharId));
                    mMessageWindow.startMessage();
                }
                return true;
            case PartnerSelectFrame.EVENT_EFFECT:
                // キャラクター変更アニメ開始
                addChangeCharacterEffect(mSelectFrame[2].getCharaIdx(), 2);
                return true;
            case PartnerSelectFrame.EVENT_CHANGE:
                // キャラクター変更
                changePartner(mSelectFrame[2].getCharaIdx());
                mIsAnimeFrame = false;
                mIsWaitTouchReturn = true;
                joinPc(PC_OPEN);
                return true;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    protected boolean onTouchBegan(int x, int y) {
        if (isAcceptableUserInput() == false) {
            return false;
        }
        // リターンボタンチェック
        if (checkPushReturnButton(x,y)) {
            mIsPushReturnBtn = true;
            return true;
        }
        // 説明ボタンチェック
        if (checkPushExplanationButton(x, y)) {
            mIsPushExplanation = true;
            return true;
        }
        return false;
    }

    @Override
    protected boolean onTap(int x, int y) {
        if (isAcceptableUserInput() == false) {
            return false;
        }
        // タッチ待ちチェック
        if (mIsWaitTouchReturn) {
            // リターンイベントを発行
            sendEvent(EVENT_RETURN);
            return true;
        }
        // リターンボタンチェック
        if (checkPushReturnButton(x,y)) {
            // リターンイベントを発行
            sendEvent(EVENT_RETURN);
            return true;
        }
        // 説明ボタンチェック
        if (checkPushExplanationButton(x, y)) {
            // 説明イベントを発行
            if (mSelectIdx >= 0) {
                sendEvent(EVENT_EXPLANATION);
            }
            mIsPushExplanation = false;
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFrick(int x, int y, int dx, int dy) {
        if (isAcceptableUserInput() == false) {
            return false;
        }
        // タッチ待ちチェック
        if (mIsWaitTouchReturn) {
            // リターンイベントを発行
            sendEvent(EVENT_RETURN);
            return true;
        }
        // リターンボタンチェック
        if (mIsPushReturnBtn) {
            if (checkPushReturnButton(x + dx, y + dy)) {
                // リターンイベントを発行
                sendEvent(EVENT_RETURN);
                return true;
            }
        }
        // 説明ボタンチェック
        if (mIsPushExplanation) {
            if (checkPushExplanationButton(x + dx, y + dy)) {
                // 説明イベントを発行
                if (mSelectIdx >= 0) {
                    sendEvent(EVENT_EXPLANATION);
                }
                mIsPushExplanation = false;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
        if (isAcceptableUserInput() == false) {
            return false;
        }
        switch(state) {
        // At pan end, a button still flagged as pressed fires; the flags were kept up to date in
        // the default branch below.
        case PAN_END:
            // タッチ待ちチェック
            if (mIsWaitTouchReturn) {
                // リターンイベントを発行
                sendEvent(EVENT_RETURN);
                return true;
            }
            // リターンボタンチェック
            if (mIsPushReturnBtn) {
                // リターンイベントを発行
                sendEvent(EVENT_RETURN);
                return true;
            }
            // 説明ボタンチェック
            if (mIsPushExplanation) {
                // 説明イベントを発行
                if (mSelectIdx >= 0) {
                    sendEvent(EVENT_EXPLANATION);
                }
                mIsPushExplanation = false;
                return true;
            }
            break;
        default:
            // リターンボタンチェック
            if (mIsPushReturnBtn) {
                mIsPushReturnBtn = checkPushReturnButton(x + moveX, y + moveY);
            }
            // 説明ボタンチェック
            if (mIsPushExplanation) {
                mIsPushExplanation = checkPushExplanationButton(x + moveX, y + moveY);
            }
            break;
        }
        return false;
    }

    /**
     * 表示アニメ
     */
    public void show() {
        // Starts the slide from x=640 to 0 (moveLinear third argument 15) and resets every input
        // and selection flag, so each showing starts clean.
        mMover.setPos(640, 0);
        mMover.setEasing(-1);
        mMover.moveLinear(0, 0, 15);
        setPos(mMover.getX(), mMover.getY(), 640, 960);
        mIsPushReturnBtn      = false;
        mIsPushExplanation    = false;
        mIsAnimeFrame         = false;
        mIsWaitTouchReturn    = false;
        mIdleTimer            = 0;
        mIsUpdateIdleTimer    = true;
        mSelectIdx            = -1;
        mIsTouch              = true;
        int charaIdx = 0;
        // Hands out character indices in order, skipping the current partner. Example: with
        // gPartnerCharId = 1, the frames get 0, 2 and 3; with gPartnerCharId = 3 they get 0, 1 and
        // 2.
        for(int i=0; i<FRAME_NUM_MAX; ++i) {
            // Frames are visible and enabled but not touchable until PC_OPEN_MOVE finishes the
            // slide.
            mSelectFrame[i].touchable(false);
            mSelectFrame[i].enable(true);
            mSelectFrame[i].visible(true);
            if (charaIdx == core.getApp().gPartnerCharId) {
                charaIdx++;
            }
            mSelectFrame[i].setCharaIdx(charaIdx);
            charaIdx++;
        }
        mMessageWindow.visible(true);
        // Row 0 of the message table, in the current partner's column, is set as the opening line;
        // PC_OPEN_MOVE starts it on arrival.
        mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(0, core.getApp().gPartnerCharId));
        this.enable(true);
        this.visible(true);
        joinPc(PC_OPEN_MOVE);
    }

    /**
     * 隠れるアニメ
     */
    public void hidden() {
        // Slides from 0 to x=640 (third argument 10) and disables the frames and the message
        // window right away, so no input arrives while the panel moves out.
        mMover.setPos(0, 0);
        mMover.setEasing(-1);
        mMover.moveLinear(640, 0, 10);
        setPos(mMover.getX(), mMover.getY(), 640, 960);
        for(int i=0; i<FRAME_NUM_MAX; ++i) {
            mSelectFrame[i].enable(false);
        }
        mMessageWindow.enable(false);
        joinPc(PC_CLOSE_MOVE);
    }

    /**
     * リターンボタン押下判定
     * @param x X座標
     * @param y Y座標
     * @return 押下あり：true 押下なし：false
     */
    private boolean checkPushReturnButton(int x, int y) {
        // Util.isHit gets the corner pair (36, 632) to (188, 784) in panel-local coordinates.
        return Util.isHit(x, y,
                          POS_X_BUTTON_RETURN,
                          POS_Y_BUTTON_RETURN,
                          POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN,
                          POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
    }

    /**
     * 説明ボタン押下判定
     * @param x X座標
     * @param y Y座標
     * @return 押下あり：true 押下なし：false
     */
    private boolean checkPushExplanationButton(int x, int y) {
        // Hit box from (408, 611) to (608, 771), in the same local coordinates as the return
        // button.
        return Util.isHit(x, y,
                          POS_X_BUTTON_EXPLAIN,
                          POS_Y_BUTTON_EXPLAIN,
                          POS_X_BUTTON_EXPLAIN + WIDTH_BUTTON_EXPLAIN,
                          POS_Y_BUTTON_EXPLAIN + HEIGHT_BUTTON_EXPLAIN);
    }

    /**
     * ユーザのタッチ動作判定
     * @return 有効：true 無効：false
     */
    private boolean isAcceptableUserInput() {
        // All four conditions must pass: phase PC_OPEN, message text not still animating, no
        // change animation, and the external touch gate open.
        if ((getPc() != PC_OPEN)
         || (mMessageWindow.isAnime())
         || (mIsAnimeFrame)
         || (mIsTouch == false)) {
            return false;
        }
        return true;
    }

    /**
     * キャラクター変更エフェクト作成
     */
    private void addChangeCharacterEffect(int charaIdx, int frameIdx) {
        // Starts the face animation in the message window for the incoming character before the
        // stars are added.
        mMessageWindow.startFaceWindowAnime(charaIdx);
        // The frame centre gives the start point; for frameIdx 2 that is (520, 400).
        int posX = POS_X_FRAME + (FRAME_SPACE * frameIdx);
        int posY = POS_Y_FRAME;
        // Three stars leave the frame centre toward random targets: cell 18 down-right, cell 20
        // up-left, cell 19 up-right.
        mEffectManager.addStarEffect(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)),
                                     18,
                                     posX,
                                     posY,
                                     posX + Util.getRand(50, 250),
                                     posY + Util.getRand(100, 200),
                                     12);
        mEffectManager.addStarEffect(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)),
                                     20,
                                     posX,
                                     posY,
                                     posX - Util.getRand(50, 200),
                                     posY - Util.getRand(25, 100),
                                     12);
        mEffectManager.addStarEffect(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)),
                                     19,
                                     posX,
                                     posY,
                                     posX + Util.getRand(50, 225),
                                     posY - Util.getRand(50, 150),
                                     12);

        // Maps character index to a sprite: 0 uses CHARA_1 cell 0, 1 uses CHARA_2 cell 2, 2 uses
        // CHARA_2 cell 3, 3 uses CHARA_1 cell 1. Any other index adds no character sprite. The
        // four cases match the indices show() can assign.
        switch(charaIdx) {
        case 0:
            mEffectManager.addPartnerCharacter(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CHARA_1)),
                                               0,
                                               posX - 50,
                                               600,
                                               150,
                                               960,
                                               18);
            break;
        case 1:
            mEffectManager.addPartnerCharacter(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CHARA_2)),
                                               2,
                                               posX - 50,
                                               600,
                                               150,
                                               960,
                                               18);
            break;
        case 2:
            mEffectManager.addPartnerCharacter(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CHARA_2)),
                                               3,
                                               posX - 50,
                                               600,
                                               150,
                                               960,
                                               18);
            break;
        case 3:
            mEffectManager.addPartnerCharacter(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CHARA_1)),
                                               1,
                                               posX - 50,
                                               600,
                                               150,
                                               960,
                                               18);
            break;
        default:
            break;
        }
    }

    /**
     * キャラクター変更
     */
    private void changePartner(int charaIdx) {
        // Order matters here: the -10 friendliness goes to the outgoing partner, so it must run
        // while gPartnerCharId still holds the old id.
        core.getApp().getPartnerData().addFriendly(core.getApp().gPartnerCharId, -10);
        core.getApp().getPartnerData().setSelectCharaId(charaIdx);
        core.getApp().getPartnerData().addChangeCount();
        core.getApp().getPartnerData().addSelectNum(charaIdx);
        Log.d("パートナー変更回数：" + core.getApp().getPartnerData().getChangeCount());
        // Both save calls run before the globals are refreshed, so the stored data already holds
        // the new selection and counts.
        core.getApp().getPartnerData().savePartnerData();
        core.getApp().getPartnerData().savePartnerSystemData();
        // The globals are read back from partner data instead of taken from charaIdx, so they
        // match whatever setSelectCharaId stored.
        core.getApp().gPartnerCharId = core.getApp().getPartnerData().getSelectCharaId();
        core.getApp().gPartnerLevel = core.getApp().getPartnerData().getLevel(core.getApp().gPartnerCharId);
        core.getApp().gPartnerSkillLevel = core.getApp().getPartnerData().getSkillLevel(core.getApp().gPartnerCharId);
        // The greeting is looked up in the new partner's column, because gPartnerCharId was just
        // updated.
        mMessageWindow.setMessage(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE)).getStr(DbH.DB_PARTNER_CHANGE_GREETING, core.getApp().gPartnerCharId));
        mMessageWindow.startMessage();
        // EVENT_CHANGE goes out only after the data is saved and the globals are updated, so
        // listeners see the new partner.
        sendEvent(EVENT_CHANGE);
    }

    /**
     * メッセージ設定
     */
    private void setMessage() {
        Db db = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_MESSAGE));
        // Picks one of the leave rows: a random offset from Util.getRand(3) is added to
        // DB_PARTNER_CHANGE_LEAVE_1, read in the current partner's column.
        String mes = db.getStr(Util.getRand(3) + DbH.DB_PARTNER_CHANGE_LEAVE_1,
                               core.getApp().gPartnerCharId);
        mMessageWindow.setMessage(mes);
        mMessageWindow.startMessage();
    }

    /**
     * 選択パートナーキャラクターID取得
     * @return パートナーキャラクターID
     */
    public int getSelectFrameCharaIdx() {
        // Precondition: a frame must have been selected since the last show(), because mSelectIdx
        // stays -1 until then.
        return mSelectFrame[mSelectIdx].getCharaIdx();
    }

    /**
     * Has the same precondition on mSelectIdx as getSelectFrameCharaIdx.
     */
    public boolean isUnlockSelectFrameChara() {
        return mSelectFrame[mSelectIdx].isUnlock();
    }

    /**
     * エフェクトマネージャの設定
     * @param effect
     */
    public void setEffectManager(EffectManager effect) {
        // Must be set before a frame raises its effect event, because addChangeCharacterEffect
        // calls this manager and the field starts as null.
        mEffectManager = effect;
    }

    public void touchable(boolean touchable) {
        // Opens or closes the input gate checked by isAcceptableUserInput; show() opens it again
        // each time.
        mIsTouch = touchable;
    }

    /**
     * Switches the enabled state of all three frames; it leaves the panel's own buttons and
     * touchable state unchanged.
     */
    public void touchableSelectFrame(boolean enabled) {
        for(int i=0; i<FRAME_NUM_MAX; ++i) {
            mSelectFrame[i].enable(enabled);
        }
    }

}
