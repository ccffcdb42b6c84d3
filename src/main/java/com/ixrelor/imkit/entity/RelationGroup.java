/*
 * A friend-group row scoped to the local uid. Its id has only a getter and is set when the row is
 * loaded or parsed, while code sets the name and the owner.
 */
package com.ixrelor.imkit.entity;

import org.litepal.crud.DataSupport;

/**
 * 好友分组, userName 为本机登录的uid; defaultNameFlag 为1的是默认分组
 */
public class RelationGroup extends DataSupport {

    private long relationGroupId;
    private String relationGroupName;
    private String userName;
    /**
     * defaultNameFlag has neither getter nor setter here, so it is only stored and matched in
     * queries.
     */
    private int defaultNameFlag;

    public long getRelationGroupId() {
        return relationGroupId;
    }

    public String getRelationGroupName() {
        return relationGroupName;
    }

    public void setRelationGroupName(String relationGroupName) {
        this.relationGroupName = relationGroupName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
