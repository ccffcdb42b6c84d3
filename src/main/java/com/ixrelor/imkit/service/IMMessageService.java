/*
 * Abstract base for an app's message service. Callers start it with one of four action strings
 * plus a MessageItem or a status string under the extra key "IMMessage", and onStartCommand
 * dispatches to the matching hook. The message, click and status actions go straight to the
 * abstract callbacks that a subclass implements. The notify action instead passes through the
 * overridable sendNotice, getNotifyContent and isNewNotify hooks before IMMessageNotifyManager
 * shows the notification.
 */
package com.ixrelor.imkit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageInfoEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageNotifyManager;

/**
 * IMMessageService 用于在<br>
 * Android程序后台 用于在后台获取消息，设置提示音乐/震动<br>
 * Android程序点击通知栏之后进入程序<br>
 */
public abstract class IMMessageService extends Service {
    /**
     * The four actions recognised by onStartCommand; any other action, or a null intent, does
     * nothing.
     */
    public static final String ACTION_ON_MESSAGE = "com.ixrelor.imkit.service.action_on_message";
    public static final String ACTION_ON_NOTIFY_CLICK = "com.ixrelor.imkit.service.action_on_notify_click";
    public static final String ACTION_ON_STATUS_CHANGED = "com.ixrelor.imkit.service.action_on_status_changed";
    public static final String ACTION_ON_NOTIFY = "com.ixrelor.imkit.service.action_on_notify";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_ON_MESSAGE.equals(action)) {
                MessageItem item = intent.getParcelableExtra("IMMessage");
                onMessage(item);
            } else if (ACTION_ON_NOTIFY_CLICK.equals(action)) {
                MessageItem item = intent.getParcelableExtra("IMMessage");
                onNotifyClick(item);
            } else if (ACTION_ON_STATUS_CHANGED.equals(action)) {
                String status = intent.getStringExtra("IMMessage");
                onStatusChanged(status);
            } else if (ACTION_ON_NOTIFY.equals(action)) {
                MessageItem item = intent.getParcelableExtra("IMMessage");
                // A notification is shown only if sendNotice allows it and getNotifyContent
                // returns non-null text; otherwise the intent is dropped silently.
                if (sendNotice(item)) {
                    String content = getNotifyContent(item);
                    if (content != null) {
                        int id;
                        if (isNewNotify(item)) {
                            // The cast truncates the millisecond clock to an int, so the id may be
                            // negative; adding a random 0 to 99 makes two ids taken in the same
                            // millisecond likely to differ.
                            id = (int) System.currentTimeMillis() + (int) (Math.random() * 100);
                            IMMessageNotifyManager.getInstance().showMessageNotify(content, id, item);
                        } else {
                            // With -1 the manager is left to choose the id itself instead of
                            // receiving a fresh one.
                            IMMessageNotifyManager.getInstance().showMessageNotify(content, -1, item);
                        }
                    }
                }
            }
        }
        // Returns the default start mode of Service rather than a fixed constant.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 是否发送通知
     */
    public boolean sendNotice(MessageItem item) {
        // By default every message goes on to notification; subclasses override this to suppress
        // some of them.
        return true;
    }

    /***
     * 获取通知文字内容
     */
    public String getNotifyContent(MessageItem item) {
        // Requires both item and its info entity to be non-null.
        MessageInfoEntity infoEntity = item.getInfoEntity();
        String sessionContent;
        // A non-empty alert text wins; an empty or null one falls back to the session text that
        // SessionDao builds from the message.
        if (infoEntity.getAlertContent() != null
                && !infoEntity.getAlertContent().isEmpty()) {
            sessionContent = infoEntity.getAlertContent();
        } else {
            sessionContent = SessionDao.getSessionContent(item);
        }
        // The sender's nickname is prefixed only when it is set and the sender login name is not a
        // group, giving for example "nick:hello".
        if (infoEntity.getNickName() != null && !SessionDao.isGroupMsg(item.getFromLoginName())) {
            sessionContent = infoEntity.getNickName() + ":" + sessionContent;
        }
        return sessionContent;
    }

    /**
     * 是否为新的通知（通知ID为最新）（若返回FALSE会根据消息相关信息覆盖之前的通知）
     */
    public boolean isNewNotify(MessageItem item) {
        // The default false makes every notification go out with id -1 rather than a fresh one.
        return false;
    }

    /**
     * 收到消息时的回调
     */
    public abstract void onMessage(MessageItem item);

    /**
     * 状态变化时的回调
     */
    public abstract void onStatusChanged(String status);

    /**
     * 通知栏信息被点击的回调
     */
    public abstract void onNotifyClick(MessageItem item);
}
