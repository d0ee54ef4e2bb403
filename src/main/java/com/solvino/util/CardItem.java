/*
 * Immutable holder for one card's text: a title, four content strings and a date, all set by the
 * constructor and read through getters.
 */
package com.solvino.util;

/**自定义内容
 */
public class CardItem {
    private String mTitle,mOne,mTwo,mThr,mFou,mDate;

    public String getmTitle() {
        return mTitle;
    }

    public String getmOne() {
        return mOne;
    }

    public String getmTwo() {
        return mTwo;
    }

    public String getmThr() {
        return mThr;
    }

    public String getmFou() {
        return mFou;
    }

    public String getmDate() {
        return mDate;
    }

    /**
     * Arguments are stored as passed, null included.
     */
    public CardItem(String title, String one, String two, String thr, String fou, String date) {
        mTitle = title;
        mOne = one;
        mTwo = two;
        mThr = thr;
        mFou = fou;
        mDate = date;
    }
}
