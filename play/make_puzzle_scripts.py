#!/usr/bin/env python3
"""Writes the puzzle scripts play/solve.txt, restart.txt, pause.txt and trialend.txt: they fill the
trial puzzles of stubs/books/otamesi.txt through the keyboard. Run from the project root:
    python3 play/make_puzzle_scripts.py"""
ROWS = ["あいうえお", "かきくけこ", "さしすせそ", "たちつてと", "なにぬねの",
        "はひふへほ", "まみむめも", "や_ゆ_よ", "らりるれろ", "わをんー_"]
VOICED = {"がぎぐげご": 1, "ざじずぜぞ": 1, "だぢづでど": 1, "ばびぶべぼ": 1, "ぱぴぷぺぽ": 2}

def puzzles(path):
	out, cur, mode = [], None, 0
	for line in open(path, encoding="utf-8"):
		line = line.strip()
		# comments; a board row may start with its black cell "#"
		if not line or line.startswith("# ") or line.startswith("#") and cur is None:
			continue
		if line == "puzzle":
			cur = {"rows": [], "across": [], "down": []}; out.append(cur); mode = 1
		elif line in ("across", "down"):
			mode = line
		elif cur is not None and mode == 1:
			cur["rows"].append(line)
		elif cur is not None and mode in ("across", "down"):
			cur[mode].append(line.split("=")[0].strip())
	return out

def key(k):
	"""(line, vowel, dakuten presses) of a kana"""
	for group, n in VOICED.items():
		if k in group:
			i = group.index(k)
			base = {"がぎぐげご": "かきくけこ", "ざじずぜぞ": "さしすせそ", "だぢづでど": "たちつてと"}.get(group, "はひふへほ")[i]
			l, v, _ = key(base)
			return l, v, n
	for l, row in enumerate(ROWS):
		if k in row:
			return l, row.index(k), 0
	raise ValueError(k)

def centre(l):
	if l == 9:
		return 320, 908
	return 64 + 128 * (1 + l % 3), 596 + 104 * (l // 3)

FLICK = {1: (-100, 0), 2: (0, -100), 3: (100, 0), 4: (0, 100)}

def type_word(word, flicks):
	"""taps (and flicks when asked) that enter word from slot 0"""
	s = ["tap 42 428"]
	prev_line, prev_tap = None, False
	for k in word:
		l, v, marks = key(k)
		x, y = centre(l)
		if flicks and v > 0:
			s.append("flick %d %d %d %d" % ((x, y) + FLICK[v]))
			prev_tap = False
		else:
			if prev_tap and prev_line == l:
				s.append("tap 576 700")
			# repeated taps step through the line's kana, skipping its gaps (や, ゆ, よ)
			s += ["tap %d %d" % (x, y)] * (len(ROWS[l][:v + 1].replace("_", "")))
			prev_tap = True
		s += ["tap 192 908"] * marks
		if marks:
			prev_tap = False
		prev_line = l
		s.append("wait 2")
	return s

def runs(rows):
	n = len(rows)
	cells = lambda r, c: 0 <= r < n and 0 <= c < n and rows[r][c] != "#"
	across, down = [], []
	for r in range(n):
		for c in range(n):
			if cells(r, c) and not cells(r, c - 1) and cells(r, c + 1):
				w = ""
				while cells(r, c + len(w)): w += rows[r][c + len(w)]
				across.append((r, c, w))
			if cells(r, c) and not cells(r - 1, c) and cells(r + 1, c):
				w = ""
				while cells(r + len(w), c): w += rows[r + len(w)][c]
				down.append((r, c, w))
	return across, down

def solve(p, words, flicks=False, shots=None):
	n = len(p["rows"])
	t = n - 5
	x0, y0 = 175 - t * 29, 476 - t * 29
	s = []
	for i, (r, c, w, dx, dy) in enumerate(words):
		cx, cy = x0 + 58 * c + 29, y0 + 58 * r + 29
		s += ["# %s" % w, "flick %d %d %d %d" % (cx, cy, dx, dy), "wait 5", "tap %d %d" % (cx, cy), "wait 15"]
		s += type_word(w, flicks)
		if shots and i in shots:
			s.append("shot " + shots[i])
		s += ["tap 448 908", "wait 15"]
	return s

def cover(p):
	"""every across word, then the down words that hold cells no across word holds"""
	across, down = runs(p["rows"])
	got = set()
	words = []
	for r, c, w in across:
		words.append((r, c, w, 60, 0))
		got |= {(r, c + i) for i in range(len(w))}
	for r, c, w in down:
		if any((r + i, c) not in got for i in range(len(w))):
			words.append((r, c, w, 0, 60))
			got |= {(r + i, c) for i in range(len(w))}
	return words


def head(title):
	return ["# " + title,
		"# Start: mvn -q test -Dtest=Play -Dsurefire.failIfNoSpecifiedTests=false -Dplay.script=play/FILE.txt",
		"wait 60", "tap 320 700", "wait 60", "tap 328 120", "wait 60"]

def to_list(prefix, shots=True):
	s = ["# shelf: the first tap selects the book, the second opens Play", "tap 100 300", "wait 40"]
	if shots: s.append("shot %s_shelf_selected" % prefix)
	s += ["tap 100 300", "wait 30"]
	if shots: s.append("shot %s_book_play" % prefix)
	s += ["tap 300 450", "wait 30", "shot %s_puzzle_list" % prefix]
	return s

def open_puzzle(n):
	y = 208 + 60 * n
	return ["# puzzle %d: first tap selects, second opens" % (n + 1), "tap 300 %d" % y, "wait 5", "tap 300 %d" % y, "wait 60"]

def solve_txt():
	p = ps[0]
	s = head("Solve trial puzzle 1 of otamesi.dat from the title, through the keyboard (start with no target/play/files)")
	s += to_list("s01")
	s += open_puzzle(0)
	s += ["shot s02_puzzle",
		"# touch a cell: its arrows show", "tap 204 505", "wait 5", "shot s03_cell",
		"# flick down: the down word and its clue", "flick 204 505 0 60", "wait 10", "shot s04_down_word",
		"# flick right: the across word and its clue", "flick 204 505 60 0", "wait 10", "shot s05_across_word",
		"# tap inside the word: the keyboard with its letters", "tap 262 505", "wait 15", "shot s06_keyboard",
		"# タ, カ by taps, then three taps on ア give ウ (wrong); delete it, ← and → move the cursor, two taps give イ",
		"tap 192 700", "tap 320 596", "tap 192 596", "tap 192 596", "tap 192 596", "wait 2", "shot s07_typed_wrong",
		"tap 576 596", "wait 2", "tap 64 700", "wait 2", "shot s08_cursor_left", "tap 576 700", "wait 2",
		"tap 192 596", "tap 192 596", "wait 2", "shot s09_typed",
		"tap 448 908", "wait 15", "shot s10_entered",
		"# keyboard cancel: open the down word たのしい, type, close: nothing is written",
		"flick 204 505 0 60", "wait 5", "tap 204 505", "wait 15", "tap 42 428", "tap 192 596", "wait 2", "shot s11_cancel_typed",
		"tap 64 596", "wait 15", "shot s12_cancelled",
		"# clue list (second button): down clues, then the across tab; a second tap on a row chooses its word",
		"tap 240 70", "wait 20", "shot s13_clues_down", "tap 348 40", "wait 5", "shot s14_clues_across",
		"tap 320 277", "wait 3", "tap 320 277", "wait 20", "shot s15_clue_chosen"]
	# かたな from the clue list, by flicks
	s += type_word("かたな", True) + ["shot s16_flick_typed", "tap 448 908", "wait 15"]
	words = [w for w in cover(p) if w[2] not in ("たかい", "かたな")]
	s += solve(p, words[:3], flicks=False) + solve(p, words[3:], flicks=True)
	s += ["shot s17_filled"]
	s += ["# mark: the correct cells one by one, then the clear window", "tap 560 70", "wait 40", "shot s18_marking", "wait 300", "shot s19_clear",
		"# trial: after the clear, the purchase prompt; いいえ returns to the shelf's puzzle list",
		"tap 320 480", "wait 40", "shot s20_purchase_prompt", "tap 436 540", "wait 60", "shot s21_list_cleared"]
	return s

def restart_txt():
	s = head("After solve.txt: start again (files kept) and see puzzle 1 shown cleared in the list")
	s += to_list("r01", shots=False)
	return s


def pause_txt():
	p = ps[1]
	s = head("Half-fill trial puzzle 2, save and quit with the menu's セーブ (中断), reopen it restored; sound toggles; a mark below 100% (run after solve.txt)")
	s += to_list("p01", shots=False)
	s += open_puzzle(1)
	w = cover(p)
	s += ["# まぶた (ブ = フ and ゛), こたつ, げた (ゲ = ケ and ゛)"]
	s += solve(p, w[:3], flicks=False, shots={0: "p02_dakuten_typed"})
	s += ["shot p03_half_filled",
		"# menu (first button), then セーブ: the letters and the rate are stored, back to the list",
		"tap 80 70", "wait 30", "shot p04_menu", "tap 320 368", "wait 60", "shot p05_list_paused",
		"# reopen puzzle 2: the letters come back"]
	s += open_puzzle(1)
	s += ["shot p06_restored",
		"# sound inside the puzzle: menu, サウンド, BGM off (saved at once), back, close",
		"tap 80 70", "wait 30", "tap 320 500", "wait 40", "shot p07_sound", "tap 500 380", "wait 5", "shot p08_bgm_off",
		"tap 90 183", "wait 40", "tap 90 183", "wait 30",
		"# mark below 100%: the result line, a tap returns to the list with the rate",
		"tap 560 70", "wait 200", "shot p09_result", "tap 320 400", "wait 60", "shot p10_list_rate"]
	return s

def trialend_txt():
	s = head("Solve trial puzzles 2 to 4 (run after pause.txt): the purchase prompts, then the trial-end screen and its buttons")
	s += to_list("t01", shots=False)
	for n, prefix in ((1, "t02"), (2, "t03"), (3, "t04")):
		p = ps[n]
		s += open_puzzle(n)
		s += solve(p, cover(p), flicks=(n == 2))
		s += ["shot %s_filled" % prefix, "tap 560 70", "wait 300", "shot %s_clear" % prefix, "tap 320 480", "wait 40"]
		if n < 3:
			s += ["shot %s_purchase_prompt" % prefix, "# いいえ: back to the list", "tap 436 540", "wait 60", "shot %s_list" % prefix]
	s += ["wait 20", "shot t05_trial_end",
		"# title button: back to the title", "tap 476 872", "wait 60", "shot t06_title",
		"tap 320 700", "wait 60", "tap 328 120", "wait 60"]
	s += to_list("t07", shots=False)
	s += ["# replay puzzle 4 (restored cleared), mark, clear: the book is complete, so the trial-end screen again"]
	s += open_puzzle(3)
	s += ["tap 560 70", "wait 300", "tap 320 480", "wait 60", "shot t08_trial_end_again",
		"# purchase button: the subscription screen with PURCHASE=true; the game ends", "tap 165 872", "wait 30", "shot t09_subscriptions"]
	return s

ps = puzzles("stubs/books/otamesi.txt")
for name, lines in (("solve", solve_txt()), ("restart", restart_txt()), ("pause", pause_txt()), ("trialend", trialend_txt())):
	open("play/%s.txt" % name, "w", encoding="utf-8").write("\n".join(lines) + "\n")
