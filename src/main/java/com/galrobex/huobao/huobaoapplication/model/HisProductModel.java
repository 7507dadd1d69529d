/*
 * Read-only list of product entries with a numeric retCode; each ListProductBean pairs an
 * evaluation count with a ProductBean holding the product's ids, text, image URL, price, units,
 * type, begin time and estimateFinishTime. Fields stay null or zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class HisProductModel {
    private List<ListProductBean> listProduct;
    private int retCode;

    /**
     * Returns the stored list, not a copy; null if never set, so check before iterating.
     */
    public List<ListProductBean> getListProduct() {
        return listProduct;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Java serialization of an entry also writes its non-null ProductBean, so that class must stay
     * Serializable or writing throws NotSerializableException.
     */
    public static class ListProductBean implements Serializable {
        private int evalCount;
        private ProductBean product;

        public int getEvalCount() {
            return evalCount;
        }

        public ProductBean getProduct() {
            return product;
        }

        /**
         * No serialVersionUID is declared, so adding, removing or retyping a field changes the
         * computed one and breaks reading older copies.
         */
        public static class ProductBean implements Serializable {
            private long beginTime;
            private String cityName;
            private String description;
            private int estimateFinishTime;
            private String imgUrl;
            private String name;
            private double price;
            private String productId;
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

            public String getProductId() {
                return productId;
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
}
