/*
 * Read-only list of demand entries with a numeric retCode; each ListDemandBean carries one
 * demand's ids, text, price, units, trade id and start time. Nothing here assigns fields, so they
 * stay null or zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class HisDemandsModel {
    private List<ListDemandBean> listDemand;
    private int retCode;

    /**
     * Returns the stored list, not a copy; null if never set.
     */
    public List<ListDemandBean> getListDemand() {
        return listDemand;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Serializable with no serialVersionUID, so the JVM computes one from the fields, and changing
     * them breaks older serialized copies.
     */
    public static class ListDemandBean implements Serializable {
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
