package com.pelreren.app.component;

import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Graphics;

/**
 * エフェクトクラス
 * 使用するアプリ側でアニメーションを切り替えながら使用する
 */
public class Effect {
	private Slice	mSlice;	/** スライスデータ */
	private Mover	mMover;	/** 座標制御データ */
	private int		mAnimeId;	/** エフェクトアニメID */
	private boolean mIsVisible;	/** 表示フラグ */
	
	public Effect() {
		
	}
	
    /*初期化＆解放＆フレーム処理＆描画*/
    
	/**
	 * 初期化設定
	 */
	public void init() {
        // init must run before update, draw or getMover, because they use mMover. An anime id of
        // -1 draws nothing until setAnimeId is called.
        mMover = new Mover();
        mMover.init();
		mAnimeId = -1;
	}
	
	/**
	 * エフェクトデータの解放
	 */
	public void release() {
		// After release, update and getMover will fail on a null Mover, so the effect must not be
		// used again.
		if (mMover != null) {
			mMover.release();
			mMover = null;
		}
	}
	
	/**
	 * エフェクトの状態を更新
	 */
	public void update() {
		// The effect is hidden once its movement ends, and EffectManager then drops it.
		if (!mMover.update()) {
			mIsVisible = false;
		}
	}
	
	/**
	 * エフェクトを描画
	 * @param g グラフィック
	 * @param ox オフセットX
	 * @param oy オフセットY
	 */
	public void draw(Graphics g, int ox, int oy) {
		// Drawing needs a slice, an anime id of 0 or more, and the visible flag.
		if (mSlice != null && mAnimeId >= 0 && isVisible()) {
			mSlice.drawAnime(g, mAnimeId, ox + mMover.getX(), oy + mMover.getY(), 0, false);
		}
	}
	
    /*外部用セッター＆ゲッター関数*/
	
	/**
	 * エフェクトの表示非表示
	 * @param visible
	 */
	public void visible(boolean visible) {
		mIsVisible = visible;
	}
	
	/**
	 * エフェクトの状態を取得
	 * @return
	 */
	public boolean isVisible() {
		return mIsVisible;
	}
	
	/**
	 * Mover取得
	 * @return
	 */
	public Mover getMover() {
		return mMover;
	}
	
	/**
	 * エフェクトスライスのセット
	 * @param slice
	 */
	public void setSlice(Slice slice) {
		mSlice = slice;
	}

    /**
     * エフェクトAnimeのセット
     * @param id
     */
    public void setAnimeId(int id) {
        mAnimeId = id;
    }
}
