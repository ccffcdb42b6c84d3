package com.ixrelor.imkit.listener;

import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;

import java.util.List;

/**
 * IM事件的监听, 由 IMMessageManager.setOnIMMessageListener 注册, 在主线程回调
 */
public interface OnIMMessageListener {

    /**
     * 收到新消息
     */
    void onMessage(MessageItem item);

    /**
     * 消息状态变化, type 为 Command.CALLBACK_* 之一
     */
    void onMessageCallBack(MessageItem item, int type);

    /**
     * 会话列表变化
     */
    void onSession(List<SessionItem> list);

    /**
     * 连接状态变化: LoginIn, LoginOut, Logining
     */
    void onStatusChanged(String status);
}
