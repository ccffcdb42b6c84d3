/*
 * Per-day step record persisted through LitePal's DataSupport. The sensor baseline is stored as
 * text in previousStep, while the day's count is an int.
 */
package com.lorletor.user.step;

import org.litepal.crud.DataSupport;

/**
 * 每天的步数记录
 */
public class StepData extends DataSupport {
    // 日期
    private String day;
    // 当天步数
    private int step;
    // 计步传感器累计步数的基准值
    private String previousStep;

    public StepData() {
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getPreviousStep() {
        return previousStep;
    }

    public void setPreviousStep(String previousStep) {
        this.previousStep = previousStep;
    }
}
