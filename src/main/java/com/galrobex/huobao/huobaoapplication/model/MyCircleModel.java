/*
 * Read-only list of circles with a numeric retCode; each CirclesBean wraps a CircleBean (id, name,
 * description, avatar URL) and two article counts. Fields stay null or zero unless set
 * reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;
import java.util.List;

public class MyCircleModel {
    private int retCode;
    private List<CirclesBean> circles;

    public int getRetCode() {
        return retCode;
    }

    /**
     * Returns the stored list, not a copy; null if never set.
     */
    public List<CirclesBean> getCircles() {
        return circles;
    }

    /**
     * Serializing a CirclesBean also writes its non-null CircleBean, so both must stay
     * Serializable or writing throws NotSerializableException.
     */
    public static class CirclesBean implements Serializable {
        private CircleBean circle;
        private int countOfArticle;
        private int countOfLatestUpdateArticle;

        public CircleBean getCircle() {
            return circle;
        }

        public int getCountOfArticle() {
            return countOfArticle;
        }

        public int getCountOfLatestUpdateArticle() {
            return countOfLatestUpdateArticle;
        }

        public static class CircleBean implements Serializable {
            private String avatarUrl;
            private String description;
            private int id;
            private String name;

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public String getDescription() {
                return description;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
