/*
 * Tests for launch-count achievements. Each test seeds sysS.inf so the app counts itself on a
 * chosen launch and runs to the title. It then checks the banner text and timer read from AppMain,
 * the saved rsl.inf and the analytics log lines.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.pelreren.fw.Core;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {

	private final Play mPlay = new Play();

	/** launches 回目の起動になるよう起動回数を保存してから起動し、タイトルまで進める */
	private AppMain launch(int launches) throws Exception {
		File sysS = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sysS.inf");
		// For launches 10 this writes "0\t9\t0\t0", so the start that follows raises the count to
		// 10.
		Files.write(sysS.toPath(), ("0\t" + (launches - 1) + "\t0\t0\n").getBytes(StandardCharsets.UTF_8));
		mPlay.setRealTime(false);
		mPlay.start();
		mPlay.run("wait 40");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseTitle);
		return Probe.core(mPlay.top()).getApp();
	}

	private Core core() {
		return Probe.core(mPlay.top());
	}

	/** 下に出ている帯の文（出ていなければ null） */
	private String banner(AppMain app) {
		return Peek.getInt(app, "mRecordInfoTimer") > 0 ? (String) Peek.get(app, "mRecordInfo") : null;
	}

	private String named(int record) {
		return Peek.cell(core(), "db_result_name", record, 0) + " を達成！";
	}

	private static int logged(String event) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pelreren")) {
			// Counts only exact matches of the trackEvent line under the pelreren tag, so a count
			// of one means the event fired once.
			n += item.msg.equals("[AnalyticsManager::trackEvent] " + event) ? 1 : 0;
		}
		return n;
	}

	/** 10回目の起動：タイトルで実績が rsl.inf に保存され、名前の帯が3秒、次の画面の上にも出て、解析イベントが1回 */
	@Test
	public void tenthLaunchShowsItsBannerOverTheScreensForThreeSeconds() throws Exception {
		AppMain app = launch(10);
		assertTrue(app.getResultData().isOpenResults(3));
		List<String> saved = Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rsl.inf").toPath());
		// Row index 3 of rsl.inf starts with 1 for the opened record 3, while row 4, for record 4,
		// stays 0 at this launch.
		assertEquals("1\t0", saved.get(3));
		assertEquals("0\t0", saved.get(4));
		assertEquals(named(3), banner(app));
		assertEquals(1, logged("103_kidou_10kai"));
		mPlay.run("wait 15");
		mPlay.run("tap 320 700");
		mPlay.run("wait 30");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseMenu);
		// The banner outlives the phase change: it still shows after 45 more waits and is gone
		// once 85 have passed.
		assertEquals(named(3), banner(app));
		mPlay.run("wait 40");
		assertEquals(null, banner(app));
	}

	/** 50回目の起動：実績2つが1つずつ順に出て、タイトルに戻っても二度とは出ない */
	@Test
	public void achievementsQueueOneAfterAnotherAndOpenOnlyOnce() throws Exception {
		AppMain app = launch(50);
		assertTrue(app.getResultData().isOpenResults(3) && app.getResultData().isOpenResults(4));
		assertEquals(named(3), banner(app));
		// Each record holds the banner for its own span: after 90 waits record 4 replaces record
		// 3, and after 90 more none is left.
		mPlay.run("wait 90");
		assertEquals(named(4), banner(app));
		mPlay.run("wait 90");
		assertEquals(null, banner(app));
		mPlay.run("tap 320 700");
		mPlay.run("wait 50");
		mPlay.run("back");
		mPlay.run("wait 50");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseTitle);
		// Returning to the title with back does not reopen either record, and each event stays
		// logged once.
		assertEquals(null, banner(app));
		assertEquals(1, logged("103_kidou_10kai"));
		assertEquals(1, logged("104_kidou_50kai"));
	}
}
