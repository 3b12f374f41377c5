/*
 * Defines the numeric IDs that tag UI events, one constant per dialog, window or button. Loading
 * (0) and title (0x100) sit below every screen block. Each screen otherwise takes its own block of
 * 0x1000 values: menu 0x1000, puzzle 0x2000, help 0x3000, options 0x4000, character intro 0x5000,
 * partner 0x6000, book selection 0x7000, plaza 0x8000 and relief 0x9000, with title buttons at
 * 0x9100. No two constants here share a value, so a new one should take an unused number inside
 * its screen's block.
 */
package com.pelreren.app;

public class EventIdConfig {
	/** ---ゲーム全体イベント ------------------------------ **/
	/** ローディング **/
	public static final int EVENT_ID_LOADING_DIALOG			= 0;
	
	/** タイトル **/
	public static final int EVENT_ID_TITLE_DIALOG			= 0x100;
	
	
	
	/** ---パズル画面------------------------------------------- **/	
	/** メニューボタン **/
	public static final int EVENT_ID_MENU_BUTTON			= 4096;
	/** メニュー文字 **/
	public static final int EVENT_ID_MENU_CHARACTER			= 4097;

	/** ヘルプメニューボタン **/
	public static final int EVENT_ID_HELP_MENU_BUTTON		= 12288;
	/** ヘルプメッセージウィンドウ **/
	public static final int EVENT_ID_HELP_MESSAGE_WINDOW	= 12289;
	/** キャラ紹介画面 **/
	public static final int EVENT_ID_CHARACTER_INTRO		= 20480;
	/** オプションのメニューボタンID **/
	public static final int EVENT_ID_OPTION_MENU_BUTTON		= 16384;
	/** 音設定のメニューボタンID **/
	public static final int EVENT_ID_OPTION_SOUND_BUTTON	= 16385;
	/** 入力設定のメニューボタンID **/
	public static final int EVENT_ID_OPTION_INPUT_BUTTON	= 16386;
	
	
	/** ヒントリスト **/
	public static final int EVENT_ID_HINT_LIST_WINDOW		= 8194;
	/** パーフェクトクリアウィンドウ **/
	public static final int EVENT_ID_PERFECT_CLEAR_WINDOW	= 8195;
	/** BOOK本体 **/
	public static final int EVENT_ID_PUZZLE					= 8192;
	/** 書籍メニューボタン **/
	public static final int EVENT_ID_PUZZLE_MENU_BUTTON		= 8193;
	/** キーボードタッチ時のイベントID **/
	public static final int EVENT_ID_KEYBOARD				= 8196;
	/** ヒントスキルメッセージウィンドウ **/
	public static final int EVENT_ID_HINT_MESSAGE_WINDOW	= 8197;
	/** ヒントスキルメッセージエリア **/
	public static final int EVENT_ID_HINT_AREA	= 8198;
	/** パズルスキルウィンドウ **/
	public static final int EVENT_ID_PUZZLE_SKILL_WINDOW	= 8199;
	/** パズルダイアログ **/
	public static final int EVENT_ID_PUZZLE_DIALOG			= 8200;
	/** パズル共通ダイアログ **/
	public static final int EVENT_ID_PUZZLE_COMMON_DIALOG	= 8201;
	
	/** ---パズルダイアログ(0x2000〜0x2FFF)------------------------------------------- **/	
	/** パズルダイアログ　メニュー**/
	public static final int EVENT_ID_PUZZLE_DIALOG_MENU			= 8208;
	/** パズルダイアログ　音量**/
	public static final int EVENT_ID_PUZZLE_DIALOG_SOUND		= 8209;
	/** パズルダイアログ　スキル **/
	public static final int EVENT_ID_PUZZLE_DIALOG_SKILL		= 8210;
	
	/** 小説画面ボタン **/
	public static final int EVENT_ID_PLAZA_KOTONOHA_WINDOW			= 32768;
	/** プレイヤーデータ **/
	public static final int EVENT_ID_PLAZA_PLAYER_DATA						= 32769;
	/** ランキング画面 **/
	public static final int EVENT_ID_PLAZA_RANKING		= 32770;
	
	/** 広場ダイアログ **/
	public static final int EVENT_ID_PLAZA_DIALOG		= 32771;
	
	
	
	/** ---書籍選択画面イベント --------------------------------- **/
	/** メニューボタン：書籍選択 **/
	public static final int EVENT_ID_BACK_NUMBER_MENU_BUTTON		= 28673;
	/** 書棚 **/
	public static final int EVENT_ID_BACK_NUMBER_SHELF				= 28672;
	/** 書籍ダイアログ **/
	public static final int EVENT_ID_BACK_NUMBER_BOOK_DIALOG		= 28674;
	/** 書籍一覧 **/
	public static final int EVENT_ID_BACK_NUMBER_DOWNLOAD_LIST		= 28675;
	/**	問題番号一覧 **/
	public static final int EVENT_ID_BACK_NUMBER_PUZZLE_LIST		= 28676;
	/**	ダイアログ **/
	public static final int EVENT_ID_BACK_NUMBER_DIALOG				= 28677;
	/**	タイトル **/
	public static final int EVENT_ID_TITLE_START_BUTTON				= 37120;
	/**
	 * Title buttons run on from 37120 (0x9100), which places them inside the 0x9000 block above
	 * the relief IDs.
	 */
	public static final int EVENT_ID_TITLE_LOGIN_BUTTON				= 37121;
	/**
	 * 37122 is 0x9102; the evaluate and new-flag dialogs that follow continue the same run up to
	 * 37124.
	 */
	public static final int EVENT_ID_TITLE_MOREGAMES_BUTTON			= 37122;
	
	/**	評価更新 **/
	public static final int EVENT_ID_EVALUATE_DIALOG				= 37123;
	
	/**	新着フラグ **/
	public static final int EVENT_ID_NEW_FLAG_DIALOG				= 37124;
	
	
	/** 	パートナー　画面 **/
	public static final int EVENT_ID_PARTNER_MENU_BUTTON			= 	24576;
	public static final int EVENT_ID_PARTNER_DIALOG					=	24577;
	
	/**
	 * Partner IDs count up from 24576 (0x6000); the change window and its three frames take the
	 * consecutive values 24578 to 24581.
	 */
	public static final int EVENT_ID_PARTNER_CHANGE_WINDOW			=	24578;
	public static final int EVENT_ID_PARTNER_CHANGE_FRAME_01		=	24579;
	public static final int EVENT_ID_PARTNER_CHANGE_FRAME_02		=	24580;
	public static final int EVENT_ID_PARTNER_CHANGE_FRAME_03		=	24581;

	/** レリーフ画面 **/
	public static final int EVENT_ID_RALLY_BUTTON					= 36864;//レリーフ一覧
	/**
	 * The relief list and dialog use 0x9000 and 0x9001, the only values in that block below the
	 * title range.
	 */
	public static final int EVENT_ID_RALLY_DIALOG					= 36865;//レリーフダイアログ


}
