/*
 * Builds trees of Rec components on the title phase, replays taps, drags and flicks through Play
 * in logical 640x960 coordinates, and compares the log of callbacks. Each Rec logs touch began,
 * tap, pan and both flick forms, with the coordinates it received. Only onTap can consume, through
 * mConsume; every other callback returns false, so delivery always goes on.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelreren.play.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 入力の規則：当たり判定、渡す順番、消費、パン、フリック（タイトル画面に載せた部品で見る） */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	private final List<String> mLog = new ArrayList<String>();
	private Play mPlay;

	/** 受けた入力を記録する部品 */
	private class Rec extends Component {
		final String mName;
		/**
		 * When true, onTap returns true, which the tap test uses to stop delivery to the remaining
		 * components.
		 */
		boolean mConsume = false;

		Rec(Component parent, String name, int x, int y, int w, int h, boolean enable) {
			mName = name;
			parent.add(this);
			setPos(x, y, w, h);
			enable(enable);
		}

		protected boolean onTouchBegan(int x, int y) {
			mLog.add(mName + " began " + x + "," + y);
			return false;
		}

		protected boolean onTap(int x, int y) {
			mLog.add(mName + " tap " + x + "," + y);
			return mConsume;
		}

		protected boolean onPan(int state, int x, int y, int moveX, int moveY) {
			// The state is logged relative to PAN_BEGIN, so pan0, pan1 and pan2 stand for begin,
			// continue and end in the tests' expectations.
			mLog.add(mName + " pan" + (state - PAN_BEGIN) + " " + x + "," + y + " " + moveX + "," + moveY);
			return false;
		}

		protected boolean onFrick(int x, int y, int dx, int dy) {
			mLog.add(mName + " frick " + x + "," + y + " " + dx + "," + dy);
			return false;
		}

		protected boolean onFrick(int vx, int vy) {
			mLog.add(mName + " speed " + vx + "," + vy);
			return false;
		}
	}

	@Before
	public void title() throws Exception {
		mPlay = Play.atTitle();
	}

	/** 有効な子（後に追加したもの）から親へ、矩形の中だけ。消費したら止まる */
	@Test
	public void tapsGoToEnabledChildrenLastAddedFirstThenParentInsideTheirRectangles() throws Exception {
		// P is at 100,100, so a tap at 170,170 lands at 70,70 inside P. B is at 50,50 inside P, so
		// the same tap lands at 20,20 inside B.
		Rec p = new Rec(Probe.phase(mPlay.top()), "P", 100, 100, 200, 200, true);
		new Rec(p, "A", 0, 0, 100, 100, true);
		Rec b = new Rec(p, "B", 50, 50, 100, 100, true);
		// C covers all of P but is disabled, so it never appears in the log.
		new Rec(p, "C", 0, 0, 200, 200, false);
		mPlay.run("tap 170 170");
		// All began calls come before any tap call: B, added last, before A, and children before
		// their parent.
		assertEquals(Arrays.asList("B began 20,20", "A began 70,70", "P began 70,70",
				"B tap 20,20", "A tap 70,70", "P tap 70,70"), mLog);
		mLog.clear();
		// 260,260 is 160,160 in P, outside both A and B. 310,150 is x 210 in P, beyond P's width
		// of 200, so it logs nothing.
		mPlay.run("tap 260 260");
		mPlay.run("tap 310 150");
		assertEquals(Arrays.asList("P began 160,160", "P tap 160,160"), mLog);
		mLog.clear();
		b.mConsume = true;
		mPlay.run("tap 170 170");
		// With B consuming, its tap is the last entry and A's tap no longer appears.
		assertEquals("B tap 20,20", mLog.get(mLog.size() - 1));
		assertFalse(mLog.contains("A tap 70,70"));
	}

	/** ゆっくり動かすとパン：開始・継続・終了、いつも開始点と開始点からの移動量。タップもフリックもない */
	@Test
	public void aSlowDragIsAPanFromItsStartPoint() throws Exception {
		new Rec(Probe.phase(mPlay.top()), "R", 100, 100, 300, 300, true);
		// drag spreads 60 pixels over 15 frames, 4 per frame. The first pan reports 16, the fourth
		// step, and the next reports 20; the screen point 200,200 is 100,100 inside R.
		mPlay.run("drag 200 200 60 0");
		assertEquals("R began 100,100", mLog.get(0));
		assertEquals("R pan0 100,100 16,0", mLog.get(1));
		assertEquals("R pan1 100,100 20,0", mLog.get(2));
		assertEquals("R pan1 100,100 60,0", mLog.get(mLog.size() - 2));
		assertEquals("R pan2 100,100 60,0", mLog.get(mLog.size() - 1));
	}

	/** 速く離すとパンの終了の後にフリック：両方の形（開始点と移動量、1 フレームあたりの速度）を試す */
	@Test
	public void aFastReleaseAddsAFlickInBothForms() throws Exception {
		new Rec(Probe.phase(mPlay.top()), "R", 100, 100, 300, 300, true);
		// flick moves 120 pixels in two steps of 60, so the pans report 60 and then 120. The
		// per-frame form reports 30,0 for the same move.
		mPlay.run("flick 200 200 120 0");
		assertEquals(Arrays.asList("R began 100,100", "R pan0 100,100 60,0", "R pan1 100,100 120,0",
				"R pan2 100,100 120,0", "R frick 100,100 120,0", "R speed 30,0"), mLog);
	}
}
