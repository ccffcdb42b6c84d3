/*
 * Response wrapper that adds a list of FriendListEntity records as its data payload to BasePOJO,
 * and implements Serializable.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.FriendListEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 查询所有好友、好友组、黑名单名单 返回结果实体对象
 */
public class FriendListPOJO extends BasePOJO implements Serializable {
    private List<FriendListEntity> data;

    public List<FriendListEntity> getData() {
        return data;
    }

    public void setData(List<FriendListEntity> data) {
        this.data = data;
    }
}
