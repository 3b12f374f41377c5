package com.pelreren.app.tools;

import com.pelreren.fw.Core;

/**
 * 持ち主ごとのデータ枠。枠番号ごとに DataCache の ID を持つ。
 */
public class DataFrame {

	private DataCache mCache;
	private int[] mIds = new int[0];

	public DataFrame(Core core, DataCache cache) {
		mCache = cache;
	}

	public void init(int slotCount) {
		release();
		mIds = new int[slotCount];
		java.util.Arrays.fill(mIds, -1);
	}

	/** 枠に読み込む（type 1 = 画像とスライス、3 = テーブル）。使用中の枠は置き換える */
	public void loadData(int slot, int type, String name) {
		int id = mCache.load(type, name);
		unloadData(slot);
		mIds[slot] = id;
	}

	public void unloadData(int slot) {
		if (mIds[slot] >= 0) {
			mCache.unload(mIds[slot]);
			mIds[slot] = -1;
		}
	}

	public int getId(int slot) {
		return mIds[slot];
	}

	public void release() {
		for (int i = 0; i < mIds.length; i++) {
			unloadData(i);
		}
	}
}
