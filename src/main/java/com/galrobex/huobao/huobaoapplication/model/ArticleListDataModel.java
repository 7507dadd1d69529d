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

        public ArticleBean getArticle() {
            return article;
        }

        public static class ArticleBean {
            private String articleId;

            public String getArticleId() {
                return articleId;
            }
        }
    }
}
