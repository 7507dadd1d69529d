/*
 * Read-only list of service listings with a numeric retCode; each FindContentsBean joins a
 * person's avatar, nickname, sex and certified skill name with evaluation and finished-order
 * counts and a ProductInfoBean describing the offer. Nothing assigns fields, so they stay null or
 * zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class ServiceModel {
    private List<FindContentsBean> findContents;
    private int retCode;

    /**
     * Returns the stored list itself, not a copy, so caller edits change this model; null if never
     * set.
     */
    public List<FindContentsBean> getFindContents() {
        return findContents;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Serializing a listing also writes its non-null ProductInfoBean, so that class must stay
     * Serializable or writing throws NotSerializableException.
     */
    public static class FindContentsBean implements Serializable {
        private String avtarUrl;
        private String certiSkillName;
        /**
         * evaluationNum and finishedOrderNum are ints defaulting to 0, so an absent count reads
         * the same as a real zero.
         */
        private int evaluationNum;
        private int finishedOrderNum;
        private String nickName;
        private ProductInfoBean productInfo;
        private String sex;

        public String getAvtarUrl() {
            return avtarUrl;
        }

        public String getCertiSkillName() {
            return certiSkillName;
        }

        public int getEvaluationNum() {
            return evaluationNum;
        }

        public int getFinishedOrderNum() {
            return finishedOrderNum;
        }

        public String getNickName() {
            return nickName;
        }

        public ProductInfoBean getProductInfo() {
            return productInfo;
        }

        public String getSex() {
            return sex;
        }

        /**
         * Same fields as HisProductModel's ProductBean but a separate type; it declares no
         * serialVersionUID, so the JVM computes one from these fields, and changing them breaks
         * older serialized copies.
         */
        public static class ProductInfoBean implements Serializable {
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
