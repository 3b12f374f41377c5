/*
 * Draws wrapped text clipped to this component and scrolled by a child Scroller, with an optional
 * red notice above it and a scroll bar when the text is taller than the bar. setText measures the
 * text height, hands it to the Scroller as the content size and decides whether the bar is drawn;
 * onDraw offsets the text by the Scroller's scrollY. onOpen creates the Scroller, so setText, show
 * and hidden need it first. drawNotes must be called before setText for the notice height to be
 * counted.
 */
package com.pelreren.app.component.menu;

import com.pelreren.app.component.Scroller;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class TextArea extends Component {
	// 座標定義
	private final int POS_X_SCROLL_BAR	= 573;
	private final int POS_Y_SCROLL_BAR	= 296;
	
	private final int SCROLL_BAR_WIDTH		= 6;
	private final int SCROLL_BAR_HEIGHT		= 412;
	
	// アトリビュート
	private Scroller mScroller = null;
	private String mMessage = "";
	
	private boolean mIsDrawScrBar = false;	// スクロールバー描画, true：描画, false：描画しない
	private boolean mIsDrawNotes = false;	// 注意書き描画, true：描画, false：非描画
	
	public TextArea() {
		mScroller = null;
		mMessage = "";
		
		mIsDrawScrBar = false;
		mIsDrawNotes = false;
	}
	
	/**
	 * オープン時処理
	 */
	@Override
	protected void onOpen() {
		Log.i("[TextArea::onOpen]");

		// スクローラーオープン
		mScroller = new Scroller();
		add(mScroller);
		mScroller.hidden();
		mScroller.setPos(0, 0, getWidth(), getHeight());
	}

	/**
	 * クローズ時処理
	 */
	@Override
	protected void onClose() {
		Log.i("[TextArea::onClose]");
		
		if (mScroller != null) {
			mScroller = null;
		}
	}

	/**
	 * 表示処理
	 * @param g : グラフィックスコンテキスト
	 * @param pc : 処理コード
	 * @param ox : コンポーネントX座標
	 * @param oy : コンポーネントY座標
	 */
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		g.setColor(0x00000000);
		core.setClip(ox, oy, getWidth(), getHeight());
		
		int offY = 0; // オフセット
		
		// 注意書き
		if (mIsDrawNotes) {
			// The notice takes the height of two wrapped blank lines, and the message is pushed
			// down by that much so both scroll together.
			offY += core.getWrapStringHeight("\n\n", 0, 0, getWidth(), 0xffff, 17, 4, '\n');
			g.setColor(0x00ff0000);
			core.drawWrapString(g, "※「体験版」では使用できません ※\n\n", ox, oy + mScroller.getScrollY(), getWidth(), 0xffff, 17, 0, '\n');
			g.setColor(0x00000000);
		}
		
		// メッセージ
		core.drawWrapString(g, mMessage, ox, oy + mScroller.getScrollY() + offY, getWidth(), 0xffff, 17, 0, '\n');
		core.clearClip();
		
		// スクロールバー
		if (mIsDrawScrBar) {
			// Subtracting offX and offY from ox and oy places the bar at 573, 296 in the same
			// coordinates as getX and getY, wherever the text area sits.
			int offX = this.getX() - POS_X_SCROLL_BAR;
			offY = this.getY() - POS_Y_SCROLL_BAR;
			
			// バー背景
			g.setColor(0x0093ff70);
			if (mScroller.isMove()) g.setAlpha(0xff);
			else g.setAlpha(0x66);
			g.fillRect(ox - offX, oy - offY, SCROLL_BAR_WIDTH, SCROLL_BAR_HEIGHT);
			
			// バー本体
			g.setColor(0x00ff6941);
			if (mScroller.isMove()) g.setAlpha(0xff);
			else g.setAlpha(0x33);
			
			// Both the thumb position and its height scale by 412 / content height, and scrollY
			// goes negative as the text moves up, hence the minus below; for example, content 824
			// gives a 206 thumb, and scrollY -412 puts it 206 down.
			float pos = ((float)SCROLL_BAR_HEIGHT / (float)mScroller.getContentsHeight()) * (float)mScroller.getScrollY();
			float hgt = ((float)SCROLL_BAR_HEIGHT / (float)mScroller.getContentsHeight()) * (float)SCROLL_BAR_HEIGHT;
			g.fillRect(ox - offX, oy - offY - (int)pos, SCROLL_BAR_WIDTH, (int)hgt);
			
			g.setAlpha(0xff); // α値戻す
		}
	}

	/**
	 * テキストセット
	 * @param text : セットする文字列
	 */
	public void setText(String text) {
		mMessage = text;
		int h = core.getWrapStringHeight(mMessage, 0, 0, getWidth(), 0xffff, 17, 4, '\n');
		
		if (mIsDrawNotes) {
			h += core.getWrapStringHeight("\n\n", 0, 0, getWidth(), 0xffff, 17, 4, '\n');
		}
		
		mScroller.setContentsSize(getWidth(), h);
		
		// The bar is drawn only when the measured text is taller than the bar itself.
		if (h > SCROLL_BAR_HEIGHT) {
			mIsDrawScrBar = true;
		} else mIsDrawScrBar = false;
	}
	
	/**
	 * 有効化
	 */
	public void show() {
		enable(true);
		visible(true);
		mScroller.show();
	}
	
	/**
	 * 無効化
	 */
	public void hidden() {
		enable(false);
		visible(false);
		mScroller.hidden();
		mScroller.initSpeed();
	}
	
	/**
	 * 注意書き描画フラグセット
	 * @param isDraw : 注意書き描画フラグ
	 */
	public void drawNotes(boolean isDraw) {
		mIsDrawNotes = isDraw;
	}
}
