/*
 * Front-end singleton for the IM kit that holds the save, connect, status and notify managers and
 * forwards app-level calls to them. Login posts credentials through the network API; a successful
 * result stores the user and token, starts the connection service and fires the session callback.
 * Outgoing messages are sent at once or, while connecting or offline, parked in the connect
 * manager's failed list, which is flushed on a background thread before the next direct send.
 * Session reads and listings first check that a "key_uid" value is stored and do nothing, or
 * return null, when it is missing.
 */
package com.ixrelor.imkit.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.application.AppStartListener;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.broadcast.NetworkChangeReceiver;
import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.LoginResultPOJO;
import com.ixrelor.imkit.service.IMMessageService;
import com.ixrelor.imkit.service.MainService;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class IMMessageManager extends BaseManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile IMMessageManager instance = null;
    /**
     * Holds at most one listener per concrete class name, enforced by setOnIMMessageListener.
     */
    private List<OnIMMessageListener> listenerList = null;

    private IMMessageSaveManager saveManager;
    private IMConnectManager connectManager;
    private IMMessageStatusManager messageStatusManager;
    private IMMessageNotifyManager notifyManager;

    /**
     * Sub-manager singletons are fetched once here; after reset() the next getInstance builds a
     * new facade that fetches them again.
     */
    private IMMessageManager() {
        listenerList = new ArrayList<>();
        saveManager = IMMessageSaveManager.getInstance();
        connectManager = IMConnectManager.getInstance();
        messageStatusManager = IMMessageStatusManager.getInstance();
        notifyManager = IMMessageNotifyManager.getInstance();
    }

    public static IMMessageManager getInstance() {
        if (instance == null) {
            synchronized (IMMessageManager.class) {
                if (instance == null) {
                    instance = new IMMessageManager();
                }
            }
        }

        return instance;
    }

    /**
     * Static and independent of the singleton: initializes LitePal, registers the activity
     * lifecycle listener and turns logging on under the tag "imkit".
     */
    public static void initialize(Application application){
        LitePal.initialize(application);
        application.registerActivityLifecycleCallbacks(new AppStartListener());
        TLog.init(true, "imkit");
    }

    @Override
    public void doOnStart() {
        // Only three sub-managers get the start hook; the notify manager has none.
        saveManager.doOnStart();
        connectManager.doOnStart();
        messageStatusManager.doOnStart();
    }

    @Override
    public void reset() {
        // Clears the singleton reference before resetting the sub-managers, so later getInstance
        // calls get a fresh facade.
        instance = null;
        saveManager.reset();
        connectManager.reset();
        messageStatusManager.reset();
    }

    /**
     * When already connected or connecting no request is sent, but notifySession still fires, so
     * callers get the session callback on both paths.
     */
    public void login(final String userName, String password) {
        ConnectStatus status = connectManager.getConnectStatus();
        if (status != ConnectStatus.CONNECTED && status != ConnectStatus.CONNECTING) {
            OnResponseListener listener = new OnResponseListener() {
                @Override
                public void onResponse(Object response, String msg, boolean status) {
                    LoginResultPOJO obj = TTJSONUtil.convertJsonToCommonObj(response.toString(),LoginResultPOJO.class);
                    // A failed login result is dropped without any callback or log.
                    if(obj.isResultSuccess()){
                        IMUtil.getInstance().saveUser(userName, obj.getUserToken());
                        startIM(IMKitApplication.getContext());
                        MessageCallBack.getInstance().notifySession();
                    }
                }

                @Override
                public boolean isDisable() {
                    return false;
                }
            };

            IMNewApi.getInstance().login(listener, userName, IMUtil.getInstance().getAppName(),
                    IMKitApplication.getDeviceUUID(), IMKitApplication.getDeviceName(),
                    IMKitApplication.getOS(), IMKitApplication.getOsVersion(),
                    IMKitApplication.getAppVersion(), password);
            TLog.d("login!!!!");
        } else {
            TLog.d("IM connect status is " + status.toString() + ",not login");
            MessageCallBack.getInstance().notifySession();
        }
    }

    /**
     * Resets the connection and IMUtil state first, then needs a stored "key_uid"; without it only
     * an error is logged and no service starts, otherwise MainService is started with
     * "action_connect".
     */
    public void startIM(Context mContext) {
        connectManager.reset();
        IMUtil.getInstance().resert();
        Object obj = IMUtil.getInstance().getStringValue("key_uid");
        if(obj == null){
            TLog.e("you must set IM uid first");
        }else{
            TLog.i("======START_IM=======").save(true);
            Intent messageService = new Intent(mContext, MainService.class);
            messageService.setAction("action_connect");
            mContext.startService(messageService);
        }
    }

    public void registService(Class<? extends IMMessageService> messageService) {
        IMUtil.getInstance().registService(messageService);
    }

    public void endIM() {
        TLog.i("======END_IM=======").save();
        connectManager.reset();
    }

    /**
     * A new listener replaces any registered listener of the same class name, so two instances of
     * one class leave only the latest, while listeners of different classes coexist.
     */
    public void setOnIMMessageListener(OnIMMessageListener listener) {
        if (listenerList != null && listener != null) {
            String id = listener.getClass().getName();
            for (int i = 0; i < listenerList.size(); i++) {
                if (listenerList.get(i).getClass().getName().equals(id)) {
                    listenerList.remove(i);
                    break;
                }
            }
            listenerList.add(listener);
        }
    }

    /**
     * Removal is by equals, unlike registration, which matches by class name.
     */
    public void removeOnIMMessageListener(OnIMMessageListener listener) {
        if (listenerList != null && listener != null) {
            if (listenerList.contains(listener))
                listenerList.remove(listener);
        }
    }

    /**
     * Returns the live list itself, so caller changes alter the registrations.
     */
    public List<OnIMMessageListener> getOnIMMessageListener() {
        return listenerList;
    }

    /**
     * While connecting or with no network the item is prepared and queued on the failed list for
     * later; otherwise queued failures are flushed first, then this item is sent.
     */
    public void sendMsg(MessageItem item) {
        if (connectManager.isConnecting() || !NetworkChangeReceiver.isNetworkConnected()) {
            TLog.d("im is connecting, msg will be send delay");
            connectManager.setupMessageItem(item);
            connectManager.getSendFailedMsg().add(item);

        } else {
            resendFailedMsg();
            connectManager.sendNewMsg(item);
        }
    }

    /**
     * Returns at once; a new thread feeds each item to the single-item sendMsg with a 100 ms
     * pause, so 10 items take about one second.
     */
    public void sendMsg(final List<MessageItem> list) {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                for (MessageItem item : list) {
                    sendMsg(item);
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Deletes the stored copy of the item before sending it again as a new message.
     */
    public void resendMsg(MessageItem item) {
        item.delete();
        connectManager.sendNewMsg(item);
    }

    public void resendFailedMsg() {
        List<MessageItem> list = connectManager.getSendFailedMsg();
        if (list == null || list.size() == 0) return;
        TLog.d("=============resendFailedMsg===============").save();
        // The thread works on a snapshot whose items are taken out of the shared failed list
        // before it starts, so a later call does not pick them up again.
        // Iterating the shared list while removing from it would throw
        // ConcurrentModificationException.
        final List<MessageItem> resendMsg = new ArrayList<>();
        // The lock only excludes other code that also synchronizes on this same list object.
        synchronized (list) {
            resendMsg.addAll(list);
            list.removeAll(resendMsg);
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                for (MessageItem item : resendMsg) {
                    list.remove(item);
                    connectManager.sendFailedMsg(item);
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    private void saveHistoryMessage(MessageItem item) {
        saveManager.saveHistoryMessage(item);
    }

    /**
     * Saves from the last element to the first, so for a list of three the order is index 2, 1,
     * then 0.
     */
    public void saveHistoryMessage(List<MessageItem> msgList) {
        for (int i = msgList.size() - 1; i >= 0; i--) {
            saveHistoryMessage(msgList.get(i));
        }
    }

    public void readMessageAndUpdateSession(String uid) {
        Object userObj = IMUtil.getInstance().getStringValue("key_uid");
        if (userObj != null)
            saveManager.readMessageAndUpdateSession(uid);
    }

    public boolean isSessionRead(String opposite) {
        return saveManager.isSessionRead(opposite);
    }

    public void readTagAndUpdateSession(String opposite) {
        saveManager.readTagAndUpdateSession(opposite);
    }

    public void readSessionList(List<String> uids) {
        saveManager.readSessionList(uids);
    }

    /**
     * The SessionItem carries only the opposite name, which the save manager uses to find the
     * session.
     */
    public void removeAtMe(String oppositeName) {
        Object userObj = IMUtil.getInstance().getStringValue("key_uid");
        if (userObj != null) {
            SessionItem item = new SessionItem();
            item.setOppositeName(oppositeName);
            saveManager.removeAtMe(item);
        }
    }

    /**
     * Returns null rather than an empty list when no uid is stored, so callers must check for
     * null.
     */
    public List<SessionItem> getSession() {
        Object userObj = IMUtil.getInstance().getStringValue("key_uid");
        if (userObj == null) {
            return null;
        }
        return SessionDao.getInstance().getList();
    }

    public ConnectStatus getConnectStatus() {
        return connectManager.getConnectStatus();
    }


    public void startNotify(){
        notifyManager.startNotify();
    }

    public void cancelNotify(){
        notifyManager.cancelNotify();
    }
}
