package com.pelreren.app.tools;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * セーブデータ読み込み用（ビッグエンディアン）
 */
public class DataInputStreamEx extends DataInputStream {

	public DataInputStreamEx(InputStream in) {
		super(in);
	}
}
