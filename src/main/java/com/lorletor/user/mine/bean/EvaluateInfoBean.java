/*
 * Serializable evaluation record whose private fields are reached only through plain getters and
 * setters. It holds the evaluation id and time, an org group code, product, staff, team, user and
 * user-service ids, remarks, and a list of CategoriesBean targets. The getters return the fields
 * as stored. For the list this means the same object, so changes made through the returned list
 * show in this record.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluateInfoBean implements Serializable{

    /**
     * The id and the time are kept as received strings and are never parsed here.
     */
    private String evaluateId;
    private String evaluateTime;
    private String orgGroupCode;
    /**
     * The numeric ids are primitive ints, so an unset id reads as 0 rather than null, unlike the
     * string fields.
     */
    private int productId;
    private String remariks;
    private int staffUserId;
    private int teamId;
    private int userId;
    private int userServiceId;
    /**
     * Null until setEvaluateTarget is called.
     */
    private List<CategoriesBean> evaluateTarget;

    public String getEvaluateId() {
        return evaluateId;
    }

    public void setEvaluateId(String evaluateId) {
        this.evaluateId = evaluateId;
    }

    public String getEvaluateTime() {
        return evaluateTime;
    }

    public void setEvaluateTime(String evaluateTime) {
        this.evaluateTime = evaluateTime;
    }

    public String getOrgGroupCode() {
        return orgGroupCode;
    }

    public void setOrgGroupCode(String orgGroupCode) {
        this.orgGroupCode = orgGroupCode;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getRemariks() {
        return remariks;
    }

    public void setRemariks(String remariks) {
        this.remariks = remariks;
    }

    public int getStaffUserId() {
        return staffUserId;
    }

    public void setStaffUserId(int staffUserId) {
        this.staffUserId = staffUserId;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserServiceId() {
        return userServiceId;
    }

    public void setUserServiceId(int userServiceId) {
        this.userServiceId = userServiceId;
    }

    public List<CategoriesBean> getEvaluateTarget() {
        return evaluateTarget;
    }

    /**
     * Keeps the given list reference without copying it, and accepts null.
     */
    public void setEvaluateTarget(List<CategoriesBean> evaluateTarget) {
        this.evaluateTarget = evaluateTarget;
    }

}
