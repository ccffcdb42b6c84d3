/*
 * A key/value row owned by one account. userName has only a setter, so the owner is written here
 * and then matched only through queries.
 */
package com.ixrelor.imkit.entity;

import org.litepal.crud.DataSupport;

/**
 * 按用户(userName)保存的键值
 */
public class KeyValue extends DataSupport {

    private String key;
    private String value;
    private String userName;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
