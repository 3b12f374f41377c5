/*
 * Runs the app's launcher activity under Robolectric and drives it with text lines, either as the
 * play test reading a script and inline lines, or from other tests through start, run and top.
 * Play keeps its own stack of activity controllers, with the last one in front. Every frame
 * advances the main looper by one 30th of a second, then follow applies what the app did: it pops
 * finished activities, launches started ones and resumes the one beneath. In the play test the
 * files directory is restored from target/play/files first and copied back after each line.
 */
package com.pelreren.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 起動コマンド：マニフェストのランチャーアクティビティを動かし、スクリプトどおりに触って、画面を保存する。
 * mvn -q test -Dtest=Play -Dsurefire.failIfNoSpecifiedTests=false -Dplay.script=play/title.txt
 * （-Dplay.do="tap 320 480;wait 30;shot a" で行を直接与えてもよい）
 * 行は論理画面 640x960 の座標で：tap X Y / flick X Y DX DY / drag X Y DX DY / back / menu / wait N / shot NAME / # 注釈。
 * アプリのファイルは端末の記憶域のように target/play/files/ に残る（消せば最初から）。
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	/**
	 * FRAME is 33 ms by integer division, so wait 30 advances 990 ms rather than a full second.
	 */
	private static final int W = 640, H = 960, FRAME = 1000 / 30;
	private final File mOut = new File("target/play");
	private final File mKeep = new File(mOut, "files");
	/** 1 フレームごとに実時間も待つか（サーバーと話さないテストは待たなくてよい） */
	private boolean mRealTime = true;
	/** 開いている画面（最後が前面） */
	private final ArrayList<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File files = app.getFilesDir();
		// Restores the kept files first, so a run continues from where the previous one left them.
		copy(mKeep, files);
		try {
			start();
			for (String line : script()) {
				if (!run(line)) {
					break;
				}
				// Copying after every line keeps the state even if a later line throws; the
				// finally copies once more.
				copy(files, mKeep);
			}
		} finally {
			copy(files, mKeep);
		}
	}

	/** 実時間を待たずに起動し、タイトルが入力を受け付けるところまで進めたもの（テスト用） */
	public static Play atTitle() throws Exception {
		Play play = new Play();
		play.setRealTime(false);
		play.start();
		play.run("wait 50");
		return play;
	}

	public void setRealTime(boolean realTime) {
		mRealTime = realTime;
	}

	/** マニフェストのランチャーアクティビティを開く（テストからも使う） */
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		// Restricting the intent to this package means only the app's own launcher is found;
		// found.get(0) throws if there is none.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		say("start " + found.get(0).activityInfo.name);
		launch(main.setClassName(app, found.get(0).activityInfo.name));
	}

	/** スクリプトの 1 行を実行する（テストからも使う）。アプリが終わっていたら false */
	public boolean run(String line) throws Exception {
		line = line.trim();
		// Blank and # lines run nothing but still report whether the app is alive.
		if (!line.isEmpty() && !line.startsWith("#")) {
			say(line);
			run(line.split("\\s+"));
		}
		if (mStack.isEmpty()) {
			say("the app has ended");
			return false;
		}
		return true;
	}

	private static List<String> script() throws Exception {
		List<String> lines = new ArrayList<String>();
		// Script lines come first, then inline lines split on ';'. An empty play.do adds one empty
		// line, which run skips.
		String path = System.getProperty("play.script", ""), inline = System.getProperty("play.do", "");
		if (!path.isEmpty()) {
			lines.addAll(Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8));
		}
		lines.addAll(Arrays.asList(inline.split(";")));
		return lines;
	}

	private void run(String[] w) throws Exception {
		// Touch and key lines fall through to one more frame after the switch, so the app sees the
		// release. wait, shot and unknown lines return without it.
		switch (w[0]) {
		case "tap":		touch(w, 0); break;
		case "flick":	touch(w, 2); break;
		// The third argument is the number of move frames: a tap sends down and up at one point, a
		// flick moves over 2 frames and a drag over 15.
		case "drag":	touch(w, 15); break;
		case "back":	key(KeyEvent.KEYCODE_BACK); break;
		case "menu":	key(KeyEvent.KEYCODE_MENU); break;
		case "wait":
			// Stops early if the app ends, so later frames never touch an empty stack.
			for (int i = Integer.parseInt(w[1]); i > 0 && !mStack.isEmpty(); i--) {
				frame();
			}
			return;
		case "shot":	shot(w[1]); return;
		default:		say("unknown line, skipped"); return;
		}
		frame();
	}

	/** 押して、steps フレームかけて (DX,DY) 動かし、離す */
	private void touch(String[] w, int steps) {
		int x = Integer.parseInt(w[1]), y = Integer.parseInt(w[2]);
		int dx = steps > 0 ? Integer.parseInt(w[3]) : 0, dy = steps > 0 ? Integer.parseInt(w[4]) : 0;
		long down = SystemClock.uptimeMillis();
		Activity a = top();
		send(down, MotionEvent.ACTION_DOWN, x, y);
		// Example: drag 200 200 60 0 sends one move per frame at x 204, 208 and so on up to 260.
		// Moves stop once the touched activity is no longer in front or is finishing.
		for (int i = 1; i <= steps && still(a); i++) {
			frame();
			if (still(a)) {
				send(down, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
			}
		}
		if (still(a)) {
			// The up event goes to the final point x+dx, y+dy, even for a tap, where dx and dy are
			// 0.
			send(down, MotionEvent.ACTION_UP, x + dx, y + dy);
		}
	}

	/** 論理座標をビューの画素に直して、アクティビティに渡す（テストからも使う） */
	public void send(long down, int action, int x, int y) {
		View v = top().findViewById(android.R.id.content);
		// When the content holds a single child, that view's position and size are used for
		// scaling.
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				at[0] + (float) x * v.getWidth() / W, at[1] + (float) y * v.getHeight() / H, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		top().dispatchTouchEvent(e);
		e.recycle();
	}

	private void key(int code) {
		long down = SystemClock.uptimeMillis();
		Activity a = top();
		// Down and up are a frame apart. The up goes only to the same activity, and only while it
		// is still in front and not finishing.
		a.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		frame();
		if (still(a)) {
			a.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		}
	}

	/** 1 フレーム：メインルーパーの時計を 1/30 秒進め、実時間も同じだけ待つ（サーバーの返事が届くように） */
	private void frame() {
		// Runs the main looper's tasks that fall due within 33 ms of fake time. The real sleep
		// gives other threads, such as one waiting for a server reply, that long to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
		try {
			Thread.sleep(mRealTime ? FRAME : 0);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
		follow();
	}

	/** アプリが閉じた画面を片付け、開いた画面を開く */
	private void follow() {
		// Each pass handles the front activity once. It returns only when that activity neither
		// finished nor started anything, and otherwise loops on the new front.
		while (!mStack.isEmpty()) {
			Activity a = top();
			// Taking the next started intent removes it from Robolectric's record, so the same
			// start is not handled twice.
			Intent next = shadowOf(a).getNextStartedActivity();
			boolean ended = a.isFinishing() || a.isDestroyed();
			if (ended) {
				say(a.getClass().getName() + " has finished");
				ActivityController<? extends Activity> c = mStack.remove(mStack.size() - 1);
				if (!a.isDestroyed()) {
					// A finishing activity still gets the rest of its lifecycle; one already
					// destroyed is only dropped.
					c.pause().stop().destroy();
				}
			}
			// An intent without a component cannot be launched here, so it is only reported.
			if (next != null && next.getComponent() == null) {
				say("the app asks for " + next + " (not shown here)");
			} else if (next != null) {
				say("the app opens " + next.getComponent().getClassName());
				if (!ended) {
					// The covered activity is paused and stopped before the new one starts.
					mStack.get(mStack.size() - 1).pause().stop();
				}
				launch(next);
			} else if (ended && !mStack.isEmpty()) {
				// With nothing new to open, the activity now in front is restarted and resumed.
				mStack.get(mStack.size() - 1).restart().resume();
			} else if (!ended) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) {
		try {
			// A class the app does not have is reported and the stack is left unchanged, since the
			// add comes after the lookup.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
			mStack.add(ctl);
			ctl.create().start().postCreate(null).resume().visible();
		} catch (ClassNotFoundException e) {
			say("no such activity in the app: " + e.getMessage());
		}
	}

	/** 前面のアクティビティ（テストからも使う） */
	public Activity top() {
		// Fails on an empty stack, which is why still and the wait loop check for emptiness first.
		return mStack.get(mStack.size() - 1).get();
	}

	/** a がまだ前面にいるか */
	private boolean still(Activity a) {
		return !mStack.isEmpty() && top() == a && !a.isFinishing();
	}

	/** 窓全体を target/play/NAME.png に保存する */
	private void shot(String name) throws Exception {
		View v = top().getWindow().getDecorView();
		// Draws the decor view at its real pixel size, not at the logical 640x960.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File(mOut, name + ".png");
		mOut.mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		say("saved " + f.getPath() + " (" + b.getWidth() + "x" + b.getHeight() + ")");
	}

	/** to の中身を from の中身で置き換える */
	private static void copy(File from, File to) throws Exception {
		if (!from.isDirectory()) {
			return;
		}
		// Clearing first removes files that are gone from the source, so the target ends up an
		// exact copy. Nothing happens when the source is not a directory.
		clear(to);
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void clear(File dir) {
		File[] in = dir.listFiles();
		// Depth first: a directory's contents are removed before the directory itself, because
		// File.delete cannot remove a non-empty directory. dir itself is kept.
		for (int i = 0; in != null && i < in.length; i++) {
			clear(in[i]);
			in[i].delete();
		}
	}

	private static void say(String s) {
		System.out.println("play> " + s);
	}
}
