/*
 * A partner character's message overlay for the puzzle screen: it draws the character image and,
 * while open, a message box whose text is revealed one more character each frame. setMessageType
 * picks the text from the message database for gPartnerCharId. show slides the window from its
 * current x to 0, hidden slides it to x 640, and onProc steps the Mover and switches to PC_OPEN or
 * PC_CLOSE when the tween ends. onTap and the end of a pan both start hidden(), and onTouchBegan,
 * onTap and onPan always return true, whatever the current process.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class CharacterMessageWindow extends Component {

	// プロセス
	private final int PC_OPEN_MOVE	= 0;
	private final int PC_OPEN		= 1;
	private final int PC_CLOSE_MOVE	= 2;
	private final int PC_CLOSE		= 3;

	private final int DF_IMG_START		= 0;
	private final int DF_IMG_INTERFACE	= DF_IMG_START;
	private final int DF_IMG_WINDOW		= DF_IMG_INTERFACE + 1;
	/**
	 * Image slots are 0 and 1, and the message database takes slot 2, so DF_MAX_NUM is 3.
	 */
	private final int DF_IMG_END		= DF_IMG_WINDOW + 1;

	private final int DF_DB_START		= DF_IMG_END;
	private final int DF_DB_MESSAGE		= DF_DB_START;
	private final int DF_MAX_NUM		= DF_DB_MESSAGE + 1;

	/**
	 * Number of rows that type 0 chooses among.
	 */
	private final int LEAVE_MES_NUM		= 5;

	// position
	private final int MES_WINDOW_X_OFFSET		= 30;
	private final int MES_WINDOW_Y_OFFSET		= 700;
	private final int MES_X_OFFSET				= 70;
	private final int MES_Y_OFFSET				= 720;


	// メンバ
	private DataFrame mDf;
	private Mover mMover;

	private String mMessage;
	private int mCnt;
	private int mMesType;


	// コンストラクタ
	public CharacterMessageWindow(){
		mDf = null;
		mMover = null;
		mMessage = "";
		mCnt = 0;
		mMesType = 0;
	}

	/* (非 Javadoc)
	 * @see com.pelreren.fw.Component#onOpen()
	 */
	@Override
	protected void onOpen() {
		Log.i("[CharacterMessageWindow::onOpen]");

		mDf = new DataFrame( core, core.getApp().getDataCache() );
		mDf.init( DF_MAX_NUM );


		mMover = new Mover();
		mMover.init();

		// The image name uses gPartnerCharId + 1 as two digits, so id 0 loads "if_game_ch01".
		String filename = String.format( "if_game_ch%02d", core.getApp().gPartnerCharId + 1 );
		// 画像読み込み
		mDf.loadData( DF_IMG_INTERFACE, 1, filename );
		mDf.loadData( DF_IMG_WINDOW, 1, "if_gameinput_00" );

		// データベース読み込み
		mDf.loadData( DF_DB_MESSAGE, 3, "db_pazzle" );


		joinPc( PC_CLOSE );
	}

	/* (非 Javadoc)
	 * @see com.pelreren.fw.Component#onClose()
	 */
	@Override
	protected void onClose() {
		Log.i("[CharacterMessageWindow::onClose]");

		if( mDf != null ){
			mDf.release();
			mDf = null;
		}

		if( mMover != null ){
			mMover.release();
			mMover = null;
		}
	}

	/* (非 Javadoc)
	 * @see com.pelreren.fw.Component#onProc(int)
	 */
	@Override
	protected void onProc(int pc) {

		switch( pc ){
		case PC_OPEN_MOVE:
			if( !mMover.update() ){
				joinPc( PC_OPEN );
			}
			setPos( mMover.getX(), mMover.getY(), getWidth(), getHeight() );
			break;
		case PC_OPEN:
			// メッセージを進める
			mCnt++;
			// Clamping keeps the reveal count at or below the message length: a 12-character
			// message counts 1..12 and then stays at 12.
			if( mCnt > mMessage.length() ) mCnt = mMessage.length();
			break;
		case PC_CLOSE_MOVE:
			if( !mMover.update() ){
				enable( false );
				visible( false );
				joinPc( PC_CLOSE );
			}
			setPos( mMover.getX(), mMover.getY(), getWidth(), getHeight() );
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.pelreren.fw.Component#onDraw(com.pelreren.fw.Graphics, int, int, int)
	 */
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {

		DataCache dc = core.getApp().getDataCache();
		Slice charaSlice = dc.getSlice( mDf.getId( DF_IMG_INTERFACE ) );
		Slice windowSlice = dc.getSlice( mDf.getId( DF_IMG_WINDOW ) );

		// The character image is drawn in every process, including both slides.
		charaSlice.drawAnime( g, 0, ox + 640, oy + 960, 0, false );

		switch( pc ){
		case PC_OPEN:
			int yOffset = 0;
			windowSlice.drawAnime( g, 37, ox + MES_WINDOW_X_OFFSET, oy + MES_WINDOW_Y_OFFSET + yOffset, 0, false );

			// Text is drawn black, and the color is reset to white afterwards for later drawing.
			g.setColor( 0x000000 );
			core.drawWrapString( g, mMessage, mCnt, ox + MES_X_OFFSET, oy + MES_Y_OFFSET + yOffset,
					640, 960, 0, 0, '\n' );
			g.setColor( 0xFFFFFF );
			break;
		}
	}

	/**
	 * 表示する
	 */
	public void show(){
		// 画面外からウィンドウを流す
		mCnt = 0;
		// mCnt is reset so the message is revealed again from its start; the slide begins from the
		// current position.
		mMover.setPos( getX(), getY() );
		mMover.setEasing( -1 );
		mMover.moveLinear( 0, getY(), 15 );
		setPos( mMover.getX(), mMover.getY(), 640, 960 );

		enable( true );
		visible( true );
		joinPc( PC_OPEN_MOVE );
	}

	/**
	 * 隠す
	 */
	public void hidden(){
		mMover.setPos( getX(), getY() );
		mMover.setEasing( -1 );
		// Slides to x 640 from wherever the window is now.
		mMover.moveLinear( 640, getY(), 15 );
		setPos( mMover.getX(), mMover.getY(), 640, 960 );
		joinPc( PC_CLOSE_MOVE );
	}

	/**
	 * メッセージタイプをセットする
	 * @param type メッセージタイプ
	 */
	public void setMessageType( final int type )
	{
		// Needs the database loaded by onOpen. mCnt is not reset here, so show() is what restarts
		// the reveal.
		mMesType= type;

		switch( mMesType )
		{
		// Type 0 picks one of LEAVE_MES_NUM rows starting at row 0 at random. Other types read
		// their own row.
		case 0:
			mMessage = core.getApp().getDataCache().getDb( mDf.getId( DF_DB_MESSAGE ) ).
							getStr( type + Util.getRand( LEAVE_MES_NUM ), core.getApp().gPartnerCharId );
			break;
		default:
			mMessage = core.getApp().getDataCache().getDb( mDf.getId( DF_DB_MESSAGE ) ).
								getStr( type, core.getApp().gPartnerCharId );
			break;
		}

	}

	/**
	 * タッチダウンイベント
	 */
	protected boolean onTouchBegan( int x, int y )
	{
		return true;
	}

	/**
	 * タップイベント
	 */
	protected boolean onTap( int x, int y ){
		// Runs in any process, so a tap during a slide restarts the close slide from the current
		// position.
		hidden();

		return true;
	}


	/**
	 * フリックイベント
	 */
	protected boolean onFrick( int dx, int dy ){
		hidden();

		return true;
	}

	/**
	 * パンイベント
	 */
	protected boolean onPan( int state, int x, int y, int moveX, int moveY ){

		switch( state ){
		case PAN_END:
			// Only the end of a pan closes the window; other pan states are consumed without
			// effect.
			hidden();
			break;
		default:
			break;
		}

		return true;
	}

}
