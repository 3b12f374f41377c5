/*
 * Runs the plaza screen as a phase. onOpen loads two message tables and two caption images into a
 * DataFrame. It builds the background, the main plaza window, a hidden player-data window and a
 * hidden error dialog, then starts the onProc states at PC_INIT. onEvent slides between the two
 * windows, starts or stops the idle timer, or moves to PC_RETURN to go back to the menu phase.
 * While the player window is enabled, PC_PROC counts untouched passes and swaps in a random
 * statistic message once the idle limit is passed. onConnectEnded moves to ranking parsing, to
 * PC_PROC, or to an error dialog whose OK returns to PC_PROC.
 */
package com.pelreren.app;

import com.pelreren.app.component.Dialog;
import com.pelreren.app.component.plaza.PlazaBack;
import com.pelreren.app.component.plaza.PlazaKotonohaWindow;
import com.pelreren.app.component.plaza.PlazaPlayerDataWindow;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.client.sega.SegaColConnectClient;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

/**
 * Implements the network listener so that onConnectEnded receives finished requests; onOpen
 * registers this instance with the client and onClose clears it again.
 */
public class PhasePlaza extends PhaseBase implements SegaColConnectClient.SegaColConnectListener{
	//■プロシージャ番号
	private final int PC_INIT					= 0x0000;		//フェーズ開始時
	private final int PC_PROC					= 0x0001;		//メイン処理
	private final int PC_RETURN					= 0x0002;		//タイトルシーンに戻る
	private final int PC_UPDATE_INIT			= 0x0003;		//コトノハランキング通信開始
	private final int PC_UPDATE					= 0x0004;		//コトノハランキング通信
	private final int PC_RESULTS_INIT			= 0x0005;		//実績報告通信開始
	private final int PC_RESULTS				= 0x0006;		//実績報告通信中
	
	/**
	 * Each error state is 0x9000 plus the low value of its normal state, for example PC_UPDATE
	 * 0x0004 and PC_UPDATE_ERROR 0x9004. Each *_INIT state shows the dialog once and then moves to
	 * its waiting state.
	 */
	private final int	PC_UPDATE_ERROR_INIT	= 0x9003;		//コトノハランキングエラー開始
	private final int	PC_UPDATE_ERROR			= 0x9004;		//コトノハランキングエラー
	private final int	PC_RESULTS_ERROR_INIT	= 0x9005;		//実績報告エラー開始
	private final int	PC_RESULTS_ERROR		= 0x9006;	//実績報告エラー
	
	private final int PC_CONNECT_WAIT			= 0x1000;		//ネットワーク通信待ち
	
	//■ここからリソース管理番号
		//------------------
		//	画像リソース
		//------------------
		private final int DF_IMG_START		= 0;
			/**
			 * Slot indexes into mDf: the images take slots 0 and 1 and the two message tables
			 * follow at 2 and 3.
			 */
			private final int DF_IMG_CAP_BG		= DF_IMG_START + 0;
			private final int DF_IMG_CAPTION 	= DF_IMG_START + 1;
		private final  int DF_IMG_MAX		= DF_IMG_START + 2;
		
		//------------------
		//	データベースリソース
		//------------------
		private final int DF_DB_START			= DF_IMG_MAX + 0;
			private final int DF_DB_PLAZA_MES 			= DF_DB_START + 0;
			private final int DF_DB_PLAYER_MES 		= DF_DB_START + 1;
		/**
		 * DF_DB_MAX is 4 and is the slot count passed to mDf.init, so it must stay the last index
		 * plus one. A new slot goes before its MAX and shifts the ones after it.
		 */
		private final int DF_DB_MAX 			= DF_DB_START + 2;
		
	//■ここから位置計算用変数
		private final int POS_X_CAPTION_BG	= 1;
		private final int POS_Y_CAPTION_BG	= 2;
		private final int POS_X_CAPTION		= 64;
		private final int POS_Y_CAPTION		= 40;
		
		/**
		 * In seconds, compared against mIdleTimer divided by AppConfig.FPS rather than against raw
		 * frames.
		 */
		private final int IDLE_TIMER		= 15;
		
	//■ここからメンバー変数
		private DataFrame				mDf;
		private PlazaBack				mBack;
		private PlazaKotonohaWindow		mKotonohaWindow;
		private PlazaPlayerDataWindow	mPlayerWindow;
		
		/**
		 * Counts passes without a touch. Any touch resets it, as do firing, startIdleTimer and
		 * stopIdleTimer; it only advances while mIsUpdateIdleTimer is true.
		 */
		private int				mIdleTimer;
		private boolean			mIsUpdateIdleTimer;
		
		private Dialog			mDialog;
	
	/**
	 * Only clears the fields; every object is created in onOpen, so none of them can be used
	 * before the phase opens.
	 */
	public PhasePlaza(){
		mDf					= null;
		mBack				= null;
		mKotonohaWindow 	= null;
		mPlayerWindow 		= null;
		mIdleTimer			= 0;
		mIsUpdateIdleTimer	= false;
		mDialog				= null;
	}
	
	@Override
	protected void onOpen() {
		Log.i("[PhasePlaza::onOpen]");
		
		//BGM停止
		core.stopBgm();
		
		core.getApp().gNetwork.setListener(this);		//ネットワークのクライアントにリスナーを設定する
		
		//リソースを読み込む
		mDf		= new DataFrame(core, core.getApp().getDataCache());
		// Sized for all four slots, so every loadData call must come after this init.
		mDf.init(DF_DB_MAX);

		// Both message tables load here, before the plaza message below reads from them.
		mDf.loadData(DF_DB_PLAZA_MES,		3,	"db_plaza");
		mDf.loadData(DF_DB_PLAYER_MES,	3,	"db_plaza_player");
		
		//プラザコト背景管理クラスをシーン追加
		mBack = new PlazaBack();
		add(mBack);
		mBack.setPos(0, 0, getWidth(), getHeight());
		// The background is disabled but drawn, so it shows without taking input.
		mBack.enable(false);
		mBack.visible(true);
		
		//広場メインウィンドウをシーン追加
		mKotonohaWindow = new PlazaKotonohaWindow();
		mKotonohaWindow.setPos(0, 0, getWidth(), getHeight());
		add(mKotonohaWindow);
		mKotonohaWindow.enable(true);
		mKotonohaWindow.visible(true);
		// These event ids must match the cases in onEvent, or that window's
		// events fall to default.
		mKotonohaWindow.setEventId(EventIdConfig.EVENT_ID_PLAZA_KOTONOHA_WINDOW);
		
		// Row 0, column 0 of the plaza table is a format string filled with the stored plaza
		// count. The same three steps are repeated when sliding back from the player window.
		String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAZA_MES)).getStr(0, 0);
		mes = String.format(mes, core.getApp().getSystemData().getPlazaCount());
		mKotonohaWindow.setMessage(mes);
		
		//ユーザの個人情報をシーン追加
		mPlayerWindow = new PlazaPlayerDataWindow();
		mPlayerWindow.setPos(0, 0, getWidth(), getHeight());
		add(mPlayerWindow);
		// Starts disabled and hidden. PC_PROC checks isEnable to decide whether an idle message
		// may be set.
		mPlayerWindow.enable(false);
		mPlayerWindow.visible(false);
		mPlayerWindow.setEventId(EventIdConfig.EVENT_ID_PLAZA_PLAYER_DATA);
		
		//エラーダイアログをシーン追加
		mDialog = new Dialog();
		add(mDialog);
		mDialog.enable(false);
		mDialog.visible(false);
		mDialog.setEventId(EventIdConfig.EVENT_ID_PLAZA_DIALOG);
		
		// onDrawOverlay reads these two image slots on every draw.
		mDf.loadData(DF_IMG_CAP_BG,		1,	"if_kotonoha_02");
		mDf.loadData(DF_IMG_CAPTION,	1,	"if_kotonoha_00");
		
		// Needs mBack, created above. It is called only from onOpen, so the random partner layout
		// stays fixed until the phase is opened again.
		setupDrawObjectFlag();
		
		// This is the slot PC_INIT plays with playBgm(AppMain.SND_BGM).
		core.openSound(AppMain.SND_BGM,   "bgm_menu_sub.ogg");  //ＢＧＭ読み込み
		
		joinPc(PC_INIT);
	}
	
	@Override
	protected void onClose() {
		Log.i("[PhasePlaza::onClose]");
		// Undoes the setListener(this) made in onOpen.
		core.getApp().gNetwork.setListener(null);		//ネットワークのクライアントからリスナーを解除する
		
		// Only the DataFrame is released; the components are just dropped from the fields.
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
		
		if(mBack != null){
			mBack = null;
		}
		
		if(mKotonohaWindow != null){
			mKotonohaWindow = null;
		}
		
		if(mPlayerWindow != null){
			mPlayerWindow = null;
		}
		
		if(mDialog != null){
			mDialog = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		// Called repeatedly with the current state. The state changes only through joinPc, here,
		// in onEvent and in onConnectEnded.
		switch (pc) {
		case PC_INIT:
			{	
				//BGM再生
				core.getApp().playBgm(AppMain.SND_BGM);
				
				//メイン処理へ
				joinPc(PC_PROC);
			}
			break;
			
		case PC_PROC:
			//一定時間タッチがなければアイドル処理を行う
			if(core.getTouchCount() == 0){
				if(mIsUpdateIdleTimer == true){
					//画面にタッチがない->Idleを1フレーム更新
					mIdleTimer++;
					
					// Integer division: with an FPS of 30, a count of 479 gives 15, which does not
					// pass, and 480 gives 16, which fires. The limit is therefore reached after 16
					// full seconds.
					if(mIdleTimer / AppConfig.FPS > IDLE_TIMER){
						//一定時間画面にタッチがなければ
						//次の処理を行う
						
						if(mPlayerWindow.isEnable() == true){
							//ユーザの個人情報ウィンドウが表示されているとき->ランダムにメッセージを出す
							setPlayerIdleMessage();
						}
						// Reset after firing, even if the player window is disabled, so the next
						// message waits a full interval again.
						mIdleTimer = 0;
					}
				}
			}else{
				//画面にタッチがある->timerを0にリセットする
				mIdleTimer = 0;
			}
			break;
			
		case PC_RETURN:
			core.getApp().playSe(AppMain.SND_SE_CANCEL);
			
			//コトノハタイトルシーンに戻る
			core.setTransition(0, 20);
			// The cancel sound and transition are set before the phase changes.
			changePhase(AppMain.PHASE_MENU);
			break;
			
		case PC_UPDATE_INIT:
			//メイン処理へ
			joinPc(PC_PROC);
			break;
		
		// Reached only from onConnectEnded after a successful ranking request, so the response is
		// parsed here rather than inside the callback.
		case PC_UPDATE:
			//コトノハランキングの更新
			updateRankingInfomation();
			
			//実績報告の開始
			joinPc(PC_RESULTS_INIT);
			break;
		
		case PC_RESULTS_INIT:
			{
				//送信するメッセージのリストを作成
				String res = core.getApp().getResultData().getSendFlags();
				Log.i("実績通信の文字列：" + res);
				
				if(res.length() > 0){
					joinPc(PC_PROC);
				}else{
					//登録するメッセージがないとき->何もせずに次の処理へ
					joinPc(PC_PROC);
				}
			}
			break;
			
		case PC_RESULTS:
			//通信待ち
			break;
		
		case PC_UPDATE_ERROR_INIT:{
			//ランキングエラーダイアログ設定
			String mes = "\n" +
						"ランキング情報を\n" +
						"更新できませんでした。";
			// A single OK button; its EVENT_OK in onEvent returns the phase to PC_PROC.
			mDialog.setDialog(mes, Dialog.TYPE_OK);
			mDialog.show();
			
			// Moving on at once means the dialog is set and shown once, not on every pass.
			joinPc(PC_UPDATE_ERROR);
			}
			break;
		
		case PC_UPDATE_ERROR:
			//エラーダイアログからの応答待ち
			break;
		
		case PC_RESULTS_ERROR_INIT:{
			//実績エラーダイアログ設定
			String mes = "\n" +
						"実績情報の登録に失敗しました。";
			mDialog.setDialog(mes, Dialog.TYPE_OK);
			mDialog.show();
			
			// Same pattern as the ranking error: show once, then wait for the dialog's OK.
			joinPc(PC_RESULTS_ERROR);
			}
			break;
		
		case PC_RESULTS_ERROR:
			//エラーダイアログからの応答待ち
			break;
		}
	}

	@Override
	protected void onDraw(Graphics g, int pc) {
	}
	
	@Override
	protected void onDrawOverlay(Graphics g, int pc){
		DataCache dc = core.getApp().getDataCache();
		
		// Both slices come from slots loaded in onOpen. The background is drawn first so the
		// caption appears above it.
		Slice sbg		= dc.getSlice(mDf.getId(DF_IMG_CAP_BG));
		Slice scap		= dc.getSlice(mDf.getId(DF_IMG_CAPTION));
		
		sbg.drawAnime(g, 0, POS_X_CAPTION_BG, POS_Y_CAPTION_BG, 0, false);			//キャプションの背景を描画
		scap.drawAnime(g, 0, POS_X_CAPTION, POS_Y_CAPTION, 0, false);				//キャプションを描画
	}
	
	//■イベント処理(イベントがあった場合にtrueを返し、ない場合にfalseを返す)
	@Override
	protected boolean onEvent(int eventId, int wParam, int lParam){
		// Stays true for the three known event ids even when wParam matches no case; only an
		// unknown event id returns false.
		boolean IsProcessed = true;
		
		switch(eventId){
		case EventIdConfig.EVENT_ID_PLAZA_KOTONOHA_WINDOW:	//コトノハメイン画面
			switch(wParam){
			case PlazaKotonohaWindow.EVENT_RETURN:	//「戻る」ボタンを押したとき
				//コトノハタイトルに戻る
				joinPc(PC_RETURN);
				break;
				
			case PlazaKotonohaWindow.EVENT_LEFT_MOVE:	//左方向へスライドしてユーザ表示画面へ
				core.getApp().playSe(AppMain.SND_SE_FLICK);
				// The two windows get opposite slide offsets of 640, and the right move mirrors
				// the signs.
				mKotonohaWindow.setSlidePos(-640, 0);
				mKotonohaWindow.hidden();
				mPlayerWindow.setSlidePos(640, 0);
				mPlayerWindow.show();
				// The first message shown on the player window is always the clear-count message;
				// random idle messages follow once the restarted timer fires.
				setClearMessage();
				startIdleTimer();
				break;
				
			case PlazaKotonohaWindow.EVENT_RIGHT_MOVE:	//右方向へスライドしてユーザ表示画面へ
				core.getApp().playSe(AppMain.SND_SE_FLICK);
				mKotonohaWindow.setSlidePos(640, 0);
				mKotonohaWindow.hidden();
				mPlayerWindow.setSlidePos(-640, 0);
				mPlayerWindow.show();
				setClearMessage();
				startIdleTimer();
				break;
			}
			
			break;
			
		case EventIdConfig.EVENT_ID_PLAZA_PLAYER_DATA:	//ユーザ表示画面
			switch(wParam){
			case PlazaPlayerDataWindow.EVENT_RETURN:	//「戻る」ボタンを押したとき
				//コトノハタイトルに戻る
				joinPc(PC_RETURN);
				break;
				
			case PlazaPlayerDataWindow.EVENT_LEFT_MOVE:	//左方向へスライドしてコトノハメイン画面へ
				core.getApp().playSe(AppMain.SND_SE_FLICK);
				mPlayerWindow.setSlidePos(-640, 0);
				mPlayerWindow.hidden();
				mKotonohaWindow.setSlidePos(640, 0);
				mKotonohaWindow.show();
				
				// Rebuilds the same formatted plaza message as onOpen. stopIdleTimer then keeps
				// idle messages from running while the plaza window is shown.
				String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAZA_MES)).getStr(0, 0);
				mes = String.format(mes, core.getApp().getSystemData().getPlazaCount());
				mKotonohaWindow.setMessage(mes);
				stopIdleTimer();
				break;
				
			case PlazaPlayerDataWindow.EVENT_RIGHT_MOVE:	//右方向へスライドしてコトノハメイン画面へ
				core.getApp().playSe(AppMain.SND_SE_FLICK);
				mPlayerWindow.setSlidePos(640, 0);
				mPlayerWindow.hidden();
				mKotonohaWindow.setSlidePos(-640, 0);
				mKotonohaWindow.show();
				
				String mes2 = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAZA_MES)).getStr(0, 0);
				mes2 = String.format(mes2, core.getApp().getSystemData().getPlazaCount());
				mKotonohaWindow.setMessage(mes2);
				stopIdleTimer();
				break;
			}
			
			break;	
			
		case EventIdConfig.EVENT_ID_PLAZA_DIALOG:	//エラーダイアログ
			switch(wParam){
			// Only EVENT_OK leaves the error-wait state. Any other value keeps the phase waiting
			// on the dialog.
			case Dialog.EVENT_OK:	//ＯＫボタンが押されたとき
				//メイン処理に戻る
				joinPc(PC_PROC);
				break;
			}
			break;
			
		default:
			IsProcessed = false;
			break;
		}
		
		return IsProcessed;
	}

	@Override
	protected boolean onKeyDown(int key) {
		// Reports every key as handled without acting on it.
		return true;
	}
	
	//---------------------------------------
	//
	//	メンバーメソッド
	//
	//---------------------------------------
	
	private boolean isAcceptableUserInput(){
		return (getPc() == PC_PROC);
	}
	
	//-------------------------------
	//	背景描画の判定を行う
	//-------------------------------
	private void setupDrawObjectFlag(){
		// Everything drawn on the background derives from this one stored count.
		int registNum = core.getApp().getSystemData().getPlazaCount();
		int drawCharaNum = 0;
		
		//パートナー登場判定
		//3名登録したとき
		if(registNum >= 3){
			drawCharaNum += 1;	//パートナー種類数を+1
		}
		
		//40名登録したとき
		if(registNum >= 40){
			drawCharaNum += 1;	//パートナー種類数を+1
		}
		
		//110名登録したとき
		if(registNum >= 110){
			drawCharaNum += 1;	//パートナー種類数を+1
		}
		
		//195名登録したとき
		if(registNum >= 195){
			drawCharaNum += 1;	//パートナー種類数を+1
		}
		
		//登録されたパートナーの種類数が１種類以上あるとき->パートナーを配置する
		if(drawCharaNum > 0){
			//描画するパートナーの種類をランダムで選ぶ
			int[] charaTable = new int[drawCharaNum];
			
			for(int i = 0; i < drawCharaNum; i++){
				//登録パートナー種類数に応じてテーブルを作る
				charaTable[i] = i;
			}
			
			int t;
			int temp;
			// Swaps each position with a random index t, which is used as an index and must lie in
			// 0..drawCharaNum-1. For example, with three kinds, draws of 2, 2 and 0 turn {0,1,2}
			// into {2,1,0}, then {2,0,1}, then {1,0,2}.
			for(int i = 0; i < drawCharaNum; i++){
				//乱数を生成
				t = Util.getRand(drawCharaNum);	//現在のテーブルの配列要素数の範囲内で設定
				
				//ランダムに入れ替える
				temp = charaTable[i];
				charaTable[i] = charaTable[t];
				charaTable[t] = temp;
			}
			
			//ランダムに作られたテーブルを用いて描画するパートナーを選び出す
			for(int i = 0; i < drawCharaNum; i++){
				// Positions 0 and 1 go to the far layer and positions 2 and 3 to the near layer.
				// With the table {1,0,2}, kinds 1 and 0 are drawn far and kind 2 near.
				switch(i){
				case 0:
				case 1:
					//奥側に描画するパートナーの種類をセットする
					mBack.drawFarPartner(charaTable[i]);
					break;
					
				case 2:
				case 3:
					//手前に描画するパートナーの種類をセットする
					mBack.drawNearPartner(charaTable[i]);
					break;
				}
			}
		}
		
		//茂み(6人登録で表示)
		if(registNum >= 6){
			mBack.drawableThicket(true);
			
			//看板(10人登録で表示)
			if(registNum >= 10){
				mBack.drawableBoard(true);
				
				//イチゴ(25人登録で表示)
				if(registNum >= 25){
					mBack.drawableStrawberry(true);
					
					//キノコ(55人登録で表示)
					if(registNum >= 55){
						mBack.drawableMushroom(true);
						
						//クローバー(70人登録で表示)
						if(registNum >= 70){
							mBack.drawableClover(true);
							
							//おっきの木(90人登録で表示)
							if(registNum >= 90){
								mBack.drawableLargeTree(true);
								
								//一輪挿し(130人登録で表示)
								if(registNum >= 130){
									mBack.drawableFlower(true);
									
									//とり(150人登録で表示)
									if(registNum >= 150){
										mBack.drawableBird(true);
										
										//たんぽぽ(170人登録で表示)
										if(registNum >= 170){
											mBack.drawableDandelion(true);
											
											//カエルと鯉(215人登録で表示)
											if(registNum >= 215){
												mBack.drawablePike(true);
												
												//ちょうちょ(245人登録で表示)
												if(registNum >= 245){
													mBack.drawableButterfly(true);
													
													//ひまわり(275人登録で表示)
													if(registNum >= 275){
														mBack.drawableFlowerType_2(true);
														
														//演説(305人登録で表示)
														if(registNum >= 305){
															mBack.drawableHakase(true);
															
															//カタツムリ(335人登録で表示)
															if(registNum >= 335){
																mBack.drawableSnail(true);
																
																//ユリ(365人登録で表示)
																if(registNum >= 365){
																	mBack.drawableLily(true);
																	
																	//395人登録で表示
																	if(registNum >= 395){
																		mBack.drawableFine(true);
																	}
																}
															}
														}														
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	//コトノハランキング情報更新
	private void updateRankingInfomation(){
		//データ取得
		String[] receiveStrList = core.getApp().gNetwork.getResponseDataToStringArray();
		
		//今週のランキング順位
		int weeklyRank = Integer.parseInt(receiveStrList[1]);
		//最終のランキング順位
		int lastRank = Integer.parseInt(receiveStrList[2]);
		//クリア回数
		int clearCount = Integer.parseInt(receiveStrList[4]);
		//クリアブック数
		int clearBookCount = Integer.parseInt(receiveStrList[6]);
		//メダル数
		int medalCount = Integer.parseInt(receiveStrList[7]);
		//メダル周回数
		int lap = Integer.parseInt(receiveStrList[8]);
		
		//データを設定する
		core.getApp().getSystemData().setWeeklyRank(weeklyRank);
		// The response must hold at least nine entries, and indexes 0, 3 and 5 are not read. All
		// six values are parsed before any setter runs, so an exception from a short array or a
		// non-numeric entry leaves the stored data unchanged.
		core.getApp().getSystemData().setLastRank(lastRank);
		core.getApp().getSystemData().setClearCount(clearCount);
		core.getApp().getSystemData().setClearBookCount(clearBookCount);
		core.getApp().getSystemData().setMedalCount(medalCount);
		// Saved only after all six setters have run.
		core.getApp().getSystemData().setMedalLap(lap);
		
		//コトノハランキング情報を保存
		core.getApp().getSystemData().savePlayerData();
	}
	
	//クリア状況に対するメッセージ
	private void setClearMessage(){
		String mes;
		
		// Chooses rows 0-3 by clear count, with the partner id as the column. For example, 30
		// clears gives row 1 and 151 gives row 3.
		if(core.getApp().getSystemData().getClearCount() <= 5){
			//クリアした回数が５回以下の時、又はクリアなしの時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(0, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getClearCount() <= 50){
			//クリアした回数が６～５０までの時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(1, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getClearCount() <= 150){
			//クリアした回数が５１～１５０までの時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(2, core.getApp().gPartnerCharId);
		}else{
			//クリアした回数が１５１回以上の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(3, core.getApp().gPartnerCharId);
		}
		
		mPlayerWindow.setMessage(mes);
	}
	
	private void setCorrectNumMessage(){
		String mes;
		
		// Rows 4-7 by cleared cell count; for example, 500 still gives row 5.
		if(core.getApp().getSystemData().getClearCellCount() <= 100){
			//消したマスの数が１００マス以下の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(4, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getClearCellCount() <= 500){
			//消したマスの数が１０１～５００の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(5, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getClearCellCount() <= 1000){
			//消したマスの数が５０１～１０００の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(6, core.getApp().gPartnerCharId);
		}else{
			//消したマスの数が１００１以上
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(7, core.getApp().gPartnerCharId);
		}
		
		mPlayerWindow.setMessage(mes);
	}
	
	private void setMarkNumMessage(){
		String mes;
		
		// Rows 8-11 by the scoring count; for example, 250 gives row 10 and 251 gives row 11.
		if(core.getApp().getSystemData().getSaitenCount() <= 20){
			//採点を行った回数が２０回以下
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(8, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getSaitenCount() <= 100){
			//採点を行った回数が２１～１００回の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(9, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getSaitenCount() <= 250){
			//採点を行った回数が１０１～２５０回の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(10, core.getApp().gPartnerCharId);
		}else{
			//採点を行った回数が２５１回以上の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(11, core.getApp().gPartnerCharId);
		}
		
		mPlayerWindow.setMessage(mes);
	}
	
	private void setUseSkillNumMessage(){
		String mes;
		
		// Rows 12-15, read from partner data rather than system data. For example, 108 gives row
		// 13 and 109 gives row 14.
		if(core.getApp().getPartnerData().getUsedSkillCount() <= 10){
			//スキルの発動回数が１０以下の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(12, core.getApp().gPartnerCharId);
		}else if(core.getApp().getPartnerData().getUsedSkillCount() <= 108){
			//スキルの発動回数が１１～１０８回の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(13, core.getApp().gPartnerCharId);
		}else if(core.getApp().getPartnerData().getUsedSkillCount() <= 200){
			//スキルの発動回数が１０９～２００回の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(14, core.getApp().gPartnerCharId);
		}else{
			//スキルの発動回数が２０１回以上の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(15, core.getApp().gPartnerCharId);
		}
		
		mPlayerWindow.setMessage(mes);
	}
	
	private void setWeeklyRankMessage(){
		String mes;
		
		// A rank of 0 or below sets no message, so the previous message stays on screen. Otherwise
		// rows 16-19 are used; for example, rank 10 gives row 17.
		if(core.getApp().getSystemData().getWeeklyRank() > 0){
			if(core.getApp().getSystemData().getWeeklyRank() <= 3){
				 //週間ランキングが３位以内の時
				mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(16, core.getApp().gPartnerCharId);
			}else if(core.getApp().getSystemData().getWeeklyRank() <= 10){
				 //週間ランキングが４～１０位の時
				mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(17, core.getApp().gPartnerCharId);
			}else if(core.getApp().getSystemData().getWeeklyRank() <= 100){
				 //週間ランキングが１１～１００位の時
				mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(18, core.getApp().gPartnerCharId);
			}else{
				 //週間ランキングが１０１位以下の時
				mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(19, core.getApp().gPartnerCharId);
			}
			
			mPlayerWindow.setMessage(mes);
		}
	}
	
	private void setDownloadNumMessage(){
		String mes;
		
		// Rows 20-23 by download count; for example, 21 gives row 22.
		if(core.getApp().getSystemData().getDownloadCount() <= 5){
			//ダウンロード回数が５回以下の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(20, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getDownloadCount() <= 20){
			//ダウンロード回数が６～２０回の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(21, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getDownloadCount() <= 50){
			//ダウンロード回数が２１～５０回の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(22, core.getApp().gPartnerCharId);
		}else{
			//ダウンロード回数が５１回以上の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(23, core.getApp().gPartnerCharId);
		}
		
		mPlayerWindow.setMessage(mes);
	}

	
	private void setActivateNumMessage(){
		String mes;
		
		// Rows 24-27 by launch count; for example, 100 gives row 26.
		if(core.getApp().getSystemData().getAppPlayCount() <= 10){
			//起動回数が１０回以下の時、又はプレイデータなし
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(24, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getAppPlayCount() <= 99){
			//起動回数が１１～９９回の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(25, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getAppPlayCount() <= 200){
			//起動回数が１００～２００回の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(26, core.getApp().gPartnerCharId);
		}else{
			//起動回数が２０１回以上の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(27, core.getApp().gPartnerCharId);
		}
		
		mPlayerWindow.setMessage(mes);
	}
	
	private void setActivateTimeMessage(){
		String mes;
		
		// Compared in seconds against rows 28-31. For example, 3601 is just over the hour and
		// gives row 29.
		if(core.getApp().getSystemData().getAppPlayTime() <= 3600){
			//起動時間が１時間（３６００秒）以下の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(28, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getAppPlayTime() <= 86400){
			//起動時間が１時間超～２４時間（８６４００秒）以下の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(29, core.getApp().gPartnerCharId);
		}else if(core.getApp().getSystemData().getAppPlayTime() <= 604800){
			//起動時間が２４時間超～１週間（６０４８００秒）以下の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(30, core.getApp().gPartnerCharId);
		}else{
			//起動時間が１週間（６０４８００秒）超の時
			mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(31, core.getApp().gPartnerCharId);
		}
		
		mPlayerWindow.setMessage(mes);
	}
	
	private void setAntonerMessage(){
		// The row is 32 offset by Util.getRand(4), with the partner id as the column.
		String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER_MES)).getStr(32 + Util.getRand(4), core.getApp().gPartnerCharId);
		mPlayerWindow.setMessage(mes);
	}
	
	//アイドル時メッセージ設定処理
	//ユーザの個人情報表示
	private void setPlayerIdleMessage(){
		// Each of the values 0-8 maps to one setter. Case 4 can leave the current message
		// unchanged when no weekly rank is stored.
		int id = Util.getRand(9);
		
		switch(id){
		case 0:
			setClearMessage();
			break;
		case 1:
			setCorrectNumMessage();
			break;
		case 2:
			setMarkNumMessage();
			break;
		case 3:
			setUseSkillNumMessage();
			break;
		case 4:
			setWeeklyRankMessage();
			break;
		case 5:
			setDownloadNumMessage();
			break;
		case 6:
			setActivateNumMessage();
			break;
		case 7:
			setActivateTimeMessage();
			break;
		case 8:
			setAntonerMessage();
			break;
		}
	}
	
	//コトノハランキング表示
	private void setRankingIdleMessage(){
		String mes = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAZA_MES)).getStr(3 + Util.getRand(10), 0);
	}
	
	//アイドルタイマー制御
	private void startIdleTimer(){
		// startIdleTimer and stopIdleTimer both zero the counter and differ only in the flag.
		mIdleTimer = 0;
		mIsUpdateIdleTimer = true;
	}
	
	private void stopIdleTimer(){
		mIdleTimer = 0;
		mIsUpdateIdleTimer = false;
	}
	
	@Override
	public void onConnectEnded(int connectId) {
		Log.v("[PhasePlaze::onConnectEnded]");
		// The error flag is checked before the connect id, so a failed request never reaches the
		// success cases.
		if ( !core.getApp().gNetwork.isError() ) {
			Log.v("[PhasePlaze::onConnectEnded] 通信成功！");
			
			//接続完了
			
			switch(connectId){
			case CONNECT_ID_GET_KOTOHA_RNAKING:	//成功：コトノハランキング更新
				Log.d("通信成功：コトノハランキング");
				
				// Parsing is left to PC_UPDATE, which then continues to the results step.
				joinPc(PC_UPDATE);
				
				break;
				
			case CONNECT_ID_RESULTS:	//成功：実績送信
				Log.d("通信成功：実績送信");	
				
				//実績送信完了処理
				core.getApp().getResultData().sendResultsAll();
				
				//ユーザによるボタン入力に戻す
				joinPc(PC_PROC);
				break;
				
			default:
				break;
			}
		} else {
			// Only these two connect ids change state, on success or failure. Any other id is
			// ignored.
			switch(connectId){
			case CONNECT_ID_GET_KOTOHA_RNAKING:
				joinPc(PC_UPDATE_ERROR_INIT);
				break;
			case CONNECT_ID_RESULTS:
				joinPc(PC_RESULTS_ERROR_INIT);
				break;
			}
		}
	}
	

	@Override
	protected void onSuspend()
	{
		// Only the music is stopped; the state and components stay as they are.
		core.stopBgm();
	}
	
	@Override
	protected void onResume()
	{
		// Reopens the slot and plays it, repeating what onOpen and PC_INIT do.
		core.openSound(AppMain.SND_BGM,   "bgm_menu_sub.ogg");  //ＢＧＭ読み込み
		
		//BGM再生
		core.getApp().playBgm(AppMain.SND_BGM);
	}
}
