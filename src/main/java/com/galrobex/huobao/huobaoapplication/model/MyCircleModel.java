package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;

public class MyCircleModel {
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
