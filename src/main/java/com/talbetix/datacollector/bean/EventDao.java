/*
 * Carries one collected event as private fields with a getter and setter each, so an event read
 * from the store or built for upload moves between layers as one object; no setter checks or
 * converts its value.
 */
package com.talbetix.datacollector.bean;

import org.json.JSONObject;

/**
 * 一条采集到的事件，存库并上传
 */
public class EventDao {
    /**
     * Row id in the event store; stays 0 until set.
     */
    private int _id;
    private String eventType;
    private String eventName;
    /**
     * Free-form extra event data; the setter keeps the passed object itself, so later changes to
     * that object show up here.
     */
    private JSONObject otherParams;
    private String phoneName;
    private String operationSystem;
    private String ip;
    private String appVersion;
    /**
     * Collect and submit times are kept apart so an event stored now can be stamped again when it
     * is sent; both stay 0 until set.
     */
    private long collectTime;
    private long submitTime;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(JSONObject otherParams) {
        this.otherParams = otherParams;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getOperationSystem() {
        return operationSystem;
    }

    public void setOperationSystem(String operationSystem) {
        this.operationSystem = operationSystem;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }
}
