/*
 * Keeps one speed-contest book in memory and in the record "rl.inf": a BookData, a name, two
 * ranking-period strings, a book number and two flags. init must run first. It binds the Core and
 * then either fills everything from the saved record through loadData or sets placeholder texts.
 * loadData and save walk one fixed field order: the BookData fields first, then the three strings
 * at fixed byte widths. A change to either method must be mirrored in the other. delete clears the
 * memory state, the record and a separate question file.
 */
package com.pelreren.app;

import com.pelreren.app.tools.DataInputStreamEx;
import com.pelreren.app.tools.DataOutputStreamEx;
import com.pelreren.fw.Core;
import com.pelreren.fw.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class RallyData
{
	/**
	 * Base name of the save record; init, loadData, save and delete all append ".inf" to it.
	 */
	private final String	RALLY_DATA		= "rl";

	private Core			core			= null;

	private BookData		mRallyBookData	= null;
	/**
	 * Set from the loaded book's uniqueId only when init finds a saved record; otherwise it stays
	 * 0 until setBookNumber. delete leaves it unchanged.
	 */
	private int				mBookNo			= 0;

	private String			mBookName		= "";
	private String			mDateRankingStart	= "";
	private String			mDateRankingEnd		= "";

	private boolean			mIsClear		= false;
	/**
	 * True after init finds a saved record, false after delete; apart from those, only
	 * setHaveDataFlag changes it.
	 */
	private boolean			mIsHaveData		= false;


	public RallyData()
	{

	}

	public void init(Core core)
	{
		Log.i( "[RallyData::init]" );

		this.core = core;

		// 早解き大会データ初期化
		mRallyBookData = new BookData();

		if ( core.fileExists( RALLY_DATA + ".inf" ) ) 
		{
			Log.d( "[onOpen] 早解き大会 のセーブデータがありました。ロードします。" );

			// セーブデータがある場合、ロード
			mRallyBookData.init();
			// The record is read into the freshly initialised BookData, and mBookNo then copies
			// the uniqueId just read.
			loadData();
			mBookNo = getBookData().uniqueId;
			mIsHaveData = true;
		}
		else
		{
			Log.d( "[onOpen] 早解き大会 のセーブデータがありませんでした。デフォルトをロードします。" );

			// セーブデータがない場合、デフォルトをロード
			mRallyBookData.init();
			// Without a record the book number stays 0 and mIsHaveData stays false; only the
			// display strings get placeholders.
			mBookName = "第000号";
			mDateRankingStart = "2010/01/01 23:59";
			mDateRankingEnd = "2010/01/08 23:59";
		}
	}

	public void release()
	{
		if ( mRallyBookData != null ) {
			mRallyBookData = null;
		}	
	}

	// データロード
	public boolean loadData()
	{
		// セーブファイルを読み出す
		byte[] data = core.getFile( RALLY_DATA + ".inf" );
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStreamEx ds = new DataInputStreamEx(bis);

		try
		{
			// Fields are read in exactly the order save writes them. An IOException, such as a
			// record shorter than this layout, stops the read, leaves the fields read so far in
			// place and returns false.
			mRallyBookData.uniqueId				= ds.readShort();
			mRallyBookData.downloadYear			= ds.readShort();
			mRallyBookData.downloadMonth		= ds.readByte();
			mRallyBookData.downloadDate			= ds.readByte();
			mRallyBookData.uploadDeadLine		= ds.readInt();
			mRallyBookData.puzzleCount          = ds.readByte();
			mRallyBookData.pausePuzzleNo        = ds.readByte();

			int i;
			for ( i=0; i<8; i++ ) {
				mRallyBookData.clearRate[i]			= ds.readByte();
			}

			for ( i=0; i<8; i++ ) {
				mRallyBookData.uploadRate[i]		= ds.readByte();
			}

			for ( i=0; i<144; i++ ) {
				mRallyBookData.clearData[i]			= ds.readByte();
			}

			for ( i=0; i<144; i++ ) {				
				mRallyBookData.pauseData[i]			= ds.readByte();
			}

			mRallyBookData.playTime				= ds.readInt();			

			// Each string takes a fixed width of 7, 16 and 16 bytes with no length prefix, so the
			// byte count alone marks where the next one starts. The bytes are decoded with the
			// platform default charset.
			byte[] data_temp = new byte[7];
			for ( i=0; i<data_temp.length; i++ ){ data_temp[i] = ds.readByte(); }
			mBookName = new String( data_temp );
			Log.i( getBookName() );

			data_temp = new byte[16];
			for ( i=0; i<data_temp.length; i++ ){ data_temp[i] = ds.readByte(); }
			mDateRankingStart = new String( data_temp );
			Log.i( mDateRankingStart );		

			data_temp = new byte[16];
			for ( i=0; i<data_temp.length; i++ ){ data_temp[i] = ds.readByte(); }
			mDateRankingEnd = new String( data_temp );
			Log.i( mDateRankingEnd );		

			ds.close();

		}
		catch ( IOException e )
		{
			e.printStackTrace();
			Log.d( "早解き大会データ読み込み失敗" );
			return false;
		}

		return true;
	}

	// データセーブ
	public boolean save()
	{
		Log.d( "早解き大会データを保存します。" );

		try
		{		
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStreamEx ds = new DataOutputStreamEx(bos);

			ds.writeShort( mRallyBookData.uniqueId );
			ds.writeShort( mRallyBookData.downloadYear );
			ds.writeByte( mRallyBookData.downloadMonth );
			ds.writeByte( mRallyBookData.downloadDate );
			ds.writeInt( mRallyBookData.uploadDeadLine );
			ds.writeByte( mRallyBookData.puzzleCount );
			ds.writeByte( mRallyBookData.pausePuzzleNo );

			int i;
			for ( i=0; i<8; i++ ) {
				ds.writeByte( mRallyBookData.clearRate[i] );
			}

			for ( i=0; i<8; i++ ) {
				ds.writeByte( mRallyBookData.uploadRate[i] );
			}

			for ( i=0; i<144; i++ ) {
				ds.writeByte( mRallyBookData.clearData[i] );
			}

			for ( i=0; i<144; i++ ) {
				ds.writeByte( mRallyBookData.pauseData[i] );
			}

			ds.writeInt( mRallyBookData.playTime );

			// 文字列は固定長に切り詰め/ゼロ埋めして書き込む
			byte[] data_tmp = Arrays.copyOf( mBookName.getBytes(), 7 );
			for ( i=0; i<7; i++ ) {
				ds.writeByte( data_tmp[i] );				
			}

			data_tmp = Arrays.copyOf( mDateRankingStart.getBytes(), 16 );
			for ( i=0; i<16; i++ ) {
				ds.writeByte( data_tmp[i] );				
			}

			data_tmp = Arrays.copyOf( mDateRankingEnd.getBytes(), 16 );
			for ( i=0; i<16; i++ ) {
				ds.writeByte( data_tmp[i] );				
			}

			// The buffer reaches saveRecord only after every field has been written, so an
			// exception during writing stores nothing.
			core.saveRecord( RALLY_DATA + ".inf", bos.toByteArray() );				

			Log.d( String.format( "早解き大会データの保存サイズは %d", ds.size() ) );

			ds.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			Log.d( "早解き大会データ保存失敗" );
			return false;
		}

		return true;
	}

	// データ削除
	public void delete()
	{
		// The question file name is built from uniqueId before BookData.init() below resets the
		// book. Swapping the order would build the name from whatever value init leaves.
		String filename =	"quiz_" + mRallyBookData.uniqueId + ".dat";
		if ( core.deleteFile( filename ) ) {
			Log.i( "問題バイナリ削除成功：" + filename );
		}
		else {
			Log.i( "問題バイナリ削除失敗：" + filename );
		}

		mRallyBookData.init();
		mBookName = "";
		mDateRankingStart = "";
		mDateRankingEnd = "";

		mIsClear = false;
		mIsHaveData = false;

		core.deleteRecord( RALLY_DATA + ".inf" );

		Log.d( "早解き大会 のセーブデータを削除しました。" );
	}

	public void deleteBookData()
	{
		// Resets only the BookData and rewrites the record, keeping the name, ranking strings,
		// flags and book number. delete, by contrast, also removes the record and the question
		// file.
		mRallyBookData.init();
		save();
	}

	public int getBookNumber()
	{
		return mBookNo;
	}
	public void setBookNumber( int id )
	{
		mBookNo = id;
	}

	public BookData getBookData()
	{
		return mRallyBookData;
	}

	public void setBookName( String name )
	{
		mBookName = name;
	}

	public String getBookName()
	{
		return mBookName;
	}

	public void setDateRankingStart( String date )
	{
		mDateRankingStart = date;
	}

	public String getDateRankingStart()
	{
		return mDateRankingStart;
	}

	public void setDateRankingEnd( String date )
	{
		mDateRankingEnd = date;
	}

	public String getDateRankingEnd()
	{
		return mDateRankingEnd;
	}

	public void setHaveDataFlag( boolean flag )
	{
		mIsHaveData = flag;
	}

	public boolean isHaveData()
	{
		return mIsHaveData;
	}

	public void setClearFlag( boolean flag )
	{
		mIsClear = flag;
	}

	public boolean isClearFlag()
	{
		return mIsClear;
	}

}
