/*
 * Helper that plays the app through a Play script. The constructor writes the given save files,
 * sets the subscription flag and runs past the title. Later calls tap screen coordinates to reach
 * the puzzle list and the board, pick words and type them on the kana keyboard. Board state is
 * read back from the puzzle's mMark and mAns arrays and turned into kana with the same numbering
 * as ALL. end() must follow any run built with full, since it resets the flag and the quiz.host
 * property, which outlive the test.
 */
package com.pelreren.app;

import com.pelreren.app.component.puzzle.Puzzle;
import com.pelreren.fw.Core;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;

import org.robolectric.RuntimeEnvironment;

/**
 * テスト用：お試し問題（otamesi.dat）を解く。用意したセーブデータから起動し、タイトルから問題一覧・盤面へ進み、
 * 盤面のマスやキーボードを座標で触る。full なら製品版（テスト自身の setMember）、呼んだテストが end() で戻す。
 */
public class Crossword {

	/** 1 問目（5x5）の答え、# は黒マス */
	public static final String[] P1 = { "たかい#ひ", "の#かたな", "しお#こま", "いなか#つ", "#かみなり" };

	/**
	 * Kana keyboard rows in key order; _ marks an empty position, skipped when counting taps and
	 * when building ALL.
	 */
	private static final String[] ROWS = { "あいうえお", "かきくけこ", "さしすせそ", "たちつてと", "なにぬねの",
			"はひふへほ", "まみむめも", "や_ゆ_よ", "らりるれろ", "わをんー_" };
	/** 仮名の番号（WordConfig の 0..72）順の仮名 */
	private static final String ALL = String.join("", ROWS).replace("_", "") + "ヴがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽ";

	public final Play play = new Play();

	/**
	 * files は「名前, 中身（String か byte[]）」の組。files がなければ初めての起動（棚にお試し問題が入る）、
	 * あれば起動回数 1 の sysS も置いて、用意した棚が差し替えられないようにする。
	 */
	public Crossword(boolean full, Object... files) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		dir.mkdirs();
		if (files.length > 0) {
			// Written before the caller's files, so a sysS.inf passed in files replaces this one.
			Files.write(new File(dir, "sysS.inf").toPath(), "0\t1\t0\t0\n".getBytes());
		}
		for (int i = 0; i < files.length; i += 2) {
			Object o = files[i + 1];
			Files.write(new File(dir, (String) files[i]).toPath(),
					o instanceof String ? ((String) o).getBytes(StandardCharsets.UTF_8) : (byte[]) o);
		}
		GoogleSubscriptions.setMember(full);
		if (full) {
			// 最新号の問い合わせは誰もいないポートへ：ロードのエラーダイアログの OK を押す
			System.setProperty("quiz.host", "http://127.0.0.1:1/");
			play.setRealTime(true);
			play.start();
			run("wait 30");
			play.setRealTime(false);
			run("tap 320 540");
		} else {
			play.setRealTime(false);
			play.start();
		}
		run("wait 60;tap 320 700;wait 60");
	}

	public static void end() {
		GoogleSubscriptions.setMember(false);
		System.clearProperty("quiz.host");
	}

	/** 「;」区切りのスクリプト行 */
	public void run(String lines) throws Exception {
		for (String line : lines.split(";")) {
			play.run(line);
		}
	}

	public Core core() {
		return Probe.core(play.top());
	}

	public AppMain app() {
		return core().getApp();
	}

	public PhaseBase phase() {
		return Probe.phase(play.top());
	}

	public Puzzle puzzle() throws Exception {
		return Peek.get(phase(), "mPuzzle");
	}

	/** メニューから本棚へ、棚の slot 番目の本を選んで開き、「あそぶ」で問題一覧へ */
	public void toList(int slot) throws Exception {
		run("tap 328 120;wait 5;tap 328 120;wait 60");
		// Shelf slots are 104 pixels apart, e.g. slot 2 is tapped at x 308.
		int x = 100 + 104 * slot;
		run("tap " + x + " 300;wait 10;tap " + x + " 300;wait 30");
		// Trial cores take the button at y 450, full ones at y 374.
		run(core().isTrial() ? "tap 316 450;wait 30" : "tap 316 374;wait 30");
	}

	/** 問題一覧の n 番目（0 から）を開く */
	public void open(int n) throws Exception {
		run("tap 300 " + (208 + 60 * n) + ";wait 5;tap 300 " + (208 + 60 * n) + ";wait 60");
	}

	/** 盤面 size x size のマス (row, col) の中心 */
	public static String cell(int size, int row, int col) {
		// The corner moves 29 pixels up and left for each size step beyond 5, e.g. size 5 cell (0,
		// 0) is 204 505 and size 7 cell (0, 0) is 146 447.
		int x0 = 175 - (size - 5) * 29, y0 = 476 - (size - 5) * 29;
		return (x0 + 58 * col + 29) + " " + (y0 + 58 * row + 29);
	}

	/** マスからフリックして言葉を選び、その中を押してキーボードを開く */
	public void choose(int size, int row, int col, boolean across) throws Exception {
		run("flick " + cell(size, row, col) + (across ? " 60 0" : " 0 60") + ";wait 5;tap " + cell(size, row, col) + ";wait 15");
	}

	/** キーボードの行 line（あ=0 … わ=9）のキーの中心 */
	public static String key(int line) {
		return line == 9 ? "320 908" : (64 + 128 * (1 + line % 3)) + " " + (596 + 104 * (line / 3));
	}

	/** 1 文字目の枠から word を打つ行：同じ行のキーを続けて押すたびに次の仮名、濁音・半濁音は ゛゜ キー */
	public static String type(String word) {
		StringBuilder s = new StringBuilder("tap 42 428");
		int prev = -1;
		for (char k : word.toCharArray()) {
			// A voiced kana is one code point after its plain kana and a semi-voiced one two, so
			// subtracting marks gives the base kana, e.g. ぱ becomes は plus two taps of 192 908.
			int marks = "がぎぐげござじずぜぞだぢづでどばびぶべぼ".indexOf(k) >= 0 ? 1 : "ぱぴぷぺぽ".indexOf(k) >= 0 ? 2 : 0;
			k -= marks;
			for (int line = 0; line < ROWS.length; line++) {
				int v = ROWS[line].indexOf(k);
				if (v >= 0) {
					// 同じ行が続くときは → で次の枠へ
					s.append(line == prev ? ";tap 576 700" : "");
					// The number of taps equals the kana's place in its row, ignoring _, e.g. よ in
					// や_ゆ_よ takes 3.
					for (int t = ROWS[line].substring(0, v + 1).replace("_", "").length(); t > 0; t--) {
						s.append(";tap ").append(key(line));
					}
					// After a mark key, the next kana from the same row gets no arrow tap.
					prev = marks > 0 ? -1 : line;
				}
			}
			for (int m = 0; m < marks; m++) {
				s.append(";tap 192 908");
			}
		}
		return s.append(";wait 2").toString();
	}

	/** 言葉を選んで打ち、決定する */
	public void enter(int size, int row, int col, boolean across, String word) throws Exception {
		choose(size, row, col, across);
		run(type(word) + ";tap 448 908;wait 15");
	}

	/** 盤面の入力（行を / でつなぐ、空き = ・ 黒 = #） */
	public String marks() throws Exception {
		return board("mMark");
	}

	/** 盤面の mMark（入力）か mAns（答え）を仮名で読む */
	public String board(String field) throws Exception {
		byte[][] ans = Peek.get(puzzle(), "mAns");
		byte[][] b = Peek.get(puzzle(), field);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			for (int j = 0; j < b[i].length; j++) {
				// Black squares come from mAns, so they print as # whatever the read field holds.
				s.append(ans[i][j] == -1 ? '#' : b[i][j] == -1 ? '・' : kana(b[i][j]));
			}
			s.append(i + 1 < b.length ? "/" : "");
		}
		return s.toString();
	}

	/** 盤面の入力の列 col（上から） */
	public String column(int col) throws Exception {
		String s = "";
		for (String row : marks().split("/")) {
			s += row.charAt(col);
		}
		return s;
	}

	/** 仮名の番号（WordConfig）から仮名 */
	public static char kana(int id) {
		return ALL.charAt(id);
	}

	/** 盤面の入力（中断データ）を行ごとに：仮名、# は黒マス、・は空き */
	public static byte[] marks(String... rows) {
		// The two bytes beyond the cells are left at zero.
		byte[] b = new byte[String.join("", rows).length() + 2];
		int n = 0;
		for (String r : rows) {
			for (char k : r.toCharArray()) {
				b[n++] = (byte) (k == '#' || k == '・' ? -1 : ALL.indexOf(k));
			}
		}
		return b;
	}

	/** 棚の 1 冊の記録（ShelfData の並び、320 バイト）。pause >= 0 ならその問題の中断データ */
	public static byte[] book(int id, int[] rates, int pause, byte[] pauseData) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(id);
		out.writeShort(2026);
		out.writeShort(0x0101);
		out.writeInt(0);
		out.writeByte(rates.length);
		out.writeByte(pause);
		byte[] r = new byte[16];
		Arrays.fill(r, (byte) -1);
		for (int i = 0; i < rates.length; i++) {
			r[i] = (byte) rates[i];
		}
		out.write(r);
		out.write(new byte[144]);
		// Pads or cuts the pause data to exactly 144 bytes.
		out.write(Arrays.copyOf(pauseData == null ? new byte[0] : pauseData, 144));
		out.writeInt(0);
		// 2+2+2+4+1+1+16+144+144+4 gives the 320 bytes of one shelf record.
		return bytes.toByteArray();
	}

	/** 記録 NAME の (row, col) */
	public int saved(String name, int row, int col) {
		// Reads the saved file through the app's Db reader.
		return new com.pelreren.app.tools.Db(core(), core().getFile(name)).getInt(row, col);
	}
}
