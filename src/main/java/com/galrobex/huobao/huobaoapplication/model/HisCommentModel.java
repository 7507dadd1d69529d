/*
 * Read-only list of evaluations with a numeric retCode; each entry holds the evaluator's avatar
 * and nickname, the text, a time and a star score, all null or zero unless set reflectively.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.util.List;

public class HisCommentModel {
    private List<EvaluationContentsBean> evaluationContents;
    private int retCode;

    public List<EvaluationContentsBean> getEvaluationContents() {
        return evaluationContents;
    }

    public int getRetCode() {
        return retCode;
    }

    public static class EvaluationContentsBean {
        private String avtarUrl;
        private long evalTime;
        private String evaluation;
        private String nickName;
        /**
         * star is a float, so a score such as 4.5 keeps its fraction.
         */
        private float star;

        public String getAvtarUrl() {
            return avtarUrl;
        }

        public long getEvalTime() {
            return evalTime;
        }

        public String getEvaluation() {
            return evaluation;
        }

        public String getNickName() {
            return nickName;
        }

        public float getStar() {
            return star;
        }
    }
}
