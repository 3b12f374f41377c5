/*
 * Plays a partner-character cut-in: a coloured band opens, the character slides in, drifts and
 * slides out, the band closes, and EVENT_END is sent. show() sets the collapsed bar positions, the
 * off-screen character position and a wait count, then each onProc call handles the current PC_
 * state and hands over to the next. A Mover drives the character, while mUpFramePosY and
 * mDownFramePosY hold the two bars; onDraw uses the same values for filling and clipping.
 * setEffectManager must be called before the first onProc, since every call to it uses the
 * manager.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.AppMain;
import com.pelreren.app.component.EffectManager;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PuzzleSkillWindow extends Component {
    public static final int EVENT_END = 0;

    /**
     * The PC_ values are the onProc states; show() enters at PC_FRAME_ANIME, and each state moves
     * on to the next until PC_END.
     */
    private final int PC_FRAME_ANIME = 0;
    private final int PC_FRAME_WAIT = 1;
    private final int PC_ENTER_INIT = 2;
    private final int PC_ENTER = 3;
    private final int PC_WAIT_INIT = 4;
    private final int PC_WAIT = 5;
    private final int PC_EXIT_INIT = 6;
    private final int PC_EXIT = 7;
    private final int PC_FRAME_END_ANIME = 8;
    private final int PC_END = 0x1000;

    private final int DF_IMG_START = 0;
    private final int DF_IMG_CHARA = DF_IMG_START + 0;
    private final int DF_IMG_MAX = DF_IMG_CHARA + 1;

    // 背景色, 枠線色 (パートナーキャラ毎)
    private final int[][] CUTIN_BACK_COLOR = {
        {  0xff2400, 0xff6536 },		// 0
        {  0x002aff, 0x2c9ef7 },		// 1
        {  0x844009, 0x8c562f },		// 2
        {  0xcc43ff, 0xc54af8 },		// 3
    };

    /**
     * Band geometry in screen pixels: fully open, the top bar sits at y 531 and the bottom bar at
     * 635, each 16 high, so the band spans 531 to 651, matching HEIGHT_CUTIN_BACK of 120.
     */
    private final int POS_X_CUTIN_BACK = 0;
    private final int POS_Y_CUTIN_BACK = 531;
    private final int WIDTH_CUTIN_BACK = 640;
    private final int HEIGHT_CUTIN_BACK = 120;
    private final int POS_X_CUTIN_FRAME = 0;
    private final int POS_Y_CUTIN_FRAME_UP = 531;
    private final int POS_Y_CUTIN_FRAME_DOWN = 635;
    private final int WIDTH_CUTIN_FRAME = 640;
    private final int HEIGHT_CUTIN_FRAME = 16;
    private final int POS_Y_CHARA = 531;

    private DataFrame mDf = null;
    private EffectManager mEffectManager = null;
    private Mover mMover = null;
    private int mWaitTimer = 0;
    /**
     * show() starts the bars at 574 and 590, touching each other, and onProc moves them apart and
     * then back.
     */
    private int mDownFramePosY;
    private int mUpFramePosY;


    public PuzzleSkillWindow() {
    }

    @Override
    protected void onOpen() {
        Log.i("[PuzzleSkillWindow::onOpen]");

        //リソースの読み出し
        mDf = new DataFrame(core, core.getApp().getDataCache());
        mDf.init(DF_IMG_MAX);
        mMover = new Mover();
        mMover.init();

        // The image name comes from the 1-based partner id, zero-padded to two digits, so id 0
        // gives "if_game_ch01".
        String filename = String.format("if_game_ch%02d", (core.getApp().gPartnerCharId+1));
        mDf.loadData(DF_IMG_CHARA, 1, filename);

        // Parks the state machine in PC_END; when that state runs it sends EVENT_END, clears
        // effects and hides the window, so the effect manager must already be set.
        joinPc(PC_END);
    }

    @Override
    protected void onClose() {
        Log.i("[PuzzleSkillWindow::onClose]");

        if (mDf != null) {
            mDf.release();
            mDf = null;
        }
        if (mMover != null) {
            mMover.release();
            mMover = null;
        }
    }

    @Override
    protected void onProc(int pc) {
        switch(pc) {
        // Bars move 6 px apart per tick: from 574 the top clamps to 531 on tick 8 (574-48), and
        // from 590 the bottom clamps to 635 on the same tick (590+48).
        case PC_FRAME_ANIME:			// フレーム伸びアニメ
            mUpFramePosY -= 6;
            mDownFramePosY += 6;

            boolean isEnd = false;
            if (mUpFramePosY < POS_Y_CUTIN_FRAME_UP) {
                mUpFramePosY = POS_Y_CUTIN_FRAME_UP;
                isEnd = true;
            }
            if (mDownFramePosY > POS_Y_CUTIN_FRAME_DOWN) {
                mDownFramePosY = POS_Y_CUTIN_FRAME_DOWN;
                isEnd = true;
            }
            if(isEnd) {
                joinPc(PC_FRAME_WAIT);
            }
            break;

        // mWaitTimer starts at 10 and the state moves on only once it is below zero, so the hold
        // lasts 11 ticks.
        case PC_FRAME_WAIT:	// フレーム伸び待ち
            mWaitTimer--;
            if (mWaitTimer < 0) {
                joinPc(PC_ENTER_INIT);
            }
            break;

        // Negative easing reads easingTbl directly, so the 10-tick slide from x -640 to 0 starts
        // fast and decelerates.
        case PC_ENTER_INIT:			// インアニメ初期化
            core.getApp().playSe(AppMain.SND_SE_SKILL);
            mMover.setEasing(-1);
            mMover.moveLinear(0, POS_Y_CHARA, 10);
            joinPc(PC_ENTER);
            break;

        case PC_ENTER:					// インアニメ
            if (!mMover.update()) {
                joinPc(PC_WAIT_INIT);
            }
            break;

        // Easing 0 is linear: the character drifts 75 px right over 20 ticks from wherever the
        // entry ended.
        case PC_WAIT_INIT:			// ウェイト初期化
            {
                mMover.setEasing(0);
                mMover.moveLinear(mMover.getX()+75, mMover.getY(), 20);
                joinPc(PC_WAIT);
            }
            break;
        case PC_WAIT:						// ウェイト
            if (!mMover.update()) {
                joinPc(PC_EXIT_INIT);
            }
            break;

        // The exit target 740 lies past the 640-wide clip, so the character leaves the band
        // completely.
        case PC_EXIT_INIT:			// アウトアニメ初期化
            mMover.setEasing(-1);
            mMover.moveLinear(740, mMover.getY(), 10);
            joinPc(PC_EXIT);
            break;

        case PC_EXIT:						// アウトアニメ
            if (!mMover.update()) {
                gotoPc(PC_FRAME_END_ANIME);
            }
            break;

        // Bars step 10 px inward: the top passes 574 on tick 5 (531+50) and the bottom passes 590
        // on tick 5 (635-50), so both clamp back to their show() positions together.
        case PC_FRAME_END_ANIME:			// フレーム縮みアニメ
            mUpFramePosY += 10;
            mDownFramePosY -= 10;

            isEnd = false;
            if (mUpFramePosY > POS_Y_CUTIN_FRAME_UP+43) {
                mUpFramePosY = POS_Y_CUTIN_FRAME_UP+43;
                isEnd = true;
            }
            if (mDownFramePosY < POS_Y_CUTIN_FRAME_DOWN-45) {
                mDownFramePosY = POS_Y_CUTIN_FRAME_DOWN-45;
                isEnd = true;
            }
            if(isEnd) {
                joinPc(PC_END);
            }
            break;

        // Notifies the listener first, then removes all effects still on the shared manager and
        // disables and hides the window until the next show().
        case PC_END:
            sendEvent(EVENT_END);

            mEffectManager.allDelete();
            enable(false);
            visible(false);
            break;
        }

        // While animating, every fifth global tick adds a streak entering at x 640 at a random
        // height inside the band, with random speed and translucency.
        if (pc != PC_END) {
            if (core.gCounter % 5 == 0) {		// 流れる線
                mEffectManager.addCutinLine(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CHARA)),
                        Util.getRand(2) + 4,	// 移動スピード
                        640,					// Ｘ座標
                        Util.getRand(POS_Y_CUTIN_BACK+16, POS_Y_CUTIN_FRAME_DOWN-8),
                        Util.getRand(15) + 15);	// 半透明値
            }
        }
        // Effects keep updating on every call, including PC_END right after allDelete.
        mEffectManager.update();
    }

    @Override
    protected void onDraw(Graphics g, int pc, int ox, int oy) {
        // The background fills from under the top bar to the top of the bottom bar: fully open
        // that is y 547 and 88 high. The clip runs from the top bar to the bottom of the lower
        // bar, backHeight+32 high (120 when open, 32 when collapsed), which also hides the
        // character outside the band.
        int backPosY = mUpFramePosY+16;
        int backHeight = mDownFramePosY-backPosY;
        core.setClip(ox, mUpFramePosY+oy, WIDTH_CUTIN_BACK, backHeight + 16 + 16);

        // カットイン背景
        g.setAlpha(92);
        g.setColor(CUTIN_BACK_COLOR[core.getApp().gPartnerCharId][0]);
        g.fillRect(ox + POS_X_CUTIN_BACK, oy + backPosY, WIDTH_CUTIN_BACK, backHeight);
        g.setAlpha(255);

        // 流れる線（エフェクト）
        mEffectManager.draw(g, ox, oy);

        // カットイン枠線
        g.setColor(CUTIN_BACK_COLOR[core.getApp().gPartnerCharId][1]);
        g.fillRect(ox + POS_X_CUTIN_FRAME, mUpFramePosY+oy, WIDTH_CUTIN_FRAME, HEIGHT_CUTIN_FRAME);
        g.fillRect(ox + POS_X_CUTIN_FRAME, mDownFramePosY+oy, WIDTH_CUTIN_FRAME, HEIGHT_CUTIN_FRAME);

        // キャラクタ
        Slice s = core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CHARA));
        s.drawAnime(g, 3, ox+mMover.getX(), oy+mMover.getY(), 0, false);

        core.clearClip();
    }

    public void show() {
        // mMover is created in onOpen, so show() must come after it; the character starts a full
        // screen width to the left.
        mMover.setPos(-640, POS_Y_CHARA);
        mUpFramePosY = POS_Y_CUTIN_FRAME_UP+43;
        mDownFramePosY = POS_Y_CUTIN_FRAME_DOWN-45;
        mWaitTimer = 10;
        enable(true);
        visible(true);
        joinPc(PC_FRAME_ANIME);
    }

    /**
     * The window does not own the manager: onClose releases mDf and mMover but not it, and PC_END
     * only clears its effects.
     */
    public void setEffectManager(EffectManager effectManager) {
        mEffectManager = effectManager;
    }

}
