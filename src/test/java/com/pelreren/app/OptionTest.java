/*
 * Checks the option screen's BGM and SE switches: each tap must at once change the app flags, the
 * core's mBgmStream, the status message and the sysO.inf file. After the activity is finished, a
 * second toOption starts a new Play that must load those saved values, and turning BGM back on
 * must restart the music.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import com.pelreren.fw.Core;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionTest {

	private Play mPlay;

	private void run(String... lines) throws Exception {
		for (String line : lines) {
			mPlay.run(line);
		}
	}

	private Core core() {
		return Probe.core(mPlay.top());
	}

	/** 起動して設定画面を開く */
	private void toOption() throws Exception {
		// A new Play on every call lets the one test restart the app halfway; the second run must
		// read back the sysO.inf written by the first.
		mPlay = new Play();
		mPlay.setRealTime(false);
		mPlay.start();
		// 328 672 is tapped twice, the first tap selecting and the second opening, as on the menu.
		run("wait 60", "tap 320 700", "wait 50", "tap 328 672", "wait 10", "tap 328 672", "wait 40");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseOption);
	}

	private String message() {
		return (String) Peek.get(Peek.get(Probe.phase(mPlay.top()), "mMessageWindow"), "mMessage");
	}

	/** BGM・効果音の切り替えはすぐ sysO.inf に保存され、再起動後も効き、BGM を戻すと曲が鳴り直す */
	@Test
	public void soundSwitchesAreSavedAndHoldAfterARestart() throws Exception {
		toOption();
		AppMain app = core().getApp();
		assertTrue(app.gIsPlaySoundBgm && app.gIsPlaySoundSe);
		// A non-zero mBgmStream is taken as music playing and 0 as stopped.
		assertNotEquals(0, Peek.getInt(core(), "mBgmStream"));
		run("tap 544 272", "wait 5");
		assertFalse(app.gIsPlaySoundBgm);
		assertEquals(0, Peek.getInt(core(), "mBgmStream"));
		assertEquals(Peek.cell(core(), "db_option_mes", 10, 0), message());
		// One value per line: turning BGM off sets the first line to 1, turning SE off then sets
		// the second, and turning BGM on later sets the first back to 0, so 1 means off.
		assertEquals("1\n0\n0\n", new String(core().getFile("sysO.inf"), StandardCharsets.UTF_8));
		run("tap 544 416", "wait 5");
		assertFalse(app.gIsPlaySoundSe);
		assertEquals("1\n1\n0\n", new String(core().getFile("sysO.inf"), StandardCharsets.UTF_8));
		run("back", "wait 40");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseMenu);

		// 再起動：保存した値で始まり、メニューの曲も鳴らない
		mPlay.top().finish();
		mPlay.run("wait 1");
		toOption();
		app = core().getApp();
		assertFalse(app.gIsPlaySoundBgm || app.gIsPlaySoundSe);
		// Option 0 is the BGM value read from the file: 1, off.
		assertEquals(1, app.getSystemData().getOptionData(0));
		assertEquals(0, Peek.getInt(core(), "mBgmStream"));
		// BGM を戻す：曲が鳴り直す
		run("tap 368 272", "wait 5");
		assertTrue(app.gIsPlaySoundBgm);
		assertNotEquals(0, Peek.getInt(core(), "mBgmStream"));
		assertEquals(Peek.cell(core(), "db_option_mes", 9, 0), message());
		assertEquals("0\n1\n0\n", new String(core().getFile("sysO.inf"), StandardCharsets.UTF_8));
	}
}
