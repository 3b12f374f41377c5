package com.pelreren.app.tools;

import com.pelreren.fw.Core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 行と列のテーブル。UTF-8 のテキストで、1 行が 1 レコード、セルはタブ区切り、
 * セル内の改行は「\n」（バックスラッシュと n）で書く。
 */
public class Db {

	private Core core;
	private final ArrayList<String[]> mRows = new ArrayList<String[]>();

	public Db(Core core, byte[] data) {
		this.core = core;
		String text = new String(data, StandardCharsets.UTF_8);
		if (text.isEmpty()) {
			return;
		}
		for (String line : text.split("\r?\n", -1)) {
			String[] cells = line.split("\t", -1);
			for (int i = 0; i < cells.length; i++) {
				cells[i] = cells[i].replace("\\n", "\n");
			}
			mRows.add(cells);
		}
		// 最後の改行の後の空行は行に数えない
		if (text.endsWith("\n")) {
			mRows.remove(mRows.size() - 1);
		}
	}

	/** 無いセルは空文字 */
	public String getStr(int row, int col) {
		String[] cells = mRows.get(row);
		return col < cells.length ? cells[col] : "";
	}

	/** 空のセルは 0 */
	public int getInt(int row, int col) {
		String s = getStr(row, col).trim();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	public void setInt(int row, int col, int value) {
		while (mRows.size() <= row) {
			mRows.add(new String[0]);
		}
		String[] cells = mRows.get(row);
		if (cells.length <= col) {
			int from = cells.length;
			cells = Arrays.copyOf(cells, col + 1);
			Arrays.fill(cells, from, col + 1, "");
			mRows.set(row, cells);
		}
		cells[col] = String.valueOf(value);
	}

	/** レコード NAME.inf として保存する */
	public boolean save(String name) {
		StringBuilder sb = new StringBuilder();
		for (String[] cells : mRows) {
			for (int i = 0; i < cells.length; i++) {
				if (i > 0) {
					sb.append('\t');
				}
				sb.append(cells[i].replace("\n", "\\n"));
			}
			sb.append('\n');
		}
		core.saveRecord(name + ".inf", sb.toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}

	public void release() {
		mRows.clear();
	}
}
