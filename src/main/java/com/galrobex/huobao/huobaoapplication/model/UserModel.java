/*
 * Holds one user's public profile: a result code and message, display data, follower and following
 * counts, rating figures and content counts. Each field is reached through a plain getter and
 * setter with no checks. Implementing Serializable lets instances be written with Java
 * serialization. Every field is a primitive or a String, so the whole object serializes without
 * extra code.
 */
package com.galrobex.huobao.huobaoapplication.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the shape of the class. Adding,
 * removing or retyping a field changes that value, and instances serialized before the change then
 * fail to deserialize.
 */
public class UserModel implements Serializable {
    private int retCode;
    private String retMsg;

    private String avtarUrl;
    private String backgroundUrl;
    private String nickName;
    private int fansNum;
    private int attentionNum;
    private String sex;
    private int totalScore;
    private int evaluationNum;
    /**
     * The rating is a double, so a value such as 4.5 keeps its fraction. It is stored
     * independently of evaluationNum, and nothing here keeps the two consistent.
     */
    private double  star;
    private int finishedOrderNum;
    private int productNum;
    private int demandNum;
    private int articleNum;
    private String userDescription;
    private String certiSkillName;
    /**
     * Defaults to false until setCertified is called, and its accessor isCertified is the
     * JavaBeans form for a primitive boolean.
     */
    private boolean certified;



    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getAvtarUrl() {
        return avtarUrl;
    }

    public void setAvtarUrl(String avtarUrl) {
        this.avtarUrl = avtarUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(int attentionNum) {
        this.attentionNum = attentionNum;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getEvaluationNum() {
        return evaluationNum;
    }

    public void setEvaluationNum(int evaluationNum) {
        this.evaluationNum = evaluationNum;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public int getFinishedOrderNum() {
        return finishedOrderNum;
    }

    public void setFinishedOrderNum(int finishedOrderNum) {
        this.finishedOrderNum = finishedOrderNum;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public int getDemandNum() {
        return demandNum;
    }

    public void setDemandNum(int demandNum) {
        this.demandNum = demandNum;
    }

    public int getArticleNum() {
        return articleNum;
    }

    public void setArticleNum(int articleNum) {
        this.articleNum = articleNum;
    }

    public String getCertiSkillName() {
        return certiSkillName;
    }

    public void setCertiSkillName(String certiSkillName) {
        this.certiSkillName = certiSkillName;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public boolean isCertified() {
        return certified;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }
}
