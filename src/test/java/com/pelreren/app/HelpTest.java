/*
 * Drives the app with Play from start-up through the menu into the help phase, then reads private
 * fields through Peek to check which page text is loaded, where the list and page sit, and how the
 * page's Scroller follows drags, flicks and a pull past the top edge. The single test depends on
 * order: each step starts from the screen the previous step left.
 */
package com.pelreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelreren.app.component.Scroller;
import com.pelreren.fw.Component;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private final Play mPlay = new Play();

	/**
	 * Feeds each script line to Play in order; a line that throws stops the rest.
	 */
	private void run(String... lines) throws Exception {
		for (String line : lines) {
			mPlay.run(line);
		}
	}

	/**
	 * 項目を選ぶとその頁が db_help から入り（体験版の注意書きは 0, 5, 6 のみ）、ドラッグとフリックで流れ、
	 * 戻るで一覧、もう一度戻るでメニュー
	 */
	@Test
	public void topicPageScrollsAndBackLeadsToTheMenu() throws Exception {
		// Called before start(), as in the other Play tests here.
		mPlay.setRealTime(false);
		mPlay.start();
		// The help entry needs two taps on the same spot: MenuTest shows the first only selects it
		// and the second opens it.
		run("wait 60", "tap 320 700", "wait 50", "tap 328 488", "wait 10", "tap 328 488", "wait 40");
		Object help = Probe.phase(mPlay.top());
		assertTrue(help instanceof PhaseHelp);
		// Fields are found by name at run time, so renaming mHelpButton, mMesWindow, mTextArea or
		// mScroller fails here with an AssertionError, not at compile time.
		Component list = (Component) Peek.get(help, "mHelpButton");
		Component page = (Component) Peek.get(help, "mMesWindow");
		Object text = Peek.get(page, "mTextArea");
		Scroller scroller = (Scroller) Peek.get(text, "mScroller");

		// クロスパワー（6）：注意書き付きの頁が入り、一覧は左へ出る
		run("tap 320 600", "wait 30");
		assertTrue(page.isVisible());
		assertEquals(0, page.getX());
		assertFalse(list.isVisible());
		// The expected text is read from the db_help table on each run, so the check tracks which
		// row is shown rather than its wording.
		assertEquals(Peek.cell(Probe.core(mPlay.top()), "db_help", 6, 0), Peek.get(text, "mMessage"));
		assertTrue((Boolean) Peek.get(text, "mIsDrawNotes"));
		// 指について動き、離すと留まる。フリックは指より先まで惰性で流れる
		run("drag 320 600 0 -20", "wait 2");
		// Moving the content up gives a negative offset: a 20-pixel upward drag leaves -20.
		assertEquals(-20, scroller.getScrollY());
		run("flick 320 600 0 -60", "wait 30");
		int at = scroller.getScrollY();
		// Momentum check: -20 - 60 - 20 = -100, so the flick must carry the offset past -100.
		assertTrue(at < -20 - 60 - 20);
		// 上の端を 100 越えて引いても端で止まり、そこから 150 戻すと、端から 50 の所に留まる
		long down = SystemClock.uptimeMillis();
		// Raw events that share one down time make a single gesture, so the finger can go past the
		// edge and come back without lifting.
		mPlay.send(down, MotionEvent.ACTION_DOWN, 320, 320);
		run("wait 1");
		// Relative to the content this would put the offset 100 above the top, at at + (100 - at)
		// = +100; the scroller holds it at 0.
		mPlay.send(down, MotionEvent.ACTION_MOVE, 320, 320 - at + 100);
		run("wait 1");
		assertEquals(0, scroller.getScrollY());
		// The finger's total travel from the down point is now -at - 50, so the offset at + (-at -
		// 50) = -50.
		mPlay.send(down, MotionEvent.ACTION_MOVE, 320, 320 - at - 50);
		run("wait 10");
		assertEquals(-50, scroller.getScrollY());
		// Released without further movement, so the offset must stay at -50.
		mPlay.send(down, MotionEvent.ACTION_UP, 320, 320 - at - 50);
		run("wait 2");
		assertEquals(-50, scroller.getScrollY());
		// 戻るボタン：一覧へ
		run("tap 112 865", "wait 30");
		assertTrue(list.isVisible());
		assertEquals(0, list.getX());
		assertFalse(page.isVisible());
		// 操作方法（1）：注意書きなし。戻るキーで一覧
		run("tap 320 280", "wait 30");
		assertEquals(Peek.cell(Probe.core(mPlay.top()), "db_help", 1, 0), Peek.get(text, "mMessage"));
		assertFalse((Boolean) Peek.get(text, "mIsDrawNotes"));
		run("back", "wait 30");
		assertTrue(list.isVisible());
		// もう一度戻る：メニュー
		run("back", "wait 30");
		assertTrue(Probe.phase(mPlay.top()) instanceof PhaseMenu);
	}
}
