/*
 * Carries a favor count, the favored flag, and retCode with retMsg; nothing here assigns them, so
 * they default to zero, false or null.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class LikeArticleInfoModel {
    private int countOfFavor;
    private int retCode;
    private String retMsg;
    private boolean favored;

    public int getCountOfFavor() {
        return countOfFavor;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public boolean isFavored() {
        return favored;
    }
}
