/*
 * A sliding ranking panel that shows the weekly rank, last week's rank, medal count and medal
 * laps, along with a back button, an update button and left and right leaf cursors. show() and
 * hidden() each set up a Mover tween between the x values given to setSlidePos. onProc then steps
 * that tween each frame in PC_OPEN_MOVE or PC_CLOSE_MOVE until it ends, which lands the panel in
 * PC_OPEN or PC_CLOSE. Touch handlers act only in PC_OPEN and report to the parent through
 * sendEvent; the push flags set on touch-down pick the pressed button images and let a pan or
 * flick finish the press. onOpen must run before show, hidden or setMessage, because it creates
 * the Mover and the message window.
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

public class PlazaRankingWindow extends Component {

	// プロセス
	private final int PC_OPEN_MOVE	= 0;
	private final int PC_OPEN		= 1;
	private final int PC_CLOSE_MOVE	= 2;
	private final int PC_CLOSE		= 3;

	private final int DF_IMG_START		= 0;
	private final int DF_IMG_IF			= DF_IMG_START;
	/**
	 * Slot count passed to DataFrame.init; the interface image at slot 0 is the only slot.
	 */
	private final int DF_IMG_MAX		= 1;

	// 位置関連定数
	private final int POS_X_BASE				= 16;
	private final int POS_Y_BASE				= 160;

	// メッセージウィンドウ位置関連定数
	private final int POS_X_MESSAGE_WINDOW		= 0;
	private final int POS_Y_MESSAGE_WINDOW		= 768;
	private final int MESSAGE_WINDOW_HEIGHT		= 192;

	// 戻るボタン
	private final int POS_X_BUTTON_RETURN		= 36;
	private final int POS_Y_BUTTON_RETURN		= 632;
	private final int WIDTH_BUTTON_RETURN		= 152;
	private final int HEIGHT_BUTTON_RETURN		= 152;

	// 更新ボタン
	private final int POS_X_BUTTON_UPDATE	= 248;
	private final int POS_Y_BUTTON_UPDATE	= 644;
	private final int BUTTON_UPDATE_WIDTH	= 144;
	private final int BUTTON_UPDATE_HEIGHT	= 128;

	// カーソル
	private final int POS_X_CURSOR_L		= 4;
	private final int POS_X_CURSOR_R		= 544;
	private final int POS_Y_CURSOR			= 372;
	private final int CURSOL_WIDTH			= 96;
	private final int CURSOL_HEIGHT			= 96;

	// 数字
	private final int POS_X_NUM				= 501;
	private final int POS_Y_NUM				= 313;
	private final int NUM_WIDTH				= 14;
	/**
	 * Vertical gap between the four number rows, so the rows sit at y 313, 383, 453 and 523.
	 */
	private final int NUM_SPACE				= 70;

	// 表彰無し
	private final int POS_X_NO_REGISTER		= 429;

	// for event
	public static final int EVENT_RETURN		= 0;
	/**
	 * Event codes passed to sendEvent for the parent to handle.
	 */
	public static final int EVENT_LEFT_MOVE		= 1;
	public static final int EVENT_RIGHT_MOVE	= 2;
	public static final int EVENT_UPDATE		= 3;

	// メンバ
	private DataFrame mDf;
	private Mover mMover;
	private SmallMessageWindow mMesWindow;

	/**
	 * A flag is true while a touch that began on that button is still held; onPan clears it when
	 * the finger leaves the button.
	 */
	private boolean mIsPushReturnBtn;
	private boolean mIsPushUpdateBtn;

	/**
	 * Slide endpoints for show and hidden; both stay 0 until setSlidePos is called.
	 */
	private int mHiddenX;
	private int mShowX;


	// コンストラクタ
	public PlazaRankingWindow(){
		mDf				= null;
		mMover			= null;
		mMesWindow		= null;
		mIsPushReturnBtn = false;
		mIsPushUpdateBtn = false;
		mHiddenX= 0;
		mShowX	= 0;
	}

	@Override
	protected void onOpen() {
		Log.i("[PlazaRankingWindow::onOpen]");

		// The DataFrame loads into the app-wide DataCache, and onDraw resolves its slot id back to
		// a Slice through that cache.
		mDf = new DataFrame( core, core.getApp().getDataCache() );
		mDf.init( DF_IMG_MAX );

		mMover = new Mover();
		mMover.init();

		mMesWindow = new SmallMessageWindow();
		add( mMesWindow );
		// The message window spans the panel width at y 768 with a height of 152.
		mMesWindow.setPos( POS_X_MESSAGE_WINDOW, POS_Y_MESSAGE_WINDOW, getWidth(), 152 );
		mMesWindow.setChracterId( 6 );
		// It stays disabled and hidden until show; show makes it visible, and it is enabled only
		// when the open slide finishes.
		mMesWindow.enable( false );
		mMesWindow.visible( false );

		// 各種読み込み
		mDf.loadData( DF_IMG_IF, 1, "if_kotonoha_00" );

		// Starts in PC_CLOSE, where onProc does nothing until show is called.
		joinPc( PC_CLOSE );
	}

	@Override
	protected void onClose() {
		Log.i("[PlazaRankingWindow::onClose]");

		if( mDf != null ){
			mDf.release();
			mDf = null;
		}

		if( mMover != null ){
			mMover.release();
			mMover = null;
		}

		if( mMesWindow != null ) mMesWindow = null;
	}

	@Override
	protected void onProc(int pc) {

		switch( pc ){
		case PC_OPEN_MOVE:
			// update() returning false marks the end of the tween. setPos runs after the check so
			// the final step still lands on the end position.
			if( !mMover.update() ){
				mMesWindow.enable( true );
				joinPc( PC_OPEN );
			}
			setPos( mMover.getX(), mMover.getY(), 640, 960 );
			break;
		case PC_OPEN:
			// A count above zero on key 1 closes the panel the same way the back button does.
			if( core.getKeyCount( 1 ) > 0 ) sendEvent( EVENT_RETURN );
			break;
		case PC_CLOSE_MOVE:
			if( !mMover.update() ){
				// Only after the close slide ends are the panel and its message window disabled
				// and hidden.
				enable( false );
				visible( false );
				mMesWindow.enable( false );
				mMesWindow.visible( false );
				joinPc( PC_CLOSE );
			}
			setPos( mMover.getX(), mMover.getY(), 640, 960 );
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		core.getApp().drawBackButton( g,
				ox + POS_X_BUTTON_RETURN, oy + POS_Y_BUTTON_RETURN, mIsPushReturnBtn );

		DataCache dc = core.getApp().getDataCache();
		Slice slice = dc.getSlice( mDf.getId( DF_IMG_IF ) );
		slice.drawAnime( g, 6, ox + POS_X_BASE, oy + POS_Y_BASE, 0, false );

		// 更新ボタン
		slice.drawAnime( g, 4,
				ox + POS_X_BUTTON_UPDATE, oy + POS_Y_BUTTON_UPDATE, mIsPushUpdateBtn ? 1 : 0, false );

		// 週間ランキング順位
		int rank = core.getApp().getSystemData().getWeeklyRank();
		// A rank of 0 or less draws anim 7 at POS_X_NO_REGISTER instead of a number. Otherwise the
		// number field starts nine digit widths left of POS_X_NUM (501 - 9*14 = 375), with 10 and
		// NUM_WIDTH passed to drawImageNum, and anim 8 is drawn 16 px right of POS_X_NUM.
		if( rank > 0 ){
			core.getApp().drawImageNum( g, slice, 3, rank,
					ox + POS_X_NUM - ( 9 * NUM_WIDTH ), oy + POS_Y_NUM, 10, NUM_WIDTH, false );
			slice.drawAnime( g, 8, ox + POS_X_NUM + 16, oy + POS_Y_NUM, 0, false );
		}else{
			slice.drawAnime( g, 7, ox + POS_X_NO_REGISTER, oy + POS_Y_NUM, 0, false );
		}

		// 前回週間ランキング順位
		rank = core.getApp().getSystemData().getLastRank();
		// Same layout as the weekly rank, one NUM_SPACE lower (y 383).
		if( rank > 0 ){
			core.getApp().drawImageNum( g, slice, 3, rank,
					ox + POS_X_NUM - ( 9 * NUM_WIDTH ), oy + POS_Y_NUM + NUM_SPACE, 10, NUM_WIDTH, false );
			slice.drawAnime( g, 8, ox + POS_X_NUM + 16, oy + POS_Y_NUM + NUM_SPACE, 0, false );
		}else{
			slice.drawAnime( g, 7, ox + POS_X_NO_REGISTER, oy + POS_Y_NUM + NUM_SPACE, 0, false );
		}

		// メダル所持数
		core.getApp().drawImageNum( g, slice, 3, core.getApp().getSystemData().getMedalCount(),
				ox + POS_X_NUM - ( 5 * NUM_WIDTH ), oy + POS_Y_NUM + ( NUM_SPACE * 2 ), 6, NUM_WIDTH, false );

		// メダル回収周回数
		core.getApp().drawImageNum( g, slice, 3, core.getApp().getSystemData().getMedalLap(),
				ox + POS_X_NUM - ( 5 * NUM_WIDTH ), oy + POS_Y_NUM + ( NUM_SPACE * 3 ), 6, NUM_WIDTH, false );

		// The leaf cursors appear only in PC_OPEN and animate from core.gCounter.
		switch( pc ){
		case PC_OPEN:
			slice.drawAnime( g, 1, ox + POS_X_CURSOR_L, oy + POS_Y_CURSOR, core.gCounter, false );
			slice.drawAnime( g, 2, ox + POS_X_CURSOR_R, oy + POS_Y_CURSOR, core.gCounter, false );
			break;
		}
	}

	/**
	 * タッチダウンイベント
	 */
	protected boolean onTouchBegan( int x, int y ){
		// The return button is checked first, so it wins where the two areas would overlap.
		// Touch-down only sets a flag, and the event is sent later by onTap, onFrick or onPan.
		boolean ret = false;
		if( isAcceptableUserInput() ){
			if( checkPushReturnButton( x, y ) ){
				mIsPushReturnBtn = true;
				ret = true;
			}else if( checkPushUpdateButton( x, y ) ){
				mIsPushUpdateBtn = true;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * タップイベント
	 */
	protected boolean onTap( int x, int y ){
		// Tapping the left leaf sends EVENT_RIGHT_MOVE and tapping the right leaf sends
		// EVENT_LEFT_MOVE.
		boolean ret = false;
		if( isAcceptableUserInput() ){
			if( checkPushReturnButton( x, y ) ){
				sendEvent( EVENT_RETURN );
				ret = true;
			}else if( checkPushUpdateButton( x, y ) ){
				sendEvent( EVENT_UPDATE );
				mIsPushUpdateBtn = false;
				ret = true;
			}else if( checkPushLeftLeafIcon( x, y ) ){
				sendEvent( EVENT_RIGHT_MOVE );
				ret = true;
			}else if( checkPushRightLeafIcon( x, y ) ){
				sendEvent( EVENT_LEFT_MOVE );
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * フリックイベント
	 */
	protected boolean onFrick( int x, int y, int dx, int dy ){
		// A flick fires a button only if it began on that button and its end point (x+dx, y+dy) is
		// still on it. Otherwise a horizontal flick moves the page when dx*dx > 100: dx = -11
		// gives 121 and sends EVENT_LEFT_MOVE, while dx = 10 gives 100 and does nothing.
		boolean ret = false;
		if( isAcceptableUserInput() ){
			if( mIsPushReturnBtn && checkPushReturnButton( x + dx, y + dy ) ){
				sendEvent( EVENT_RETURN );
				ret = true;
			}else if( mIsPushUpdateBtn && checkPushUpdateButton( x + dx, y + dy ) ){
				sendEvent( EVENT_UPDATE );
				mIsPushUpdateBtn = false;
				ret = true;
			}else if( dx*dx > 100 ){
				if( dx < 0 ){
					sendEvent( EVENT_LEFT_MOVE );
				}else{
					sendEvent( EVENT_RIGHT_MOVE );
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * パンイベント
	 */
	protected boolean onPan( int state, int x, int y, int moveX, int moveY ){
		// During a pan, each press flag stays true only while the current point (x+moveX, y+moveY)
		// stays on its button. At PAN_END, a flag that is still set fires its event.
		boolean ret = false;
		if( isAcceptableUserInput() ){
			switch( state ){
			case PAN_END:
				if( mIsPushReturnBtn ){
					sendEvent( EVENT_RETURN );
					ret = true;
				}else if( mIsPushUpdateBtn ){
					sendEvent( EVENT_UPDATE );
					mIsPushUpdateBtn = false;
					ret = true;
				}
				break;
			default:
				if( mIsPushReturnBtn ){
					mIsPushReturnBtn = checkPushReturnButton( x + moveX, y + moveY );
				}
				if( mIsPushUpdateBtn ){
					mIsPushUpdateBtn = checkPushUpdateButton( x + moveX, y + moveY );
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * 戻るボタンがタップされたかチェック
	 * @param x タッチx座標
	 * @param y タッチy座標
	 * @return ボタン範囲内かどうか
	 */
	private boolean checkPushReturnButton( int x, int y ){
		// The hit area runs from x 36 to 188 and from y 632 to 784.
		return Util.isHit( x, y,
				POS_X_BUTTON_RETURN, POS_Y_BUTTON_RETURN,
				POS_X_BUTTON_RETURN + WIDTH_BUTTON_RETURN, POS_Y_BUTTON_RETURN + HEIGHT_BUTTON_RETURN );
	}

	/**
	 * 更新ボタンがタップされたかチェック
	 * @param x タッチx座標
	 * @param y タッチy座標
	 * @return ボタン範囲内かどうか
	 */
	private boolean checkPushUpdateButton( int x, int y ){
		return Util.isHit( x, y,
				POS_X_BUTTON_UPDATE, POS_Y_BUTTON_UPDATE,
				POS_X_BUTTON_UPDATE + BUTTON_UPDATE_WIDTH, POS_Y_BUTTON_UPDATE + BUTTON_UPDATE_HEIGHT );
	}

	/**
	 * ユーザーの入力を受け付ける状態かどうか
	 * @return 受け付ける状態ならtrue
	 */
	private boolean isAcceptableUserInput(){
		// Touches are ignored during both slides and while closed.
		return ( getPc() == PC_OPEN )? true : false;
	}

	/**
	 * 表示する
	 */
	public void show(){
		// 画面外からコンポーネントを流す
		mMover.setPos( mHiddenX, 0 );
		mMover.setEasing( -1 );
		// Starts from mHiddenX, whatever the current position, with 15 passed as the tween length.
		mMover.moveLinear( mShowX, 0, 15 );
		// Placing the panel now keeps it from drawing at a stale position before the first onProc
		// step.
		setPos( mMover.getX(), mMover.getY(), 640, 960 );

		enable( true );
		visible( true );
		mMesWindow.enable( false );
		// The message window shows during the slide but stays disabled until PC_OPEN_MOVE ends.
		mMesWindow.visible( true );
		mIsPushReturnBtn = false;
		mIsPushUpdateBtn = false;
		joinPc( PC_OPEN_MOVE );
	}

	/**
	 * 隠す
	 */
	public void hidden(){
		// Always slides from mShowX, even if called mid-slide.
		mMover.setPos( mShowX, 0 );
		mMover.setEasing( -1 );
		mMover.moveLinear( mHiddenX, 0, 15 );
		setPos( mMover.getX(), mMover.getY(), 640, 960 );

		joinPc( PC_CLOSE_MOVE );
	}

	/**
	 * 表示、非表示スライド位置をセットする
	 * @param hiddenX
	 * @param showX
	 */
	public void setSlidePos( final int hiddenX, final int showX )
	{
		// Must be called before show; with both values left at 0, the slide covers no distance.
		mHiddenX= hiddenX;
		mShowX	= showX;
	}

	/**
	 * メッセージをセット
	 * @param mes メッセージ
	 */
	public void setMessage( final String mes )
	{
		// Requires onOpen to have created the message window.
		mMesWindow.setMessage( mes );
		mMesWindow.startMessage();
	}

	/**
	 * 左の葉っぱアイコンがタップされたかチェック
	 * @param x タッチx座標
	 * @param y タッチy座標
	 * @return ボタン範囲内かどうか
	 */
	private boolean checkPushLeftLeafIcon( int x, int y ){
		return Util.isHit( x, y,
				POS_X_CURSOR_L, POS_Y_CURSOR,
				POS_X_CURSOR_L + CURSOL_WIDTH, POS_Y_CURSOR + CURSOL_HEIGHT );
	}

	/**
	 * 右の葉っぱアイコンがタップされたかチェック
	 * @param x タッチx座標
	 * @param y タッチy座標
	 * @return ボタン範囲内かどうか
	 */
	private boolean checkPushRightLeafIcon( int x, int y ){
		return Util.isHit( x, y,
				POS_X_CURSOR_R, POS_Y_CURSOR,
				POS_X_CURSOR_R + CURSOL_WIDTH, POS_Y_CURSOR + CURSOL_HEIGHT );
	}
}
