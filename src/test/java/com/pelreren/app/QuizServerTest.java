/*
 * Drives the member build of the game under Robolectric against a local QuizStandIn server
 * process. It checks the weekly issue lookup and download, the back-number list, deleting a shelf
 * book, and clear reporting. Each test seeds the app files directory and points the game at the
 * server through startGame. It then advances frames with play, polls with until, and reads phases,
 * dialogs and windows through Probe and Peek. Assertions check both in-memory app data and the raw
 * files the game writes, whose byte offsets follow the layout that record builds. The server's
 * request log shows how many calls each action made.
 */
package com.pelreren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.book.BackNumberDownloadList;
import com.pelreren.app.tools.Db;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 正規版のクイズサーバ通信（最新号・バックナンバー・削除・クリア送信）を、テストが起動した
 * サーバの代役に対して、ゲームを触って確かめる。画面は target/play/net_*.png に残る。
 */
@RunWith(RobolectricTestRunner.class)
public class QuizServerTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private QuizStandIn mServer = null;
	private Play mPlay = null;
	/**
	 * Files written here before startGame are what the game finds at launch, and assertions later
	 * read back what it saved.
	 */
	private final File mFiles = RuntimeEnvironment.getApplication().getFilesDir();

	@After
	public void tearDown() throws Exception {
		// The membership flag and the host property are process-wide, so they are reset for the
		// next test; the server process is stopped only if a test created one.
		GoogleSubscriptions.setMember(false);
		System.clearProperty("quiz.host");
		if (mServer != null) {
			mServer.stop();
		}
	}

	// ---- 最新号（週フラグ） ----

	/** ロードで今週の号を問い合わせて rl.inf に保存し、メニューの最新号ボタンでもう一度問い合わせて最新号画面を開く */
	@Test
	public void theLoadingAndTheMenuAskForThisWeeksIssue() throws Exception {
		startServer(new File("stubs/books"));
		startGame(mServer.url());
		until("the title", () -> phase() instanceof PhaseTitle);
		assertTrue(new File(mFiles, "rl.inf").exists());
		assertEquals(4, app().getRallyData().getBookNumber());
		assertTrue(app().getRallyData().getBookName().startsWith("第4号"));
		// Loading alone makes exactly one flag.php request; the menu button asks again instead of
		// reusing that answer, so the count reaches 2 below.
		assertEquals(1, mServer.requests("flag.php").size());
		toMenu();
		play("tap 120 120");
		until("the rally screen", () -> phase() instanceof PhaseRally);
		play("wait 20;shot net_weekly_rally");
		assertEquals(2, mServer.requests("flag.php").size());
	}

	/** サーバがなければ、ロードはエラーのダイアログを出し、OK でタイトルへ進む */
	@Test
	public void withoutTheServerTheLoadingShowsTheErrorAndGoesOnToTheTitle() throws Exception {
		// freePort returns a port that was free when checked, so nothing listens there and the
		// lookup fails.
		startGame("http://127.0.0.1:" + QuizStandIn.freePort() + "/");
		until("the error dialog", () -> dialog() != null);
		play("wait 20;shot net_weekly_error");
		assertTrue(dialog().contains("最新号の情報を"));
		// The error dialog appears while the game is still in the loading phase, and OK must still
		// lead on to the title without saving rl.inf.
		assertTrue(phase() instanceof PhaseLoading);
		play("tap 320 540");
		until("the title", () -> phase() instanceof PhaseTitle);
		assertFalse(new File(mFiles, "rl.inf").exists());
	}

	// ---- 最新号のダウンロード ----

	/** いいえでメニューへ、失敗はダイアログの後にやり直せ、はいで号を落として本の画面へ。次からは本の画面へ直行 */
	@Test
	public void thisWeeksIssueIsDownloadedAndThenOpensTheBook() throws Exception {
		startServer(new File("stubs/books"));
		// sysP.inf is seeded before launch; after one download the download count is expected to
		// read 5.
		write("sysP.inf", "0\t0\t4\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\n".getBytes());
		startGame(mServer.url());
		toMenu();
		play("tap 120 120");
		until("the rally screen", () -> phase() instanceof PhaseRally);
		play("wait 20;tap 360 815");
		until("the menu", () -> phase() instanceof PhaseMenu);
		play("wait 30;tap 120 120");
		until("the rally screen", () -> phase() instanceof PhaseRally);
		// With the server stopped the next download fails, and no partial quiz_4.dat may be left
		// behind.
		mServer.stop();
		play("wait 20;tap 360 683");
		until("the error dialog", () -> dialog() != null);
		play("wait 20;shot net_rally_error");
		assertTrue(dialog().contains("ダウンロードに失敗しました。"));
		assertFalse(new File(mFiles, "quiz_4.dat").exists());
		// The port is fixed when QuizStandIn is built, so the restarted server answers at the
		// address the game already holds.
		mServer.start();
		play("tap 320 540;wait 30;tap 360 683");
		until("the book screen", () -> phase() instanceof PhaseBook);
		play("wait 30;shot net_rally_book");
		// The saved issue must match the server's bytes exactly.
		assertArrayEquals(mServer.book(4), Files.readAllBytes(new File(mFiles, "quiz_4.dat").toPath()));
		assertTrue(app().gIsPlayRally);
		assertEquals(2, app().getRallyData().getBookData().puzzleCount);
		// Byte 10 is the puzzle-count field in the record layout (two shorts, two bytes and an int
		// come first), matching puzzleCount 2.
		assertEquals(2, Files.readAllBytes(new File(mFiles, "rl.inf").toPath())[10]);
		assertEquals(5, app().getSystemData().getDownloadCount());
		assertTrue(app().getResultData().isOpenResults(14));
		play("tap 110 700");
		until("the menu", () -> phase() instanceof PhaseMenu);
		play("wait 30;tap 120 120");
		until("the book screen", () -> phase() instanceof PhaseBook);
		// A single quiz.php request across both visits shows the second visit opened the book from
		// the saved file.
		assertEquals(1, mServer.requests("quiz.php").size());
	}

	/** 配信中の号がなければメニューがそう言い、問い合わせに失敗すればそう言って、メニューに戻る */
	@Test
	public void withoutAnIssueTheMenuSaysSo() throws Exception {
		startServer(QuizStandIn.books(mTmp.newFolder("books"), 1, "2020/01/06"));
		startGame(mServer.url());
		toMenu();
		play("tap 120 120");
		until("the dialog", () -> dialog() != null);
		play("wait 20;shot net_rally_none");
		assertTrue(dialog().contains("最新号は\n配信されていません"));
		assertFalse(app().getRallyData().isHaveData());
		play("tap 320 540");
		until("the dialog to close", () -> dialog() == null);
		// With the server gone, the same button now gives the lookup-error text instead, and the
		// game stays on the menu.
		mServer.stop();
		play("wait 5;tap 120 120");
		until("the error dialog", () -> dialog() != null);
		assertTrue(dialog().contains("最新号の情報を"));
		play("wait 20;tap 320 540");
		until("the dialog to close", () -> dialog() == null);
		assertTrue(phase() instanceof PhaseMenu);
	}

	// ---- バックナンバー ----

	/**
	 * 検索ボタンの条件で一覧を問い合わせ、5 冊ずつ状態とメダルを見せてめくれる。選んだ号は空きの先頭の棚へ。
	 * 持っている号や棚がいっぱいならそう言うだけ。一覧の失敗はダイアログの後に選び直せる。
	 */
	@Test
	public void backNumbersAreListedPagedAndDownloaded() throws Exception {
		// players.txt has to exist in the data folder before the server starts, so this test
		// builds the server directly instead of calling startServer.
		File data = mTmp.newFolder("data");
		// 第1号は大会中に全問、第2号は途中まで、第3号は大会の後に全問解いた
		Files.write(new File(data, "players.txt").toPath(),
				"player1\t1\t7\t7\t0\t1000\nplayer1\t2\t1\t0\t0\t0\nplayer1\t3\t7\t0\t0\t1000\n".getBytes());
		mServer = new QuizStandIn(QuizStandIn.books(mTmp.newFolder("books"), 7, null), data);
		mServer.start();
		write("net_uid.dat", "player1".getBytes());
		// Books 3 and 1 go into the first two shelf records with pause -1, meaning no pause data.
		write("shBook1.inf", record(mServer.book(3), 3, -1));
		write("shBook2.inf", record(mServer.book(1), 1, -1));
		startGame(mServer.url());
		toBookShelf();
		play("tap 450 640;wait 20");
		// The server is stopped after the search screen opens, so the first list request fails and
		// brings up the error dialog.
		mServer.stop();
		play("tap 316 284");
		until("the error dialog", () -> dialog() != null);
		assertTrue(dialog().contains("ダウンロードリストを"));
		mServer.start();
		play("wait 20;tap 320 540;wait 30;tap 316 484");
		// The list is read only after the crit=2 request has been logged and page 0 shows; until
		// then list returns null.
		until("the list", () -> !mServer.requests("crit=2").isEmpty() && list(0) != null && page() == 0);
		assertEquals(2, list(0).id);
		assertEquals(4, list(0).upDateBook);
		play("wait 20;tap 110 700;wait 30;tap 316 284");
		until("the list", () -> !mServer.requests("crit=0").isEmpty() && list(5) != null);
		play("wait 20;shot net_bn_list");
		// 第6..1号。持っている第3号・第1号は状態「所持」、全問クリアの印とメダル（大会後に解いた 3、大会中に解いた 1）
		assertEquals(6, list(0).id);
		assertEquals(1 | 8, list(3).upDateBook);
		assertEquals(3, list(3).medal);
		assertEquals(1 | 8, list(5).upDateBook);
		assertEquals(1, list(5).medal);
		play("tap 588 412;wait 20;shot net_bn_list_page2");
		assertEquals(1, page());
		play("flick 400 400 -200 0;wait 20");
		assertEquals(0, page());
		play("tap 316 472;wait 5");
		assertEquals("この号はもう\n本棚にありますよ。", message());
		play("tap 316 472;wait 20");
		play("tap 316 256;wait 5;tap 316 256");
		until("the download", () -> new File(mFiles, "quiz_6.dat").exists());
		play("wait 20;shot net_bn_downloaded;tap 316 328;wait 5;tap 316 328");
		until("the download", () -> new File(mFiles, "quiz_5.dat").exists());
		play("wait 20;tap 316 400;wait 5");
		assertTrue(message().startsWith("本棚がいっぱいです。"));
		play("tap 316 400;wait 20");
		// query returns the whole key=value token, so the two downloads are compared in order as
		// qn=6 then qn=5.
		assertEquals(Arrays.asList("qn=6", "qn=5"), Arrays.asList(query("quiz.php", 0, "qn"), query("quiz.php", 1, "qn")));
		assertEquals(2, mServer.requests("quiz.php").size());
		assertEquals(6, app().getShelfData().getBookData(3).uniqueId);
		assertEquals(5, app().getShelfData().getBookData(4).uniqueId);
		// Byte 1 is the low byte of the big-endian id short at the start of each record, so the
		// new record belongs to book 6.
		assertEquals(6, Files.readAllBytes(new File(mFiles, "shBook3.inf").toPath())[1]);
		// Only the two completed downloads count; the taps refused as owned or full send no
		// request.
		assertEquals(2, app().getSystemData().getDownloadCount());
		// Coming back to the shelf with every slot used shows the full-shelf message again.
		play("tap 110 700;wait 30;tap 91 183;wait 30;tap 450 640;wait 10;shot net_bn_full");
		assertTrue(message().startsWith("本棚がいっぱいです。"));
	}

	// ---- 削除 ----

	/** 削除で「いいえ」なら何もせず、「はい」で号のファイルと棚を消し、後ろの本を詰める */
	@Test
	public void deleteRemovesTheFileAndTheShelfSlot() throws Exception {
		startServer(new File("stubs/books"));
		write("shBook1.inf", record(mServer.book(1), 1, -1));
		write("quiz_1.dat", mServer.book(1));
		write("shBook2.inf", record(mServer.book(2), 2, -1));
		write("quiz_2.dat", mServer.book(2));
		startGame(mServer.url());
		toBookShelf();
		play("tap 208 334;wait 5;tap 208 334;wait 30;tap 316 490");
		until("the question", () -> dialog() != null);
		// The first delete question is answered with the other button, so quiz_1.dat must still
		// exist.
		play("wait 20;tap 436 540;wait 30");
		assertTrue(new File(mFiles, "quiz_1.dat").exists());
		play("tap 316 490");
		until("the question", () -> dialog() != null);
		play("wait 20;shot net_delete_ask;tap 204 540");
		// The test waits for the file itself to vanish, since answering yes is what starts the
		// deletion.
		until("the delete", () -> !new File(mFiles, "quiz_1.dat").exists());
		play("wait 20;shot net_deleted");
		assertTrue(new File(mFiles, "quiz_2.dat").exists());
		assertFalse(new File(mFiles, "shBook2.inf").exists());
		// Book 2 has moved up into the first record, whose id low byte is now 2, and its old
		// shBook2.inf is gone.
		assertEquals(2, Files.readAllBytes(new File(mFiles, "shBook1.inf").toPath())[1]);
		assertEquals(2, app().getShelfData().getBookNum());
		assertTrue(message().startsWith("削除しました。"));
	}

	// ---- クリア送信 ----

	/** 大会の号の初めての 100% を送り（clear.php, rally）、返った印で送信済みにし、全問そろえば号をクリアと数える */
	@Test
	public void aRallyClearIsReportedAndCountsTheBookWhenAllAreRecorded() throws Exception {
		File data = mTmp.newFolder("data");
		Files.write(new File(data, "players.txt").toPath(), "player1\t4\t2\t2\t0\t0\n".getBytes());
		mServer = new QuizStandIn(new File("stubs/books"), data);
		mServer.start();
		write("net_uid.dat", "player1".getBytes());
		write("quiz_4.dat", mServer.book(4));
		ByteArrayOutputStream rl = new ByteArrayOutputStream();
		// pause 0 copies the first puzzle's answers into its pause data, so solveFirstPuzzle
		// scores it at 100%.
		rl.write(record(mServer.book(4), 4, 0));
		// The name is padded or cut to exactly 7 bytes and followed by two 16-character text
		// fields, completing the rally record after the shelf-style part.
		rl.write(Arrays.copyOf("第4号".getBytes(), 7));
		rl.write("2026/01/05 00:002026/01/11 23:59".getBytes());
		write("rl.inf", rl.toByteArray());
		startGame(mServer.url());
		toMenu();
		play("tap 120 120");
		until("the book screen", () -> phase() instanceof PhaseBook);
		play("wait 30");
		solveFirstPuzzle();
		// Waiting for puzzle 0's upload flag ensures the server's reply has been applied before
		// anything is checked.
		until("the reply", () -> app().getSystemData().isUploadPuzzle(4, 0));
		assertEquals(1, mServer.requests("clear.php").size());
		assertTrue(mServer.requests("clear.php").get(0).contains("qn=4&pz=1&mode=rally"));
		// After a single request puzzle 1 is also flagged as uploaded, so the reply's flags cover
		// the whole book, and the book counts as cleared.
		assertTrue(app().getSystemData().isUploadPuzzle(4, 1));
		assertEquals(2, app().getSystemData().getPlazaCount());
		assertEquals(1, app().getSystemData().getClearBookCount());
		assertEquals(1, new Db(Probe.core(mPlay.top()), Files.readAllBytes(new File(mFiles, "sysP.inf").toPath())).getInt(0, 3));
		assertTrue(app().getRallyData().isClearFlag());
		// Byte 12 is the first of the eight bytes that record sets to -1, and it now holds 100.
		assertEquals(100, Files.readAllBytes(new File(mFiles, "rl.inf").toPath())[12]);
		play("wait 200;shot net_clear_rally;tap 320 480");
		until("the book screen", () -> phase() instanceof PhaseBook);
		play("wait 30;shot net_clear_rally_list");
	}

	/** 送信に失敗すればダイアログを出し、OK でクリアを手元にだけ保存して本の画面へ進む */
	@Test
	public void aFailedClearUploadKeepsTheClear() throws Exception {
		startServer(new File("stubs/books"));
		write("shBook1.inf", record(mServer.book(1), 1, 0));
		write("quiz_1.dat", mServer.book(1));
		startGame(mServer.url());
		toBookShelf();
		play("tap 208 334;wait 5;tap 208 334;wait 30;tap 316 374;wait 30");
		// The server is stopped only after the puzzle opens, so loading succeeds and only the
		// clear upload fails.
		mServer.stop();
		solveFirstPuzzle();
		until("the error dialog", () -> dialog() != null);
		play("wait 20;shot net_clear_error");
		assertTrue(dialog().contains("クリア情報を"));
		play("tap 320 540");
		until("the book screen", () -> phase() instanceof PhaseBook);
		// The 100 is still saved locally in the shelf record, but the puzzle is not flagged as
		// uploaded and the plaza count stays 0.
		assertEquals(100, Files.readAllBytes(new File(mFiles, "shBook1.inf").toPath())[12]);
		assertFalse(app().getSystemData().isUploadPuzzle(1, 0));
		assertEquals(0, app().getSystemData().getPlazaCount());
	}

	// ---- 下回り ----

	private void startServer(File books) throws Exception {
		// Each call makes a fresh data folder, so no player records exist.
		mServer = new QuizStandIn(books, mTmp.newFolder("data"));
		mServer.start();
	}

	/** 正規版にして、ゲームをサーバ（の代役）へ向けて起動する */
	private void startGame(String host) {
		// Both settings are made before the game starts, so the launch sees this address and
		// member status.
		System.setProperty("quiz.host", host);
		GoogleSubscriptions.setMember(true);
		mPlay = new Play();
		// Real-time pacing is turned off; until still sleeps between frames so that server
		// replies, which arrive in real time, can land.
		mPlay.setRealTime(false);
		mPlay.start();
	}

	private void toMenu() throws Exception {
		until("the title", () -> phase() instanceof PhaseTitle);
		play("wait 30;tap 320 700");
		until("the menu", () -> phase() instanceof PhaseMenu);
		play("wait 20");
	}

	private void toBookShelf() throws Exception {
		toMenu();
		play("tap 328 120;wait 5;tap 328 120");
		until("the book screen", () -> phase() instanceof PhaseBook);
		play("wait 30");
	}

	/** 問題一覧の 1 問目を開き（中断データに答えを用意してある）、採点する */
	private void solveFirstPuzzle() throws Exception {
		play("tap 320 210;wait 5;tap 320 210");
		until("the puzzle", () -> phase() instanceof PhasePuzzle);
		play("wait 30;tap 560 75");
	}

	private void play(String lines) throws Exception {
		// Each semicolon-separated command runs in order, so one string can script several taps,
		// waits and screenshots.
		for (String line : lines.split(";")) {
			mPlay.run(line);
		}
	}

	/** 条件がそろうまで 1 フレームずつ進める（サーバの返事は実時間で届く） */
	private void until(String what, BooleanSupplier done) throws Exception {
		// The check runs before each frame, so a condition that already holds costs no frame.
		// After 900 frames with 2 ms sleeps, at least about 1.8 s, the test fails with the
		// description.
		for (int i = 0; i < 900; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			mPlay.run("wait 1");
			Thread.sleep(2);
		}
		fail("waited in vain for " + what);
	}

	private com.pelreren.fw.PhaseBase phase() {
		return Probe.phase(mPlay.top());
	}

	private AppMain app() {
		return Probe.core(mPlay.top()).getApp();
	}

	/** 出ているダイアログの文、なければ null */
	private String dialog() {
		// A dialog that exists but is hidden counts as none, so until can wait for a dialog to
		// close.
		Dialog d = (Dialog) Peek.get(phase(), "mDialog");
		return (d != null && d.isShow()) ? (String) Peek.get(d, "mText") : null;
	}

	/** 本の画面の司書の言葉 */
	private String message() {
		return (String) Peek.get(Peek.get(phase(), "mMessageWindow"), "mMessage");
	}

	private BackNumberDownloadList list(int i) {
		try {
			return ((com.pelreren.app.component.book.BackNumberDownloadListWindow) Peek.get(phase(), "mDlListWindow")).getDlList(i);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private int page() {
		return (Integer) Peek.get(Peek.get(phase(), "mDlListWindow"), "mPage");
	}

	/** n 番目の name の要求の、key=値 */
	private String query(String name, int n, String key) {
		// The logged line is split at ?, & and spaces, and the whole matching token, such as qn=6,
		// is returned, or null if none matches; get(n) throws if fewer than n+1 requests were
		// logged.
		for (String kv : mServer.requests(name).get(n).split("[?& ]")) {
			if (kv.startsWith(key + "=")) {
				return kv;
			}
		}
		return null;
	}

	private void write(String name, byte[] data) throws Exception {
		Files.write(new File(mFiles, name).toPath(), data);
	}

	/**
	 * 棚・大会の 1 冊の記録（ShelfData / RallyData の並び）。pause >= 0 ならその問題の中断データに答えを入れておく。
	 */
	private static byte[] record(byte[] quiz, int id, int pause) throws Exception {
		// The puzzle count is bytes 2 and 3 of the issue read as a big-endian number, minus one.
		int count = ((quiz[2] & 0xff) << 8 | (quiz[3] & 0xff)) - 1;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(id);
		out.writeShort(2026);
		out.writeByte(1);
		out.writeByte(1);
		out.writeInt(0);
		// Byte 10 holds the count and byte 11 the pause index, with -1 meaning none.
		out.writeByte(count);
		out.writeByte(pause);
		for (int i = 0; i < 8; i++) {
			out.writeByte(-1);
		}
		for (int i = 0; i < 8; i++) {
			// Each existing puzzle gets 0 and each slot beyond the count gets -1; a count of 2
			// gives 0, 0 and six -1 bytes.
			out.writeByte(i < count ? 0 : -1);
		}
		out.write(new byte[144]);
		byte[] marks = new byte[144];
		if (pause >= 0) {
			// This finds the paused puzzle: skip a 6-byte header plus 2 bytes per puzzle, then add
			// the big-endian lengths of the earlier puzzles. With count 2, pause 1 and a first
			// length of 100, at = 6 + 4 + 100 = 110.
			int at = 6 + 2 * count;
			for (int i = 0; i < pause; i++) {
				at += (quiz[6 + 2 * i] & 0xff) << 8 | (quiz[7 + 2 * i] & 0xff);
			}
			// The two bytes at at multiply to the cell count; the answers copied start past a
			// 6-byte header and 2 bytes per cell.
			int cells = quiz[at] * quiz[at + 1];
			System.arraycopy(quiz, at + 6 + 2 * cells, marks, 0, cells);
		}
		// Only the first cells bytes are filled, and the rest of the 144 stay zero.
		out.write(marks);
		out.writeInt(0);
		return bytes.toByteArray();
	}
}
