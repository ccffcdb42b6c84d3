/*
 * Response wrapper whose data payload is a single GroupCreateEntity rather than a list, added to
 * BasePOJO.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.GroupCreateEntity;

public class GroupCreatePOJO extends BasePOJO {

    private GroupCreateEntity data;

    public GroupCreateEntity getData() {
        return data;
    }

    public void setData(GroupCreateEntity data) {
        this.data = data;
    }
}
