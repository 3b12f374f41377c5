/*
 * Runs a framework test screen. onOpen opens pack files, images and sounds, sends an HTTP GET,
 * saves and reloads a 13-byte record, and starts the BGM. onDraw tiles a background, draws
 * rectangles, lines, images and text at several alpha levels, then draws a movable icon and an
 * optional grid. A pan that starts on the icon drags it, and a flick throws it, after which onProc
 * moves it by a velocity that shrinks each call. A tap reopens this phase, and the key polled as
 * getKeyCount(0) leaves to PHASE_END.
 */
package com.pelreren.app;

import com.pelreren.app.tools.Db;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;

public class PhaseDebug extends PhaseBase {
	private static final int STATE_NONE = 0;
	private static final int STATE_MOVE = 1;

	/**
	 * STATE_MOVE marks a drag on the icon. x and y are the icon's top-left corner, mx and my the
	 * offset of a pan still in progress, and dx and dy the flick velocity added on each onProc
	 * call.
	 */
	private int moveState = STATE_NONE;
	private int x, y;
	private int mx, my;
	private int dx, dy;
	private boolean bGridDraw;

	@Override
	protected void onOpen() {
		Log.i("[PhaseDebug::onOpen]");

		// Images 0, 1, 2 and 4 are opened while pack slot 2 is open. That slot is closed before
		// image 3 is opened.
		core.usePackFile("common.dcz");
		core.openPackFile(1, "db.dcz");
		core.openPackFile(2, "if.dcz");

		core.openImage(0, "icon.png");
		core.openImage(1, "ch.png");
		core.openImage(2, "ch_skeleton.png");
		core.openImage(4, "shop_icon.png");
		core.closePackFile(2);
		core.openImage(3, "bg_02.png");

		bGridDraw = true;
		moveState = STATE_NONE;
		x = 320;
		y = 100;
		mx = 0;
		my = 0;
		dx = 0;
		dy = 0;

		// HTTP通信テスト
		core.getHttpConnection().requestGET("http://www.gamestudio.example/img/img_index_main.jpg");

		// サウンド
		core.openSound(0, "bgm_game.mp3");
		core.openSound(1, "se_select.mp3");

		{
			// The record test writes the bytes 0 to 12 to test.dat and then reads the file back.
			byte buff[] = new byte[13];
			for(int i=0; i<buff.length; i++){
				buff[i] = (byte) i;
			}
			core.saveRecord("test.dat", buff);

			buff = core.loadRecord("test.dat");
			for(int i=0; i<buff.length; i++){
			}
		}

		core.playBgm(0);
	}

	@Override
	protected void onClose() {
		Log.i("[PhaseDebug::onClose]");

		core.closeImage(0);
		core.closeImage(1);
		core.closeImage(2);
		core.closeImage(3);
		core.closeImage(4);
		if(dbHelp != null){
			dbHelp.release();
			dbHelp = null;
		}

		core.closeSound(0);
		core.closeSound(1);
	}

	private Db dbHelp = null;

	@Override
	protected void onProc(int pc) {
		// The velocity shrinks by an integer 4/5 each call. A dx of 10 moves 10, 8, 6, 4, 3, 2, 1
		// and then stops (1 * 4 / 5 = 0), 34 pixels in all. Division truncates toward zero, so
		// negative values end the same way.
		x += dx;
		y += dy;
		dx = dx * 4 / 5;
		dy = dy * 4 / 5;

		// The grid toggles when getKeyCount(1) returns -1. The key 0 branch is checked only when
		// it does not.
		if(core.getKeyCount(1) == -1){
			bGridDraw = bGridDraw ? false : true;
		}else if(core.getKeyCount(0) == 1){
			// PHASE_END creates no phase.
			core.setTransition(0, 20);

			changePhase(AppMain.PHASE_END);
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc) {
		// These locals shadow the fields, so the icon below reads this.x and this.y.
		int x, y;

		// クリア
		g.setAlpha(255);
		g.setColor(0xffffff);
		g.fillRect(0, 0, 640, 960);

		// BG
		g.setAlpha(255);
		// The 44-pixel tiles from image 3 cover 640 × 960. Neither size is a multiple of 44, so
		// the last column starts at 616 and the last row at 924, running past the edge.
		for(y=0; y<960; y+=44){
			for(x=0; x<640; x+=44){
				core.drawImage(g, 3, x+0, y+0, 0, 0, 44, 44, 0, 17);
			}
		}

		// 矩形

		g.setAlpha(255);
		// Three squares are drawn at alpha 255, 128 and 64 to compare blending.
		g.setColor(0x00ffff);
		g.fillRect(0, 0, 64, 64);
		g.setAlpha(128);
		g.setColor(0xffff00);
		g.fillRect(64, 0, 64, 64);
		g.setAlpha(128/2);
		g.setColor(0xff00ff);
		g.fillRect(128, 0, 64, 64);

		g.setAlpha(255);
		g.setColor(0xff00ff);
		g.drawLine(196, 0, 196+64, 64);
		g.drawLine(196+64, 0, 196, 64);
		g.drawRect(196, 0, 64, 64);

		// 半透明
		g.setAlpha(255);
		core.drawImage(g, 0, 0, 64);
		g.setAlpha(128);
		core.drawImage(g, 0, 64, 64);
		g.setAlpha(128/2);
		core.drawImage(g, 0, 128, 64);
		g.setAlpha(128);
		core.drawImage(g, 1, 64, 128);
		g.setAlpha(255);
		core.drawImage(g, 1, 0, 128);

		// アニメーションバンク
		g.setAlpha(255);
		core.drawImage(g, 2, 512, 189+128, 0, 189, 256, 256, 0, 17);
		core.drawImage(g, 2, 512, 128, 0, 0, 256, 191, 0, 17);

		core.drawImage(g, 4, 64, 444, 0, 128, 128, 40, 0, 17);


		// テキスト
		g.setAlpha(255);
		g.setColor(0xff);

		core.drawString(g, "あいうえお", 0, 0, 17);
		core.drawString(g, "", 0, 0, 17);
		core.drawWrapString(g, "", 0, 0, 200, 200, 17, 10, '\n');

		g.setAlpha(128);
		g.setColor(0xff);
		core.drawString(g, "かきくけこ", 0, 40, 17);
		g.setAlpha(64);
		g.setColor(0xff);
		core.drawString(g, "さしすせそ", 0, 80, 17);
		g.setAlpha(255);
		g.setColor(0xff);
		core.drawWrapString(g, "たち\nつてとなにぬねのはひふへほまみむめもやゆよわを" +
				"ん", 200, 100, 200, 100, 17, 0, '\n');
		core.drawWrapString(g, "abcdefghijklmnopqrstuvwxyz", 200+100, 200, 200, 100, 17, 0, '\n');

		g.setColor(0x99ff);
		g.setAlpha(255);
		{
			for(int i=0; i<20; i++){
			}
		}

		g.setAlpha(255);
		// The icon is drawn at its committed position plus the pan offset, so it follows the
		// finger during a drag.
		core.drawImage(g, 0, this.x+this.mx, this.y+this.my);

		if(bGridDraw == true){

		// Grid lines are drawn every 20 px at alpha 64, with heavier lines every 100 px at alpha
		// 128.
		g.setColor(0xff0000);
		g.setAlpha(64);
		for(y=0; y<960; y+=20){
			g.drawLine(0, y, 640, y);
		}

		for(x=0; x<640; x+=20){
			g.drawLine(x, 0, x, 960);
		}

		g.setColor(0xff0000);
		g.setAlpha(128);
		for(y=0; y<960; y+=100){
			g.drawLine(0, y, 640, y);
		}

		for(x=0; x<640; x+=100){
			g.drawLine(x, 0, x, 960);
		}

		}
	}

	@Override
	protected void onDrawOverlay(Graphics g, int pc) {
	}

	@Override
	protected boolean onTap(int x, int y) {
		core.setTransition(0, 20);

		// PHASE_DEBUG is this debug phase, so a tap opens it afresh.
		changePhase(AppMain.PHASE_DEBUG);

		return true;
	}

	@Override
	protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
		switch(state){
		case PAN_BEGIN:			// ジェスチャー開始
			core.playSe(1);
			core.playSe(1);
			core.playSe(1);
			// A drag starts only if the pan begins inside the 64 × 64 icon box, with bounds
			// inclusive. With the icon at (320, 100), start points with x 320–384 and y 100–164
			// qualify.
			if(moveState == STATE_NONE){
				if(this.x <= x && x <= this.x+64 && this.y <= y && y <= this.y+64){
					moveState = STATE_MOVE;
				}
			}
			break;

		case PAN_END:			// ジェスチャー終了
			// PAN_END folds the offset into the position. moveState returns to STATE_NONE only in
			// onFrick.
			if(moveState == STATE_MOVE){
				this.x += moveX;
				this.y += moveY;
				this.mx = 0;
				this.my = 0;
			}
			break;

		case PAN_MOVE:			// ジェスチャー継続
			if(moveState == STATE_MOVE){
				this.mx = moveX;
				this.my = moveY;
			}
			break;
		}

		// Every pan is reported as handled.
		return true;
	}

	@Override
	protected boolean onFrick(int dx, int dy) {
		// A flick launches the icon only during a drag. It sets the velocity that onProc decays
		// and ends the drag.
		if(moveState == STATE_MOVE){
			this.dx = dx;
			this.dy = dy;

			moveState = STATE_NONE;
		}

		return true;
	}
}
