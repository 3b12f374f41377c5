/*
 * Adds Step components to the title phase and logs the core's gCounter with the pc of each onProc
 * call. The log shows when joinPc and gotoPc take effect, and how changePhase fades, closes the
 * old phase and can end the app. Expected entries are written relative to the counter read right
 * after the Step is added.
 */
package com.pelreren.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelreren.app.PhaseMenu;
import com.pelreren.play.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** pc の切り替えとフェーズの切り替え（タイトル画面に載せた部品で見る） */
@RunWith(RobolectricTestRunner.class)
public class PhaseTest {

	private final List<String> mLog = new ArrayList<String>();
	private Play mPlay;

	/** pc 0 で joinPc(1)、pc 1 で gotoPc(2)、pc 2 で（指定があれば）フェードしてフェーズを切り替える */
	private class Step extends PhaseBase {
		final int mTo;

		Step(int to) {
			mTo = to;
			Probe.phase(mPlay.top()).add(this);
			enable(true);
		}

		protected void onProc(int pc) {
			mLog.add(core.gCounter + ":" + pc);
			if (pc == 0) {
				joinPc(1);
			} else if (pc == 1) {
				gotoPc(2);
			} else if (pc == 2 && mTo >= 0) {
				// The second argument, 20, matches the 20-frame gap the test expects before the
				// close.
				core.setTransition(0, 20);
				changePhase(mTo);
			}
		}

		protected void onClose() {
			// Logs which phase the app still reports while closing, so the test can see the old
			// phase closes before the new one opens.
			mLog.add(core.gCounter + ":close in " + ((PhaseBase) core.getApp()).getPhase().getClass().getSimpleName());
		}
	}

	@Before
	public void title() throws Exception {
		mPlay = Play.atTitle();
	}

	/** joinPc は次のフレームから、onProc の中の gotoPc は同じフレームで効く */
	@Test
	public void joinPcActsNextFrameAndGotoPcInTheSameFrame() throws Exception {
		new Step(-1);
		int n = Probe.core(mPlay.top()).gCounter;
		mPlay.run("wait 3");
		// Frame n+1 runs pc 0. The join shows at n+2 as pc 1, whose gotoPc runs pc 2 in that same
		// frame, and pc 2 repeats at n+3.
		assertEquals(Arrays.asList((n + 1) + ":0", (n + 2) + ":1", (n + 2) + ":2", (n + 3) + ":2"), mLog);
	}

	/** 切り替えは 20 フレームのフェードの後。その間古いフェーズは処理されず、古いものを閉じてから新しいものを開く */
	@Test
	public void aPhaseChangeWaitsForTheFadeThenClosesTheOldBeforeOpeningTheNew() throws Exception {
		new Step(3);
		int n = Probe.core(mPlay.top()).gCounter;
		mPlay.run("wait 30");
		// After pc 2 at n+2 nothing is logged until the close at n+22, 20 frames later.
		assertEquals(Arrays.asList((n + 1) + ":0", (n + 2) + ":1", (n + 2) + ":2", (n + 22) + ":close in PhaseTitle"), mLog);
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseMenu);
	}

	/** changePhase(0) はアクティビティを終える */
	@Test
	public void changePhaseZeroEndsTheActivity() throws Exception {
		new Step(0);
		assertFalse(mPlay.run("wait 30"));
	}
}
