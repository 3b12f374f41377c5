/*
 * Shows a full-screen 640x960 panel that slides in from the right, either as the menu or as the
 * skill panel, and slides out again. show and hidden start the slides on a shared Mover, and
 * onProc copies its position each frame. When a slide ends, onProc enables the button for the
 * chosen type, or hides every button and reports a result. onEvent receives the child buttons'
 * events and chains them: the menu fades out before the sound panel fades in, and back again. Only
 * the close result, EVENT_SAVE and getSelectSkillLevel reach the parent.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.AppMain;
import com.pelreren.app.EventIdConfig;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class PuzzleDialog extends Component {

	public static final int TYPE_MENU = 0;
	public static final int TYPE_SKILL = TYPE_MENU +1;
	
	public static final int EVENT_RETURN = 0;
	public static final int EVENT_SAVE = EVENT_RETURN +1;
	public static final int EVENT_USE_SKILL = EVENT_SAVE +1;

	/**
	 * PC_OPEN and PC_CLOSE have no case in onProc, so the dialog does nothing each frame while
	 * resting in them.
	 */
	private final int PC_OPEN_MOVE = 0;
	private final int PC_OPEN = PC_OPEN_MOVE +1;
	private final int PC_CLOSE_MOVE = PC_OPEN +1;
	private final int PC_CLOSE = PC_CLOSE_MOVE +1;

	private final int DF_IMG_START = 0;
	private final int DF_IMG_BG = DF_IMG_START + 0;
	private final int DF_IMG_BUTTON = DF_IMG_BG + 1;
	private final int DF_IMG_CAPTION = DF_IMG_BUTTON + 1;
	private final int DF_IMG_MAX = DF_IMG_CAPTION + 1;
	
	private final int POS_X_BG = 0;
	private final int POS_Y_BG = 204;

	private DataFrame mDf;
	private Mover mMover;
	private PuzzleDialogMenuButton mMenuBtn;
	private PuzzleDialogSoundButton mSoundBtn;
	private PuzzleDialogSkillButton mSkillBtn;
	private int mType;
	/**
	 * Set only when the skill button reports EVENT_USE_SKILL, and reset by show. It decides
	 * whether the closing slide reports EVENT_USE_SKILL or EVENT_RETURN.
	 */
	private boolean mIsUseSkill;

	public PuzzleDialog() {
		mDf = null;
		mMover = null;
		mMenuBtn = null;
		mSoundBtn = null;
		mSkillBtn = null;
		mType = TYPE_MENU;
		mIsUseSkill = false;
	}

	/**
	 * All three buttons share the button slice, and two of them also get the caption slice. The
	 * slices are looked up right after loadData, so the loads must come first. Every button starts
	 * disabled and hidden until show picks one.
	 */
	@Override
	protected void onOpen() {
		Log.i("[PuzzleDialog::onOpen]");
		// データ作成
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mDf.loadData(DF_IMG_BG, 1, "if_gameinput_00");
		mDf.loadData(DF_IMG_BUTTON, 1, "if_common_01");
		mDf.loadData(DF_IMG_CAPTION, 1, "if_gamemain_01");
		// ムーバー作成
		mMover = new Mover();
		mMover.init();
		// メニューボタン作成
		mMenuBtn = new PuzzleDialogMenuButton();
		add(mMenuBtn);
		mMenuBtn.setPos(0, 0, 640, 960);
		mMenuBtn.enable(false);
		mMenuBtn.visible(false);
		mMenuBtn.setEventId(EventIdConfig.EVENT_ID_PUZZLE_DIALOG_MENU);
		mMenuBtn.setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BUTTON)));
		// サウンドボタン作成
		mSoundBtn = new PuzzleDialogSoundButton();
		add(mSoundBtn);
		mSoundBtn.setPos(0, 0, 640, 960);
		mSoundBtn.enable(false);
		mSoundBtn.visible(false);
		mSoundBtn.setEventId(EventIdConfig.EVENT_ID_PUZZLE_DIALOG_SOUND);
		mSoundBtn.setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BUTTON)),
				core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CAPTION)));
		// スキルボタン作成
		mSkillBtn = new PuzzleDialogSkillButton();
		add(mSkillBtn);
		mSkillBtn.setPos(0, 0, 640, 960);
		mSkillBtn.enable(false);
		mSkillBtn.visible(false);
		mSkillBtn.setEventId(EventIdConfig.EVENT_ID_PUZZLE_DIALOG_SKILL);
		mSkillBtn.setImage(core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_BUTTON)),
				core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_CAPTION)));
	}

	@Override
	protected void onClose() {
		Log.i("[PuzzleDialog::onClose]");
		if ( mDf != null ) {
			mDf.release();
			mDf = null;
		}
		if ( mMover != null ) {
			mMover.release();
			mMover = null;
		}
		if ( mMenuBtn != null ) {
			mMenuBtn = null;
		}
		if ( mSoundBtn != null ) {
			mSoundBtn = null;
		}
		if ( mSkillBtn != null ) {
			mSkillBtn = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		switch (pc) {
		case PC_OPEN_MOVE:
			// update returns false once the slide has finished. Only then is the chosen button
			// enabled, so taps during the slide-in are ignored.
			if (!mMover.update()) {
				switch (mType) {
				case TYPE_MENU:
					mMenuBtn.enable(true);
					break;
				case TYPE_SKILL:
					mSkillBtn.enable(true);
					break;
				}
				joinPc(PC_OPEN);
			}
			// The position is copied every frame, including the frame in which the slide ends, so
			// the panel stops exactly on the target.
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_CLOSE_MOVE:
			// When the slide-out ends, the dialog and every button are disabled and hidden before
			// one result event is sent. A later show therefore starts from a clean state.
			if (!mMover.update()) {
				enable(false);
				visible(false);
				mMenuBtn.enable(false);
				mMenuBtn.visible(false);
				mSoundBtn.enable(false);
				mSoundBtn.visible(false);
				mSkillBtn.enable(false);
				mSkillBtn.visible(false);
				if ( mIsUseSkill ) {
					sendEvent(EVENT_USE_SKILL);
				} else {
					sendEvent(EVENT_RETURN);
				}
				joinPc(PC_CLOSE);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		// 背景描画
		Slice bgSlice = dc.getSlice(mDf.getId(DF_IMG_BG));
		// Only the background is drawn here; each button draws itself in its own onDraw.
		bgSlice.drawAnime(g, 38, ox + POS_X_BG, oy + POS_Y_BG, 0, false);
	}

	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		// Returns true for the three button event ids and false for any other id.
		boolean ret = true;
		switch (eventId) {
		case EventIdConfig.EVENT_ID_PUZZLE_DIALOG_MENU:
			switch (wParam) {
			case PuzzleDialogMenuButton.EVENT_END:
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				mMenuBtn.enable(false);
				hidden();
				break;
			// Saving does not close the dialog. The menu button is only disabled, and the parent
			// handles EVENT_SAVE.
			case PuzzleDialogMenuButton.EVENT_SAVE:
				core.getApp().playSe(AppMain.SND_SE_OK);
				mMenuBtn.enable(false);
				sendEvent(EVENT_SAVE);
				break;
			// Pressing sound first fades the menu out. The sound button is shown only when the
			// menu reports EVENT_HIDDEN, so the two panels never overlap. Cancelling from sound
			// mirrors this to bring the menu back.
			case PuzzleDialogMenuButton.EVENT_SOUND:
				core.getApp().playSe(AppMain.SND_SE_OK);
				mMenuBtn.hidden();
				break;
			case PuzzleDialogMenuButton.EVENT_HIDDEN:
				mSoundBtn.show();
				break;
			}
			break;
		case EventIdConfig.EVENT_ID_PUZZLE_DIALOG_SOUND:
			switch (wParam) {
			case PuzzleDialogSoundButton.EVENT_CANCEL:
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				mSoundBtn.hidden();
				break;
			case PuzzleDialogSoundButton.EVENT_HIDDEN:
				mMenuBtn.show();
				break;
			case PuzzleDialogSoundButton.EVENT_CHANGE:
				core.getApp().playSe(AppMain.SND_SE_OK);
				break;
			}
			break;			
		case EventIdConfig.EVENT_ID_PUZZLE_DIALOG_SKILL:
			switch (wParam) {
			case PuzzleDialogSkillButton.EVENT_END:
				core.getApp().playSe(AppMain.SND_SE_CANCEL);
				mSkillBtn.enable(false);
				hidden();
				break;
			case PuzzleDialogSkillButton.EVENT_USE_SKILL:
				core.getApp().playSe(AppMain.SND_SE_OK);
				mSkillBtn.enable(false);
				// Setting the flag before hidden() makes the closing slide send EVENT_USE_SKILL
				// instead of EVENT_RETURN.
				mIsUseSkill = true;
				hidden();
				break;
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Slides the panel from x 640 to 0 over 15 Mover steps. setPos is called at once so the first
	 * frame draws at the start point, not at an old position. The chosen button is reset and made
	 * visible, but it is enabled only when the slide ends. A type other than TYPE_MENU or
	 * TYPE_SKILL shows no button. mMover exists only after onOpen.
	 */
	public void show(int type) {
		mMover.setPos(640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);
		this.setPos(mMover.getX(), mMover.getY(), 640, 960);
		mType = type;
		mIsUseSkill = false;
		switch ( mType ) {
		case TYPE_MENU:
			mMenuBtn.initPushButton();
			mMenuBtn.visible(true);
			break;
		case TYPE_SKILL:
			mSkillBtn.initPushButton();
			mSkillBtn.visible(true);
			break;
		}
		this.enable(true);
		this.visible(true);
		joinPc(PC_OPEN_MOVE);
	}

	/**
	 * The reverse slide, from 0 to 640. The buttons are left as they are until PC_CLOSE_MOVE
	 * finishes and hides them.
	 */
	public void hidden() {
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(640, 0, 15);
		this.setPos(mMover.getX(), mMover.getY(), 640, 960);
		joinPc(PC_CLOSE_MOVE);
	}

	/**
	 * Returns the skill button's push index, which is read from mSkillBtn and so needs onOpen to
	 * have run.
	 */
	public int getSelectSkillLevel() {
		return mSkillBtn.getPushButtonIdx();
	}
}
