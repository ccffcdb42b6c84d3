/*
 * Response wrapper whose data payload is a single GroupChangeEntity rather than a list, added to
 * BasePOJO.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.GroupChangeEntity;

public class GroupChangePOJO extends BasePOJO {

    private GroupChangeEntity data;

    public GroupChangeEntity getData() {
        return data;
    }

    public void setData(GroupChangeEntity data) {
        this.data = data;
    }
}
