/*
 * Base for screen phases; the root phase holds the current phase as its child. changePhase only
 * records the id in the root's mNextPhase. procRoot runs once per frame: it waits until Core stops
 * fading out, then removes the old phase, builds the new one through PhaseFactory and starts a
 * fade-in. Until then, getProcSkip keeps the old phase out of processing.
 */
package com.pelreren.fw;

import com.pelreren.app.AppConfig;
import com.pelreren.app.PhaseFactory;

/**
 * フェーズの基底クラス。
 * ルートのフェーズ（AppMain）が現在のフェーズを子として持ち、changePhase の予約を
 * フェードアウトが終わってから実行する（古いフェーズを閉じ、新しいフェーズを開く）。
 */
public class PhaseBase extends Component {

	/** 現在のフェーズ（ルートのみ） */
	private PhaseBase mPhase;
	/** 予約された次のフェーズ。-1 で予約なし（ルートのみ） */
	private int mNextPhase = -1;

	/** 最初のフェーズを開始する */
	protected void entry(int phaseId) {
		Log.i("[PhaseBase::entry] " + phaseId);
		startPhase(phaseId);
	}

	/** フェーズ切り替えを予約する。0 でアプリ終了 */
	protected void changePhase(int phaseId) {
		Log.i("[PhaseBase::changePhase] " + phaseId);
		((PhaseBase) core.getApp()).mNextPhase = phaseId;
	}

	protected void changePhase(int phaseId, int param) {
		changePhase(phaseId);
	}

	/** フェーズ切り替え中か（入力を受け付けない） */
	boolean isChanging() {
		return mNextPhase >= 0;
	}

	PhaseBase getPhase() {
		return mPhase;
	}

	/** ルートの1フレーム処理 */
	void procRoot() {
		// The switch happens before the enable check, so a pending change still goes through while
		// the root is disabled.
		if (mNextPhase >= 0 && !core.isFadingOut()) {
			int next = mNextPhase;
			// Cleared before startPhase so that a request made while the new phase is being built
			// is kept rather than wiped.
			mNextPhase = -1;
			if (mPhase != null) {
				remove(mPhase);
				mPhase = null;
			}
			startPhase(next);
			core.startFadeIn();
		}
		if (!isEnable()) {
			return;
		}
		procTree();
	}

	/** 切り替え予約中の古いフェーズは処理しない（描画だけ続ける） */
	@Override
	Component getProcSkip() {
		return mNextPhase >= 0 ? mPhase : null;
	}

	private void startPhase(int phaseId) {
		mPhase = PhaseFactory.createPhase(phaseId);
		if (mPhase == null) {
			Log.i("[PhaseBase::startPhase] フェーズなし -> 終了");
			core.finish();
			return;
		}
		mPhase.setPos(0, 0, AppConfig.SCREEN_WIDTH, AppConfig.SCREEN_HEIGHT);
		add(mPhase);
		mPhase.visible(true);
		mPhase.enable(true);
	}

	// ========================================
	// フック
	// ========================================

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		onDraw(g, pc);
	}

	@Override
	protected void onDrawOverlay(Graphics g, int pc, int ox, int oy) {
		onDrawOverlay(g, pc);
	}

	protected void onDraw(Graphics g, int pc) {
	}

	/** フェーズの上位の描画（子の後） */
	protected void onDrawOverlay(Graphics g, int pc) {
	}

	/** キー入力。処理した場合は true、デフォルトの処理を行う場合は false */
	protected boolean onKeyDown(int key) {
		return false;
	}

	protected void onSuspend() {
	}

	protected void onResume() {
	}
}
