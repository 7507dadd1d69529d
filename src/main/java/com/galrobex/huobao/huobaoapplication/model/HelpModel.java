/*
 * Read-only list of help requests with a numeric retCode; each entry pairs poster details with a
 * nested DemandInfoBean. Nothing here assigns fields, so each stays null, zero or false unless set
 * reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class HelpModel {
    private List<AskingHelpContentsBean> askingHelpContents;
    private int retCode;

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller alter this model;
     * null if never set.
     */
    public List<AskingHelpContentsBean> getAskingHelpContents() {
        return askingHelpContents;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Not Serializable, unlike its nested DemandInfoBean, so only the bean can go through Java
     * serialization on its own.
     */
    public static class AskingHelpContentsBean {
        private String avtarUrl;
        private DemandInfoBean demandInfo;
        private String nickName;
        private String sex;
        private boolean certified;

        public String getAvtarUrl() {
            return avtarUrl;
        }

        public DemandInfoBean getDemandInfo() {
            return demandInfo;
        }

        public String getNickName() {
            return nickName;
        }

        public String getSex() {
            return sex;
        }

        public boolean isCertified() {
            return certified;
        }

        /**
         * Serializable with no serialVersionUID, so the JVM derives one from the class shape, and
         * adding or removing a field breaks reading older serialized copies.
         */
        public static class DemandInfoBean implements Serializable {
            private String cityName;
            private String demandId;
            private String description;
            private String name;
            private double price;
            private long startTime;
            private int tradeId;
            private String units;
            private String userId;

            public String getCityName() {
                return cityName;
            }

            public String getDemandId() {
                return demandId;
            }

            public String getDescription() {
                return description;
            }

            public String getName() {
                return name;
            }

            public double getPrice() {
                return price;
            }

            public long getStartTime() {
                return startTime;
            }

            public int getTradeId() {
                return tradeId;
            }

            public String getUnits() {
                return units;
            }

            public String getUserId() {
                return userId;
            }
        }
    }
}
