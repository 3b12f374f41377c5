/*
 * Slides a caption panel horizontally between a hidden and a shown x position. setSlidePos must
 * supply both positions before show() or hidden() starts a 15-step linear move in the Mover.
 * onProc then advances that move each tick and repositions the component until the Mover reports
 * it is done, after which it switches to the resting state.
 */
package com.pelreren.app.component.book;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class BackNumberCaption extends Component {
	// PC
	private final int PC_OPEN_MOVE	= 0;
	private final int PC_OPEN 		= 1;
	private final int PC_CLOSE_MOVE	= 2;
	private final int PC_CLOSE 		= 3;
	
	// DataFrame
	private final int DF_IMG_START 		= 0;
	private final int DF_IMG_BG 		= DF_IMG_START + 0;
	private final int DF_IMG_CAPTION 	= DF_IMG_BG + 1;
	private final int DF_IMG_MAX 		= DF_IMG_CAPTION + 1;
	
	private DataFrame mDf = null;
	private Mover mMover = null;
	
	private int mHiddenX = 0;
	private int mShowX = 0;
	
	public BackNumberCaption(){
		
	}
	
	@Override
	protected void onOpen() {
		Log.i("[BackNumberCaption::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mMover = new Mover();
		mMover.init();
		
		mDf.loadData(DF_IMG_BG, 1, "if_download_00");
		mDf.loadData(DF_IMG_CAPTION, 1, "if_back_number_01");
	}

	@Override
	protected void onClose() {
		Log.i("[BackNumberCaption::onClose]");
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
			// update() returning false means the move is over; input is disabled even when fully
			// shown, so the caption stays inert.
			if(!mMover.update()) {
				enable(false);
				joinPc(PC_OPEN);
			}
			// Applied on every tick, including the last one, so the component ends exactly at the
			// Mover's final coordinates.
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_CLOSE_MOVE:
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
		final DataCache dc = core.getApp().getDataCache();
		final Slice bgSlice = dc.getSlice(mDf.getId(DF_IMG_BG));
		final Slice cpSlice = dc.getSlice(mDf.getId(DF_IMG_CAPTION));
		bgSlice.drawAnime(g, 10, ox+1, oy+2, 0, false);
		// Trial builds pass 1 instead of 0 as the last numeric argument, which draws a different
		// variant of the caption.
		cpSlice.drawAnime(g, 0, ox+320, oy+40, (core.isTrial())?1:0, false);
	}
	
	public void show() {
		// Always starts from mHiddenX, whatever the current position; the setPos below places the
		// first drawn frame at the start point before onProc runs.
		mMover.setPos(mHiddenX,  0);
		mMover.setEasing(-1);
		mMover.moveLinear(mShowX, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);
		visible(true);
		joinPc(PC_OPEN_MOVE);
	}
	
	public void hidden() {
		mMover.setPos(mShowX, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(mHiddenX, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);
		// Stays visible while sliding out; visibility is dropped only when PC_CLOSE_MOVE finishes.
		visible(true);
		joinPc(PC_CLOSE_MOVE);
	}

	public void setSlidePos(int hiddenX, int showX) {
		mHiddenX = hiddenX;
		mShowX = showX;
	}
}
