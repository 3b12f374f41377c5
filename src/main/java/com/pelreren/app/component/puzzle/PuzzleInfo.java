package com.pelreren.app.component.puzzle;

/**
 * Plain holder for matrix and question counts; every field is zero until filled.
 */
public class PuzzleInfo {
	public int mYokoMatNum = 0; // 横のマトリクス数
	public int mTateMatNum = 0; // 縦のマトリクス数
	public int mYokoQusNum = 0; // 横への問題数
	public int mTateQusNum = 0; // 縦への問題数
	public int mInputMatNum = 0; // 回答領域のマトリクス数
}
