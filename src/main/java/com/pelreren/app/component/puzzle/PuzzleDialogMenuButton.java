/*
 * A menu with three buttons (cancel, save, sound) whose fade-in and fade-out are driven by a
 * Mover: its X value, from 0 to 255, is used as the draw alpha. Touch handlers hit-test fixed
 * rectangles and send EVENT_END, EVENT_SAVE or EVENT_SOUND. They act only while the phase is
 * PC_SHOW. Press flags set on touch start choose the pressed frame in onDraw and decide what a
 * flick or pan release sends. hidden fades the menu out and reports EVENT_HIDDEN when done. show
 * fades it back in.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PuzzleDialogMenuButton extends Component {

	public static final int EVENT_END = 0;
	public static final int EVENT_SAVE = EVENT_END +1;
	public static final int EVENT_SOUND = EVENT_SAVE +1;
	public static final int EVENT_HIDDEN = EVENT_SOUND +1;

	/**
	 * The values are 0, 2, 4 and 5. Input is accepted only in PC_SHOW (2), and PC_HIDDEN has no
	 * case in onProc, so a hidden button stays idle.
	 */
	private final int PC_SHOW_ANIM = 0;
	private final int PC_SHOW = PC_SHOW_ANIM +2;
	private final int PC_HIDDEN_ANIM = PC_SHOW +2;
	private final int PC_HIDDEN = PC_HIDDEN_ANIM +1;
	
	/**
	 * The cancel rectangle spans x 27 to 155 and y 123 to 243.
	 */
	private final int POS_X_CANCEL_BTN = 27;
	private final int POS_Y_CANCEL_BTN = 123;
	private final int WIDTH_CANCEL_BTN = 128;
	private final int HEIGHT_CANCEL_BTN = 120;

	/**
	 * Save spans x 96 to 536 and y 324 to 412. Sound spans the same x and y 456 to 544. None of
	 * the three rectangles overlap, so a point hits at most one button.
	 */
	private final int POS_X_BTN = 96;
	private final int POS_Y_SAVE_BTN = 324;
	private final int POS_Y_SOUND_BTN = 456;
	private final int WIDTH_BUTTON = 440;
	private final int HEIGHT_BUTTON = 88;

	private Mover mMover;
	private Slice mSlice;
	/**
	 * Press flags: set in onTouchBegan, cleared by a pan once the finger leaves the button, and
	 * reset by show and initPushButton.
	 */
	private boolean mIsPushCancelBtn;
	private boolean mIsPushSaveBtn;
	private boolean mIsPushSoundBtn;

	public PuzzleDialogMenuButton() {
		mMover = null;
		mSlice = null;
		mIsPushCancelBtn = false;
		mIsPushSaveBtn = false;
		mIsPushSoundBtn = false;
	}

	@Override
	protected void onOpen() {
		Log.i("[PuzzleDialogMenuButton::onOpen]");
		// ムーバー作成
		mMover = new Mover();
		mMover.init();
		// Starting at X 255 in PC_SHOW means the first appearance is fully opaque and accepts
		// input without a fade.
		mMover.setX(255);
		joinPc(PC_SHOW);
	}

	@Override
	protected void onClose() {
		Log.i("[PuzzleDialogMenuButton::onClose]");
		if ( mMover != null ) {
			mMover.release();
			mMover = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		switch (pc) {
		case PC_SHOW_ANIM:
			if (!mMover.update()) {
				joinPc(PC_SHOW);
			}
			break;
		case PC_HIDDEN_ANIM:
			// When the fade-out ends, the button hides and disables itself, then sends
			// EVENT_HIDDEN so the owner can show the next panel.
			if (!mMover.update()) {
				enable(false);
				visible(false);
				sendEvent(EVENT_HIDDEN);
				joinPc(PC_HIDDEN);
			}
			break;
		case PC_SHOW:
			// While the menu is shown, EVENT_END is sent on every frame in which key 1 has a
			// positive count.
			if ( core.getKeyCount(1) > 0 ) {
				sendEvent(EVENT_END);
			}
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		// 透明度設定
		g.setAlpha(mMover.getX());
		// キャンセルボタン描画
		mSlice.drawAnime(g, 3, ox + POS_X_CANCEL_BTN, oy + POS_Y_CANCEL_BTN, mIsPushCancelBtn ? 1 : 0, false);
		// セーブボタン描画
		mSlice.drawAnime(g, 0, ox + POS_X_BTN, oy + POS_Y_SAVE_BTN, mIsPushSaveBtn ? 1 : 0, false);
		// サウンドボタン描画
		mSlice.drawAnime(g, 1, ox + POS_X_BTN, oy + POS_Y_SOUND_BTN, mIsPushSoundBtn ? 1 : 0, false);
		// セーブ行のマーク描画
		mSlice.drawAnime(g, 4, ox + 320, oy + POS_Y_SAVE_BTN, 0, false);
		// サウンド行のマーク描画
		mSlice.drawAnime(g, 5, ox + 320, oy + POS_Y_SOUND_BTN, 0, false);
		// 透明度を戻す
		g.setAlpha(255);
	}

	/**
	 * Marks the first button hit, checking cancel, then save, then sound. The flag only selects
	 * the pressed frame; nothing is sent yet.
	 */
	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean ret = false;
		if (isAcceptableUserInput()) {
			if (checkPushCancelButton(x, y)) {
				mIsPushCancelBtn = true;
				ret = true;
			} else if (checkPushSaveButton(x, y)) {
				mIsPushSaveBtn = true;
				ret = true;
			} else if (checkPushSoundButton(x, y)) {
				mIsPushSoundBtn = true;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * A tap sends the event straight away, whatever the press flags say.
	 */
	@Override
	protected boolean onTap(int x, int y) {
		boolean ret = false;
		if (isAcceptableUserInput()) {
			if (checkPushCancelButton(x, y)) {
				sendEvent(EVENT_END);
				ret = true;
			} else if (checkPushSaveButton(x, y)) {
				sendEvent(EVENT_SAVE);
				ret = true;
			} else if (checkPushSoundButton(x, y)) {
				sendEvent(EVENT_SOUND);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The flick is judged at its end point (x+dx, y+dy). An event is sent only if that same button
	 * was pressed at touch start. The method returns true for any end point on a button, even when
	 * nothing is sent. If the end point is not on cancel, only the cancel flag is cleared.
	 */
	@Override
	protected boolean onFrick(int x, int y, int dx, int dy) {
		boolean ret = false;
		if (isAcceptableUserInput()) {
			if (checkPushCancelButton(x + dx, y + dy)) {
				if (mIsPushCancelBtn) {
					sendEvent(EVENT_END);
				}
				ret = true;
			} else {
				mIsPushCancelBtn = false;
				if (checkPushSaveButton(x + dx, y + dy)) {
					if (mIsPushSaveBtn) {
						sendEvent(EVENT_SAVE);
					}
					ret = true;
				} else if (checkPushSoundButton(x + dx, y + dy)) {
					if (mIsPushSoundBtn) {
						sendEvent(EVENT_SOUND);
					}
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * While panning, a set flag stays set only while the moved point is inside its rectangle, and
	 * moving back in does not set it again. On PAN_END the first flag still set sends its event.
	 * Example: press save at (100, 330) and pan with moveY 100: y 430 is past 412, so the flag
	 * clears and the release sends nothing.
	 */
	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		boolean ret = false;
		if (isAcceptableUserInput()) {
			switch (state) {
			case PAN_END:
				if (mIsPushCancelBtn) {
					sendEvent(EVENT_END);
					ret = true;
				} else if (mIsPushSaveBtn) {
					sendEvent(EVENT_SAVE);
					ret = true;
				} else if (mIsPushSoundBtn) {
					sendEvent(EVENT_SOUND);
					ret = true;
				}
				break;
			default:
				if (mIsPushCancelBtn) {
					mIsPushCancelBtn = checkPushCancelButton(x + moveX, y + moveY);
				}
				if (mIsPushSaveBtn) {
					mIsPushSaveBtn = checkPushSaveButton(x + moveX, y + moveY);
				}
				if (mIsPushSoundBtn) {
					mIsPushSoundBtn = checkPushSoundButton(x + moveX, y + moveY);
				}
				break;
			}
		}
		return ret;
	}

	public void setImage(Slice slice) {
		mSlice = slice;
	}

	private boolean isAcceptableUserInput() {
		return getPc() == PC_SHOW;
	}

	/**
	 * Fades in from alpha 0 to 255 over 15 steps, and clears the press flags so no pressed frame
	 * is left from before.
	 */
	public void show() {
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(255, 0, 15);
		mIsPushCancelBtn = false;
		mIsPushSaveBtn = false;
		mIsPushSoundBtn = false;
		enable(true);
		visible(true);
		joinPc(PC_SHOW_ANIM);
	}

	/**
	 * Input stops at once because the phase leaves PC_SHOW. The component stays visible until the
	 * fade-out ends.
	 */
	public void hidden() {
		mMover.setPos(255, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);
		joinPc(PC_HIDDEN_ANIM);
	}

	private boolean checkPushCancelButton(int x, int y) {
		return Util.isHit(x, y, POS_X_CANCEL_BTN, POS_Y_CANCEL_BTN, POS_X_CANCEL_BTN + WIDTH_CANCEL_BTN, POS_Y_CANCEL_BTN + HEIGHT_CANCEL_BTN);
	}

	private boolean checkPushSaveButton(int x, int y) {
		return Util.isHit(x, y, POS_X_BTN, POS_Y_SAVE_BTN, POS_X_BTN + WIDTH_BUTTON, POS_Y_SAVE_BTN + HEIGHT_BUTTON);
	}

	private boolean checkPushSoundButton(int x, int y) {
		return Util.isHit(x, y, POS_X_BTN, POS_Y_SOUND_BTN, POS_X_BTN + WIDTH_BUTTON, POS_Y_SOUND_BTN + HEIGHT_BUTTON);
	}

	/**
	 * Clears the press flags without changing the phase or the alpha.
	 */
	public void initPushButton() {
		mIsPushCancelBtn = false;
		mIsPushSaveBtn = false;
		mIsPushSoundBtn = false;
	}
}
