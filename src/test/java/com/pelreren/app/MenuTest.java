/*
 * Tests the menu phase under Play: toMenu starts the app and walks to the menu, while line() and
 * selected() read the partner's current line and the selected button id through Peek. The checks
 * cover the greeting, the rule that one tap selects and a second tap on the same button opens it,
 * the idle lines from db_main_menu, and the back key to the title.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.pelreren.app.component.menu.MenuButton;
import com.pelreren.fw.Component;
import com.pelreren.fw.Core;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Play mPlay = new Play();

	private void run(String... lines) throws Exception {
		for (String line : lines) {
			mPlay.run(line);
		}
	}

	private Core core() {
		return Probe.core(mPlay.top());
	}

	private PhaseBase phase() {
		return Probe.phase(mPlay.top());
	}

	/** メニューの相棒のせりふ */
	private String line() {
		// Two reflective steps: the phase's mMessageWindow, then its mMessage string.
		return (String) Peek.get(Peek.get(phase(), "mMessageWindow"), "mMessage");
	}

	private int selected() {
		return ((MenuButton) Peek.get(phase(), "mMenuButton")).getSelectButtonId();
	}

	/**
	 * Each test calls this first; JUnit builds a new test instance, and so a new Play, for every
	 * test method.
	 */
	private void toMenu() throws Exception {
		mPlay.setRealTime(false);
		mPlay.start();
		run("wait 60", "tap 320 700", "wait 50");
	}

	/** 相棒が入って挨拶し（体験版のせりふ）、1回目のタップで選んでそのせりふ、2回目で開く */
	@Test
	public void firstTapSelectsAndSecondOpens() throws Exception {
		toMenu();
		assertTrue(phase() instanceof PhaseMenu);
		// X 0 is the partner's resting spot once it has come in.
		assertEquals(0, ((Component) Peek.get(phase(), "mMenuChara")).getX());
		assertEquals(Peek.cell(core(), "db_main_menu", 10, 0), line());
		assertEquals(MenuButton.BUTTON_ID_BOOK, selected());
		// 遊び方を選ぶ：開かずにそのせりふ
		run("tap 328 488", "wait 10");
		assertEquals(MenuButton.BUTTON_ID_HELP, selected());
		assertEquals(Peek.cell(core(), "db_main_menu", 0, 0), line());
		// 別のボタンへ：それを選ぶだけ
		run("tap 120 304", "wait 10");
		assertEquals(MenuButton.BUTTON_ID_CHARACTER, selected());
		assertEquals(Peek.cell(core(), "db_main_menu", 9, 0), line());
		assertTrue(phase() instanceof PhaseMenu);
		// 同じボタンをもう一度：開く
		run("tap 120 304", "wait 30");
		assertTrue(phase() instanceof PhaseCharacter);
	}

	/** 触らずに約11秒で待ちのせりふ、ボタンを選んだあとも約11秒で（前と同じせりふでも）、戻るキーでタイトル */
	@Test
	public void idleLineThenBackToTitle() throws Exception {
		toMenu();
		// Row 10 must still be up after 280 waits and an idle line must follow within 40 more, so
		// the idle line comes between 280 and 320 waits.
		run("wait 280");
		assertEquals(Peek.cell(core(), "db_main_menu", 10, 0), line());
		run("wait 40");
		// Any of rows 4, 5 and 6 passes, since the test does not fix which idle line is picked.
		List<String> idle = Arrays.asList(Peek.cell(core(), "db_main_menu", 4, 0), Peek.cell(core(), "db_main_menu", 5, 0),
				Peek.cell(core(), "db_main_menu", 6, 0));
		assertTrue(idle.contains(line()));
		// 遊び方とキャラクターを交互に選ぶ（開かない）。待ちのせりふは 3 つから選ばれるので 10 回
		for (int i = 0; i < 10; i++) {
			// Alternating two buttons only selects them, because opening needs a second tap on the
			// same button; 340 waits give each selection time to reach its idle line.
			run(i % 2 == 0 ? "tap 328 488" : "tap 120 304", "wait 340");
			assertTrue(idle.contains(line()));
		}
		run("back", "wait 30");
		assertTrue(phase() instanceof PhaseTitle);
	}
}
