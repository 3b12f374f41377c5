/*
 * Drives the app from start to the character screen and checks that page turns keep mPage and the
 * message window's intro text in step.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharacterTest {

	private final Play mPlay = new Play();

	/** 今の頁の番号を確かめ、その頁の紹介文が出ていること */
	private void assertPage(int page) {
		Object phase = Probe.phase(mPlay.top());
		assertEquals(page, Peek.getInt(phase, "mPage"));
		assertEquals(Peek.cell(Probe.core(mPlay.top()), "db_chara_intro", page, 0),
				Peek.get(Peek.get(phase, "mMessageWindow"), "mMessage"));
	}

	private void run(String... lines) throws Exception {
		for (String line : lines) {
			mPlay.run(line);
		}
	}

	/** 6頁を矢印とフリックでめくり（端で回る）、戻るボタンでメニュー */
	@Test
	public void pagesTurnByArrowAndFlickAndBackLeadsToTheMenu() throws Exception {
		mPlay.setRealTime(false);
		mPlay.start();
		// A title tap leads to the menu, then the menu button at 120 304, tapped twice, opens
		// PhaseCharacter.
		run("wait 60", "tap 320 700", "wait 50", "tap 120 304", "wait 10", "tap 120 304", "wait 40");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseCharacter);
		assertPage(0);
		run("tap 592 420", "wait 30");
		assertPage(1);
		// A leftward flick of 300 turns forward and a rightward one turns back.
		run("flick 480 560 -300 0", "wait 30");
		assertPage(2);
		run("flick 160 560 300 0", "wait 30");
		assertPage(1);
		// 短いフリックではめくれない
		run("flick 480 560 -100 0", "wait 30");
		assertPage(1);
		// Two left-arrow taps from page 1 go to 0, then wrap to the last page, 5.
		run("tap 52 420", "wait 30", "tap 52 420", "wait 30");
		assertPage(5);
		run("tap 112 708", "wait 30");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseMenu);
	}
}
