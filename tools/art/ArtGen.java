// Placeholder art generator: turns each tools/art/spec/NAME.txt into NAME.png + NAME.bin (Slice's format).
// Run: java tools/art/ArtGen.java tools/art/spec src/main/assets [NAME ...]
// The format is described in tools/art/README.md.
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Turns each spec text file in a directory into a PNG sprite sheet and a binary table of slices,
 * patterns and animes. main runs each spec through parse, resolve, validate and write in that
 * order, reports a failing spec and goes on with the rest, and exits with status 1 if any failed.
 * parse fills a SetDef; resolve expands font and fill lines into extra slices, patterns and
 * frames; validate checks ids and ranges; write packs slices onto shelves, draws them, and emits
 * the binary. loadFont must run before any write, because draw derives every label font from the
 * static baseFont.
 */
public class ArtGen {
	static final String[] FONT_PATHS = {
		"/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf",
		"/usr/share/fonts/truetype/fonts-japanese-gothic.ttf",
	};
	/**
	 * Set once by loadFont; draw calls deriveFont on it, so it must not be null when write runs.
	 */
	static Font baseFont;

	record SliceDef(int w, int h, Color color, String shape, String label) {}

	/**
	 * TreeMaps keep ids sorted, so resolve can take lastKey and write emits entries in id order.
	 * Pattern parts are {slice, flag, x, y}; anime frames are {pattern, x, y, dur}.
	 */
	static class SetDef {
		TreeMap<Integer, SliceDef> slices = new TreeMap<>();
		TreeMap<Integer, List<int[]>> patterns = new TreeMap<>(); // part: slice, flag, x, y
		TreeMap<Integer, List<int[]>> animes = new TreeMap<>();   // frame: pattern, x, y, dur
		List<Object[]> fonts = new ArrayList<>();                 // {animeId, x, y, SliceDef template, chars}
		List<Integer> fills = new ArrayList<>();
	}

	public static void main(String[] args) throws Exception {
		// Headless mode lets BufferedImage and Graphics2D work without a display.
		System.setProperty("java.awt.headless", "true");
		if (args.length < 2) {
			System.err.println("usage: java tools/art/ArtGen.java SPECDIR OUTDIR [NAME ...]");
			System.exit(2);
		}
		loadFont();
		Path outDir = Files.createDirectories(Paths.get(args[1]));
		// Names after the first two arguments limit the run to those specs; with none given, every
		// spec is built.
		Set<String> only = new HashSet<>(Arrays.asList(args).subList(2, args.length));
		List<Path> specs;
		try (var st = Files.list(Paths.get(args[0]))) {
			// Sorting makes the build order the same on every run.
			specs = st.filter(p -> p.toString().endsWith(".txt")).sorted().toList();
		}
		int errors = 0;
		for (Path spec : specs) {
			String name = spec.getFileName().toString().replaceFirst("\\.txt$", "");
			if (!only.isEmpty() && !only.contains(name)) continue;
			try {
				SetDef set = parse(spec);
				resolve(set);
				validate(set);
				write(set, outDir, name);
			} catch (Exception e) {
				System.err.println(name + ": ERROR " + e.getMessage());
				errors++;
			}
		}
		if (errors > 0) System.exit(1);
	}

	static void loadFont() throws Exception {
		List<String> paths = new ArrayList<>(Arrays.asList(FONT_PATHS));
		if (System.getenv("ARTGEN_FONT") != null) paths.add(0, System.getenv("ARTGEN_FONT"));
		// ARTGEN_FONT is inserted at index 0, so it wins over the built-in paths; the first path
		// that is an existing file is used.
		for (String p : paths) if (new File(p).isFile()) { baseFont = Font.createFont(Font.TRUETYPE_FONT, new File(p)); return; }
		System.err.println("warning: no Japanese font found (apt-get install fonts-ipafont-gothic); kana will not show");
		baseFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	}

	// ---- parsing ----
	static SetDef parse(Path spec) throws IOException {
		SetDef set = new SetDef();
		List<String> lines = Files.readAllLines(spec, StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).strip();
			if (line.isEmpty() || line.startsWith("#")) continue;
			try {
				parseLine(set, line);
			} catch (RuntimeException e) {
				// Any RuntimeException from a line, including a missing token, is rethrown with
				// the file name and a 1-based line number.
				throw new IllegalArgumentException(spec.getFileName() + ":" + (n + 1) + ": " + e.getMessage() + " in: " + line);
			}
		}
		return set;
	}

	static void parseLine(SetDef set, String line) {
		String[] t = line.split("\\s+");
		switch (t[0]) {
		case "slice" -> put(set.slices, num(t[1]), sliceDef(line, 2), "slice");
		case "pattern" -> put(set.patterns, num(t[1]), parts(t, 2, 3), "pattern");
		case "anime" -> put(set.animes, num(t[1]), parts(t, 2, 4), "anime");
		case "item", "citem" -> {
			int id = num(t[1]);
			SliceDef s = sliceDef(line, 2);
			put(set.slices, id, s, "slice");
			// citem centres the single part on the origin: a 40x24 slice gets offset (-20,-12).
			// The width and height are already rounded up to multiples of 8 by size.
			int dx = t[0].equals("citem") ? -s.w / 2 : 0, dy = t[0].equals("citem") ? -s.h / 2 : 0;
			// item and citem take the same id for slice, pattern and anime, so that id must be
			// free in all three maps.
			put(set.patterns, id, new ArrayList<>(List.of(new int[] {id, 0, dx, dy})), "pattern");
			put(set.animes, id, new ArrayList<>(List.of(new int[] {id, 0, 0, 1})), "anime");
		}
		case "font" -> {
			// font ID X Y W H COLOR SHAPE CHARS
			String[] f = line.split("\\s+", 9);
			if (f.length < 9) throw new IllegalArgumentException("font needs ID X Y W H COLOR SHAPE CHARS");
			SliceDef tpl = new SliceDef(size(f[4]), size(f[5]), color(f[6]), shape(f[7]), null);
			set.fonts.add(new Object[] {num(f[1]), num(f[2]), num(f[3]), tpl, f[8].replaceAll("\\s+", "")});
			// The empty anime is registered now so duplicate ids are caught during parsing;
			// resolve adds the frames.
			put(set.animes, num(f[1]), new ArrayList<>(), "anime"); // frames filled in resolve()
		}
		case "fill" -> {
			put(set.animes, num(t[1]), new ArrayList<>(), "anime");
			set.fills.add(num(t[1]));
		}
		default -> throw new IllegalArgumentException("unknown keyword " + t[0]);
		}
	}

	/**
	 * Negative and duplicate ids fail. On a duplicate the map has already been overwritten, but
	 * the exception abandons the whole spec.
	 */
	static <T> void put(Map<Integer, T> m, int id, T v, String what) {
		if (id < 0) throw new IllegalArgumentException("negative " + what + " id " + id);
		if (m.put(id, v) != null) throw new IllegalArgumentException("duplicate " + what + " id " + id);
	}

	// "kw ID W H COLOR SHAPE LABEL..." with W at token index `from`
	static SliceDef sliceDef(String line, int from) {
		// The split limit leaves the label as one field with its inner spaces. A label of "-", or
		// none, means no text, and a literal backslash-n becomes a line break.
		String[] f = line.split("\\s+", from + 5);
		if (f.length < from + 4) throw new IllegalArgumentException("needs W H COLOR SHAPE [LABEL]");
		String label = f.length > from + 4 ? f[from + 4].strip() : "-";
		if (label.equals("-") || label.isEmpty()) label = null;
		else label = label.replace("\\n", "\n");
		return new SliceDef(size(f[from]), size(f[from + 1]), color(f[from + 2]), shape(f[from + 3]), label);
	}

	// "S@DX,DY,FLAG" tokens (or "P@X,Y,DUR"); `n` = values per entry; default for 3rd value: flag 0 / dur 1
	static List<int[]> parts(String[] t, int from, int n) {
		if (t.length <= from) throw new IllegalArgumentException("needs at least one entry");
		List<int[]> out = new ArrayList<>();
		for (int i = from; i < t.length; i++) {
			String[] a = t[i].split("@", 2);
			int[] v = {num(a[0]), 0, 0, n == 4 ? 1 : 0};
			if (a.length > 1) {
				String[] c = a[1].split(",");
				if (c.length < 2 || c.length > 3) throw new IllegalArgumentException("bad entry " + t[i]);
				int x = num(c[0]), y = num(c[1]), third = c.length > 2 ? num(c[2]) : v[3];
				v = n == 4 ? new int[] {v[0], x, y, third} : new int[] {v[0], third, x, y};
			}
			out.add(v);
		}
		return out;
	}

	static int num(String s) { return Integer.parseInt(s); }

	static int size(String s) {
		int v = num(s);
		// After the range check the size is rounded up to a multiple of 8, so 13 becomes 16. The
		// largest value, 2040, is 255*8, so w/8 and h/8 always fit in one byte.
		if (v <= 0 || v > 2040) throw new IllegalArgumentException("size out of range 1..2040: " + v);
		return (v + 7) / 8 * 8;
	}

	static Color color(String s) {
		if (!s.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) throw new IllegalArgumentException("bad colour " + s);
		long v = Long.parseLong(s.substring(1), 16);
		// #RRGGBB gives an opaque colour; with #AARRGGBB the alpha flag makes Color read the top
		// byte as alpha.
		return s.length() == 7 ? new Color((int) v) : new Color((int) v, true);
	}

	static String shape(String s) {
		if (!Set.of("rect", "round", "oval", "frame").contains(s)) throw new IllegalArgumentException("bad shape " + s);
		return s;
	}

	// ---- font / fill expansion ----
	static void resolve(SetDef set) {
		// New ids start just after the highest declared id, which keeps them contiguous if the
		// declared ids already are.
		int nextSlice = set.slices.isEmpty() ? 0 : set.slices.lastKey() + 1;
		int nextPattern = set.patterns.isEmpty() ? 0 : set.patterns.lastKey() + 1;
		for (Object[] f : set.fonts) {
			SliceDef tpl = (SliceDef) f[3];
			List<int[]> frames = set.animes.get((Integer) f[0]);
			// Iterating code points keeps a character outside the BMP as one slice rather than two
			// surrogates.
			for (int cp : ((String) f[4]).codePoints().toArray()) {
				int s = nextSlice++, p = nextPattern++;
				set.slices.put(s, new SliceDef(tpl.w, tpl.h, tpl.color, tpl.shape, new String(Character.toChars(cp))));
				set.patterns.put(p, new ArrayList<>(List.of(new int[] {s, 0, 0, 0})));
				// Each character adds one frame of duration 1 at the font line's X,Y, in the order
				// the characters appear.
				frames.add(new int[] {p, (Integer) f[1], (Integer) f[2], 1});
			}
		}
		if (!set.fills.isEmpty()) {
			// All fill animes share one transparent 8x8 slice and pattern, added once.
			int s = nextSlice++, p = nextPattern++;
			set.slices.put(s, new SliceDef(8, 8, new Color(0, true), "rect", null));
			set.patterns.put(p, new ArrayList<>(List.of(new int[] {s, 0, 0, 0})));
			for (int a : set.fills) set.animes.get(a).add(new int[] {p, 0, 0, 1});
		}
	}

	static void validate(SetDef set) {
		// Ids must run 0..n-1 because write indexes pos by id and the binary stores only counts,
		// not ids.
		contiguous(set.slices.keySet(), "slice");
		contiguous(set.patterns.keySet(), "pattern");
		contiguous(set.animes.keySet(), "anime");
		set.patterns.forEach((id, parts) -> {
			for (int[] p : parts) {
				if (!set.slices.containsKey(p[0])) throw new IllegalArgumentException("pattern " + id + " uses missing slice " + p[0]);
				// The flag is written as a single byte, so values above 255 are rejected.
				if (p[1] > 255) throw new IllegalArgumentException("pattern " + id + " flag > 255");
				shorts("pattern " + id, p[2], p[3]);
			}
		});
		set.animes.forEach((id, frames) -> {
			if (frames.isEmpty()) throw new IllegalArgumentException("anime " + id + " has no frames");
			for (int[] f : frames) {
				if (!set.patterns.containsKey(f[0])) throw new IllegalArgumentException("anime " + id + " uses missing pattern " + f[0]);
				shorts("anime " + id, f[1], f[2], f[3]);
			}
		});
	}

	static void contiguous(Set<Integer> ids, String what) {
		if (ids.isEmpty()) throw new IllegalArgumentException("no " + what + "s");
		int i = 0;
		// For ids {0,1,3}, the check fails at id 3 with i already advanced to 3, so it reports
		// missing 2.
		for (int id : ids) if (id != i++) throw new IllegalArgumentException(what + " ids not contiguous: missing " + (i - 1));
	}

	static void shorts(String where, int... v) {
		for (int x : v) if (x < Short.MIN_VALUE || x > Short.MAX_VALUE) throw new IllegalArgumentException(where + ": value out of 16-bit range " + x);
	}

	// ---- packing, drawing, writing ----
	static void write(SetDef set, Path outDir, String name) throws IOException {
		int n = set.slices.size();
		int[][] pos = new int[n][2];
		long area = 0;
		int maxW = 8;
		for (SliceDef s : set.slices.values()) { area += (long) s.w * s.h; maxW = Math.max(maxW, s.w); }
		// The target width is 1.15 times the square root of the total area, rounded up to 8, at
		// least the widest slice and at most 2040. For two 64x64 slices: sqrt(8192)*1.15 ≈ 104.1,
		// ceil 105, rounded to 112.
		int sheetW = Math.min(2040, Math.max(maxW, ((int) Math.ceil(Math.sqrt(area) * 1.15) + 7) / 8 * 8));
		Integer[] order = set.slices.keySet().toArray(new Integer[0]);
		// Shelf packing: tallest slices first, with ties broken by id so the layout is stable.
		Arrays.sort(order, (a, b) -> set.slices.get(b).h != set.slices.get(a).h ? set.slices.get(b).h - set.slices.get(a).h : a - b);
		int x = 0, y = 0, shelfH = 0, usedW = 8;
		for (int id : order) {
			SliceDef s = set.slices.get(id);
			// A slice that would pass sheetW starts a new shelf below the tallest slice of the
			// current one.
			if (x + s.w > sheetW) { x = 0; y += shelfH; shelfH = 0; }
			if (y > 2040) throw new IllegalArgumentException("sheet too tall for 8-px byte coordinates");
			pos[id][0] = x; pos[id][1] = y;
			x += s.w; shelfH = Math.max(shelfH, s.h); usedW = Math.max(usedW, x);
		}
		int sheetH = y + shelfH;
		// The image is only as wide as the rightmost placed slice, which may be narrower than
		// sheetW.
		BufferedImage img = new BufferedImage(usedW, sheetH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int id = 0; id < n; id++) draw(g, set.slices.get(id), pos[id][0], pos[id][1]);
		g.dispose();
		ImageIO.write(img, "png", outDir.resolve(name + ".png").toFile());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes); // big-endian, as Util.byteToShort reads
		// Layout: slice count, then four bytes per slice (x/8, y/8, w/8, h/8). Next comes the
		// pattern count, and for each pattern a part count followed by parts of short slice, byte
		// flag, short x, short y. Last comes the anime count, and for each anime a frame count
		// followed by four shorts per frame.
		out.writeShort(n);
		for (int id = 0; id < n; id++) {
			SliceDef s = set.slices.get(id);
			out.writeByte(pos[id][0] / 8); out.writeByte(pos[id][1] / 8);
			out.writeByte(s.w / 8); out.writeByte(s.h / 8);
		}
		out.writeShort(set.patterns.size());
		for (List<int[]> parts : set.patterns.values()) {
			out.writeShort(parts.size());
			for (int[] p : parts) { out.writeShort(p[0]); out.writeByte(p[1]); out.writeShort(p[2]); out.writeShort(p[3]); }
		}
		out.writeShort(set.animes.size());
		for (List<int[]> frames : set.animes.values()) {
			out.writeShort(frames.size());
			for (int[] f : frames) for (int v : f) out.writeShort(v);
		}
		out.flush();
		Files.write(outDir.resolve(name + ".bin"), bytes.toByteArray());
		System.out.printf("%s: %d slices, %d patterns, %d animes, sheet %dx%d%n", name, n, set.patterns.size(), set.animes.size(), usedW, sheetH);
	}

	static void draw(Graphics2D g, SliceDef s, int x, int y) {
		g.setColor(s.color);
		// The corner arc is a third of the shorter side, capped at 32.
		int arc = Math.min(32, Math.min(s.w, s.h) / 3);
		switch (s.shape) {
		case "rect" -> g.fillRect(x, y, s.w, s.h);
		case "round" -> g.fillRoundRect(x, y, s.w, s.h, arc, arc);
		case "oval" -> g.fillOval(x, y, s.w, s.h);
		case "frame" -> { g.fillRect(x, y, s.w, 4); g.fillRect(x, y + s.h - 4, s.w, 4); g.fillRect(x, y, 4, s.h); g.fillRect(x + s.w - 4, y, 4, s.h); }
		}
		if (s.label == null) return;
		// Label colour: contrast with the fill (a frame's inside is transparent, so use the frame colour).
		Color c = s.color;
		// Weighted luminance of the fill; above 0.55, black text is used, otherwise white.
		double lum = (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue()) / 255;
		// Frame labels take the frame colour with alpha forced to opaque.
		g.setColor(s.shape.equals("frame") ? new Color(c.getRGB() | 0xff000000) : lum > 0.55 ? Color.BLACK : Color.WHITE);
		String[] lines = s.label.split("\n");
		int inset = s.shape.equals("oval") ? Math.max(4, s.w / 7) : Math.min(8, s.w / 8);
		// The size is 60% of the height per line, clamped to 6..64: h=48 with two lines gives
		// 14.4.
		float size = (float) Math.max(6, Math.min(64, 0.6 * s.h / lines.length));
		Font f = baseFont.deriveFont(Font.PLAIN, size);
		FontMetrics fm = g.getFontMetrics(f);
		int widest = 0;
		for (String l : lines) widest = Math.max(widest, fm.stringWidth(l));
		// Text wider than the slice less its insets is scaled down in proportion, but never below
		// 6.
		if (widest > s.w - 2 * inset && widest > 0) {
			size = Math.max(6, size * (s.w - 2 * inset) / widest);
			f = baseFont.deriveFont(Font.PLAIN, size);
			fm = g.getFontMetrics(f);
		}
		g.setFont(f);
		Shape clip = g.getClip();
		// Clipping to the slice keeps text that is still too large from drawing over its
		// neighbours; the previous clip is restored after the text is drawn.
		g.setClip(x, y, s.w, s.h);
		int lineH = fm.getAscent() + fm.getDescent();
		// This centres the block of lines vertically; each line is then centred horizontally from
		// its own measured width.
		int top = y + (s.h - lineH * lines.length) / 2;
		for (int i = 0; i < lines.length; i++) {
			int tx = x + (s.w - fm.stringWidth(lines[i])) / 2;
			g.drawString(lines[i], tx, top + i * lineH + fm.getAscent());
		}
		g.setClip(clip);
	}
}
