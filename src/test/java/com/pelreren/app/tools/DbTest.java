/*
 * Checks that a table loaded through DataFrame with kind 3, then changed and written with Db.save,
 * is read back from the saved file instead of the asset. The helper load builds a new cache and
 * frame on every call, so the second load can only see what was saved.
 */
package com.pelreren.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelreren.fw.Core;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

	/** Db.save は KEY.inf に書き、種類 3 の読み込みはアセットの KEY.txt よりそれを先に読む（セル内の改行も戻る） */
	@Test
	public void aSavedTableIsLoadedBackInPlaceOfTheAsset() throws Exception {
		Play play = new Play();
		play.setRealTime(false);
		play.start();
		Core core = Probe.core(play.top());
		Db db = load(core, "db_dialog");
		String first = db.getStr(0, 0);
		assertTrue(first.contains("\n"));
		db.setInt(2, 3, 7);
		db.save("db_dialog");
		assertTrue(core.fileExists("db_dialog.inf"));
		Db back = load(core, "db_dialog");
		assertEquals(first, back.getStr(0, 0));
		assertEquals(7, back.getInt(2, 3));
		assertEquals("", back.getStr(2, 2));
	}

	/**
	 * A new DataCache per call means the Db handed back is never the object changed earlier in the
	 * test.
	 */
	private static Db load(Core core, String key) {
		DataCache cache = new DataCache(core, 0, 0, 0, 0, 0, 0);
		DataFrame df = new DataFrame(core, cache);
		df.init(1);
		df.loadData(0, 3, key);
		return cache.getDb(df.getId(0));
	}
}
