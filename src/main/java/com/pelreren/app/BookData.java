/*
 * Keeps one downloaded book's progress: per-puzzle clear and upload rates (-1 when absent), one
 * fixed 18-byte save slot per puzzle packed end to end in clearData, and a separate buffer for a
 * suspended run. The constructor leaves the byte arrays null, so init must run before any rate,
 * save or continue method; init sizes them for eight puzzles.
 */
package com.pelreren.app;

import com.pelreren.fw.Log;

public class BookData {
	//セーブ
	private static final int SAVE_SIZE = 18;			//セーブデータ１８バイト

	//パズルデータ
	public int uniqueId = 0;		//ダウンロードリストの中で固有のＩＤ
	public String name;			//ネーム
	public String nameTate;		//縦ネーム
	public String memoText;		//想い出
	public int downloadYear = 0;
	public int downloadMonth = 0;
	public int downloadDate = 0;
	public int uploadDeadLine = 0;
	public int puzzleCount = 0;
	public byte[] clearRate = null;		//クリア率
	public byte[] uploadRate = null;	//アップロード率
	public byte[] clearData = null;		//クリアデータ 1問18バイト
	public int clearRateAverage;		//クリア率の平均
	public byte[] pauseData = null;		//連続パズルクリアデータ
	public int pausePuzzleNo = -1;		//連続パズルクリア問題番号
	public int playTime = 0;			//この本のトータルプレイ時間

	//コンストラクタ
	public BookData(){
		uniqueId = 0;
		name = "";
		nameTate = "";
		memoText = "";
		clearRateAverage = 0;
	}

	//初期化
	public void init(){
		clearRate = null;
		uploadRate = null;
		clearData = null;
		pauseData = null;
		pausePuzzleNo = -1;
		uniqueId = 0;
		downloadYear = 1970;
		downloadMonth = 1;
		downloadDate = 1;
		uploadDeadLine = 0;
		puzzleCount = 0;
		clearRate = new byte[8];
		uploadRate = new byte[8];
		clearData = new byte[144];
		pauseData = new byte[144];
		clearRateAverage = -1;
		for(int i=0; i<8; i++){
			clearRate[i] = -1;		//=-1 でプレイデータなし
			uploadRate[i] = -1;		//=-1 でアップロードなし
		}
		uniqueId = 0;
		playTime = 0;
		name = "";
		nameTate = "";
		memoText = "";

	}

	//クリア率の平均を算出
	public void clacClearRateAverage(){
		int playPuzzleCnt = 0;
		clearRateAverage = 0;
		// Skips puzzles whose rate is still -1. The rest are scaled by 10 and the sum is divided
		// by puzzleCount, e.g. rates 5 and 7 with puzzleCount 2 give (50 + 70) / 2 = 60. Reads
		// clearRate by index, so puzzleCount must not exceed its eight entries.
		for(int i=0; i<puzzleCount; i++){
			if(clearRate[i] == -1){
				continue;
			}
			clearRateAverage += clearRate[i]*10;
			playPuzzleCnt++;
		}

		if(playPuzzleCnt > 0){
			clearRateAverage /= puzzleCount;
		}else{
			clearRateAverage = -1;
		}
	}

	//セーブデータを配列にセット puzzleNo問題番号
	public void setSaveData(int puzzleNo, byte[] data){
		if(puzzleNo < 0){
			Log.i("パズル番号："+String.valueOf(puzzleNo) + "のセーブデータの設定失敗");
			return;
		}
		if(data == null || data.length <= 0){
			Log.i("パズル番号："+String.valueOf(puzzleNo) + "のセーブデータの設定失敗");
			return;
		}
		for(int i=0; i<SAVE_SIZE; i++){
			if(i>= data.length){
				break;
			}
			// Puzzle n owns bytes 18n to 18n+17, e.g. puzzle 2 writes 36..53. Data shorter than 18
			// bytes leaves the tail of the slot unchanged, and extra bytes are ignored.
			clearData[SAVE_SIZE*puzzleNo + i] = data[i];
		}
		Log.i("パズル番号："+String.valueOf(puzzleNo) + "のセーブデータの設定成功");
	}

	//セーブデータ取得
	public byte[] getSaveData(int puzzleNo){
		byte[] data = new byte[SAVE_SIZE];
		for(int i=0; i<SAVE_SIZE; i++){
			data[i] = clearData[SAVE_SIZE*puzzleNo + i];
		}
		return data;
	}

	//連続パズルデータセット
	public void setContinueData(int puzzleNo, byte[] saveData){
		pausePuzzleNo = puzzleNo;
		//中断データコピー
		int i;
		for(i=0; i<saveData.length; i++){
			pauseData[i] = saveData[i];
		}
		// Bytes beyond the supplied data are set to -1 so nothing from an earlier pause survives;
		// saveData longer than pauseData makes the first loop throw
		// ArrayIndexOutOfBoundsException.
		for(i=saveData.length; i<pauseData.length; i++){
			pauseData[i] = -1;
		}

	}

	//連続パズルデータを取得
	public byte[] getContinueData(){
		byte[] saveData = new byte[pauseData.length];
		for(int i=0; i<pauseData.length; i++){
			saveData[i] = pauseData[i];
		}
		return saveData;
	}

}
