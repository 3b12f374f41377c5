/*
 * Base for message windows that reveal their text one character per processing step. onOpen builds
 * a two-slot data frame with the window image in slot 0, leaves slot 1 (DF_IMG_FACE) for
 * subclasses, and starts PC_INIT, which zeroes mCnt and moves on to PC_PROC. PC_PROC raises mCnt
 * until the whole message is counted and then joins PC_WAIT, which has no case and so does
 * nothing. setMessage swaps the text, and startMessage restarts the reveal.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Component;
import com.pelreren.fw.Log;

/**
 * メッセージウィンドウ
 */
public class MessageWindowBase extends Component {
	//--------------------------------------------------------------------------
	/** 現在の処理番号 */
	private final int PC_INIT = 0;
	private final int PC_PROC = 1;
	private final int PC_WAIT = 2;
	//--------------------------------------------------------------------------
	protected final int DF_IMG_START = 0;
	protected final int DF_IMG_WINDOW = DF_IMG_START + 0; 
	protected final int DF_IMG_FACE = DF_IMG_WINDOW + 1;
	protected final int DF_IMG_MAX = DF_IMG_FACE +1;
	//--------------------------------------------------------------------------
	/** データフレーム */
	protected DataFrame			mDf;
	/** メッセージ本文 */
	protected String 			mMessage;
	/** 表示文字数 */
	protected int 				mCnt;



	public MessageWindowBase() {
		mDf = null;
		mMessage = "";
		mCnt = 0;
	}

	@Override
	protected void onOpen() {
		Log.i("[MessageWindowBase::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mDf.loadData(DF_IMG_WINDOW, 1, "if_common_00");
		joinPc(PC_INIT);
	}

	@Override
	protected void onClose() {
		Log.i("[MessageWindowBase::onClose]");
		// データフレーム解放
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}

	}
	@Override
	protected void onProc(int pc) {
		switch (pc) {
		case PC_INIT:
			mCnt = 0;
			
			gotoPc(PC_PROC);
			break;
		case PC_PROC:
			mCnt++;
			// Example: for "abc", mCnt goes 1, 2, 3, then 4 exceeds the length, is clamped back to
			// 3, and the window waits. mMessage must not be null here.
			if (mCnt > mMessage.length()) {
				mCnt = mMessage.length();
				joinPc(PC_WAIT);
			}
			
			break;
		}
	}
	/**
	 * メッセージの設定
	 * @param mes メッセージ
	 */
	public void setMessage(String mes) {
		mMessage = mes;
		mCnt = 0;
	}
	public void startMessage() {
		joinPc(PC_INIT);
	}

}
