/*
 * Checks the member edition's plaza: a seeded sysP.inf with post count 195 decides which garden
 * companions and plants are drawn, then the test opens the player-data page by tapping the leaf,
 * waits for an idle comment, flicks back and returns to the menu. message reads a window's
 * mMesWindow.mMessage through Peek.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.component.plaza.PlazaKotonohaWindow;
import com.pelreren.app.component.plaza.PlazaPlayerDataWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ことのは広場（製品版）。画面を target/play/plaza_*.png に残す。
 */
@RunWith(RobolectricTestRunner.class)
public class PlazaTest {

	@After
	public void tearDown() {
		Crossword.end();
	}

	/**
	 * 投稿数 195 の庭（4 種の仲間がそろい、170 のタンポポまで、215 のカエルと鯉はまだ）と数入りの挨拶、
	 * リーフでプレイヤーデータと相棒の言葉、待つと統計の言葉、フリックで戻り、戻るでメニューへ
	 */
	@Test
	public void gardenGrowsWithTheCountAndThePlayerPageOpensByLeafAndFlick() throws Exception {
		// sysP：0 プレイ回数, 2 DL 数, 3 クリア回数, 4 クリアセル, 6 採点回数, 11 投稿数, 15 クリアした本
		Crossword r = new Crossword(true, "sysP.inf", "3\t0\t7\t12\t345\t0\t21\t0\t0\t0\t0\t195\t0\t0\t0\t4\t0\t0\n");
		// Two taps on 328 304 open the plaza from the menu.
		r.run("tap 328 304;wait 10;tap 328 304;wait 60;shot plaza_garden");
		assertTrue(r.phase() instanceof PhasePlaza);
		Object back = Peek.get(r.phase(), "mBack");
		for (String slot : new String[] {"mDrawPartnerId_01", "mDrawPartnerId_02", "mDrawPartnerId_03", "mDrawPartnerId_04"}) {
			// An id of 0 or more in each slot means a companion is drawn there.
			assertTrue(slot, (Integer) Peek.get(back, slot) >= 0);
		}
		assertTrue((Boolean) Peek.get(back, "mIsDrawDandelion"));
		assertFalse((Boolean) Peek.get(back, "mIsDrawPike"));
		PlazaKotonohaWindow main = Peek.get(r.phase(), "mKotonohaWindow");
		// Row 0 is a format string filled with the post count 195.
		assertEquals(String.format(Peek.cell(r.core(), "db_plaza", 0, 0), 195), message(main));

		// 右のリーフ：クリア回数 12 は 1 行目の言葉
		r.run("tap 592 420;wait 40;shot plaza_player");
		PlazaPlayerDataWindow player = Peek.get(r.phase(), "mPlayerWindow");
		assertTrue(player.isEnable());
		assertFalse(main.isVisible());
		// Clear count 12, at sysP index 3, picks row 1.
		assertEquals(Peek.cell(r.core(), "db_plaza_player", 1, 0), message(player));
		r.run("wait 490;shot plaza_player_idle");
		List<String> comments = new ArrayList<String>();
		// Any of rows 0 to 35 passes, since the test does not fix which idle comment is picked.
		for (int i = 0; i < 36; i++) {
			comments.add(Peek.cell(r.core(), "db_plaza_player", i, 0));
		}
		assertTrue(message(player), comments.contains(message(player)));

		// A 200-pixel leftward flick returns to the main window.
		r.run("flick 400 500 -200 0;wait 40;shot plaza_back");
		assertTrue(main.isEnable());
		assertFalse(player.isVisible());
		r.run("tap 112 708;wait 60;shot plaza_menu");
		assertTrue(r.phase() instanceof PhaseMenu);
	}

	private static String message(Object window) throws Exception {
		return Peek.get(Peek.get(window, "mMesWindow"), "mMessage");
	}
}
