/*
 * Extends BasePOJO with a data field carrying a list of FriendSearchEntity results, which is
 * stored and returned as given.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.FriendSearchEntity;

import java.util.List;

/**
 *  好友搜索  返回结果实体对象
 *
 */
public class FriendSearchPOJO extends BasePOJO {

    private List<FriendSearchEntity> data;


    public List<FriendSearchEntity> getData() {
        return data;
    }

    public void setData(List<FriendSearchEntity> data) {
        this.data = data;
    }
}
