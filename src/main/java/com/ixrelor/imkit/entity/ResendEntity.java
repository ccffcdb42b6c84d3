/*
 * A getter-only payload that names the target message by both msgId and clientMsgId, along with
 * the type and content that take its place.
 */
package com.ixrelor.imkit.entity;

/**
 * ReSend 消息的 content: 用新的类型和内容替换 msgId 那条消息(如撤回)
 */
public class ResendEntity {

    private long msgId;
    private long clientMsgId;
    private String type;
    private String content;

    public long getMsgId() {
        return msgId;
    }

    public long getClientMsgId() {
        return clientMsgId;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
