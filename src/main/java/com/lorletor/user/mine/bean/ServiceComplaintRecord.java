/*
 * Serializable complaint record with private fields and plain getters and setters. Two helpers
 * parse the create time and reply time strings into Date objects. Each helper builds a new
 * SimpleDateFormat on every call with the pattern "yyyy-MM-dd HH:mm:ss". Each returns null when
 * the string is null or does not parse, so callers must check the result.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceComplaintRecord implements Serializable {

    private String complaintCon;
    private long complaintObjectId;
    private String complaintObjectName;
    /**
     * An int code whose values are not defined in this class.
     */
    private int complaintType;
    private String createTime;
    private String replyCon;
    private String replyTime;
    /**
     * A primitive long, so it reads 0 until a reply user is set.
     */
    private long replyUserId;
    private String status;
    private String userComplaintId;
    private long userId;

    public String getComplaintCon() {
        return complaintCon;
    }

    public void setComplaintCon(String complaintCon) {
        this.complaintCon = complaintCon;
    }

    public long getComplaintObjectId() {
        return complaintObjectId;
    }

    public void setComplaintObjectId(long complaintObjectId) {
        this.complaintObjectId = complaintObjectId;
    }

    public String getComplaintObjectName() {
        return complaintObjectName;
    }

    public void setComplaintObjectName(String complaintObjectName) {
        this.complaintObjectName = complaintObjectName;
    }

    public int getComplaintType() {
        return complaintType;
    }

    public void setComplaintType(int complaintType) {
        this.complaintType = complaintType;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Because the formatter is created inside the call, no formatter instance is shared between
     * calls or threads.
     */
    public Date getCreateTimeDate() {
        if(getCreateTime()!=null){
            // The formatter uses the default time zone and locale and is lenient, so an
            // out-of-range field such as month 13 rolls over instead of failing. A value that
            // stops after HH:mm throws ParseException, and text after the seconds is ignored.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return simpleDateFormat.parse(getCreateTime());
            } catch (ParseException e) {

            }
        }
        return null;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReplyCon() {
        return replyCon;
    }

    public void setReplyCon(String replyCon) {
        this.replyCon = replyCon;
    }

    public String getReplyTime() {
        return replyTime;
    }
    /**
     * Follows the same parsing rules as getCreateTimeDate, applied to replyTime; a null replyTime
     * gives null.
     */
    public Date getReplyTimeDate() {
        if(getReplyTime()!=null){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return simpleDateFormat.parse(getReplyTime());
            } catch (ParseException e) {

            }
        }
        return null;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserComplaintId() {
        return userComplaintId;
    }

    public void setUserComplaintId(String userComplaintId) {
        this.userComplaintId = userComplaintId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
