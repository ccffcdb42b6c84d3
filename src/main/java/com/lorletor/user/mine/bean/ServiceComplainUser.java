/*
 * Serializable complaint target with a long id and a name, reached through plain getters and
 * setters. The id is a primitive long, so it reads 0 until set, while the name reads null.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class ServiceComplainUser implements Serializable {

    private long compObjectId;
    private String compObjectName;

    public String getCompObjectName() {
        return compObjectName;
    }

    public void setCompObjectName(String compObjectName) {
        this.compObjectName = compObjectName;
    }

    public long getCompObjectId() {
        return compObjectId;
    }

    public void setCompObjectId(long compObjectId) {
        this.compObjectId = compObjectId;
    }
}
