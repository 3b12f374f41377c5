/*
 * A static background component. onOpen loads the if_general_00 image into a one-slot DataFrame,
 * onDraw draws its animation 0 at the component offset each frame, and onClose releases it; there
 * is no per-frame logic.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class GeneralBack extends Component {
	
    /*パラメータ*/
    private final int DF_IMG_START = 0;
    private final int DF_IMG_BG = DF_IMG_START + 0;		/** 背景画像 */
    private final int DF_IMG_MAX = 0 + 1;
	
    private DataFrame	mDf = null;		/** データフレーム */
    
    public GeneralBack() {
    	
    }
    
    /*初期化＆解放＆フレーム処理＆描画*/
    
	@Override
	protected void onOpen() {
		Log.i("[GeneralBack::onOpen]");
		
		// データフレーム生成
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mDf.loadData(DF_IMG_BG, 1, "if_general_00");
	}

	@Override
	protected void onClose() {
		Log.i("[GeneralBack::onClose]");
		
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		// スライス取得
		DataCache dc = core.getApp().getDataCache();
		// mDf exists only between onOpen and onClose, so drawing outside that window fails on
		// null.
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_BG));
		
		// 背景
		slice.drawAnime(g, 0, ox, oy, 0, false);
		
	}
}
