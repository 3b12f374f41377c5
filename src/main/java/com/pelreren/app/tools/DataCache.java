package com.pelreren.app.tools;

import com.pelreren.fw.Core;
import com.pelreren.fw.Log;

import java.util.ArrayList;

/**
 * 画像（スライス）とテーブルを名前ごとに一つだけ作り、参照数を数えて共有する。
 * 種類 1 = 画像 NAME.png とスライス NAME.bin、種類 3 = テーブル（保存済みの NAME.inf、無ければ NAME.txt）。
 */
public class DataCache {

	/** 画像スロットの開始番号（これより下はフェーズが直接使う） */
	private static final int IMAGE_SLOT_BASE = 16;

	private Core core;
	private final ArrayList<Entry> mEntries = new ArrayList<Entry>();

	private static class Entry {
		int type;
		String name;
		int refCount;
		int imageSlot = -1;
		Slice slice;
		Db db;
	}

	public DataCache(Core core, int imgDbNum, int imgSlNum, int imgTotalNum, int slTotalNum, int dbTotalNum, int binTotalNum) {
		this.core = core;
	}

	/** 読み込んで（または共有して）ID を返す */
	int load(int type, String name) {
		for (int i = 0; i < mEntries.size(); i++) {
			Entry e = mEntries.get(i);
			if (e != null && e.type == type && e.name.equals(name)) {
				e.refCount++;
				return i;
			}
		}
		Entry e = new Entry();
		e.type = type;
		e.name = name;
		e.refCount = 1;
		if (type == 1) {
			e.imageSlot = freeImageSlot();
			e.slice = new Slice(core);
			if (!e.slice.create(e.imageSlot, name + ".png", name)) {
				Log.e("[DataCache::load] 画像データがありません: " + name);
			}
		} else {
			byte[] data = core.getFile(name + ".inf");
			if (data == null) {
				data = core.getFile(name + ".txt");
			}
			if (data == null) {
				Log.e("[DataCache::load] テーブルがありません: " + name);
				data = new byte[0];
			}
			e.db = new Db(core, data);
		}
		int id = mEntries.indexOf(null);
		if (id < 0) {
			id = mEntries.size();
			mEntries.add(e);
		} else {
			mEntries.set(id, e);
		}
		return id;
	}

	/** 参照を一つ外し、無くなったら解放する */
	void unload(int id) {
		Entry e = mEntries.get(id);
		if (e != null && --e.refCount <= 0) {
			free(e);
			mEntries.set(id, null);
		}
	}

	private int freeImageSlot() {
		int slot = IMAGE_SLOT_BASE;
		for (boolean used = true; used; ) {
			used = false;
			for (Entry e : mEntries) {
				if (e != null && e.imageSlot == slot) {
					used = true;
					slot++;
				}
			}
		}
		return slot;
	}

	private void free(Entry e) {
		if (e.slice != null) {
			e.slice.release();
		}
		if (e.db != null) {
			e.db.release();
		}
	}

	public Slice getSlice(int id) {
		return mEntries.get(id).slice;
	}

	public Db getDb(int id) {
		return mEntries.get(id).db;
	}

	/** 画像スロット番号 */
	public int getImage(int id) {
		return mEntries.get(id).imageSlot;
	}

	public void release() {
		for (Entry e : mEntries) {
			if (e != null) {
				free(e);
			}
		}
		mEntries.clear();
	}
}
