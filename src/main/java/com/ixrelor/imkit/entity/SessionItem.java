/*
 * A session row scoped to the local uid, also passed between components as a Parcelable.
 * creatSessionItem looks up the stored row through SessionDao, falls back to a new in-memory item,
 * and then makes sure the extension is not null by taking it from GroupInfoDao or using "{}".
 * getLastMsg asks MessageDao for the peer's newest message on every call instead of caching it.
 * drafts is transient and not parceled, so it lives only on the instance it was set on.
 */
package com.ixrelor.imkit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.SessionDao;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 会话: 与一个人(或群)的聊天, 数据库中一行(userName 为本机登录的uid).
 * 昵称和 extension 来自对方的 GroupInfo, 内容/类型/时间来自最后一条消息.
 */
public class SessionItem extends DataSupport implements Parcelable {

    private String userName;
    private String oppositeName;
    private String nickName;
    private String content;
    private String lastMsgType;
    private long time;
    private int unread;
    private String tag;
    private String extension;
    private int stick;
    private int muteNotification;
    private boolean hasAtMe;
    /**
     * Transient and skipped by writeToParcel, so a parceled copy has no drafts.
     */
    private transient Drafts drafts;

    public SessionItem() {
    }

    /**
     * 取本地已有的会话, 没有时新建一个只有对方ID的会话
     */
    public static SessionItem creatSessionItem(String oppositeName) {
        // The lookup is scoped to the current uid by SessionDao.exist.
        SessionItem item = SessionDao.getInstance().exist(oppositeName);
        if (item == null) {
            // The new item is not saved here, and its userName stays null until a caller sets it.
            item = new SessionItem();
            item.setOppositeName(oppositeName);
        }
        // A stored session that already has a non-null extension keeps it, even if GroupInfo holds
        // other data.
        if (item.getExtension() == null) {
            // 对方的资料(/api/session)还没取到: 用本地已有的, 没有时为空的 extension
            GroupInfo info = GroupInfoDao.getInstance().getGroupInfo(oppositeName);
            // Example: with no stored session and no GroupInfo the extension becomes "{}"; with a
            // GroupInfo whose extension is {"a":1}, that text is copied. The "{}" fallback means
            // later parsing of the extension never starts from null.
            item.setExtension(info != null && info.getExtension() != null ? info.getExtension() : "{}");
        }
        return item;
    }

    /**
     * 本地最新的一条消息
     */
    public MessageItem getLastMsg() {
        // Offset 0 and count 1 on the descending list pick the newest message; an empty list gives
        // null.
        List<MessageItem> list = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOppositeName() {
        return oppositeName;
    }

    public void setOppositeName(String oppositeName) {
        this.oppositeName = oppositeName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastMsgType() {
        return lastMsgType;
    }

    public void setLastMsgType(String lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getStick() {
        return stick;
    }

    public int getMuteNotification() {
        return muteNotification;
    }

    public boolean isHasAtMe() {
        return hasAtMe;
    }

    public void setHasAtMe(boolean hasAtMe) {
        this.hasAtMe = hasAtMe;
    }

    public Drafts getDrafts() {
        return drafts;
    }

    public boolean isHasDrafts() {
        // True whenever a Drafts object is attached, even if its text is empty.
        return drafts != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel field for field: 12 values, with drafts left out.
        dest.writeString(userName);
        dest.writeString(oppositeName);
        dest.writeString(nickName);
        dest.writeString(content);
        dest.writeString(lastMsgType);
        dest.writeLong(time);
        dest.writeInt(unread);
        dest.writeString(tag);
        dest.writeString(extension);
        dest.writeInt(stick);
        dest.writeInt(muteNotification);
        // hasAtMe travels as 1 or 0 and reads back as true only for 1.
        dest.writeInt(hasAtMe ? 1 : 0);
    }

    public static final Creator<SessionItem> CREATOR = new Creator<SessionItem>() {
        @Override
        public SessionItem createFromParcel(Parcel in) {
            SessionItem item = new SessionItem();
            item.userName = in.readString();
            item.oppositeName = in.readString();
            item.nickName = in.readString();
            item.content = in.readString();
            item.lastMsgType = in.readString();
            item.time = in.readLong();
            item.unread = in.readInt();
            item.tag = in.readString();
            item.extension = in.readString();
            item.stick = in.readInt();
            item.muteNotification = in.readInt();
            item.hasAtMe = in.readInt() == 1;
            return item;
        }

        @Override
        public SessionItem[] newArray(int size) {
            // Only allocates the array; its elements stay null.
            return new SessionItem[size];
        }
    };
}
