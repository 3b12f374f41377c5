/*
 * Parses a binary sprite description into three integer tables and draws from one loaded image:
 * slices are rectangles cut from the image, patterns place several slices at offsets, and
 * animations step through patterns over frame counts. Drawing runs from drawAnime through
 * drawPattern and drawSlice down to core.drawImage, using the tables and the image slot held in
 * mImgNum. create or openData must succeed before any draw or getter call, and release closes the
 * image and clears every table.
 */
package com.pelreren.app.tools;

import com.pelreren.fw.Core;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.Util;

public class Slice
{

  /**
   * One row per slice as {x, y, w, h} in image pixels; each value is a stored byte times 8, so a
   * byte of 3 becomes 24 and the range is 0 to 2040.
   */
  private int[][] mSlice;
  /**
   * For each pattern, one row per part as {slice index, flag bits, x offset, y offset}.
   */
  private int[][][] mPattern;
  /**
   * For each animation, one row per step as {pattern index, x offset, y offset, frame count}.
   */
  private int[][][] mAnime;

  public final int SLICE_X = 0;
  public final int SLICE_Y = 1;
  public final int SLICE_W = 2;
  public final int SLICE_H = 3;
  public final int CSLICE_SLICE_SIZE = 4;

  public final int PATTERN_ID = 0;
  public final int PATTERN_FLAG = 1;
  public final int PATTERN_X = 2;
  public final int PATTERN_Y = 3;
  public final int CSLICE_PATTERN_SIZE = 4;

  public final int ANIME_ID = 0;
  public final int ANIME_X = 1;
  public final int ANIME_Y = 2;
  public final int ANIME_FRAME = 3;
  public final int CSLICE_ANIME_SIZE = 4;

  /**
   * -1 means no image slot is held; release closes the image only when this is 0 or more.
   */
  private int mImgNum = -1;
  private Core core;

  // *************************************************************************
  /** コンストラクタ */

  public Slice(Core core) {
    this.core = core;
  }

  // *************************************************************************
  /** コンストラクタ */

  public Slice(Core core, int uiImgIndex, String pngfile, String binfile) {
    this.core = core;
    New(uiImgIndex, pngfile, binfile);
  }

  // *************************************************************************
  /** 読み込み */

  public boolean New(int uiImgIndex, String pngfile, String binfile) {
    return create(uiImgIndex, pngfile, binfile);
  }

  // *************************************************************************
  /** 読み込み */

  public boolean create(int uiImgIndex, String pngfile, String binfile) {
    mImgNum = uiImgIndex;
    // A null pngfile skips image loading but still reads the data. A failed openImage
    // short-circuits the &&, so the data is then not read at all.
    return (pngfile == null || core.openImage(mImgNum, pngfile))
      && openData(binfile);
  }

  // *************************************************************************
  /** 読み込み */

  public boolean openData(int uiImgIndex, String binfile) {
    mImgNum = uiImgIndex;
    return openData(binfile);
  }

  // *************************************************************************
  /** 読み込み */

  public boolean openData(String binfile) {
    // The name is given without its extension. A null result returns false and leaves the previous
    // tables in place.
    byte[] work = core.getFile(binfile + ".bin");

    if (work == null) {
      return false;
    }

    // Slice
    int d = 0;
    // Slice section: a 2-byte count, then 4 single bytes per slice. A count of zero or less sets
    // that table to null rather than to an empty array, and the same holds for the two sections
    // after it.
    int num = Util.byteToShort(work, d);
    d += 2;
    if (0 < num)
    {
      mSlice = new int[num][4];
      for(int i=0; i<mSlice.length; i++)
      {
        mSlice[i][SLICE_X] = (work[d++] & 0xff) * 8;
        mSlice[i][SLICE_Y] = (work[d++] & 0xff) * 8;
        mSlice[i][SLICE_W] = (work[d++] & 0xff) * 8;
        mSlice[i][SLICE_H] = (work[d++] & 0xff) * 8;
      }
    }
    else
    {
      mSlice = null;
    }

    // Pattern
    num = Util.byteToShort(work, d);
    d += 2;
    if (0 < num)
    {
      mPattern = new int[num][][];
      for(int p=0; p<mPattern.length; p++)
      {
        num = Util.byteToShort(work, d);
        d += 2;
        mPattern[p] = new int[num][4];
        for(int i=0; i<mPattern[p].length; i++)
        {
          mPattern[p][i][PATTERN_ID] = Util.byteToShort(work, d);
          d += 2;
          mPattern[p][i][PATTERN_FLAG] = (work[d++] & 0xff);
          mPattern[p][i][PATTERN_X] = Util.byteToShort(work, d);
          d += 2;
          mPattern[p][i][PATTERN_Y] = Util.byteToShort(work, d);
          d += 2;
        }
      }
    }
    else
    {
      mPattern = null;
    }

    // Anime
    num = Util.byteToShort(work, d);
    d += 2;
    if (0 < num)
    {
      mAnime = new int[num][][];
      for(int a=0; a<mAnime.length; a++)
      {
        num = Util.byteToShort(work, d);
        d += 2;
        mAnime[a] = new int[num][4];
        for(int i=0; i<mAnime[a].length; i++)
        {
          mAnime[a][i][ANIME_ID] = Util.byteToShort(work, d);
          d += 2;
          mAnime[a][i][ANIME_X] = Util.byteToShort(work, d);
          d += 2;
          mAnime[a][i][ANIME_Y] = Util.byteToShort(work, d);
          d += 2;
          mAnime[a][i][ANIME_FRAME] = Util.byteToShort(work, d);
          d += 2;
        }
      }
    }
    else
    {
      mAnime = null;
    }

    return true;
  }

  // *************************************************************************
  /** 画像を閉じてデータを解放する */

  public void release() {
    if (mImgNum >= 0) {
      core.closeImage(mImgNum);
      mImgNum = -1;
    }
    mSlice = null;
    mPattern = null;
    mAnime = null;
  }

  // *************************************************************************
  /** アニメを描画する */

  public void drawAnime(Graphics g, int number, int x, int y, int frameCnt, int flip) {
    // The frame counter first wraps by the total length, then each step's duration is subtracted
    // until it goes negative, and that step is drawn. With durations 3 and 5 (total 8), frameCnt
    // 10 becomes 2, and 2 minus 3 gives -1, so step 0 is drawn. frameCnt 6 gives 3, then -2, so
    // step 1 is drawn. A total of 0 skips the modulo, which avoids dividing by zero.
    int len = getAnimeLength(number);
    if (0 < len) {
      frameCnt %= getAnimeLength(number);
    }
    for (int i = 0; i < mAnime[number].length; i++) {
      frameCnt -= mAnime[number][i][ANIME_FRAME];
      if( frameCnt < 0 ) {
        // The step's offset is added to the caller's position before the pattern is drawn.
        drawPattern(g, mAnime[number][i][ANIME_ID], x + mAnime[number][i][ANIME_X], y + mAnime[number][i][ANIME_Y], flip);
        break;
      }
    }
  }

  // *************************************************************************
  /** アニメを描画する */

  public void drawAnime(Graphics g, int number, int x, int y, int frameCnt, boolean flip) {
    // true maps to 1, the only value drawPattern treats as mirrored.
    drawAnime(g, number, x, y, frameCnt, flip?1:0);
  }

  // *************************************************************************
  /** アニメの長さを取得する */

  public int getAnimeLength(int number) {
    int len = 0;

    // Sums every step's frame count, giving the period drawAnime wraps by.
    for (int i = 0; i < mAnime[number].length; i++) {
      len += mAnime[number][i][ANIME_FRAME];
    }
    return len;
  }

  // *************************************************************************
  /** パターンを描画する */

  public void drawPattern(Graphics g, int number, int x, int y, int flip) {
    // Parts are visited from last to first, so part 0 is drawn last.
    for (int i = mPattern[number].length - 1; i >= 0; i--) {

      int p = mPattern[number][i][PATTERN_ID];

      // 拡縮Ｘ反転
      boolean partFlip = ( (mPattern[number][i][PATTERN_FLAG]) & 0x1 ) != 0;

      // 加算合成（未使用）
      boolean addBlend = ( (mPattern[number][i][PATTERN_FLAG]) & 0x4 ) != 0;

      // 未使用のフラグ
      boolean flag8 = ( (mPattern[number][i][PATTERN_FLAG]) & 0x8 ) != 0;

      boolean xf;
      int dx, dy;
      // Only flip == 1 mirrors the whole pattern; other values draw it as stored. Mirroring
      // inverts each part's own flip and reflects its x offset around x, minus the slice width.
      // With x=100, offset 10 and width 16, the part covers 110–126 unmirrored; mirrored, dx =
      // 100-10-16 = 74, so it covers 74–90.
      if (flip == 1) {
        xf = !partFlip;
        dx = x - mPattern[number][i][PATTERN_X] - mSlice[p][SLICE_W];
      } else {
        xf = partFlip;
        dx = x + mPattern[number][i][PATTERN_X];
      }
      dy = y + mPattern[number][i][PATTERN_Y];
      // Each part is drawn with the fixed anchor value 17.
      drawSlice(g, p, dx, dy, 17, xf?1:0);
    }
  }

  // *************************************************************************
  /** スライスを描画する */

  public void drawSlice(Graphics g, int number, int x, int y, int anchor) {
    // Draws without mirroring.
    drawSlice(g, number, x, y, anchor, 0);
  }

  // *************************************************************************
  /** スライスを描画する */

  public void drawSlice(Graphics g, int number, int x, int y, int anchor, int flip) {
    // The source rectangle comes from the slice table, already scaled to pixels, and is drawn from
    // the image slot set by create or openData.
    core.drawImage(g, mImgNum, x, y, mSlice[number][SLICE_X], mSlice[number][SLICE_Y], mSlice[number][SLICE_W], mSlice[number][SLICE_H], anchor, flip);
  }

  // *************************************************************************
  /** Xを取得する */

  public int getX(int number) {
    // Returns a pixel value already multiplied by 8, as are the other three getters.
    return mSlice[number][SLICE_X];
  }

  // *************************************************************************
  /** Yを取得する */

  public int getY(int number) {
    return mSlice[number][SLICE_Y];
  }

  // *************************************************************************
  /** 幅を取得する */

  public int getWidth(int number) {
    return mSlice[number][SLICE_W];
  }

  // *************************************************************************
  /** 高さを取得する */

  public int getHeight(int number) {
    return mSlice[number][SLICE_H];
  }

  // *************************************************************************
  /** デバッグ出力をする */

  public void printDebug() {
    // Logs every slice, every pattern part and each animation step's pattern id. All three tables
    // must be non-null.
    for(int i=0; i<mSlice.length; i++)
    {
      Log.d(String.format( "Slice[%02d] %03d %03d %03d %03d", i, mSlice[i][0], mSlice[i][1], mSlice[i][2], mSlice[i][3] ));
    }
    for(int i=0; i<mPattern.length; i++)
    {
      Log.d("Pattern [" + i + "]");
      Log.d(String.format( "Pattern [%02d]", i ));
      for(int j=0; j<mPattern[i].length; j++)
      {
        Log.d(String.format( "  Pattern [%02d][%02d] %03d %03d %03d %03d", i, j, mPattern[i][j][0], mPattern[i][j][1], mPattern[i][j][2], mPattern[i][j][3] ));
      }
    }
    for(int i=0; i<mAnime.length; i++)
    {
      Log.d(String.format( "Anime [%02d]", i ));
      for(int j=0; j<mAnime[i].length; j++)
      {
        Log.d(String.format( "  Anime [%02d][%02d] %03d", i, j, mAnime[i][j][0] ));
      }
    }
  }

  // *************************************************************************
}
