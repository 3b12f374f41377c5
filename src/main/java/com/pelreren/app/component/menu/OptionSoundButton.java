/*
 * Shows a 640 by 960 sound settings panel with ON and OFF buttons for BGM and SE plus a back
 * button. show slides it in from the right and hidden slides it back out, through a Mover that
 * onProc steps. The ON/OFF state lives in the system data option values, where 0 means ON and 1
 * means OFF. onDraw reads them on every draw; onTap writes them and raises EVENT_PUSH_ON or
 * EVENT_PUSH_OFF for the owner. PC_OPEN_MOVE settles into PC_OPEN, where input is handled, and
 * PC_CLOSE_MOVE ends in PC_CLOSE with the panel disabled and hidden. onOpen picks no phase; show
 * starts the slide that leads into PC_OPEN.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.DbH;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class OptionSoundButton extends Component {

	public static final int EVENT_RETURN		= 0;
	public static final int EVENT_PUSH_ON		= 1;
	public static final int EVENT_PUSH_OFF		= 2;

	private final int			PC_OPEN_MOVE				= 0;
	private final int			PC_OPEN						= 1;
	private final int			PC_CLOSE_MOVE				= 2;
	private final int			PC_CLOSE					= 3;

	private final int			DF_IMG_START				= 0;
	private final int			DF_IMG_CAPTION				= 0;
	private final int			DF_IMG_IF					= 1;
	private final int			DF_IMG_MAX					= 2;

	private final int			POS_X_CAPTION_BG			= 1;
	private final int			POS_Y_CAPTION_BG			= 2;
	private final int			POS_X_CAPTION				= 64;
	private final int			POS_Y_CAPTION				= 40;
	private final int			POS_X_CAPTION_SOUND			= 24;
	private final int			POS_Y_CAPTION_BGM			= 232;
	private final int			POS_Y_CAPTION_SE			= 376;
	private final int			POS_X_BUTTON_ON				= 304;
	private final int			POS_X_BUTTON_OFF			= 480;
	private final int			POS_Y_BUTTON_BGM			= 232;
	private final int			POS_Y_BUTTON_SE				= 376;
	private final int			BUTTON_WIDTH				= 128;
	private final int			BUTTON_HEIGHT				= 80;

	private final int			POS_X_BUTTON_RETURN			= 36;
	private final int			POS_Y_BUTTON_RETURN			= 632;
	private final int			WIDTH_BUTTON_RETURN			= 152;
	private final int			HEIGHT_BUTTON_RETURN		= 152;

	private DataFrame			mDf;
	private Mover				mMover;
	/**
	 * True while a touch that began on the back button has not yet been cancelled.
	 */
	private boolean				mIsPushReturnBtn;

	public OptionSoundButton() {
		mDf					= null;
		mMover				= null;
		mIsPushReturnBtn	= false;
	}

	@Override
	protected void onOpen() {

		Log.i("[OptionSoundButton::onOpen]");

		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);

		mMover = new Mover();
		mMover.init();

		mDf.loadData(DF_IMG_CAPTION,	1,		"if_general_00");
		mDf.loadData(DF_IMG_IF,			1,		"if_option_00");
	}

	@Override
	protected void onClose() {

		Log.i("[OptionSoundButton::onClose]");

		if(mDf != null) {
			mDf.release();
			mDf = null;
		}

		if(mMover != null) {
			mMover.release();
			mMover = null;
		}
	}

	@Override
	protected void onProc(int pc) {

		switch(pc) {

		case PC_OPEN_MOVE:
			if(!mMover.update()) {
				joinPc(PC_OPEN);
			}

			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;

		case PC_OPEN:
			// A positive count for key 1 raises EVENT_RETURN, checked on every step in PC_OPEN.
			if(core.getKeyCount(1) > 0) {
				sendEvent(EVENT_RETURN);
			}
			break;

		case PC_CLOSE_MOVE:
			// When the slide ends, the panel is disabled, hidden and parked in PC_CLOSE; setPos
			// still runs on that step.
			if(!mMover.update()) {
				enable(false);
				visible(false);
				joinPc(PC_CLOSE);
			}

			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {

		DataCache dc = core.getApp().getDataCache();
		Slice sliceCaption = dc.getSlice(mDf.getId(DF_IMG_CAPTION));
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_IF));

		// キャプション表示
		sliceCaption.drawAnime(g, 1, ox+POS_X_CAPTION_BG,	oy+POS_Y_CAPTION_BG,0, false);
		slice.drawAnime(g,		1, ox+POS_X_CAPTION,		oy+POS_Y_CAPTION,	0, false);

		// 戻るボタンを表示する
		core.getApp().drawBackButton(g, ox+POS_X_BUTTON_RETURN, oy+POS_Y_BUTTON_RETURN, mIsPushReturnBtn);

		// 音
		slice.drawAnime(g, 6, ox+POS_X_CAPTION_SOUND, oy+POS_Y_CAPTION_BGM, 0, false);	// BGM
		// Frame 6 labels the BGM row and frame 7 the SE row, both at x 24.
		slice.drawAnime(g, 7, ox+POS_X_CAPTION_SOUND, oy+POS_Y_CAPTION_SE, 0, false);

		// ON-OFF
		if(core.getApp().getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_BGM)==0) {
			// BGMがONの場合
			slice.drawAnime(g, 8, ox+POS_X_BUTTON_ON, oy+POS_Y_BUTTON_BGM, 0, false);
			// The button that matches the current state draws opaque and the other draws at alpha
			// 128. Frame 8 is ON at x 304 and frame 9 is OFF at x 480. Alpha goes back to 255
			// after each dimmed draw.
			g.setAlpha(128);
			slice.drawAnime(g, 9, ox+POS_X_BUTTON_OFF, oy+POS_Y_BUTTON_BGM, 0, false);
			g.setAlpha(255);
		} else {
			// BGMがOFFの場合
			g.setAlpha(128);
			slice.drawAnime(g, 8, ox+POS_X_BUTTON_ON, oy+POS_Y_BUTTON_BGM, 0, false);
			g.setAlpha(255);
			slice.drawAnime(g, 9, ox+POS_X_BUTTON_OFF, oy+POS_Y_BUTTON_BGM, 0, false);
		}

		// Same scheme for the SE row at y 376, read from its own option value.
		if(core.getApp().getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_SE)==0) {
			// SEがONの場合
			slice.drawAnime(g, 8, ox+POS_X_BUTTON_ON, oy+POS_Y_BUTTON_SE, 0, false);
			g.setAlpha(128);
			slice.drawAnime(g, 9, ox+POS_X_BUTTON_OFF, oy+POS_Y_BUTTON_SE, 0, false);
			g.setAlpha(255);
		} else {
			// SEがOFFの場合
			g.setAlpha(128);
			slice.drawAnime(g, 8, ox+POS_X_BUTTON_ON, oy+POS_Y_BUTTON_SE, 0, false);
			g.setAlpha(255);
			slice.drawAnime(g, 9, ox+POS_X_BUTTON_OFF, oy+POS_Y_BUTTON_SE, 0, false);
		}
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {

		boolean ret = false;

		switch (getPc()) {

		case PC_OPEN:
			if(checkPushReturnButton(x, y)) {
				mIsPushReturnBtn = true;
				ret = true;
			}
			break;
		}

		return ret;
	}

	@Override
	protected boolean onTap(int x, int y) {

		boolean ret = false;

		switch (getPc()) {

		case PC_OPEN:

			// BGMの当たり判定
			if(core.getApp().getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_BGM) == 0) {

				// Only the button opposite the current BGM state responds. With BGM ON (0), only
				// the OFF box is tested, spanning 480 to 608 across and 232 to 312 down, and a hit
				// stores 1. A BGM hit returns at once, so SE and the back button are not tested on
				// that tap.
				if(Util.isHit(x, y,  POS_X_BUTTON_OFF, POS_Y_BUTTON_BGM,
									 POS_X_BUTTON_OFF+BUTTON_WIDTH, POS_Y_BUTTON_BGM+BUTTON_HEIGHT)) {
					core.getApp().getSystemData().setOptionData(DbH.DB_OPTION_DATA_SOUND_BGM, 1);
					sendEvent(EVENT_PUSH_OFF);
					return true;
				}

			} else {

				if(Util.isHit(x, y,  POS_X_BUTTON_ON,	POS_Y_BUTTON_BGM,
									 POS_X_BUTTON_ON+BUTTON_WIDTH,	POS_Y_BUTTON_BGM+BUTTON_HEIGHT)) {
					core.getApp().getSystemData().setOptionData(DbH.DB_OPTION_DATA_SOUND_BGM, 0);
					sendEvent(EVENT_PUSH_ON);
					return true;
				}
			}

			// SEの当たり判定
			if(core.getApp().getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_SE) == 0
					&& Util.isHit(x, y,  POS_X_BUTTON_OFF, POS_Y_BUTTON_SE,
										 POS_X_BUTTON_OFF+BUTTON_WIDTH, POS_Y_BUTTON_SE+BUTTON_HEIGHT)) {
				// With SE ON, a hit in the OFF box (480 to 608 across, 376 to 456 down) stores 1
				// and raises EVENT_PUSH_OFF.
				core.getApp().getSystemData().setOptionData(DbH.DB_OPTION_DATA_SOUND_SE, 1);
				sendEvent(EVENT_PUSH_OFF);
				ret = true;

			} else if(Util.isHit(x, y,  POS_X_BUTTON_ON,	POS_Y_BUTTON_SE,
										POS_X_BUTTON_ON+BUTTON_WIDTH,	POS_Y_BUTTON_SE+BUTTON_HEIGHT)) {
				// Reached whenever the OFF test above did not fire. The ON box spans 304 to 432
				// across and 376 to 456 down, and a hit stores 0.
				core.getApp().getSystemData().setOptionData(DbH.DB_OPTION_DATA_SOUND_SE, 0);
				sendEvent(EVENT_PUSH_ON);
				ret = true;

			} else if(checkPushReturnButton(x, y)) {
				// The back button is tested only after neither SE box matched. A tap raises
				// EVENT_RETURN without calling hidden, unlike the pan path.
				sendEvent(EVENT_RETURN);
				ret = true;
			}

			break;
		}

		return ret;
	}

	@Override
	protected boolean onFrick(int distX, int distY) {

			switch (getPc()) {

			case PC_OPEN:
				mIsPushReturnBtn = false;
				break;
			}

		return false;
	}

	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {

		boolean ret = false;

			switch (getPc()) {

				case PC_OPEN:

				switch (state) {
				// Ending a pan on a still-pressed back button starts the slide out through hidden
				// before raising EVENT_RETURN.
				case PAN_END:
					if(mIsPushReturnBtn) {
						hidden();
						sendEvent(EVENT_RETURN);
						return true;
					}
					break;
				}

				// キャンセルするかも判定
				if(!checkPushReturnButton(x+moveX, y+moveY)) {
					// A pan point (start plus movement) outside the back button box cancels the
					// press, so dragging off and back will not fire on release.
					mIsPushReturnBtn = false;
				}
				break;
			}

		return ret;
	}

	// 表示する
	public void show() {

		// Slides from x 640 to 0 over 15 steps. It also clears any back button press left over, so
		// a stale press cannot fire on the next pan end.
		mMover.setPos(640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);

		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);
		visible(true);

		mIsPushReturnBtn = false;
		joinPc(PC_OPEN_MOVE);
	}

	// 非表示にする
	public void hidden() {

		// Slides from x 0 to 640 over 15 steps; onProc disables and hides the panel once the Mover
		// stops.
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(640, 0, 15);

		setPos(mMover.getX(), mMover.getY(), 640, 960);
		joinPc(PC_CLOSE_MOVE);
	}

	// 戻るボタンの当たり判定
	private boolean checkPushReturnButton(int x, int y) {
		// The back button box spans 36 to 188 across and 632 to 784 down.
		return Util.isHit(x, y, POS_X_BUTTON_RETURN,						POS_Y_BUTTON_RETURN,
							POS_X_BUTTON_RETURN+WIDTH_BUTTON_RETURN,		POS_Y_BUTTON_RETURN+HEIGHT_BUTTON_RETURN);
	}
}
