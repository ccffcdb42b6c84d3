package com.ixrelor.imkit.entity;

import org.litepal.crud.DataSupport;

/**
 * 尚未拉取完成的未读会话区间 (minScore, maxScore], maxScore 为0表示不设上限
 */
public class UnfinishedSession extends DataSupport {

    private String userName;
    private long maxScore;
    private long minScore;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(long maxScore) {
        this.maxScore = maxScore;
    }

    public long getMinScore() {
        return minScore;
    }

    public void setMinScore(long minScore) {
        this.minScore = minScore;
    }
}
