/*
 * A larger message window variant that changes only drawing: it draws animation 5 of the base
 * class's window slice as the box, then the wrapped message text 52,58 inside it.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Graphics;

public class LargeMessageWindow extends MessageWindowBase {
	
	// 位置パラメータ
	private final int MES_POS_X = 52;
	private final int MES_POS_Y = 58;
	
	public LargeMessageWindow() {
		
	}
	
	/*描画*/
	
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		// スライス取得
		DataCache dc = core.getApp().getDataCache();
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_WINDOW));
		
		// テキストボックス
		slice.drawAnime(g, 5, ox, oy, 0, false);
		
		// テキスト
		g.setColor(0);
		core.drawWrapString(g, mMessage, mCnt, ox + MES_POS_X, oy + MES_POS_Y, getWidth(), getHeight(), 0, 0, '\n');
	}
}
