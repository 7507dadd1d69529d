/*
 * Read-only list of orders; each OrderInfoListBean joins a BuyerBean, a SellerBean and a
 * ProductInfoBean with the order's ids, message, status and several timestamps. Nothing assigns
 * fields, so each stays null or zero unless set reflectively, and an order whose party or product
 * is absent returns null from that getter.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class OrderModel {
    private List<OrderInfoListBean> orderInfoList;

    /**
     * Returns the stored list, not a copy, so edits by a caller reach this model; null if never
     * set.
     */
    public List<OrderInfoListBean> getOrderInfoList() {
        return orderInfoList;
    }

    /**
     * Serializing an order writes its non-null buyer, seller and product beans too, so all three
     * nested classes must stay Serializable or writing throws NotSerializableException.
     */
    public static class OrderInfoListBean implements Serializable {
        private BuyerBean buyer;
        private long createTime;
        /**
         * estimateFinishDays appears both here and in ProductInfoBean; the two are separate fields
         * and nothing keeps them equal.
         */
        private int estimateFinishDays;
        private long finishTime;
        private String message;
        private String orderId;
        private String orderNumber;
        private long payedTime;
        private ProductInfoBean productInfo;
        private SellerBean seller;
        private long serviceTime;
        /**
         * status is a plain string; no allowed values are enforced here.
         */
        private String status;

        public BuyerBean getBuyer() {
            return buyer;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getEstimateFinishDays() {
            return estimateFinishDays;
        }

        public long getFinishTime() {
            return finishTime;
        }

        public String getMessage() {
            return message;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public long getPayedTime() {
            return payedTime;
        }

        public ProductInfoBean getProductInfo() {
            return productInfo;
        }

        public SellerBean getSeller() {
            return seller;
        }

        public long getServiceTime() {
            return serviceTime;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Same shape as SellerBean but a distinct type, so neither can be passed where the other
         * is expected.
         */
        public static class BuyerBean implements Serializable {
            private String avtarUrl;
            private String nickName;
            private String userId;

            public String getAvtarUrl() {
                return avtarUrl;
            }

            public String getNickName() {
                return nickName;
            }

            public String getUserId() {
                return userId;
            }
        }

        public static class ProductInfoBean implements Serializable {
            private String cityName;
            private int estimateFinishDays;
            private String imgUrl;
            /**
             * price and total are doubles, so sums carry binary rounding; 0.1 plus 0.2 is not
             * exactly 0.3.
             */
            private double price;
            private String productId;
            private String productName;
            private int quantity;
            private String serviceType;
            /**
             * total is stored, not computed here, so price 2.5 and quantity 4 give a total of 10.0
             * only if that value was set.
             */
            private double total;
            private String units;

            public String getCityName() {
                return cityName;
            }

            public int getEstimateFinishDays() {
                return estimateFinishDays;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public double getPrice() {
                return price;
            }

            public String getProductId() {
                return productId;
            }

            public String getProductName() {
                return productName;
            }

            public int getQuantity() {
                return quantity;
            }

            public String getServiceType() {
                return serviceType;
            }

            public double getTotal() {
                return total;
            }

            public String getUnits() {
                return units;
            }
        }

        public static class SellerBean implements Serializable {
            private String avtarUrl;
            private String nickName;
            private String userId;

            public String getAvtarUrl() {
                return avtarUrl;
            }

            public String getNickName() {
                return nickName;
            }

            public String getUserId() {
                return userId;
            }
        }
    }
}
