/*
 * Test helpers that read state the tests cannot reach: get walks up the class chain to read a
 * declared field by name and fails the test with an AssertionError if none declares it, and cell
 * reads one string from an asset table through Db.
 */
package com.pelreren.app;

import java.lang.reflect.Field;

import com.pelreren.app.tools.Db;
import com.pelreren.fw.Core;

/**
 * テスト用：画面部品の非公開フィールドと、アセットの表の文字列を読む。
 */
public final class Peek {

	/** o（またはその親クラス）のフィールド name の値 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		// Starts at the runtime class and goes up, so private fields of a superclass are found;
		// the first class that declares the name wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// 親クラスを探す
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + o.getClass());
	}

	public static int getInt(Object o, String name) {
		// Unboxes the value, so a null field throws NullPointerException and a non-Integer one
		// ClassCastException.
		return Peek.<Integer>get(o, name);
	}

	/** 表 table（db_*.txt）の row 行 col 列。セルの \n は改行にする */
	public static String cell(Core core, String table, int row, int col) {
		// Loads and parses the table file again on every call.
		return new Db(core, core.getFile(table + ".txt")).getStr(row, col);
	}
}
