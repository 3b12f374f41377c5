package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelreren.fw.Probe;
import com.pelreren.play.Play;
import com.sun.net.httpserver.HttpServer;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;
import jp.co.sega.cword.google.monthly.MoreGames;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 製品版（テスト自身の呼び出しで会員にする）：タイトルとメニュー。週の号はこのテストの小さなサーバーに聞く */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	private final List<String> mAsked = new CopyOnWriteArrayList<String>();
	private HttpServer mServer;
	private Play mPlay;

	@Before
	public void title() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", ex -> {
			mAsked.add(ex.getRequestURI().getPath());
			byte[] b = "0\n0\n\n\n\n0\n".getBytes(StandardCharsets.UTF_8);	// 今週の号なし
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		mServer.start();
		System.setProperty("quiz.host", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
		GoogleSubscriptions.setMember(true);
		mPlay = new Play();
		mPlay.setRealTime(false);
		mPlay.start();
		for (int i = 0; i < 300 && !(Probe.phase(mPlay.top()) instanceof PhaseTitle); i++) {
			mPlay.run("wait 1");
			Thread.sleep(10);
		}
		mPlay.run("wait 25");
	}

	@After
	public void end() {
		GoogleSubscriptions.setMember(false);
		System.clearProperty("quiz.host");
		mServer.stop(0);
	}

	/** 製品版ボタンは無く、MoreGames には会員と伝える */
	@Test
	public void theTitleHasNoFullVersionButtonAndMoreGamesIsToldTheMember() throws Exception {
		Activity game = mPlay.top();
		mPlay.run("tap 320 800");
		mPlay.run("wait 5");
		assertSame(game, mPlay.top());
		mPlay.run("tap 140 62");
		mPlay.run("wait 5");
		assertEquals(MoreGames.class, mPlay.top().getClass());
		assertTrue(mPlay.top().getIntent().getBooleanExtra("MEMBER", false));
	}

	/** メニューの広場とパートナーが開き、最新号は今週の号をサーバーに聞く */
	@Test
	public void plazaAndPartnerOpenAndRallyAsksForThisWeeksIssue() throws Exception {
		mPlay.run("tap 320 700");
		mPlay.run("wait 50");
		tapTwice("328 304");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhasePlaza);
		mPlay.run("back");
		mPlay.run("wait 50");
		tapTwice("120 488");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhasePartner);
		mPlay.run("back");
		mPlay.run("wait 50");
		assertEquals(1, mAsked.size());
		mPlay.run("tap 120 120");
		for (int i = 0; i < 300 && mAsked.size() < 2; i++) {
			Thread.sleep(10);
		}
		assertEquals("/flag.php", mAsked.get(mAsked.size() - 1));
	}

	private void tapTwice(String at) throws Exception {
		mPlay.run("tap " + at);
		mPlay.run("wait 10");
		mPlay.run("tap " + at);
		mPlay.run("wait 50");
	}
}
