/*
 * Opens a one-slot data frame holding the "menu_bg" image when the component opens, and releases
 * it on close. Nothing is drawn or processed per step here, so the component only owns that image
 * while it is open.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Component;
import com.pelreren.fw.Log;

/**
 * メッセージウィンドウ
 */
public class MessageWindow extends Component {
	/** 現在の処理番号 */
	private final int PC_DISABLE = 0;
	private final int DF_IMG_START = 0;
	private final int DF_IMG_WINDOW = DF_IMG_START + 0;
	private final int DF_IMG_MAX = DF_IMG_WINDOW +1;
	/** データフレーム */
	private DataFrame	mDf;	

	public MessageWindow() {
		super();
		mDf = null;
	}
	@Override
	protected void onOpen() {
		Log.i("[MessageWindow::onOpen]");
		// データフレーム
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mDf.loadData(DF_IMG_WINDOW, 1, "menu_bg");
		
	}
	@Override
	protected void onClose() {
		Log.i("[CharacterMessageWindow::onClose]");
		// データフレーム解放
		if (mDf != null) {
			mDf.release();
			// Nulling the field makes a repeated close skip the release.
			mDf = null;
		}

	}
	

}
