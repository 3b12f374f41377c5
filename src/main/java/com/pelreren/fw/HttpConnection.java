/*
 * Runs a GET on a new thread for each call and reads the body to the end only to count its bytes.
 * It then logs the URL, status and byte count, or the exception, and returns nothing to the
 * caller.
 */
package com.pelreren.fw;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 通信テスト用の接続（デバッグフェーズ用）。別スレッドで GET し、結果をログに出す。
 */
public class HttpConnection {

	public void requestGET(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					int total = 0;
					InputStream in = con.getInputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; ) {
						total += n;
					}
					in.close();
					Log.i("[HttpConnection::requestGET] " + url + " -> " + con.getResponseCode() + " " + total + "bytes");
				} catch (Exception e) {
					Log.e("[HttpConnection::requestGET] " + url + " : " + e);
				}
			}
		}).start();
	}
}
