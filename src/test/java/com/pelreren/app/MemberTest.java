/*
 * Checks the title screen when Crossword starts with its flag set to true: tapping 320 800 must
 * keep the same top activity, and tapping 140 62 must launch MoreGames with the MEMBER extra set
 * to true.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import jp.co.sega.cword.google.monthly.MoreGames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 製品版（テスト自身の呼び出しで会員にする）のタイトル */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	@After
	public void end() {
		Crossword.end();
	}

	/** 製品版ボタンは無く、MoreGames には会員と伝える */
	@Test
	public void theTitleHasNoFullVersionButtonAndMoreGamesIsToldTheMember() throws Exception {
		Crossword c = new Crossword(true);
		c.run("back;wait 60");
		assertTrue(c.phase() instanceof PhaseTitle);
		Activity game = c.play.top();
		c.run("tap 320 800;wait 5");
		// The same activity object means the first tap started nothing.
		assertSame(game, c.play.top());
		c.run("tap 140 62;wait 5");
		assertEquals(MoreGames.class, c.play.top().getClass());
		assertTrue(c.play.top().getIntent().getBooleanExtra("MEMBER", false));
	}
}
