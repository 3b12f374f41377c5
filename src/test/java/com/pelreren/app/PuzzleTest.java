/*
 * Plays the trial edition's sample book through Crossword: trialBook seeds shBookTrial0.inf and
 * shelf reads it back raw. The tests cover the shelf to list to menu path, word choice and the
 * clue list, kana input, marking, pause and resume, sound switches, and the two routes to the
 * purchase screen. Several checks read fixed byte offsets of the shelf file (11, 12, 13, 28 to 31,
 * 172 to 176), so a change to its layout breaks them.
 */
package com.pelreren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.KeyBoard;
import com.pelreren.app.component.book.BackNumberDialog;
import com.pelreren.app.component.book.BookShelf;
import com.pelreren.app.component.book.PuzzleListWindow;
import com.pelreren.app.component.puzzle.PuzzlePerfectClearWindow;

import java.util.Arrays;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 体験版でお試し問題を解く：棚と問題一覧、言葉選び、かな入力、採点、中断、音、クリア後。画面は target/play/puzzle_*.png */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	/**
	 * Rows of the 6x6 fourth puzzle, # for a block, used as a full answer so that marking clears
	 * it.
	 */
	private static final String[] P4 = { "ゆうひ#さか", "き#たなばた", "#かいが#な", "つな#いぬ#", "#しか#まつ", "ちいさい#き" };

	@After
	public void tearDown() {
		Crossword.end();
	}

	/** 体験版の棚の 1 冊（お試し問題）の記録 */
	private static Object[] trialBook(int[] rates, int pause, byte[] pauseData) throws Exception {
		// Returns the file name and contents as one pair for the Crossword constructor.
		return new Object[] { "shBookTrial0.inf", Crossword.book(999, rates, pause, pauseData) };
	}

	private static byte[] shelf(Crossword c) {
		return c.core().getFile("shBookTrial0.inf");
	}

	/** 棚：1 回目で選んで司書が進み具合を言い、2 回目で「あそぶ」、あそぶで問題一覧（大きさ・率・中断）、もどるで一段ずつメニューへ */
	@Test
	public void shelfListAndBack() throws Exception {
		Crossword c = new Crossword(false, trialBook(new int[] { 100, 40, -1, -1 }, 2, null));
		c.run("tap 328 120;wait 60;tap 100 300;wait 40;shot puzzle_shelf");
		// Row 3 of db_book with the issue-number placeholder replaced by the trial book's name.
		assertEquals(Peek.cell(c.core(), "db_book", 3, 0).replace("第%d号", "お試し問題"),
				Peek.get(Peek.get(c.phase(), "mMessageWindow"), "mMessage"));
		assertEquals(350, c.app().getShelfData().getBookData(0).clearRateAverage);
		c.run("tap 100 300;wait 30");
		BackNumberDialog actions = Peek.get(c.phase(), "mBackNumberDialog");
		assertTrue(actions.isEnable());
		c.run("tap 316 450;wait 30;shot puzzle_list");
		PuzzleListWindow list = Peek.get(c.phase(), "mPuzzleListWindow");
		assertTrue(list.isEnable());
		// Grid sizes of the four puzzles.
		assertArrayEquals(new int[] { 5, 5, 5, 6 }, (int[]) Peek.get(list, "mMat"));
		assertEquals(2, list.getBookData().pausePuzzleNo);
		// Back goes one level at a time: the list closes but the action dialog stays, then the
		// shelf, then the menu.
		c.run("tap 112 708;wait 30");
		assertFalse(list.isEnable());
		assertTrue(actions.isEnable());
		c.run("tap 91 183;wait 30");
		assertTrue(((BookShelf) Peek.get(c.phase(), "mBookShelf")).isEnable());
		c.run("tap 112 708;wait 60");
		assertTrue(c.phase() instanceof PhaseMenu);
	}

	/** 言葉選び：右へはじくとヨコ、下へはじくとタテの言葉とカギ。カギ一覧はタテ・ヨコの文字数を示し、二度押した行の言葉を選ぶ */
	@Test
	public void chooseAWord() throws Exception {
		Crossword c = new Crossword(false);
		c.toList(0);
		c.open(0);
		c.run("flick " + Crossword.cell(5, 0, 0) + " 60 0;wait 10");
		Object hint = Peek.get(c.phase(), "mHintMessageWindow");
		assertEquals(" 1.\n「ひくい」の反対。値段が張ることにも\n言います", Peek.get(hint, "mHintMes"));
		c.run("flick " + Crossword.cell(5, 0, 0) + " 0 60;wait 10;shot puzzle_down_word");
		assertEquals(" 1.\n遊園地に行くと、とても○○○○", Peek.get(hint, "mHintMes"));
		c.run("tap 240 70;wait 20;tap 348 40;wait 5;shot puzzle_clues");
		Object area = Peek.get(Peek.get(c.phase(), "mHintListWindow"), "mHintArea");
		// Letter counts of each clue, down and across.
		assertArrayEquals(new int[] { 4, 2, 5, 2, 3, 2 }, (int[]) Peek.get(area, "mTateQusMoziNum"));
		assertArrayEquals(new int[] { 3, 3, 2, 2, 3, 4 }, (int[]) Peek.get(area, "mYokoQusMoziNum"));
		// Two taps on one clue row choose its word, and the keyboard opens for its 3 letters.
		c.run("tap 320 277;wait 3;tap 320 277;wait 30");
		KeyBoard keys = Peek.get(c.phase(), "mKeyBoard");
		assertTrue(keys.isEnable());
		assertEquals(3, (int) Peek.get(keys, "mInputCharaNum"));
		assertEquals(" 2.\n侍が腰にさしていた、長い刃物", Peek.get(hint, "mHintMes"));
	}

	/** かな入力：たたく・はじく・゛、← と削除で直し、決定で盤面へ。閉じるなら何も書かない */
	@Test
	public void enterKana() throws Exception {
		Crossword c = new Crossword(false);
		c.toList(0);
		c.open(1);
		c.choose(5, 0, 0, true);
		// マ、ハのキーを上へはじいて フ、゛で ブ、タ
		c.run("tap 42 428;tap 192 804;flick 448 700 0 -100;tap 192 908;tap 192 700;wait 2;shot puzzle_kana");
		KeyBoard keys = Peek.get(c.phase(), "mKeyBoard");
		assertEquals("まぶた", "" + Crossword.kana(keys.getInputCharacter(0)) + Crossword.kana(keys.getInputCharacter(1))
				+ Crossword.kana(keys.getInputCharacter(2)));
		// These two keys clear the second slot, which then reads -1.
		c.run("tap 64 700;tap 576 596;wait 2");
		assertEquals(-1, keys.getInputCharacter(1));
		// Retype ぶ and confirm; row 0 of the board becomes まぶた, the block and one empty cell.
		c.run("flick 448 700 0 -100;tap 192 908;tap 448 908;wait 15");
		assertEquals("まぶた#・", c.marks().split("/")[0]);
		// The down word at the same cell; typing a letter and closing must leave column 0 with
		// only the ま from the across word.
		c.choose(5, 0, 0, false);
		c.run("tap 42 428;tap 192 596;tap 64 596;wait 15");
		assertEquals("ま・・#・", c.column(0));
	}

	/** 採点：正しいマスを 1 つずつ示し、100% 未満は結果の行、押すと棚へ戻り率が残る。100% はクリア窓、クリアとして残る */
	@Test
	public void mark() throws Exception {
		// Seeded answer with row 0 and row 3 of the right column empty.
		Crossword c = new Crossword(false, trialBook(new int[] { -1, -1, -1, -1 }, 0,
				Crossword.marks("たかい#・", "の#かたな", "しお#こま", "いなか#・", "#かみなり")));
		c.toList(0);
		c.open(0);
		c.run("tap 560 70;wait 40;shot puzzle_marking");
		boolean[][] shown = Peek.get(c.puzzle(), "mMarkResult");
		// The top-left is already shown as correct; the bottom-right has not been reached 40 waits
		// in.
		assertTrue(shown[0][0] && !shown[4][4]);
		c.run("wait 100;shot puzzle_result");
		// 25 cells minus 5 blocks leave 20 letter cells; 18 are right, so 90%.
		assertEquals("正答率　90%", Peek.get(Peek.get(c.phase(), "mHintMessageWindow"), "mHintMes"));
		c.run("tap 320 400;wait 60");
		assertTrue(c.phase() instanceof PhaseBook);
		// Byte 12 keeps the rate 90 and byte 11 reads -1.
		assertEquals(90, shelf(c)[12]);
		assertEquals(-1, shelf(c)[11]);
		c.open(0);
		// Reopening shows the typed marks were kept.
		assertEquals("たかい#・", c.marks().split("/")[0]);
		c.enter(5, 0, 4, false, "ひなまつり");
		c.run("tap 560 70;wait 300;shot puzzle_clear");
		assertTrue(((PuzzlePerfectClearWindow) Peek.get(c.phase(), "mClearWindow")).isVisible());
		assertEquals(100, shelf(c)[12]);
		// クリアデータ：20 マスの正解のビット
		int bits = 0;
		// Bytes 28 to 31 hold one bit per correct cell: 20 letter cells give 20 bits. The & 0xff
		// stops a negative byte from widening into 32 set bits.
		for (int i = 28; i < 28 + 4; i++) {
			bits += Integer.bitCount(shelf(c)[i] & 0xff);
		}
		assertEquals(20, bits);
	}

	/**
	 * 中断：メニューのセーブで打った文字と率、分も含めたプレイ時間を残して一覧へ（中断の印）、開き直すと文字が戻る。
	 * 1 分を越えて待つので Util の時計を Robolectric の時計にし、話し出した相棒はタップで下げる
	 */
	@Test
	@Config(instrumentedPackages = "com.pelreren.fw.Util")
	public void pauseAndResume() throws Exception {
		Crossword c = new Crossword(false);
		c.toList(0);
		c.open(1);
		c.enter(5, 0, 0, true, "まぶた");
		// 1900 waits take play time past 60 seconds before saving from the puzzle menu.
		c.run("wait 1900;tap 320 800;wait 20;tap 80 70;wait 30;tap 320 368;wait 60;shot puzzle_paused");
		assertTrue(c.phase() instanceof PhaseBook);
		// sysP row 0, column 1 keeps the play time in seconds.
		assertTrue(c.saved("sysP.inf", 0, 1) > 60);
		assertEquals(c.app().getShelfData().getBookData(0).playTime / 1000, c.saved("sysP.inf", 0, 1));
		assertTrue(((PuzzleListWindow) Peek.get(c.phase(), "mPuzzleListWindow")).isEnable());
		assertEquals(1, shelf(c)[11]);
		assertEquals(0, shelf(c)[13]);
		// Bytes 172 to 176 must equal the first five bytes of the marks for row まぶた#・.
		assertArrayEquals(Arrays.copyOf(Crossword.marks("まぶた#・"), 5), Arrays.copyOfRange(shelf(c), 172, 177));
		c.open(1);
		assertEquals("まぶた#・", c.marks().split("/")[0]);
		// Reopening sets the pause number back to -1.
		assertEquals(-1, c.app().getShelfData().getBookData(0).pausePuzzleNo);
	}

	/** 音：パズルのメニューのサウンドで BGM と SE を切り替えると、すぐ sysO に残る */
	@Test
	public void soundToggles() throws Exception {
		Crossword c = new Crossword(false);
		c.toList(0);
		c.open(0);
		// Opens the puzzle menu, then sound, and turns both BGM and SE off.
		c.run("tap 80 70;wait 30;tap 320 500;wait 40;tap 500 380;tap 500 610;wait 5;shot puzzle_sound");
		// sysO rows 0 and 1 are BGM and SE, 1 meaning off, as in OptionTest.
		assertEquals(1, c.saved("sysO.inf", 0, 0));
		assertEquals(1, c.saved("sysO.inf", 1, 0));
		assertFalse(c.app().gIsPlaySoundBgm || c.app().gIsPlaySoundSe);
		// x 200 on the BGM row turns it back on.
		c.run("tap 200 380;wait 5");
		assertEquals(0, c.saved("sysO.inf", 0, 0));
		assertTrue(c.app().gIsPlaySoundBgm);
	}

	/** 体験版のクリア後：購入の問いに「はい」で購入画面（PURCHASE）を開きゲームを終える */
	@Test
	public void purchasePromptAfterAClear() throws Exception {
		// Paused on puzzle 0 with the full P1 answer, so marking clears it.
		Crossword c = new Crossword(false, trialBook(new int[] { -1, -1, -1, -1 }, 0, Crossword.marks(Crossword.P1)));
		c.toList(0);
		c.open(0);
		c.run("tap 560 70;wait 300;tap 320 480;wait 40;shot puzzle_purchase");
		Dialog prompt = Peek.get(c.phase(), "mDialog");
		assertTrue(prompt.isShow());
		assertEquals(Peek.cell(c.core(), "db_dialog", 6, 0), Peek.get(prompt, "mText"));
		Activity game = c.play.top();
		// Yes at 204 540 launches the subscription activity with PURCHASE and destroys the game
		// activity.
		c.run("tap 204 540;wait 30");
		assertEquals(GoogleSubscriptions.class, c.play.top().getClass());
		assertTrue(c.play.top().getIntent().getBooleanExtra("PURCHASE", false));
		assertTrue(game.isDestroyed());
	}

	/** 体験版の最後の 1 問を解くと体験版の終わりの画面：タイトルへ戻れ、もう一度来て購入ボタンで購入画面（PURCHASE） */
	@Test
	public void trialEndAfterTheLastPuzzle() throws Exception {
		// Puzzles 0 to 2 cleared and puzzle 3 paused with the full P4 answer, so marking clears
		// the last one.
		Crossword c = new Crossword(false, trialBook(new int[] { 100, 100, 100, -1 }, 3, Crossword.marks(P4)));
		c.toList(0);
		c.open(3);
		c.run("tap 560 70;wait 350;tap 320 480;wait 40;shot puzzle_trial_end");
		assertTrue(c.phase() instanceof PhaseTrialEnd);
		c.run("tap 476 872;wait 60");
		assertTrue(c.phase() instanceof PhaseTitle);
		// Taps from the title into the menu, as MenuTest.toMenu does.
		c.run("tap 320 700;wait 60");
		c.toList(0);
		c.open(3);
		// The same steps bring the trial-end screen a second time.
		c.run("tap 560 70;wait 350;tap 320 480;wait 40");
		assertTrue(c.phase() instanceof PhaseTrialEnd);
		c.run("tap 165 872;wait 30");
		assertEquals(GoogleSubscriptions.class, c.play.top().getClass());
		assertTrue(c.play.top().getIntent().getBooleanExtra("PURCHASE", false));
	}
}
