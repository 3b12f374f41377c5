/*
 * Gathers fixed int constants, with no methods or mutable state, that the rest of the program uses
 * as slot numbers into grouped data. Each group is its own index space. Many groups restart at 0,
 * so the same number means different things depending on the group it is used with, and a value
 * only has meaning next to constants of its own prefix family. Several families are declared in
 * pieces far apart in the file yet together form one gap-free run of values, so a new constant has
 * to be checked against the whole family, not just the nearby lines.
 */
package com.pelreren.app;

public class DbH {

	/**
	 * Together with DB_SYSTEM_APP_PLAY_COUNT (1) and DB_SYSTEM_APP_PLAY_TIME (2), declared much
	 * further down, these two names take the values 0 to 3 without repeats.
	 */
	public static final int DB_SYSTEM_IS_LOAD_RESOURCE = 0;
	public static final int DB_SYSTEM_FLG_EVALUATE = 3;
	
	
	
	
	public static final int DB_CHARACTER_ID = 0;
	
	// 本日のパズル　進捗状況
	public static final int DB_BOOK_BOOK_STANDARD = 0;
	/**
	 * The progress, download and miscellaneous book constants run from 0 to 30 with no value
	 * repeated. Unlike most groups here, the three blocks therefore share one index space, and a
	 * new entry placed in the middle shifts nothing: it needs 31 or a value not yet used.
	 */
	public static final int DB_BOOK_BOOK_EMPTY = 1;
	public static final int DB_BOOK_BOOK_UNCHALLENGED = 2;
	public static final int DB_BOOK_BOOK_CONTINUE = 3;
	public static final int DB_BOOK_BOOK_CLEAR = 4;
	public static final int DB_BOOK_BOOK_FULL = 5;
	public static final int DB_BOOK_BOOK_DELETE_COMPLETE = 6;
	public static final int DB_BOOK_BOOK_LEAVE_1 = 7;
	public static final int DB_BOOK_BOOK_LEAVE_2 = 8;
	public static final int DB_BOOK_BOOK_LEAVE_3 = 9;
	public static final int DB_BOOK_BOOK_LEAVE_4 = 10;
	public static final int DB_BOOK_BOOK_LEAVE_5 = 11;
	// DL
	public static final int DB_BOOK_DL_STANDARD = 12;
	public static final int DB_BOOK_DL_CHECK = 13;
	public static final int DB_BOOK_DL_MEDAL_1 = 14;
	public static final int DB_BOOK_DL_MEDAL_2 = 15;
	public static final int DB_BOOK_DL_MEDAL_3 = 16;
	public static final int DB_BOOK_DL_MEDAL_4 = 17;
	public static final int DB_BOOK_DL_COMPLETE = 18;
	public static final int DB_BOOK_DL_BOOK_FULL = 19;
	public static final int DB_BOOK_DL_GET_BOOK_BEFOR = 20;
	public static final int DB_BOOK_DL_LEAVE_1 = 21;
	public static final int DB_BOOK_DL_LEAVE_2 = 22;
	public static final int DB_BOOK_DL_LEAVE_3 = 23;
	public static final int DB_BOOK_DL_LEAVE_4 = 24;
	public static final int DB_BOOK_DL_LEAVE_5 = 25;
	public static final int DB_BOOK_DL_NONE = 26;
	
	// シーケンス・進捗状況以外
	public static final int DB_BOOK_DIALOG_WAIT = 27;			// 「データを読み込んでいます」のダイアログ表示
	public static final int DB_BOOK_RANKING = 28;				// 外部ランキング
	public static final int DB_BOOK_TRAIAL_RANKING = 29;		// 試用版ランキング
	public static final int DB_BOOK_TRIAL_VER = 30;				// パズル制限

	
	/**
	 * Menu entries run from 0 to 10 in one sequence, split only by blank lines. The CHARA
	 * constants below restart at 0 and form a separate index space.
	 */
	public static final int DB_MAIN_MENU_HOW_TO_PLAY = 0;
	public static final int DB_MAIN_MENU_TALK_PARTNER = 1;
	public static final int DB_MAIN_MENU_KOTONOHA_PLAZA = 2;
	public static final int DB_MAIN_MENU_OPTION = 3;
	
	
	/**
	 * These comment slots take 4 to 6, between the option entry (3) and the weekly ranking entry
	 * (7), so they belong to the same run and are not a list of their own.
	 */
	public static final int DB_MAIN_MENU_LEAVE_COMMENT_1 = 4;
	public static final int DB_MAIN_MENU_LEAVE_COMMENT_2 = 5;
	public static final int DB_MAIN_MENU_LEAVE_COMMENT_3 = 6;
	

	
	
	public static final int DB_MAIN_MENU_WEEKLY_RANKING = 7;
	public static final int DB_MAIN_MENU_PLAY_BACK_NUMBER = 8;
	public static final int DB_MAIN_MENU_PROFILE_PARTNER = 9;
	public static final int DB_MAIN_MENU_TRIAL_VER = 10;
	
	public static final int DB_MAIN_MENU_CHARA_1 = 0;
	public static final int DB_MAIN_MENU_CHARA_2 = 1;
	public static final int DB_MAIN_MENU_CHARA_3 = 2;
	public static final int DB_MAIN_MENU_CHARA_4 = 3;
	
	
	/**
	 * DB_CHARA_INTRO_TEXT and DB_CHARA_INTRO_CHARA01 are both 0, so the two cannot be told apart
	 * by value. Which one applies depends only on where it is passed. The seven CHARA constants
	 * take 0 to 6.
	 */
	public static final int DB_CHARA_INTRO_TEXT = 0;
	
	public static final int DB_CHARA_INTRO_CHARA01 = 0;
	public static final int DB_CHARA_INTRO_CHARA02 = 1;
	public static final int DB_CHARA_INTRO_CHARA03 = 2;
	public static final int DB_CHARA_INTRO_CHARA04 = 3;
	public static final int DB_CHARA_INTRO_CHARA05 = 4;
	public static final int DB_CHARA_INTRO_CHARA06 = 5;
	public static final int DB_CHARA_INTRO_CHARA07 = 6;
	
	
	/**
	 * Option message items run from 0 to 18 across the menu, sound and input blocks and do not
	 * restart per block. For example, the first input entry, 14, follows directly after the last
	 * sound entry, 13. DB_OPTION_MES_TEXT shares 0 with the first menu item.
	 */
	public static final int DB_OPTION_MES_TEXT = 0;
	public static final int DB_OPTION_MES_MENU_BASIC = 0;
	public static final int DB_OPTION_MES_MENU_SOUND = 1;
	public static final int DB_OPTION_MES_MENU_INPUT = 2;
	public static final int DB_OPTION_MES_MENU_SITE = 3;
	
	public static final int DB_OPTION_MES_MENU_LEAVE_1 = 4;
	public static final int DB_OPTION_MES_MENU_LEAVE_2 = 5;
	public static final int DB_OPTION_MES_MENU_LEAVE_3 = 6;
	public static final int DB_OPTION_MES_MENU_LEAVE_4 = 7;	
	public static final int DB_OPTION_MES_MENU_LEAVE_5 = 8;
	
	
	public static final int DB_OPTION_MES_SOUND_ON = 9;
	public static final int DB_OPTION_MES_SOUND_OFF = 10;
	
	public static final int DB_OPTION_MES_SOUND_LEAVE_1 = 11;
	public static final int DB_OPTION_MES_SOUND_LEAVE_2 = 12;
	public static final int DB_OPTION_MES_SOUND_LEAVE_3 = 13;
	
	public static final int DB_OPTION_MES_INPUT_GESTURE = 14;
	public static final int DB_OPTION_MES_INPUT_KEYBOARD = 15;
	
	public static final int DB_OPTION_MES_INPUT_LEAVE_1 = 16;
	public static final int DB_OPTION_MES_INPUT_LEAVE_2 = 17;
	public static final int DB_OPTION_MES_INPUT_LEAVE_3 = 18;
	
	
	// 会話系
	// 文字
	public static final int DB_PARTNER_CHANGE_PARTNER_00 = 0;
	/**
	 * Partner-change text entries run from 0 to 8. The window and select constants below restart
	 * at 0 and form a separate space of 0 to 3.
	 */
	public static final int DB_PARTNER_CHANGE_PARTNER_01 = 1;
	public static final int DB_PARTNER_CHANGE_PARTNER_02 = 2;
	public static final int DB_PARTNER_CHANGE_PARTNER_03 = 3;
	public static final int DB_PARTNER_CHANGE_LOCK = 4;
	public static final int DB_PARTNER_CHANGE_LEAVE_1 = 5;
	public static final int DB_PARTNER_CHANGE_LEAVE_2 = 6;
	public static final int DB_PARTNER_CHANGE_LEAVE_3 = 7;
	// セリフ
	public static final int DB_PARTNER_CHANGE_GREETING = 8;
	

	// ウィンドウ
	public static final int DB_PARTNER_CHANGE_WINDOW_CHANGE = 0;
	
	// 選択肢
	public static final int DB_PARTNER_CHANGE_SELECT_1 = 1;
	public static final int DB_PARTNER_CHANGE_SELECT_2 = 2;
	public static final int DB_PARTNER_CHANGE_SELECT_3 = 3;

	//パートナー解放入手CP条件上昇量
	/**LEVEL1*/
	public static final int DB_PARTNER_LEVEL_1_3 = 4;

	/**LEVEL2*/
	public static final int DB_PARTNER_LEVEL_4_6 = 5;

	/**LEVEL3*/
	public static final int DB_PARTNER_LEVEL_7_9 = 6;

	/**LEVEL4*/
	public static final int DB_PARTNER_LEVEL_10  = 7;
	
	/**CP条件 0〜10*/
	public static final int DB_PARTNER_CP_0_10 = 8; 
	
	/**CP条件 11〜100*/
	public static final int DB_PARTNER_CP_11_100 = 9;
	
	/**CP条件 101〜300*/
	public static final int DB_PARTNER_CP_101_300 = 10;
	
	/**CP条件 301〜*/
	public static final int DB_PARTNER_CP_300_ = 11;

	//スキルレベル
	/**LEVEL0のスキル説明*/
	public static final int DB_PARTNER_SKILL_LV_0 = 12; 
	
	/**LEVEL1のスキル説明*/
	public static final int DB_PARTNER_SKILL_LV_1 = 13; 
	
	/**LEVEL2のスキル説明*/
	public static final int DB_PARTNER_SKILL_LV_2 = 14; 
	
	/**LEVEL3のスキル説明*/
	public static final int DB_PARTNER_SKILL_LV_3 = 15; 
	

	
	
	//パートナー解説
	
	//マス
	/**リーベール*/
	public static final int DB_PLAZA_PLAYER_CHARA_01  = 0;
	/**クレリア*/
	public static final int DB_PLAZA_PLAYER_CHARA_02  = 1;
	/**ロルツエ*/
	public static final int DB_PLAZA_PLAYER_CHARA_03  = 2;
	/**ミドリ*/
	public static final int DB_PLAZA_PLAYER_CHARA_04  = 3;
	
	
	
	
	/**
	 * DB_PARTNER_ values scattered through the file fit together without gaps. PARTNER_00 to 03
	 * take 0 to 3, the level, CP and skill-level constants take 4 to 15, DB_PARTNER_LEAVE_1 to 4
	 * take 16 to 19, the level-up messages 20 and 21, the skill details 22 and 23, and the
	 * explanations 24 and 25. The range 0 to 25 is fully taken, so a new entry of this run needs
	 * 26 or above.
	 */
	public static final int DB_PARTNER_PARTNER_00 = 0;
	public static final int DB_PARTNER_PARTNER_01 = 1;
	public static final int DB_PARTNER_PARTNER_02 = 2;
	public static final int DB_PARTNER_PARTNER_03 = 3;
	/**
	 * The explanations (24, 25) are declared before the skill details (22, 23), although their
	 * values come after them.
	 */
	public static final int DB_PARTNER_EXPLANATION = 24;
	public static final int DB_PARTNER_EXPLANATION_NG = 25;
	public static final int DB_PARTNER_SKILL_DETAIL_LV_0 = 22;
	public static final int DB_PARTNER_SKILL_DETAIL_LV_1_3 = 23;
	
	
	public static final int DB_PARTNER_LEVEL_UP_MES = 20;
	public static final int DB_PARTNER_LEVEL_UP_SKILL_MES = 21;
	
	
	/**レベルアップ時CP必要Lv Lv10対応*/
	public static final int DB_PARTNER_LEVELUP_NEED_CROSS_POWER = 0;
	
	/**レベルアップ時FP必要Lv Lv10対応*/
	public static final int DB_PARTNER_LEVELUP_NEED_FRIENDLY = 1;
	
	/**レベルアップ時スキル変化量 Lv10対応*/
	public static final int DB_PARTNER_LEVELUP_SKILL_LEVEL_UP = 2;
	
	
	/**
	 * Each statistic gets a block of four consecutive values, one per band named in the constant,
	 * and the blocks run back to back. Band k of a statistic is the first value of its block plus
	 * k. For example, CORRECT_NUM starts at 4, so its second band, 101 to 500, is 4 + 1 = 5.
	 */
	public static final int DB_PLAZA_PLAYER_CLEAR_NUM_0_5 = 0;
	public static final int DB_PLAZA_PLAYER_CLEAR_NUM_6_50 = 1;
	public static final int DB_PLAZA_PLAYER_CLEAR_NUM_51_150 = 2;
	public static final int DB_PLAZA_PLAYER_CLEAR_NUM_151_ = 3;
	
	public static final int DB_PLAZA_PLAYER_CORRECT_NUM_0_100 = 4;
	public static final int DB_PLAZA_PLAYER_CORRECT_NUM_101_500 = 5;
	public static final int DB_PLAZA_PLAYER_CORRECT_NUM_501_1000 = 6;
	public static final int DB_PLAZA_PLAYER_CORRECT_NUM_1001_ = 7;
	
	
	public static final int DB_PLAZA_PLAYER_MARK_NUM_0_20 = 8;
	public static final int DB_PLAZA_PLAYER_MARK_NUM_21_100 = 9;
	public static final int DB_PLAZA_PLAYER_MARK_NUM_101_250 = 10;
	public static final int DB_PLAZA_PLAYER_MARK_NUM_251_ = 11;
	
	public static final int DB_PLAZA_PLAYER_USE_SKILL_0_10 = 12;
	public static final int DB_PLAZA_PLAYER_USE_SKILL_11_108 = 13;
	public static final int DB_PLAZA_PLAYER_USE_SKILL_109_200 = 14;
	public static final int DB_PLAZA_PLAYER_USE_SKILL_201_ = 15;
	
	public static final int DB_PLAZA_PLAYER_WEEKLY_RANK_1_3 = 16;
	public static final int DB_PLAZA_PLAYER_WEEKLY_RANK_4_10 = 17;
	public static final int DB_PLAZA_PLAYER_WEEKLY_RANK_11_100 = 18;
	public static final int DB_PLAZA_PLAYER_WEEKLY_RANK_101_ = 19;
	
	public static final int DB_PLAZA_PLAYER_DL_NUM_0_5 = 20;
	public static final int DB_PLAZA_PLAYER_DL_NUM_6_20 = 21;
	public static final int DB_PLAZA_PLAYER_DL_NUM_21_50 = 22;
	public static final int DB_PLAZA_PLAYER_DL_NUM_51_ = 23;
	
	public static final int DB_PLAZA_PLAYER_ACTIVATE_NUM_0_10 = 24;
	public static final int DB_PLAZA_PLAYER_ACTIVATE_NUM_11_99 = 25;
	public static final int DB_PLAZA_PLAYER_ACTIVATE_NUM_100_200 = 26;
	public static final int DB_PLAZA_PLAYER_ACTIVATE_NUM_201_ = 27;
	
	public static final int DB_PLAZA_PLAYER_ACTIVATE_TIME_0_3600 = 28;
	public static final int DB_PLAZA_PLAYER_ACTIVATE_TIME_3601_86400 = 29;
	public static final int DB_PLAZA_PLAYER_ACTIVATE_TIME_86401_604800 = 30;
	public static final int DB_PLAZA_PLAYER_ACTIVATE_TIME_604800_2592000 = 31;
	
	/**
	 * OTHER_1 to OTHER_4 continue the run at 32 to 35 as a ninth block of four, so the
	 * DB_PLAZA_PLAYER_ statistics family covers 0 to 35.
	 */
	public static final int DB_PLAZA_PLAYER_OTHER_1 = 32;
	public static final int DB_PLAZA_PLAYER_OTHER_2 = 33;
	public static final int DB_PLAZA_PLAYER_OTHER_3 = 34;
	public static final int DB_PLAZA_PLAYER_OTHER_4 = 35;
	
	
	
	

	/**
	 * DB_DIALOG_TEXT and DB_DIALOG_APP_EXIT share 0. The dialog entries then run from 0 to 7
	 * without gaps, and the blank lines only group them.
	 */
	public static final int DB_DIALOG_TEXT = 0;
	public static final int DB_DIALOG_APP_EXIT = 0;

	public static final int DB_DIALOG_LEVEL_UP_CHECK = 1;
	public static final int DB_DIALOG_LEVEL_UP_CP_FAILURE = 2;
	public static final int DB_DIALOG_LEVEL_UP_FP_FAILURE = 3;
	public static final int DB_DIALOG_LEVEL_UP_MAX_FAILURE = 4;
	public static final int DB_DIALOG_PUZZLE_CLEAR_ERROR = 5;

	public static final int DB_DIALOG_PUZZLE_CLEAR_TRAIL = 6;
	public static final int DB_DIALOG_EVALUATE = 7;

	// 広場リスト
	public static final int DB_PLAZA_MESSAGE = 0;
	/**
	 * DB_PLAZA_MESSAGE and DB_PLAZA_PLAZA_MES share 0, and the plaza list continues up to 12.
	 * DB_PLAZA_PLAYER_CHARA_* (0 to 3) and the DB_PLAZA_PLAYER_ statistics (0 to 35) also start at
	 * 0, so values under the DB_PLAZA_ prefix are not unique.
	 */
	public static final int DB_PLAZA_PLAZA_MES = 0;
	public static final int DB_PLAZA_RANKING_BASIC = 1;
	public static final int DB_PLAZA_RINKING_UPDATE = 2;
	public static final int DB_PLAZA_RANKING_LEAVE_1 = 3;
	public static final int DB_PLAZA_RANKING_LEAVE_2 = 4;
	public static final int DB_PLAZA_RANKING_LEAVE_3 = 5;
	public static final int DB_PLAZA_RANKING_LEAVE_4 = 6;
	public static final int DB_PLAZA_RANKING_LEAVE_5 = 7;
	public static final int DB_PLAZA_RANKING_LEAVE_6 = 8;
	public static final int DB_PLAZA_RANKING_LEAVE_7 = 9;
	public static final int DB_PLAZA_RANKING_LEAVE_8 = 10;
	public static final int DB_PLAZA_RANKING_LEAVE_9 = 11;
	public static final int DB_PLAZA_RANKING_LEAVE_10 = 12;
	

	/**
	 * The chara constants (0 to 3) and the leave comments (0 to 4) restart independently. The
	 * messages below continue from the leave comments at 5 to 12.
	 */
	public static final int DB_PAZZLE_CHARA_1 = 0;
	public static final int DB_PAZZLE_CHARA_2 = 1;
	public static final int DB_PAZZLE_CHARA_3 = 2;
	public static final int DB_PAZZLE_CHARA_4 = 3;
	
	public static final int DB_PAZZLE_LEAVE_COMMENT_1 = 0;
	public static final int DB_PAZZLE_LEAVE_COMMENT_2 = 1;
	public static final int DB_PAZZLE_LEAVE_COMMENT_3 = 2;
	public static final int DB_PAZZLE_LEAVE_COMMENT_4 = 3;
	public static final int DB_PAZZLE_LEAVE_COMMENT_5 = 4;
	
	
	/**
	 * These are declared out of order: SKILL_AFTER_USE is 5 and CROSS_POWER_SHORTAGE is 6.
	 * Together with the leave comments at 0 to 4 and the entries at 7 to 12, the run has no gap.
	 */
	public static final int DB_PAZZLE_CROSS_POWER_SHORTAGE = 6;
	
	public static final int DB_PAZZLE_SKILL_AFTER_USE = 5;
	
	public static final int DB_PAZZLE_HAVE_NOT_SKILL = 7;
	public static final int DB_PAZZLE_CAN_NOT_USE_SKILL = 8;
	public static final int DB_PAZZLE_NONE_CROSS = 9;
	public static final int DB_PAZZLE_NOT_CONTROL = 10;
	public static final int DB_PAZZLE_CAN_NOT_WEEKLY_SKILL = 11;
	public static final int DB_PAZZLE_CAN_NOT_TRIAL = 12;
	

	/**
	 * MES and MESSAGE take 0 and 1. CAPTION restarts at 0, and the caption and check constants
	 * that follow take 2, 3 and 4.
	 */
	public static final int DB_RALLY_MES = 0;
	public static final int DB_RALLY_MESSAGE = 1;
	
	
	public static final int DB_RALLY_CAPTION = 0;
	public static final int DB_RALLY_CAPTION_WEEK = 2;
	public static final int DB_RALLY_CAPTION_PUZZLE = 3;

	public static final int DB_RALLY_CHECK = 4;
	




	/**
	 * DB_HELP_TEXT and DB_HELP_PAGE1 share 0. The six page constants take 0 to 5, with
	 * DB_HELP_PAGE7 holding 5.
	 */
	public static final int DB_HELP_TEXT = 0;
	
	public static final int DB_HELP_PAGE1 = 0;
	public static final int DB_HELP_PAGE2 = 1;
	public static final int DB_HELP_PAGE3 = 2;
	public static final int DB_HELP_PAGE4 = 3;
	public static final int DB_HELP_PAGE5 = 4;
	public static final int DB_HELP_PAGE7 = 5;

	/**
	 * Equals the number of page constants above, because 0 through 5 is six values, so it serves
	 * as an exclusive upper bound. A loop with i from 0 while i < 6 visits each page once, and an
	 * index of 6 lies past the last page.
	 */
	public static final int DB_HELP_MAX_PAGE = 6;
	
	
	/**
	 * DB_PARTNER_SYSTEM_VALUE and the first field share 0. The six fields take 0 to 5.
	 */
	public static final int DB_PARTNER_SYSTEM_VALUE = 0;
	
	public static final int DB_PARTNER_SYSTEM_HAVE_CHARA_COUNT = 0;
	public static final int DB_PARTNER_SYSTEM_SELECT_CHARA_ID = 1;
	public static final int DB_PARTNER_SYSTEM_CROSS_POINT = 2;
	public static final int DB_PARTNER_SYSTEM_USED_SKILL_COUNT = 3;
	public static final int DB_PARTNER_SYSTEM_TALK_COUNT = 4;
	public static final int DB_PARTNER_SYSTEM_CHANGE_COUNT = 5;

	
	/**
	 * Per-partner fields take 0 to 3. The FRIENDLY constants below reuse 0 to 3 as a separate
	 * space.
	 */
	public static final int DB_PARTNER_DATA_LEVEL = 0;
	public static final int DB_PARTNER_DATA_SKILL_LEVEL = 1;
	public static final int DB_PARTNER_DATA_FRIENDLY = 2;
	public static final int DB_PARTNER_DATA_SELECT_NUM = 3;
	
	public static final int DB_PARTNER_FRIENDLY_0 = 0;
	public static final int DB_PARTNER_FRIENDLY_1 = 1;
	public static final int DB_PARTNER_FRIENDLY_2 = 2;
	public static final int DB_PARTNER_FRIENDLY_3 = 3;
	

	/**
	 * These four fill 16 to 19, between the skill-level descriptions (12 to 15) and the level-up
	 * messages (20, 21), as part of the DB_PARTNER run from 0 to 25.
	 */
	public static final int DB_PARTNER_LEAVE_1 = 16;
	public static final int DB_PARTNER_LEAVE_2 = 17;
	public static final int DB_PARTNER_LEAVE_3 = 18;
	public static final int DB_PARTNER_LEAVE_4 = 19;
	
	
	/**
	 * DB_OPTION_DATA_VALUE and the BGM field share 0. SE is 1 and input is 2.
	 */
	public static final int DB_OPTION_DATA_VALUE = 0;
	
	public static final int DB_OPTION_DATA_SOUND_BGM = 0;
	public static final int DB_OPTION_DATA_SOUND_SE = 1; 
	public static final int DB_OPTION_DATA_INPUT= 2;
	
	
	
	
	/**
	 * The normal puzzle (0) and the three leave entries (1 to 3) form one run. The chara constants
	 * below restart at 0.
	 */
	public static final int DB_BOOK_PUZZLE_SELECT_NORMAL_PUZZLE = 0;
	
	
	public static final int DB_BOOK_PUZZLE_SELECT_LEAVE_1 = 1;
	public static final int DB_BOOK_PUZZLE_SELECT_LEAVE_2 = 2;
	public static final int DB_BOOK_PUZZLE_SELECT_LEAVE_3 = 3;

	
	
	public static final int DB_BOOK_PUZZLE_SELECT_CHARA_01 = 0;
	public static final int DB_BOOK_PUZZLE_SELECT_CHARA_02 = 1;
	public static final int DB_BOOK_PUZZLE_SELECT_CHARA_03 = 2;
	public static final int DB_BOOK_PUZZLE_SELECT_CHARA_04 = 3;
	
	
	
	public static final int DB_BOOK_MESSAGE = 0;
	

	/**
	 * The achievement constants are declared out of numeric order but together cover 0 to 24 with
	 * no gap or repeat. App time takes 0 to 2, app start 3 to 7, skill use 8, partner talk 9,
	 * partner change 10, puzzle play 11 to 13, downloads 14 to 16, right answers 17 to 20 and
	 * per-partner selection 21 to 24.
	 */
	public static final int DB_RESULT_RIGHT_ANSWER_100 = 17;
	public static final int DB_RESULT_USE_SKILL_100 = 8; 
	public static final int DB_RESULT_PUZZLE_PLAY_60 = 11;
	public static final int DB_RESULT_PUZZLE_PLAY_300 = 12;
	public static final int DB_RESULT_PUZZLE_PLAY_600 = 13;
	public static final int DB_RESULT_RIGHT_ANSWER_500 = 18;
	public static final int DB_RESULT_RIGHT_ANSWER_1000 = 19;
	public static final int DB_RESULT_RIGHT_ANSWER_10000 = 20;
	public static final int DB_RESULT_PUZZLE_DL_5 = 14;
	public static final int DB_RESULT_PUZZLE_DL_10 = 15;
	public static final int DB_RESULT_PUZZLE_DL_30 = 16;
	public static final int DB_RESULT_PARTNER_TALK_100 = 9;  
	public static final int DB_RESULT_PARTNER_CHANGE_10 = 10;  
	public static final int DB_RESULT_PARTNER_01_SELECT_10 = 21;
	public static final int DB_RESULT_PARTNER_02_SELECT_10 = 22;
	public static final int DB_RESULT_PARTNER_03_SELECT_10 = 23; 
	public static final int DB_RESULT_PARTNER_04_SELECT_10 = 24;   
	public static final int DB_RESULT_APP_TIME_60 = 0;   
	public static final int DB_RESULT_APP_TIME_300 = 1;
	public static final int DB_RESULT_APP_TIME_600 = 2;
	public static final int DB_RESULT_APP_START_10 = 3;
	public static final int DB_RESULT_APP_START_50 = 4;
	public static final int DB_RESULT_APP_START_100 = 5;
	public static final int DB_RESULT_APP_START_500 = 6;
	public static final int DB_RESULT_APP_START_1000 = 7;
	/**
	 * OPEN_FLAG and SEND_FLAG (0, 1) form an index space separate from the achievement numbers
	 * above, which also start at 0.
	 */
	public static final int DB_RESULT_OPEN_FLAG = 0;
	public static final int DB_RESULT_SEND_FLAG = 1;
	
	
	/**
	 * Each NAME constant equals the achievement constant with the same suffix; for example, both
	 * RIGHT_ANSWER_100 constants are 17. An index taken from one group therefore addresses the
	 * matching entry in the other, and changing one value without the other breaks that pairing.
	 */
	public static final int DB_RESULT_NAME_RIGHT_ANSWER_100 = 17;
	public static final int DB_RESULT_NAME_USE_SKILL_100 = 8; 
	public static final int DB_RESULT_NAME_PUZZLE_PLAY_60 = 11;
	public static final int DB_RESULT_NAME_PUZZLE_PLAY_300 = 12;
	public static final int DB_RESULT_NAME_PUZZLE_PLAY_600 = 13;
	public static final int DB_RESULT_NAME_RIGHT_ANSWER_500 = 18;
	public static final int DB_RESULT_NAME_RIGHT_ANSWER_1000 = 19;
	public static final int DB_RESULT_NAME_RIGHT_ANSWER_10000 = 20;
	public static final int DB_RESULT_NAME_PUZZLE_DL_5 = 14;
	public static final int DB_RESULT_NAME_PUZZLE_DL_10 = 15;
	public static final int DB_RESULT_NAME_PUZZLE_DL_30 = 16;
	public static final int DB_RESULT_NAME_PARTNER_TALK_100 = 9;  
	public static final int DB_RESULT_NAME_PARTNER_CHANGE_10 = 10;  
	public static final int DB_RESULT_NAME_PARTNER_01_SELECT_10 = 21;
	public static final int DB_RESULT_NAME_PARTNER_02_SELECT_10 = 22;
	public static final int DB_RESULT_NAME_PARTNER_03_SELECT_10 = 23; 
	public static final int DB_RESULT_NAME_PARTNER_04_SELECT_10 = 24;   
	public static final int DB_RESULT_NAME_APP_TIME_60 = 0;   
	public static final int DB_RESULT_NAME_APP_TIME_300 = 1;
	public static final int DB_RESULT_NAME_APP_TIME_600 = 2;
	public static final int DB_RESULT_NAME_APP_START_10 = 3;
	public static final int DB_RESULT_NAME_APP_START_50 = 4;
	public static final int DB_RESULT_NAME_APP_START_100 = 5;
	public static final int DB_RESULT_NAME_APP_START_500 = 6;
	public static final int DB_RESULT_NAME_APP_START_1000 = 7;
	/**
	 * DB_RESULT_NAME_NAME is 0, the same value as DB_RESULT_NAME_APP_TIME_60.
	 */
	public static final int DB_RESULT_NAME_NAME = 0;
	
	
	

	
	/**
	 * These two fill 1 and 2 beside DB_SYSTEM_IS_LOAD_RESOURCE (0) and DB_SYSTEM_FLG_EVALUATE (3)
	 * at the top of the class. The player fields restart at 0.
	 */
	public static final int DB_SYSTEM_APP_PLAY_COUNT = 1;
	public static final int DB_SYSTEM_APP_PLAY_TIME = 2;
	/**
	 * Player fields are spread over the rest of the file but together take every value from 0 to
	 * 17 exactly once. Clear count (3), clear rate (5), DB_SYSTEM_PLAYER_SAITEN_COUNT (6) and
	 * clear book count (15) are declared further down and fill the values skipped here.
	 */
	public static final int DB_SYSTEM_PLAYER_PUZZLE_PLAY_COUNT = 0;
	public static final int DB_SYSTEM_PLAYER_PUZZLE_PLAY_TIME = 1;
	public static final int DB_SYSTEM_PLAYER_DOWNLOAD_COUNT = 2;
	public static final int DB_SYSTEM_PLAYER_CLEAR_CELL_COUNT = 4;
	/**
	 * Medal count and DB_SYSTEM_PLAYER_MEDAL_RAP, at 16 and 17, are the highest player field
	 * values.
	 */
	public static final int DB_SYSTEM_PLAYER_MEDAL_COUNT = 16;
	public static final int DB_SYSTEM_PLAYER_MEDAL_RAP = 17;


	public static final int DB_SYSTEM_PLAYER_LAST_RANK = 7;
	public static final int DB_SYSTEM_PLAYER_LAST_RANK_NUM = 8;

	public static final int DB_SYSTEM_PLAYER_WEEKLY_RANK = 9;
	public static final int DB_SYSTEM_PLAYER_WEEKLY_RANK_NUM = 10;

	public static final int DB_SYSTEM_PLAYER_PLAZA_COUNT = 11;
	public static final int DB_SYSTEM_PLAYER_UPLOAD_COUNT = 12;
	
	
	public static final int DB_SYSTEM_PLAYER_BONUS_MONTH = 13;
	public static final int DB_SYSTEM_PLAYER_BONUS_TIMER = 14;
	
	
	/**
	 * Auth and boot fields form year, month and date triples: auth at 0 to 2 and boot at 3 to 5.
	 * The boot field for a part is the auth field plus 3; for example, month is 1 + 3 = 4.
	 * DB_SYSTEM_AUTH_VALUE shares 0 with the auth year.
	 */
	public static final int DB_SYSTEM_AUTH_VALUE = 0;
	public static final int DB_SYSTEM_AUTH_AUTH_YEAR = 0;
	public static final int DB_SYSTEM_AUTH_AUTH_MONTH = 1;
	public static final int DB_SYSTEM_AUTH_AUTH_DATE = 2;
	public static final int DB_SYSTEM_AUTH_BOOT_YEAR = 3;
	public static final int DB_SYSTEM_AUTH_BOOT_MONTH = 4;
	public static final int DB_SYSTEM_AUTH_BOOT_DATE = 5;
	
	
	/**
	 * Declared apart from the other player fields, its value 6 fills the slot between
	 * DB_SYSTEM_PLAYER_CLEAR_RATE (5) and DB_SYSTEM_PLAYER_LAST_RANK (7).
	 */
	public static final int DB_SYSTEM_PLAYER_SAITEN_COUNT = 6;
	
	public static final int DB_SYSTEM_PLAYER_CLEAR_COUNT = 3;
	public static final int DB_SYSTEM_PLAYER_CLEAR_RATE = 5;
	
	
	/**
	 * 15 sits between DB_SYSTEM_PLAYER_BONUS_TIMER (14) and DB_SYSTEM_PLAYER_MEDAL_COUNT (16),
	 * completing the player field run from 0 to 17.
	 */
	public static final int DB_SYSTEM_PLAYER_CLEAR_BOOK_COUNT = 15;
	
}
