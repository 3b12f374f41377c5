/*
 * Keeps partner character progress and partner-wide counters in two tables owned by a DataFrame,
 * looked up through the app's data cache on every get and set. init must run first: it loads each
 * table from its save name when a matching .inf file exists, and otherwise from db_partner_data or
 * db_partner_system. Counter updates read the current value, change it and clamp it to a fixed cap
 * before writing it back. savePartnerData and savePartnerSystemData write each table under
 * PARTNER_DATA or PARTNER_SYSTEM, the names init checks on the next load.
 */
package com.pelreren.app;

import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Db;
import com.pelreren.fw.Core;
import com.pelreren.fw.Log;

public class PartnerData {
	//共通定数 public
	public static int LEVEL_MAX = 10;
	public static String PARTNER_DATA = "parD";
	public static String PARTNER_SYSTEM = "parS";
	
	//privateな定数
	private final int DF_DB_START = 0;
	/**
	 * Slot indexes inside the DataFrame: 0 for per-character rows and 1 for the system table.
	 * DF_DB_MAX (2) is what gets passed to mDf.init.
	 */
	private final int DF_DB_DATA = DF_DB_START + 0;
	private final int DF_DB_SYSTEM = DF_DB_START + 1;
	private final int DF_DB_MAX = DF_DB_START + 2;
		
	/**
	 * Upper limits applied by the add methods; a value past one is pinned at the limit rather than
	 * rejected.
	 */
	private final int CROSS_POWER_MAX = 999;
	private final int USED_SKILL_COUNT_MAX = 9999;
	private final int TALK_COUNT_MAX = 9999;
	private final int CHANGE_COUNT_MAX = 9999;
	private final int FRIENDLY_MAX = 30;
	private final int SELECT_NUM_MAX = 9999;
	
	//変数
	Core core = null;
	
	/**
	 * Null until init and again after release. Every accessor dereferences it, so calling one
	 * outside that window throws NullPointerException.
	 */
	DataFrame mDf = null;
	
	//////////////////////
	//
	// 初期化
	//
	//////////////////////
	
	//初期化
	public void init(Core core){
		Log.i("[PartnerData::init]");
		this.core = core;
		//保存データDB初期化
        mDf = new DataFrame(core, core.getApp().getDataCache());       
        mDf.init(DF_DB_MAX);
        //テーブルをロード
        if(core.fileExists(PARTNER_DATA + ".inf")){
        	Log.d("[onOpen] パートナーデータの セーブデータがありました。ロードします");
        	mDf.loadData(DF_DB_DATA, 3, PARTNER_DATA);
        }else{
        	Log.d("[onOpen] パートナーデータの セーブデータがありませんでした。デフォルトをロードします");
        	mDf.loadData(DF_DB_DATA, 3, "db_partner_data");
        }
        if(core.fileExists(PARTNER_SYSTEM + ".inf")){
        	Log.d("[onOpen] パートナーシステムデータの セーブデータがありました。ロードします");
        	mDf.loadData(DF_DB_SYSTEM, 3, PARTNER_SYSTEM);
        }else{
        	Log.d("[onOpen] パートナーシステムデータの セーブデータがありませんでした。デフォルトをロードします");
        	mDf.loadData(DF_DB_SYSTEM, 3, "db_partner_system");
        }

	}
	
	//開放
	public void release(){
		Log.i("[PartnerData::release]");
		// The null check lets release be called twice or before init.
		if(mDf != null){
			mDf.release();
			mDf = null;
		}
	}
	
	//選択中のキャラID
	public int getSelectCharaId(){
		// System table layout, all in column 0: row 1 selected character, 2 cross power, 3 used
		// skill count, 4 talk count, 5 change count.
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).getInt(1, 0);
	}
	
	public void setSelectCharaId(int id){
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).setInt(1, 0, id);
	}
	
	//クロスパワーを取得
	public int getCrossPower(){
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).getInt(2, 0);
	}
	
	//クロスパワーを加える
	public void addCrossPower(int pts){
		int cp = getCrossPower() + pts;
		// Only the upper bound is applied here, e.g. 995 + 10 stores 999.
		if(cp > CROSS_POWER_MAX) cp = CROSS_POWER_MAX;
		setCrossPower(cp);
	}
	
	//クロスパワーを減らす
	public void useCrossPower(int pts){
		int cp = getCrossPower() - pts;
		// Spending more than is held stores 0 instead of a negative balance, e.g. 5 - 8 gives 0.
		if(cp < 0) cp = 0;
		setCrossPower(cp);
	}
	
	//クロスパワーをセット
	public void setCrossPower(int pts){
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).setInt(2, 0, pts);
	}
	
	//使用したスキルの回数を加える
	public void addUsedSkillCount(){
		int skillCount = getUsedSkillCount() + 1;
		if(skillCount > USED_SKILL_COUNT_MAX) skillCount = USED_SKILL_COUNT_MAX;
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).setInt(3, 0, skillCount);
	}
	
	//使用回数を取得
	public int getUsedSkillCount(){
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).getInt(3, 0);
	}
	
	//おしゃべり回数を加える
	public void addTalkCount(){
		int count = getTalkCount() + 1;
		if(count > TALK_COUNT_MAX) count = TALK_COUNT_MAX;
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).setInt(4, 0, count);
	}
	
	//おしゃべり回数を取得
	public int getTalkCount(){
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).getInt(4, 0);
	}
	
	//着せ替え回数を加える
	public void addChangeCount(){
		int changeCount = getChangeCount() + 1;
		if(changeCount > CHANGE_COUNT_MAX) changeCount = CHANGE_COUNT_MAX;
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).setInt(5, 0, changeCount);
	}
	
	//着せ替え回数を取得
	public int getChangeCount(){
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM)).getInt(5, 0);
	}
	
	//////////////////////
	//
	// パートナーデータ
	//
	//////////////////////
	public void setLevel(int charaId, int level){
		// Data table: one row per charaId, with columns 0 level, 1 skill level, 2 friendliness and
		// 3 times selected.
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA)).setInt(charaId, 0, level);
	}
	
	public int getLevel(int charaId){
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA)).getInt(charaId, 0);
	}
	
	public void setSkillLevel(int charaId, int level){
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA)).setInt(charaId, 1, level);
	}
	
	public int getSkillLevel(int charaId){
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA)).getInt(charaId, 1);
	}
	
	public void addFriendly(int charaId, int pts){
		int friendly = getFriendly(charaId) + pts;
		if(friendly > FRIENDLY_MAX) friendly = FRIENDLY_MAX;
		// Friendliness stays within 0..30 and negative pts can lower it, e.g. 28 + 5 stores 30 and
		// 3 - 5 stores 0.
		if(friendly < 0) friendly = 0;
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA)).setInt(charaId, 2, friendly);
	}
	
	public int getFriendly(int charaId){
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA)).getInt(charaId, 2);
	}
	
	public void addSelectNum(int charaId){
		int selectNum = getSelectNum(charaId) + 1;
		if(selectNum > SELECT_NUM_MAX) selectNum = SELECT_NUM_MAX;
		core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA)).setInt(charaId, 3, selectNum);
	}
	
	public int getSelectNum(int charaId){
		return core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA)).getInt(charaId, 3);
	}
	
	//////////////////////
	//
	// 保存
	//
	//////////////////////
	
	//パートナーデータを保存
	public boolean savePartnerData(){
		boolean saved = false;
		Db db = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_DATA));
		if(db.save(PARTNER_DATA)){
			Log.d("パートナーデータを保存しました。");
			saved = true;
		}else{
			Log.i("セーブ失敗");
		}
		
		return saved;
	}
	
	public boolean savePartnerSystemData(){
		// Starts true and is cleared on failure, which gives the same result as savePartnerData:
		// true only when db.save succeeds.
		boolean saved = true;
		Db db = core.getApp().getDataCache().getDb(mDf.getId(DF_DB_SYSTEM));
		if(db.save(PARTNER_SYSTEM)){
			Log.d("パートナーシステムデータを保存しました。");
		}else{
			Log.i("セーブ失敗");
			saved = false;
		}
		
		return saved;
	}
	

}
