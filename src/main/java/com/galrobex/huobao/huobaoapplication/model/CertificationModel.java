/*
 * Response for a certification record with a retCode: real name, three image references (front,
 * back and hand views), a status and a user type, all strings.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class CertificationModel {
    private CertificationBean certification;
    private int retCode;

    public CertificationBean getCertification() {
        return certification;
    }

    public int getRetCode() {
        return retCode;
    }

    public static class CertificationBean {
        private String backView;
        private String frontView;
        private String handView;
        private String realName;
        /**
         * status and userType are free strings; their possible values are not fixed in this class,
         * so callers compare them against literal text.
         */
        private String status;
        private String userType;

        public String getBackView() {
            return backView;
        }

        public String getFrontView() {
            return frontView;
        }

        public String getHandView() {
            return handView;
        }

        public String getRealName() {
            return realName;
        }

        public String getStatus() {
            return status;
        }

        public String getUserType() {
            return userType;
        }
    }
}
