/*
 * Draws one full-size background image: onOpen loads it into a one-slot DataFrame, onDraw looks up
 * its Slice in the app's DataCache every frame and draws animation 0 at the component origin, and
 * onClose releases the frame.
 */
package com.pelreren.app.component.book;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class BackNumberBack extends Component {
	// DataFrame
	private final int DF_IMG_START 	= 0;
	private final int DF_IMG_BG 	= DF_IMG_START + 0;
	/**
	 * One past the last index, so init reserves exactly one slot.
	 */
	private final int DF_IMG_MAX 	= DF_IMG_BG + 1;
	
	private DataFrame mDf = null;
	
	public BackNumberBack(){
		
	}
	
	@Override
	protected void onOpen() {
		Log.i("[BackNumberBack::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		
		mDf.loadData(DF_IMG_BG, 1, "if_back_number_00");
	}

	@Override
	protected void onClose() {
		Log.i("[GeneralBack::onClose]");
		if(mDf != null) {
			mDf.release();
			mDf = null;
		}
	}

	@Override
	protected void onProc(int pc) {
	
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		final DataCache dc = core.getApp().getDataCache();
		// mDf exists only between onOpen and onClose, so drawing relies on the component being
		// open.
		final Slice slice = dc.getSlice(mDf.getId(DF_IMG_BG));
		slice.drawAnime(g, 0, ox+0, oy+0, 0, false);
	}
}
