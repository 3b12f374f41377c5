package com.pelreren.app;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import com.pelreren.fw.Core;

/**
 * テスト用：画面部品の非公開フィールドと、アセットの表の文字列を読む。
 */
final class Peek {

	/** o（またはその親クラス）のフィールド name の値 */
	static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// 親クラスを探す
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + o.getClass());
	}

	static int getInt(Object o, String name) {
		return (Integer) get(o, name);
	}

	/** 表 table（db_*.txt）の row 行 col 列。セルの \n は改行にする */
	static String cell(Core core, String table, int row, int col) {
		String text = new String(core.getFile(table + ".txt"), StandardCharsets.UTF_8);
		return text.split("\n")[row].split("\t")[col].replace("\\n", "\n");
	}
}
