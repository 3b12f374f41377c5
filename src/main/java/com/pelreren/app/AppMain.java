/*
 * Acts as the root phase of the app and owns everything the other screens share: the data cache,
 * user save data, sound slots, network client and the public play-state fields. onOpen builds the
 * cache and data frame, opens the sound effects, loads each save object, seeds a blank book on
 * first launch, bumps the launch count, copies the chosen partner's stats into the public fields,
 * reads the sound options, starts the network client and enters the loading phase. Achievements
 * unlocked through the check methods are queued. onProc then shows them one at a time, and
 * onDrawOverlay draws the banner. onClose saves play time and releases everything.
 */
package com.pelreren.app;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.client.sega.SegaNetwork;
import com.pelreren.fw.AnalyticsManager;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

import java.util.ArrayList;

public class AppMain extends PhaseBase {

	public static final boolean NETWORK_ON = true;

	public static final String APP_VERSION = "Ver. 0.0.0";
	/**
	 * Millisecond timestamp taken in onOpen; updataPlayTime subtracts it from the current time to
	 * get this session's length.
	 */
	private int mAppTime;

	// ワークブックURL
	public static final String PUYOSEGA_URL = "http://mobile.publisher.example/-/weekly_crossword_no_mori1/";
	public static final String PUYOSEGA_TRIAL_URL = "http://mobile.publisher.example/-/weekly_crossword_no_mori2/";

	// フェーズ

	public static final int PHASE_END			= 0;
	public static final int PHASE_LOADING		= 1;
	public static final int PHASE_TITLE			= 2;
	public static final int PHASE_MENU			= 3;
	public static final int PHASE_RALLY			= 4;
	public static final int PHASE_PLAZA			= 5;
	public static final int PHASE_HELP			= 6;
	public static final int PHASE_BOOK			= 7;
	public static final int PHASE_PARTNER			= 8;
	public static final int PHASE_OPTION			= 9;
	public static final int PHASE_CHARACTER		= 10;
	public static final int PHASE_PUZZLE			= 11;
	public static final int PHASE_TRIALEND		= 12;

	public static final int PHASE_DEBUG			= 255;

	// データフレーム
	private final int DF_START						= 0;
	private final int		DF_IMG_IF				= DF_START + 0;
	private final int		DF_DB_MES				= DF_START + 1;
	private final int DF_MAX_NUM					= DF_DB_MES + 1;

	// ========================================
	// サウンドデータリスト
	// ========================================
	public static final int SND_BGM = 0;
	public static final int SND_SE_OK = 1;
	public static final int SND_SE_CANCEL = 2;
	public static final int SND_SE_FORCUS = 3;
	public static final int SND_SE_FLICK = 4;
	public static final int SND_SE_PAZZLE_FLICK = 5;
	public static final int SND_SE_PAZZLE_TAP = 6;
	public static final int SND_SE_RATING = 7;
	public static final int SND_SE_SKILL = 8;
	public static final int SND_JNG_CLEAR = 9;
	public static final int SND_JNG_LV_UP = 10;
	public static final int SND_JNG_LV_UP_NG = 11;

	/**
	 * Frames each achievement banner stays up; at AppConfig.FPS of 30 this is 3 seconds.
	 */
	private final int RECORD_INFO_TIME				= 3 * 30;	// 実績表示情報時間

	private DataCache dataCache;
	private DataFrame mDf;

	// ユーザーデータ
	private SystemData mSystemData;
	private PartnerData mPartnerData;
	private ShelfData mShelfData;
	private RallyData mRallyData;
	private ResultData mResultData;

	/**
	 * FIFO queue of achievement ids waiting for the banner; index 0 is the one being shown, and it
	 * is removed when its timer runs out.
	 */
	private ArrayList<Integer> mRecordList;		// 記録一覧



	// プレイ時データ

	// ラリーモード用
	public int gPartnerCharId = 0;			// パートナーID
	public int gPartnerLevel = 0;				// パートナー：レベル
	public int gCrossPower = 0;				// クロスパワー
	public int gPartnerSkillLevel = 0;			// パートナー：スキルレベル

	// ライブラリ＆パズルモード用
	public int gPlayBookUniqueId = 0;		// プレイ中の題材ID
	public int gPlayPuzzleNo = 0;				// プレイ中のパズルID
	public int gPlayBookIdx = 0;				// プレイ中の本棚ID

	// 実績情報
	private int mRecordInfoTimer = 0;
	private int mRecordInfoIdx = 0;
	private String mRecordInfo = "";

	// フラグ
	public boolean gIsUseContinueData = false;		// コンティニューデータが有るか（パズル中の中断データ）
	public boolean gIsPlayPazzleAfter = false;		// パズルプレイ後か
	public boolean gIsPlaySoundBgm = false;		// BGM再生の許可
	public boolean gIsPlaySoundSe = false;			// SE再生の許可
	public boolean gIsPlayRally = false;			// ラリーモードか
	public boolean gIsClosedRally = true;			// ラリーデータが閉じているか


	public SegaNetwork gNetwork = null;			// ネットワーク

	// ========================================
	// 処理
	// ========================================

	public AppMain() {
	}

	@Override
	protected void onOpen() {
		Log.i("[AppMain::onOpen]");

		// データキャッシュ生成
		int imgDb_num = 5;	// 画像データ内のdbファイル数
		int imgSl_num = 30;	// 画像データ内のslファイル数
		int imgTotal_num = 5;
		int slTotal_num = 30;
		int dbTotal_num = 0;	// 大きいデータ（txtなど）
		int binTotal_num = 20;	// このくらいあればOK
		// Image-font and other lookups go through this cache, keyed by the ids that mDf hands
		// back.
		dataCache = new DataCache(core, imgDb_num, imgSl_num,
				imgTotal_num, slTotal_num, dbTotal_num, binTotal_num);

		// データフレーム生成
		mDf = new DataFrame(core, dataCache);
		// init must size the slots before loadData fills DF_IMG_IF and DF_DB_MES, which onProc,
		// onDrawOverlay and drawBackButton read later.
		mDf.init(DF_MAX_NUM);
		mDf.loadData(DF_IMG_IF, 1,		"if_common_00");
		mDf.loadData(DF_DB_MES, 3,		"db_result_name");

		// サウンド関連オープン
		core.openSound(SND_SE_OK, "se_bt_ok.ogg");
		core.openSound(SND_SE_CANCEL, "se_bt_cancel.ogg");
		core.openSound(SND_SE_FORCUS, "se_forcus.ogg");
		core.openSound(SND_SE_FLICK, "se_flick.ogg");
		core.openSound(SND_SE_PAZZLE_FLICK, "se_pazzle_flick.ogg");
		core.openSound(SND_SE_PAZZLE_TAP, "se_pazzle_tap.ogg");
		core.openSound(SND_SE_RATING, "se_rating.ogg");
		core.openSound(SND_SE_SKILL, "se_skill.ogg");

		// ユーザーデータ読込
		// システムデータ
		mSystemData = new SystemData();
		mSystemData.init(core);
		// パートナーデータ
		mPartnerData = new PartnerData();
		mPartnerData.init(core);
		// 本棚データ
		mShelfData = new ShelfData();
		mShelfData.init(core);
		// ラリーデータ
		mRallyData = new RallyData();
		mRallyData.init(core);
		// 結果データ
		mResultData = new ResultData();
		mResultData.init(core);


		// 実績：記録一覧
		mRecordList = new ArrayList<Integer>();
		mRecordList.clear();

		// データ初期設定
		if(getSystemData().getAppPlayCount() <= 0){
			// ブランク題材データを挿入
			core.getApp().getShelfData().getBookData(0).uniqueId = 999;
			core.getApp().getShelfData().getBookData(0).puzzleCount = 4;
			core.getApp().getShelfData().saveBookData(0);
			core.getApp().getShelfData().addBookNum();
			core.getApp().getShelfData().saveFirstBookData(0);
		}

		// 立ち上がりイベントで使うデータをセット
		getSystemData().addAppPlayCount();
		getSystemData().saveSystemData();
		Log.i("アプリ起動回数："+String.valueOf(getSystemData().getAppPlayCount()));

		// The level and skill level are looked up by gPartnerCharId, so it must be set first.
		gPartnerCharId = getPartnerData().getSelectCharaId();				// 現在選択中（使用中）のパートナーID
		gCrossPower = getPartnerData().getCrossPower();					// クロスパワーセット
		gPartnerLevel = getPartnerData().getLevel(gPartnerCharId);			// パートナーレベルセット
		gPartnerSkillLevel = getPartnerData().getSkillLevel(gPartnerCharId);	// スキルレベルセット

		// サウンド再生を設定から（設定値0で再生ON）
		gIsPlaySoundSe  = (getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_SE) == 0);
		gIsPlaySoundBgm = (getSystemData().getOptionData(DbH.DB_OPTION_DATA_SOUND_BGM) == 0);

		// 初期値
		gPlayBookIdx = -1;
		gPlayPuzzleNo = 1;	// 題材の最初のパズルから開始

		// アプリ起動時間取得
		mAppTime = Util.currentTimeMillis();

		// ネットワーク設定
		if(NETWORK_ON){
			gNetwork = new SegaNetwork();
			add(gNetwork);
			gNetwork.enable(true);
		}

		entry(PHASE_LOADING);
	}

	@Override
	protected void onClose() {
		Log.i("[AppMain::onClose]");

		// Must run before mSystemData is released below, because it adds the session time and
		// saves through getSystemData.
		updataPlayTime();	// プレイ時間更新

		// サウンド関連をクローズ
		core.closeSound(SND_SE_OK);
		core.closeSound(SND_SE_CANCEL);
		core.closeSound(SND_SE_FORCUS);
		core.closeSound(SND_SE_FLICK);
		core.closeSound(SND_SE_PAZZLE_FLICK);
		core.closeSound(SND_SE_PAZZLE_TAP);
		core.closeSound(SND_SE_RATING);
		core.closeSound(SND_SE_SKILL);

		// ユーザーデータ解放
		if (mSystemData != null) {
			mSystemData.release();
			mSystemData = null;
		}
		if (mPartnerData != null) {
			mPartnerData.release();
			mPartnerData = null;
		}
		if (mShelfData != null) {
			mShelfData.release();
			mShelfData = null;
		}
		if (mRallyData != null) {
			mRallyData.release();
			mRallyData = null;
		}
		if (mResultData != null) {
			mResultData.release();
			mResultData = null;
		}

		// 実績リスト解放
		for(int i = 0; i < mRecordList.size(); i ++){
			if(mRecordList.get(i) != null){
				mRecordList.set(i, null);
			}
		}
		mRecordList.clear();
		mRecordList = null;

		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
		if (dataCache != null) {
			dataCache.release();
			dataCache = null;
		}
		if (gNetwork != null) {
			gNetwork = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		// 実績タイマー更新
		if (0 < mRecordInfoTimer) {
			mRecordInfoTimer--;
			if(mRecordInfoTimer <= 0){
				mRecordList.set(0, null);
				mRecordList.remove(0);
			}
		} else {
			if(mRecordList.size() > 0){
				mRecordInfoTimer = RECORD_INFO_TIME;	// タイマーセット
				mRecordInfoIdx = mRecordList.get(0);	// 先頭の記録IDをセット
				// Text is column 0 of the row numbered by the achievement id in the DF_DB_MES
				// table, with a completion suffix added.
				mRecordInfo = dataCache.getDb(mDf.getId(DF_DB_MES)).getStr(mRecordInfoIdx, 0) + " を達成！";
			}
		}
	}

	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam) {
		return false;
	}

	@Override
	protected void onDraw(Graphics g, int pc) {
	}

	@Override
	protected void onDrawOverlay(Graphics g, int pc) {
		/**
		 * 実績達成表示
		 */
		if (0 < mRecordInfoTimer) {
			// 表示開始から15フレームで下からスライドイン
			float slide = (RECORD_INFO_TIME - mRecordInfoTimer) * 2.6666667F;
			int y = AppConfig.SCREEN_HEIGHT - (mRecordInfoTimer < 75 ? 40 : (int) slide);
			int alpha = 0xFF;
			// Fade-out over the last 15 frames; for example, timer 6 gives alpha 255 × 6 / 15 =
			// 102.
			if (mRecordInfoTimer <= 15) {
				alpha = alpha * mRecordInfoTimer / 15;
			}
			g.setColor(0x6B2B);
			// The bar is drawn at 0xC0/0xFF of the text alpha: 192 when fully visible, and 76 when
			// alpha is 102.
			int fillAlpha = (alpha * 0xC0) / 0xFF;
			g.setAlpha(fillAlpha);
			g.fillRect(0, y, AppConfig.SCREEN_WIDTH, 40);
			g.setColor(0xFFFFFF);
			g.setAlpha(alpha);
			core.drawString(g, mRecordInfo, AppConfig.SCREEN_WIDTH / 2,
					y + 22,
					68);
			// Alpha is restored so that later drawing is not left translucent.
			g.setAlpha(0xFF);

		}
	}

	public DataCache getDataCache() {
		return dataCache;
	}

	/**
	 * イメージフォントで数値描画
	 * @param slice 使用するイメージフォント(slデータ)
	 * @param animeId 使用するイメージフォントのアニメーションID
	 * @param num 表示したい数値
	 * @param x 座標
	 * @param y 座標
	 * @param digit 表示する桁数
	 * @param interval 表示間隔
	 * @param isZenroku 前ゼロを表示するか
	 */
	public void drawImageNum(Graphics g, Slice slice, int animeId, int num,
			int x, int y, int digit, int interval, boolean isZenroku) {

		// Digits are drawn right to left, starting from the rightmost slot at x + interval ×
		// (digit − 1). The do-while always draws at least one digit, so 0 shows as "0". Example:
		// num 42, digit 4, interval 10, x 0. Without zero padding, it draws 2 at 30 and 4 at 20,
		// then stops. With padding, it also draws 0 at 10 and 0 at 0.
		boolean isMinus = false;
		if(num < 0){isMinus = true;}
		if(isMinus){num = -num;}
		int x2 = x + interval*(digit-1);
		int tmp;
		do{
			tmp = num % 10;
			slice.drawAnime(g, animeId, x2, y, tmp, false);
			x2 -= interval;
			num = num / 10;
			digit --;
		}while(digit != 0 && (num != 0 || isZenroku));
		// Frame 10 is the minus sign. It is drawn only in zero-padded mode, one slot left of the
		// full field; an unpadded negative number is drawn without a sign.
		if(isMinus && isZenroku){
			slice.drawAnime(g, animeId, x2, y, 10, false);
		}
	}

	/**
	 * イメージフォントで順位表示
	 * @param slice 使用するイメージフォント(slデータ)
	 * @param animeId 使用するイメージフォントのアニメーションID
	 * @param rank 表示したい数値
	 * @param rankNum 最大値
	 * @param x 座標
	 * @param y 座標
	 * @param interval 表示間隔
	 * @param slashId スラッシュコマ
	 */
	public void drawImageRankNum(Graphics g, Slice slice, int animeId, int rank, int rankNum,
			int x, int y, int interval, int slashId) {

		// Drawn right-anchored at x: the digits of rankNum go right to left, then the slash frame
		// goes 1 px higher, then the digits of rank go to its left. Example: rank 3, rankNum 12, x
		// 100, interval 10 draws 2 at 100, 1 at 90, the slash at 80 and 3 at 70, which reads
		// "3/12".
		int x2 = x;
		int tmp;
		do{
			tmp = rankNum % 10;
			slice.drawAnime(g, animeId, x2, y, tmp, false);
			x2 -= interval;
			rankNum = rankNum / 10;
		}while(rankNum != 0);

		slice.drawAnime(g, animeId, x2, y-1, slashId, false);
		x2 -= interval;

		do{
			tmp = rank % 10;
			slice.drawAnime(g, animeId, x2, y, tmp, false);
			x2 -= interval;
			rank = rank / 10;
		}while(rank != 0);
	}

	/**
	 * bgm再生
	 * @param id サウンドリスト番号
	 */
	public void playBgm(int id) {
		// Silently does nothing when BGM is turned off in the options read at launch.
		if(gIsPlaySoundBgm){
			core.playBgm(id);
		}
	}

	/**
	 * se再生
	 * @param id サウンドリスト番号
	 */
	public void playSe(int id) {
		if(gIsPlaySoundSe){
			core.playSe(id);
		}
	}

	/**
	 * jingle再生（SEと同じ設定を参照）
	 * @param id サウンドリスト番号
	 */
	public void playJingle(int id) {
		// Jingles are gated by the SE flag, not the BGM flag.
		if(gIsPlaySoundSe){
			core.playJingle(id);
		}
	}

	public void drawBackButton(Graphics g, int x, int y, boolean isPressed) {
		// Uses animation 0 of the common interface image: frame 1 when pressed, frame 0 otherwise.
		dataCache.getSlice(mDf.getId(DF_IMG_IF)).drawAnime(g, 0, x, y, (isPressed ? 1 : 0), false);	// 戻るボタン
	}

	public SystemData getSystemData() {
		return mSystemData;
	}

	public PartnerData getPartnerData() {
		return mPartnerData;
	}

	public ShelfData getShelfData() {
		return mShelfData;
	}

	public RallyData getRallyData() {
		return mRallyData;
	}

	public ResultData getResultData() {
		return mResultData;
	}

	/**
	 * プレイ時間を更新
	 */
	private void updataPlayTime(){

		// Integer division drops the fraction: a 125,900 ms session adds 125 seconds. The stored
		// total is in seconds, matching the thresholds in the time checks.
		int appTime = Util.currentTimeMillis() - mAppTime;		// アプリケーション起動時間を算出
		getSystemData().addAppPlayTime(appTime / 1000);	// アプリ起動時間を更新
		getSystemData().saveSystemData();

		Log.d(String.format("[updatePlayTime] アプリ起動累積時間：%d秒", getSystemData().getAppPlayTime()));
	}

	/**
	 * 実績解除
	 * @param record 実績ID
	 */

	private void unlockRecord(int record){
		// Already-unlocked ids only log, so each check method can call this every time without
		// queueing duplicates. The log shows the id plus one.
		if(getResultData().isOpenResults(record)){
			Log.d(String.format("[unlockRecord] 実績解除済み：%d", record+1));
		}else{
			// A new unlock sets the flag, queues the id for the banner and saves the result data
			// right away, before any analytics is sent.
			getResultData().openResults(record);	// フラグ更新
			Log.d(String.format("[unlockRecord] 実績解除：%d", record+1));
			mRecordList.add(new Integer(record));
			mResultData.save();

			String event = "";
			switch(record){
			case 0:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [起動時間60分]達成時");
				event = "100_kidoujikan_60min";
				break;
			case 1:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [起動時間300分]達成時");
				event = "101_kidoujikan_300min";
				break;
			case 2:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [起動時間600分]達成時");
				event = "102_kidoujikan_600min";
				break;
			case 3:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [起動回数10]達成時");
				event = "103_kidou_10kai";
				break;
			case 4:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [起動回数50]達成時");
				event = "104_kidou_50kai";
				break;
			case 5:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [起動回数100]達成時");
				event = "105_kidou_100kai";
				break;
			case 6:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [起動回数500]達成時");
				event = "106_kidou_500kai";
				break;
			case 7:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [起動回数1000]達成時");
				event = "107_kidou_1000kai";
				break;
			case 8:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パートナースキル100]達成時");
				event = "108_partner_skill_100";
				break;
			case 9:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パートナー会話100]達成時");
				event = "109_partner_talk_100";
				break;
			case 10:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パートナー交代10]達成時");
				event = "110_partner_change_10";
				break;
			case 11:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パズル60分]達成時");
				event = "111_puzzle_60min";
				break;
			case 12:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パズル300分]達成時");
				event = "112_puzzle_300min";
				break;
			case 13:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パズル600分]達成時");
				event = "113_puzzle_600min";
				break;
			case 14:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [問題集DL5回]達成時");
				event = "114_workbook_download_5";
				break;
			case 15:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [問題集DL10回]達成時");
				event = "115_workbook_download_10";
				break;
			case 16:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [問題集DL30回]達成時");
				event = "116_workbook_download_30";
				break;
			case 17:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [正解文字数100]達成時");
				event = "117_correct_character_100";
				break;
			case 18:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [正解文字数500]達成時");
				event = "118_correct_character_500";
				break;
			case 19:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [正解文字数1000]達成時");
				event = "119_correct_character_1000";
				break;
			case 20:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [正解文字数10000]達成時");
				event = "120_correct_character_10000";
				break;
			case 21:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パートナーにココを10回選択]達成時");
				event = "121_choice_coco_10";
				break;
			case 22:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パートナーにアッシュを10回選択]達成時");
				event = "122_choice_ash_10";
				break;
			case 23:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パートナーにカッセを10回選択]達成時");
				event = "123_choice_kacce_10";
				break;
			case 24:
				Log.v("[PhaseTrialEnd::onEvent] sendEvent [パートナーにモンブランを10回選択]達成時");
				event = "124_choice_montblanc_10";
				break;
			default:
				break;
			}
			// Ids 0–24 map to an analytics event name. Any other id leaves the name empty, and no
			// event is sent.
			if(!event.equals("")){
				AnalyticsManager.getInstance().trackEvent(event);
			}
		}
	}

	/**
	 * 実績チェック（起動時間関連）
	 */
	public void checkUnlockRecordActivateTime(){

		// Each threshold i, in seconds (60 × 60 = 60 minutes), maps to achievement id
		// DB_RESULT_APP_TIME_60 + i. With 20,000 seconds played, the 3,600 and 18,000 thresholds
		// are reached, so ids +0 and +1 are unlocked.
		int appTime = getSystemData().getAppPlayTime();	// 起動時間

		// 起動時間について
		int recordTime[] = {
				60 * 60,
				300 * 60,
				600 * 60,
		};

		for (int i=0; i < recordTime.length; ++i) {
			if (recordTime[i] <= appTime) {
				unlockRecord(DbH.DB_RESULT_APP_TIME_60 + i);
			}
		}
	}

	/**
	 * 実績チェック（起動回数関連）
	 */
	public void checkUnlockRecordActivateNum(){

		// Thresholds map by position to consecutive ids from DB_RESULT_APP_START_10; for example,
		// 120 launches unlock the first three.
		int appCount = getSystemData().getAppPlayCount();	// 起動回数

		// 起動回数について
		int recordPlay[] = {
				10,
				50,
				100,
				500,
				1000,
		};

		for (int i=0; i < recordPlay.length; ++i) {
			if (recordPlay[i] <= appCount) {
				unlockRecord(DbH.DB_RESULT_APP_START_10 + i);
			}
		}

	}

	/**
	 * 実績チェック（スキル使用回数関連）
	 */
	public void checkUnlockRecordUseSkillNum(){
		// A single threshold of 100 skill uses.
		if(getPartnerData().getUsedSkillCount() >= 100){
			unlockRecord(DbH.DB_RESULT_USE_SKILL_100);
		}
	}

	/**
	 * 実績チェック（会話回数関連）
	 */
	public void checkUnlockRecordTalkNum(){
		if(getPartnerData().getTalkCount() >= 100){
			unlockRecord(DbH.DB_RESULT_PARTNER_TALK_100);
		}
	}

	/**
	 * 実績チェック（切替回数関連）
	 */
	public void checkUnlockRecordChangeNum(){
		if(getPartnerData().getChangeCount() >= 10){
			unlockRecord(DbH.DB_RESULT_PARTNER_CHANGE_10);
		}
	}

	/**
	 * 実績チェック（パズルプレイ時間関連）
	 */
	public void checkUnlockRecordPlayPuzzleTime(){

		// Same layout as the launch-time check, but based on puzzle play time in seconds.
		int appTime = getSystemData().getPuzzlePlayTime();	// パズルプレイ時間

		// プレイ時間について
		int recordTime[] = {
				60 * 60,
				300 * 60,
				600 * 60,
		};

		for (int i=0; i < recordTime.length; ++i) {
			if (recordTime[i] <= appTime) {
				unlockRecord(DbH.DB_RESULT_PUZZLE_PLAY_60 + i);
			}
		}
	}

	/**
	 * 実績チェック（ダウンロード数関連）
	 */
	public void checkUnlockRecordDownloadNum(){

		// Download counts of 5, 10 and 30 unlock consecutive ids from DB_RESULT_PUZZLE_DL_5.
		int appCount = getSystemData().getDownloadCount();	// ダウンロード回数

		// ダウンロード回数について
		int recordPlay[] = {
				5,
				10,
				30,
		};

		for (int i=0; i < recordPlay.length; ++i) {
			if (recordPlay[i] <= appCount) {
				unlockRecord(DbH.DB_RESULT_PUZZLE_DL_5 + i);
			}
		}

	}

	/**
	 * 実績チェック（パズル正解数関連）
	 */
	public void checkUnlockRecordCorrectCellNum(){

		// Counts of correctly answered characters are checked against 4 thresholds, from 100 up to
		// 10,000.
		int appCount = getSystemData().getClearCellCount();	// 正解文字数

		// 正解文字数について
		int recordCell[] = {
				100,
				500,
				1000,
				10000,
		};

		for (int i=0; i < recordCell.length; ++i) {
			if (recordCell[i] <= appCount) {
				unlockRecord(DbH.DB_RESULT_RIGHT_ANSWER_100 + i);
			}
		}

	}

	/**
	 * 実績チェック（パートナー選択回数関連）
	 */
	public void checkUnlockRecordSelectPartnerNum(){

	// 選択回数について
	int recordPlay[] = {
			10,
			10,
			10,
			10,
	};

	// Index i is passed both to getSelectNum as the partner index and as the offset from
	// DB_RESULT_PARTNER_01_SELECT_10. Each of the four partners unlocks its own achievement at 10
	// selections.
	for (int i=0; i < recordPlay.length; ++i) {
		if (recordPlay[i] <= getPartnerData().getSelectNum(i)) {
			unlockRecord(DbH.DB_RESULT_PARTNER_01_SELECT_10 + i);
		}
	}

	}
}
