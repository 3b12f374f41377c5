/*
 * Draws a skill-selection dialog with a cancel button and one to three selectable skill buttons,
 * the count taken from the app's gPartnerSkillLevel, and turns touches into events for its owner.
 * onTouchBegan records which button is pressed in mIsPushCancelBtn or mSelectIdx. Tap, flick and
 * pan-end then send EVENT_END or EVENT_USE_SKILL only when the release lands on the pressed
 * button, and pan movement off a button drops the press. onDraw and getPushSelectButtonId share
 * the layout constants, so they must change together. Both slices start null, so setImage must be
 * called before the first draw.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.PhasePuzzle;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PuzzleDialogSkillButton extends Component {
	public static final int EVENT_END       = 0;
	public static final int EVENT_USE_SKILL = 1;
	
	private final int POS_X_CANCEL_BTN    = 27;
	private final int POS_Y_CANCEL_BTN    = 123;
	private final int WIDTH_CANCEL_BTN    = 128;
	private final int HEIGHT_CANCEL_BTN   = 120;
	private final int POS_X_BTN           = 96;
	private final int WIDTH_BUTTON        = 440;
	private final int HEIGHT_BUTTON       = 88;
	private final int POS_Y_BTN_NUM_1     = 390;
	private final int POS_Y_BTN_NUM_2     = 324;
	private final int SPACE_BTN_NUM_2     = 132;
	private final int POS_Y_BTN_NUM_3     = 272;
	private final int SPACE_BTN_NUM_3     = 116;
	private final int POS_X_CAP           = 307;
	
	private Slice mBtnSlice = null, mCptSlice = null;
	private boolean mIsPushCancelBtn = false;
	/**
	 * -1 means no skill button is pressed; otherwise it is the 0-based row of the pressed button.
	 */
	private int mSelectIdx = -1;
	
	@Override
	protected void onOpen() {
		Log.i("[PuzzleDialogSkillButton::onOpen]");
	}
	
	@Override
	protected void onClose() {
		Log.i("[PuzzleDialogSkillButton::onClose]");
	}
	
	@Override
	protected void onProc(int pc) {
		// A positive count for key 1 closes the dialog just like the cancel button, whatever is
		// pressed.
		if (core.getKeyCount(1) > 0) {
			sendEvent(EVENT_END);
		}
	}
	
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		mBtnSlice.drawAnime(g, 3, ox+POS_X_CANCEL_BTN, oy+POS_Y_CANCEL_BTN, mIsPushCancelBtn ? 1 : 0, false);
		
		// Rounds friendliness up to the next ten to index BONUS_CROSS_POWER: 0 gives 0, 1 to 10
		// give 1, 15 gives (15+9)/10 = 2.
		int bonus_idx = (core.getApp().getPartnerData().getFriendly(core.getApp().gPartnerCharId)+9)/10;
		// For a level outside 1 to 3 only the cancel button is drawn, and getPushSelectButtonId
		// returns -1, so no skill can be chosen.
		switch (core.getApp().gPartnerSkillLevel) {
		/* 1:スキル1回 */
		case 1:
			mBtnSlice.drawAnime(g, 0, ox+POS_X_BTN, oy+POS_Y_BTN_NUM_1, mSelectIdx == 0 ? 1 : 0, false);
			mCptSlice.drawAnime(g, 9, ox+POS_X_CAP, oy+POS_Y_BTN_NUM_1+24, 0, false);
			// The shown cost is NEED_CROSS_POWER for the row plus the friendliness bonus, drawn
			// 157 px right of and 5 px below the caption.
			core.getApp().drawImageNum(g, mCptSlice, 10, PhasePuzzle.NEED_CROSS_POWER[0]+PhasePuzzle.BONUS_CROSS_POWER[bonus_idx], ox+POS_X_CAP+157, oy+POS_Y_BTN_NUM_1+29, 2, 16, false);
			break;
		/* 2:スキル2回 */
		case 2:
			// Rows are SPACE_BTN_NUM_2 apart, so level 2 buttons start at y 324 and 456; the
			// pressed row uses frame 1.
			for (int i = 0; i < 2; ++i) mBtnSlice.drawAnime(g, i+0, ox+POS_X_BTN, oy+POS_Y_BTN_NUM_2+i*SPACE_BTN_NUM_2, mSelectIdx == i ? 1 : 0, false);
			for (int i = 0; i < 2; ++i) mCptSlice.drawAnime(g, 9, ox+POS_X_CAP, oy+POS_Y_BTN_NUM_2+i*SPACE_BTN_NUM_2+24, i, false);
			for (int i = 0; i < 2; ++i) core.getApp().drawImageNum(g, mCptSlice, 10, PhasePuzzle.NEED_CROSS_POWER[i]+PhasePuzzle.BONUS_CROSS_POWER[bonus_idx], ox+POS_X_CAP+157, oy+POS_Y_BTN_NUM_2+i*SPACE_BTN_NUM_2+29, 2, 16, false);
			break;
		/* 3:スキル3回 */
		case 3:
			// Level 3 rows start at y 272, 388 and 504.
			for (int i = 0; i < 3; ++i) mBtnSlice.drawAnime(g, i+0, ox+POS_X_BTN, oy+POS_Y_BTN_NUM_3+i*SPACE_BTN_NUM_3, mSelectIdx == i ? 1 : 0, false);
			for (int i = 0; i < 3; ++i) mCptSlice.drawAnime(g, 9, ox+POS_X_CAP, oy+POS_Y_BTN_NUM_3+i*SPACE_BTN_NUM_3+24, i, false);
			for (int i = 0; i < 3; ++i) core.getApp().drawImageNum(g, mCptSlice, 10, PhasePuzzle.NEED_CROSS_POWER[i]+PhasePuzzle.BONUS_CROSS_POWER[bonus_idx], ox+POS_X_CAP+157, oy+POS_Y_BTN_NUM_3+i*SPACE_BTN_NUM_3+29, 2, 16, false);
			break;
		
		}
	}
	
	@Override
	protected boolean onTouchBegan(int x, int y) {
		// Cancel is tested first, so it wins wherever its area overlaps a skill row; a touch on
		// neither returns false and sets nothing.
		if (checkPushCancelButton(x, y)) mIsPushCancelBtn = true;
		else {
			int btnId;
			if ((btnId = getPushSelectButtonId(x, y)) >= 0) mSelectIdx = btnId;
			else return false;
		}
		return true;
	}
	
	@Override
	protected boolean onTap(int x, int y) {
		if (checkPushCancelButton(x, y)) sendEvent(EVENT_END);
		else {
			// A skill is confirmed only when the tap lands on the same row that onTouchBegan
			// recorded, while cancel needs no earlier press.
			if (mSelectIdx >= 0) {
				if (getPushSelectButtonId(x, y) == mSelectIdx) sendEvent(EVENT_USE_SKILL);
				else return false;
			} else return false;
		}
		return true;
	}
	
	@Override
	protected boolean onFrick(int x, int y, int sx, int sy) {
		// A flick is judged at its end point; cancel fires only if the press also began on the
		// cancel button.
		if (checkPushCancelButton(x+sx, y+sy)) {
			if (mIsPushCancelBtn) sendEvent(EVENT_END);
		} else {
			// Ending anywhere but cancel drops the cancel press, and ending off the pressed row
			// also clears the selection.
			mIsPushCancelBtn = false;
			if (mSelectIdx >= 0) {
				if (getPushSelectButtonId(x+sx, y+sy) == mSelectIdx) sendEvent(EVENT_USE_SKILL);
				else { mSelectIdx = -1; return false; }
			} else return false;
		}
		return true;
	}
	
	@Override
	protected boolean onPan(int evt, int x, int y, int sx, int sy) {
		switch (evt) {
		/* パン操作終了 */
		case PAN_END:
			if (mIsPushCancelBtn) {
				sendEvent(EVENT_END);
				return true;
			}
			if (mSelectIdx >= 0) {
				sendEvent(EVENT_USE_SKILL);
				return true;
			}
			break;
		default:
			// Once the finger leaves a button the press is dropped and not restored if it returns,
			// because the flag is only recomputed while still true.
			if (mIsPushCancelBtn) mIsPushCancelBtn = checkPushCancelButton(x+sx, y+sy);
			if (mSelectIdx >= 0) {
				int btnId = getPushSelectButtonId(x+sx, y+sy);
				if (mSelectIdx != btnId) mSelectIdx = -1;
			}
			break;
		}
		// Every pan event except a confirming PAN_END reports false.
		return false;
	}
	
	public void setImage(Slice btnSlice, Slice cptSlice) {
		mBtnSlice = btnSlice;
		mCptSlice = cptSlice;
	}
	
	private boolean checkPushCancelButton(int x, int y) {
		return Util.isHit(x, y,
				POS_X_CANCEL_BTN,
				POS_Y_CANCEL_BTN,
				POS_X_CANCEL_BTN+WIDTH_CANCEL_BTN,
				POS_Y_CANCEL_BTN+HEIGHT_CANCEL_BTN);
	}
	
	/**
	 * Returns the first row whose rectangle holds the point, or -1. For example, at level 3 with y
	 * = 400 and x between 96 and 536, row 0 spans 272 to 360 and row 1 spans 388 to 476, so the
	 * result is 1.
	 */
	private int getPushSelectButtonId(int x, int y) {
		switch (core.getApp().gPartnerSkillLevel) {
		/* 1:スキル1回 */
		case 1:
			if (Util.isHit(x, y,
					POS_X_BTN,
					POS_Y_BTN_NUM_1,
					POS_X_BTN+WIDTH_BUTTON,
					POS_Y_BTN_NUM_1+HEIGHT_BUTTON)) return 0;
			break;
		/* 2:スキル2回 */
		case 2:
			for (int i = 0; i < 2; ++i) {
				if (Util.isHit(x, y,
						POS_X_BTN,
						POS_Y_BTN_NUM_2+i*SPACE_BTN_NUM_2,
						POS_X_BTN+WIDTH_BUTTON,
						POS_Y_BTN_NUM_2+i*SPACE_BTN_NUM_2+HEIGHT_BUTTON)) return i;
			}
			break;
		/* 3:スキル3回 */
		case 3:
			for (int i = 0; i < 3; ++i) {
				if (Util.isHit(x, y,
						POS_X_BTN,
						POS_Y_BTN_NUM_3+i*SPACE_BTN_NUM_3,
						POS_X_BTN+WIDTH_BUTTON,
						POS_Y_BTN_NUM_3+i*SPACE_BTN_NUM_3+HEIGHT_BUTTON)) return i;
			}
			break;
		}
		
		return -1;
	}
	
	/**
	 * mSelectIdx is not cleared when EVENT_USE_SKILL is sent, so the owner can read it through
	 * getPushButtonIdx before resetting here.
	 */
	public void initPushButton() {
		mIsPushCancelBtn = false;
		mSelectIdx = -1;
	}
	
	public int getPushButtonIdx() {
		return mSelectIdx;
	}

}
