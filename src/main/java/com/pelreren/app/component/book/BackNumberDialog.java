/*
 * Shows a sliding dialog with a cancel button and stacked buttons whose layout depends on mType:
 * four download buttons, two play buttons, or one play button in trial builds. show() and hidden()
 * animate the slide, and input is accepted only in PC_OPEN, after the opening move ends. The touch
 * handlers share mSelectBtnId and mIsPushCancelBtn. Touch-began records the pressed control, pan
 * clears it once the finger leaves, and a tap or flick ending on the same button sends
 * EVENT_DECIDE. Cancel or key 1 sends EVENT_RETURN.
 */
package com.pelreren.app.component.book;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Mover;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class BackNumberDialog extends Component {
	// PC
	private final int PC_OPEN_MOVE	= 0;
	private final int PC_OPEN 		= 1;
	private final int PC_CLOSE_MOVE	= 2;
	private final int PC_CLOSE 		= 3;
	
	// DataFrame
	private final int DF_IMG_START 		= 0;
	private final int DF_IMG_IF 		= DF_IMG_START + 0;
	private final int DF_IMG_MAX 		= DF_IMG_IF + 1;
	
	
	// position
	private final int POS_X_BG = 0;
	/**
	 * The background sits 204 pixels below the component's top edge.
	 */
	private final int POS_Y_BG = 1092 - 888;
	
	private final int POS_X_CANCEL_BTN = 27;
	/**
	 * The cancel hit box spans x 27..155 and y 123..243, so its width is 128 and its height 120.
	 */
	private final int POS_Y_CANCEL_BTN = 246 - 123;
	private final int WIDTH_CANCEL_BTN = 155 - POS_X_CANCEL_BTN;
	private final int HEIGHT_CANCEL_BTN = 243 - POS_Y_CANCEL_BTN;
	
	private final int POS_X_DL_BUTTON = 96;
	/**
	 * Download button i covers y 240+100i to 328+100i, because each button is 440 wide and 88
	 * tall; 88 < 100, so the boxes never overlap.
	 */
	private final int POS_Y_DL_BUTTON = 480 - 240;
	private final int BUTTON_DL_SPACE = 100;
	
	private final int POS_X_PLAY_BUTTON = 96;
	/**
	 * Play buttons start at y 330 and are spaced 116 pixels apart.
	 */
	private final int POS_Y_PLAY_BUTTON = 660 - 330;
	private final int BUTTON_PLAY_SPACE = 116;
	
	private final int WIDTH_BUTTON = 536 - 96;
	private final int HEIGHT_BUTTON = 176 - 88;
	
	private final int DL_BUTTON_NUM = 4;
	private final int PLAY_BUTTON_NUM = 2;
	
	// ボタン番号
	public static final int BTN_ID_BOOK_PLAY	= 0;
	public static final int BTN_ID_BOOK_DELETE	= 1;
	
	// 種別
	public static final int TYPE_DL		= 0;	// 未ダウンロード
	public static final int TYPE_PLAY	= 1;	// 再生
	
	// イベントID
	public static final int EVENT_RETURN = 0;
	public static final int EVENT_DECIDE = 1;
	public static final int EVENT_CHANGE = 2;
	
	private DataFrame mDf = null;
	private Mover mMover = null;
	private int mType = 0;
	private int mSelectBtnId = 0;
	
	private int mHiddenX = 0;
	private int mShowX = 0;
	
	private boolean mIsPushCancelBtn = false;
	
	
	public BackNumberDialog(){
		
	}
	
	@Override
	protected void onOpen() {
		Log.i("[BackNumberDialog::onOpen]");
		mDf = new DataFrame(core, core.getApp().getDataCache());
		mDf.init(DF_IMG_MAX);
		mMover = new Mover();
		mMover.init();
		
		mDf.loadData(DF_IMG_IF, 1, "if_download_00");
		
		// -1 means no button is selected, which matches the miss value of the hit-test helpers.
		mSelectBtnId = -1;
	}

	@Override
	protected void onClose() {
		Log.i("[BackNumberDialog::onClose]");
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
			// Unlike the caption, this leaves input enabled when the move ends, and PC_OPEN is the
			// only state isAcceptableUserInput accepts.
			if(!mMover.update()) {
				joinPc(PC_OPEN);
			}
			setPos(mMover.getX(), mMover.getY(), 640, 960);
			break;
		case PC_OPEN:
			// The dialog does not close itself here; hiding it is left to whoever receives
			// EVENT_RETURN.
			if(core.getKeyCount(1) > 0) {
				// 戻る
				sendEvent(EVENT_RETURN);
			}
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
		// One image holds every part, and the animation index picks the part: 1 is the background,
		// 9 cancel, 2 to 5 the download buttons, 6 and 7 the play buttons.
		final Slice slice = dc.getSlice(mDf.getId(DF_IMG_IF));
		
		// BG
		slice.drawAnime(g, 1, ox+POS_X_BG, oy+POS_Y_BG, 0, false);
		// Cancel Button
		slice.drawAnime(g, 9, ox+POS_X_CANCEL_BTN, oy+POS_Y_CANCEL_BTN, mIsPushCancelBtn?1:0, false);
		
		switch( mType ) {
		case TYPE_DL:
			// DLダイアログ
			for(int i = 0; i < DL_BUTTON_NUM; ++i) {
				slice.drawAnime(g, 2+i, ox+POS_X_DL_BUTTON, oy+POS_Y_DL_BUTTON+i*BUTTON_DL_SPACE, (mSelectBtnId==i)?1:0, false);
			}
			break;
		case TYPE_PLAY:
			if(core.isTrial()) {	// 体験版
				// In trial builds only the first play button is drawn, shifted by 116-40 = 76
				// pixels to y 406; getPushPlayButtonId uses the same offset, so the drawing and
				// the hit box agree.
				slice.drawAnime(g, 6, ox+POS_X_PLAY_BUTTON, oy+POS_Y_PLAY_BUTTON+BUTTON_PLAY_SPACE-40, (mSelectBtnId==0)?1:0, false);
			}
			else {
				for(int i = 0; i < PLAY_BUTTON_NUM; ++i) {
					slice.drawAnime(g, 6+i, ox+POS_X_PLAY_BUTTON, oy+POS_Y_PLAY_BUTTON+i*BUTTON_PLAY_SPACE, (mSelectBtnId==i)?1:0, false);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean onTouchBegan(int x, int y) {
		boolean isConsumed = false;
		if(isAcceptableUserInput()) {
			// Cancel takes priority. Any other touch overwrites mSelectBtnId, with -1 for a miss,
			// so no earlier selection survives. Only a cancel press reports the touch as consumed.
			if(checkPushCancelButton(x, y)) {
				mIsPushCancelBtn = true;
				isConsumed = true;
			}
			else {
				int btnId = -1;
				switch( mType ) {
				case TYPE_DL:
					btnId = getPushDlButtonId(x, y);
					break;
				case TYPE_PLAY:
					btnId = getPushPlayButtonId(x, y);
					break;
				default:
					break;
				}
				
				mSelectBtnId = btnId;
			}
		}
		return isConsumed;
	}

	@Override
	protected boolean onTap(int x, int y) {
		boolean isConsumed = false;
		if(isAcceptableUserInput()) {
			
			// Close
			if(checkPushCancelButton(x, y)) {
				// イベント通知
				sendEvent(EVENT_RETURN);
				
				isConsumed = true;
			}
			else {
				int btnId = -1;
				switch( mType ) {
				case TYPE_DL:
					btnId = getPushDlButtonId(x, y);
					break;
				case TYPE_PLAY:
					btnId = getPushPlayButtonId(x, y);
					break;
				default:
					break;
				}
				
				// タップ位置とタッチ開始が同じならそれを決定とする
				if((btnId >= 0) && (btnId == mSelectBtnId)) {
					// イベント通知
					sendEvent(EVENT_DECIDE);
					
					isConsumed = true;
				}
			}
		}
		return isConsumed;
	}

	@Override
	protected boolean onFrick(int x, int y, int dx, int dy) {
		boolean isConsumed = false;
		if(isAcceptableUserInput()) {			
			// Cancel
			if(checkPushCancelButton(x+dx, y+dy)) {
				if(mIsPushCancelBtn){
					// イベント通知
					sendEvent(EVENT_RETURN);
				}
				isConsumed = true;
			}
			else {
				int btnId = -1;
				switch( mType ) {
				case TYPE_DL:
					btnId = getPushDlButtonId(x+dx, y+dy);
					break;
				case TYPE_PLAY:
					btnId = getPushPlayButtonId(x+dx, y+dy);
					break;
				default:
					break;
				}
					
				// フリック位置とタッチ開始が同じならそれを決定とする
				if((btnId >= 0) && (btnId == mSelectBtnId)) {
					// イベント通知
					sendEvent(EVENT_DECIDE);
					isConsumed = true;
				}	
				else {
					// A flick that ends off the pressed button drops the selection, and its
					// pressed look with it.
					mSelectBtnId = -1;
				}
			}
		}
		return isConsumed;
	}

	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		boolean isConsumed = false;
		if(isAcceptableUserInput()) {
			switch(state) {
			case PAN_END:	// パン終了
				// Fires only if the pan updates below left the cancel flag set, that is, the
				// finger stayed over cancel.
				if(mIsPushCancelBtn) {
					// イベント通知
					sendEvent(EVENT_RETURN);
					isConsumed = true;
				}
				break;
				
			default:
				if(mIsPushCancelBtn) {
					// Once cleared, the flag is not set again during the pan, so sliding back onto
					// cancel does not re-arm it.
					mIsPushCancelBtn = checkPushCancelButton(x+moveX, y+moveY);
				}
				
				switch( mType ) {
				case TYPE_DL:
					// Leaving the pressed button clears the selection. With -1 already stored,
					// moving onto any button still compares unequal, so the selection stays -1 for
					// the rest of the gesture.
					if( mSelectBtnId != getPushDlButtonId(x+moveX, y+moveY) ) {
						mSelectBtnId = -1;
					}
					break;
				case TYPE_PLAY:
					if( mSelectBtnId != getPushPlayButtonId(x+moveX, y+moveY) ) {
						mSelectBtnId = -1;
					}
					break;
				default:
					break;
				}
				break;
			}
		}
		return isConsumed;
	}
	
	private boolean isAcceptableUserInput() {
		return (getPc() == PC_OPEN);
	}
	
	private int getPushDlButtonId(int x, int y){
		for(int i = 0; i < DL_BUTTON_NUM; ++i){
			// isHit receives corner coordinates (left, top, right, bottom), not a width and
			// height.
			if(Util.isHit(x, y,	POS_X_DL_BUTTON,
								POS_Y_DL_BUTTON+i*BUTTON_DL_SPACE,
								POS_X_DL_BUTTON+WIDTH_BUTTON,
								POS_Y_DL_BUTTON+HEIGHT_BUTTON+i*BUTTON_DL_SPACE)) {
				return i;
			}
		}

		return -1;
	}
	
	private int getPushPlayButtonId(int x, int y) {
		if( !core.isTrial() ) {
			for(int i = 0; i < PLAY_BUTTON_NUM; ++i){
				if(Util.isHit(x, y,	POS_X_PLAY_BUTTON,
									POS_Y_PLAY_BUTTON+i*BUTTON_PLAY_SPACE,
									POS_X_PLAY_BUTTON+WIDTH_BUTTON,
									POS_Y_PLAY_BUTTON+HEIGHT_BUTTON+i*BUTTON_PLAY_SPACE)) {
					return i;
				}
			}
		}
		else {
			if (Util.isHit(x, y, POS_X_PLAY_BUTTON, 
								POS_Y_PLAY_BUTTON+BUTTON_PLAY_SPACE-40, 
								POS_X_PLAY_BUTTON+WIDTH_BUTTON,
								POS_Y_PLAY_BUTTON+HEIGHT_BUTTON+BUTTON_PLAY_SPACE-40)){
				return 0;
			}
		}

		return -1;
	}
	
	private boolean checkPushCancelButton(int x, int y){
		return Util.isHit(	x, y, 
							POS_X_CANCEL_BTN,
							POS_Y_CANCEL_BTN,
							POS_X_CANCEL_BTN+WIDTH_CANCEL_BTN,
							POS_Y_CANCEL_BTN+HEIGHT_CANCEL_BTN);
	}
	
	public void show() {
		// Calling initPushButton below clears both press flags, so a press left over from an
		// earlier showing cannot trigger a decision.
		mMover.setPos(mHiddenX,  0);
		mMover.setEasing(-1);
		mMover.moveLinear(mShowX, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		enable(true);	// タッチイベント有効
		visible(true);
		initPushButton();
		joinPc(PC_OPEN_MOVE);
	}
	
	public void hidden() {
		mMover.setPos(mShowX, 0);
		mMover.setEasing(-1);
		mMover.moveLinear(mHiddenX, 0, 15);
		setPos(mMover.getX(), mMover.getY(), 640, 960);
		// Visibility and the press flags are left as they are. Input re-enabled here is still
		// rejected, because the state is now PC_CLOSE_MOVE.
		enable(true);
		joinPc(PC_CLOSE_MOVE);
	}
	
	public int getType() {
		return mType;
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public int getSelectButtonId() {
		return mSelectBtnId;
	}
	
	/**
	 * Both positions default to 0, which would make the slide a zero-distance move, so they must
	 * be set before show or hidden.
	 */
	public void setSlidePos(int hiddenX, int showX) {
		mHiddenX = hiddenX;
		mShowX = showX;
	}
	
	public void initPushButton() {
		mSelectBtnId = -1;
		mIsPushCancelBtn = false;
	}
}
