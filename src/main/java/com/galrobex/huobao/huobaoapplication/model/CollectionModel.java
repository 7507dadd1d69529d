/*
 * Response listing collections with a retCode; each CollectionsBean has an id, a type string, an
 * evaluation count and two slots, a DemandInfoBean and a ProductInfoBean, each describing an offer
 * with price, units, city, time span, status and trade id. The entry and both nested beans are
 * Serializable, so a single entry can go through Java serialization, while the outer
 * CollectionModel cannot.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class CollectionModel {
    private List<CollectionsBean> collections;
    private int retCode;

    public List<CollectionsBean> getCollections() {
        return collections;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Serializing a CollectionsBean also serializes its demand and product beans, so they must
     * stay Serializable, or writeObject throws NotSerializableException whenever a non-null one is
     * not.
     */
    public static class CollectionsBean implements Serializable {
        private String collectionId;
        private DemandInfoBean demandInfo;
        private int evaluationCount;
        private ProductInfoBean productInfo;
        /**
         * Nothing here ties type to which of demandInfo and productInfo is filled, so either
         * getter can return null.
         */
        private String type;

        public String getCollectionId() {
            return collectionId;
        }

        public DemandInfoBean getDemandInfo() {
            return demandInfo;
        }

        public int getEvaluationCount() {
            return evaluationCount;
        }

        public ProductInfoBean getProductInfo() {
            return productInfo;
        }

        public String getType() {
            return type;
        }

        public static class DemandInfoBean implements Serializable {
            private String cityName;
            /**
             * demandId is a String while tradeId is an int, so the two ids are not
             * interchangeable.
             */
            private String demandId;
            private String description;
            private long endTime;
            private String name;
            /**
             * A double, so a sum such as 0.1 + 0.2 gives 0.30000000000000004; format the value
             * before display.
             */
            private double price;
            /**
             * startTime and endTime are raw longs with no unit fixed here.
             */
            private long startTime;
            private String status;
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

            public long getEndTime() {
                return endTime;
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

            public String getStatus() {
                return status;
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

        public static class ProductInfoBean implements Serializable {
            /**
             * The product bean names its start beginTime where the demand bean uses startTime, so
             * shared code must read each through its own getter.
             */
            private long beginTime;
            private String cityName;
            private String description;
            private long endTime;
            /**
             * An int, unlike the long beginTime and endTime, and its unit is not fixed in this
             * class.
             */
            private int estimateFinishTime;
            private String imgUrl;
            private String name;
            private double price;
            private String productId;
            private String status;
            private int tradeId;
            /**
             * A second type string, separate from the entry's own type.
             */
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

            public long getEndTime() {
                return endTime;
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

            public String getStatus() {
                return status;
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
