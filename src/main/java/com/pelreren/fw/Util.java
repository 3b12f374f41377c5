package com.pelreren.fw;

import java.util.Random;

/**
 * 汎用関数
 */
public class Util {

	private static final Random sRandom = new Random();

	/** 0 以上 n 未満の乱数 */
	public static int getRand(int n) {
		return sRandom.nextInt(n);
	}

	/** min 以上 max 未満の乱数 */
	public static int getRand(int min, int max) {
		return min + sRandom.nextInt(max - min);
	}

	/** (x, y) が left,top - right,bottom の矩形（右下端は含まない）に入っているか */
	public static boolean isHit(int x, int y, int left, int top, int right, int bottom) {
		return left <= x && x < right && top <= y && y < bottom;
	}

	/** 現在時刻（ミリ秒）。差分だけを使うので int に丸める */
	public static int currentTimeMillis() {
		return (int) System.currentTimeMillis();
	}

	/** ミリ秒から時間部分 */
	public static int getHourFromTime(int ms) {
		return ms / 3600000;
	}

	/** ミリ秒から分部分 (0-59) */
	public static int getMinuteFromTime(int ms) {
		return ms / 60000 % 60;
	}

	/** ミリ秒から秒部分 (0-59) */
	public static int getSecondsFromTime(int ms) {
		return ms / 1000 % 60;
	}

	/** 符号付きビッグエンディアン 16bit 値 */
	public static int byteToShort(byte[] b, int off) {
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	/** 整数を固定小数点 (4096 = 1.0) に */
	public static int intToFx32(int v) {
		return v << 12;
	}

	/** 固定小数点を short に */
	public static short fx32ToFx16(int fx) {
		return (short) fx;
	}

	/** 固定小数点の整数部 */
	public static int getFx32Whole(int fx) {
		return fx >> 12;
	}

	/** 固定小数点同士の積 */
	public static int getFx16Mul(short a, short b) {
		return (a * b) >> 12;
	}
}
