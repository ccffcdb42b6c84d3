package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.Session;

import java.util.List;

/**
 * /api/unreadsession 的应答: 服务器当前的 msgId(毫秒时间) 和有新消息的会话(按 score 从新到旧, 每页最多100个)
 */
public class UnReadSessionPOJO extends BasePOJO {

    private long msgId;
    private List<Session> sessions;

    public long getMsgId() {
        return msgId;
    }

    public List<Session> getSessions() {
        return sessions;
    }
}
