/*
 * Shows one character's portrait page, plus a level readout for ids 0 to 3, and slides it
 * horizontally across a 640-wide screen over 15 frames using a Mover. The caller sets the id,
 * calls loadImage after onOpen has built the DataFrame, then calls one of the show or hide
 * methods. onProc follows the Mover each frame and ends the slide. Horizontal flicks are accepted
 * only while resting in PC_OPEN, and they become left or right scroll events for the owner.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class CharacterIntroduction extends Component {
    /**
     * 左スクロールイベント
     */
    public static final int EVENT_LEFT_MOVE = 0;
    /**
     * 右スクロールイベント
     */
    public static final int EVENT_RIGHT_MOVE = 1;
    /**
     * キャラ移動完了イベント
     */
    public static final int EVENT_MOVE_END = 2;

    // パラメータ
    private final int PC_OPEN_MOVE = 0;     /** 表示移動中 */
    private final int PC_OPEN = 1;          /** 表示中 */
    private final int PC_CLOSE_MOVE = 2;    /** 非表示移動中 */
    private final int PC_CLOSE = 3;         /** 非表示 */

    private final int DF_IMG_START = 0;
    private final int DF_IMG_CHARA = DF_IMG_START;    /** 立ち絵　img */
    private final int DF_IMG_IF = 1;                  /** レベルテキストの土台　img */
    private final int DF_IMG_MAX = 1 + 1;

    private final int POS_X_CHARA = 68;               /** 立ち絵表示座標 */
    private final int POS_Y_CHARA = 192;

    private final int POS_X_LEVEL = 257;               /** レベルテキスト表示座標 */
    private final int POS_Y_LEVEL = 374;
    private final int DRAW_LEVEL_ID = 3;

    private DataFrame mDf = null;   /** データフレーム */
    private Mover mMover = null;    /** 移動制御クラス */

    private int mCharaId;    /** 表示するキャラのID */

    public CharacterIntroduction() {
    }

	/*初期化＆解放＆フレーム処理＆描画*/

    @Override
    protected void onOpen() {
        Log.i("[CharacterIntroduction::onOpen]");

		/*データフレーム生成*/
        mDf = new DataFrame(core, core.getApp().getDataCache());
        mDf.init(DF_IMG_MAX);

        mMover = new Mover();
        mMover.init();

        joinPc(PC_OPEN);
    }

    @Override
    protected void onClose() {
        Log.i("[CharacterIntroduction::onClose]");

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
        // Only showToRight and showToLeft enter this state. When the Mover reports it is finished,
        // the owner gets EVENT_MOVE_END and flicks are accepted again.
        if(pc == PC_OPEN_MOVE) {
            if(!mMover.update()) {
                sendEvent(EVENT_MOVE_END);
                joinPc(PC_OPEN);
            }

            // 座標更新
            setPos(mMover.getX(), mMover.getY(), 640, 960);

        } else if(pc == PC_CLOSE_MOVE) {
            // Sliding out sends no event; the page is just disabled and hidden once the Mover
            // stops.
            if(!mMover.update()) {
                enable(false);
                visible(false);
                joinPc(PC_CLOSE);
            }

            // 座標更新
            setPos(mMover.getX(), mMover.getY(), 640, 960);
        }
    }

    @Override
    protected void onDraw(Graphics g, int pc, int ox, int oy) {
        Slice slice;
        DataCache dc = core.getApp().getDataCache();

        slice = dc.getSlice(mDf.getId(DF_IMG_CHARA));
        slice.drawAnime(g, 0, ox + POS_X_CHARA, oy + POS_Y_CHARA,0, false);

        // 仲間キャラのみレベルを描画
        if(mCharaId <= 3) {
            // キャラレベル描画
            slice = dc.getSlice(mDf.getId(DF_IMG_IF));
            // Only ids up to 3 get a level, matching loadImage, which loads the level base image
            // only for those ids.
            int tmpLv = core.getApp().getPartnerData().getLevel(mCharaId);
            int tmpDrawLv = 0;
            int digit = 1;
            // 2桁の場合は表示位置をずらす
            if(tmpLv >= 10) {
                // Two-digit levels shift the number 24 px right; for example, level 12 is drawn
                // from ox + 281 instead of ox + 257.
                tmpDrawLv += 24;
                digit = 2;
            }

            core.getApp().drawImageNum(g, slice, 1, tmpLv, ox + POS_X_LEVEL + tmpDrawLv, oy + POS_Y_LEVEL, digit, 24, false);

        }

    }

	/*独自関数*/

	/*フリックイベント*/
    @Override
    protected boolean onFrick(int vx, int vy) {
        boolean ret = false;

        if(getPc() == PC_OPEN) {
            // X方向の ベクトルは 40*40 以上で反応する
            if((vx*vx) > 1600) {
                // Reached only while resting in PC_OPEN and when vx*vx exceeds 1600, that is |vx|
                // > 40. A negative vx sends the left event, and returning true marks the flick as
                // consumed.
                if (vx < 0) {
                    sendEvent(EVENT_LEFT_MOVE);
                } else {
                    sendEvent(EVENT_RIGHT_MOVE);
                }
                ret = true;
            }
        }

        return ret;
    }

    /*外部用セッター関数*/
    /**
     * キャラのIDをセット
     * @param charaId
     */
    public void setCharacterId(int charaId) {
        mCharaId = charaId;
    }

    /**
     * Must run after onOpen and setCharacterId. The portrait name is built from id + 1, so id 0
     * loads if_char_present_01.
     */
    public void loadImage() {
        // 立ち絵img
        mDf.loadData(DF_IMG_CHARA, 1, String.format("if_char_present_%02d", mCharaId+1));

        // レベル余白img
        if(mCharaId <= 3) {
            mDf.loadData(DF_IMG_IF, 1, "if_char_present_00");
        }
    }

    /**
     * 移動
     */
    public void showToRight() {
        // Starts one screen width to the left at -640 and slides to 0. The position is set at once
        // so the first drawn frame is already off-screen.
        mMover.setPos(-640, 0);
        mMover.setEasing(-1);
        mMover.moveLinear(0,0,15);
        setPos(mMover.getX(), mMover.getY(), 640, 960);

        enable(true);
        visible(true);

        joinPc(PC_OPEN_MOVE);
    }

    public void showToLeft() {
        mMover.setPos(640, 0);
        mMover.setEasing(-1);
        mMover.moveLinear(0,0,15);
        setPos(mMover.getX(), mMover.getY(), 640, 960);

        enable(true);
        visible(true);

        joinPc(PC_OPEN_MOVE);
    }

    /**
     * Slides from 0 to 640. The page stays enabled during the move, but flicks are ignored outside
     * PC_OPEN.
     */
    public void hiddenToRight() {
        mMover.setPos(0, 0);
        mMover.setEasing(-1);
        mMover.moveLinear(640, 0, 15);
        setPos(mMover.getX(), mMover.getY(), 640, 960);

        joinPc(PC_CLOSE_MOVE);
    }

    public void hiddenToLeft() {
        mMover.setPos(0, 0);
        mMover.setEasing(-1);
        mMover.moveLinear(-640, 0, 15);
        setPos(mMover.getX(), mMover.getY(), 640, 960);

        joinPc(PC_CLOSE_MOVE);
    }
}
