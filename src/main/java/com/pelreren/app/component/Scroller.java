/*
 * Tracks a scroll offset for content larger than the component, driven by pan and flick gestures.
 * The committed scrollX/scrollY stay within 0..max, while dragX/dragY hold the uncommitted offset
 * of a pan in progress. A pan's end adds its offset to the committed position, and a flick sets a
 * speed that onProc applies and decays each step. setContentsSize must run after the component's
 * size is set, since it derives the limits from getWidth and getHeight.
 */
package com.pelreren.app.component;

import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

/**
 * スクロールクラス
 */
public class Scroller extends Component {

	
	//-------------------------------------------------------------------------
	// 現在のスクロール座標
	private int scrollX;
	// 現在のスクロール座標
	private int scrollY;
	// スクロールの限界
	private int maxScrollX;
	// スクロールの限界
	private int maxScrollY;
	// コンテンツの大きさ
	private int contentsWidth;
	// コンテンツの大きさ	
	private int contentsHeight;	
	//-------------------------------------------------------------------------
	// ドラッグ距離
	private int dragX;
	private int dragY;
	//慣性用スクロール量
	private int speedX;
	private int speedY;
	//-------------------------------------------------------------------------
	/**
	 * コンストラクタ
	 */
	public Scroller() {
		scrollX = 0;
		scrollY = 0;
		maxScrollX = 0;
		maxScrollY = 0;
		contentsWidth = 0;
		contentsHeight = 0;
		
		dragX = 0;
		dragY = 0;
		//慣性用スクロール量
		speedX = 0;
		speedY = 0;


	}
	protected void onOpen() {
		Log.i("[Scroller::onOpen]");
	}
	protected void onClose() {
		Log.i("[Scroller::onClose]");
	}
	protected void onProc(int pc) {
		if (speedX != 0 || speedY != 0) {			
			addScroll(speedX, speedY);
			// Integer decay to four fifths per step always reaches zero: 10 gives 8, 6, 4, 3, 2,
			// 1, 0, and -1 truncates to 0.
			speedX =(speedX * 4) / 5;
			speedY =(speedY * 4) / 5;
		}
	}

	protected void onDraw(Graphics g, int pc, int ox, int oy) {
	}
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {

		// An axis with nothing to scroll ignores finger movement.
		if (maxScrollX == 0) moveX = 0;
		if (maxScrollY == 0) moveY = 0;
		
		switch (state) {
		// パン開始
		case PAN_BEGIN:
			// Leftover inertia is committed once and stopped, so the new pan starts from where the
			// view currently is.
			addScroll(speedX, speedY);
			speedX = 0;
			speedY = 0;
			dragX = moveX;
			dragY = moveY;
			break;
		// パン中
		case PAN_MOVE:
			dragX = moveX;
			dragY = moveY;
			break;
		// パン終了
		case PAN_END:
			// moveX/moveY are used as the total offset since the pan began. Committing through
			// addScroll clamps, so any edge overshoot snaps back.
			addScroll(moveX, moveY);
			dragX = 0;
			dragY = 0;
			break;
		}
		
		//端に来たときに移動禁止
		if (scrollX + dragX >= maxScrollX) {
			//ここを狭くすれば止まりやすくなる
			dragX = maxScrollX - scrollX + (scrollX + dragX - maxScrollX) / 2; 
		}
		// Past either X end the view overshoots that end by half of how far the drag goes past
		// it. Y is instead held at its ends with no overshoot; the drag stays uncommitted, so
		// moving back follows the finger again.
		if (scrollX + dragX < 0) {
			dragX = -scrollX + (scrollX + dragX) / 2; 
		}
		
		if (scrollY + dragY >= maxScrollY) {
			dragY = maxScrollY - scrollY; 
		}
		if (scrollY + dragY < 0) {
			dragY = -scrollY; 
		}
		
		return true;
	}
	@Override
	protected boolean onFrick(int dx, int dy) {
		speedX = dx;
		speedY = dy;
		return true;
	}
	//==============================================================================
	// 公開メソッド
	//==============================================================================
	public void show() {
		visible(true);
		enable(true);
	}
	public void hidden() {
		// コンポーネントの表示/非表示と処理の有無設定
		visible(false);
		enable(false);
	}

	/**
	 * コンテンツサイズの設定
	 * @param w コンテンツの幅
	 * @param h コンテンツの高さ
	 */
	public void setContentsSize(int w, int h) {

		contentsWidth = w;
		contentsHeight = h;
		
		// Content narrower or shorter than the view is widened to the view, keeping each max at
		// zero or more. The view then starts at the max end of both axes.
		if (contentsWidth < getWidth()) contentsWidth = getWidth();
		if (contentsHeight < getHeight()) contentsHeight = getHeight();
		maxScrollX = contentsWidth - getWidth();
		maxScrollY = contentsHeight - getHeight();	
		scrollX = maxScrollX;
		scrollY = maxScrollY;
		
		
	}
	/**
	 * スクロール量の増加
	 * @param vx　スクロール量
	 * @param vy　スクロール量
	 */
	public void addScroll(int vx,int vy){
		scrollX += vx;
		scrollY += vy;
		if (scrollX < 0) scrollX = 0;
		if (scrollX >= maxScrollX) scrollX = maxScrollX;
		if (scrollY < 0) scrollY = 0;
		if (scrollY >= maxScrollY) scrollY = maxScrollY;		
	}
	
	/**
	 * スクロール位置の設定
	 */
	public void setScroll(int x, int y) {

		// x and y are relative to the max end, on the same scale getScrollX returns. With
		// maxScrollX 100, setScroll(-30, 0) gives scrollX 70 and getScrollX -30.
		scrollX = maxScrollX;
		scrollY = maxScrollY;	
		addScroll(x, y);
		
		
	}
	//==============================================================================
	// プロパティ
	//==============================================================================	
	/**
	 * スクロール座標の取得 
	 */
	public int getScrollX() {return scrollX + dragX - maxScrollX;	}
	public int getScrollY() {return scrollY + dragY - maxScrollY;	}
	public int getMaxScrollY() {return maxScrollY;}
	public void initSpeed(){ speedX = 0; speedY = 0;}
	public int getContentsHeight() {
		return contentsHeight;
	}
	
	/**
	 * True during inertia or while a pan holds an uncommitted offset.
	 */
	public boolean isMove() {
		return speedX != 0 || speedY != 0 || dragX != 0 || dragY != 0; 
	}
}
