/*
 * A tappable button kept as a two-state component: a tap in the normal state starts a short
 * countdown in the pushed state, and onProc sends EVENT_PUSHED when the countdown runs out, then
 * returns to normal. It draws the registered slice images, or a translucent colored rectangle when
 * none is set, with the text on top.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class Button extends Component {
	public static final int EVENT_PUSHED = 1;
	//-------------------------------------------------------------------------
	// 変数
	//-------------------------------------------------------------------------
	/** 状態定義 */
	private final int PC_STATE_NORMAL = 1;
	private final int PC_STATE_PUSHED = 2;
	/** スライス */
	private Slice	slice = null;
	/** アニメーションID */
	private int		animeId = -1;
	private int		pushAnimeId;
	/** 文字 */
	private String	text = "";
	/** ボタン消灯タイマー */
	private int		timer;
	
	//-------------------------------------------------------------------------
	// 基本関数
	//-------------------------------------------------------------------------
	public Button() {
		
	}
	
	@Override
	protected void onOpen() {
		Log.i("[Button::onOpen]");
		visible(true);
		enable(true);
		joinPc(PC_STATE_NORMAL);
	}
	
	@Override
	protected void onClose() {
		Log.i("[Button::onClose]");
	}
	
	/**
	 * Turns an anchor point into the top-left corner. Bit 0x20 makes x the right edge and 0x40 the
	 * horizontal centre; bit 2 makes y the bottom and 4 the vertical centre. For example, x=320
	 * and w=100 with 0x40 gives x=270.
	 */
	public void setPos(int x, int y, int w, int h, int align) {
		if ((align & 0x20) != 0) {
			x -= w;
		} else if ((align & 0x40) != 0) {
			x -= (w / 2);
		}
		if ((align & 2) != 0) {
			y -= h;
		} else if ((align & 4) != 0) {
			y -= (h / 2);
		}
		super.setPos(x, y, w, h);
	}
	
	//-------------------------------------------------------------------------
	// 登録・設定関数
	//-------------------------------------------------------------------------
	/**
	 * ボタン画像の登録をします。
	 * @param slice スライス
	 * @param animeId アニメーションID
	 * @param pushAnimeId 押下状態時アニメーションID
	 */
	public void setImage(Slice slice, int animeId, int pushAnimeId) {
		this.slice = slice;
		this.animeId = animeId;
		this.pushAnimeId = pushAnimeId;
	}
	
	/**
	 * 文字列を登録します。
	 * @param text 文字列
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	public boolean isPushed() {
		return getPc() == PC_STATE_PUSHED;
	}
	
	/**
	 * Called while pushed, this drops the countdown, so that tap never sends EVENT_PUSHED.
	 */
	public void reset() {
		joinPc(PC_STATE_NORMAL);
	}
	
	//-------------------------------------------------------------------------
	// イベント関数
	//-------------------------------------------------------------------------
	@Override
	protected void onProc(int pc) {
		switch (pc) {
		case PC_STATE_PUSHED:
			// onTap sets timer to 2, so it goes 1, 0, -1 and the event fires on the third
			// pushed-state call.
			timer--;
			if (timer < 0) {
				sendEvent(EVENT_PUSHED);
				joinPc(PC_STATE_NORMAL);
			}
			break;
		}
	}
	
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		return false;
	}
	
	@Override
	protected boolean onTap(int x, int y) {
		// A tap while already pushed is still reported as handled, but it cannot restart the
		// countdown or queue a second event.
		if (getPc() == PC_STATE_NORMAL) {
			timer = 2;
			joinPc(PC_STATE_PUSHED);
		}
		
		return true;
	}
	
	public void performTap() {
		onTap(0, 0);
	}
	
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		if (slice != null) {
			// A disabled button in the normal state also draws pushAnimeId.
			slice.drawAnime(g, (pc == PC_STATE_NORMAL && isEnable()) ? animeId : pushAnimeId, ox + (getWidth() / 2), oy + (getHeight() / 2), core.gCounter, false);
		} else {
			if (pc == PC_STATE_NORMAL) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0x0000ff);
			}
			g.setAlpha(128);
			g.fillRect(ox, oy, getWidth(), getHeight());
			g.setAlpha(255);
		}
		g.setColor(0x000000);
		core.drawString(g, text, ox, oy, 17);
	}
}
