/*
 * Holds the fixed settings that the rest of the app reads: screen size, frame rate, default font
 * size and save-data sizing.
 */
package com.pelreren.app;

public class AppConfig {

	/**
	 * 画面サイズ
	 */
	public static final int SCREEN_WIDTH			= 640;
	public static final int SCREEN_HEIGHT			= 960;

	/**
	 * フレームレート
	 */
	public static final int FPS = 30;

	/** マナーモード判定 */
	public static final boolean CHECK_SILENT_MODE = false;

	/** 汎用フォントサイズ */
	public static final int FONT_SIZE = 28;

	/** セーブデータ最大数 */
	public static final int MAX_RECORD = 80;
	/** セーブデータ１ブロックサイズ */
	public static final int RECORD_BLOCK_SIZE = 1024;
	/** セーブデータファイル名サイズ */
	public static final int RECORD_FNAME_SIZE = 16;
	/** セーブデータサイズ */
	public static final int RECORD_SIZE = 40960;

}
