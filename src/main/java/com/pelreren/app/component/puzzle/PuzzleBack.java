/*
 * Draws the moving background of the puzzle screen. onOpen loads one image chosen by the partner
 * character, and onProc shifts the component diagonally on each call and wraps it. onDraw draws
 * animation 0 of that image at the current offset, and onClose releases the loaded data.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class PuzzleBack extends Component {

	private final int DF_IMG_START = 0;
	private final int DF_IMG_INTERFACE = DF_IMG_START + 0;
	private final int DF_IMG_MAX = DF_IMG_INTERFACE + 1;

	private final int BACK_MOVE_SPEED = 2;
	private final int AN_BG = 0;
	
	private DataFrame mDf;

	public PuzzleBack() {
		mDf = null;
	}

	@Override
	protected void onOpen() {
		Log.i("[Pazzle::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		// The number in the name is one-based: a gPartnerCharId of 0 gives "if_gamemain_bg_01".
		String filename = String.format("if_gamemain_bg_%02d", (core.getApp().gPartnerCharId+1));
		mDf.loadData(DF_IMG_INTERFACE, 1, filename);
	}

	@Override
	protected void onClose() {
		Log.i("[PazzleBack::onClose]");
		if ( mDf != null ) {
			mDf.release();
			mDf = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		// Each call moves the component 2 pixels right and 2 down, and each axis wraps on its own.
		// For example, x 1022 becomes 1024 and is reset to -512, so the 512-wide tile starts over
		// one full width to the left of the origin.
		int x = getX() + BACK_MOVE_SPEED;
		int y = getY() + BACK_MOVE_SPEED;
		if ( x >= 1024 ) {
			x = -512;
		}
		if ( y >= 1024 ) {
			y = -512;
		}
		setPos(x, y, 512, 512);
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_INTERFACE));
		slice.drawAnime(g, AN_BG, ox, oy, 0, false);
	}

}
