/*
 * Read-only holder for one demand: the outer object only wraps a DemandInfoBean, and neither class
 * assigns its fields, so each stays null, zero or false unless filled reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class DemandInfoModel {
    private DemandInfoBean demandInfo;

    public DemandInfoBean getDemandInfo() {
        // Returns null if the field was never set, so check before reading.
        return demandInfo;
    }

    /**
     * Static nested, so it can be built without a DemandInfoModel; it is not Serializable.
     */
    public static class DemandInfoBean {
        private String cityName;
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
