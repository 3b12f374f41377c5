/*
 * Tracks an opened flag and a sent flag for each result in one table of the app's data cache. At
 * init the table is loaded from the saved "rsl" record, or from "db_result" when no save exists,
 * and save writes it back under RESULT_DATA. The row index is the result id; column 0 holds opened
 * and column 1 holds sent, and each is 1 when set.
 */
package com.pelreren.app;

import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Core;
import com.pelreren.fw.Log;

public class ResultData
{
	public static String RESULT_DATA = "rsl";
	private final int   DF_DB_START = 0;	// 付属dbのIdx番号開始Idx
	private final int   DF_DB_RESULT = 0;
	private final int   DF_DB_MAX = 1;
	
	private final int	RESULTS_NUM = 25;		// 公開/送信する問題結果の上限数
	
	private Core		core		= null; 
	private DataFrame	mDf			= null;
	
	public ResultData()
	{
		
	}
	
	public void init( Core core )
	{
		Log.i( "[ResultData::init]" );
		
		this.core = core;
	
		// The DataFrame maps local slot DF_DB_RESULT to an id in the data cache; every accessor
		// goes through getId and then the cache, so init must run before them.
		mDf = new DataFrame( core, core.getApp().getDataCache());
		mDf.init( DF_DB_MAX );
		
		if ( core.fileExists( RESULT_DATA + ".inf" ) ) {
			Log.d( "[onOpen] 実績データの セーブデータがありました。ロードします" );
			mDf.loadData( DF_DB_RESULT, 3, RESULT_DATA );
		}
		else {
			Log.d( "[onOpen] 実績データの セーブデータがありませんでした。デフォルトをロードします" );
			mDf.loadData( DF_DB_RESULT, 3, "db_result" );
		}
		
	}
	
	public void release()
	{
		Log.i( "[ResultData::release]" );
		
		if ( mDf != null ) {
			mDf.release();
			mDf = null;	
		}
	}
	
	public boolean isOpenResults(int rid)
	{
		if ( core.getApp().getDataCache().getDb( mDf.getId(DF_DB_RESULT) ).getInt( rid, 0 ) == 1 ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isSendResults(int rid)
	{
		if ( core.getApp().getDataCache().getDb( mDf.getId(DF_DB_RESULT) ).getInt( rid, 1 ) == 1 ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void openResults(int rid)
	{
		core.getApp().getDataCache().getDb( mDf.getId(DF_DB_RESULT) ).setInt( rid, 0, 1 );
	}
	
	public void sendResult(int rid)
	{
		core.getApp().getDataCache().getDb( mDf.getId(DF_DB_RESULT) ).setInt( rid, 1, 1 );
	}
	
	public void sendResultsAll()
	{
		// Copies column 0 into column 1 for rows 0 to 24, so each opened result becomes marked
		// sent and each unopened one becomes unsent.
		for ( int i=0; i<RESULTS_NUM; i++ ) {
			int flag = core.getApp().getDataCache().getDb( mDf.getId(DF_DB_RESULT) ).getInt( i, 0 );
			core.getApp().getDataCache().getDb( mDf.getId(DF_DB_RESULT) ).setInt( i, 1, flag );
		}
	}
	
	// 公開済みで未送信の結果番号をカンマ区切りで返す
	public String getSendFlags()
	{
		// Numbers are 1-based: if rows 2 and 5 are opened and unsent, the result is "3,6". In the
		// trial edition, or when no row qualifies, it is empty.
		String ret = "";
		
		if ( !core.isTrial() ) // フル版のみ
		{
			for ( int i=0; i<RESULTS_NUM; i++ )
			{
				if ( isOpenResults( i ) && !isSendResults( i ) )
				{
					if ( ret.length() > 0 ) {
						ret += ( "," + String.valueOf( i+1) ) ;
					}
					else {
						ret += ( String.valueOf( i+1) );
					}
				}
			}
		}
		
		return ret;
	}
	
	// 保存
	public boolean save()
	{
		boolean saved = false;
		if ( core.getApp().getDataCache().getDb( mDf.getId(DF_DB_RESULT) ).save( RESULT_DATA ) ) {
			Log.d( "実績データを保存しました" );
			saved = true;
		}
		else {
			Log.d( "実績データの保存に失敗しました" );
		}
		
		return saved;
	}
	
}
