/*
 * Checks the trial build from the title screen: the full-version button opens the purchase screen
 * and ends the game, and the more-games button passes the non-member state. It also checks that
 * three menu items never open. Each test gets a fresh Play at the title from the @Before method
 * and inspects the top activity and its intent extras.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;
import jp.co.sega.cword.google.monthly.MoreGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 体験版：タイトルの製品版ボタンと MoreGames、メニューの製品版だけの項目 */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

	private Play mPlay;

	@Before
	public void title() throws Exception {
		mPlay = Play.atTitle();
	}

	/** 製品版ボタン：購入画面を PURCHASE 付きで開いてゲームを終え、そこから戻るとゲームが最初から始まる */
	@Test
	public void fullVersionOpensThePurchaseAndEndsTheGame() throws Exception {
		Activity game = mPlay.top();
		mPlay.run("tap 320 800");
		mPlay.run("wait 5");
		Activity shop = mPlay.top();
		assertEquals(GoogleSubscriptions.class, shop.getClass());
		assertTrue(shop.getIntent().getBooleanExtra("PURCHASE", false));
		// The game activity must already be destroyed once the shop opens, not just paused.
		assertTrue(game.isDestroyed());
		// This clicks the first button found in the shop's content view; coming back must start
		// the game again at the title.
		button(shop.findViewById(android.R.id.content)).performClick();
		mPlay.run("wait 50");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseTitle);
	}

	/** MoreGames：会員でないことと START_KEY を渡してゲームを終える */
	@Test
	public void moreGamesIsToldTheTrial() throws Exception {
		Activity game = mPlay.top();
		mPlay.run("tap 140 62");
		mPlay.run("wait 5");
		Activity more = mPlay.top();
		assertEquals(MoreGames.class, more.getClass());
		assertFalse(more.getIntent().getBooleanExtra("MEMBER", true));
		assertEquals("START", more.getIntent().getStringExtra("START_KEY"));
		assertTrue(game.isDestroyed());
	}

	/** メニューの最新号・広場・パートナーは二度押しても開かない */
	@Test
	public void rallyPlazaAndPartnerStayShut() throws Exception {
		mPlay.run("tap 320 700");
		mPlay.run("wait 50");
		// Each position is tapped twice with a short gap, and the menu must still be the current
		// phase afterwards.
		for (String at : new String[] { "120 120", "328 304", "120 488" }) {
			mPlay.run("tap " + at);
			mPlay.run("wait 10");
			mPlay.run("tap " + at);
			mPlay.run("wait 30");
			assertTrue(Probe.phase(mPlay.top()) instanceof PhaseMenu);
		}
	}

	/**
	 * This searches the view tree depth-first in child order and returns the first Button, or null
	 * if there is none, including for a null view.
	 */
	private static Button button(View v) {
		if (v instanceof Button) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
