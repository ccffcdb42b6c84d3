/*
 * Extends BasePOJO with a data field carrying a list of FriendRequestEntity records, which is
 * stored and returned as given.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.FriendRequestEntity;

import java.util.List;

/**
 * 查询好友请求  返回结果实体对象
 *
 */
public class FriendRequestPOJO extends BasePOJO {

    private List<FriendRequestEntity> data;

    public List<FriendRequestEntity> getData() {
        return data;
    }

    public void setData(List<FriendRequestEntity> data) {
        this.data = data;
    }
}
