/*
 * A singleton Handler bound to the main looper. The notify* methods may be called from any thread;
 * they queue a Message, and handleMessage runs later on the main thread. There it forwards status
 * changes and new messages to the configured message service and dispatches every message kind to
 * the listeners held by IMMessageManager. When RxJava is enabled, each notify method also
 * publishes right away on IMBus with a (type, code) pair on the caller's thread, ahead of the
 * listener dispatch.
 */
package com.ixrelor.imkit.callback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.consts.Command;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.rxjava.IMBus;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

public class MessageCallBack extends Handler {

    /**
     * Created lazily by getInstance with the application's main looper.
     */
    private static MessageCallBack instance;
    private static final int CALLBACK_STATUS = 0;//状态变更
    private static final int CALLBACK_MESSAGE = 1;//新消息
    private static final int CALLBACK_SECTION = 2;//会话变更
    private static final int CALLBACK_MSG_STATUS = 3;//消息状态改变
    private static final int CALLBACK_FILE_UPLOAD_PROGRESS = 4;//文件上传进度
    /**
     * handleMessage answers this kind by reloading sessions through notifySession rather than
     * calling listeners directly.
     */
    private static final int MSEEAGE_NOTIFY_SESSION = 5;//获取本地会话列表

    /**
     * Overwritten on every handleMessage call. When it is null or empty, no listener dispatch
     * happens, though the service intent is still sent.
     */
    private List<OnIMMessageListener> listenerList = null;

    public MessageCallBack(Looper mainLooper) {
        super(mainLooper);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MessageCallBack getInstance() {
        if (instance == null) {
            instance = new MessageCallBack(IMKitApplication.getContext().getMainLooper());
        }
        return instance;
    }

    @Override
    public void handleMessage(Message message) {
        // Only the status and new-message kinds get an action and extra. For the other kinds the
        // service is still started with an intent that carries neither.
        Class<?> messageService = IMUtil.getInstance().getMessageService();
        if (messageService != null) {
            Intent intent = new Intent(IMKitApplication.getContext(), messageService);
            if (message.what == CALLBACK_STATUS) {
                intent.putExtra("IMMessage", (String) message.obj);
                intent.setAction("com.ixrelor.imkit.service.action_on_status_changed");
            } else if (message.what == CALLBACK_MESSAGE) {
                intent.putExtra("IMMessage", (MessageItem) message.obj);
                intent.setAction("com.ixrelor.imkit.service.action_on_message");
            }
            IMKitApplication.getContext().startService(intent);
        }

        // Fetched fresh each time, so listener changes take effect from the next queued message.
        listenerList = IMMessageManager.getInstance().getOnIMMessageListener();
        if (listenerList != null && listenerList.size() > 0) {

            switch (message.what) {
                case CALLBACK_STATUS:
                    for (OnIMMessageListener listener : listenerList) {
                        listener.onStatusChanged((String) message.obj);
                    }
                    break;

                case CALLBACK_MESSAGE:
                    for (OnIMMessageListener listener : listenerList) {
                        listener.onMessage((MessageItem) message.obj);
                    }
                    break;

                case CALLBACK_MSG_STATUS:
                    for (OnIMMessageListener listener : listenerList) {
                        // arg1 carries the Command.CALLBACK_* event code set by
                        // notifyMessageStatus.
                        int eventType = message.arg1;
                        listener.onMessageCallBack((MessageItem) message.obj, eventType);
                    }
                    break;

                case CALLBACK_SECTION:
                    for (OnIMMessageListener listener : listenerList) {
                        listener.onSession((List<SessionItem>) message.obj);
                    }
                    break;

                case MSEEAGE_NOTIFY_SESSION:
                    // Reloads from the database and queues a CALLBACK_SECTION message, so
                    // listeners receive the list on a later pass.
                    notifySession();
                    break;

                case CALLBACK_FILE_UPLOAD_PROGRESS:
                    for (OnIMMessageListener listener : listenerList) {
                        int event = message.arg1;
                        int progress = message.arg2;
                        MessageItem messageItem = (MessageItem) message.obj;
                        // The progress from arg2 is written into the shared MessageItem before
                        // each listener sees it.
                        messageItem.setUploadProgress(progress);
                        listener.onMessageCallBack(messageItem, event);
                    }
                    break;
            }
        }
    }

    /**
     * 上层通过 IMMessageManager的OnIMMessageListener接口来使用
     *
     * @param status status
     */
    public void notifyStatusChanged(String status) {

        // The message comes from the pool. sendMessage queues it for the main thread, while the
        // IMBus send below happens immediately on the calling thread.
        Message message = Message.obtain();
        message.what = CALLBACK_STATUS;
        message.obj = status;
        sendMessage(message);

        if (IMUtil.getInstance().isRxJavaEnable()) {
            // A null status throws here when RxJava is enabled. LOGIN_SUCCESS maps to 200,
            // LOGIN_OUT to 201 and LOGINING to 202. Other statuses such as LOGIN_KEEP reach only
            // the service and the listeners.
            if (status.equals(Command.LOGIN_SUCCESS)) {
                IMBus.getInstance().send(3, 200, null);
            } else if (status.equals(Command.LOGIN_OUT)) {
                IMBus.getInstance().send(3, 201, null);
            } else if (status.equals(Command.LOGINING)) {
                IMBus.getInstance().send(3, 202, null);
            }
        }
    }

    public void notifySessionListUpdate() {
        if (IMUtil.getInstance().isRxJavaEnable()) {
            // With RxJava on, only a type 4, code 301 event goes through debounceSend, and no list
            // is loaded here. Otherwise sessions are reloaded and dispatched at once.
            IMBus.getInstance().debounceSend(4, 301, null);
        } else {
            notifySession();
        }
    }

    public void notifySession() {

        TLog.d("notifySession!!");

        // Queries the DAO on the caller's thread. The same list object goes to the listeners and
        // to IMBus (type 2, code 100).
        List<SessionItem> sessionItems = SessionDao.getInstance().getList();

        Message message = Message.obtain();
        message.what = CALLBACK_SECTION;
        message.obj = sessionItems;
        sendMessage(message);

        if (IMUtil.getInstance().isRxJavaEnable()) {
            IMBus.getInstance().send(2, 100, sessionItems);
        }

    }

    public void notifyMessageReceived(MessageItem messageItem) {
        Message message = Message.obtain();
        message.what = CALLBACK_MESSAGE;
        message.obj = messageItem;
        sendMessage(message);

        if (IMUtil.getInstance().isRxJavaEnable()) {
            // New messages are published as type 1, code 11.
            IMBus.getInstance().send(1, 11, messageItem);
        }
    }

    public void notifyMessageStatus(MessageItem item, int event) {
        Message message = Message.obtain();
        message.what = CALLBACK_MSG_STATUS;
        message.obj = item;
        message.arg1 = event;
        sendMessage(message);

        if (IMUtil.getInstance().isRxJavaEnable()) {
            // Maps event codes to IMBus type 1 codes. A send status of 1 gives 0 and -1 gives -1,
            // while a still-sending item (0) publishes nothing. Upload progress gives -5, resent
            // push 23, mark 25, cancel mark 26, read 27, and resend/update events -10. Download
            // and upload success or failure codes reach only the listeners.
            switch (event) {

                case Command.CALLBACK_SEND_STATUS://消息发送成功或失败
                    if (item.getSent() == 1) {//发送状态成功
                        IMBus.getInstance().send(1, 0, item);
                    } else if (item.getSent() == -1) {//消息发送失败
                        IMBus.getInstance().send(1, -1, item);
                    }
                    break;

                case Command.CALLBACK_UPLOAD_PROGRESS:
                    IMBus.getInstance().send(1, -5, item);
                    break;

                case Command.CALLBACK_RESENT_PUSH:
                    IMBus.getInstance().send(1, 23, item);
                    break;

                case Command.CALLBACK_MARK:
                    IMBus.getInstance().send(1, 25, item);
                    break;

                case Command.CALLBACK_CANCEL_MARK:
                    IMBus.getInstance().send(1, 26, item);
                    break;

                case Command.CALLBACK_READ:
                    IMBus.getInstance().send(1, 27, item);
                    break;

                case Command.CALLBACK_RESENT_EVENT://重发事件
                case Command.CALLBACK_UPDATE_APP_EVENT:
                    IMBus.getInstance().send(1, -10, item);
                    break;
            }
        }
    }
}
