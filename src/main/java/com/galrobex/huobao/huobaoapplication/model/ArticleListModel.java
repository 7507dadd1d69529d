/*
 * Response listing article contents with a retCode; each ContentsBean joins an ArticleBean (int
 * id, title) with the author's nickname and avatar URL, a favor count and a read count.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class ArticleListModel {
    private List<ContentsBean> contents;
    private int retCode;

    public List<ContentsBean> getContents() {
        return contents;
    }

    public int getRetCode() {
        return retCode;
    }

    public static class ContentsBean {
        private ArticleBean article;
        private String authorAvatarUrl;
        private String authorNickName;
        /**
         * Named countFavor here, while ArticleListDataModel calls its counter favorCount, so the
         * getters differ accordingly.
         */
        private int countFavor;
        private int readCount;

        public ArticleBean getArticle() {
            return article;
        }

        public String getAuthorAvatarUrl() {
            return authorAvatarUrl;
        }

        public String getAuthorNickName() {
            return authorNickName;
        }

        public int getCountFavor() {
            return countFavor;
        }

        public int getReadCount() {
            return readCount;
        }

        public static class ArticleBean {
            /**
             * An int, unlike the String articleId in ArticleListDataModel.
             */
            private int articleId;
            private String title;

            public int getArticleId() {
                return articleId;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
