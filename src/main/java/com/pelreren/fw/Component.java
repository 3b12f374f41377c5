package com.pelreren.fw;

import java.util.ArrayList;

/**
 * 画面部品の基底クラス。
 * 親子の木を作り、毎フレーム onProc（有効な間）と onDraw（表示中）を呼び、
 * タッチ入力を子（最後に追加したもの）から順に、座標の入っている部品へ渡す。
 * 座標は親からの相対位置で、描画には絶対座標の原点 (ox, oy) を渡す。
 */
public class Component {

	protected Core core;

	private Component mParent;
	private final ArrayList<Component> mChildren = new ArrayList<Component>();
	private int mX, mY, mWidth, mHeight;
	private boolean mVisible = false;
	private boolean mEnable = false;
	private boolean mOpened = false;
	private int mEventId = 0;
	private int mPc = 0;
	private boolean mInProc = false;

	// ========================================
	// 木構造
	// ========================================

	/** 子を追加して、すぐに開く（表示も処理も無効の状態で始まる） */
	public void add(Component child) {
		child.mParent = this;
		child.core = core;
		mChildren.add(child);
		child.open();
	}

	void open() {
		mOpened = true;
		onOpen();
	}

	/** 子を閉じて外す */
	public void remove(Component child) {
		if (mChildren.remove(child)) {
			child.close();
			child.mParent = null;
		}
	}

	/** 自分を閉じて親から外す（閉じた後に呼ばれても何もしない） */
	public void release() {
		if (mParent != null) {
			mParent.remove(this);
		} else {
			close();
		}
	}

	/** 子、続いて自分を閉じる（親の onClose が子の使う資源を解放するため） */
	void close() {
		if (!mOpened) {
			return;
		}
		mOpened = false;
		for (Component c : snapshot()) {
			c.close();
		}
		onClose();
		mChildren.clear();
	}

	private Component[] snapshot() {
		return mChildren.toArray(new Component[mChildren.size()]);
	}

	// ========================================
	// 位置・状態
	// ========================================

	public void setPos(int x, int y, int w, int h) {
		mX = x;
		mY = y;
		mWidth = w;
		mHeight = h;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void visible(boolean b) {
		mVisible = b;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void enable(boolean b) {
		mEnable = b;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setEventId(int id) {
		mEventId = id;
	}

	/** 親の onEvent に自分のイベントIDで通知する */
	protected void sendEvent(int wParam) {
		if (mParent != null) {
			mParent.onEvent(mEventId, wParam, 0);
		}
	}

	// ========================================
	// pc（状態）
	// ========================================

	/** 次のフレームから pc を切り替える */
	protected void joinPc(int pc) {
		mPc = pc;
	}

	/** すぐに pc を切り替える。onProc の中からなら、同じフレームで新しい pc の処理を行う */
	protected void gotoPc(int pc) {
		mPc = pc;
		if (mInProc) {
			onProc(pc);
		}
	}

	protected int getPc() {
		return mPc;
	}

	// ========================================
	// フレーム処理（Core から）
	// ========================================

	void procTree() {
		if (!mEnable || !mOpened) {
			return;
		}
		mInProc = true;
		onProc(mPc);
		mInProc = false;
		Component skip = getProcSkip();
		for (Component c : snapshot()) {
			if (c.mParent == this && c != skip) {
				c.procTree();
			}
		}
	}

	/** このフレームに処理しない子 */
	Component getProcSkip() {
		return null;
	}

	void drawTree(Graphics g, int ox, int oy) {
		if (!mVisible || !mOpened) {
			return;
		}
		int x = ox + mX;
		int y = oy + mY;
		onDraw(g, mPc, x, y);
		for (Component c : snapshot()) {
			c.drawTree(g, x, y);
		}
		onDrawOverlay(g, mPc, x, y);
	}

	// ========================================
	// 入力（Core から）。x, y は親の座標系
	// ========================================

	static final int INPUT_TOUCH_BEGAN = 0;
	static final int INPUT_TAP = 1;
	static final int INPUT_PAN = 2;
	static final int INPUT_FRICK = 3;

	/**
	 * 子を上（後に追加したもの）から先に、続いて自分に渡す。有効でない部品とその子には渡さない。
	 * 自分の矩形に入っているときだけ自分のフックを呼ぶ。true を返したら消費済み。
	 */
	boolean dispatchInput(int type, int x, int y, int a, int b, int c, int d) {
		if (!mEnable || !mOpened) {
			return false;
		}
		int lx = x - mX;
		int ly = y - mY;
		Component[] list = snapshot();
		for (int i = list.length - 1; i >= 0; i--) {
			if (list[i].mParent == this && list[i].dispatchInput(type, lx, ly, a, b, c, d)) {
				return true;
			}
		}
		if (!Util.isHit(lx, ly, 0, 0, mWidth, mHeight)) {
			return false;
		}
		switch (type) {
		case INPUT_TOUCH_BEGAN:
			return onTouchBegan(lx, ly);
		case INPUT_TAP:
			return onTap(lx, ly);
		case INPUT_PAN:
			return onPan(a, lx, ly, b, c);
		default:
			return onFrick(lx, ly, a, b) || onFrick(c, d);
		}
	}

	// ========================================
	// フック（派生クラスで上書き）
	// ========================================

	protected void onOpen() {
	}

	protected void onClose() {
	}

	protected void onProc(int pc) {
	}

	protected void onDraw(Graphics g, int pc, int ox, int oy) {
	}

	protected void onDrawOverlay(Graphics g, int pc, int ox, int oy) {
	}

	protected boolean onEvent(int eventId, int wParam, int lParam) {
		return false;
	}

	protected boolean onTouchBegan(int x, int y) {
		return false;
	}

	protected boolean onTap(int x, int y) {
		return false;
	}

	/** onPan の state：開始・継続・終了 */
	public static final int PAN_BEGIN = 0x80000004;
	public static final int PAN_MOVE = 0x80000005;
	public static final int PAN_END = 0x80000006;

	/** state: PAN_BEGIN, PAN_MOVE, PAN_END。(x, y) は開始点、move は開始点からの移動量 */
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		return false;
	}

	/** フリック：開始点と移動量 */
	protected boolean onFrick(int x, int y, int dx, int dy) {
		return false;
	}

	/** フリック：離した時の速度（1フレームあたりの移動量） */
	protected boolean onFrick(int vx, int vy) {
		return false;
	}
}
