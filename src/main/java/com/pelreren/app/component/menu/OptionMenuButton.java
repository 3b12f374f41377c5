/*
 * Shows a 640 by 960 panel with two selectable buttons and a back button. show slides it in from
 * the left and hidden slides it out, through a Mover that onProc steps until it stops.
 * PC_OPEN_MOVE settles into PC_OPEN, where input is handled and the selection glow pulses;
 * PC_CLOSE_MOVE ends in PC_CLOSE with the panel disabled and hidden. A tap on an unselected button
 * selects it and raises EVENT_SELECT_CHANGE, and a second tap on the same button raises
 * EVENT_DECIDE. The owner then reads the ids through the two getters. show and hidden use the
 * Mover made in onOpen, so they must come after it.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class OptionMenuButton extends Component {

	public static final int EVENT_RETURN		= 0;
	public static final int EVENT_SELECT_CHANGE	= 1;
	public static final int EVENT_DECIDE		= 2;

	public static final int BUTTON_ID_SOUND		= 0;
	public static final int BUTTON_ID_SITE		= 1;

	private final int			PC_OPEN_MOVE				= 0;
	private final int			PC_OPEN						= 1;
	private final int			PC_CLOSE_MOVE				= 2;
	private final int			PC_CLOSE					= 3;

	private final int			DF_IMG_START				= 0;
	private final int			DF_IMG_CAPTION				= 0;
	private final int			DF_IMG_BUTTON				= 1;
	private final int			DF_IMG_MAX					= 2;

	private final int			BUTTON_NUM					= 2;

	private final int			POS_X_CAPTION_BG			= 1;
	private final int			POS_Y_CAPTION_BG			= 2;
	private final int			POS_X_CAPTION				= 64;
	private final int			POS_Y_CAPTION				= 40;
	private final int			POS_X_BUTTON				= 192;
	private final int			POS_Y_BUTTON				= 352;
	private final int			BUTTON_WIDTH				= 176;
	private final int			BUTTON_HEIGHT				= 176;
	private final int			BUTTON_WIDTH_HALF			= 88;
	private final int			BUTTON_HEIGHT_HALF			= 88;
	private final int			BUTTON_SPACE				= 258;

	private final int			POS_X_BUTTON_RETURN			= 36;
	private final int			POS_Y_BUTTON_RETURN			= 632;
	private final int			WIDTH_BUTTON_RETURN			= 152;
	private final int			HEIGHT_BUTTON_RETURN		= 152;

	private DataFrame			mDf;
	private Mover				mMover;
	/**
	 * Index of the selected button, -1 from onOpen until the first button tap.
	 */
	private int					mSelectButtonId;
	/**
	 * Index of the last tapped button, set even when that tap only changed the selection.
	 */
	private int					mPushButtonId;
	private boolean				mIsPushReturnBtn;
	private int					mBtnEffAlpha;
	private int					mBtnEffAdd;

	public OptionMenuButton() {
		mDf					= null;
		mMover				= null;
		mSelectButtonId		= 0;
		mPushButtonId		= 0;
		mIsPushReturnBtn	= false;
		mBtnEffAlpha		= 0;
		mBtnEffAdd			= 0;
	}

	@Override
	protected void onOpen() {

		Log.i("[OptionMenuButton::onOpen]");

		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);

		mMover = new Mover();
		mMover.init();

		mDf.loadData(DF_IMG_CAPTION,	1,		"if_general_00");
		mDf.loadData(DF_IMG_BUTTON,		1,		"if_option_00");

		// Opening enters PC_OPEN at once with no slide, and the glow starts fully opaque.
		mSelectButtonId	= -1;
		mBtnEffAlpha	= 255;
		mBtnEffAdd		= 8;
		joinPc(PC_OPEN);
	}

	@Override
	protected void onClose() {

		Log.i("[OptionMenuButton::onClose]");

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

			// The glow alpha bounces between 0 and 255 by 8 per step. From 255 it overshoots to
			// 263, is clamped and turns down through 247, 239 and on to 7. Then -1 is clamped to 0
			// and it climbs again.
			mBtnEffAlpha += mBtnEffAdd;

			if(mBtnEffAlpha<0) {
				mBtnEffAlpha = 0;
				mBtnEffAdd = -mBtnEffAdd;
			}

			if(mBtnEffAlpha>255) {
				mBtnEffAlpha = 255;
				mBtnEffAdd = -mBtnEffAdd;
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
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_BUTTON));

		// キャプション表示
		sliceCaption.drawAnime(g, 1, ox+POS_X_CAPTION_BG,	oy+POS_Y_CAPTION_BG,	0, false);
		slice.drawAnime(g,		0, ox+POS_X_CAPTION,		oy+POS_Y_CAPTION,		0, false);

		// ボタン選択中ならば、選択中エフェクトを表示する
		if(mSelectButtonId>=0) {
			// The glow is frame 12, drawn at the selected button's x (192 plus 258 per index)
			// under the pulsing alpha. Alpha is reset to 255 so the buttons draw opaque.
			g.setAlpha(mBtnEffAlpha);
			slice.drawAnime(g, 12, ox+POS_X_BUTTON+(BUTTON_SPACE*mSelectButtonId),	oy+POS_Y_BUTTON, 0, false);
			g.setAlpha(255);
		}

		// ボタンを表示する
		for(int i=0; i < BUTTON_NUM; ++i) {
			// Button i uses frame i*2+3, so frames 3 and 5, with the fifth argument set to 1 for
			// the selected button.
			slice.drawAnime(g, i*2+3, ox+POS_X_BUTTON+(BUTTON_SPACE*i), oy+POS_Y_BUTTON, mSelectButtonId == i ? 1 : 0, false);
		}

		// 戻るボタンを表示する
		core.getApp().drawBackButton(g, ox+POS_X_BUTTON_RETURN, oy+POS_Y_BUTTON_RETURN, mIsPushReturnBtn);
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {

		boolean ret = false;

		switch (getPc()) {

		case PC_OPEN:
			// Touching down in the back button only marks it pressed; the return itself comes from
			// a tap or from the end of a pan.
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

			int buttonId = checkPushButtonId(x, y);

			if(buttonId>=0) {
				mPushButtonId = buttonId;

				// The old selection is compared before it is overwritten, which decides between
				// the two events.
				if(mSelectButtonId == buttonId) {
					sendEvent(EVENT_DECIDE);
				} else {
					sendEvent(EVENT_SELECT_CHANGE);
				}

				mSelectButtonId = buttonId;
				ret = true;

			} else if(checkPushReturnButton(x, y)) {
				sendEvent(EVENT_RETURN);
				ret = true;
			}
			break;
		}

		return ret;
	}

	@Override
	protected boolean onFrick(int vx, int vy) {

			switch (getPc()) {

			case PC_OPEN:
				// A flick drops the back button press without raising any event.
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
				// Releasing a pan while the back button is still marked pressed raises
				// EVENT_RETURN and ends handling here.
				case PAN_END:
					if(mIsPushReturnBtn) {
						sendEvent(EVENT_RETURN);
						return true;
					}
					break;
				}

				// キャンセルするかも判定
				if(!checkPushReturnButton(x+moveX, y+moveY)) {
					// A pan point (start plus movement) that leaves the back button box cancels
					// the press, so dragging off and back will not fire on release.
					mIsPushReturnBtn = false;
				}

				break;
			}

		return ret;
	}

	// 表示する
	public void show() {

		// Slides from x -640 to 0 over 15 steps. setPos is applied at once so the first draw is at
		// the start point.
		mMover.setPos(-640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);

		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);
		visible(true);

		joinPc(PC_OPEN_MOVE);
	}

	// 非表示にする
	public void hidden() {

		// Slides from x 0 to -640 over 15 steps; onProc disables and hides the panel once the
		// Mover stops.
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(-640, 0, 15);

		setPos(mMover.getX(), mMover.getY(), 640, 960);
		joinPc(PC_CLOSE_MOVE);
	}

	// ボタンIDの当たり判定
	private int checkPushButtonId(int x, int y) {

		// Button i is hit inside a 176-pixel square centered at x 192 + 258*i, y 352. For i=1 that
		// spans 362 to 538 across and 264 to 440 down. The first match wins, and -1 means no
		// button.
		int ret = -1;

		for(int i=0; i < BUTTON_NUM; ++i) {
			if(Util.isHit(x, y, POS_X_BUTTON+(BUTTON_SPACE*i)-BUTTON_WIDTH_HALF,	POS_Y_BUTTON-BUTTON_HEIGHT_HALF,
								POS_X_BUTTON+(BUTTON_SPACE*i)+BUTTON_WIDTH_HALF,	POS_Y_BUTTON+BUTTON_HEIGHT_HALF)) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	// 戻るボタンの当たり判定
	private boolean checkPushReturnButton(int x, int y) {
		// The back button box spans 36 to 188 across and 632 to 784 down.
		return Util.isHit(x, y, POS_X_BUTTON_RETURN,						POS_Y_BUTTON_RETURN,
							POS_X_BUTTON_RETURN+WIDTH_BUTTON_RETURN,		POS_Y_BUTTON_RETURN+HEIGHT_BUTTON_RETURN);
	}

	// 選択中のボタンID取得
	public int getSelectedButtonId() {
		return mSelectButtonId;
	}

	// 押されたボタンID取得
	public int getPushButtonId() {
		return mPushButtonId;
	}
}
