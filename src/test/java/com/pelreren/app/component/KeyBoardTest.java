/*
 * Checks the kana keyboard in the first trial puzzle: taps cycle through a row, flicks choose the
 * vowel, and the ゛゜ key cycles the marks. open selects the word and a frame, tap builds repeated
 * presses of one key, and after runs the commands and reads the five input frames as a string. The
 * keyboard stays the same across after calls within a test, so each assertion sees all input so
 * far.
 */
package com.pelreren.app.component;

import static org.junit.Assert.assertEquals;

import com.pelreren.app.Crossword;
import com.pelreren.app.Peek;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** かなキーボードの決まり：たたく、はじく、゛゜（お試し問題 1 のタテ 5 文字 ひなまつり で） */
@RunWith(RobolectricTestRunner.class)
public class KeyBoardTest {

	private Crossword mC;

	private void open() throws Exception {
		mC = new Crossword(false);
		mC.toList(0);
		mC.open(0);
		mC.choose(5, 0, 4, false);
		mC.run("tap 42 428");
	}

	/** 打ったあとの 5 つの枠 */
	private String after(String lines) throws Exception {
		mC.run(lines + ";wait 2");
		KeyBoard k = Peek.get(mC.phase(), "mKeyBoard");
		String s = "";
		for (int i = 0; i < 5; i++) {
			// Empty frames, -1, show as ・; the others are mapped through Crossword.kana.
			s += k.getInputCharacter(i) == -1 ? '・' : Crossword.kana(k.getInputCharacter(i));
		}
		return s;
	}

	private static String tap(int line, int times) {
		String s = "";
		for (int i = 0; i < times; i++) {
			// tap(7, 2) gives two taps on key 7 joined by a semicolon.
			s += (i > 0 ? ";" : "") + "tap " + Crossword.key(line);
		}
		return s;
	}

	/** たたく：同じキーで行の次の仮名（や行は空きを飛ばし、最後の次は最初）、別のキーで次の枠へ */
	@Test
	public void tapsStepThroughTheLine() throws Exception {
		open();
		assertEquals("ゆ・・・・", after(tap(7, 2)));
		// Two more taps on the same key go past the last kana and wrap, so the frame holds や
		// again.
		assertEquals("や・・・・", after(tap(7, 2)));
		assertEquals("やあーら・", after(tap(0, 1) + ";" + tap(9, 4) + ";" + tap(8, 1)));
	}

	/** はじく：70 px を越えて左へ い段、上へ う段、右へ え段、下へ お段、越えなければ あ段。次のキーで次の枠へ */
	@Test
	public void flicksPickTheVowel() throws Exception {
		open();
		String k = "flick " + Crossword.key(1);
		assertEquals("きくけこか", after(k + " -100 0;" + k + " 0 -100;" + k + " 100 0;" + k + " 0 100;" + k + " 40 0"));
	}

	/** ゛゜：か→が→か、は→ば→ぱ→は、う→ヴ→う、な は変わらない。枠を選んで ゛ のあとは、わ行のキーも次の枠へ */
	@Test
	public void dakutenKeyCycles() throws Exception {
		open();
		String mark = ";tap 192 908";
		assertEquals("が・・・・", after(tap(1, 1) + mark));
		assertEquals("か・・・・", after(mark));
		assertEquals("かば・・・", after(tap(5, 1) + mark));
		assertEquals("かぱ・・・", after(mark));
		assertEquals("かは・・・", after(mark));
		assertEquals("かはヴ・・", after(tap(0, 3) + mark));
		assertEquals("かはう・・", after(mark));
		assertEquals("かはうな・", after(tap(4, 1) + mark));
		// Tapping the first frame selects it again, so ゛ turns か into が there; the わ key then
		// writes into the next frame, replacing は.
		assertEquals("がわうな・", after("tap 42 428" + mark + ";" + tap(9, 1)));
	}
}
