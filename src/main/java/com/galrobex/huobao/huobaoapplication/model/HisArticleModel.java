/*
 * Read-only list of article entries, each joining an ArticleBean (id, title, update time) with its
 * favor and read counts; fields stay null or zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class HisArticleModel {
    private List<Articles> articles;

    /**
     * Returns the stored list itself, or null if never set; check before iterating.
     */
    public List<Articles> getArticles() {
        return articles;
    }

    /**
     * Neither this class nor ArticleBean is Serializable.
     */
    public static class Articles {
        private ArticleBean article;
        private int favorCount;
        private int readCount;

        public ArticleBean getArticle() {
            return article;
        }

        public int getFavorCount() {
            return favorCount;
        }

        public int getReadCount() {
            return readCount;
        }

        public static class ArticleBean {
            private int articleId;
            private String title;
            private long updateTime;

            public int getArticleId() {
                return articleId;
            }

            public String getTitle() {
                return title;
            }

            public long getUpdateTime() {
                return updateTime;
            }
        }
    }
}
