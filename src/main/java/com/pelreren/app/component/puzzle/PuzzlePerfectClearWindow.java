/*
 * Shows the overlay that follows clearing a puzzle book: either the normal clear banner, or the
 * all-clear screen with the partner character, sparkle effects and a summary text. The owner sets
 * the type, cross power, effect manager and ranking text, then calls show(), which restarts the
 * state machine at PC_INIT. onProc loads the images for the type and schedules star effects by
 * mAnimeFrame. onDraw advances that counter and moves to PC_WAIT once the banner animation has
 * played out. After tappable(true), taps or flicks step through extra rally pages and finally send
 * EVENT_END.
 */
package com.pelreren.app.component.puzzle;

import com.pelreren.app.component.EffectManager;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PuzzlePerfectClearWindow extends Component {
	// イベント種別
	public static final int EVENT_END = 0;
	
	// クリア種別
	public static final int TYPE_CLEAR     = 0;
	/**
	 * Any value other than TYPE_CLEAR takes the all-clear path in onProc and onDraw.
	 */
	public static final int TYPE_ALL_CLEAR = 1;
	
	// PC
	private final int PC_INIT      = 0;    // 初期化
	private final int PC_ANIME     = 1;    // アニメ
	private final int PC_WAIT      = 2;    // 待機
	private final int PC_CLOSE     = 2;    // 終了
	
	// データフレーム番号(文字画像)
	private final int DF_IMG_START     = 0;
	private final int DF_IMG_INTERFACE = 0;
	private final int DF_IMG_CHARA     = 1;
	private final int DF_IMG_MAX       = 2;
	
	// バック
	private final int BACK_ALPHA = 75;
	/**
	 * The backdrop dims the whole 640x960 screen with this colour at an alpha of 75 out of 255.
	 */
	private final int BACK_COLOR = 0x1E110C;
	
	// 通常クリア表示位置
	private final int POS_X_CLEAR   = 320;
	private final int POS_Y_CLEAR   = 480;
	private final int POS_X_MESSAGE = 680;
	
	// 全問クリア表示位置
	private final int POS_X_ALL_CLEAR = 320;
	private final int POS_Y_ALL_CLEAR = 456;
	
	private final int POS_X_ALL_CLEAR_CHARA = 320;
	private final int POS_Y_ALL_CLEAR_CHARA = 180;
	
	// データフレーム
	private DataFrame mDf;
	// タップ
	private boolean mIsTap;
	
	/**
	 * Must be set with setType before show(), because PC_INIT reads it to choose which images to
	 * load.
	 */
	private int mType;
	/**
	 * Owned by the caller. onProc updates it on every call and onDraw draws it, so it must be set
	 * before the first frame.
	 */
	private EffectManager mEffectManager;
	/**
	 * Counts drawn frames since show(); it indexes the banner animation in PC_ANIME and times the
	 * sparkle bursts in PC_WAIT.
	 */
	private int mAnimeFrame;
	/**
	 * Cross power earned; 0 or less hides the reward line.
	 */
	private int mGetCp;
	/**
	 * mPage is the last page index, set by setRankingText; mNowPage is the rally page being shown
	 * and moves up by one per tap.
	 */
	private int mPage, mNowPage;
	/**
	 * When null, the ranking sentence is left out of the rally page 0 text.
	 */
	private String mRankingText;
	
	public PuzzlePerfectClearWindow() {
		mDf = null;
		mEffectManager = null;
		mIsTap = false;
		mAnimeFrame = 0;
		mGetCp = 0;
		mPage = 0;
		mNowPage = 0;
		mRankingText = null;
	}
	
	// ------------
	// 各種イベント
	// ------------
	// 起動
	@Override
	protected void onOpen() {
		Log.i("[PazzlePerfectClearWindow::onOpen]");
		
		// データフレーム作成
		mDf = new DataFrame(core, core.getApp().getDataCache());
		// Only allocates the two slots; the images are loaded in PC_INIT, once show() has run and
		// the type is known.
		mDf.init(DF_IMG_MAX);
	
		joinPc(PC_CLOSE);
 	}
	
	// 終了
	@Override
	protected void onClose() {
		Log.i("[PazzlePerfectClearWindow::onClose]");
		
		// データフレーム解放
		if(mDf != null) {
			mDf.release();
			mDf = null;
		}
	}
	
	// 制御
	@Override
	protected void onProc(int pc) {
		switch(pc) {
		case PC_INIT:
			// クリア画像読み込み
			if( mType == TYPE_CLEAR ){
				Log.i("通常クリア画像読み込み");
				mDf.loadData(DF_IMG_INTERFACE, 1, "if_game_clear_00");
			}
			// 全問クリア画像読み込み
			else {
				Log.i("完全クリア画像読み込み");
				mDf.loadData(DF_IMG_INTERFACE, 1, "if_game_allclear_00");
				// The character sheet name uses the partner id plus one in two digits, so id 0
				// loads if_game_ch01.
				mDf.loadData(DF_IMG_CHARA,     1, String.format("if_game_ch%02d", core.getApp().gPartnerCharId + 1) );
			}
			
			// Moving straight on to PC_ANIME means the loading runs once per show().
			gotoPc(PC_ANIME);
			break;
			
		case PC_ANIME:
			if( mType == TYPE_CLEAR )
			{
				// 星エフェクト
				if( mAnimeFrame == 10 ){
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
					 		2,    // パターン
					 		POS_X_CLEAR, POS_Y_CLEAR,
					 		87, 612, 15 );
				}
				// 星エフェクト
				else if( mAnimeFrame == 12 ){
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
					 		3,    // パターン
					 		POS_X_CLEAR, POS_Y_CLEAR,
					 		125, 358, 13 );
				}
				// 星エフェクト
				else if( mAnimeFrame == 15 ){
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
					 		4,    // パターン
					 		POS_X_CLEAR, POS_Y_CLEAR,
					 		167, 670, 11 );
				}
				// 星エフェクト
				else if( mAnimeFrame == 16 ){
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
					 		5,    // パターン
					 		POS_X_CLEAR, POS_Y_CLEAR,
					 		544, 340, 10 );
				}
			}
			else {
				// 星エフェクト
				if( mAnimeFrame == 0 ){
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
					 		2,    // パターン
					 		POS_X_CLEAR, POS_Y_ALL_CLEAR,
					 		150, 678, 12 );
				}
				// キラキラ
				else if( mAnimeFrame == 1 ){
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
							3,    // パターン
							POS_X_CLEAR, POS_Y_ALL_CLEAR,
							472, 182, 12 );
					
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
							3,    // パターン
							POS_X_CLEAR, POS_Y_ALL_CLEAR,
							52, 636, 12 );
					
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
							4,    // パターン
							POS_X_CLEAR, POS_Y_ALL_CLEAR,
							92, 222, 12 );
					
					mEffectManager.addStarEffect(
							core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_INTERFACE)),
							4,    // パターン
							POS_X_CLEAR, POS_Y_ALL_CLEAR,
							488, 692, 12 );
				}
			}
			break;
		case PC_WAIT:
			{
				 DataCache dc = core.getApp().getDataCache();
				 Slice slice = dc.getSlice(mDf.getId(DF_IMG_INTERFACE));
				 
				 if( mType == TYPE_CLEAR ){
					 // キラキラ出現
					 if( mAnimeFrame % 40 == 0 ){
						 for( int i = 0 ; i < 5 ; ++i ){
							 int dstY;
							 
							 if( Util.getRand(2) == 0 ){
								 dstY = Util.getRand(80, 280);
							 }
							 else {
								 dstY = Util.getRand(680, 880);
							 }
							 
							mEffectManager.addStarEffect(
								slice,
								Util.getRand(4) + 2,    // パターン
								POS_X_CLEAR, POS_Y_CLEAR,
								Util.getRand(640), dstY, 16 );
						}
					 }
				 }
				 else {
					 // キラキラ出現
					 if( mAnimeFrame % 36 == 0 ){
						 // Four stars every 36 frames, spread across the width by i*200+30 plus
						 // Util.getRand(20); for example, i = 2 gives 430 plus that offset.
						 for( int i = 0 ; i < 4 ; ++i ){
							mEffectManager.addStarEffect(
									slice,
									Util.getRand(2) + 3,    // パターン
									POS_X_CLEAR, POS_Y_ALL_CLEAR - 128,
									i * 200 + 30 + Util.getRand(20), Util.getRand(0, 200), 12 );
						}
					 }
				}
			}
			// [PC_WAIT]
			break;
		default:
			break;
		}
		
		// Runs for every pc, including PC_INIT, so the effect manager must be set before show().
		mEffectManager.update();
	}
	
	// 描画
	@Override
	protected void onDraw(Graphics g, int pc, int ox, int oy) {
		DataCache dc = core.getApp().getDataCache();
		Slice slice = null;
		
		// バック
		g.setAlpha(BACK_ALPHA);
		g.setColor(BACK_COLOR);
		// Drawn in every state, including PC_INIT before any image is loaded.
		g.fillRect(0, 0, 640, 960);
		g.setColor(0xFFFFFF);
		g.setAlpha(255);
		
		// 画像取得
		if( pc >= PC_ANIME ){
			slice = dc.getSlice(mDf.getId(DF_IMG_INTERFACE));
		}
		
		// 通常クリア
		if( mType == TYPE_CLEAR )
		{
			switch(pc) {
			case PC_ANIME:
				// クリア表示
				slice.drawAnime(g, 0, ox + POS_X_CLEAR, oy + POS_Y_CLEAR, mAnimeFrame, false);
				++mAnimeFrame;
				
				// Once the counter equals the length of animation 0, the banner has shown its last
				// frame and the window joins PC_WAIT; mAnimeFrame is not reset and keeps counting
				// there.
				if( slice.getAnimeLength(0) == mAnimeFrame ){
					joinPc(PC_WAIT);
				}
				break;
			default:
				break;
			}
			
			// エフェクト表示
			mEffectManager.draw(g, ox, oy);
			
			switch(pc) {
			case PC_INIT:
			case PC_ANIME:
				break;
			default:
				// Counting on in the wait state lets onProc's modulo checks time the sparkle
				// bursts.
				++mAnimeFrame;
				
				// 背景表示
				slice.drawAnime(g, 1, ox + POS_X_CLEAR, oy + POS_Y_CLEAR, 0, false);
				
				// クロスパワー表示
				if(mGetCp > 0){
					// The reward plate and caption sit 308 below the banner row at y 480.
					slice.drawAnime(g, 6, ox + POS_X_CLEAR, oy + 480 + 308, 0, false);
					g.setColor(0x000000);
					core.drawString(
							g,
							String.valueOf(mGetCp) + " クロスパワー獲得！",
							ox + POS_X_CLEAR, oy + 480 + 308,
							68 );
				}
				break;
			}
		}
		// 完全クリア
		else
		{
			Slice chSlice = null;
			
			// 画像取得
			if( pc >= PC_ANIME ){
				chSlice = dc.getSlice(mDf.getId(DF_IMG_CHARA));
			}
			
			switch(pc) {
			case PC_ANIME:
				// クリア表示
				chSlice.drawAnime(g, 1, ox + POS_X_ALL_CLEAR_CHARA, oy + POS_Y_ALL_CLEAR_CHARA, mAnimeFrame, false);
				slice.drawAnime(g, 0, ox + POS_X_ALL_CLEAR, oy + POS_Y_ALL_CLEAR, mAnimeFrame, false);
				++mAnimeFrame;
				
				if( slice.getAnimeLength(0) == mAnimeFrame ){
					joinPc(PC_WAIT);
				}
				break;
			default:
				break;
			}
			
			// エフェクト表示
			mEffectManager.draw(g, ox, oy);
			
			switch(pc) {
			case PC_INIT:
			case PC_ANIME:
				break;
			default:
				++mAnimeFrame;
				
				// 背景表示
				chSlice.drawAnime(g, 2, ox + POS_X_ALL_CLEAR_CHARA, oy + POS_Y_ALL_CLEAR_CHARA, 0, false);
				slice.drawAnime(g, 1, ox + POS_X_ALL_CLEAR, oy + POS_Y_ALL_CLEAR, 0, false);
				
				g.setColor(0x000000);
				String text = "";
				
				// ラリーモード
				if( core.getApp().gIsPlayRally ){
					switch( mNowPage ){
					case 0:
						text = String.format("第%03d号", core.getApp().getRallyData().getBookData().uniqueId);
						text += "の全問題をクリアしました。";
						
						if( mRankingText != null ){
							// 連続入賞中
							if( core.getApp().getSystemData().getMedalCount() > 0 ){
								text += "\n先週の順位は" + mRankingText + "でした！";
								
								if( core.getApp().getSystemData().getMedalLap() > 0 ){
									text += "\n入賞おめでとうございます！";
								}
								else {
									text += "\nおめでとうございます！";
								}
							}
							else {
								text += "\n先週の順位は" + mRankingText + "！";
							}
						}

						if( mGetCp > 0 ){
							text += String.format("\n%dクロスパワー獲得！", mGetCp);
						}
						break;
					case 1:
						text = "現在" + core.getApp().getSystemData().getMedalCount() + "週連続入賞中です！\nこの調子で記録更新をめざしましょう！";
						break;
					case 2:
						text += "過去に連続入賞し続けた回数は\n" + core.getApp().getSystemData().getMedalLap() + "週です。\n自己ベスト更新目指して、\nがんばりましょう！";
						break;
					}
					
					// 文字列表示
					core.drawWrapString(
							g, text,
							ox + POS_X_CLEAR, oy + POS_Y_CLEAR - 42,
							getWidth(), getHeight(),
							68, 0, '\n' );
				}
				// フリーモード
				else {
					// Books with uniqueId 999 or more get the trial label instead of a number;
					// others print three digits, so 7 gives 第007号.
					if( core.getApp().getShelfData().getBookData(core.getApp().gPlayBookIdx).uniqueId >= 999  ){
						text = "体験版";
					}
					else {
						text = String.format("第%03d号", core.getApp().getShelfData().getBookData(core.getApp().gPlayBookIdx).uniqueId);
					}
					
					text += "の全問題をクリアしました。";
					text += "\nクリアタイムは\n";
					
					int playTime = core.getApp().getShelfData().getBookData(core.getApp().gPlayBookIdx).playTime;
					
					// playTime is split by the Util helpers into hours shown with three digits,
					// then minutes and seconds.
					text += String.format("%03d時間", Util.getHourFromTime(playTime));
					text += String.format("%02d分", Util.getMinuteFromTime(playTime));
					// The milliseconds over 10 supply the two digits after the decimal point.
					text += String.format("%02d.%02d秒でした。",
									 Util.getSecondsFromTime(playTime),
									 playTime % 1000 / 10);
					
					if( mGetCp > 0 ){
						text += String.format("\n\n%dクロスパワー獲得！", mGetCp);
					}
					
					// 文字列表示
					core.drawWrapString(
							g, text,
							ox + POS_X_CLEAR, oy + POS_Y_CLEAR - 42,
							getWidth(), getHeight(),
							68, 0, '\n' );
				}
				break;
			}
		}
	}
	
	// タップ
	@Override
	protected boolean onTap(int x, int y) {
		// Ignored until tappable(true). In rally mode each tap advances mNowPage until it reaches
		// mPage, and the next tap sends EVENT_END; with mPage 0 the first tap ends.
		boolean ret = false;
		
		if( mIsTap ){
			if( mPage > mNowPage ){
				++mNowPage;
			}
			else {
				sendEvent(EVENT_END);
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	// フリック
	@Override
	protected boolean onFrick(int vx, int vy) {
		// A flick acts exactly like a tap.
		boolean ret = false;
		
		if( mIsTap ){
			if( mPage > mNowPage ){
				++mNowPage;
			}
			else {
				sendEvent(EVENT_END);
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	// ----------
	// 制御
	// ----------
	// コンポーネントの表示
	public void show(){
		// コンポーネント表示
		enable(true);
		// Makes the window live and restarts from PC_INIT; mAnimeFrame is zeroed so the banner
		// plays from its first frame.
		visible(true);
		
		// 各種情報の初期化
		mAnimeFrame = 0;
		gotoPc(PC_INIT);
	}
	
	
	// タップ反応の制御
	public void tappable(boolean flg){
		// mIsTap starts false, so the window consumes no input until the owner enables it.
		mIsTap = flg;
	}
	
	// クロスパワー取得量の設定
	public void setCrossPower(int cp){
		mGetCp = cp;
	}
	
	// 表示タイプの設定
	public void setType(int t){
		mType = t;
	}
	
	// エフェクトクラスの設定
	public void setEffectManager(EffectManager em){
		mEffectManager = em;
	}
	
	// ランキング文字列の設定
	public void setRankingText(String text){
		// Also decides from the medal data how many rally pages follow page 0. If the count is
		// above zero and at least the lap count, a lap of 1 or less gives no extra page and a
		// larger lap gives page 1. A count below the lap gives pages 1 and 2, and a count of zero
		// gives none. Example: count 3 and lap 2 set mPage to 1.
		mRankingText = text;
		
		if( core.getApp().getSystemData().getMedalCount() > 0 ){
			if( core.getApp().getSystemData().getMedalCount() >= core.getApp().getSystemData().getMedalLap() ){
				if( core.getApp().getSystemData().getMedalLap() <= 1 ){
					mPage = 0;
				}
				else {
					mPage = 1;
				}
			}
			else {
				mPage = 2;
			}
		}
		else {
			mPage = 0;
		}
	}
}
