/*
 * Serializable holder for a favour count, a step count and an upload timestamp; StepCalculator
 * reads only the step count, and every figure it produces starts from that value.
 */
package com.lorletor.user.groupsport.bean;

import java.io.Serializable;

public class StepDiagram implements Serializable {
    private int favourCount;
    private int stepCount;
    private long upTimeStamp;

    public int getFavourCount() {
        return favourCount;
    }

    public void setFavourCount(int favourCount) {
        this.favourCount = favourCount;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public long getUpTimeStamp() {
        return upTimeStamp;
    }

    public void setUpTimeStamp(long upTimeStamp) {
        this.upTimeStamp = upTimeStamp;
    }
}
