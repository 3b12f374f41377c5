/*
 * Checks startup and exit against sysS.inf in the app's files directory. It covers the launch
 * count written on start, the count raised from an already saved file, and the play time saved
 * when the app is left through the title's exit dialog.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.PhaseTitle;
import com.pelreren.play.Play;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** 起動するとロードを経て体験版のタイトルに着き、起動回数が保存される */
	@Test
	public void startReachesTheTitleOfTheTrial() throws Exception {
		Play play = new Play();
		play.setRealTime(false);
		play.start();
		play.run("wait 40");
		Core core = Probe.core(play.top());
		assertTrue(core.isTrial());
		assertTrue(Probe.phase(play.top()) instanceof PhaseTitle);
		assertEquals(1, core.getApp().getSystemData().getAppPlayCount());
		assertTrue(core.fileExists("sysS.inf"));
	}

	/** 保存された起動回数は次の起動で 1 増える */
	@Test
	public void theSavedLaunchCountGoesUpByOne() throws Exception {
		// The second tab-separated field is the launch count. A saved 4 must read as 5 and be
		// written back with the other fields unchanged.
		Files.write(sysS().toPath(), "0\t4\t10\t0\n".getBytes(StandardCharsets.UTF_8));
		Play play = new Play();
		play.setRealTime(false);
		play.start();
		// No frames are run: the count is already updated by the time start returns.
		assertEquals(5, Probe.core(play.top()).getApp().getSystemData().getAppPlayCount());
		assertEquals("0\t5\t10\t0", read().trim());
	}

	/** タイトルで戻るキー：終了ダイアログの「はい」でアクティビティが終わり、プレイ時間が保存される */
	@Test
	public void yesInTheTitlesExitDialogEndsTheAppAndSavesThePlayTime() throws Exception {
		Play play = new Play();
		play.setRealTime(false);
		play.start();
		play.run("wait 50");
		// A real second passes so that the saved play time, the third field, can reach at least 1.
		Thread.sleep(1100);
		play.run("back");
		play.run("wait 15");
		// The tap at 204,540 is taken as yes. The && skips the wait if the tap already ended the
		// app, and either way the result must be false.
		assertFalse(play.run("tap 204 540") && play.run("wait 60"));
		assertTrue(Integer.parseInt(read().split("\t")[2]) >= 1);
	}

	private static File sysS() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "sysS.inf");
	}

	private static String read() throws Exception {
		return new String(Files.readAllBytes(sysS().toPath()), StandardCharsets.UTF_8);
	}
}
