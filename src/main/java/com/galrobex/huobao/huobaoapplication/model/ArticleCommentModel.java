/*
 * Response listing an article's comments with a retCode; each CommentsBean records the sender's
 * uid, nickname and avatar, a target uid and nickname, the content and a numeric time.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class ArticleCommentModel {
    private List<CommentsBean> comments;
    private int retCode;

    public List<CommentsBean> getComments() {
        return comments;
    }

    public int getRetCode() {
        return retCode;
    }

    public static class CommentsBean {
        /**
         * Two identifiers coexist: commentId is a string while id is an int, and nothing here
         * links them.
         */
        private String commentId;
        private long commentTime;
        private String content;
        private String fromUid;
        private String fromUserAvatar;
        private String fromUserNickName;
        private int id;
        /**
         * toUid and toUserNickName are plain strings that read as null when never set, so display
         * code cannot assume a target is present.
         */
        private String toUid;
        private String toUserNickName;

        public String getCommentId() {
            return commentId;
        }

        public long getCommentTime() {
            return commentTime;
        }

        public String getContent() {
            return content;
        }

        public String getFromUid() {
            return fromUid;
        }

        public String getFromUserAvatar() {
            return fromUserAvatar;
        }

        public String getFromUserNickName() {
            return fromUserNickName;
        }

        public int getId() {
            return id;
        }

        public String getToUid() {
            return toUid;
        }

        public String getToUserNickName() {
            return toUserNickName;
        }
    }
}
