/*
 * Runs member-edition puzzles with Crossword: shBook0.inf is seeded with a book whose quiz_5.dat
 * is the trial file from the assets, together with upload, partner and system files. The first
 * test is refused a skill on an across word, uses it on a down word, fills the grid, marks it and
 * checks the rewards saved to parS, parD, sysP and rsl. The second pauses after a skill and starts
 * a new Crossword to check that the spend and bonuses were saved.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.component.Dialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 製品版のパズル（テスト自身の setMember）：パートナースキル、採点で得るもの、評価ダイアログ。画面は target/play/full_*.png */
@RunWith(RobolectricTestRunner.class)
public class PuzzleFullTest {

	@After
	public void tearDown() {
		Crossword.end();
	}

	/**
	 * 第5号（中身はお試し問題）の、残る 1 問：右の列（ひなまつり）を空けて中断してある（送信済みなので通信しない）。
	 * パートナー0 はタテの言葉にしかスキルを使わず、レベル1 は 3-1（親密度19 は LV2）CP で 1 文字を開ける。
	 * 打ち終えて採点すると、19 回目の初プレイ +10、5x5 の初クリア +1（親密度 +1）、親密度 LV3 到達 +5 の CP、
	 * 正解マスの累計 100 と実績 17、秒単位のプレイ時間が残り、冊子を解き終えたので評価ダイアログが出る。
	 */
	@Test
	public void skillAndTheRewardsOfMarking() throws Exception {
		// A 300-byte upload record with only byte 4 set.
		byte[] uploaded = new byte[300];
		uploaded[4] = 1;
		Crossword c = new Crossword(true,
				"shBook0.inf", Crossword.book(5, new int[] { -1, 100, 100, 100 }, 0,
						Crossword.marks("たかい#・", "の#かた・", "しお#こ・", "いなか#・", "#かみな・")),
				"quiz_5.dat", Files.readAllBytes(new File("src/main/assets/otamesi.dat").toPath()),
				"sysUpPu.inf", uploaded,
				"parD.inf", "1\t1\t19\t0\n1\t0\t0\t0\n1\t0\t0\t0\n1\t0\t0\t0\n",
				"parS.inf", "1\n0\n10\n0\n0\n0\n",
				"sysP.inf", "18\t0\t0\t0\t95\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\n");
		c.toList(0);
		c.open(0);
		// A rightward flick picks the across word; the skill request there is refused with
		// db_pazzle row 10.
		c.run("flick " + Crossword.cell(5, 4, 1) + " 60 0;wait 5;tap 400 70;wait 30;shot full_skill_refused");
		assertEquals(Peek.cell(c.core(), "db_pazzle", 10, 0), Peek.get(Peek.get(c.phase(), "mCharaMesWindow"), "mMessage"));
		// Closing the message, a downward flick at row 0, column 4 picks the down word, then the
		// skill is asked for again.
		c.run("tap 320 480;wait 20;flick " + Crossword.cell(5, 0, 4) + " 0 60;wait 5;tap 400 70;wait 30;shot full_skill_dialog");
		c.run("tap 316 434;wait 5;tap 316 434;wait 120;shot full_skill_used");
		// CP 10 - (3 - 1) = 8.
		assertEquals(8, c.app().gCrossPower);
		String right = c.column(4);
		// Four empty marks remain in the column, so the skill filled one of its five cells.
		assertEquals(right, 4, right.replaceAll("[^・]", "").length());
		// Selects the column, types the answer and confirms at 448 908, the same confirm used in
		// PuzzleTest.enterKana.
		c.run("tap 320 480;wait 20;tap " + Crossword.cell(5, 0, 4) + ";wait 15;" + Crossword.type("ひなまつり") + ";tap 448 908;wait 15");
		c.run("tap 560 70;wait 350;shot full_clear;tap 320 480;wait 40;shot full_rating");
		assertTrue(((Dialog) Peek.get(c.phase(), "mEvaluateDialog")).isShow());
		c.run("tap 436 540;wait 60");
		assertTrue(c.phase() instanceof PhaseBook);
		assertEquals(1, c.app().getSystemData().getEvaluateFlg());
		// CP 8 + 10 + 1 + 5 = 24.
		assertEquals(24, c.saved("parS.inf", 2, 0));
		assertEquals(1, c.saved("parS.inf", 3, 0));
		// Friendliness rises from 19 to 21.
		assertEquals(21, c.saved("parD.inf", 0, 2));
		// Play count 18 to 19 and clear cells 95 + 5 = 100, in row 0 of sysP.
		assertEquals(19, c.saved("sysP.inf", 0, 0));
		assertEquals(100, c.saved("sysP.inf", 0, 4));
		assertEquals(1, c.saved("rsl.inf", 17, 0));
		int ms = c.app().getShelfData().getBookData(0).playTime;
		assertTrue(ms > 0);
		// Whole seconds: the book's playTime in milliseconds divided by 1000, truncated.
		assertEquals(ms / 1000, c.saved("sysP.inf", 0, 1));
	}

	/** 製品版の中断：スキルに払った CP、使用数、仲良し度と LV3 到達の +5 CP は、セーブして起動し直しても残る */
	@Test
	public void pauseKeepsTheSkillsCost() throws Exception {
		Crossword c = new Crossword(true,
				"shBook0.inf", Crossword.book(5, new int[] { -1, -1, -1, -1 }, -1, null),
				"quiz_5.dat", Files.readAllBytes(new File("src/main/assets/otamesi.dat").toPath()),
				"parD.inf", "1\t1\t20\t0\n1\t0\t0\t0\n1\t0\t0\t0\n1\t0\t0\t0\n",
				"parS.inf", "1\n0\n10\n0\n0\n0\n");
		c.toList(0);
		c.open(0);
		// The same down-word skill as above, without the refused try first.
		c.run("flick " + Crossword.cell(5, 0, 4) + " 0 60;wait 5;tap 400 70;wait 30;tap 316 434;wait 5;tap 316 434;wait 120");
		// Closes the message and saves from the puzzle menu, which returns to the book phase.
		c.run("tap 320 480;wait 20;tap 80 70;wait 30;tap 320 368;wait 60");
		assertTrue(c.phase() instanceof PhaseBook);
		// Finishing the activity and building a new Crossword restarts the app from the saved
		// files.
		c.play.top().finish();
		c.run("wait 5");
		Crossword again = new Crossword(true);
		// 10 - (3-1) + 5
		assertEquals(13, again.app().gCrossPower);
		assertEquals(21, again.app().getPartnerData().getFriendly(0));
		assertEquals(1, again.app().getPartnerData().getUsedSkillCount());
	}
}
