/*
 * Checks how the back key is counted and what it does to the activity, and the order in which
 * Core.getFile looks up files. Each test builds its own Play without real-time waits. start
 * advances the given number of frames, so a test can choose between the loading screen (0) and a
 * phase that is ready to take input (50).
 */
package com.pelreren.fw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelreren.play.Play;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** キーとファイル */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private Play start(int frames) throws Exception {
		Play play = new Play();
		play.setRealTime(false);
		play.start();
		play.run("wait " + frames);
		return play;
	}

	/** 戻るキーは最初のフレームで 1、離した次のフレームで -1。フェーズが処理したらアクティビティは続く */
	@Test
	public void backCountsOneThenMinusOneAndAConsumedBackKeepsTheActivity() throws Exception {
		Play play = start(50);
		final List<Integer> counts = new ArrayList<Integer>();
		Component rec = new Component() {
			protected void onProc(int pc) {
				// Key index 1 is the one the back line changes, as the expected 1, -1, 0 shows.
				counts.add(core.getKeyCount(1));
			}
		};
		Probe.phase(play.top()).add(rec);
		rec.enable(true);
		// The back line presses the key, runs a frame, releases it and runs another frame.
		// Together with the wait, that makes three recorded frames.
		play.run("back");
		assertTrue(play.run("wait 1"));
		assertEquals(Arrays.asList(1, -1, 0), counts);
		assertFalse(play.top().isFinishing());
	}

	/** どのフェーズも処理しない戻るキー（最初のフレームの前のロード画面）はアクティビティを終える */
	@Test
	public void anUnconsumedBackEndsTheActivity() throws Exception {
		Play play = start(0);
		play.run("back");
		// run returns false once Play's activity stack is empty, meaning the activity finished.
		assertFalse(play.run("wait 1"));
	}

	/** getFile はアプリのファイルを先に、無ければアセットを見る */
	@Test
	public void getFileLooksInTheAppsFilesFirstThenInTheAssets() throws Exception {
		Core core = Probe.core(start(0).top());
		byte[] asset = core.getFile("db_dialog.txt");
		assertTrue(asset.length > 0);
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db_dialog.txt");
		// Writes into the app's files directory, which getFile must prefer over the asset of the
		// same name.
		Files.write(local.toPath(), "local".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals("local".getBytes(StandardCharsets.UTF_8), core.getFile("db_dialog.txt"));
		// Once the local copy is deleted the asset is returned again, and a name found in neither
		// place gives null.
		local.delete();
		assertArrayEquals(asset, core.getFile("db_dialog.txt"));
		assertNull(core.getFile("no_such_file.txt"));
	}
}
