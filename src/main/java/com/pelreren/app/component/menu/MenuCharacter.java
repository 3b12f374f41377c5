/*
 * Shows the partner character's animated image on the menu and slides it horizontally to x = 0,
 * keeping its y. onOpen loads the image for core.getApp().gPartnerCharId and enters PC_OPEN_MOVE.
 * When the mover finishes, EVENT_MOVE_END is sent, the pc settles in PC_OPEN, and input is
 * disabled while the image stays visible.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class MenuCharacter extends Component
{

	/* Constants *************************************************************/

	//イベント
	public static final int EVENT_MOVE_END = 0;
	//PC
	private final int PC_OPEN_MOVE  = 0;
	private final int PC_OPEN       = 1;

	//データフレーム
	private final int DF_IMG_START    = 0;
	private final int DF_IMG_CHARA    = DF_IMG_START +0;
	private final int DF_IMG_MAX      = DF_IMG_START + 1;

	/* Construct&Initialize **************************************************/

	/**
	 * コンストラクタ
	 */
	public MenuCharacter()
	{
		mDf = null;
		mMover = null;
	}

	/* Events ****************************************************************/

	@Override
	protected void onOpen()
	{
		Log.i("[MenuCharacter::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);

		mMover = new Mover();
		mMover.init();

		// IDs start at 0 but file numbers start at 1 and are zero-padded: gPartnerCharId 0 loads
		// "if_menu_ch01", and 11 loads "if_menu_ch12".
		String filename = String.format("if_menu_ch%02d",core.getApp().gPartnerCharId+1);

		mDf.loadData(DF_IMG_START + DF_IMG_CHARA, 1, filename);

		joinPc(PC_OPEN_MOVE);
	}

	@Override
	protected void onClose()
	{
		Log.i("[MenuCharacter::onClose]");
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
			if (mMover.update() == false)
			{
				// EVENT_MOVE_END fires once per slide, since the pc leaves PC_OPEN_MOVE right
				// after.
				sendEvent(EVENT_MOVE_END);
				joinPc(PC_OPEN);
				this.enable(false);
			}
				// Keeps the component's current width and height, whereas show() sets 640x960.
				this.setPos(mMover.getX(), mMover.getY(), this.getWidth(), this.getHeight());
			break;

		case PC_OPEN:
			break;
		}
	};

	@Override
	protected void onDraw(final Graphics g, final int pc, final int ox, final int oy)
	{
		DataCache dc = core.getApp().getDataCache();
		Slice s = dc.getSlice(mDf.getId(DF_IMG_START + DF_IMG_CHARA));

		//キャラ
		s.drawAnime(g, 0, 532+ox, 768+oy, core.gCounter, false);

	};


	/* Functions *************************************************************/

	public void show()
	{
		// Slides from the current position to x = 0 with y unchanged, using a count of 15;
		// enable(true) turns input back on until the move ends.
		mMover.setPos(this.getX(), this.getY());
		mMover.setEasing(-1);
		mMover.moveLinear(0, this.getY(), 15);
		this.setPos(mMover.getX(), mMover.getY(), 640, 960);
		this.enable(true);
		this.visible(true);
		joinPc(PC_OPEN_MOVE);
	}



	/* Object ****************************************************************/
	private DataFrame mDf;  //データフレーム
	private Mover     mMover;  //ムーバー
}
