/*
 * One contact of the local account, stored as a LitePal row. Code sets the owner, tag, remark,
 * nick name and mobile. The contact's userName, avatar, extension and modified time have getters
 * only and arrive with the stored or parsed data.
 */
package com.ixrelor.imkit.entity;

import org.litepal.crud.DataSupport;

/**
 * 好友关系, owner 为本机登录的uid
 */
public class RelationInfo extends DataSupport {

    private String userName;
    private String owner;
    private String tag;
    /**
     * The remark is kept apart from nickName, and both can be set in code.
     */
    private String remark;
    private String nickName;
    private String mobile;
    private String avatar;
    private String extension;
    private long modified;

    public String getUserName() {
        return userName;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExtension() {
        return extension;
    }

    public long getModified() {
        return modified;
    }
}
