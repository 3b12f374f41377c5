/*
 * Keeps the app's persistent counters, option switches and per-book puzzle flag bytes. init must
 * run first: it builds a DataFrame with four slots, fills each slot from its saved file when one
 * exists or from a default table otherwise, and loads or zero-fills two flag arrays. Accessors
 * then reach the cached Db for a slot through mDf.getId on every call, so values change only in
 * memory until the matching save method runs. Option changes are the exception and save at once.
 * release drops the frame and arrays, and accessors need init again afterwards.
 */
package com.pelreren.app;

import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.DataOutputStreamEx;
import com.pelreren.app.tools.Db;
import com.pelreren.fw.Core;
import com.pelreren.fw.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * システムデータ
 */
public class SystemData
{
	/**
	 * Base names of the save files. init checks for these names plus ".inf", while the Db.save
	 * calls receive the bare name.
	 */
	public static String SYSTEM_DATA_SYSTEM = "sysS";                              // システム系４桁
	public static String SYSTEM_DATA_PLAYER = "sysP";                              // プレイヤー系４桁
	public static String SYSTEM_DATA_OPTION = "sysO";                              // オプション系４桁
	/**
	 * The two flag-array names get ".inf" appended both when loading through core.getFile and when
	 * writing through core.saveRecord.
	 */
	public static String SYSTEM_DATA_CLEAR_PUZZLE = "sysClPu";                     // クリア済みタイトル判定用
	public static String SYSTE_DATA_UPLOAD_PUZZLE = "sysUpPu";                     // アップロード済み判定用

	//システムデータ DB定義
	private final int DF_DB_START = 0;
	/**
	 * Slot indices inside mDf. They are passed to loadData and mapped through getId to a cache Db,
	 * and DF_DB_MAX is the slot count given to mDf.init.
	 */
	private final int DF_DB_AUTH = DF_DB_START;                                    // システムデータ(認証系)
	private final int DF_DB_SYSTEM = DF_DB_START+1;                                // システムデータ(システム系)
	private final int DF_DB_PLAYER = DF_DB_START+2;                                // プレイヤーデータ
	private final int DF_DB_OPTION = DF_DB_START+3;                                // オプションデータ
	private final int DF_DB_MAX = 4;

	//DB_SYSTEM
	// 1 : アプリ 起動回数
	// 2 : アプリ 起動累計時間(秒)
	// 3 : 評価実施フラグ

	//DB_PLAYER
	// 0 : パズル プレイ回数
	// 1 : パズル プレイ累計時間（秒）
	// 2 : パズルダウンロード回数
	// 3 : パズルクリア回数
	// 4 : クリアセル累計
	// 6 : 採点回数
	// 7 : 最終成績
	// 8 : 最高成績
	// 9 : 週間成績
	// 10: 週間成績Max
	// 11: プラザ投稿数
	// 15: クリア書籍数
	// 16: メダル数
	// 17: メダルラップ数

	//DB_OPTION
	// 0 : BGM ON/OFF (0: ON)
	// 1 : SE ON/OFF (0: ON)

	// アプリ起動回数
	private final int APP_PLAY_COUNT_MAX = 9999;						           // アプリ起動回数最大値
	// アプリ起動累計時間(秒)
	private final int APP_PLAY_TIME_MAX = 9999*3600;          // 9999時間
	
	// パズル成績に関する最大値
	private final int CLEAR_COUNT_MAX = 9999;
	/**
	 * Caps used by the add methods: a result past its cap is held at the cap. For example, 9999
	 * plays plus one stays 9999. The time caps are 9999 hours in seconds, and 9999*3600 = 35996400
	 * fits in an int.
	 */
	private final int PUZZLE_PLAY_COUNT_MAX = 9999;
	private final int PUZZLE_PLAY_TIME_MAX = 9999*3600;       // 9999時間
	private final int DL_COUNT_MAX = 9999;
	private final int CLEAR_CELL_COUNT_MAX = 999999;
	private final int SAITEN_COUNT_MAX = 9999;
	private final int PLAZA_COUNT_MAX = 9999;
	private final int CLEAR_BOOK_COUNT_MAX = 999;						           // クリア書籍数

	/**
	 * Length of a freshly created flag array. Each byte holds eight puzzle bits for one book.
	 */
	private final int PUZZLE_BOOK_SAVE_MAX = 300;
	
	// メンバ変数
	private Core core;                                                         // コアオブジェクト
	
	// システムデータ
	private DataFrame mDf;                                                    // システムデータ本体
	/**
	 * Indexed by book unique id minus one; bit n set means puzzle n of that book is marked. A
	 * loaded array keeps whatever length its saved file has.
	 */
	private byte[] mClearPuzzle;                                               // クリアパズル確認用 書籍ID(Book_Unique) 1:クリアあり 0:未クリア 
	private byte[] mUploadPuzzle;                                              // アップロード済み確認用

	/**
	 * インスタンス生成
	 */
	public SystemData()
	{
		// 変数初期化
		core = null;                                                           // コアオブジェクト
		// Nothing here is usable until init supplies core and builds these.
		mDf = null;                                                            // システムデータ本体
		mClearPuzzle = null;                                                   // クリアパズル確認用
		mUploadPuzzle = null;                                                  // アップロード済み確認用
	}
	
	/**
 	 * 初期化
 	 * @param core コアオブジェクト
 	 */
	public void init(Core core){
		Log.i("[SystemData::init]");
		
		// 初期化
		this.core = core;
    
		// システムデータ管理領域作成
		mDf = new DataFrame(core, core.getApp().getDataCache());
		// The frame is sized before any loadData call addresses slots 0 to 3.
		mDf.init(DF_DB_MAX);
		
		// 認証系ファイルは必ずロードしてくる
		mDf.loadData(DF_DB_AUTH, 3, "db_system_auth");

		// システム系
		if (core.fileExists(SYSTEM_DATA_SYSTEM + ".inf"))
		{
			Log.d("[onOpen] システムデータの セーブデータがありました。ロードします");
			// The else branch seeds the slot from a default table, so on a first run every value
			// starts from defaults until a save writes this file.
			mDf.loadData(DF_DB_SYSTEM, 3, SYSTEM_DATA_SYSTEM);
		}
		else
		{
			Log.d("[onOpen] システムデータの セーブデータがありませんでした。デフォルトをロードします");
			mDf.loadData(DF_DB_SYSTEM, 3, "db_system");
		}
		
		// プレイヤー系
		if (core.fileExists(SYSTEM_DATA_PLAYER + ".inf"))
		{
			Log.d("[onOpen] プレイヤーデータの セーブデータがありました。ロードします");
			mDf.loadData(DF_DB_PLAYER, 3, SYSTEM_DATA_PLAYER);
		}
		else
		{
			Log.d("[onOpen] プレイヤーデータの セーブデータがありませんでした。デフォルトをロードします");
			mDf.loadData(DF_DB_PLAYER, 3, "db_system_player");
		}
		
		// オプション
		if (core.fileExists(SYSTEM_DATA_OPTION + ".inf"))
		{
			Log.d("[onOpen] オプションの セーブデータがありました。ロードします");
			mDf.loadData(DF_DB_OPTION, 3, SYSTEM_DATA_OPTION);
		}
		else
		{
			Log.d("[onOpen] オプションの セーブデータがありませんでした。デフォルトをロードします");
			mDf.loadData(DF_DB_OPTION, 3, "db_option_data");
		}
		
		// クリアパズル確認用
		if (core.fileExists(SYSTEM_DATA_CLEAR_PUZZLE + ".inf"))
		{
			Log.d("[onOpen] クリアパズル判定用の セーブデータがありました。ロードします。");
			// The saved bytes replace the array wholesale.
			mClearPuzzle = core.getFile(SYSTEM_DATA_CLEAR_PUZZLE + ".inf");
		}
		else
		{
			Log.d("[onOpen] クリアパズル判定用の セーブデータがありませんでした。初期化します。");
			// A new array starts all zero, meaning no book has any bit set.
			mClearPuzzle = new byte[PUZZLE_BOOK_SAVE_MAX];

			for (int i = 0; i < mClearPuzzle.length; i++)
			{
				mClearPuzzle[i] = 0x00;
			}
		}
		
		// アップロード済み確認用
		if (core.fileExists(SYSTE_DATA_UPLOAD_PUZZLE + ".inf"))
		{
			Log.d("[onOpen] アップロード判定用の セーブデータがありました。ロードします。");
			mUploadPuzzle = core.getFile(SYSTE_DATA_UPLOAD_PUZZLE + ".inf");
		}
		else
		{
			Log.d("[onOpen] アップロード判定用の セーブデータがありませんでした。初期化します。");
			mUploadPuzzle = new byte[PUZZLE_BOOK_SAVE_MAX];
			
			for (int i = 0; i < mUploadPuzzle.length; i++)
			{
				mUploadPuzzle[i] = 0x00;
			}
		}
	}
	
	/**
	 * DBの破棄
	 */
	public void release()
	{
		Log.i("[SystemData::release]");

		// システムデータ管理領域の破棄
	    if (mDf != null)
	    {
	      // The frame releases its own resources before the reference is dropped, so a second
	      // release call skips this block.
	      mDf.release();
	      mDf = null;
	    }
	    
		// クリアパズル判定用
		mClearPuzzle = null;
		// After this, the flag methods and getUploadPuzzleCount need init again before use.
		mUploadPuzzle = null;
	}

	/**
	 * アプリ起動回数
	 * @return アプリ起動回数
	 */
	public int getAppPlayCount() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).getInt(0, 1);}

	/**
	 * アプリ起動回数を追加
	 */
	public void addAppPlayCount()
	{
		// アプリ起動回数最大値処理
		int count = getAppPlayCount() + 1;
		// Clamps only the top, so the count saturates at 9999 instead of wrapping.
		if (count > APP_PLAY_COUNT_MAX) count = APP_PLAY_COUNT_MAX;

		// The system values sit in record 0 of the system Db, one slot per value as in the field
		// map above; this one is slot 1.
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).setInt(0, 1, count);
	}
  
	/**
	 * 起動累計時間(秒)をセット
	 */
	public void setAppPlayTime(int val)
	{
		// No cap is applied here; addAppPlayTime clamps before calling this.
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).setInt(0, 2, val);
	}

	/**
	 * 起動累計時間(秒)
	 * @return アプリ起動累計時間(秒)
	 */
	public int getAppPlayTime() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).getInt(0, 2);}

	/**
	 * アプリ起動累計時間(秒)を追加
	 * @param sec 追加時間(秒)
	 */
	public void addAppPlayTime(int sec)
	{
		// アプリ起動累計時間(秒)
		int time = getAppPlayTime() + sec;
		// Only the upper bound is enforced, so a negative sec lowers the total with no floor at
		// zero.
		if (time > APP_PLAY_TIME_MAX) time = APP_PLAY_TIME_MAX;
		
		// セット
		setAppPlayTime(time);
	}

	/**
	 * システムデータをセーブ
	 */
	public boolean saveSystemData()
	{
		// Writes only the system slot and returns Db.save's result unchanged.
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).save(SYSTEM_DATA_SYSTEM);
	}

	/**
	 * パズルプレイ回数を追加
	 */
	public void addPuzzlePlayCount()
	{
		// 最大値を超えている場合の処理
		int count = getPuzzlePlayCount() + 1;
		// Player stats share record 0 of the player Db, with slot numbers following the field map
		// above.
		if (count > PUZZLE_PLAY_COUNT_MAX) count = PUZZLE_PLAY_COUNT_MAX;
		
		// The change stays in memory until savePlayerData writes the player slot.
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 0, count);
	}

	/**
	 * パズルプレイ回数
	 * @return パズルプレイ回数
	 */
	public int getPuzzlePlayCount() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 0);}
		
	/**
	 * パズルプレイ累計時間(秒)
	 * @return パズルプレイ累計時間
	 */
	public int getPuzzlePlayTime() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 1);}

	/**
	 * パズルプレイ累計時間(秒)を追加
	 * @param sec 追加時間(秒)
	 */
	public void addPuzzlePlayTime(int sec)
	{
		// 累計時間
		int time = getPuzzlePlayTime() + sec;
		// For example, 35996000 + 1000 = 35997000 is above the cap and is stored as 35996400.
		if (time > PUZZLE_PLAY_TIME_MAX) time = PUZZLE_PLAY_TIME_MAX;
		
		// セット
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 1, time);
	}

	/**
	 * パズルダウンロード回数を追加
	 */
	public void addDownloadCount()
	{
		// 最大値
		int count = getDownloadCount() + 1;
		// Slot 2 of the player record.
		if (count > DL_COUNT_MAX) count = DL_COUNT_MAX;
		
		// セット
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 2, count);
	}
	
	/**
	 * パズルダウンロード回数
	 * @return パズルダウンロード回数
	 */
	public int getDownloadCount() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 2);}
	
	/**
	 * パズルクリア回数を追加
	 */
	public void addClearCount()
	{
		// 最大値
		int count = getClearCount() + 1;
		// setClearCount below writes the same slot 3 without any cap.
		if (count > CLEAR_COUNT_MAX) count = CLEAR_COUNT_MAX;
		
		// セット
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 3, count);
	}

	/**
	 * パズルクリア回数をセット
	 */
	public void setClearCount(int val)
	{
		// セット
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 3, val);
	}
	
	/**
	 * パズルクリア回数
	 * @return クリア回数
	 */
	public int getClearCount() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 3);}

	/**
	 * クリアセル累計を追加
	 * @param cnt 追加値(マイナスも可)
	 */
	public void addClearCellCount(int cnt)
	{
		// 最大値
		int count = getClearCellCount() + cnt;
		// For example, 999990 + 20 gives 1000010, which is stored as 999999.
		if (count > CLEAR_CELL_COUNT_MAX) count = CLEAR_CELL_COUNT_MAX;
		// A negative cnt can take the total below zero, for example 5 + (-10) = -5, so the result
		// is floored at 0.
		if(count <= 0){ count = 0; }
		
		// セット
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 4, count);
	}
	
	/**
	 * クリアセル累計
	 * @return クリアセル累計
	 */
	public int getClearCellCount() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 4);}

	/**
	 * 採点回数を追加
	 */
	public void addSaitenCount()
	{
		// 最大値
		int count = getSaitenCount() + 1;
		if (count > SAITEN_COUNT_MAX) count = SAITEN_COUNT_MAX;
		
		// セット
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 6, count);
	}
	
	/**
	 * 採点回数
	 * @return 採点回数
	 */
	public int getSaitenCount() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 6);}

	/**
	 * 最終成績をセット
	 * @param lastRank 最終成績
	 */
	public void setLastRank(int lastRank){core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 7, lastRank);}

	/**
	 * 最終成績
	 * @return 最終成績
	 */
	public int getLastRank() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 7);}

	/**
	 * 最高成績
	 * @return 最高成績
	 */
	public int getLastRankMax() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 8);}
		
	/**
	 * 週間成績をセット
	 * @param weeklyRank 週間最終成績
	 */
	public void setWeeklyRank(int weeklyRank){core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 9, weeklyRank);}
	
	/**
	 * 週間成績
	 * @return 週間成績
	 */
	public int getWeeklyRank() { return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 9); }
	
	/**
	 * 週間成績Max
	 * @return 週間成績Max
	 */
	public int getWeeklyRankMax() { return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 10); }
	
	/**
	 * プラザ投稿数
	 * @return プラザ投稿数
	 */
	public int getPlazaCount() { return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 11); }
	
	/**
	 * プラザ投稿数
	 */
	public void setPlazaCount(int val){ core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 11, val); }

	/**
	 * メダル数をセット
	 */
	public void setMedalCount(int val){ core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 16, val); }

	/**
	 * メダル数
	 */
	public int getMedalCount() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 16);}

	/**
	 * メダルラップ数をセット
	 */
	public void setMedalLap(int val){ core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 17, val); }

	/**
	 * メダルラップ数
	 */
	public int getMedalLap() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 17);}
	
	/**
	 * クリア書籍 追加
	 */
	public void addClearBookCount()
	{
		// 最大値
		int count = getClearBookCount() + 1;
		// Written through setClearBookCount, so the value lands in slot 15.
		if (count > CLEAR_BOOK_COUNT_MAX) count = CLEAR_BOOK_COUNT_MAX;
		
		// セット
		setClearBookCount(count);
	}
	
	/**
	 * クリア書籍
	 */
	public void setClearBookCount(int val){core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).setInt(0, 15, val);}

	/**
	 * クリア書籍
	 */
	public int getClearBookCount() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).getInt(0, 15);}
	
	/**
	 * プレイヤーデータをセーブ
	 * @return 保存結果 true:成功 false:失敗
	 */
	public boolean savePlayerData()
	{
		boolean rc;
		
		// Only the player slot is saved; rc mirrors Db.save's result, and a log line records the
		// outcome.
		if(core.getApp().getDataCache().getDb(mDf.getId(DF_DB_PLAYER)).save(SYSTEM_DATA_PLAYER))
		{
			Log.d("プレイヤーデータを保存しました");
			rc = true;
		}
		else
		{
			Log.d("プレイヤーデータの保存に失敗しました");
			rc = false;
		}
		
		return rc;
	}
	
	/**
	 * オプションデータをセット
	 * @param rcd レコード
	 * @param value 値
	 */
	public boolean setOptionData(int rcd, int value)
	{
		boolean rc = false;

		// rcd is accepted in the range 0 to 2 and is used as the record index, with the value kept
		// in slot 0. Only records 0 and 1 trigger sound changes.
		if(rcd>=0 && 2>=rcd)
		{
			// BGM・SE   0 ...      0:ON  0以外:OFF
	        Db db = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_OPTION));
	        // The value is stored before the switch, so the save below covers every accepted rcd.
	        db.setInt(rcd, 0, value);
			switch(rcd)
			{
			    case 0:
			    	// A value of 0 means on and any other value means off. The change takes effect
			    	// at once, either playing AppMain.SND_BGM through playSound or calling
			    	// stopBgm.
			    	core.getApp().gIsPlaySoundBgm = (value == 0 ? true : false);
			    	if(core.getApp().gIsPlaySoundBgm) { core.playSound( AppMain.SND_BGM, 0, true); } else { core.stopBgm(); }
			    	break;
			    case 1:
			    	// Updates only the SE flag, then reaches the break under default.
			    	core.getApp().gIsPlaySoundSe = (value == 0 ? true : false);
				default:
				  break;
			}

			// Unlike the player and system setters, option changes are written to disk
			// immediately.
			if(db.save(SYSTEM_DATA_OPTION))
			{
				Log.d("オプションデータを保存しました。");
				rc = true;
			}
			else
			{
				Log.d("オプションデータの保存に失敗しました");
			}
		}
		else
		{
			// Nothing is written for an out-of-range rcd, and rc stays false.
			Log.d("オプションデータの保存に失敗しました。入力データが範囲外です。");
		}

		return rc;
	}

	/**
	 * オプションデータを取得
	 * @param rcd : 取得レコード
	 */
	public int getOptionData(int rcd)
	{
		// Reads record rcd, slot 0, the same place setOptionData writes. There is no range check
		// on this side.
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_OPTION)).getInt(rcd, 0);
	}

  /**
   * クリアパズル判定用をセーブ
   */
  public boolean saveClearPuzzleData()
  {
    ByteArrayOutputStream bos;
    DataOutputStreamEx ds;
    // rc stays true unless writing to the stream throws an IOException.
    boolean rc = true;
    
    Log.d("クリアパズル判定用セーブデータ を保存します");
    
    try
    {
      // 保存データ検知セーブ
      bos = new ByteArrayOutputStream();
      ds = new DataOutputStreamEx(bos);
      // The stream wraps an in-memory buffer, so bos.toByteArray below returns the whole flag
      // array as written.
      ds.write(mClearPuzzle);
      // The record is written under the ".inf" name that init looks for on the next start.
      core.saveRecord(SYSTEM_DATA_CLEAR_PUZZLE + ".inf", bos.toByteArray());
      ds.close();
      Log.d(String.format("クリアパズル判定用データの保存サイズは %d", ds.size()));
    }
    catch(IOException e)
    {
      e.printStackTrace();
      Log.d("クリアパズル判定用セーブデータ 保存失敗");
      rc = false;
    }
    
    return rc;
  }
  
  /**
   * アップロード済みをセーブ
   */
  public boolean saveUploadPuzzleData()
  {
    ByteArrayOutputStream bos;
    DataOutputStreamEx ds;
    boolean rc = true;
    
    Log.d("アップロード済みパズル判定用セーブデータ を保存します");
    
    try
    {
      // 保存データ検知セーブ
      bos = new ByteArrayOutputStream();
      ds = new DataOutputStreamEx(bos);
      // Same flow as saveClearPuzzleData, applied to the upload flags.
      ds.write(mUploadPuzzle);
      core.saveRecord(SYSTE_DATA_UPLOAD_PUZZLE + ".inf", bos.toByteArray());
      ds.close();
      Log.d(String.format("アップロード済み判定用データの保存サイズは %d", ds.size()));
    }
    catch(IOException e)
    {
      e.printStackTrace();
      Log.d("アップロード済み判定用セーブデータ 保存失敗");
      rc = false;
    }
    
    return rc;
  }
  
	/**
	 * クリアパズルをセット
	 * @param bookUniqueId 対象書籍のUnique情報
	 * @param puzzleNo 対象パズルNo
	 */
	public void setClearPuzzle(int bookUniqueId, int puzzleNo)
	{
		// ユニークID 1〜n  / puzzleNo  0〜7

		if(0<bookUniqueId && bookUniqueId<PUZZLE_BOOK_SAVE_MAX && puzzleNo<8)
		{
			// Accepts ids 1 to 299. For example, id 3 and puzzleNo 5 give mClearPuzzle[2] |= 0x20.
			// Ids outside that range are ignored without notice.
			mClearPuzzle[bookUniqueId-1] |= (1<<puzzleNo);
		}
	}
	
	/**
	 * 指定問題をクリアしているか判定
	 * @param bookUniqueId 対象書籍のUnique情報
	 * @param puzzleNo 対象パズルNo
	 * @return boolean クリア判定 true:クリア false:未クリア
	 */
	public boolean isClearPuzzle(int bookUniqueId, int puzzleNo)
	{
		// ユニークID 1〜n  / puzzleNo  0〜7
		boolean result;

		if(0<bookUniqueId && bookUniqueId<PUZZLE_BOOK_SAVE_MAX && puzzleNo<8)
		{
			// The byte widens to int with sign extension. For puzzleNo 7 and a stored 0x80 byte,
			// the value becomes -128, and -128 & 128 is still nonzero, so bit 7 reads correctly.
			int bookDatabyte = mClearPuzzle[bookUniqueId-1];
			// Uses the same id range as setClearPuzzle, so a bit that could not be set always
			// reads false.
			result = ((bookDatabyte & (1<<puzzleNo)) !=0) ? true:false;
		}
		else
		{
			result = false;
		}
		
		return result;
	}

	/**
	 * アップロード済みパズルをセット
	 * @param bookUniqueId 対象書籍のUnique情報
	 * @param puzzleNo 対象パズルNo
	 */
	public void setUploadPuzzle(int bookUniqueId, int puzzleNo)
	{
		// ユニークID 1〜n  / puzzleNo  0〜7
		if(0<bookUniqueId && bookUniqueId<PUZZLE_BOOK_SAVE_MAX && puzzleNo<8)
		{
			// Sets the upload bit with the same indexing and range as setClearPuzzle.
			mUploadPuzzle[bookUniqueId-1] |= (1<<puzzleNo);
		}
	}

	/**
	 * アップロード済みパズルか判定
	 * @param bookUniqueId 対象書籍のUnique情報
	 * @param puzzleNo 対象パズルNo
	 * @return boolean アップロード済み判定 true:アップロード済み false:未アップロード
	 */
	public boolean isUploadPuzzle(int bookUniqueId, int puzzleNo)
	{
		// ユニークID 1〜n  / puzzleNo  0〜7
		boolean result;

		if(0<bookUniqueId && bookUniqueId<PUZZLE_BOOK_SAVE_MAX && puzzleNo<8)
		{
			int bookDatabyte = mUploadPuzzle[bookUniqueId-1];
			// Returns true only when the matching bit for this book and puzzle is set.
			result = ((bookDatabyte & (1<<puzzleNo)) !=0) ? true:false;
		}
		else
		{
			result = false;
		}
		
		return result;
	}

	/**
	 * アップロード済みパズルの問題数をカウント
	 * @return アップロード済みパズル数
	 */
	public int getUploadPuzzleCount()
	{
		int cnt = 0;

		// bitの立っている個数をチェックする
		for(int i=0; i<mUploadPuzzle.length; i++)
		{
			// Zero bytes are skipped, since they have no bits set.
			if(mUploadPuzzle[i] != 0)
			{
				// j steps through 1, 2, 4 and so on up to 128, which gives eight masks. A byte of
				// 0x05 adds 2 to the count, and a byte with bit 7 set still matches 128 after sign
				// extension.
				for(int j=1; j<=128; j=j<<1)
				{
					if((mUploadPuzzle[i] & j) != 0 )
					{
						cnt++;
					}
				}
			}
		}
		
		// The total is the number of set bits across every byte of the loaded or created array.
		return cnt;
	}

	/**
	 * 評価実施フラグをセット
	 * @param val セットする値 0:未評価 1:評価実施済み
	 */
	public void setEvaluateFlg(int val) {core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).setInt(0, 3, val);}

	/**
	 * 評価実施フラグを取得
	 * @return 評価実施フラグ 0:未評価 1:評価実施済み
	 */
	public int getEvaluateFlg() {return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).getInt(0, 3);}
}
