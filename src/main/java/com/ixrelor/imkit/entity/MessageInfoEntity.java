/*
 * Sender and mention data stored as JSON inside MessageItem.info. atUsers can be set in code,
 * while alertContent and alertUsers have getters only.
 */
package com.ixrelor.imkit.entity;

import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

/**
 * MessageItem.info 的内容: 发送者的昵称和ID, @的成员("userName@nickName"), 提醒文字和提醒对象.
 * userName 不能是JSON的最后一个键(MessageDao.getGroupMemberMsg 按 "userName":"x", 查找), 所以排在最前.
 */
@JSONType(orders = {"userName", "nickName", "atUsers", "alertContent", "alertUsers"})
public class MessageInfoEntity {

    private String userName;
    private String nickName;
    private List<String> atUsers;
    private String alertContent;
    // Read together with alertContent; this class has no setter for either, so neither is filled
    // in here.
    private List<String> alertUsers;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public List<String> getAtUsers() {
        return atUsers;
    }

    public void setAtUsers(List<String> atUsers) {
        this.atUsers = atUsers;
    }

    public String getAlertContent() {
        return alertContent;
    }

    public List<String> getAlertUsers() {
        return alertUsers;
    }
}
