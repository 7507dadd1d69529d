/*
 * Read-only details of one product: an evaluation count plus a ProductInfoBean with the product's
 * text, image URL, price, units, type, trade id, owner id, begin time and estimateFinishTime.
 * Fields stay null or zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

public class ProductInfoModel {
    private int evaluationCount;
    private ProductInfoBean productInfo;

    public int getEvaluationCount() {
        return evaluationCount;
    }

    /**
     * Returns null if never set, so check before reading its fields.
     */
    public ProductInfoBean getProductInfo() {
        return productInfo;
    }

    /**
     * Unlike the product beans in the list models, it has no productId field and is not
     * Serializable.
     */
    public static class ProductInfoBean {
        private long beginTime;
        private String cityName;
        private String description;
        private int estimateFinishTime;
        private String imgUrl;
        private String name;
        private double price;
        private int tradeId;
        private String type;
        private String units;
        private String userId;

        public long getBeginTime() {
            return beginTime;
        }

        public String getCityName() {
            return cityName;
        }

        public String getDescription() {
            return description;
        }

        public int getEstimateFinishTime() {
            return estimateFinishTime;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public int getTradeId() {
            return tradeId;
        }

        public String getType() {
            return type;
        }

        public String getUnits() {
            return units;
        }

        public String getUserId() {
            return userId;
        }
    }
}
