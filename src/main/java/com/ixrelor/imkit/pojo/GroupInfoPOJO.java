package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.GroupInfo;

/**
 * /api/session 的应答: 会话(好友或群)的资料和成员
 */
public class GroupInfoPOJO extends BasePOJO {

    private GroupInfo data;

    public GroupInfo getData() {
        return data;
    }
}
