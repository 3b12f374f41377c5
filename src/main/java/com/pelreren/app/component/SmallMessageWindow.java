/*
 * Extends the typing message window with a face image that slides out, switches to another
 * character and slides back in. startFaceWindowAnime clears the message and starts the slide away.
 * onProc runs the base class's typing step first, then steps mMoveMode through hide, show-setup
 * and show. isAnime reports true until the show slide ends. onDraw draws the face and its backing
 * part at the mover's Y offset under a fixed frame, then the typed text.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

/**
 * メッセージウィンドウ
 */
public class SmallMessageWindow extends MessageWindowBase {
	//-------------------------------------------------------------------------
	/** 動作モード */
	private final int MODE_FACE_HIDDEN_INIT = 0;
	private final int MODE_FACE_HIDDEN = 1;
	private final int MODE_FACE_SHOW_INIT = 2;
	private final int MODE_FACE_SHOW = 3;
	/** モードなし */
	private final int MODE_NONE = 0x00001000;
	
	/** 文字表示座標 */
	private final int MES_POS_X = 202;
	/** 文字表示座標 */
	private final int MES_POS_Y = 58;
	/** 顔表示座標 */
	private final int FACE_POS_X = 24;
	/** 顔表示座標 */
	private final int FACE_POS_Y = 32;	
	//-------------------------------------------------------------------------
	/** 移動量制御用 */
	private Mover 				mMover;
	/** キャラ */
	private int mCharaId;
	/** 次のキャラ */
	private int mNextCharaIdx;
	/** 顔の動き */
	private int mMoveMode;
	public SmallMessageWindow() {
		super();
		mMover = null;
		mCharaId = 0;
		mNextCharaIdx = 0;
		mMoveMode = 0;
		
	}
	@Override
	protected void onOpen() {

		Log.i("[SmallMessageWindow::onOpen]");
		super.onOpen();
		mMover = new Mover();
		mMover.init();
		mDf.loadData(DF_IMG_FACE + 0, 1, "if_general_01");
		mMoveMode = MODE_NONE;
		
	}
	@Override
	protected void onClose() {
		Log.i("[SmallMessageWindow::onOpen]");
		if (mMover != null) {
			mMover.release();
			mMover = null;
		}		
		super.onClose();
	}
	protected void onProc(int pc) {
		super.onProc(pc);
		switch (mMoveMode) {
		// 顔を隠す処理の開始
		case MODE_FACE_HIDDEN_INIT:
			// モードチェンジ
			mMoveMode ++;
			break;
		case MODE_FACE_HIDDEN:
			// 移動量制御
			if (! mMover.update()) {
				// モードチェンジ
				mMoveMode ++;
			}
			break;
		case MODE_FACE_SHOW_INIT:
			mMover.setPos(0, 200);
			mMover.setEasing(-1);
			mMover.moveLinear(0, 0, 15);
			// The character changes only here, once the face has reached Y 200, so the new face
			// appears only as it slides back in.
			setChracterId(mNextCharaIdx);
			// モードチェンジ
			mMoveMode ++;
			break;
		case MODE_FACE_SHOW:
			// 移動量制御
			if (! mMover.update()) {
				// モードチェンジ
				mMoveMode = MODE_NONE;
			}
			break;
		}
	}
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache(); 
		Slice slice = dc.getSlice(mDf.getId(DF_IMG_WINDOW));
		Slice faceSLice = dc.getSlice(mDf.getId(DF_IMG_FACE));
		// Face, moving part and frame are drawn in that order. This needs mMover, which exists
		// only between onOpen and onClose.
		faceSLice.drawAnime(g, 0, ox + FACE_POS_X, mMover.getY() + (oy + FACE_POS_Y), mCharaId, false);
		//　顔パーツ
		slice.drawAnime(g, 7, ox, oy + mMover.getY(), 0, false);
		// 枠
		slice.drawAnime(g, 6, ox, oy, 0, false);
		//　メッセージ
		// 文字色の設定
		g.setColor(0x00000000);
		// メッセージの表示
		core.drawWrapString(g, mMessage, mCnt, ox + MES_POS_X, oy + MES_POS_Y,
				getWidth(), getHeight(),
				0, 0, '\n');
	}
	public void setChracterId(int charaId) 
	{
		mCharaId = charaId;
	}
	public void startFaceWindowAnime(int nextCharaIdx) {
		// メッセージの初期化
		setMessage("");
		//　顔パーツ
		mMover.setPos(0, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(0, 200, 30);
		mNextCharaIdx = nextCharaIdx;
		mMoveMode = MODE_FACE_HIDDEN_INIT;
	}
	public boolean isAnime() {
		return mMoveMode != MODE_NONE;
	}

}
