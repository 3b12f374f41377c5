/*
 * Shows a sound settings dialog that switches the BGM and SE option values in the app's system
 * data and fades in and out, using the X coordinate of a Mover as the draw alpha. A process
 * counter moves through show animation, shown, hide animation and hidden. onProc advances it when
 * mMover.update() returns false, and touch input is accepted only while shown. Tapping the button
 * for the state not currently set writes the new value and sends EVENT_CHANGE, while the cancel
 * button or key 1 sends EVENT_CANCEL. When the fade-out ends, the dialog disables and hides itself
 * and sends EVENT_HIDDEN.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.DbH;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PuzzleDialogSoundButton extends Component {
	public static final int EVENT_CANCEL = 0;
	public static final int EVENT_HIDDEN = 1;
	public static final int EVENT_CHANGE = 2;
	
	private final int PC_SHOW_ANIM    = 0;
	private final int PC_SHOW         = 2;
	private final int PC_HIDDEN_ANIM  = 4;
	private final int PC_HIDDEN       = 5;
	
	private final int POS_X_CANCEL_BTN    = 27;
	private final int POS_Y_CANCEL_BTN    = 123;
	private final int WIDTH_CANCEL_BTN    = 128;
	private final int HEIGHT_CANCEL_BTN   = 120;
	private final int POS_X_CAPTION       = 320;
	private final int POS_Y_CAPTION       = 256;
	private final int POS_X_ON_BTN        = 148;
	private final int POS_X_OFF_BTN       = 348;
	private final int POS_Y_BGM_BTN       = 336;
	private final int POS_Y_SE_BTN        = 566;
	private final int WIDTH_BUTTON        = 440;
	private final int HEIGHT_BUTTON       = 88;
	
	
	/**
	 * X carries the alpha from 0 to 255 and Y stays 0; the Mover is created in onOpen and released
	 * in onClose, so show and hidden work only between those calls.
	 */
	private Mover mMover = null;
	
	private Slice mCancelBtnSlice = null, mSoundBtnSlice = null;
	private boolean mIsPushCancelBtn = false;
	
	@Override
	protected void onOpen() {
		Log.i("[PuzzleDialogSoundButton::onOpen]");
		mMover = new Mover();
		mMover.init();
		// onProc leaves this state for PC_SHOW as soon as mMover.update() returns false.
		joinPc(PC_SHOW_ANIM);
	}

	@Override
	protected void onClose() {
		Log.i("[PuzzleDialogSoundButton::onClose]");
		if (mMover != null) { mMover.release(); mMover = null; }
	}

	@Override
	protected void onProc(int pc) {
		
		switch (pc) {
		/* 表示アニメ */
		case PC_SHOW_ANIM:
			if (!mMover.update()) joinPc(PC_SHOW);
			break;
		/* 表示 */
		case PC_SHOW:
			// Key 1 cancels only in the shown state, never during a fade.
			if (core.getKeyCount(1) > 0) {
				sendEvent(EVENT_CANCEL);
			}
			break;
		/* 非表示アニメ */
		case PC_HIDDEN_ANIM:
			// The component disables and hides itself before telling the owner, then rests in
			// PC_HIDDEN, where onProc does nothing.
			if (!mMover.update()) {
				enable(false);
				visible(false);
				sendEvent(EVENT_HIDDEN);
				joinPc(PC_HIDDEN);
			}
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		
		// The whole dialog is drawn at the fade alpha.
		g.setAlpha(mMover.getX());
		
		mCancelBtnSlice.drawAnime(g, 3, ox+POS_X_CANCEL_BTN, oy+POS_Y_CANCEL_BTN, mIsPushCancelBtn ? 1 : 0, false);
		mSoundBtnSlice.drawAnime(g, 6, ox+POS_X_CAPTION, oy+POS_Y_CAPTION, 0, false);
		
		// With value 0 the button at the on position is drawn at the fade alpha and the other is
		// dimmed to at most 128; otherwise they swap. At X = 200 the active button gets 200 and
		// the inactive one 128; at X = 60 both get 60.
		if (core.getApp().getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_BGM) == 0) {
			mSoundBtnSlice.drawAnime(g, 7, ox+POS_X_ON_BTN, oy+POS_Y_BGM_BTN, 0, false);
			g.setAlpha(mMover.getX() < 128 ? mMover.getX() : 128);
			mSoundBtnSlice.drawAnime(g, 8, ox+POS_X_OFF_BTN, oy+POS_Y_BGM_BTN, 0, false);
			// Restores the fade alpha after the dimmed button.
			g.setAlpha(mMover.getX());
		} else {
			mSoundBtnSlice.drawAnime(g, 8, ox+POS_X_OFF_BTN, oy+POS_Y_BGM_BTN, 0, false);
			g.setAlpha(mMover.getX() < 128 ? mMover.getX() : 128);
			mSoundBtnSlice.drawAnime(g, 7, ox+POS_X_ON_BTN, oy+POS_Y_BGM_BTN, 0, false);
			g.setAlpha(mMover.getX());
		}
		
		// SE follows the same rule as BGM on its own row.
		if (core.getApp().getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_SE) == 0) {
			mSoundBtnSlice.drawAnime(g, 7, ox+POS_X_ON_BTN, oy+POS_Y_SE_BTN, 0, false);
			g.setAlpha(mMover.getX() < 128 ? mMover.getX() : 128);
			mSoundBtnSlice.drawAnime(g, 8, ox+POS_X_OFF_BTN, oy+POS_Y_SE_BTN, 0, false);
			g.setAlpha(mMover.getX());
		} else {
			mSoundBtnSlice.drawAnime(g, 8, ox+POS_X_OFF_BTN, oy+POS_Y_SE_BTN, 0, false);
			g.setAlpha(mMover.getX() < 128 ? mMover.getX() : 128);
			mSoundBtnSlice.drawAnime(g, 7, ox+POS_X_ON_BTN, oy+POS_Y_SE_BTN, 0, false);
			g.setAlpha(mMover.getX());
		}
		
		// Resets to opaque so whatever is drawn next with this Graphics is not faded.
		g.setAlpha(255);
	}
	
	@Override
	protected boolean onTouchBegan(int x, int y) {
		// Only the cancel press is tracked; the option buttons react to a tap alone.
		if (isAcceptableUserInput()) {
			if (checkPushCancelButton(x, y)) {
				mIsPushCancelBtn = true;
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected boolean onTap(int x, int y) {
		if (isAcceptableUserInput()) {
			if (checkPushCancelButton(x, y)) {
				sendEvent(EVENT_CANCEL);
				return true;
			} else {
				// Only the button for the other state responds: with value 0 the off button writes
				// 1, otherwise the on button writes 0. The on area (x 148 to 588) and the off area
				// (x 348 to 788) overlap, and only one is tested at a time, so a tap in the
				// overlap always switches to the other state.
				if (core.getApp().getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_BGM) == 0) {
					if (checkPushBgmOffButton(x, y)) {
						core.getApp().getSystemData().setOptionData(DbH.DB_OPTION_DATA_SOUND_BGM, 1);
						sendEvent(EVENT_CHANGE);
						return true;
					}
				} else {
					if (checkPushBgmOnButton(x, y)) {
						core.getApp().getSystemData().setOptionData(DbH.DB_OPTION_DATA_SOUND_BGM, 0);
						sendEvent(EVENT_CHANGE);
						return true;
					}
				}
				// The BGM row (y 336 to 424) and the SE row (y 566 to 654) do not overlap, so one
				// tap changes at most one option.
				if (core.getApp().getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_SE) == 0) {
					if (checkPushSeOffButton(x, y)) {
						core.getApp().getSystemData().setOptionData(DbH.DB_OPTION_DATA_SOUND_SE, 1);
						sendEvent(EVENT_CHANGE);
						return true;
					}
				} else {
					if (checkPushSeOnButton(x, y)) {
						core.getApp().getSystemData().setOptionData(DbH.DB_OPTION_DATA_SOUND_SE, 0);
						sendEvent(EVENT_CHANGE);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	protected boolean onFrick(int x, int y, int sx, int sy) {
		if (isAcceptableUserInput()) {
			// A flick ending on cancel is consumed even without an earlier press, but it cancels
			// only if the press began there.
			if (checkPushCancelButton(x+sx, y+sy)) {
				if (mIsPushCancelBtn) sendEvent(EVENT_CANCEL);
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected boolean onPan(int evt, int x, int y, int sx, int sy) {
		if (isAcceptableUserInput()) {
			switch (evt) {
			/* パン操作終了 */
			case PAN_END:
				if (mIsPushCancelBtn) {
					sendEvent(EVENT_CANCEL);
					return true;
				}
				break;
			default:
				// Once the pan leaves the cancel button the press is dropped for good.
				if (mIsPushCancelBtn) mIsPushCancelBtn = checkPushCancelButton(x+sx, y+sy);
				break;
			}
		}
		
		return false;
	}
	
	public void setImage(Slice cancelBtnSlice, Slice soundBtnSlice) {
		mCancelBtnSlice = cancelBtnSlice;
		mSoundBtnSlice = soundBtnSlice;
	}
	
	/**
	 * Starts a linear fade of X from 0 to 255, re-enables and shows the component, and clears any
	 * stale cancel press.
	 */
	public void show() {
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(255, 0, 15);
		
		enable(true);
		visible(true);
		mIsPushCancelBtn = false;
		joinPc(PC_SHOW_ANIM);
	}
	
	/**
	 * Leaving PC_SHOW blocks input at once, but disabling and hiding wait until onProc sees the
	 * fade end.
	 */
	public void hidden() {
		mMover.setPos(255, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);
		
		joinPc(PC_HIDDEN_ANIM);
	}
	
	/**
	 * Gate used by every touch handler.
	 */
	private boolean isAcceptableUserInput() {
		return getPc() == PC_SHOW;
	}
	
	private boolean checkPushCancelButton(int x, int y) {
		return Util.isHit(x, y,
				POS_X_CANCEL_BTN,
				POS_Y_CANCEL_BTN,
				POS_X_CANCEL_BTN+WIDTH_CANCEL_BTN,
				POS_Y_CANCEL_BTN+HEIGHT_CANCEL_BTN);
	}
	
	private boolean checkPushBgmOnButton(int x, int y) {
		return Util.isHit(x, y,
				POS_X_ON_BTN,
				POS_Y_BGM_BTN,
				POS_X_ON_BTN+WIDTH_BUTTON,
				POS_Y_BGM_BTN+HEIGHT_BUTTON);
	}
	
	private boolean checkPushBgmOffButton(int x, int y) {
		return Util.isHit(x, y,
				POS_X_OFF_BTN,
				POS_Y_BGM_BTN,
				POS_X_OFF_BTN+WIDTH_BUTTON,
				POS_Y_BGM_BTN+HEIGHT_BUTTON);
	}
	
	private boolean checkPushSeOnButton(int x, int y) {
		return Util.isHit(x, y,
				POS_X_ON_BTN,
				POS_Y_SE_BTN,
				POS_X_ON_BTN+WIDTH_BUTTON,
				POS_Y_SE_BTN+HEIGHT_BUTTON);
	}
	
	private boolean checkPushSeOffButton(int x, int y) {
		return Util.isHit(x, y,
				POS_X_OFF_BTN,
				POS_Y_SE_BTN,
				POS_X_OFF_BTN+WIDTH_BUTTON,
				POS_Y_SE_BTN+HEIGHT_BUTTON);
	}
	
}
