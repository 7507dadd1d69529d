/*
 * Flat response for one article's counters: comment and favor counts, whether it is favored, and a
 * retCode; unset fields read as 0 or false.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class ArticleBaseInfoModel {
    private int commentsCount;
    private int favorCount;
    private int retCode;
    private boolean favored;

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public int getRetCode() {
        return retCode;
    }

    public boolean isFavored() {
        return favored;
    }
}
