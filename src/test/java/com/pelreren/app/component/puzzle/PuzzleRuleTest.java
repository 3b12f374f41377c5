/*
 * Checks puzzle rules on trial puzzles: which word a flick selects, the scoring rate, what pause
 * data and saved clear data restore, and how the puzzle file becomes the board and clues. open
 * starts a trial Crossword, optionally writing a book file with given rates and pause marks, then
 * goes to the list and opens puzzle n. word flicks a cell and reports the selection as type, clue
 * id and length.
 */
package com.pelreren.app.component.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelreren.app.Crossword;
import com.pelreren.app.Peek;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 盤面の決まり：はじく向きと言葉、採点の率、中断データとクリアデータ、問題ファイルの読み取り */
@RunWith(RobolectricTestRunner.class)
public class PuzzleRuleTest {

	private static Crossword open(int n, int[] rates, byte[] pause) throws Exception {
		// With no pause data the plain trial is used; otherwise the prepared book is written as
		// shBookTrial0.inf.
		Crossword c = pause == null ? new Crossword(false)
				: new Crossword(false, "shBookTrial0.inf", Crossword.book(999, rates, n, pause));
		c.toList(0);
		c.open(n);
		return c;
	}

	/** 選ばれた言葉：向き（0 タテ 1 ヨコ）、カギの番号（0 から）、文字数 */
	private static String word(Crossword c, String flick) throws Exception {
		c.run(flick + ";wait 5");
		Puzzle p = c.puzzle();
		return p.getSelectMatType() + " " + p.getSelectQuestionId() + " " + p.getSelectMatInputNum();
	}

	/** はじく向き：上下はタテ、左右はヨコの言葉。その向きに言葉が続かなければ何も選ばない */
	@Test
	public void flickDirectionPicksTheWord() throws Exception {
		Crossword c = open(0, null, null);
		String shi = "flick " + Crossword.cell(5, 2, 0);
		assertEquals("0 0 4", word(c, shi + " 0 -60"));
		assertEquals("1 2 2", word(c, shi + " 60 0"));
		assertEquals("0 0 4", word(c, shi + " 0 60"));
		assertEquals("0 0 4", word(c, shi + " -60 0"));
		c.run("flick " + Crossword.cell(5, 0, 1) + " 0 60;wait 5");
		assertFalse(c.puzzle().isSelectedMat());
	}

	/** 採点の率：正しいマス / 入力マスの整数％（切り捨て）。違う文字は数えない */
	@Test
	public void markRateIsCorrectCellsOverInputCells() throws Exception {
		Crossword c = open(3, new int[] { -1, -1, -1, -1 },
				Crossword.marks("ゆうひ#さか", "き#たなばた", "#あ・・#・", "・・#・・#", "#・・#・・", "・・・・#・"));
		c.run("tap 560 70;wait 150");
		// Puzzle 3 has 27 input cells, and the marks hold 10 letters that match the answers; 10 /
		// 27 is about 37.04, which floors to 37.
		assertEquals(37, c.puzzle().getPerOfCorrectAnswers());
	}

	/** 中断データは入力をそのまま（違う文字も）保存して戻し、採点で残るクリアデータは正しいマスだけを戻す */
	@Test
	public void continueDataKeepsInputSaveDataKeepsCorrectCells() throws Exception {
		Crossword c = open(0, new int[] { -1, -1, -1, -1 },
				Crossword.marks("あかい#・", "の#・・・", "・・#・・", "・・・#・", "#・・・・"));
		// The first 11 characters cover two rows with / between them, so the wrong あ is still
		// there after pausing and reopening.
		assertEquals("あかい#・/の#・・・", c.marks().substring(0, 11));
		c.run("tap 80 70;wait 30;tap 320 368;wait 60");
		c.open(0);
		assertEquals("あかい#・/の#・・・", c.marks().substring(0, 11));
		c.run("tap 560 70;wait 60;tap 320 400;wait 60");
		c.open(0);
		// After scoring, the wrong あ is dropped and only matching cells come back.
		assertEquals("・かい#・/の#・・・", c.marks().substring(0, 11));
		assertEquals(15, c.puzzle().getPerOfCorrectAnswers());
	}

	/** 問題ファイル：盤面（大きさ、黒マス、答え、言葉の番号）と、ヨコ・タテのカギ（番号と文、2 行のカギは改行でつなぐ） */
	@Test
	public void bookFileGivesBoardAndClues() throws Exception {
		Crossword c = open(3, null, null);
		PuzzleInfo info = Peek.get(c.phase(), "mPuzzleInfo");
		assertEquals("6 6 9 9 27", info.mYokoMatNum + " " + info.mTateMatNum + " " + info.mYokoQusNum + " "
				+ info.mTateQusNum + " " + info.mInputMatNum);
		assertEquals("ゆうひ#さか/き#たなばた/#かいが#な/つな#いぬ#/#しか#まつ/ちいさい#き", c.board("mAns"));
		byte[][] yoko = Peek.get(c.puzzle(), "mYokoMatPos");
		byte[][] tate = Peek.get(c.puzzle(), "mTateMatPos");
		// Each cell holds the number of the across word covering it and 0 on a black cell, so row
		// 0, ゆうひ#さか, gives 1, 1, 1, 0, 2, 2.
		assertArrayEquals(new byte[] { 1, 1, 1, 0, 2, 2 }, yoko[0]);
		assertArrayEquals(new byte[] { 5, 5, 0, 6, 6, 0 }, yoko[3]);
		// タテの番号は言葉の先頭マスの順：列 1 は かなしい（6）、列 4 は さば（3）と ぬま（7）
		assertArrayEquals(new byte[] { 0, 0, 6, 6, 6, 6, 3, 3, 0, 7, 7, 0 }, new byte[] { tate[0][1], tate[1][1], tate[2][1],
				tate[3][1], tate[4][1], tate[5][1], tate[0][4], tate[1][4], tate[2][4], tate[3][4], tate[4][4], tate[5][4] });
		String[] no = c.puzzle().getAllYokoQuestionNumber(), across = c.puzzle().getAllYokoQustionHintMessage();
		// Clue numbers are padded to two characters, so 3 becomes " 3".
		assertEquals(" 3", no[2]);
		assertEquals("七月七日、笹に願いごとを書いた短冊を\n飾ります", across[2]);
		assertEquals("「おおきい」の反対", across[8]);
		assertEquals("夜空に光る。満ち欠けがあります", c.puzzle().getAllTateQuestionHintMessage()[8]);
	}
}
