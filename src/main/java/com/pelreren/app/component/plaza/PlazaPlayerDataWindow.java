/*
 * Shows a 640x960 panel of five player counters over a base image, with a small partner message
 * window, a back button and two leaf icons, and slides it between hidden and shown x positions.
 * Touches and key 1 reach the owner as EVENT_* codes. onOpen builds the image frame, the Mover and
 * the child window, then parks in PC_CLOSE, so nothing responds until show() has finished its
 * slide into PC_OPEN. hidden() slides the panel back through PC_CLOSE_MOVE. onProc moves the Mover
 * on each tick, and the touch, pan and flick handlers share one back-button press flag.
 */
package com.pelreren.app.component.plaza;

import com.pelreren.app.component.SmallMessageWindow;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PlazaPlayerDataWindow extends Component {

	/**
	 * LEFT_MOVE comes from the right leaf icon or a leftward flick, and RIGHT_MOVE from the left
	 * icon or a rightward flick.
	 */
	public final static int EVENT_RETURN = 0; 
	public final static int EVENT_LEFT_MOVE = 1;
	public final static int EVENT_RIGHT_MOVE = 2;
	
	/**
	 * PC_OPEN is the only state in which user input is accepted.
	 */
	private final int PC_OPEN_MOVE = 0;
	private final int PC_OPEN = 1;
	private final int PC_CLOSE_MOVE = 2;
	private final int PC_CLOSE = 3;

	private final int DF_IMG_START = 0;
	/**
	 * One slot, whose image supplies the base (frame 5), the digits (frame 3) and the leaf icons
	 * (frames 1 and 2).
	 */
	private final int DF_IMG_IF = DF_IMG_START + 0;
	private final int DF_IMG_MAX = DF_IMG_START + 1;
	
	private final int POS_X_BASE = 16;	//キャラクターベースの位置
	private final int POS_Y_BASE = 160;

	private final int POS_X_MESSAGE_WINDOW = 0;
	private final int POS_Y_MESSAGE_WINDOW = 768;
	private final int MESSAGE_WINDOW_HEIGHT = 192;

	/**
	 * Box at x 36..188 and y 632..784, shared by drawing and hit-testing.
	 */
	private final int POS_X_BUTTON_RETURN = 36; //戻るボタン
	private final int POS_Y_BUTTON_RETURN = 632;
	private final int WIDTH_BUTTON_RETURN = 152;
	private final int HEIGHT_BUTTON_RETURN = 152;

	/**
	 * Square 96-pixel boxes at x 4..100 and 544..640, y 372..468.
	 */
	private final int POS_X_CURSOR_L = 4;
	private final int POS_X_CURSOR_R = 544;
	private final int POS_Y_CURSOR = 372;
	private final int CURSOL_WIDTH = 96;
	private final int CURSOL_HEIGHT = 96;

	/**
	 * Right edge of the counter column. Row i is drawn at y 303 + 55*i, which gives 303, 358, 413,
	 * 468 and 523. NUM_WIDTH is passed to drawImageNum.
	 */
	private final int POS_X_NUM = 431;		//数値系の右寄せ
	private final int POS_Y_NUM = 303;
	private final int NUM_WIDTH = 14;
	private final int NUM_SPACE = 55;
	
	
	//データ系
	private DataFrame mDf = null;
	private Mover mMover = null;
	private SmallMessageWindow mMesWindow = null; 
	
	//動作パラメータ
	private boolean mIsPushReturnBtn = false;
	/**
	 * Both are 0 until setSlidePos is called, so show and hidden do not move the panel before
	 * that.
	 */
	private int mHiddenX = 0;
	private int mShowX = 0;
	
	public PlazaPlayerDataWindow() {
	}

////////////////////////////////////////
//
//pc
//
////////////////////////////////////////
	@Override
	protected void onOpen() {
		Log.i("[PlazaPlayerDataWindow::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		
		mMover = new Mover();
		mMover.init();

		mMesWindow = new SmallMessageWindow();
		add(mMesWindow);
		mMesWindow.setPos(POS_X_MESSAGE_WINDOW, POS_Y_MESSAGE_WINDOW, 
											getWidth(), MESSAGE_WINDOW_HEIGHT);
		// The partner id is read only here, at open time.
		mMesWindow.setChracterId(core.getApp().gPartnerCharId);
		// The window starts disabled and hidden, and the panel enters PC_CLOSE, so input is
		// refused and the leaf icons stay undrawn until show() completes.
		mMesWindow.enable(false);
		mMesWindow.visible(false);
		
		//初回のみ読み込む
		mDf.loadData(DF_IMG_IF, 1, "if_kotonoha_00");
		
		joinPc(PC_CLOSE);
	}
	
	@Override
	protected void onClose() {
		Log.i("[PlazaPlayerDataWindow::onClose]");
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}

		if (mMover != null) {
			mMover.release();
			mMover = null;
		}
		
		// Only the reference is dropped; the child window is not released here.
		if (mMesWindow != null) {
			mMesWindow = null;
		}
	}
	
	@Override
	protected void onProc(int pc) {
		switch (pc) {
		case PC_OPEN_MOVE:
			// When update() returns false the slide has ended; the message window is enabled and
			// input starts.
			if (!mMover.update()) {
				//開き完了
				mMesWindow.enable(true);
				joinPc(PC_OPEN);
			}
			// Runs on each tick, including the final one, so the panel lands on the target x.
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;

		case PC_OPEN:
			// EVENT_RETURN is sent on every tick while key 1's count is positive.
			if (core.getKeyCount(1) > 0) {
				sendEvent(EVENT_RETURN);
			}
			break;

		case PC_CLOSE_MOVE:
			if (!mMover.update()) {
				//閉じ完了
				enable(false);
				visible(false);
				mMesWindow.enable(false);
				mMesWindow.visible(false);
				joinPc(PC_CLOSE);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;	
		}		
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		//戻るボタン
		core.getApp().drawBackButton(g, 
				ox + POS_X_BUTTON_RETURN, oy + POS_Y_BUTTON_RETURN, 
				mIsPushReturnBtn);
		
		DataCache dc = core.getApp().getDataCache();
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_IF));
		
		//ベースはOPENとCLOSEで変わない
		slice.drawAnime(g, 5, 
				ox + POS_X_BASE, oy + POS_Y_BASE, 
				0, false);
		
		//クリアしたセルの数
		int value = core.getApp().getSystemData().getClearCellCount();
		core.getApp().drawImageNum(g, slice, 3, value, 
				ox + POS_X_NUM, oy + POS_Y_NUM, 6, 
				NUM_WIDTH, false);

		//さてんの数
		value = core.getApp().getSystemData().getSaitenCount();
		core.getApp().drawImageNum(g, slice, 3, value, 
				ox + POS_X_NUM, oy + POS_Y_NUM + NUM_SPACE, 6, 
				NUM_WIDTH, false);

		//相棒は必殺技発動回数
		value = core.getApp().getPartnerData().getUsedSkillCount();
		core.getApp().drawImageNum(g, slice, 3, value, 
				ox + POS_X_NUM, oy + POS_Y_NUM + NUM_SPACE*2, 6, 
				NUM_WIDTH, false);

		//クリアー回数
		value = core.getApp().getSystemData().getClearCount();
		core.getApp().drawImageNum(g, slice, 3, value, 
				ox + POS_X_NUM, oy + POS_Y_NUM + NUM_SPACE*3, 6, 
				NUM_WIDTH, false);

		//本のクリアー数
		value = core.getApp().getSystemData().getClearBookCount();
		core.getApp().drawImageNum(g, slice, 3, value, 
				ox + POS_X_NUM, oy + POS_Y_NUM + NUM_SPACE*4, 6, 
				NUM_WIDTH, false);
		
		switch (pc) {
		// Leaf icons appear only in the state that accepts input.
		case PC_OPEN:
			//リーフアイコン
			slice.drawAnime(g, 1, ox + POS_X_CURSOR_L, 
												oy + POS_Y_CURSOR, core.gCounter, false);
			slice.drawAnime(g, 2, ox + POS_X_CURSOR_R, 
												oy + POS_Y_CURSOR, core.gCounter, false);
			break;

		case PC_CLOSE:
		default:
			break;
		}		
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {
		// Returns false outside PC_OPEN, so touches during slides are left unhandled.
		if (!isAcceptableUserInput()) return false;
	
		boolean ret = false;
		if (checkPushReturnButton(x, y)) {
			//戻るボタンを押した(momentary)
			mIsPushReturnBtn = true;
			ret = true;
		}
		return ret;
	}
	
	@Override
	protected boolean onTap(int x, int y) {
		if (!isAcceptableUserInput()) return false;
		
		boolean ret = false;
		// The back button takes priority. The left icon sends EVENT_RIGHT_MOVE and the right icon
		// sends EVENT_LEFT_MOVE, the same as the flick directions.
		if (checkPushReturnButton(x, y)) {
			//戻るボタンを押した
			sendEvent(EVENT_RETURN);
			ret = true;
		} else if (checkPushLeftLeafIcon(x, y)) {
			//左のリーフアイコンを押した
			sendEvent(EVENT_RIGHT_MOVE);
			ret = true;
		} else if (checkPushRightLeafIcon(x, y)) {
			//右のリーフアイコンを押した
			sendEvent(EVENT_LEFT_MOVE);
			ret = true;
		}
		return ret;
	}
	
	@Override
	protected boolean onFrick(int x, int y, int dx, int dy) {
		if (!isAcceptableUserInput()) return false;

		boolean ret = false;
		// The end point is x+dx, y+dy. A flick that ends on the button after a press that began
		// there is a return.
		if (mIsPushReturnBtn && checkPushReturnButton(x + dx, y + dy)) {
			//戻るボタンを押している状態にあった場合は閉じる
			sendEvent(EVENT_RETURN);
			ret = true;
			
		} else if (dx * dx > 100) {
		//物理的にDPIに依存するが・・
			if (dx < 0) {
				// Runs when dx*dx > 100, so |dx| must be above 10. For example, dx = -11 gives 121
				// and a left move, while dx = 10 gives 100 and the method returns false. dy plays
				// no part.
				sendEvent(EVENT_LEFT_MOVE);
			} else {
				sendEvent(EVENT_RIGHT_MOVE);
			}
			ret = true;
		}
		return ret;
	}
	
	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		if (!isAcceptableUserInput()) return false;
		
		boolean ret = false;
		switch (state) {
		case PAN_END:
			// Fires only if the flag lasted through every move, because once cleared it is not set
			// again during the same pan.
			if (mIsPushReturnBtn) {
				//戻るボタンを押していたら閉じる
				sendEvent(EVENT_RETURN);
				ret = true;
			}
			break;
			
		default:
			//押している状態にあるかチェック
			if (mIsPushReturnBtn) {
				// Checks the current point, x+moveX and y+moveY.
				mIsPushReturnBtn = checkPushReturnButton(x + moveX, y + moveY);
			}
			break;
		}
		return ret;
	}

////////////////////////////////////////
//
//判定
//
////////////////////////////////////////
	private boolean checkPushReturnButton(int x, int y) {
		// The box is passed as left, top, right, bottom, using the same offsets onDraw adds to ox,
		// oy.
		return Util.isHit(x, y, POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN, 
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, 
				POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN);
	}

	private boolean isAcceptableUserInput() {
		return (getPc() == PC_OPEN);
	}
	
	
////////////////////////////////////////
//
//外部コントロール呼び出し
//
////////////////////////////////////////
	//見せる
	public void show() {
		// Starts the Mover at the hidden x and slides it to the shown x with a third argument of
		// 15; setPos applies the start point at once.
		mMover.setPos(mHiddenX, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(mShowX, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		
		enable(true);
		visible(true);
		// The message window becomes visible but stays disabled until the slide ends; its current
		// text is kept.
		mMesWindow.enable(false);
		mMesWindow.visible(true);
		mIsPushReturnBtn = false;
		
		joinPc(PC_OPEN_MOVE);
	}
	//隠す
	public void hidden() {
		// Mirror of show(). Input stops as soon as the state leaves PC_OPEN.
		mMover.setPos(mShowX, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(mHiddenX, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);

		joinPc(PC_CLOSE_MOVE);
	}

//隠し位置、見せ位置の指定
	public void setSlidePos(int hidden_x, int show_x) {
		// Must be called before show or hidden for the panel to move.
		mHiddenX = hidden_x;
		mShowX = show_x;
	}
	
//メッセージ
	public void setMessage(String mes) {
		// Needs onOpen to have created the window. Replaces the text and restarts its display.
		mMesWindow.setMessage(mes);
		mMesWindow.startMessage();
	}
	
////////////////////////////////////////
//
//内部
//
////////////////////////////////////////

	//左のリーフアイコン
	private boolean checkPushLeftLeafIcon(int x, int y) {
		return Util.isHit(x, y, POS_X_CURSOR_L, POS_Y_CURSOR, 
						POS_X_CURSOR_L + CURSOL_WIDTH, POS_Y_CURSOR + CURSOL_HEIGHT);
	}
	//右のリーフアイコン
	private boolean checkPushRightLeafIcon(int x, int y) {
		return Util.isHit(x, y, POS_X_CURSOR_R, POS_Y_CURSOR, 
				POS_X_CURSOR_R + CURSOL_WIDTH, POS_Y_CURSOR + CURSOL_HEIGHT);
	}
}
