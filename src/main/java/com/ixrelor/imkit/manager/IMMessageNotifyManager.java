/*
 * Builds and posts status-bar notifications for incoming messages and decides whether a message
 * should notify at all. Title, icons and remind mode live in fields and are also saved through
 * IMUtil; each getter reloads its value from storage while the field is still null or 0, so the
 * settings survive a restart. A separate on/off switch is saved in KeyValueDao and defaults to on.
 * showMessageNotify posts only once a title and icon are configured and the switch is on, while
 * the static checkIsNotify filters messages by mute, group receive mode and alert list.
 */
package com.ixrelor.imkit.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.broadcast.MessageNotifyReceiver;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.IMUtil;

import java.util.List;

public class IMMessageNotifyManager {
    private static volatile IMMessageNotifyManager instance;

    private IMMessageNotifyManager() {}

    public static IMMessageNotifyManager getInstance(){
        if (instance == null) {
            synchronized (IMMessageNotifyManager.class) {
                if (instance == null) {
                    instance = new IMMessageNotifyManager();
                }
            }
        }
        return instance;
    }

    //消息提醒方式
    /**
     * 响铃并震动
     */
    public static final int NOTIFY = 1;
    /**
     * 响铃
     */
    public static final int VOICE = 2;
    /**
     * 震动
     */
    public static final int VIBRATION = 3;
    /**
     * 静音
     */
    public static final int SILENCE = 4;

    /**
     * Extra key under which the MessageItem is put into both the broadcast intent and the service
     * intent.
     */
    public static final String EXTRA = "IMMessage";
    /**
     * Passing this as notifyId makes showMessageNotify derive the id from the sender's login name.
     */
    public static final int NORMAL_NOTIFY_ID = -1;
    /**
     * A value of 0 or null in these fields means not yet loaded, so the getters read them back
     * from storage.
     */
    private int iconId;
    private int iconSmallId;
    private String title;
    private int remindMode;
    /**
     * Boxed so null can mean the switch has not been read from storage yet.
     */
    private Boolean isNotify;

    /**
     * 设置消息通知提醒方式
     * @param remindMode
     * @see #NOTIFY
     * @see #VOICE
     * @see #VIBRATION
     * @see #SILENCE
     */
    public void setNotifyRemindMode(int remindMode){
        this.remindMode = remindMode;
        IMUtil.getInstance().saveValue("key_notify_mode",remindMode);
    }

    /**
     * 设置消息通知配置
     * @param title 通知栏标题
     * @param iconId 图标
     * @param iconSmallId 小图标,sdk>=21 时有用
     */
    public void setNotifyConfig(String title,@DrawableRes int  iconId,@DrawableRes int iconSmallId){
        // This three-argument form always resets the remind mode to NOTIFY, overwriting any
        // earlier setNotifyRemindMode choice.
        this.title = title;
        this.iconId = iconId;
        this.iconSmallId = iconSmallId;
        this.remindMode = NOTIFY;
        IMUtil.getInstance().saveValue("key_notify_title",title);
        IMUtil.getInstance().saveValue("key_notify_icon_id",iconId);
        IMUtil.getInstance().saveValue("key_notify_mode",this.remindMode);
        IMUtil.getInstance().saveValue("key_notify_small_icon_id",iconSmallId);
    }

    /**
     * Uses the same drawable for both the large and the small icon.
     */
    public void setNotifyConfig(String title,@DrawableRes int iconId){
        setNotifyConfig(title,iconId,iconId);
    }

    public void setNotifyConfig(String title,@DrawableRes int  iconId,@DrawableRes int iconSmallId,int remindMode){
        this.title = title;
        this.iconId = iconId;
        this.iconSmallId = iconSmallId;
        this.remindMode = remindMode;
        IMUtil.getInstance().saveValue("key_notify_title",title);
        IMUtil.getInstance().saveValue("key_notify_icon_id",iconId);
        IMUtil.getInstance().saveValue("key_notify_mode",remindMode);
        IMUtil.getInstance().saveValue("key_notify_small_icon_id",iconSmallId);
    }

    public void startNotify(){
        // Updates the field as well as the stored flag, so isNotify does not reread storage
        // afterwards.
        isNotify = true;
        KeyValueDao.getInstance().put("key_notify_checkbox",true);
    }

    public void cancelNotify(){
        isNotify = false;
        KeyValueDao.getInstance().put("key_notify_checkbox",false);
    }

    private String getTitle() {
        if (title == null)
            title = IMUtil.getInstance().getStringValue("key_notify_title");
        return title;
    }

    private int getIconId() {
        // If the stored value is also 0, the field stays 0 and storage is read again on every
        // call.
        if (iconId == 0)
            iconId = IMUtil.getInstance().getIntVaule("key_notify_icon_id");
        return iconId;
    }

    private int getIconSmallId(){
        if (iconSmallId == 0)
            iconSmallId = IMUtil.getInstance().getIntVaule("key_notify_small_icon_id");
        return iconSmallId;
    }
    private int getRemindMode(){
        if (remindMode == 0)
            remindMode = IMUtil.getInstance().getIntVaule("key_notify_mode");
        return remindMode;
    }

    /**
     * Falls back from the field to the stored flag and then to true, so notifications are on until
     * cancelNotify is called.
     */
    public boolean isNotify(){
        if (isNotify == null)
            isNotify = KeyValueDao.getInstance().findBoolean("key_notify_checkbox");
        if (isNotify == null)
            isNotify = true;
        return isNotify;
    }

    public  void showMessageNotify(String msg, int notifyId, MessageItem data){
        // Returns quietly, with no notification, when title or icon is not configured, the text is
        // null or notifications are switched off.
        if (getTitle() == null || getIconId() == 0) return;
        if (msg == null) return;
        if (!isNotify()) return;
        // 同一会话的通知共用一个ID, 新的替换旧的
        if (notifyId == NORMAL_NOTIFY_ID) notifyId = data.getFromLoginName().hashCode();
        NotificationManager mManager = (NotificationManager) IMKitApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(IMKitApplication.getContext(), MessageNotifyReceiver.class);
        intent.putExtra(EXTRA,data);
        // The request code is the notify id and FLAG_UPDATE_CURRENT replaces the extras of a
        // pending intent with the same code, so tapping a conversation's notification delivers its
        // newest message.
        PendingIntent pi = PendingIntent.getBroadcast(IMKitApplication.getContext(),notifyId,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(IMKitApplication.getContext());
        builder.setContentTitle((getTitle()))
                .setContentText((msg))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setSmallIcon(getIconId())
                .setLargeIcon(BitmapFactory.decodeResource(IMKitApplication.getContext().getResources(), getIconId()));
        // On API 21 and above the small icon switches to iconSmallId and a high-priority
        // full-screen intent built from an empty Intent is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(getIconSmallId());
            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getBroadcast(IMKitApplication.getContext(), notifyId, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setFullScreenIntent(contentIntent,true);
        }
        Notification m = builder.build();

        // Unknown modes, including 0 when nothing is stored, fall back to sound, vibration and
        // lights; VIBRATION drops the default vibration for a pattern of 0 ms wait, 1000 ms
        // vibrate and 1000 ms pause, and SILENCE adds lights only.
        switch (getRemindMode()){
            case NOTIFY:
                m.defaults |= Notification.DEFAULT_ALL;
                break;
            case VOICE:
                m.defaults |= Notification.DEFAULT_SOUND;
                break;
            case VIBRATION:
                m.defaults &= ~Notification.DEFAULT_VIBRATE;
                m.vibrate = new long[] { 0, 1000, 1000};
                break;
            case SILENCE:
                m.defaults |= Notification.DEFAULT_LIGHTS;
                break;
            default:
                m.defaults |= Notification.DEFAULT_ALL;
                break;
        }
        m.flags |= Notification.FLAG_SHOW_LIGHTS;
        m.flags |= Notification.FLAG_AUTO_CANCEL;
        mManager.notify(notifyId, m);
    }

    public void sendNotice(MessageItem item){
        // Does nothing unless a service class was registered through
        // IMMessageManager.registService; otherwise it starts that service with the notify action
        // and the item as an extra.
        Class cls = IMUtil.getInstance().getMessageService();
        if (cls != null) {
            Intent messageIntent = new Intent(IMKitApplication.getContext(), cls);
            messageIntent.putExtra(EXTRA,item);
            messageIntent.setAction("com.ixrelor.imkit.service.action_on_notify");
            IMKitApplication.getContext().startService(messageIntent);
        }
    }

    /**
     * 是否需要对消息进行通知
     * @param item
     * @return
     */
    public static boolean checkIsNotify(MessageItem item){
        // Messages marked at-me always notify and skip every check below.
        if (!item.isAtMe()){
            String opposite;
            // When cmd is 1 the conversation key is the sender, otherwise the recipient.
            if (item.getCmd() == 1){
                opposite = item.getFromLoginName();
            }else{
                opposite = item.getToLoginName();
            }
            // A conversation keyed by the user's own uid never notifies.
            if (opposite.equals(IMUtil.getInstance().getUid()))
                return false;
            SessionItem session = SessionDao.getInstance().exist(opposite);
            // Any nonzero mute flag on the session or receive mode on the group suppresses the
            // notification.
            if (session != null && session.getMuteNotification() != 0){
                return false;
            }

            GroupInfo groupInfo = GroupInfoDao.getInstance().getGroupInfo(opposite);
            if (groupInfo != null && groupInfo.getReceiveMode() != 0){
                return false;
            }
            List<String> usernames = item.getInfoEntity().getAlertUsers();
            // A non-empty alert list that lacks the own uid suppresses it, while a null or empty
            // list does not restrict; with alert users a and b and uid c the result is false.
            if (usernames != null && usernames.size() > 0 && !usernames.contains(IMUtil.getInstance().getUid()))
                return false;
        }
        return true;
    }
}
