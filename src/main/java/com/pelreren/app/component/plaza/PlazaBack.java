/*
 * Draws a layered plaza backdrop from three sprite sheets and lets callers switch scenery pieces
 * and partner figures on or off. Callers flip drawable* flags and add partners through
 * drawFarPartner and drawNearPartner. Each onDraw pass then paints the ground colour and every
 * enabled piece in a fixed back-to-front order, offset by the x and y it is given. onOpen must run
 * first, because onDraw reads the sheets through the DataFrame that onOpen creates and loads, and
 * onClose releases that DataFrame.
 */
package com.pelreren.app.component.plaza;

import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.app.tools.Slice;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class PlazaBack extends Component {
	private final int	DF_IMG_START		= 0;
	private final int	DF_IMG_OBJ_1		= DF_IMG_START;
	private final int	DF_IMG_OBJ_2		= DF_IMG_START + 1;
	private final int	DF_IMG_OBJ_3		= DF_IMG_START + 2;

	/**
	 * Number of sprite sheets, used both to size the DataFrame in onOpen and the slice array in
	 * onDraw, so it must stay at least one above the highest DF_IMG_OBJ_* index.
	 */
	private final int	DF_IMG_MAX			= 3;

	/**
	 * Ground colour used to fill the lower part of the screen before any sprite is drawn.
	 */
	private final int	BACK_COLOR			= 0xb4f669;
	/**
	 * Top edge of the ground fill; onDraw fills from here down to 960, so 960 - 504 gives a
	 * 456-pixel tall band.
	 */
	private final int	POS_Y_BACK			= 504;

	/**
	 * Upper bound passed to Util.getRand when picking an animation pattern for Pike, Hakase, Fine
	 * and the partner slots.
	 */
	private final int	ANIME_MAX			= 2;

	// 小さい木
	private final int	POS_X_SMALL_TREE	= 101;
	private final int	POS_Y_SMALL_TREE	= 172;

	// 茂み
	private final int	POS_X_THICKET		= 344;
	private final int	POS_Y_THICKET		= 272;

	// 大きい木
	private final int	POS_X_LARGE_TREE	= 24;
	private final int	POS_Y_LARGE_TREE	= 111;

	// 苺
	private final int	POS_X_STRAWBERRY	= 383;
	private final int	POS_Y_STRAWBERRY	= 376;

	// 茗荷
	private final int	POS_X_MUSHROOM		= 71;
	private final int	POS_Y_MUSHROOM		= 406;

	// 三つ葉
	private final int	POS_X_CLOVER		= 254;
	private final int	POS_Y_CLOVER		= 438;

	// お花(タイプ1)
	private final int	POS_X_FLOWER		= 69;
	private final int	POS_Y_FLOWER		= 181;

	// 鳥
	private final int	POS_X_BIRD			= 144;
	private final int	POS_Y_BIRD			= 226;

	// タンポポ
	private final int	POS_X_DANDELION		= 118;
	private final int	POS_Y_DANDELION		= 535;

	// 蝶々
	private final int	POS_X_BUTTERFLY		= 377;
	private final int	POS_Y_BUTTERFLY		= 197;

	// パイク
	private final int	POS_X_PIKE			= 456;
	private final int	POS_Y_PIKE			= 142;

	// 博士
	private final int	POS_X_HAKASE		= 294;
	private final int	POS_Y_HAKASE		= 354;

	// Fine
	private final int	POS_X_FINE			= 212;
	private final int	POS_Y_FINE			= 302;

	// 蓮の葉４枚目
	private final int	POS_X_FOURTH_LILY	= 348;
	private final int	POS_Y_FOURTH_LILY	= 712;

	// 蓮の葉6枚目
	private final int	POS_X_SIXTH_LILY	= 187;
	private final int	POS_Y_SIXTH_LILY	= 854;

	// Far Partnerの位置
	private final int[][]	FAR_PARTNER_POS	= { { 128, 330, 440, 298 },		// リンゴ
											  	{ 140, 368, 452, 334 },		// ペンギン
											  	{ 126, 374, 440, 340 },		// カメ
											  	{ 136, 336, 450, 306 } };	// ビーカー

	// 横断幕
	private final int	POS_X_BOARD			= 421;
	private final int	POS_Y_BOARD			= 654;

	// Near Partnerの位置
	private final int[][]	NEAR_PARTNER_POS	= { { 196, 498, 378, 450 },		// 本
												{ 212, 550, 394, 504 },		// 葉っぱ
												{ 208, 568, 386, 520 },		// 雲
												{ 206, 514, 386, 468 } };	// ハーモニカ
	
	// カタツムリ
	private final int	POS_X_SNAIL			= 564;
	private final int	POS_Y_SNAIL			= 647;


	/**
	 * Holds the ids of the three loaded sheets; it is null before onOpen and after onClose.
	 */
	private DataFrame	mDf					= null;

	private boolean		mIsDrawThicket			= false;		// 茂み
	private boolean		mIsDrawLargeTree		= false;		// 大きい木
	private boolean		mIsDrawStrawberry		= false;		// 苺
	private boolean		mIsDrawMushroom			= false;		// 茗荷
	private boolean		mIsDrawClover			= false;		// 三つ葉
	private boolean		mIsDrawFlower			= false;		// 花1
	private boolean		mIsDrawBird				= false;		// 鳥
	private boolean		mIsDrawDandelion		= false;		// 蒲公英
	private boolean		mIsDrawButterfly		= false;		// 蝶々
	private boolean		mIsDrawFlower_2			= false;		// 花2
	private boolean		mIsDrawPike				= false;		// パイク
	private boolean		mIsDrawHakase			= false;		// 博士
	private boolean		mIsDrawFine				= false;		// ファイン

	/**
	 * Animation patterns chosen at random when the matching drawable* call turns the figure on,
	 * and kept until it is turned on again.
	 */
	private int			mPikeAnime				= 0;
	private int			mHakaseAnime			= 0;
	private int			mFineAnime				= 0;

	
	/**
	 * Partner slot ids, with -1 meaning the slot is empty; onOpen sets all four to -1, and ids 0
	 * to 3 pick a row of the partner position tables.
	 */
	private int			mDrawPartnerId_01		= 0;			// 描画座標(fore)
	private int			mDrawPartnerId_02		= 0;			// 描画座標(mid)
	private int			mPartner01Anim			= 0;			// 描画座標(fore)のアニメ
	private int			mPartner02Anim			= 0;			// 描画座標(mid)のアニメ
	/**
	 * Decides which side the first far partner uses; the second far partner always takes the
	 * opposite side, so the two never share a spot.
	 */
	private boolean		mIsDrawPartner01Right	= false;		// 描画座標(fore)の方向

	private boolean		mIsDrawBoard			= false;		// 横断幕
	
	private int			mDrawPartnerId_03		= 0;			// 描画座標(near)
	private int			mDrawPartnerId_04		= 0;			// 描画座標(near)
	private int			mPartner03Anim			= 0;			// 描画座標(near)のアニメ
	private int			mPartner04Anim			= 0;			// 描画座標(near)のアニメ
	/**
	 * Same side rule as the far pair, applied to the two near partner slots.
	 */
	private boolean		mIsDrawPartner03Right	= false;		// 描画座標(near)の方向

	private boolean		mIsDrawSnail			= false;		// カタツムリ
	private boolean		mIsDrawLily				= false;		// 蓮


	public PlazaBack() {
	}


	@Override
	protected void onOpen() {
		Log.i("[PlazaBack::onOpen]");

		// データフレーム生成
		mDf = new DataFrame(core, core.getApp().getDataCache());

		// Sizes the frame for the three sheets before loading, since each loadData call below
		// writes into one of those indexes.
		mDf.init(DF_IMG_MAX);

		mDf.loadData(DF_IMG_OBJ_1, 1, "if_kotonoha_00");
		mDf.loadData(DF_IMG_OBJ_2, 1, "if_kotonoha_01");
		mDf.loadData(DF_IMG_OBJ_3, 1, "if_kotonoha_02");

		// Marks every partner slot as empty, so nothing is drawn for partners until drawFarPartner
		// or drawNearPartner fills a slot.
		mDrawPartnerId_01 = -1;
		mDrawPartnerId_02 = -1;
		mDrawPartnerId_03 = -1;
		mDrawPartnerId_04 = -1;
	}


	@Override
	protected void onClose() {
		Log.i("[PlazaBack::onClose]");

		// The null check lets onClose run even when onOpen never completed, and clearing the field
		// avoids releasing the same frame twice.
		if (mDf != null) {
			mDf.release();
			mDf = null;
		}
	}


	@Override
	protected void onDraw(Graphics g, int pc, int x, int y) {
		// Slices are looked up from the shared cache on every pass, through the ids that mDf
		// holds, so onDraw depends on mDf having been set by onOpen.
		DataCache dc = core.getApp().getDataCache();

		Slice[] s = new Slice[DF_IMG_MAX];

		s[DF_IMG_OBJ_1] = dc.getSlice(mDf.getId(DF_IMG_OBJ_1));
		s[DF_IMG_OBJ_2] = dc.getSlice(mDf.getId(DF_IMG_OBJ_2));
		s[DF_IMG_OBJ_3] = dc.getSlice(mDf.getId(DF_IMG_OBJ_3));


		// 背景色の描画
		g.setColor(BACK_COLOR);
		// The fill uses absolute screen coordinates and ignores x and y, while every sprite below
		// is offset by them.
		g.fillRect(0, POS_Y_BACK,
				   640, 960 - POS_Y_BACK);

		// 空の描画
		s[DF_IMG_OBJ_2].drawAnime(g, 0, 
								  x, 
								  y,
								  0, false);

		// ちっちゃい木の描画
		s[DF_IMG_OBJ_1].drawAnime(g, 9, 
								  x + POS_X_SMALL_TREE, 
								  y + POS_Y_SMALL_TREE,
								  0, false);

		//////////////////////////////////////////////////////
		// オトノハ近くの要素
		if (mIsDrawThicket) {
			// 茂み
			s[DF_IMG_OBJ_1].drawAnime(g, 11, 
									  x + POS_X_THICKET, 
									  y + POS_Y_THICKET,
									  0, false);
		}

		// Pieces are drawn in painter's order, so each later call covers earlier ones where they
		// overlap; moving a block changes which piece appears in front.
		if (mIsDrawLargeTree) {
			// 大きい木
			s[DF_IMG_OBJ_1].drawAnime(g, 16, 
									  x + POS_X_LARGE_TREE, 
									  y + POS_Y_LARGE_TREE,
									  0, false);
		}

		if (mIsDrawStrawberry) {
			// 苺
			s[DF_IMG_OBJ_1].drawAnime(g, 13, 
									  x + POS_X_STRAWBERRY, 
									  y + POS_Y_STRAWBERRY,
									  0, false);
		}

		if (mIsDrawMushroom) {
			// 茗荷
			s[DF_IMG_OBJ_1].drawAnime(g, 14, 
									  x + POS_X_MUSHROOM, 
									  y + POS_Y_MUSHROOM,
									  0, false);
		}

		if (mIsDrawClover) {
			// 三つ葉
			s[DF_IMG_OBJ_1].drawAnime(g, 15, 
									  x + POS_X_CLOVER, 
									  y + POS_Y_CLOVER,
									  0, false);
		}

		if (mIsDrawBird) {
			// 鳥
			s[DF_IMG_OBJ_1].drawAnime(g, 19, 
									  x + POS_X_BIRD, 
									  y + POS_Y_BIRD,
									  0, false);
		}

		if (mIsDrawFlower) {
			// ちっちゃいお花
			s[DF_IMG_OBJ_1].drawAnime(g, 18, 
									  x + POS_X_FLOWER, 
									  y + POS_Y_FLOWER,
									  0, false);
		}

		// Shares POS_X_FLOWER and POS_Y_FLOWER with the first flower but uses a different pattern,
		// so turning both on stacks them at one spot.
		if (mIsDrawFlower_2) {
			// ちっちゃいお花(別アニメ)
			s[DF_IMG_OBJ_1].drawAnime(g, 23, 
									  x + POS_X_FLOWER, 
									  y + POS_Y_FLOWER,
									  0, false);
		}
		
		//////////////////////////////////////////////////////
		// 画面真ん中近くの要素
		if (mIsDrawDandelion) {
			// タンポポ
			s[DF_IMG_OBJ_1].drawAnime(g, 20,
									  x + POS_X_DANDELION, 
									  y + POS_Y_DANDELION,
									  0, false);
		}

		if (mIsDrawButterfly) {
			// 蝶々
			s[DF_IMG_OBJ_1].drawAnime(g, 22,
				      				  x + POS_X_BUTTERFLY,
									  y + POS_Y_BUTTERFLY,
									  0, false);
		}

		if (mIsDrawPike) {
			// パイク
			s[DF_IMG_OBJ_1].drawAnime(g, 21,
									  x + POS_X_PIKE, 
									  y + POS_Y_PIKE,
									  mPikeAnime, false);
		}

		if (mIsDrawFine) {
			// Fine
			s[DF_IMG_OBJ_2].drawAnime(g, 4,
									  x + POS_X_FINE, 
									  y + POS_Y_FINE,
									  mFineAnime, false);
		}

		if (mIsDrawHakase) {
			// Hakase
			s[DF_IMG_OBJ_2].drawAnime(g, 3,
									  x + POS_X_HAKASE, 
									  y + POS_Y_HAKASE,
									  mHakaseAnime, false);
		}

		// Pattern 26 is drawn here, behind the partners, while the same flag also draws pattern 25
		// at the end of onDraw, in front of everything.
		if (mIsDrawLily) {
			// 蓮
			s[DF_IMG_OBJ_1].drawAnime(g, 26,
				      				  x + POS_X_FOURTH_LILY,
									  y + POS_Y_FOURTH_LILY,
									  0, false);
		}


		// Far Partner#1
		if (mDrawPartnerId_01 >= 0) {
			// 使用する座標位置の取得
			int idx;

			// Each position row is laid out as x1, y1, x2, y2, so idx 0 picks the first pair and
			// idx 2 the second. For example, the apple (id 0) with the flag true is drawn at
			// 128,330 and otherwise at 440,298.
			if (mIsDrawPartner01Right) {
				idx = 0;
			}else{
				idx = 2;
			}

			// The id picks both the sheet and the pattern as well as the row, so ids 0, 2 and 3
			// read from the third sheet and id 1 from the first.
			switch (mDrawPartnerId_01) {
			case 0:
				// 0.リンゴ
				s[DF_IMG_OBJ_3].drawAnime(g, 2,
										  x + FAR_PARTNER_POS[0][idx], 
										  y + FAR_PARTNER_POS[0][idx + 1],
										  mPartner01Anim, false);
				break;

			case 1:
				// 1.ペンギン
				s[DF_IMG_OBJ_1].drawAnime(g, 17,
										  x + FAR_PARTNER_POS[1][idx], 
										  y + FAR_PARTNER_POS[1][idx + 1],
										  mPartner01Anim, false);
				break;

			case 2:
				// 2.カメ
				s[DF_IMG_OBJ_3].drawAnime(g, 3,
										  x + FAR_PARTNER_POS[2][idx], 
										  y + FAR_PARTNER_POS[2][idx + 1],
										  mPartner01Anim, false);
				break;

			case 3:
				// 3.ビーカー
				s[DF_IMG_OBJ_3].drawAnime(g, 4,
										  x + FAR_PARTNER_POS[3][idx], 
										  y + FAR_PARTNER_POS[3][idx + 1],
										  mPartner01Anim, false);
				break;

			// An id outside 0 to 3 draws nothing for this slot without any error.
			default:
				break;
			}
		}

		// Far Partner#2
		if (mDrawPartnerId_02 >= 0) {
			// 使用する座標位置の取得
			int idx;

			// The flag is inverted compared with far slot 1, so this partner lands on the other
			// coordinate pair. With the flag true, slot 1 uses idx 0 and this slot uses idx 2.
			if (!mIsDrawPartner01Right) {
				idx = 0;
			}else{
				idx = 2;
			}

			switch (mDrawPartnerId_02) {
			case 0:
				// 0.リンゴ
				s[DF_IMG_OBJ_3].drawAnime(g, 2,
										  x + FAR_PARTNER_POS[0][idx], 
										  y + FAR_PARTNER_POS[0][idx + 1],
										  mPartner02Anim, false);
				break;

			case 1:
				// 1.ペンギン
				s[DF_IMG_OBJ_1].drawAnime(g, 17,
										  x + FAR_PARTNER_POS[1][idx], 
										  y + FAR_PARTNER_POS[1][idx + 1],
										  mPartner02Anim, false);
				break;

			case 2:
				// 2.カメ
				s[DF_IMG_OBJ_3].drawAnime(g, 3,
										  x + FAR_PARTNER_POS[2][idx], 
										  y + FAR_PARTNER_POS[2][idx + 1],
										  mPartner02Anim, false);
				break;

			case 3:
				// 3.ビーカー
				s[DF_IMG_OBJ_3].drawAnime(g, 4,
										  x + FAR_PARTNER_POS[3][idx], 
										  y + FAR_PARTNER_POS[3][idx + 1],
										  mPartner02Anim, false);
				break;

			default:
				break;
			}
		}

		// Near Partner#1
		if (mDrawPartnerId_03 >= 0) {
			// 使用する座標位置の取得
			int idx;

			// Same side selection as the far slots, using NEAR_PARTNER_POS. For example, the book
			// (id 0) with the flag true is drawn at 196,498 and otherwise at 378,450.
			if (mIsDrawPartner03Right) {
				idx = 0;
			}else{
				idx = 2;
			}
			
			switch (mDrawPartnerId_03) {
			case 0:
				// 0.本
				s[DF_IMG_OBJ_2].drawAnime(g, 1, 
										  x + NEAR_PARTNER_POS[0][idx], 
										  y + NEAR_PARTNER_POS[0][idx + 1],
										  mPartner03Anim, false);
				break;

			case 1:
				// 1.葉っぱ
				s[DF_IMG_OBJ_1].drawAnime(g, 10,
										  x + NEAR_PARTNER_POS[1][idx],
										  y + NEAR_PARTNER_POS[1][idx + 1],
										  mPartner03Anim, false);
				break;

			case 2:
				// 2.雲
				s[DF_IMG_OBJ_2].drawAnime(g, 2,
										  x + NEAR_PARTNER_POS[2][idx],
										  y + NEAR_PARTNER_POS[2][idx + 1],
										  mPartner03Anim, false);
				break;

			case 3:
				// 3.ハーモニカ
				s[DF_IMG_OBJ_3].drawAnime(g, 1,
										  x + NEAR_PARTNER_POS[3][idx],
										  y + NEAR_PARTNER_POS[3][idx + 1],
										  mPartner03Anim, false);
				break;

			default:
				break;
			}
		}

		// Near Partner#2
		if (mDrawPartnerId_04 >= 0) {
			// 使用する座標位置の取得
			int idx;

			// Inverted from near slot 1, so the two near partners take opposite coordinate pairs.
			if (!mIsDrawPartner03Right) {
				idx = 0;
			}else{
				idx = 2;
			}
			
			switch (mDrawPartnerId_04) {
			case 0:
				// 0.本
				s[DF_IMG_OBJ_2].drawAnime(g, 1,
										  x + NEAR_PARTNER_POS[0][idx], 
										  y + NEAR_PARTNER_POS[0][idx + 1],
										  mPartner04Anim, false);
				break;

			case 1:
				// 1.葉っぱ
				s[DF_IMG_OBJ_1].drawAnime(g, 10,
										  x + NEAR_PARTNER_POS[1][idx],
										  y + NEAR_PARTNER_POS[1][idx + 1],
										  mPartner04Anim, false);
				break;

			case 2:
				// 2.雲
				s[DF_IMG_OBJ_2].drawAnime(g, 2,
										  x + NEAR_PARTNER_POS[2][idx],
										  y + NEAR_PARTNER_POS[2][idx + 1],
										  mPartner04Anim, false);
				break;

			case 3:
				// 3.ハーモニカ
				s[DF_IMG_OBJ_3].drawAnime(g, 1,
										  x + NEAR_PARTNER_POS[3][idx],
										  y + NEAR_PARTNER_POS[3][idx + 1],
										  mPartner04Anim, false);
				break;

			default:
				break;
			}
		}

		// 横断幕
		if (mIsDrawBoard) {
			// The banner is drawn after all four partners, so it covers them where they overlap.
			s[DF_IMG_OBJ_1].drawAnime(g, 12,
									  x + POS_X_BOARD, 
									  y + POS_Y_BOARD,
									  0, false);
		}

		//////////////////////////////////////////////////////
		// 画面手前近くの要素
		if (mIsDrawSnail) {
			// Snail
			s[DF_IMG_OBJ_1].drawAnime(g, 24, 
									  x + POS_X_SNAIL,
									  y + POS_Y_SNAIL,
									  0, false);
		}

		//////////////////////////////////////////////////////
		// 一番手前の要素
		if (mIsDrawLily) {
			// 蓮
			s[DF_IMG_OBJ_1].drawAnime(g, 25,
				      				  x + POS_X_SIXTH_LILY,
									  y + POS_Y_SIXTH_LILY,
									  0, false);
		}
	}


	public void drawableThicket(boolean flag) {
		mIsDrawThicket = flag;
	}


	public void drawableLargeTree(boolean flag) {
		mIsDrawLargeTree = flag;
	}


	public void drawableStrawberry(boolean flag) {
		mIsDrawStrawberry = flag;
	}


	public void drawableMushroom(boolean flag) {
		mIsDrawMushroom = flag;
	}


	public void drawableClover(boolean flag) {
		mIsDrawClover = flag;
	}


	public void drawableFlower(boolean flag) {
		mIsDrawFlower = flag;
	}


	public void drawableBird(boolean flag) {
		mIsDrawBird = flag;
	}


	public void drawableDandelion(boolean flag) {
		mIsDrawDandelion = flag;
	}


	public void drawableButterfly(boolean flag) {
		mIsDrawButterfly = flag;
	}
	
	
	public void drawableFlowerType_2(boolean flag) {
		mIsDrawFlower_2 = flag;
	}
	

	/**
	 * Turning Pike on rolls a new animation pattern each time; turning it off keeps the last
	 * pattern, which is not used while the flag is false.
	 */
	public void drawablePike(boolean flag) {
		mIsDrawPike = flag;

		if (mIsDrawPike) {
			mPikeAnime = Util.getRand(ANIME_MAX);
		}
	}


	public void drawableHakase(boolean flag) {
		mIsDrawHakase = flag;

		if (mIsDrawHakase) {
			mHakaseAnime = Util.getRand(ANIME_MAX);
		}
	}


	public void drawableFine(boolean flag) {
		mIsDrawFine = flag;

		if (mIsDrawFine) {
			mFineAnime = Util.getRand(ANIME_MAX);
		}
	}


	/**
	 * The first call fills slot 1 and also rolls its side. Every later call overwrites slot 2,
	 * because slot 1 only becomes empty again in onOpen. For example, passing 1 and then 3 gives
	 * the penguin and the beaker, and a third call with 0 replaces the beaker with the apple.
	 */
	public void drawFarPartner(int id) {
		if (mDrawPartnerId_01 < 0) {
			mDrawPartnerId_01 = id;
			mPartner01Anim = Util.getRand(ANIME_MAX);
			// Util.getRand(2) == 0 sets the side flag, which both far slots read: slot 1 directly
			// and slot 2 inverted.
			mIsDrawPartner01Right = (Util.getRand(2)) == 0 ? true : false;

		}else{
			// Slot 2 rolls only its animation; its side comes from mIsDrawPartner01Right, which
			// was set by the first call.
			mDrawPartnerId_02 = id;
			mPartner02Anim = Util.getRand(ANIME_MAX);
		}
	}

	
	public void drawableBoard(boolean flag) {
		mIsDrawBoard = flag;
	}


	/**
	 * Fills the near slots with the same first-then-overwrite rule as drawFarPartner, with slot 3
	 * rolling the side and slot 4 taking the opposite one.
	 */
	public void drawNearPartner(int id) {
		if (mDrawPartnerId_03 < 0) {
			mDrawPartnerId_03 = id;
			mPartner03Anim = Util.getRand(ANIME_MAX);
			mIsDrawPartner03Right = (Util.getRand(2) == 0) ? true : false;
	
		}else{
			mDrawPartnerId_04 = id;
			mPartner04Anim = Util.getRand(ANIME_MAX);
		}
	}


	public void drawableSnail(boolean flag) {
		mIsDrawSnail = flag;
	}
	
	
	/**
	 * One flag controls both lily leaves, the one drawn behind the partners and the one drawn last
	 * in front.
	 */
	public void drawableLily(boolean flag) {
		mIsDrawLily = flag;
	}
}
