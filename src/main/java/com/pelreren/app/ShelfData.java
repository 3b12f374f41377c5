/*
 * Holds up to five downloaded books as BookData slots, each saved in its own record. A record's
 * name is the base prefix, a Trial suffix in the trial edition, the slot index and ".inf". init
 * fills all five slots and counts in mBookNum those whose record loads. loadBookData, saveBookData
 * and saveFirstBookData share one fixed field order. Books whose uniqueId is 999 or more are also
 * written to the other edition's record, under the rules in saveBookData. deleteBookData removes a
 * slot and shifts the later books down.
 */
package com.pelreren.app;

import com.pelreren.app.tools.DataInputStreamEx;
import com.pelreren.app.tools.DataOutputStreamEx;
import com.pelreren.fw.Core;
import com.pelreren.fw.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShelfData
{
	/**
	 * Fixed slot count; between init and release the list holds this many entries, blank ones
	 * included.
	 */
	public static final int BOOK_MAX_NUM	= 5;

	private final String 	BOOK_DATA		= "shBook";

	private Core 			core 			= null;

	private ArrayList<BookData>	mBookData	= null; 
	/**
	 * Count of loaded books: init counts each slot whose record reads without error, addBookNum
	 * raises it and deleteBookData lowers it.
	 */
	private int 			mBookNum		= 0;

	public ShelfData()
	{

	}

	public void init( Core core )
	{
		Log.i( "[ShelfData::init]" );

		this.core = core;

		String baseName;

		// The trial edition reads and writes its own set of records, so each edition keeps a
		// separate shelf.
		if ( core.isTrial() ) { baseName = BOOK_DATA + "Trial"; }
		else { baseName = BOOK_DATA; }

		// マイ本棚データ初期化
		mBookData = new ArrayList<BookData>();

		// ブックデータ数分、保存されているBookDataを読み込む
		for ( int i=0; i<BOOK_MAX_NUM; i++ ) 
		{            
			// データ追加・初期化
			mBookData.add( new BookData() );

			if ( core.fileExists( baseName + String.valueOf( i ) + ".inf" ) ) 
			{
				Log.d( "[onOpen] 冊子" + String.valueOf(i) + "の セーブデータがありました。ロードします。" );

				// セーブデータがある場合、ロード
				mBookData.get( i ).init();
				if ( loadBookData( baseName + String.valueOf( i ) + ".inf", i ) ) {
					mBookNum++;                                
				}
				else {
					// A failed load can leave the slot partly overwritten, so it is initialised
					// again and not counted.
					mBookData.get( i ).init();
				}
			}
			else 
			{
				Log.d( "[onOpen] 冊子" + String.valueOf(i) + "の セーブデータがありませんでした。" );

				// セーブデータがない場合
				mBookData.get( i ).init();
			}
		}
	}

	public void release()
	{
		Log.i( "[ShelfData::release]" );

		for ( int i=0; i< mBookData.size(); i++ ) {
			if ( mBookData.get( i ) != null ) {
				mBookData.set( i, null );
			}
		}
		mBookData.clear();
		mBookData = null;		
	}

	// 冊子データロード
	public boolean loadBookData( String filename, int id )
	{
		// セーブファイルを読み出す
		byte[] data = core.getFile( filename );
		// Reads into the existing slot id in the same order saveBookData writes. A read error
		// returns false and leaves the fields read so far in place.
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStreamEx ds = new DataInputStreamEx(bis);

		try
		{
			mBookData.get( id ).uniqueId			= ds.readShort();
			mBookData.get( id ).downloadYear		= ds.readShort();
			mBookData.get( id ).downloadMonth		= ds.readByte();
			mBookData.get( id ).downloadDate		= ds.readByte();
			mBookData.get( id ).uploadDeadLine		= ds.readInt();
			mBookData.get( id ).puzzleCount         = ds.readByte();
			mBookData.get( id ).pausePuzzleNo       = ds.readByte();

			int i;
			for ( i=0; i<8; i++ ) {
				mBookData.get( id ).clearRate[i]			= ds.readByte();
			}
			for ( i=0; i<8; i++ ) {
				mBookData.get( id ).uploadRate[i]		= ds.readByte();
			}
			for ( i=0; i<144; i++ ) {
				mBookData.get( id ).clearData[i]			= ds.readByte();
			}
			for ( i=0; i<144; i++ ) {
				mBookData.get( id ).pauseData[i]			= ds.readByte();
			}
			mBookData.get( id ).playTime				= ds.readInt();			

			ds.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			Log.d( "冊子データ読み込み失敗" );
			return false;
		}

		return true;
	}

	// データセーブ
	public boolean saveBookData( int id )
	{
		Log.d( "冊子" + String.valueOf( id ) + "を保存します。" );

		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStreamEx ds = new DataOutputStreamEx(bos);

			ds.writeShort( mBookData.get( id ).uniqueId );
			ds.writeShort( mBookData.get( id ).downloadYear );
			ds.writeByte( mBookData.get( id ).downloadMonth );
			ds.writeByte( mBookData.get( id ).downloadDate );
			ds.writeInt( mBookData.get( id ).uploadDeadLine );
			ds.writeByte( mBookData.get( id ).puzzleCount );
			ds.writeByte( mBookData.get( id ).pausePuzzleNo );

			int i;
			for ( i=0; i<8; i++ ) {
				ds.writeByte( mBookData.get( id ).clearRate[i] );
			}
			for ( i=0; i<8; i++ ) {
				ds.writeByte( mBookData.get( id ).uploadRate[i] );
			}
			for ( i=0; i<144; i++ ) {
				ds.writeByte( mBookData.get( id ).clearData[i] );
			}
			for ( i=0; i<144; i++ ) {
				ds.writeByte( mBookData.get( id ).pauseData[i] );
			}
			ds.writeInt( mBookData.get( id ).playTime );

			String baseName;
			if ( core.isTrial() ) { baseName = BOOK_DATA + "Trial"; }
			else { baseName = BOOK_DATA; }

			core.saveRecord( baseName + String.valueOf( id ) + ".inf", bos.toByteArray() );

			// DL済みの体験版の冊子をフル版でプレイした場合は体験版データもセーブ
			if ( mBookData.get( id ).uniqueId >= 999 )	{
				if ( core.isTrial() ) {
					if ( checkFullVersionTrialData( id ) )	{
						core.saveRecord( BOOK_DATA + String.valueOf( id ) + ".inf", bos.toByteArray() );
					}
				}
				else {
					core.saveRecord( BOOK_DATA + "Trial" + String.valueOf( id ) + ".inf", bos.toByteArray() );
				}
			}            

			Log.d( String.format( "冊子データの保存サイズは %d", ds.size() ) );

			ds.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			Log.d( "冊子データ保存失敗" );
			return false;
		}

		return true;
	}

	// データ削除
	public void deleteBookData( int id )
	{
		Log.d( "冊子" + String.valueOf( id ) + "を削除します。" );

		// remove() shrinks the list, so a blank BookData is appended to keep BOOK_MAX_NUM entries.
		// Each later book is then resaved at its new index and its old file deleted. With 3
		// full-version books, deleting 0: mBookNum becomes 2, slots 0 and 1 are rewritten, shBook1
		// and shBook2 are deleted in between, leaving shBook0 and shBook1. The trial does the same
		// with its own shBookTrial files.
		mBookNum--;

		String baseName;
		if ( core.isTrial() ) { baseName = BOOK_DATA + "Trial"; }
		else { baseName = BOOK_DATA; }

		core.deleteRecord( baseName + String.valueOf( id ) + ".inf" );

		// 削除データより後ろのデータを順次前にスライド
		mBookData.remove( id );
		mBookData.add( new BookData() );
		mBookData.get( mBookData.size()-1 ).init();
		for ( int i=id; i<mBookNum; i++ ) {
			// For a book with uniqueId 999 or more, saveBookData(i) may also write the other
			// edition's copy at the new index, under the same rule as any save.
			saveBookData( i );
			core.deleteRecord( baseName + String.valueOf( i+1 ) + ".inf" );
		}                  
	}

	public void addBookNum()
	{
		// Only changes the counter; no slot or record is touched.
		mBookNum++;
	}

	public int getBookNum()
	{
		return mBookNum;
	}

	public BookData getBookData( int idx )
	{
		// idx must be 0 to 4; ArrayList.get throws IndexOutOfBoundsException otherwise.
		return mBookData.get( idx );
	}

	// 体験版・フル版の両方のファイルに保存
	public boolean saveFirstBookData( int id )
	{
		Log.d( "初回冊子" + String.valueOf( id ) + "を保存します。" );

		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStreamEx ds = new DataOutputStreamEx(bos);

			ds.writeShort( mBookData.get( id ).uniqueId );
			ds.writeShort( mBookData.get( id ).downloadYear );
			ds.writeByte( mBookData.get( id ).downloadMonth );
			ds.writeByte( mBookData.get( id ).downloadDate );
			ds.writeInt( mBookData.get( id ).uploadDeadLine );
			ds.writeByte( mBookData.get( id ).puzzleCount );
			ds.writeByte( mBookData.get( id ).pausePuzzleNo );

			int i;
			for ( i=0; i<8; i++ ) {
				ds.writeByte( mBookData.get( id ).clearRate[i] );
			}
			for ( i=0; i<8; i++ ) {
				ds.writeByte( mBookData.get( id ).uploadRate[i] );
			}
			for ( i=0; i<144; i++ ) {
				ds.writeByte( mBookData.get( id ).clearData[i] );
			}
			for ( i=0; i<144; i++ ) {
				ds.writeByte( mBookData.get( id ).pauseData[i] );
			}
			ds.writeInt( mBookData.get( id ).playTime );

			// Unlike saveBookData, writes both the trial and full-version records whatever the
			// edition or uniqueId.
			core.saveRecord( BOOK_DATA + "Trial" + String.valueOf( id ) + ".inf", bos.toByteArray() );
			core.saveRecord( BOOK_DATA + String.valueOf( id ) + ".inf", bos.toByteArray() );

			Log.d( String.format( "初回冊子データの保存サイズは %d", ds.size() ) );

			ds.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			Log.d( "初回冊子データ保存失敗" );
			return false;
		}

		return true;
	}    

	// フル版でDL済みの体験版の冊子をプレイした場合ならtrue
	public boolean checkFullVersionTrialData( int id )
	{
		boolean result = false;

		// セーブデータの有無確認
		if ( core.fileExists( BOOK_DATA + String.valueOf( id ) + ".inf" ) ) 
		{
			Log.d( "[onOpen] 冊子" + String.valueOf(id) + "の セーブデータがありました。" );

			// セーブファイルを読み出す
			byte[] data = core.getFile( BOOK_DATA + String.valueOf( id ) + ".inf" );
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStreamEx ds = new DataInputStreamEx(bis);

			try
			{
				// Only the leading uniqueId is read. A missing record or a read error yields
				// false.
				int uniqueId = ds.readShort();
				ds.close();
				if ( uniqueId >= 999 ) {
					result = true;
				}
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				Log.d( "冊子データ読み込み失敗" );
			}
		}
		else {
			Log.d( "[onOpen] 冊子" + String.valueOf(id) + "の セーブデータがありませんでした。" );
		}                

		return result;
	}

}
