/*
 * A getter-only view of one entry in the unread-session reply. msg is a full MessageItem, so its
 * content and info decode through MessageItem's own helpers.
 */
package com.ixrelor.imkit.entity;

/**
 * /api/unreadsession 返回的一个会话: 会话名, 标签, score(最后一条消息的msgId), 未读数和最后一条消息
 */
public class Session {

    private String sessionName;
    private String tag;
    private long score;
    private int unread;
    private MessageItem msg;

    public String getSessionName() {
        return sessionName;
    }

    public String getTag() {
        return tag;
    }

    public long getScore() {
        return score;
    }

    public int getUnread() {
        return unread;
    }

    public MessageItem getMsg() {
        return msg;
    }
}
