/*
 * Holds a response whose data payload is a list of FriendGroupEntity items, on top of the fields
 * inherited from BasePOJO.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.FriendGroupEntity;

import java.util.List;

public class FriendGroupPOJO extends BasePOJO {

    private List<FriendGroupEntity> data;

    public List<FriendGroupEntity> getData() {
        return data;
    }

    public void setData(List<FriendGroupEntity> data) {
        this.data = data;
    }
}
