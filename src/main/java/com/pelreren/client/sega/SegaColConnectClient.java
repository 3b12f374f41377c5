/*
 * Declares the abstract API of a network client for a quiz service: endpoint addresses, a listener
 * interface holding response codes and connection ids, and abstract request, state and
 * configuration methods. The static factory builds the concrete implementation and runs its init,
 * returning null if init fails. The static release method hands a client back by calling its
 * release. The listener's single callback receives a connection id that a caller can compare
 * against the CONNECT_ID constants.
 */
package com.pelreren.client.sega;

import android.app.ProgressDialog;
import android.content.Context;

public abstract class SegaColConnectClient {

	/**
	 * Every endpoint constant below appends a script name ending in "?" to this base.
	 */
	protected static final String CONNECT_IF_HOST =
			"http://quiz.example/weekly_crossword_no_mori/comm/";

	protected static final String CONNECT_URI_GET_QUIZ = 
			CONNECT_IF_HOST + "quiz.php?";

	/**
	 * Sending a ranking and marking a back number clear use the same script.
	 */
	protected static final String CONNECT_URI_SEND_RANKING = 
			CONNECT_IF_HOST + "clear.php?";

	protected static final String CONNECT_URI_SET_BACK_CLEAR = 
	        CONNECT_IF_HOST + "clear.php?";

	protected static final String CONNECT_URI_WEEKLY_FLG = 
	        CONNECT_IF_HOST + "flag.php?";

	protected static final String CONNECT_URI_GET_BACK_LIST = 
	        CONNECT_IF_HOST + "bn_list.php?";

	protected static final boolean IS_DEBUG = false;

	/**
	 * Server response codes are zero or positive. Client-side errors use negative
	 * RESPONSE_CODE_ERR values. AUTH_CHECK_OK shares the value 0 with RESPONSE_CODE_OK, so the two
	 * sets of codes must be read in separate contexts.
	 */
	public static interface SegaColConnectListener {

		/**
		 * The response code: OK.
		 */
		public static final int RESPONSE_CODE_OK = 0;

		/**
		 * Error: failed to get uid.
		 */
		public static final int RESPONSE_CODE_UID_FAIL = 100;

		/**
		 * Error: not member.
		 */
		public static final int RESPONSE_CODE_NOT_MEMBER = 400;

		/**
		 * Error: id missing.
		 */
		public static final int RESPONSE_CODE_UID_MISS = 300;

		/**
		 * Error: time diff over.
		 */
		public static final int RESPONSE_CODE_TIME_DIFF_OVER = 500;

		/**
		 * Invalid argument.
		 */
		public static final int RESPONSE_CODE_INVALID_ARGUMENT = 1200;

		/**
		 * Error: NG.
		 */
		public static final int RESPONSE_CODE_NG = 2000;


		/**
		 * Error code for network error.
		 */
		public static final int RESPONSE_CODE_ERR_NETWORK = -1;

		/**
		 * Error code for failure on getting device id.
		 */
		public static final int RESPONSE_CODE_ERR_GET_DEVICE_ID = -2;

		/**
		 * Error code for not supported application version.
		 */
		public static final int RESPONSE_CODE_ERR_APP_VERSION = -3;

		/**
		 * Error code for not supported device.
		 */
		public static final int RESPONSE_CODE_ERR_DEVICE = -4;

		/**
		 * Error code for non-member.
		 */
		public static final int RESPONSE_CODE_ERR_NOT_MEMBER = -5;

		/**
		 * Error code for currently sp-mode.
		 */
		public static final int RESPONSE_CODE_ERR_SP_MODE = -6;

		/**
		 * check ok.
		 */
		public static final int AUTH_CHECK_OK = 0;

		/**
		 * check ng.
		 */
		public static final int AUTH_CHECK_NG = 1;

		/**
		 * Connection id: CONNECT_ID_WEEKLY_FLG。
		 */
		public static final int CONNECT_ID_WEEKLY_FLG = 16;

		/**
		 * Connection id : CONNECT_ID_GET_QUIZ
		 */
		public static final int CONNECT_ID_GET_QUIZ = 17;

		/**
		 * Connection id : CONNECT_ID_SEND_RANKING
		 */
		public static final int CONNECT_ID_SEND_RANKING = 18;

		/**
		 * Connection id : CONNECT_ID_GET_BACK_LIST
		 */
		public static final int CONNECT_ID_GET_BACK_LIST = 19;

		/**
		 * Connection id : CONNECT_ID_SET_BACK_CLEAR
		 */
		public static final int CONNECT_ID_SET_BACK_CLEAR = 20;


		/**
		 * Ids 21 to 24 continue the sequence but have no matching address constant in this class.
		 */
		public static final int CONNECT_ID_GET_WEEKLY_RANKING = 21;

		public static final int CONNECT_ID_GET_KOTOHA_RNAKING = 22;

		public static final int CONNECT_ID_GET_BOOK = 23;


		public static final int CONNECT_ID_RESULTS = 24;

		/**
		 * Called with one of the CONNECT_ID values.
		 */
		public void onConnectEnded(int connectId);
	}

	public abstract void retry();

	public abstract int getResCode();

	public abstract int getErrorCode();

	public abstract byte[] getResponseData();

	public abstract boolean isConnecting();

	public abstract int getLastConnectId();

	public abstract void connectCancel();

	public abstract void connectGetQuiz(int bookNumber, boolean noLife);

	public abstract void connectSendRanking(int bookId, int puzzleNo);

	public abstract void connectGetBackNumberList(int searchCriteria);

	public abstract void connectSetBackNumberClear(int bookId, int puzzleNo);

	public abstract void connectWeeklyFlg();

	public abstract void connectGetBook(String url);


	public abstract void setAppId(String appId);

	public abstract String getAppId();

	public abstract void setBasicAuth(String urlPrefix, int auth_type, String id, String password);

	
	public abstract void setProgressDialog(ProgressDialog dialog);
	
	public abstract void setDefaultProgressDialog();

	/**
	 * The factory below is the only caller shown. Returning false makes the factory return null.
	 */
	protected abstract boolean init(SegaColConnectListener listener,
			Context context, String uaString);
    protected abstract void release();

    /**
     * Uses an empty user-agent string.
     */
    public static SegaColConnectClient createSegaColConnectClient(SegaColConnectListener listener,
			Context context) {
		return createSegaColConnectClient(listener, context, "");
	}

    public static SegaColConnectClient createSegaColConnectClient(SegaColConnectListener listener,
			Context context, String uaString) {
		SegaColConnectClient comm = new SegaColConnectClientImpl();
		if (comm != null) {
			// When init fails the result becomes null, so callers must check for null before use.
			if(!comm.init(listener, context, uaString)){
				comm = null;
			}
		}
		return comm;
	}

    /**
     * comm must be non-null, because release is called on it directly.
     */
    public static void releaseSegaColConnectClient(SegaColConnectClient comm){
    	comm.release();
    }

}
