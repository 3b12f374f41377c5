/*
 * Shows one help page as a 640x960 panel that slides in from the right: a window frame, a caption
 * picked by message ID, and a child TextArea holding the text. It starts closed, and the owner
 * calls setMessage and then show(). The back key, a tap on the return button, or a pan released on
 * it each start hidden() and send EVENT_RETURN. The text area appears only after the slide-in
 * finishes and is hidden again after the slide-out.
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

/**
 * メッセージウィンドウ
 */
public class HelpMessageWindow extends Component
{

	/* Constants *************************************************************/

	//イベント
	public static final int EVENT_RETURN = 0;

	//PC
	private final int PC_OPEN_MOVE  = 0;
	private final int PC_OPEN       = 1;
	private final int PC_CLOSE_MOVE = 2;
	private final int PC_CLOSE      = 3;

	//データフレーム
	private final int DF_IMG_START    = 0;
	private final int DF_IMG_WINDOW   = DF_IMG_START + 0;
	private final int DF_IMG_MAX      = DF_IMG_START + 1;

	//座標
	private final int POS_X_WINDOW   = 16;
	private final int POS_Y_WINDOW   = 160;
	private final int POS_X_CAPTION  = 176;
	private final int POS_Y_CAPTION  = 216;
	private final int POS_X_BUTTON_RETURN    = 36;
	private final int POS_Y_BUTTON_RETURN    = 789;
	private final int WIDTH_BUTTON_RETURN    = 152;
	private final int HEIGHT_BUTTON_RETURN   = 152;

	/* Construct&Initialize **************************************************/

	/**
	 * コンストラクタ
	 */
	public HelpMessageWindow()
	{
		mDf = null;
		mMover = null;
		mTextArea = null;
		mMessageId = 0;
		mIsPushReturnBtn = false;
	}

	/* Events ****************************************************************/

	@Override
	protected void onOpen()
	{
		Log.i("[HelpMessageWindow::onOpen]");

		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);

		mMover = new Mover();
		mMover.init();

		mTextArea = new TextArea();
		// The text area sits at (68, 295) with size 640x412 inside the panel, and is added as a
		// child so it moves with the window.
		mTextArea.setPos(68, 263+32, 640, 412);
		add(mTextArea);
		mTextArea.hidden();

		mDf.loadData(DF_IMG_START + DF_IMG_WINDOW, 1, "if_howto_00");

		// In PC_CLOSE, onProc does nothing, so the window waits for show().
		joinPc(PC_CLOSE);
	}

	@Override
	protected void onClose()
	{
		Log.i("[HelpMessageWindow::onClose]");

		if (mDf != null) {
			mDf.release();
			mDf = null;
		}

		if (mMover != null) {
			mMover.release();
			mMover = null;
		}

		if (mTextArea != null) {
			mTextArea = null;
		}

	}

	@Override
	protected void onProc(final int pc)
	{
		switch (pc)
		{
		case PC_OPEN_MOVE:
			if (mMover.update() == false) {
				// The text appears only once the window has reached its final position.
				mTextArea.show();
				joinPc(PC_OPEN);
			}
			this.setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_OPEN:
			//バックキー
			if(core.getKeyCount(1)>0) {
				// hidden() moves the pc to PC_CLOSE_MOVE, so a held back key sends EVENT_RETURN
				// only once per opening.
				hidden();
				sendEvent(EVENT_RETURN);
			}
			break;
		case PC_CLOSE_MOVE:
			if (mMover.update() == false) {
				this.enable(false);
				this.visible(false);
				mTextArea.hidden();
				joinPc(PC_CLOSE);
			}
			this.setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		}
	};

	@Override
	protected void onDraw(final Graphics g, final int pc, final int ox, final int oy)
	{
		DataCache dc = core.getApp().getDataCache();
		Slice s = dc.getSlice(mDf.getId(DF_IMG_START + DF_IMG_WINDOW));

		//メッセージウィンドウ
		s.drawAnime(g, 9, POS_X_WINDOW + ox, POS_Y_WINDOW + oy, 0, false);

		//メッセージキャプション
		s.drawAnime(g, 10, POS_X_CAPTION + ox, POS_Y_CAPTION + oy, mMessageId, false);

		//バックボタン
		core.getApp().drawBackButton(g, POS_X_BUTTON_RETURN + ox, POS_Y_BUTTON_RETURN + oy, mIsPushReturnBtn);

	};

	@Override
	protected boolean onTouchBegan(final int x, final int y)
	{
		boolean ans = true;

		if (checkPushReturnButton(x, y)) {
			mIsPushReturnBtn = true;
		} else {
			ans = false;
		}

		return ans;
	};

	@Override
	protected boolean onTap(final int x, final int y)
	{
		boolean ans = false;

		// Only a tap on the return button is consumed; any other tap returns false.
		if (checkPushReturnButton(x, y)) {
			hidden();
			sendEvent(EVENT_RETURN);
			ans = true;
		}

		return ans;
	};

	@Override
	protected boolean onFrick(final int dx, final int dy)
	{
		// This two-argument overload has no position, so any flick simply cancels a pending
		// return-button press.
		mIsPushReturnBtn = false;

		return false;
	};

	@Override
	protected boolean onPan(final int state, final int x, final int y, final int dx, final int dy)
	{
		boolean ans = false;

		switch (state) {
		case PAN_END: //パン終了
			// Without a pending press, control falls through to default, where dragging off the
			// return button cancels the press.
			if (mIsPushReturnBtn) {
				hidden();
				sendEvent(EVENT_RETURN);
				ans = true;
				break;
			}
		default:
			if (!checkPushReturnButton(x + dx, y + dy)) {
				mIsPushReturnBtn = false;
			}
			break;
		}

		return ans;
	};

	/* Functions *************************************************************/

	public void setMessage(final int mesId,final String mes0)
	{
		String mes = "";

		// Needs onOpen to have run, since it uses mTextArea. When core.isTrial(), notes are drawn
		// only for IDs 0, 4, 5 and 6; outside trial mode drawNotes is not called, so the text area
		// keeps its previous notes setting.
		mMessageId = mesId;
		if (core.isTrial())
		{
			if (mMessageId == 0 || mMessageId == 4 || mMessageId == 5 || mMessageId == 6)
			{
				mTextArea.drawNotes(true);
			}
			else
			{
				mTextArea.drawNotes(false);
			}
		}

		// String concatenation turns a null mes0 into the text "null" instead of throwing.
		mes += mes0;

		mTextArea.setText(mes);
	}

	public void show()
	{
		// Slides from x = 640 to 0 with a count of 15. The text area is made visible now, but its
		// show() waits for the move to end.
		mMover.setPos(640, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 0, 15);
		this.setPos(mMover.getX(), mMover.getY(), 640, 960);
		this.enable(true);
		this.visible(true);
		mIsPushReturnBtn = false;
		mTextArea.visible(true);
		joinPc(PC_OPEN_MOVE);
	}

	public void hidden()
	{
		// Always starts from x = 0 and slides out to the right.
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(640, 0, 15);
		this.setPos(mMover.getX(), mMover.getY(), 640, 960);
		joinPc(PC_CLOSE_MOVE);
	}

	private boolean checkPushReturnButton(final int x, final int y)
	{
		return Util.isHit(x, y, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN,
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
	}

	/* Object ****************************************************************/

	private DataFrame mDf;  //データフレーム
	private Mover     mMover;  //ムーバー
	private TextArea  mTextArea;

	private int mMessageId;
	private boolean mIsPushReturnBtn;

}
