/*
 * Read-only refund details: buyer and seller nicknames and avatar URLs sit on the outer object,
 * while the RefundBean holds the problem text, an image URL and a contact phone. Fields stay null
 * unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class RefundDetailsModel {
    private String buyerAvatarUrl;
    private String buyerNickName;
    private RefundBean refund;
    private String sellerAvatarUrl;
    private String sellerNickName;

    public String getBuyerAvatarUrl() {
        return buyerAvatarUrl;
    }

    public String getBuyerNickName() {
        return buyerNickName;
    }

    /**
     * Returns null if never set, so check before reading the refund fields.
     */
    public RefundBean getRefund() {
        return refund;
    }

    public String getSellerAvatarUrl() {
        return sellerAvatarUrl;
    }

    public String getSellerNickName() {
        return sellerNickName;
    }

    public static class RefundBean {
        private String contactPhone;
        private String imgUrl;
        private String problem;

        public String getContactPhone() {
            return contactPhone;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getProblem() {
            return problem;
        }
    }
}
