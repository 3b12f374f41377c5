/*
 * Holds grid selection state as public fields that callers read and write directly. It keeps a
 * position, a count and a start position for each of the Tate and Yoko axes, plus flick and edge
 * flags for up, down, left and right.
 */
package com.pelreren.app.component;

public class SelectMatInfo
{
    public SelectMatInfo()
    {
    }

    public void init() {
        mSelectTateMatPos = -1;
        mSelectYokoMatPos = -1;
        // Unlike the field initializers, which set both counts to 0, init sets them to 1.
        mSelectTateMatNum = 1;
        mSelectYokoMatNum = 1;
        mSelectTateMatStartPos = 0;
        mSelectYokoMatStartPos = 0;
        mIsUpFlick = false;
        mIsDownFlick = false;
        mIsLeftFlick = false;
        mIsRightFlick = false;

        mIsUpEdge = false;
        mIsDownEdge = false;
        mIsLeftEdge = false;
        mIsRightEdge = false;
    }
    
    public int mSelectTateMatPos = -1;
    public int mSelectYokoMatPos = -1;
    public int mSelectTateMatNum = 0;
    public int mSelectYokoMatNum = 0;
    public int mSelectTateMatStartPos = 0;
    public int mSelectYokoMatStartPos = 0;
    public boolean mIsUpFlick = false;
    public boolean mIsDownFlick = false;
    public boolean mIsLeftFlick = false;
    public boolean mIsRightFlick = false;

    public boolean mIsUpEdge = false;
    public boolean mIsDownEdge = false;
    public boolean mIsLeftEdge = false;
    public boolean mIsRightEdge = false;
}
