/*
 * Runs stubs/QuizServer.java as a child Java process on a port chosen once at construction and
 * records the lines it prints. start blocks until the process reports it is listening, then hands
 * the output to a daemon thread that appends to the shared log; requests filters that log under
 * the same lock. Since the port never changes, calling stop and then start brings the server back
 * at the same URL. book fetches an issue's raw bytes over HTTP, and books writes a numbered folder
 * of issue texts.
 */
package com.pelreren.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * テスト用：クイズサーバの代役 stubs/QuizServer.java を README のとおり別プロセスで起動する。
 * 受けた要求（代役のログの "GET " 行）を覚えておく。
 */
class QuizStandIn {

	final int port;
	private final File mBooks, mData;
	private Process mProcess = null;
	private final List<String> mLog = new ArrayList<String>();

	/** @param books 号のテキストのフォルダ  @param data 遊び手の記録のフォルダ */
	QuizStandIn(File books, File data) throws Exception {
		mBooks = books;
		mData = data;
		// The port is fixed for the object's life, so a restart keeps the URL the game was given.
		port = freePort();
	}

	static int freePort() throws Exception {
		// Binding port 0 lets the system choose a port; the socket closes on return, so the port
		// is only likely to still be free.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	String url() {
		return "http://127.0.0.1:" + port + "/";
	}

	/** 起動し、待ち受けを始めるまで待つ */
	void start() throws Exception {
		// The source file runs on the same Java installation as the tests, launched directly by
		// the java launcher.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		mProcess = new ProcessBuilder(java, "-Dquiz.books=" + mBooks.getAbsolutePath(), "stubs/QuizServer.java",
				String.valueOf(port), mData.getAbsolutePath()).redirectErrorStream(true).start();
		final BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8));
		StringBuilder said = new StringBuilder();
		for (String line; (line = in.readLine()) != null; ) {
			said.append(line).append('\n');
			if (line.contains("listening on")) {
				Thread t = new Thread(() -> {
					try {
						for (String l; (l = in.readLine()) != null; ) {
							// The list is locked because requests reads it from the test thread.
							synchronized (mLog) {
								mLog.add(l);
							}
						}
					} catch (Exception e) {
						// 代役が止まった
					}
				});
				// The reader runs as a daemon thread so it cannot keep the test JVM alive.
				t.setDaemon(true);
				t.start();
				return;
			}
		}
		throw new IllegalStateException("the stand-in did not start:\n" + said);
	}

	void stop() throws Exception {
		if (mProcess != null) {
			// Waiting for the process to exit frees the port before a later start reuses it.
			mProcess.destroy();
			mProcess.waitFor();
			mProcess = null;
		}
	}

	/** 受けた要求のうち、name（例 "quiz.php"）を含むもの */
	List<String> requests(String name) {
		List<String> out = new ArrayList<String>();
		synchronized (mLog) {
			for (String l : mLog) {
				// Only lines containing GET count, so any other output the process prints is
				// ignored.
				if (l.contains("GET ") && l.contains(name)) {
					out.add(l);
				}
			}
		}
		return out;
	}

	/** 代役から冊子ファイルを受け取る（下準備用） */
	byte[] book(int number) throws Exception {
		try (InputStream in = new URL(url() + "book/" + number + ".dat").openStream()) {
			return in.readAllBytes();
		}
	}

	/** stubs/books の号を 1..count 号として書き出したフォルダ（足りない分は同じ問題を番号を変えて使う） */
	static File books(File dir, int count, String start) throws Exception {
		dir.mkdirs();
		for (int n = 1; n <= count; n++) {
			List<String> out = new ArrayList<String>();
			// Issue n reuses source book0((n-1)%4+1), so issue 5 reads book01 and issue 7 reads
			// book03.
			for (String l : Files.readAllLines(new File("stubs/books/book0" + ((n - 1) % 4 + 1) + ".txt").toPath())) {
				// book lines get the new number, plus a start line when start is given; name lines
				// get the new issue name; all other lines are copied as they are.
				out.add(l.startsWith("book ") ? "book " + n + (start == null ? "" : "\nstart " + start)
						: l.startsWith("name ") ? "name 第" + n + "号" : l);
			}
			Files.write(new File(dir, "b" + n + ".txt").toPath(), out);
		}
		return dir;
	}
}
