/*
 * Shows one line of text from the "db_main_menu" data and reveals it step by step. setMessage
 * chooses the line by message type and partner character id, then restarts at PC_INIT. onProc
 * raises a counter up to the text length, and onDraw hands the text and counter to drawWrapString.
 * mDf exists only between onOpen and onClose, so setMessage must be called in that span.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class MenuMessage extends Component {

	public static final int MES_HELP = 0;
	public static final int MES_USER = 1;
	public static final int MES_PLAZA = 2;
	public static final int MES_OPTION = 3;
	public static final int MES_LEAVE = 4;
	public static final int MES_RALLY = 7;
	public static final int MES_BOOK = 8;

	private final int			PC_INIT			= 0;
	private final int			PC_PROC			= 1;
	private final int			PC_WAIT			= 2;

	private final int			DF_DB_START		= 0;
	private final int			DF_DB_MESSAGE	= 0;
	private final int			DF_DB_MAX		= 1;

	private final int			LEAVE_MES_NUM	= 3;

	private final int			MES_POS_X		= 70;
	private final int			MES_POS_Y		= 810;

	private DataFrame	mDf;
	private String		mMessage;
	private int			mCnt;
	/**
	 * Index of the leave line now on show, or -1 when the text is not a leave line.
	 */
	private int			mLeaveMesType;

	public MenuMessage() {
		mDf = null;
		mCnt = 0;
		mMessage = "";
		mLeaveMesType = -1;
	}

	@Override
	protected void onOpen() {

		Log.i("[MenuMessage::onOpen]");

		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_DB_MAX);
		mDf.loadData(DF_DB_MESSAGE, 3, "db_main_menu");
		gotoPc(PC_INIT);
	}

	@Override
	protected void onClose() {

		Log.i("[MenuMessage::onClose]");

		if(mDf != null) {
			mDf.release();
			mDf = null;
		}
	}

	@Override
	protected void onProc(int pc) {

		switch(pc) {

		case PC_INIT:
			mCnt = 0;
			gotoPc(PC_PROC);
			break;

		case PC_PROC:
			// The count climbs by one per step and is capped at the length: for a 3-character text
			// it goes 1, 2, 3, then 4 is cut back to 3 and PC_WAIT begins. An empty text goes
			// straight to PC_WAIT with a count of 0.
			if(++mCnt > mMessage.length()) {
				mCnt = mMessage.length();
				gotoPc(PC_WAIT);
			}
			break;

		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {

		g.setColor(0);
		core.drawWrapString(g, mMessage, mCnt, ox + MES_POS_X, oy + MES_POS_Y,
							getWidth(), getHeight(), 0, 5, '\n');
		// Puts the color back to 0xFFFFFF once the black text is drawn.
		g.setColor(0xFFFFFF);
	}

	public void setMessage(int type) {

		switch(type) {

		case MES_LEAVE:
			// The draw is added to MES_LEAVE to form the string index, so a draw of 2 reads entry
			// 6.
			int leaveMes = Util.getRand(LEAVE_MES_NUM);
			// A draw equal to the leave line on show leaves the current text and its count untouched.
			if(leaveMes != mLeaveMesType) {
				mCnt = 0;
				mMessage = core.getApp().getDataCache()
							.getDb(mDf.getId(DF_DB_MESSAGE))
							.getStr(core.getApp().gPartnerCharId, type+leaveMes);
				mLeaveMesType = leaveMes;
				gotoPc(PC_INIT);
			}
			break;

		default:
			mCnt = 0;
			mMessage = core.getApp().getDataCache()
						.getDb(mDf.getId(DF_DB_MESSAGE)).getStr(core.getApp().gPartnerCharId, type);
			// Forgets the leave index, so a later MES_LEAVE call is not compared with a leave line
			// that is no longer on show.
			mLeaveMesType = -1;
			gotoPc(PC_INIT);
			break;
		}
	}

}
