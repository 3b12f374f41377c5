package com.pelreren.client.sega;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

import android.content.Context;

import com.pelreren.fw.Component;
import com.pelreren.fw.Log;

/**
 * クイズサーバ通信コンポーネント
 *
 * SegaColConnectClient を保持し、終了した要求をゲームループ（onProc）で
 * その時点のリスナの onConnectEnded(id) に一度だけ渡す（失敗時も同様）。
 * 応答はUTF-8テキスト、1行1項目、0項目目がサーバの状態（"0" = OK）。
 * 冊子ダウンロード（id 23）の応答は生のバイト列。
 */
public class SegaNetwork extends Component implements SegaColConnectClient.SegaColConnectListener {

	/** 終了した要求ひとつ分の結果（ワーカスレッドで取り込み、メインで渡す） */
	private static final class Result {
		final int id;
		final int errorCode;
		final int resCode;
		final byte[] data;
		String[] lines = null;

		Result(int id, int errorCode, int resCode, byte[] data) {
			this.id = id;
			this.errorCode = errorCode;
			this.resCode = resCode;
			this.data = data;
		}
	}

	private SegaColConnectClient mClient = null;
	private SegaColConnectClient.SegaColConnectListener mListener = null;
	// 終了済み・未通知の要求（ワーカスレッドから追加される）
	private final ArrayDeque<Result> mEnded = new ArrayDeque<Result>();
	// 最後にリスナへ渡した結果
	private Result mCurrent = null;

	public SegaNetwork() {
	}

	@Override
	protected void onOpen() {
		Log.i("[SegaNetwork::onOpen]");
		Context context = core.getView().getContext();
		mClient = SegaColConnectClient.createSegaColConnectClient(this, context);
		if (mClient == null) {
			Log.e("[SegaNetwork::onOpen] 通信クライアントを作成できませんでした");
		}
		Log.i("[SegaNetwork::onOpen] end");
	}

	@Override
	protected void onClose() {
		Log.i("[SegaNetwork::onClose]");
		SegaColConnectClient client = mClient;
		mClient = null;
		if (client != null) {
			SegaColConnectClient.releaseSegaColConnectClient(client);
		}
		synchronized (mEnded) {
			mEnded.clear();
		}
		mListener = null;
		mCurrent = null;
		Log.i("[SegaNetwork::onClose] end");
	}

	@Override
	protected void onProc(int pc) {
		// 終了した要求を現在のリスナへ渡す
		while (true) {
			Result r;
			synchronized (mEnded) {
				r = mEnded.poll();
			}
			if (r == null) {
				break;
			}
			mCurrent = r;
			SegaColConnectClient.SegaColConnectListener listener = mListener;
			Log.i("[SegaNetwork::onProc] 通信終了 id=" + r.id + " error=" + r.errorCode
					+ " res=" + r.resCode + (listener == null ? " (リスナなし)" : ""));
			if (listener != null) {
				listener.onConnectEnded(r.id);
			}
		}
	}

	/**
	 * クライアントからの通知（ワーカスレッド）。結果を取り込み、次の onProc で渡す。
	 */
	@Override
	public void onConnectEnded(int connectId) {
		SegaColConnectClient client = mClient;
		if (client == null) {
			return;
		}
		post(new Result(connectId, client.getErrorCode(), client.getResCode(),
				client.getResponseData()));
	}

	private void post(Result r) {
		synchronized (mEnded) {
			mEnded.add(r);
		}
	}

	/** クライアントがない場合は、要求をすぐにエラーとして通知する */
	private boolean checkClient(int connectId) {
		if (mClient != null) {
			return true;
		}
		Log.e("[SegaNetwork] 通信クライアントなし id=" + connectId);
		post(new Result(connectId, RESPONSE_CODE_ERR_NETWORK, RESPONSE_CODE_NG, null));
		return false;
	}

	public void setListener(SegaColConnectClient.SegaColConnectListener listener) {
		mListener = listener;
	}

	public void connectWeeklyFlg() {
		if (checkClient(CONNECT_ID_WEEKLY_FLG)) {
			mClient.connectWeeklyFlg();
		}
	}

	/**
	 * @param bookNumber 号（冊子）番号
	 * @param noLife 最新号（大会）の場合true
	 */
	public void connectGetQuiz(int bookNumber, boolean noLife) {
		if (checkClient(CONNECT_ID_GET_QUIZ)) {
			mClient.connectGetQuiz(bookNumber, noLife);
		}
	}

	/** @param url quiz.php の応答1項目目（冊子ファイルのURL） */
	public void connectGetBook(String url) {
		if (checkClient(CONNECT_ID_GET_BOOK)) {
			mClient.connectGetBook(url);
		}
	}

	/** @param searchCriteria バックナンバー検索条件（ダイアログのボタン 0..3） */
	public void connectGetBackNumberList(int searchCriteria) {
		if (checkClient(CONNECT_ID_GET_BACK_LIST)) {
			mClient.connectGetBackNumberList(searchCriteria);
		}
	}

	/** 大会（最新号）のクリア登録。puzzleNo は1から */
	public void connectSendRanking(int bookId, int puzzleNo) {
		if (checkClient(CONNECT_ID_SEND_RANKING)) {
			mClient.connectSendRanking(bookId, puzzleNo);
		}
	}

	/** バックナンバーのクリア登録。puzzleNo は1から */
	public void connectSetBackNumberClear(int bookId, int puzzleNo) {
		if (checkClient(CONNECT_ID_SET_BACK_CLEAR)) {
			mClient.connectSetBackNumberClear(bookId, puzzleNo);
		}
	}

	/**
	 * 最後に通知した要求がエラーかどうか。
	 * 通信エラー、またはサーバの応答コードがOK以外の場合にtrue。
	 */
	public boolean isError() {
		Result r = mCurrent;
		if (r == null) {
			return true;
		}
		return r.errorCode != 0 || r.resCode != RESPONSE_CODE_OK;
	}

	/** 最後に通知した要求の応答本体（エラー時はnullのことがある） */
	public byte[] getResponseData() {
		Result r = mCurrent;
		return (r == null) ? null : r.data;
	}

	/**
	 * 応答本体を行ごとに分けた配列。何度呼んでも同じ内容を返す。
	 * 0項目目はサーバの状態。行末のCRは取り除く。
	 */
	public String[] getResponseDataToStringArray() {
		Result r = mCurrent;
		if (r == null || r.data == null) {
			return new String[0];
		}
		if (r.lines == null) {
			String text = new String(r.data, StandardCharsets.UTF_8);
			if (text.endsWith("\n")) {
				text = text.substring(0, text.length() - 1);
			}
			String[] lines = text.split("\n", -1);
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].endsWith("\r")) {
					lines[i] = lines[i].substring(0, lines[i].length() - 1);
				}
			}
			r.lines = lines;
		}
		return r.lines.clone();
	}
}
