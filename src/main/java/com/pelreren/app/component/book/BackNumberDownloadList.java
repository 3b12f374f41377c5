/*
 * Plain holder for one back-number download entry; its public fields start at zero or as empty
 * strings.
 */
package com.pelreren.app.component.book;

import com.pelreren.fw.Log;

public class BackNumberDownloadList {
	public int		id;					//	ID
	public String	dateRankingStart;
	public String	dateRankingEnd;
	public int		upDateBook;
	public int		prizeTimeHour;
	public int		prizeTimeMinute;
	public int		prizeTimeSecond;
	public int		prizeTimeComma;		//	0.00
	public int		medal;				//	メダル枚数
	
	public BackNumberDownloadList(){
		id = 0;
		dateRankingStart = "";
		dateRankingEnd = "";
		upDateBook = 0;
		prizeTimeHour = 0;
		prizeTimeMinute = 0;
		prizeTimeSecond = 0;
		prizeTimeComma = 0;
		medal = 0;
	}
	
	public void setPrizeTime(String prizeTime){
		// Splits the string on colons and writes each piece to the debug log; no field is
		// assigned, and a null argument throws NullPointerException.
		String[] time = prizeTime.split(":");
		for( int i=0 ; i<time.length ; i++ ){
			Log.d(time[i]);
		}
	}
}
