/*
 * QuizServer — a small working STAND-IN for the game's quiz server, which cannot be had.
 *
 * It is not the real server and holds no data of it. It answers the requests of
 * SegaColConnectClientImpl from its own state: the issues it builds from the readable puzzle
 * texts in stubs/books/, today's date, and what each player (request parameter uid) cleared.
 *
 *   java stubs/QuizServer.java PORT [DATA_DIR]      run the server (Java 17 single-file launch)
 *   java stubs/QuizServer.java --book IN.txt OUT.dat   write a book file from puzzle text
 *
 * Settings (system properties, before the file name):
 *   -Dquiz.books=DIR               book texts (default stubs/books)
 *   -Dquiz.today="yyyy/MM/dd HH:mm"  pretend it is this time (default: now)
 * DATA_DIR, if given, keeps the players' records in DATA_DIR/players.txt between runs.
 * The game reaches the server when started with -Dquiz.host=http://127.0.0.1:PORT/ .
 *
 * Requests (GET; the path may carry any prefix, e.g. /weekly_crossword_no_mori/comm/):
 *   flag.php?uid=U                       0 | book no (0 = none this week) | name | start | end | cleared 1/0
 *   quiz.php?uid=U&qn=N&rally=1|0        0 | book URL | puzzle count | flag per puzzle (1 = recorded)
 *   bn_list.php?uid=U&crit=0..3          0 | count | 7 fields per book: id, name, start, end,
 *                                            result (1 untouched, 2 in progress, 4 all cleared),
 *                                            prize time h:mm:ss, medal (0..3)
 *   clear.php?uid=U&qn=N&pz=1..&mode=rally|back   0 | puzzle count | flag per puzzle
 *   book/N.dat                           the book file (raw bytes)
 * Field 0 is the status: 0 OK, 300 uid missing, 1200 invalid argument.
 * Back-number criteria (crit): 0 all, 1 untouched, 2 in progress, 3 all cleared.
 * Medal: 1 all cleared inside the ranking week by rally clears, 2 all cleared and some of it in
 * the week, 3 all cleared after the week, 0 otherwise.
 *
 * Readable puzzle text (UTF-8; '#' starts a comment line outside a grid):
 *   book 12                 book number (1..299 for issues; 999 = the bundled trial book)
 *   name 第12号              optional (default 第N号)
 *   start 2024/01/01        optional ranking start (default: weekly, newest issue this week)
 *   puzzle                  then the grid rows: kana, '#' = black cell, spaces ignored
 *   かさ#いぬ
 *   ...
 *   across                  one clue a line, in run order (rows top to bottom, left to right):
 *   かさ = 雨の日にさします    ANSWER = clue; '|' breaks the clue into lines
 *   down                    one clue a line, in the order of each run's top cell (row-major)
 *   ...
 * The writer checks the answers against the runs of the grid, the size (square 5..11), the run
 * length (<= 11), that every white cell is in a word and that the white cells are connected.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QuizServer {

	// ================================================================ book writer

	/** Kana to the game's character id (component/WordConfig.java; 63.. = ば行, 68.. = ぱ行). */
	static final Map<Character, Integer> KANA = new HashMap<>();
	static {
		String[] rows = {
			"あいうえお", "かきくけこ", "さしすせそ", "たちつてと", "なにぬねの",
			"はひふへほ", "まみむめも", "や_ゆ_よ", "らりるれろ", "わをんー_",
			"がぎぐげご", "ざじずぜぞ", "だぢづでど", "ばびぶべぼ", "ぱぴぷぺぽ",
		};
		int[][] ids = {
			{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}, {15, 16, 17, 18, 19},
			{20, 21, 22, 23, 24}, {25, 26, 27, 28, 29}, {30, 31, 32, 33, 34}, {35, -1, 36, -1, 37},
			{38, 39, 40, 41, 42}, {43, 44, 45, 46, -1}, {48, 49, 50, 51, 52}, {53, 54, 55, 56, 57},
			{58, 59, 60, 61, 62}, {63, 64, 65, 66, 67}, {68, 69, 70, 71, 72},
		};
		for (int r = 0; r < rows.length; r++) {
			for (int v = 0; v < 5; v++) {
				if (ids[r][v] >= 0) {
					KANA.put(rows[r].charAt(v), ids[r][v]);
				}
			}
		}
		KANA.put('ゔ', 47);
		KANA.put('ヴ', 47);
	}

	static char toHiragana(char c) {
		return (c >= 'ァ' && c <= 'ヶ' && c != 'ヴ') ? (char) (c - 0x60) : c;
	}

	static final Charset SJIS = Charset.forName("SJIS");

	static class Puzzle {
		List<String> rows = new ArrayList<>();
		List<String[]> across = new ArrayList<>(); // {answer, clue}
		List<String[]> down = new ArrayList<>();
		int line;
	}

	static class Book {
		int number;
		String name;
		String start; // yyyy/MM/dd or null
		List<Puzzle> puzzles = new ArrayList<>();
		byte[] data;
		Date from, to; // ranking period
	}

	static class BookException extends Exception {
		BookException(String m) { super(m); }
	}

	/** Reads a puzzle text. */
	static Book parseBook(Path file) throws IOException, BookException {
		Book b = new Book();
		Puzzle p = null;
		int mode = 0; // 0 header, 1 grid, 2 across, 3 down
		int n = 0;
		for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			String line = raw.strip();
			if (line.isEmpty() || (line.startsWith("#") && mode != 1) || line.startsWith("//")) {
				continue;
			}
			String word = line.split("\\s+", 2)[0];
			String rest = line.length() > word.length() ? line.substring(word.length()).strip() : "";
			String where = file.getFileName() + ":" + n + ": ";
			if (word.equals("book")) {
				b.number = Integer.parseInt(rest);
			} else if (word.equals("name")) {
				b.name = rest;
			} else if (word.equals("start")) {
				b.start = rest;
			} else if (word.equals("puzzle")) {
				p = new Puzzle();
				p.line = n;
				b.puzzles.add(p);
				mode = 1;
			} else if (word.equals("across") && p != null) {
				mode = 2;
			} else if (word.equals("down") && p != null) {
				mode = 3;
			} else if (mode == 1) {
				p.rows.add(line.replaceAll("\\s+", "").replace('＃', '#'));
			} else if (mode == 2 || mode == 3) {
				int eq = line.indexOf('=');
				if (eq < 0) {
					throw new BookException(where + "clue needs 'ANSWER = text'");
				}
				String ans = line.substring(0, eq).strip();
				String clue = line.substring(eq + 1).strip();
				(mode == 2 ? p.across : p.down).add(new String[] {ans, clue});
			} else {
				throw new BookException(where + "unexpected: " + line);
			}
		}
		if (b.number <= 0) {
			throw new BookException(file.getFileName() + ": no 'book N' line");
		}
		if (b.name == null) {
			b.name = "第" + b.number + "号";
		}
		if (b.puzzles.isEmpty() || b.puzzles.size() > 8) {
			throw new BookException(file.getFileName() + ": a book holds 1..8 puzzles");
		}
		return b;
	}

	/** One run (word) of a grid. */
	static class Run {
		int row, col, len;
		String answer;
	}

	/** Encodes a puzzle as one block of the book format (PhasePuzzle / Puzzle.createPazzle). */
	static byte[] buildPuzzle(Puzzle p, String where, StringBuilder report) throws BookException {
		int size = p.rows.size();
		if (size < 5 || size > 11) {
			throw new BookException(where + "grid must be 5..11 rows, is " + size);
		}
		int[][] ans = new int[size][size];
		for (int r = 0; r < size; r++) {
			String row = p.rows.get(r);
			if (row.length() != size) {
				throw new BookException(where + "row " + (r + 1) + " has " + row.length()
						+ " cells; the grid must be square (" + size + ")");
			}
			for (int c = 0; c < size; c++) {
				char ch = row.charAt(c);
				if (ch == '#') {
					ans[r][c] = -1;
				} else {
					Integer id = KANA.get(toHiragana(ch));
					if (id == null) {
						throw new BookException(where + "row " + (r + 1) + ": '" + ch
								+ "' is not a kana of the game (no small kana)");
					}
					ans[r][c] = id;
				}
			}
		}
		int[][] yoko = new int[size][size];
		int[][] tate = new int[size][size];
		List<Run> acrossRuns = new ArrayList<>();
		List<Run> downRuns = new ArrayList<>();
		// across: row-major order of runs
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; ) {
				int e = c;
				while (e < size && ans[r][e] >= 0) e++;
				if (e - c >= 2) {
					Run run = newRun(p, r, c, e - c, true);
					acrossRuns.add(run);
					for (int k = c; k < e; k++) yoko[r][k] = acrossRuns.size();
				}
				c = Math.max(e, c + 1);
			}
		}
		// down: numbered by the row-major position of the top cell
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; c++) {
				if (ans[r][c] < 0 || (r > 0 && ans[r - 1][c] >= 0)) continue;
				int e = r;
				while (e < size && ans[e][c] >= 0) e++;
				if (e - r >= 2) {
					Run run = newRun(p, r, c, e - r, false);
					downRuns.add(run);
					for (int k = r; k < e; k++) tate[k][c] = downRuns.size();
				}
			}
		}
		for (List<Run> runs : List.of(acrossRuns, downRuns)) {
			for (Run run : runs) {
				if (run.len > 11) {
					throw new BookException(where + "word " + run.answer + " is longer than 11");
				}
			}
		}
		// every white cell in a word, white cells connected
		int white = 0;
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; c++) {
				if (ans[r][c] < 0) continue;
				white++;
				if (yoko[r][c] == 0 && tate[r][c] == 0) {
					throw new BookException(where + "cell row " + (r + 1) + " col " + (c + 1)
							+ " is in no word");
				}
			}
		}
		if (white == 0 || connected(ans) != white) {
			throw new BookException(where + "the white cells are not all connected");
		}
		checkClues(where + "across: ", p.across, acrossRuns);
		checkClues(where + "down: ", p.down, downRuns);
		if (acrossRuns.size() > 127 || downRuns.size() > 127) {
			throw new BookException(where + "too many words");
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(size);               // W (yoko)
		out.write(size);               // H (tate)
		out.write(acrossRuns.size());  // across clue count
		out.write(downRuns.size());    // down clue count
		out.write(0);                  // unread
		out.write(0);
		for (int[][] plane : List.of(yoko, tate, ans)) {
			for (int r = 0; r < size; r++) {
				for (int c = 0; c < size; c++) {
					out.write(plane[r][c] & 0xff);
				}
			}
		}
		// Shift_JIS clue text: first line "[NN]text", more lines end with CR, a clue ends with CR LF
		CharsetEncoder enc = SJIS.newEncoder();
		for (List<String[]> clues : List.of(p.across, p.down)) {
			for (int k = 0; k < clues.size(); k++) {
				String[] lines = clues.get(k)[1].split("\\|");
				for (int l = 0; l < lines.length; l++) {
					String text = (l == 0 ? String.format("[%2d]", k + 1) : "") + lines[l].strip();
					if (!enc.canEncode(text)) {
						throw new BookException(where + "clue not encodable in Shift_JIS: " + text);
					}
					byte[] b = text.getBytes(SJIS);
					if (b.length >= 255) {
						throw new BookException(where + "clue line too long: " + text);
					}
					out.write(b, 0, b.length);
					out.write(13);
				}
				out.write(10);
			}
		}
		if (report != null) {
			report.append(where).append(size).append('x').append(size).append(", ")
					.append(acrossRuns.size()).append(" across, ").append(downRuns.size())
					.append(" down\n");
			for (int r = 0; r < size; r++) report.append("    ").append(p.rows.get(r)).append('\n');
			appendRuns(report, "across", acrossRuns, p.across);
			appendRuns(report, "down", downRuns, p.down);
		}
		return out.toByteArray();
	}

	static Run newRun(Puzzle p, int r, int c, int len, boolean across) {
		Run run = new Run();
		run.row = r;
		run.col = c;
		run.len = len;
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < len; k++) {
			sb.append(toHiragana(across ? p.rows.get(r).charAt(c + k) : p.rows.get(r + k).charAt(c)));
		}
		run.answer = sb.toString();
		return run;
	}

	static void appendRuns(StringBuilder sb, String what, List<Run> runs, List<String[]> clues) {
		for (int k = 0; k < runs.size(); k++) {
			Run run = runs.get(k);
			sb.append(String.format("    %s %2d (r%d c%d) %s = %s%n", what, k + 1, run.row + 1,
					run.col + 1, run.answer, clues.get(k)[1]));
		}
	}

	static void checkClues(String where, List<String[]> clues, List<Run> runs) throws BookException {
		if (clues.size() != runs.size()) {
			StringBuilder sb = new StringBuilder();
			for (Run r : runs) sb.append(' ').append(r.answer);
			throw new BookException(where + clues.size() + " clues for " + runs.size()
					+ " words:" + sb);
		}
		for (int k = 0; k < runs.size(); k++) {
			StringBuilder a = new StringBuilder();
			for (char ch : clues.get(k)[0].toCharArray()) a.append(toHiragana(ch));
			if (!a.toString().equals(runs.get(k).answer)) {
				throw new BookException(where + "clue " + (k + 1) + " is for '" + clues.get(k)[0]
						+ "' but word " + (k + 1) + " is '" + runs.get(k).answer + "'");
			}
			if (clues.get(k)[1].isEmpty()) {
				throw new BookException(where + "clue " + (k + 1) + " is empty");
			}
		}
	}

	static int connected(int[][] ans) {
		int size = ans.length;
		boolean[][] seen = new boolean[size][size];
		ArrayList<int[]> stack = new ArrayList<>();
		outer:
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; c++) {
				if (ans[r][c] >= 0) {
					stack.add(new int[] {r, c});
					seen[r][c] = true;
					break outer;
				}
			}
		}
		int count = 0;
		while (!stack.isEmpty()) {
			int[] rc = stack.remove(stack.size() - 1);
			count++;
			int[][] nb = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
			for (int[] d : nb) {
				int r = rc[0] + d[0], c = rc[1] + d[1];
				if (r >= 0 && c >= 0 && r < size && c < size && ans[r][c] >= 0 && !seen[r][c]) {
					seen[r][c] = true;
					stack.add(new int[] {r, c});
				}
			}
		}
		return count;
	}

	/**
	 * Book file: short book number (unread by the game), short puzzle count + 1, short 0,
	 * short size of each puzzle block, then the blocks. Shorts are big-endian (Util.byteToShort).
	 */
	static byte[] buildBook(Book b, StringBuilder report) throws BookException {
		List<byte[]> blocks = new ArrayList<>();
		for (int i = 0; i < b.puzzles.size(); i++) {
			Puzzle p = b.puzzles.get(i);
			blocks.add(buildPuzzle(p, "book " + b.number + " puzzle " + (i + 1) + " (line "
					+ p.line + "): ", report));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeShort(out, b.number);
		writeShort(out, blocks.size() + 1);
		writeShort(out, 0);
		for (byte[] block : blocks) {
			if (block.length > Short.MAX_VALUE) throw new BookException("puzzle block too big");
			writeShort(out, block.length);
		}
		for (byte[] block : blocks) out.write(block, 0, block.length);
		return out.toByteArray();
	}

	static void writeShort(ByteArrayOutputStream out, int v) {
		out.write((v >> 8) & 0xff);
		out.write(v & 0xff);
	}

	// ================================================================ server

	static final String DATE = "yyyy/MM/dd HH:mm";
	static final String[] STATUS_OK = {"0"};
	static final int UID_MISS = 300, INVALID_ARGUMENT = 1200;

	/** What one player did with one book. */
	static class Record {
		int cleared;      // bit per puzzle (0-based)
		int rallyCleared; // bits cleared in rally mode inside the ranking week
		long firstAt;     // first quiz.php or clear, ms
		long doneAt;      // when the last puzzle was cleared, ms (0 = not all)
	}

	final TreeMap<Integer, Book> mBooks = new TreeMap<>();
	final Map<String, Map<Integer, Record>> mPlayers = new LinkedHashMap<>();
	final Path mDataFile;

	QuizServer(Path booksDir, Path dataDir) throws IOException, BookException {
		try (var files = Files.list(booksDir)) {
			for (Path f : (Iterable<Path>) files.sorted()::iterator) {
				if (!f.toString().endsWith(".txt")) continue;
				Book b = parseBook(f);
				if (b.number >= 300) {
					log("skip " + f.getFileName() + " (book " + b.number + " is not an issue)");
					continue;
				}
				b.data = buildBook(b, null);
				mBooks.put(b.number, b);
			}
		}
		if (mBooks.isEmpty()) throw new BookException("no books in " + booksDir);
		schedule();
		mDataFile = (dataDir == null) ? null : dataDir.resolve("players.txt");
		if (mDataFile != null) {
			Files.createDirectories(dataDir);
			load();
		}
	}

	static Date now() {
		String t = System.getProperty("quiz.today");
		if (t != null && !t.isBlank()) {
			try {
				return new SimpleDateFormat(t.strip().length() > 10 ? DATE : "yyyy/MM/dd")
						.parse(t.strip());
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException("quiz.today: " + t);
			}
		}
		return new Date();
	}

	/** Ranking weeks: a book's own start, else weekly so that the newest issue is this week's. */
	void schedule() throws BookException {
		Calendar monday = Calendar.getInstance();
		monday.setTime(now());
		monday.set(Calendar.HOUR_OF_DAY, 0);
		monday.set(Calendar.MINUTE, 0);
		monday.set(Calendar.SECOND, 0);
		monday.set(Calendar.MILLISECOND, 0);
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, -1);
		int weeksBack = mBooks.size() - 1;
		for (Book b : mBooks.values()) {
			Calendar c = (Calendar) monday.clone();
			if (b.start != null) {
				try {
					c.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(b.start));
				} catch (java.text.ParseException e) {
					throw new BookException("book " + b.number + ": bad start " + b.start);
				}
			} else {
				c.add(Calendar.DATE, -7 * weeksBack);
			}
			weeksBack--;
			b.from = c.getTime();
			c.add(Calendar.DATE, 7);
			c.add(Calendar.MINUTE, -1);
			b.to = c.getTime();
		}
	}

	Book currentIssue(Date now) {
		for (Book b : mBooks.descendingMap().values()) {
			if (!now.before(b.from) && !now.after(b.to)) return b;
		}
		return null;
	}

	static String fmt(Date d) {
		return new SimpleDateFormat(DATE).format(d);
	}

	Record record(String uid, int book, boolean create) {
		Map<Integer, Record> m = mPlayers.get(uid);
		if (m == null) {
			if (!create) return null;
			mPlayers.put(uid, m = new TreeMap<>());
		}
		Record r = m.get(book);
		if (r == null && create) {
			m.put(book, r = new Record());
			r.firstAt = System.currentTimeMillis();
		}
		return r;
	}

	static List<String> flags(Book b, Record r) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < b.puzzles.size(); i++) {
			out.add((r != null && (r.cleared & (1 << i)) != 0) ? "1" : "0");
		}
		return out;
	}

	static boolean allCleared(Book b, Record r) {
		return r != null && r.cleared == (1 << b.puzzles.size()) - 1;
	}

	/** Answers one request: the fields of the reply, field 0 the status. */
	synchronized List<String> answer(String name, Map<String, String> q, String bookUrlBase) {
		List<String> out = new ArrayList<>();
		String uid = q.getOrDefault("uid", "").strip();
		if (uid.isEmpty()) {
			out.add(String.valueOf(UID_MISS));
			return out;
		}
		Date now = now();
		switch (name) {
		case "flag.php": {
			Book cur = currentIssue(now);
			out.add("0");
			if (cur == null) {
				out.addAll(List.of("0", "", "", "", "0"));
			} else {
				out.add(String.valueOf(cur.number));
				out.add(cur.name);
				out.add(fmt(cur.from));
				out.add(fmt(cur.to));
				out.add(allCleared(cur, record(uid, cur.number, false)) ? "1" : "0");
			}
			return out;
		}
		case "quiz.php": {
			Book b = mBooks.get(parseInt(q.get("qn")));
			boolean rally = "1".equals(q.get("rally"));
			if (b == null || now.before(b.from) || (rally && b != currentIssue(now))) {
				out.add(String.valueOf(INVALID_ARGUMENT));
				return out;
			}
			Record r = record(uid, b.number, true);
			save();
			out.add("0");
			out.add(bookUrlBase + "book/" + b.number + ".dat");
			out.add(String.valueOf(b.puzzles.size()));
			out.addAll(flags(b, r));
			return out;
		}
		case "clear.php": {
			Book b = mBooks.get(parseInt(q.get("qn")));
			int pz = parseInt(q.get("pz"));
			String mode = q.getOrDefault("mode", "");
			if (b == null || now.before(b.from) || pz < 1 || pz > b.puzzles.size()
					|| !(mode.equals("rally") || mode.equals("back"))) {
				out.add(String.valueOf(INVALID_ARGUMENT));
				return out;
			}
			Record r = record(uid, b.number, true);
			r.cleared |= 1 << (pz - 1);
			if (mode.equals("rally") && !now.after(b.to)) {
				r.rallyCleared |= 1 << (pz - 1);
			}
			if (allCleared(b, r) && r.doneAt == 0) {
				r.doneAt = System.currentTimeMillis();
			}
			save();
			out.add("0");
			out.add(String.valueOf(b.puzzles.size()));
			out.addAll(flags(b, r));
			return out;
		}
		case "bn_list.php": {
			int crit = parseInt(q.get("crit"));
			if (crit < 0 || crit > 3) {
				out.add(String.valueOf(INVALID_ARGUMENT));
				return out;
			}
			List<String> rows = new ArrayList<>();
			int count = 0;
			for (Book b : mBooks.descendingMap().values()) {
				if (!now.after(b.to)) continue; // back numbers: ranking week over
				Record r = record(uid, b.number, false);
				int result = (r == null || r.cleared == 0) ? 1 : allCleared(b, r) ? 4 : 2;
				if (crit != 0 && result != (1 << (crit - 1))) continue;
				int medal = 0;
				String time = "0:00:00";
				if (result == 4) {
					int all = (1 << b.puzzles.size()) - 1;
					medal = (r.rallyCleared == all) ? 1 : (r.rallyCleared != 0) ? 2 : 3;
					long s = Math.max(0, (r.doneAt - r.firstAt) / 1000);
					time = String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
				}
				rows.addAll(List.of(String.valueOf(b.number), b.name, fmt(b.from), fmt(b.to),
						String.valueOf(result), time, String.valueOf(medal)));
				count++;
			}
			out.add("0");
			out.add(String.valueOf(count));
			out.addAll(rows);
			return out;
		}
		default:
			return null;
		}
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.strip());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// players.txt: uid TAB book TAB cleared TAB rallyCleared TAB firstAt TAB doneAt
	void load() throws IOException {
		if (!Files.exists(mDataFile)) return;
		for (String line : Files.readAllLines(mDataFile, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length < 6) continue;
			Record r = record(f[0], Integer.parseInt(f[1]), true);
			r.cleared = Integer.parseInt(f[2]);
			r.rallyCleared = Integer.parseInt(f[3]);
			r.firstAt = Long.parseLong(f[4]);
			r.doneAt = Long.parseLong(f[5]);
		}
		log("loaded " + mPlayers.size() + " player(s) from " + mDataFile);
	}

	void save() {
		if (mDataFile == null) return;
		StringBuilder sb = new StringBuilder();
		mPlayers.forEach((uid, books) -> books.forEach((n, r) -> sb.append(uid).append('\t')
				.append(n).append('\t').append(r.cleared).append('\t').append(r.rallyCleared)
				.append('\t').append(r.firstAt).append('\t').append(r.doneAt).append('\n')));
		try {
			Files.writeString(mDataFile, sb.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			log("cannot save " + mDataFile + ": " + e);
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String raw = ex.getRequestURI().getRawQuery();
			Map<String, String> q = new HashMap<>();
			if (raw != null) {
				for (String kv : raw.split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			int slash = path.lastIndexOf('/');
			String name = path.substring(slash + 1);
			String prefix = path.substring(0, slash + 1);
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", new byte[0]);
				return;
			}
			if (prefix.endsWith("/book/") && name.endsWith(".dat")) {
				Book b = mBooks.get(parseInt(name.substring(0, name.length() - 4)));
				log("GET " + path + (b == null ? " -> 404" : " -> " + b.data.length + " bytes"));
				if (b == null) send(ex, 404, "text/plain", "no such book\n".getBytes());
				else send(ex, 200, "application/octet-stream", b.data);
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
			}
			List<String> reply = answer(name, q, "http://" + host + prefix);
			if (reply == null) {
				log("GET " + path + " -> 404");
				send(ex, 404, "text/plain", "unknown request\n".getBytes());
				return;
			}
			log("GET " + path + "?" + raw + " -> " + String.join(" | ", reply));
			send(ex, 200, "text/plain; charset=UTF-8",
					(String.join("\n", reply) + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			log("error: " + e);
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	static void log(String s) {
		System.out.println("[QuizServer] " + s);
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 3 && args[0].equals("--book")) {
			try {
				Book b = parseBook(Paths.get(args[1]));
				StringBuilder report = new StringBuilder();
				byte[] data = buildBook(b, report);
				Files.write(Paths.get(args[2]), data);
				System.out.print(report);
				System.out.println("wrote " + args[2] + ": book " + b.number + ", "
						+ b.puzzles.size() + " puzzles, " + data.length + " bytes");
			} catch (BookException e) {
				System.err.println("error: " + e.getMessage());
				System.exit(1);
			}
			return;
		}
		if (args.length < 1 || args.length > 2 || !args[0].matches("\\d+")) {
			System.err.println("usage: java stubs/QuizServer.java PORT [DATA_DIR]\n"
					+ "       java stubs/QuizServer.java --book IN.txt OUT.dat");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		QuizServer server;
		try {
			server = new QuizServer(Paths.get(System.getProperty("quiz.books", "stubs/books")),
					args.length > 1 ? Paths.get(args[1]) : null);
		} catch (BookException e) {
			System.err.println("error: " + e.getMessage());
			System.exit(1);
			return;
		}
		for (Book b : server.mBooks.values()) {
			log("issue " + b.number + " " + b.name + " " + fmt(b.from) + " - " + fmt(b.to) + ", "
					+ b.puzzles.size() + " puzzles");
		}
		Book cur = server.currentIssue(now());
		log("this week: " + (cur == null ? "none" : cur.name));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				port), 0);
		http.createContext("/", server::handle);
		http.start();
		log("listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port
				+ "/ (start the game with -Dquiz.host=http://127.0.0.1:" + port + "/)");
	}
}
