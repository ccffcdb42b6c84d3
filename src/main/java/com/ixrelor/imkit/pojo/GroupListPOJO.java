/*
 * Response wrapper that adds a list of GroupListEntity records as its data payload to the fields
 * of BasePOJO.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.GroupListEntity;

import java.util.List;

public class GroupListPOJO extends BasePOJO {

    private List<GroupListEntity> data;

    public List<GroupListEntity> getData() {
        return data;
    }

    public void setData(List<GroupListEntity> data) {
        this.data = data;
    }

}
