package com.pelreren.app.component;

/**
 * Rows follow the kana rows and columns the five vowels. -1 marks empty cells. 47 is left out of
 * the table and given as WORD_ID_VU.
 */
public class WordConfig
{
    //--------------------------------------------------------------------------
    // ワード
    public static final byte WORD_ID_VU = 47; // 「ウ゛」-> 「ウ」｢ﾞ」両方含んでいる

    // ワードID
    public static final byte[][] WORD_ID = 
    {
        {  0,  1,  2,  3,  4, }, // ア行
        {  5,  6,  7,  8,  9, }, // カ行
        { 10, 11, 12, 13, 14, }, // サ行
        { 15, 16, 17, 18, 19, }, // タ行
        { 20, 21, 22, 23, 24, }, // ナ行
        { 25, 26, 27, 28, 29, }, // ハ行
        { 30, 31, 32, 33, 34, }, // マ行
        { 35, -1, 36, -1, 37, }, // ヤ行
        { 38, 39, 40, 41, 42, }, // ラ行
        { 43, 44, 45, 46, -1, }, // ワ行
        { 48, 49, 50, 51, 52, }, // ガ行
        { 53, 54, 55, 56, 57, }, // ザ行
        { 58, 59, 60, 61, 62, }, // ダ行
        { 63, 64, 65, 66, 67, }, // パ行
        { 68, 69, 70, 71, 72, }, // バ行
    };

}
