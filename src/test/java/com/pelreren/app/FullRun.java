package com.pelreren.app;

import com.pelreren.app.tools.Db;
import com.pelreren.fw.Core;
import com.pelreren.fw.Probe;
import com.pelreren.play.Play;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.sega.cword.google.monthly.GoogleSubscriptions;

import org.robolectric.RuntimeEnvironment;

/**
 * テスト用：製品版（テスト自身の setMember）を、用意したセーブデータからメニューまで進める。
 * 最新号の問い合わせは誰も待っていないポートに向けるので、ロードはエラーダイアログの OK を経てタイトルへ進む。
 */
class FullRun {

	final Play mPlay = new Play();

	/** files は「名前, 中身」の組（Db の記録：1 行 1 レコード、セルはタブ区切り） */
	FullRun(String... files) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		dir.mkdirs();
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty("quiz.host", "http://127.0.0.1:1/");
		GoogleSubscriptions.setMember(true);
		mPlay.setRealTime(true);
		mPlay.start();
		run("wait 30");
		mPlay.setRealTime(false);
		// エラーダイアログの OK、タイトルの Start
		run("tap 320 540;wait 60;tap 320 700;wait 60");
	}

	static void end() {
		GoogleSubscriptions.setMember(false);
		System.clearProperty("quiz.host");
	}

	/** 「;」区切りのスクリプト行 */
	void run(String lines) throws Exception {
		for (String line : lines.split(";")) {
			mPlay.run(line);
		}
	}

	Core core() {
		return Probe.core(mPlay.top());
	}

	AppMain app() {
		return core().getApp();
	}

	Object phase() {
		return Probe.phase(mPlay.top());
	}

	/** 保存された記録 NAME の (row, col) */
	int saved(String name, int row, int col) {
		return new Db(core(), core().getFile(name)).getInt(row, col);
	}

	/** 表 db_NAME.txt の (row, col) */
	String table(String name, int row, int col) {
		return new Db(core(), core().getFile(name + ".txt")).getStr(row, col);
	}

	/** 画面に出ている文字などを見るため、部品の private な値を読む */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// 親クラスを探す
			}
		}
		throw new NoSuchFieldException(name);
	}
}
