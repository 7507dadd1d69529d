/*
 * Holds one user's profile snapshot: a result code and message, profile fields, counters, a wallet
 * balance, and two nested objects that count pending orders for the buyer side and the seller
 * side. The class has no logic. Every field is read and written through a matching getter and
 * setter, and nothing is checked or copied on the way. Fields keep Java defaults until they are
 * set: 0 for numbers, false for the flag, and null for strings and nested objects.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class MineInfoModel {
    /**
     * The result code and message are stored beside the payload, but the class never reads them,
     * so whoever fills the object decides which value means success.
     */
    private int retCode;
    private String retMsg;

    private String avtarUrl;
    private String nickName;
    private String backGroundUrl;
    private String sex;
    private String userType;
    private int attentionNum;
    private int fansNum;
    /**
     * The balance is a double, so a decimal amount such as 0.1 is stored only approximately, and
     * adding 0.1 and 0.2 gives 0.30000000000000004 rather than 0.3.
     */
    private double  walletAccount;
    private int totalScore;
    /**
     * Both nested objects stay null until setBuyer or setSeller is called, so readers must check
     * for null before calling into BuyerBean or SellerBean.
     */
    private BuyerBean buyer;
    private SellerBean seller;
    private boolean withdrawsCash;
    private String certification;
    private String interested;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getAvtarUrl() {
        return avtarUrl;
    }

    public void setAvtarUrl(String avtarUrl) {
        this.avtarUrl = avtarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBackGroundUrl() {
        return backGroundUrl;
    }

    public void setBackGroundUrl(String backGroundUrl) {
        this.backGroundUrl = backGroundUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(int attentionNum) {
        this.attentionNum = attentionNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public double getWalletAccount() {
        return walletAccount;
    }

    public void setWalletAccount(double walletAccount) {
        this.walletAccount = walletAccount;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public BuyerBean getBuyer() {
        return buyer;
    }

    public void setBuyer(BuyerBean buyer) {
        this.buyer = buyer;
    }

    public SellerBean getSeller() {
        return seller;
    }

    public void setSeller(SellerBean seller) {
        this.seller = seller;
    }

    /**
     * The getter is named isWithdrawsCash rather than getWithdrawsCash because that is the
     * JavaBeans form for a primitive boolean, and together with the setter it gives the property
     * name withdrawsCash.
     */
    public boolean isWithdrawsCash() {
        return withdrawsCash;
    }

    public void setWithdrawsCash(boolean withdrawsCash) {
        this.withdrawsCash = withdrawsCash;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getInterested(){
        return interested;
    }

    public void setInterested(String interested){
        this.interested=interested;
    }



    /**
     * Holds five order counters for the buying side, all plain ints starting at 0. Values are
     * stored exactly as given, with no check against negative numbers.
     */
    public static class BuyerBean {
        private int needPay;
        private int needService;
        private int needConfirm;
        private int needEval;
        private int refund;

        public int getNeedPay() {
            return needPay;
        }

        public void setNeedPay(int needPay) {
            this.needPay = needPay;
        }

        public int getNeedService() {
            return needService;
        }

        public void setNeedService(int needService) {
            this.needService = needService;
        }

        public int getNeedConfirm() {
            return needConfirm;
        }

        public void setNeedConfirm(int needConfirm) {
            this.needConfirm = needConfirm;
        }

        public int getNeedEval() {
            return needEval;
        }

        public void setNeedEval(int needEval) {
            this.needEval = needEval;
        }

        public int getRefund() {
            return refund;
        }

        public void setRefund(int refund) {
            this.refund = refund;
        }
    }

    /**
     * Has the same five counters as BuyerBean but is a separate type, so a BuyerBean cannot be
     * passed where a SellerBean is expected. A field added to one must be added to the other by
     * hand to keep them aligned.
     */
    public static class SellerBean {
        private int needPay;
        private int needService;
        private int needConfirm;
        private int needEval;
        private int refund;

        public int getNeedPay() {
            return needPay;
        }

        public void setNeedPay(int needPay) {
            this.needPay = needPay;
        }

        public int getNeedService() {
            return needService;
        }

        public void setNeedService(int needService) {
            this.needService = needService;
        }

        public int getNeedConfirm() {
            return needConfirm;
        }

        public void setNeedConfirm(int needConfirm) {
            this.needConfirm = needConfirm;
        }

        public int getNeedEval() {
            return needEval;
        }

        public void setNeedEval(int needEval) {
            this.needEval = needEval;
        }

        public int getRefund() {
            return refund;
        }

        public void setRefund(int refund) {
            this.refund = refund;
        }
    }
}
