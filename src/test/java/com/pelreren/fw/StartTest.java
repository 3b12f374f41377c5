package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.PhaseTitle;
import com.pelreren.play.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
