/*
 * Draws the main menu: six buttons in a 2x3 grid, an option button and a back button. It turns
 * taps into EVENT_SELECT_CHANGE, EVENT_DECIDE or EVENT_RETURN. Choosing takes two taps: the first
 * tap on a button makes it the selection, and a second tap on the same button decides. A pulsing
 * highlight, stepped by onProc every frame whatever the pc, marks the selected button. In trial
 * mode a separate image set is loaded, the starting selection is BUTTON_ID_BOOK, and the rally,
 * plaza and user buttons cannot be chosen.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class MenuButton extends Component
{

	/* Constants *************************************************************/

	//イベント
	public static final int EVENT_SELECT_CHANGE = 0;
	public static final int EVENT_DECIDE = 1;
	public static final int EVENT_RETURN = 2;

	//データフレーム
	private final int DF_IMG_START    = 0;
	private final int DF_IMG_BUTTON   = DF_IMG_START + 0;
	private final int DF_IMG_MAX      = DF_IMG_START + 1;

	public static final int BUTTON_ID_RALLY		= 0;
	public static final int BUTTON_ID_BOOK		= 1;
	public static final int BUTTON_ID_CHARACTER	= 2;
	public static final int BUTTON_ID_PLAZA		= 3;
	public static final int BUTTON_ID_USER		= 4;
	public static final int BUTTON_ID_HELP		= 5;
	public static final int BUTTON_ID_OPTION	= 6;

	private final int BUTTON_NUM    = 7;
	/**
	 * Grid points are ((i%2)*208 + 120, (i/2)*184 + 120), giving x 120 or 328 and y 120, 304 or
	 * 488; the option button has its own point at (328,672).
	 */
	private final int BUTTON_OFFSET = 120;
	private final int POS_X_BUTTON  = BUTTON_OFFSET + 88;
	private final int POS_Y_BUTTON  = BUTTON_OFFSET + 64;
	private final int WIDTH_BUTTON  = 176;
	private final int HEIGHT_BUTTON = 176;
	private final int POS_X_BUTTON_OPTION  = 328;
	private final int POS_Y_BUTTON_OPTION  = 672;


	private final int POS_X_BUTTON_RETURN    = 36;
	private final int POS_Y_BUTTON_RETURN    = 632;
	private final int WIDTH_BUTTON_RETURN    = 152;
	private final int HEIGHT_BUTTON_RETURN   = 152;


	/* Construct&Initialize **************************************************/

	/**
	 * コンストラクタ
	 */
	public MenuButton()
	{
		mDf = null;
		mSelectButtonId = 0;
		mIsPushReturnBtn = false;
		mBtnEffAlpha = 0;
		mBtnEffAdd = 0;
	}

	/* Events ****************************************************************/

	@Override
	protected void onOpen()
	{
		Log.i("[MenuButton::onOpen]");

		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);

		// The highlight starts fully opaque and steps by 8 per frame in onProc.
		mBtnEffAlpha = 255;
		mBtnEffAdd = 8;

		if (core.isTrial())
		{
			mDf.loadData(DF_IMG_BUTTON, 1, "if_menu_00_trial");
			mSelectButtonId = BUTTON_ID_BOOK;
		}
		else
		{
			mDf.loadData(DF_IMG_BUTTON, 1, "if_menu_00");
			mSelectButtonId = BUTTON_ID_RALLY;
		}

	}

	@Override
	protected void onClose()
	{
		Log.i("[MenuButton::onClose]");

		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}

	@Override
	protected void onProc(final int pc)
	{
		// Bounces between 0 and 255. From 255 the value falls by 8 to 7, and the next step gives
		// -1, which clamps to 0 and flips the sign, so each half of the pulse takes 32 frames.
		mBtnEffAlpha += mBtnEffAdd;
		if(mBtnEffAlpha<0)
		{
            mBtnEffAlpha=0;
            mBtnEffAdd = - mBtnEffAdd;
       	}
		if(mBtnEffAlpha > 255)
		{
            mBtnEffAlpha = 255;
            mBtnEffAdd = -mBtnEffAdd;
        }
	};

	@Override
	protected void onDraw(final Graphics g, final int pc, final int ox, final int oy)
	{
		DataCache dc = core.getApp().getDataCache();
		Slice s = dc.getSlice(mDf.getId(DF_IMG_BUTTON));

		//背景
		s.drawAnime(g, 0, 410, 8, 0, false);

		//選択インジケータ
		if(mSelectButtonId >= 0)
		{
			int _x = 0;
			int _y = 0;
			// IDs 0-5 map to grid points and ID 6 to the option point. The highlight is drawn
			// before the buttons so they sit on top, and alpha returns to 255 so later draws are
			// opaque.
			if(mSelectButtonId<6)
			{
				_x = (mSelectButtonId%2)*104*2+BUTTON_OFFSET;
				_y = (mSelectButtonId/2)*92*2+BUTTON_OFFSET;
			}else
			{
				_x = POS_X_BUTTON_OPTION;
				_y = POS_Y_BUTTON_OPTION;
			}
			g.setAlpha(mBtnEffAlpha);
			s.drawAnime(g, 8, _x, _y, 0, false);
			g.setAlpha(255);
		}

		for (int i=0;i<6;i++)
		{
			int _x = (i%2)*104*2+BUTTON_OFFSET;
			int _y = (i/2)*92*2+BUTTON_OFFSET;

			if(core.isTrial())
			{
				s.drawAnime(g, i+1, _x, _y, (i == mSelectButtonId) ? 1 : 0, false);
			}
			else
			{
				s.drawAnime(g, i+1, _x, _y, (i == mSelectButtonId) ? 1 : 0, false);
			}
		}

		//バックボタン
		core.getApp().drawBackButton(g, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN, mIsPushReturnBtn);

		//オプションボタン
		s.drawAnime(g, 7, POS_X_BUTTON_OPTION, POS_Y_BUTTON_OPTION, (BUTTON_ID_OPTION == mSelectButtonId) ? 1 : 0, false);
	};

	@Override
	protected boolean onTouchBegan(final int x, final int y)
	{
		boolean ans = true;

		// Only the return button reacts to touch-down; grid selection waits for onTap.
		if (checkPushReturnButton(x, y))
		{
			mIsPushReturnBtn = true;
		}
		else
		{
			ans = false;
		}
		return ans;
	};

	@Override
	protected boolean onFrick(final int dx, final int dy)
	{
		// A flick has no position here, so it only cancels a pending return press.
		mIsPushReturnBtn = false;
		return false;
	};

	@Override
	protected boolean onTap(final int x, final int y)
	{
		boolean ans = false;

		// Example: with RALLY selected, a tap at (330,500) hits cell 5, selects BUTTON_ID_HELP and
		// sends EVENT_SELECT_CHANGE; a second tap there sends EVENT_DECIDE.
		int select_button_id = checkPushButtonId(x, y);
		if (select_button_id >= 0) {
			if (mSelectButtonId == select_button_id) {
				sendEvent(EVENT_DECIDE);
			} else {
				mSelectButtonId = select_button_id;
				sendEvent(EVENT_SELECT_CHANGE);
			}
		} else if (checkPushReturnButton(x, y)) {
			sendEvent(EVENT_RETURN);
			ans = true;
		}
		return ans;
	};


	@Override
	protected boolean onPan(final int state, final int x, final int y, final int dx, final int dy)
	{
		boolean ans = false;

		switch (state) {
		case PAN_END: //パン終了
			// No hide step runs before EVENT_RETURN here. Without a pending press, control falls
			// through to default.
			if (mIsPushReturnBtn) {
				sendEvent(EVENT_RETURN);
				ans = true;
				break;
			}
		default:
			if (mIsPushReturnBtn) {
				if (!checkPushReturnButton(x + dx, y + dy)) {
					mIsPushReturnBtn = false;
				}
			}
			break;
		}

		return ans;
	};


	/* Functions *************************************************************/

	public int getSelectButtonId()
	{
		return mSelectButtonId;
	}

	private int checkPushButtonId(final int x, final int y)
	{
		int button_id = -1;
		for (int i = 0; i < 6; ++i)
		{
			// Each box spans 88 pixels either side of its grid point. A later match overwrites an
			// earlier one, and the option box is tested last, so it wins any overlap.
			if (Util.isHit(x, y, (i%2)*104*2+BUTTON_OFFSET-WIDTH_BUTTON/2, (i/2)*92*2+BUTTON_OFFSET-HEIGHT_BUTTON/2,
					(i%2)*104*2+BUTTON_OFFSET+WIDTH_BUTTON/2, (i/2)*92*2+BUTTON_OFFSET+HEIGHT_BUTTON/2))
			{
				button_id = i;
			}
		}
		if(Util.isHit(x, y, POS_X_BUTTON_OPTION-WIDTH_BUTTON/2, POS_Y_BUTTON_OPTION-HEIGHT_BUTTON/2, POS_X_BUTTON_OPTION+WIDTH_BUTTON/2, POS_Y_BUTTON_OPTION+HEIGHT_BUTTON/2))
		{
			button_id=BUTTON_ID_OPTION;
		}


		// In trial mode, blocked buttons report -1, so taps on them change nothing.
		if (core.isTrial())
		{
			if ((button_id == BUTTON_ID_RALLY) ||
				(button_id == BUTTON_ID_PLAZA) ||
				(button_id == BUTTON_ID_USER))
			{
				button_id = -1;
			}
		}
		return button_id;
	}

	private boolean checkPushReturnButton(final int x, final int y)
	{
		return Util.isHit(x, y, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN,
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
	}

	/* Object ****************************************************************/

	private DataFrame mDf;  //データフレーム

	private int mSelectButtonId;
	private boolean mIsPushReturnBtn;

	private int mBtnEffAlpha;
	private int mBtnEffAdd;

}
