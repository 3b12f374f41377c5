/*
 * Drives the game's network client against a local HTTP server that each test starts on a free
 * loopback port. The server logs every request URI in mAsked and answers according to the path
 * suffix. setUp points quiz.host at that server, then starts the game and advances frames until
 * the title phase, so the app's gNetwork exists. It also collects every finished request id from
 * the listener in mEnded. Tests issue one request at a time and call waitEnded before the next, so
 * mAsked and mEnded follow the order of the calls.
 */
package com.pelreren.client.sega;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.PhaseTitle;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * クイズサーバクライアントの決まり：要求ごとの URL と問い合わせ、応答の項目分け、失敗の知らせ方。
 * ゲームの gNetwork を、要求を書き留めるだけの小さな HTTP サーバに向けて使う。
 */
@RunWith(RobolectricTestRunner.class)
public class SegaNetworkTest {

	/**
	 * Holds CR, LF and a byte above 0x7f, so the byte-for-byte comparison shows that the book path
	 * is neither split into lines nor decoded.
	 */
	private static final byte[] BOOK = {0, 12, 0, 3, '\r', '\n', (byte) 0xff, 10};

	private HttpServer mHttp;
	/**
	 * Synchronized because the server's handler thread adds entries while the test thread reads
	 * them.
	 */
	private final List<String> mAsked = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Filled by the network listener; waitEnded reads its size to tell that a request has ended.
	 */
	private final List<Integer> mEnded = new ArrayList<Integer>();
	private SegaNetwork mNet;
	private Play mPlay;

	@Before
	public void setUp() throws Exception {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mHttp.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			mAsked.add(ex.getRequestURI().toString());
			// Any path ending in .dat gets BOOK, including missing.dat, which is sent with status
			// 404 below. flag.php gets six CRLF-separated fields, bn_list.php gets the single
			// field 1200, and every other path gets 0.
			byte[] body = path.endsWith(".dat") ? BOOK
					: path.endsWith("flag.php") ? "0\r\n12\r\n第12号\r\n2024/01/01 00:00\r\n2024/01/07 23:59\r\n0\r\n".getBytes(StandardCharsets.UTF_8)
					: path.endsWith("bn_list.php") ? "1200\n".getBytes() : "0\n".getBytes();
			int code = path.endsWith("missing.dat") ? 404 : 200;
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		mHttp.start();
		// 末尾の / がなくても足される
		System.setProperty("quiz.host", "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/comm");
		mPlay = new Play();
		mPlay.setRealTime(false);
		mPlay.start();
		// Gives up after 300 frames and stops as soon as the current phase is the title.
		for (int i = 0; i < 300 && !(Probe.phase(mPlay.top()) instanceof PhaseTitle); i++) {
			mPlay.run("wait 1");
		}
		mNet = Probe.core(mPlay.top()).getApp().gNetwork;
		mNet.setListener(id -> mEnded.add(id));
	}

	@After
	public void tearDown() {
		System.clearProperty("quiz.host");
		mHttp.stop(0);
	}

	/** 各要求は名前の URL へ、呼び手の値（号・条件・問題番号）と同じ端末 ID を付けて行き、その id で終わる */
	@Test
	public void eachRequestGoesToItsUrlWithItsParameters() throws Exception {
		String book = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/comm/book/12.dat";
		Runnable[] calls = {
			() -> mNet.connectWeeklyFlg(),
			() -> mNet.connectGetQuiz(12, true),
			() -> mNet.connectGetQuiz(7, false),
			() -> mNet.connectGetBackNumberList(3),
			() -> mNet.connectSendRanking(12, 2),
			() -> mNet.connectSetBackNumberClear(7, 1),
			() -> mNet.connectGetBook(book),
		};
		for (Runnable call : calls) {
			call.run();
			// Waiting for one more ended id before the next call keeps requests strictly in
			// sequence.
			waitEnded(mEnded.size() + 1);
		}
		// Each number is the id the listener received for the matching call: both quiz calls end
		// as 17 and the book fetch ends as 23.
		assertEquals(Arrays.asList(16, 17, 17, 19, 18, 20, 23), mEnded);
		// Captures everything after uid= up to the next & in the first logged URI; every later
		// request except the book fetch must carry the same value.
		String uid = mAsked.get(0).replaceAll(".*uid=([^&]*).*", "$1");
		assertTrue(uid.length() > 0);
		assertEquals(Arrays.asList(
				"/comm/flag.php?uid=" + uid,
				"/comm/quiz.php?uid=" + uid + "&qn=12&rally=1",
				"/comm/quiz.php?uid=" + uid + "&qn=7&rally=0",
				"/comm/bn_list.php?uid=" + uid + "&crit=3",
				"/comm/clear.php?uid=" + uid + "&qn=12&pz=2&mode=rally",
				"/comm/clear.php?uid=" + uid + "&qn=7&pz=1&mode=back",
				"/comm/book/12.dat"), mAsked);
	}

	/** 文の応答は 1 行 1 項目（CR は除く）で何度読んでも同じ、0 項目目が状態。冊子は生のバイト列 */
	@Test
	public void aReplyIsSplitIntoFieldsAndItsStatusDecides() throws Exception {
		mNet.connectWeeklyFlg();
		waitEnded(1);
		assertFalse(mNet.isError());
		String[] fields = {"0", "12", "第12号", "2024/01/01 00:00", "2024/01/07 23:59", "0"};
		assertArrayEquals(fields, mNet.getResponseDataToStringArray());
		assertArrayEquals(fields, mNet.getResponseDataToStringArray());
		// The server answers bn_list.php with 1200 in field 0, so a non-zero status must make
		// isError true.
		mNet.connectGetBackNumberList(0);
		waitEnded(2);
		assertTrue(mNet.isError());
		// A relative book path is resolved against the quiz host, as the third logged URI shows.
		mNet.connectGetBook("book/12.dat");
		waitEnded(3);
		assertFalse(mNet.isError());
		assertArrayEquals(BOOK, mNet.getResponseData());
		assertEquals("/comm/book/12.dat", mAsked.get(2));
	}

	/** つながらない・HTTP エラーは、それぞれ一度だけエラーとして知らされる */
	@Test
	public void aFailedConnectionIsReportedAsAnErrorOnce() throws Exception {
		int closed;
		// Binding and then closing a ServerSocket leaves a local port with nothing listening, so
		// the connection attempt fails.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		mNet.connectGetBook("http://127.0.0.1:" + closed + "/book/1.dat");
		waitEnded(1);
		assertTrue(mNet.isError());
		mNet.connectGetBook("missing.dat");
		waitEnded(2);
		assertTrue(mNet.isError());
		// Thirty more frames give any second report of either failure time to arrive before the
		// list is compared.
		mPlay.run("wait 30");
		assertEquals(Arrays.asList(23, 23), mEnded);
	}

	/** 知らせが n 件になるまでフレームを進める */
	private void waitEnded(int n) throws Exception {
		// Allows up to 500 frames, each with a short real sleep, because the HTTP reply arrives on
		// another thread. The assert then requires exactly n, so an extra report also fails.
		for (int i = 0; i < 500 && mEnded.size() < n; i++) {
			mPlay.run("wait 1");
			Thread.sleep(2);
		}
		assertEquals(n, mEnded.size());
	}
}
