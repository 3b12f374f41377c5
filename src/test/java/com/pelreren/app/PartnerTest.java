/*
 * Tests the member edition's partner screen with Crossword, seeding save files (parD, parS, sysP,
 * sysS, shBook0) as text built by the small formatters here and reading values back with r.saved
 * after each action. openPartner walks from the menu into the screen; dialogText, statusMessage
 * and unlocked read private widget state through Peek. The tests cover the talk counter and status
 * lines, the skill text, level-up cost and its checks, partner change with its saves and the
 * screens that follow, and the unlock counts. tearDown calls Crossword.end() after every test.
 */
package com.pelreren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.menu.PartnerSelectFrame;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * パートナー画面（製品版）：状態、スキル説明、レベルアップ、パートナー変更。
 * 各テストは用意したセーブデータから始め、画面を target/play/partner_*.png に残す。
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

	/** parD：キャラごとに レベル, スキルレベル, 親密度, 選択回数 */
	private static String parD(String... rows) {
		// Rows are written with commas and become tab-separated lines, each ending with a newline:
		// parD("4,1,20,0", "1,0,0,0") gives "4\t1\t20\t0\n1\t0\t0\t0\n".
		return String.join("\n", rows).replace(',', '\t') + "\n";
	}

	/** parS：1 選択中のキャラ, 2 クロスパワー, 3 スキル使用, 4 会話, 5 交代 */
	private static String parS(int chara, int cp, int talks, int changes) {
		// Six lines; the first is always 1 and the fourth, skill uses, always 0. parS(0, 500, 99,
		// 0) gives 1, 0, 500, 0, 99, 0.
		return "1\n" + chara + "\n" + cp + "\n0\n" + talks + "\n" + changes + "\n";
	}

	/** sysP：4 クリアセル, 11 プラザ投稿数 */
	private static String sysP(int cells, int plaza) {
		// Eighteen tab-separated fields, all 0 except index 4 and index 11.
		return "0\t0\t0\t0\t" + cells + "\t0\t0\t0\t0\t0\t0\t" + plaza + "\t0\t0\t0\t0\t0\t0\n";
	}

	/** メニューのパートナーボタン（4 番、1 回目で選択、2 回目で決定） */
	private static Crossword openPartner(Object... files) throws Exception {
		Crossword r = new Crossword(true, files);
		// Two taps on the same button, then 60 waits before checking the phase.
		r.run("tap 120 488;wait 10;tap 120 488;wait 60");
		assertTrue(r.phase() instanceof PhasePartner);
		return r;
	}

	private static String dialogText(Crossword r) throws Exception {
		// Peek.get takes String from the return type, so a field of another type fails here with a
		// ClassCastException.
		return Peek.get(Peek.get(r.phase(), "mDialog"), "mText");
	}

	private static String statusMessage(Crossword r) throws Exception {
		return Peek.get(Peek.get(Peek.get(r.phase(), "mStatusWindow"), "mMessageWindow"), "mMessage");
	}

	@After
	public void tearDown() {
		Crossword.end();
	}

	/** 訪れるたびに会話回数が数えられ保存され（100 回で実績 9）、親密度の挨拶の後、待つとレベル・パワー・スキルの台詞が出る */
	@Test
	public void statusCountsTheTalkAndSpeaksByLevelPowerAndSkill() throws Exception {
		Crossword r = openPartner("parD.inf", parD("4,1,20,0", "1,0,0,0", "1,0,0,0", "1,0,0,0"),
				"parS.inf", parS(0, 500, 99, 0));
		r.run("shot partner_status");
		// Opening the screen counts one talk, so the seeded 99 becomes 100, and reaching 100 sets
		// achievement 9 in rsl.inf.
		assertEquals(100, r.saved("parS.inf", 4, 0));
		assertEquals(1, r.saved("rsl.inf", 9, 0));
		// 親密度 20 は (20+9)/10 = 2 行目
		assertEquals(Peek.cell(r.core(), "db_partner", 2, 0), statusMessage(r));
		// After 640 waits the greeting has given way to an idle line.
		r.run("wait 640;shot partner_idle");
		// レベル 4 は 5 行目、パワー 500 は 11 行目、スキル 1 は 13 行目、他は 16-19 行目
		List<String> lines = Arrays.asList(Peek.cell(r.core(), "db_partner", 5, 0), Peek.cell(r.core(), "db_partner", 11, 0),
				Peek.cell(r.core(), "db_partner", 13, 0), Peek.cell(r.core(), "db_partner", 16, 0), Peek.cell(r.core(), "db_partner", 17, 0),
				Peek.cell(r.core(), "db_partner", 18, 0), Peek.cell(r.core(), "db_partner", 19, 0));
		// The message argument prints the line actually shown if the check fails.
		assertTrue(statusMessage(r), lines.contains(statusMessage(r)));
	}

	/** スキル説明：スキルレベル 1 以上のパートナーは 23 行目の説明をダイアログに出す */
	@Test
	public void skillButtonShowsTheSkillText() throws Exception {
		// Partner 1 is selected (parS chara 1) with skill level 1 in parD row 1, and sysP carries
		// 100 clear cells.
		Crossword r = openPartner("parD.inf", parD("1,0,0,0", "2,1,0,0", "1,0,0,0", "1,0,0,0"),
				"parS.inf", parS(1, 0, 0, 0), "sysP.inf", sysP(100, 0));
		r.run("tap 112 232;wait 10;tap 112 232;wait 30;shot partner_skill");
		assertTrue(((Dialog) Peek.get(r.phase(), "mDialog")).isShow());
		// The text for partner 1 is expected in column 1 of row 23, not column 0.
		assertEquals(Peek.cell(r.core(), "db_partner", 23, 1), dialogText(r));
	}

	/** レベルアップ：確認して、表の費用を払い、レベルと（表が言えば）スキルレベルを上げて保存し、星を飛ばす */
	@Test
	public void levelUpPaysTheCostAndRaisesLevelAndSkill() throws Exception {
		Crossword r = openPartner("parD.inf", parD("4,1,20,0", "1,0,0,0", "1,0,0,0", "1,0,0,0"),
				"parS.inf", parS(0, 500, 0, 0));
		// Select and press level-up, screenshot the confirmation, then accept it at 204 540.
		r.run("tap 320 232;wait 10;tap 320 232;wait 30;shot partner_levelup_confirm;tap 204 540");
		// 確認が閉じてから星が 12 フレーム飛ぶ
		int stars = 0, first = -1;
		// Samples the effect list once per frame for 30 frames, keeping the peak size and the
		// first frame that has any effect; a screenshot is taken three frames after that one.
		for (int i = 0; i < 30; i++) {
			r.run("wait 1");
			int now = ((List<?>) Peek.get(Peek.get(r.phase(), "mEffectManager"), "mEffectList")).size();
			stars = Math.max(stars, now);
			first = (first < 0 && now > 0) ? i : first;
			if (first >= 0 && i == first + 3) {
				r.run("shot partner_levelup_stars");
			}
		}
		// At the peak four stars are in flight together.
		assertEquals(4, stars);
		r.run("shot partner_levelup");
		// レベル 4 の行（3 行目）：費用 30、親密度 5 以上、スキルレベルも上がる
		assertEquals(5, r.saved("parD.inf", 0, 0));
		assertEquals(2, r.saved("parD.inf", 0, 1));
		assertEquals(470, r.saved("parS.inf", 2, 0));
		String text = dialogText(r);
		assertTrue(text, text.contains("クロスパワーが30消費されました。"));
		assertTrue(text, text.contains(String.format(Peek.cell(r.core(), "db_partner", 20, 0), 5)));
		assertTrue(text, text.contains(String.format(Peek.cell(r.core(), "db_partner", 21, 0), 2)));
		// After closing the result, the app's in-memory fields must match the saved values.
		r.run("tap 320 540;wait 30;shot partner_after_levelup");
		assertEquals(5, r.app().gPartnerLevel);
		assertEquals(470, r.app().gCrossPower);
	}

	/** レベルアップの判定：パワー不足（親密度より先）、親密度不足、ちょうどで成功（スキルは据え置きの行）、最大レベル */
	@Test
	public void levelUpChecksPowerThenFriendlinessThenTheTop() throws Exception {
		// Level 3 with friendliness 2 and CP 19: the level-3 row asks for 20 CP and friendliness
		// 3, so both checks fail and power must be reported first.
		Crossword r = openPartner("parD.inf", parD("3,1,2,0", "1,0,0,0", "1,0,0,0", "1,0,0,0"),
				"parS.inf", parS(0, 19, 0, 0));
		// Repeats the second tap on level-up, accepts the confirmation and waits; the first tap
		// below selects the button once.
		String tryLevelUp = "tap 320 232;wait 30;tap 204 540;wait 40";
		r.run("tap 320 232;wait 10;" + tryLevelUp);
		// レベル 3 の行（2 行目）：費用 20、親密度 3
		assertTrue(dialogText(r), dialogText(r).contains("あと1パワー必要"));
		r.run("tap 320 540;wait 30");
		// Both the partner data and the app field are set, to exactly the cost of 20.
		r.app().getPartnerData().setCrossPower(20);
		r.app().gCrossPower = 20;
		r.run(tryLevelUp);
		// Power is now enough, so the friendliness refusal (db_dialog row 3) shows and the saved
		// level stays 3.
		assertEquals(Peek.cell(r.core(), "db_dialog", 3, 0), dialogText(r));
		assertEquals(3, r.saved("parD.inf", 0, 0));
		r.run("tap 320 540;wait 30");
		// Friendliness 2 + 1 = 3 meets the bound exactly: level becomes 4, skill level stays 1 and
		// CP 20 - 20 = 0.
		r.app().getPartnerData().addFriendly(0, 1);
		r.run(tryLevelUp);
		assertEquals(4, r.saved("parD.inf", 0, 0));
		assertEquals(1, r.saved("parD.inf", 0, 1));
		assertEquals(0, r.saved("parS.inf", 2, 0));
		r.run("tap 320 540;wait 30");
		// Only the app field is set to the top; parD keeps level 4, and the refusal is db_dialog
		// row 4.
		r.app().gPartnerLevel = PartnerData.LEVEL_MAX;
		r.run(tryLevelUp);
		assertEquals(Peek.cell(r.core(), "db_dialog", 4, 0), dialogText(r));
		assertEquals(4, r.saved("parD.inf", 0, 0));
	}

	/**
	 * パートナー変更：解放済みの相手を選ぶと交代の演出のあと、前の相棒の親密度が 10 下がり、交代と選択の回数
	 * （10 回で実績 10 と 21-24）が保存され、メニューとパズル画面が新しい相棒になる
	 */
	@Test
	public void changePartnerSavesAndTheMenuAndPuzzleUseTheNewOne() throws Exception {
		// 本棚にお試し問題。クリアセル 150 で 2 人目が解放済み
		Crossword r = openPartner("parD.inf", parD("1,0,20,0", "1,0,0,9", "1,0,0,0", "1,0,0,0"),
				"parS.inf", parS(0, 0, 0, 9), "sysP.inf", sysP(150, 0),
				"shBook0.inf", Crossword.book(999, new int[] { -1, -1, -1, -1 }, -1, null));
		// Two taps on 528 232 open the change window.
		r.run("tap 528 232;wait 10;tap 528 232;wait 40;shot partner_change");
		// Selects the slot at 120 400 and taps 120 368; the 20 and 100 waits cover the change
		// animation and its screenshots.
		r.run("tap 120 400;wait 40;tap 120 368;wait 20;shot partner_change_anime;wait 100;shot partner_changed");
		// Partner 1 is selected; changes 9 to 10; the old partner's friendliness 20 - 10 = 10;
		// partner 1's selection count 9 to 10; the tenth change sets achievements 10 and 22.
		assertEquals(1, r.saved("parS.inf", 1, 0));
		assertEquals(10, r.saved("parS.inf", 5, 0));
		assertEquals(10, r.saved("parD.inf", 0, 2));
		assertEquals(10, r.saved("parD.inf", 1, 3));
		assertEquals(1, r.saved("rsl.inf", 10, 0));
		assertEquals(1, r.saved("rsl.inf", 22, 0));
		// 状態画面、メニューへ
		r.run("tap 112 708;wait 30;shot partner_status_after_change;tap 112 708;wait 60;shot partner_menu_after_change");
		assertTrue(r.phase() instanceof PhaseMenu);
		assertEquals(1, r.app().gPartnerCharId);
		// 問題集 → 体験版の本 → あそぶ → 1 問目
		r.run("tap 328 120;wait 10;tap 328 120;wait 60;tap 104 330;wait 30;tap 104 360;wait 40;tap 316 374;wait 60");
		// The puzzle must open with the new partner without any further setup.
		r.run("tap 300 209;wait 30;tap 300 209;wait 90;shot partner_puzzle_after_change");
		assertTrue(r.phase() instanceof PhasePuzzle);
	}

	/** 解放条件はちょうどの数で開く（クリアセル 100、投稿 10、起動 30）。交代で下がる親密度は 0 で止まり、新しい相棒のは変わらない */
	@Test
	public void partnersUnlockAtTheirCountsAndFriendlinessStopsAtZero() throws Exception {
		// 起動回数は起動時に 1 増えて 29
		Crossword r = openPartner("parD.inf", parD("1,0,5,0", "1,0,0,0", "1,0,7,0", "1,0,0,0"),
				"parS.inf", parS(0, 0, 0, 0), "sysS.inf", "0\t28\t0\t0\n", "sysP.inf", sysP(99, 9));
		r.run("tap 528 232;wait 10;tap 528 232;wait 40");
		assertArrayEquals(new boolean[] {false, false, false}, unlocked(r));
		r.run("tap 120 400;wait 40;tap 120 368;wait 40;shot partner_change_locked");
		assertEquals(Peek.cell(r.core(), "db_partner_change", 4, 0),
				Peek.get(Peek.get(Peek.get(r.phase(), "mPartnerChangeWindow"), "mMessageWindow"), "mMessage"));
		// Choosing a locked slot shows row 4 and keeps partner 0.
		assertEquals(0, r.saved("parS.inf", 1, 0));
		r.run("tap 112 708;wait 30");
		// Brings each count to its exact threshold: 100 cells, 10 posts, 30 launches.
		r.app().getSystemData().addClearCellCount(1);
		r.app().getSystemData().setPlazaCount(10);
		r.app().getSystemData().addAppPlayCount();
		// Reopening the window reads the counts again.
		r.run("tap 528 232;wait 40");
		assertArrayEquals(new boolean[] {true, true, true}, unlocked(r));
		r.run("tap 320 400;wait 40;tap 320 368;wait 120");
		assertEquals(2, r.saved("parS.inf", 1, 0));
		// The old partner's friendliness 5 - 10 stops at 0; partner 2 keeps 7.
		assertEquals(0, r.saved("parD.inf", 0, 2));
		assertEquals(7, r.saved("parD.inf", 2, 2));
	}

	/** 変更画面の 3 つの枠（キャラ 1, 2, 3）が解放済みか */
	private static boolean[] unlocked(Crossword r) throws Exception {
		PartnerSelectFrame[] frames = Peek.get(Peek.get(r.phase(), "mPartnerChangeWindow"), "mSelectFrame");
		boolean[] open = new boolean[frames.length];
		for (int i = 0; i < frames.length; i++) {
			// Checks the frames are in chara order 1, 2, 3, so index i stands for chara i + 1.
			assertEquals(i + 1, frames[i].getCharaIdx());
			open[i] = frames[i].isUnlock();
		}
		return open;
	}
}
