/*
 * Keeps a list of moving sprite effects. Each add method builds an Effect, gives it a slice, an
 * animation id, a start point and a Mover path, and appends it. update advances every effect and
 * drops those the Effect reports as no longer visible, which happens when its Mover finishes; draw
 * renders the rest in insertion order. init must be called before any add, and after release the
 * list is gone until init runs again.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Graphics;

import java.util.ArrayList;

/**
 * エフェクトマネージャークラス
 * エフェクトを簡単に使用できるように管理する
 */
public class EffectManager {
    private ArrayList<Effect> mEffectList;

    public EffectManager() {

    }

    /*初期化＆解放＆フレーム処理＆描画*/

    /**
     * 初期化設定
     */
    public void init() {
        mEffectList = new ArrayList<Effect>();
    }

    /**
     * エフェクトリストの解放
     */
    public void release() {
        // エフェクトデータの解放
        for (int i = 0; i < mEffectList.size(); i++) {
            mEffectList.get(i).release();
            mEffectList.set(i, null);
        }

        mEffectList.clear();
        mEffectList = null;
    }

    /**
     * エフェクトリストの状態を1フレーム分更新
     */
    public void update() {
        for (int i = 0; i < mEffectList.size(); i++) {
            mEffectList.get(i).update();
            // 表示されていないEffectを削除
            if(!mEffectList.get(i).isVisible()) {
                mEffectList.get(i).release();
                mEffectList.set(i, null);
                mEffectList.remove(i);
                // Stepping back after remove keeps the element that slid into index i from being
                // skipped.
                i--;
            }
        }
    }

    /**
     * エフェクトを描画
     * @param g グラフィック
     * @param ox オフセットX
     * @param oy オフセットY
     */
    public void draw(Graphics g, int ox, int oy) {
        // エフェクトの描画
        for (int i = 0; i < mEffectList.size(); i++) {
            mEffectList.get(i).draw(g, ox, oy);
        }

    }

     /*独自関数*/

    /**
     * スター型のエフェクトを追加
     * @param slice
     * @param animeId
     * @param posX
     * @param posY
     * @param frame
     */
    public void addStarEffect(Slice slice, int animeId, int posX, int posY, int dx, int dy, int frame) {
        Effect effect = new Effect();
        effect.init();

        effect.setSlice(slice);
        effect.setAnimeId(animeId);
        effect.getMover().setPos(posX, posY);
        // The curve's control point is midway in x, with a y of posY minus the distance between dy
        // and posY. For example, from (100,500) to (300,200) the control point is (200,200).
        int cy = dy - posY;
        effect.getMover().moveBSpline(dx, dy, frame, posX+((dx - posX) / 2), (cy > 0) ? posY-cy : posY+cy );

        effect.visible(true);

        mEffectList.add(effect);
    }

    /**
     * PartnerCharacterのアニメーション追加
     * @param slice
     * @param animeId
     * @param posX
     * @param posY
     * @param frame
     */
    public void addPartnerCharacter(Slice slice, int animeId, int posX, int posY, int dx, int dy, int frame) {
        Effect effect = new Effect();
        effect.init();

        effect.setSlice(slice);
        effect.setAnimeId(animeId);
        effect.getMover().setPos(posX, posY);
        // The control point is midway in x, with a y 25 less than the start.
        effect.getMover().moveBSpline(dx, dy, frame, posX+((dx - posX) / 2), posY-25);

        effect.visible(true);

        mEffectList.add(effect);
    }

    /**
     * 　カットインラインを追加
     */
    public void addCutinLine(Slice slice, int animeId, int posX, int posY, int frame) {
        Effect effect = new Effect();
        effect.init();

        effect.setSlice(slice);
        effect.setAnimeId(animeId);
        effect.getMover().setPos(posX, posY);
        // Only x changes: the effect slides from posX to x=-160 at its own y.
        effect.getMover().moveLinear(-160,posY,frame);

        effect.visible(true);

        mEffectList.add(effect);
    }

    /**
     * エフェクトを全部消去
     */
    public void allDelete() {
        // Unlike release, this keeps the list, so effects can be added again right away.
        for (int i = 0; i < mEffectList.size(); i++) {
            mEffectList.get(i).release();
            mEffectList.set(i, null);
        }

        mEffectList.clear();
    }
}
