package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.MessageItem;

import java.util.List;

/**
 * /api/historymessage 的应答: 消息从新到旧
 */
public class HistoryMessagePOJO extends BasePOJO {

    private List<MessageItem> msg;

    public List<MessageItem> getMsg() {
        return msg;
    }
}
