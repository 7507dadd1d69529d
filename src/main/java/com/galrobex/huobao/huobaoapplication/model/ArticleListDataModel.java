/*
 * Response listing articles with a retCode; each entry wraps an ArticleBean (id, title, update
 * time) together with read and favor counts.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class ArticleListDataModel {
    private List<ArticlesBean> articles;
    private int retCode;

    public List<ArticlesBean> getArticles() {
        return articles;
    }

    public int getRetCode() {
        return retCode;
    }

    public static class ArticlesBean {
        private ArticleBean article;
        /**
         * The counts live on the wrapper, not on the article bean.
         */
        private int readCount;
        private int favorCount;

        public ArticleBean getArticle() {
            return article;
        }

        public int getReadCount() {
            return readCount;
        }

        public int getFavorCount() {
            return favorCount;
        }

        public static class ArticleBean {
            /**
             * articleId is a String here but an int in ArticleListModel, so ids from the two
             * responses need conversion before they can be compared.
             */
            private String articleId;
            private String title;
            private long updateTime;

            public String getArticleId() {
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
