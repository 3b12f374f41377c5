package com.pelreren.app.tools;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * セーブデータ書き込み用（ビッグエンディアン）
 */
public class DataOutputStreamEx extends DataOutputStream {

	public DataOutputStreamEx(OutputStream out) {
		super(out);
	}
}
