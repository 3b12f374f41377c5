/*
 * Shows the help topic list as a 640x960 panel that slides in from the left and out again, and
 * turns touches and the back key into EVENT_DECIDE or EVENT_RETURN for its owner, which reads the
 * chosen topic through getSelectButtonId. Seven topic IDs exist, but the rally entry is neither
 * drawn nor hit-tested, so six rows are laid out and slots after the rally position are shifted by
 * one ID. The pc moves through PC_OPEN_MOVE, PC_OPEN, PC_CLOSE_MOVE and PC_CLOSE: show() and
 * hidden() start the slides, and onProc finishes them. A touch picks a row on touch-down and
 * decides only if it is released over that same row.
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

public class HelpButton extends Component
{

	/* Constants *************************************************************/

	//イベント
	public static final int EVENT_DECIDE = 0;
	public static final int EVENT_RETURN = 1;

	//PC
	private final int PC_OPEN_MOVE  = 0;
	private final int PC_OPEN       = 1;
	private final int PC_CLOSE_MOVE = 2;
	private final int PC_CLOSE      = 3;

	//データフレーム
	private final int DF_IMG_START    = 0;
	private final int DF_IMG_BUTTON   = DF_IMG_START + 0;
	private final int DF_IMG_MAX      = DF_IMG_START + 1;

	public static final int BUTTON_ID_DL				= 0;
	public static final int BUTTON_ID_OPERATE			= 1;
	public static final int BUTTON_ID_SAVE				= 2;
	public static final int BUTTON_ID_MARK				= 3;
	public static final int BUTTON_ID_RALLY				= 4;
	public static final int BUTTON_ID_PLAZA				= 5;
	public static final int BUTTON_ID_CROSS_POWER		= 6;

	private final int BUTTON_NUM    = 7;
	private final int POS_X_BUTTON  = 96;
	private final int POS_Y_BUTTON  = 168;
	private final int BUTTON_WIDTH  = 448;
	private final int BUTTON_HEIGHT = 96;
	/**
	 * Rows start at (96,168) and step 80 down, but each hit box is 96 tall, so neighbouring boxes
	 * overlap by 16 pixels; checkPushButtonId gives the overlap to the upper row.
	 */
	private final int BUTTON_SPACE  = 80;


	private final int POS_X_BUTTON_RETURN    = 36;
	private final int POS_Y_BUTTON_RETURN    = 789;
	private final int WIDTH_BUTTON_RETURN    = 152;
	private final int HEIGHT_BUTTON_RETURN   = 152;


	/* Construct&Initialize **************************************************/

	/**
	 * コンストラクタ
	 */
	public HelpButton()
	{
		mDf = null;
		mMover = null;
		mSelectButtonId = 0;
		mIsPushReturnBtn = false;
	}

	/* Events ****************************************************************/

	@Override
	protected void onOpen()
	{
		Log.i("[HelpButton::onOpen]");

		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);

		mMover = new Mover();
		mMover.init();

		mDf.loadData(DF_IMG_START + DF_IMG_BUTTON, 1, "if_howto_00");

		// -1 means no row is selected. It replaces the 0 set by the constructor, because 0 is a
		// real topic ID (BUTTON_ID_DL).
		mSelectButtonId = -1;

		// Enters PC_OPEN directly, so the back-key check in onProc is active from the first frame.
		joinPc(PC_OPEN);
	}

	@Override
	protected void onClose()
	{
		Log.i("[HelpButton::onClose]");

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
	protected void onProc(final int pc)
	{
		switch (pc)
		{
		case PC_OPEN_MOVE:
			// update() returning false ends the slide; setPos below still runs on that last frame,
			// so the panel lands exactly on the mover's final point.
			if (mMover.update() == false) {
				joinPc(PC_OPEN);
			}
			this.setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_CLOSE_MOVE:
			if (mMover.update() == false) {
				// Input and drawing are switched off only after the slide-out ends, so the panel
				// stays visible while it leaves.
				this.enable(false);
				this.visible(false);
				joinPc(PC_CLOSE);
			}
			this.setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		}

		// Tests the pc passed in, so on the frame where the slide-in has just joined PC_OPEN the
		// back key is not read until the next frame.
		if (pc == PC_OPEN)
		{
			//バックキー
			if(core.getKeyCount(1) > 0) {
				sendEvent(EVENT_RETURN);
			}
		}

	};

	@Override
	protected void onDraw(final Graphics g, final int pc, final int ox, final int oy)
	{
		DataCache dc = core.getApp().getDataCache();
		Slice s = dc.getSlice(mDf.getId(DF_IMG_START + DF_IMG_BUTTON));

		//ヘルプ画像（ラリーボタンは表示しない）
		for(int i=BUTTON_ID_DL;i<BUTTON_ID_RALLY;i++)
		{
			// Slots 0-3 hold IDs 0-3 at y = 168 + 80*i; the anime index is ID+1, and frame 1 marks
			// the selected row.
			s.drawAnime(g, i+1, POS_X_BUTTON + ox, BUTTON_SPACE * i + POS_Y_BUTTON + oy, (mSelectButtonId == i) ? 1 : 0, false);
		}
		for(int i = BUTTON_ID_PLAZA;i<BUTTON_NUM;i++)
		{
			// PLAZA and CROSS_POWER move up one slot to close the rally gap, so ID 5 is drawn at y
			// = 168 + 80*4 = 488.
			s.drawAnime(g, i+1, POS_X_BUTTON + ox, BUTTON_SPACE * (i-1) + POS_Y_BUTTON + oy, (mSelectButtonId == i) ? 1 : 0, false);
		}

		//バックボタン
		core.getApp().drawBackButton(g, POS_X_BUTTON_RETURN + ox, POS_Y_BUTTON_RETURN + oy, mIsPushReturnBtn);

	};

	@Override
	protected boolean onTouchBegan(final int x, final int y)
	{
		// Returns true only when the touch lands on the return button; otherwise the row under the
		// finger, or -1, becomes the pending selection.
		boolean ans = true;

		if (checkPushReturnButton(x, y)) {
			mIsPushReturnBtn = true;
		} else {
			mSelectButtonId = checkPushButtonId(x, y);
			ans = false;
		}

		return ans;
	};

	@Override
	protected boolean onTap(final int x, final int y)
	{
		boolean ans = true;

		if (checkPushReturnButton(x, y)) {
			sendEvent(EVENT_RETURN);
		} else {
			int select_button_id = checkPushButtonId(x, y);
			// A decision needs the tap to end on the row chosen in onTouchBegan; a tap on another
			// row or on empty space clears the selection.
			if ((select_button_id >= 0) && (mSelectButtonId == select_button_id)) {
				sendEvent(EVENT_DECIDE);
			} else {
				mSelectButtonId = -1;
				ans = false;
			}
		}

		return ans;
	};

	@Override
	protected boolean onFrick(final int x, final int y, final int dx, final int dy)
	{
		boolean ans = true;

		// Uses the flick's end point x+dx, y+dy, so the same release rule as onTap applies to
		// where the finger left the screen.
		if (checkPushReturnButton(x + dx, y + dy)) {
			sendEvent(EVENT_RETURN);
		} else {
			int select_button_id = checkPushButtonId(x + dx, y + dy);
			if ((select_button_id >= 0) && (select_button_id == mSelectButtonId)) {
				sendEvent(EVENT_DECIDE);
			} else {
				mSelectButtonId = -1;
				ans = false;
			}
		}

		return ans;
	};

	@Override
	protected boolean onPan(final int state, final int x, final int y, final int dx, final int dy)
	{
		boolean ans = true;

		switch (state) {
		// With neither flag set, control falls through to default; here hidden() starts before
		// EVENT_RETURN, unlike the tap and flick paths.
		case PAN_END: //パン終了
			if (mIsPushReturnBtn) {
				hidden();
				sendEvent(EVENT_RETURN);
				break;
			} else if (mSelectButtonId >= 0) {
				sendEvent(EVENT_DECIDE);
				break;
			}
		default:
			// While dragging, moving off the return button cancels its press, and moving to a
			// different row clears the selection, so a drag never selects a new row.
			if (!checkPushReturnButton(x + dx, y + dy)) {
				mIsPushReturnBtn = false;
			}
			if (mSelectButtonId != checkPushButtonId(x + dx, y + dy)) {
				mSelectButtonId = -1;
			}
			ans = false;
			break;
		}

		return ans;
	};


	/* Functions *************************************************************/

	public void show()
	{
		// Slides from x = -640 to 0 with a count of 15 for moveLinear; setPos applies the start
		// position before the first onProc.
		mMover.setPos(-640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);
		this.setPos(mMover.getX(), mMover.getY(), 640, 960);
		this.enable(true);
		this.visible(true);
		mSelectButtonId = -1;
		mIsPushReturnBtn = false;
		joinPc(PC_OPEN_MOVE);
	};

	public void hidden()
	{
		// Always starts from x = 0, so calling this during the slide-in snaps the panel to fully
		// open before it slides out.
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(-640, 0, 15);
		this.setPos(mMover.getX(), mMover.getY(), 640, 960);
		joinPc(PC_CLOSE_MOVE);
	}



	private int checkPushButtonId(final int x, final int y)
	{
		int button_id = -1;
		//表示されているのはラリーを除く BUTTON_NUM - 1 個
		for (int i = 0; i < BUTTON_NUM - 1; ++i)
		{
			// Slot i spans x 96..544 and y 168+80i..264+80i, and the first matching slot wins: y =
			// 250 lies in both slot 0 and slot 1 and yields slot 0.
			if (Util.isHit(x, y, POS_X_BUTTON, POS_Y_BUTTON + BUTTON_SPACE * i,
					POS_X_BUTTON + BUTTON_WIDTH, POS_Y_BUTTON + BUTTON_SPACE * i + BUTTON_HEIGHT))
			{
				button_id = i;
				//ラリーボタンを飛ばす
				if(button_id >=BUTTON_ID_RALLY){button_id++;};
				return button_id;
			}
		}
		return button_id;
	}

	private boolean checkPushReturnButton(final int x, final int y)
	{
		return Util.isHit(x, y, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN,
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
	}

	public int getSelectButtonId()
	{
		return mSelectButtonId;
	}

	/* Object ****************************************************************/

	private DataFrame mDf;  //データフレーム
	private Mover     mMover;  //ムーバー

	/**
	 * Topic ID or -1. It is set on touch-down, cleared by a release or drag elsewhere, and kept
	 * after EVENT_DECIDE so the owner can read it.
	 */
	private int mSelectButtonId;
	private boolean mIsPushReturnBtn;

}
