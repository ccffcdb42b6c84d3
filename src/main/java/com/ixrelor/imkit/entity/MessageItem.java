/*
 * One message used in three ways: as a LitePal row, as JSON parsed through TTJSONUtil, and as a
 * Parcelable passed between components. content and info hold nested JSON decoded on demand:
 * content into the caller's type (ResendEntity, attachment content) and info into
 * MessageInfoEntity. The derived getters are marked serialize = false, so serializing an item
 * writes only its stored fields. The Parcel code writes and reads the same 22 values in one fixed
 * order.
 */
package com.ixrelor.imkit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixrelor.imkit.util.TTJSONUtil;

import org.litepal.crud.DataSupport;

/**
 * 一条IM消息: 数据库中的一行(userName 为本机登录的uid), 也是socket上收发的JSON.
 * cmd 0 为自己发出, 1 为收到; sent 0 发送中, 1 已送达, -1 失败; isRead 1 未读, 0 已读.
 */
public class MessageItem extends DataSupport implements Parcelable {

    /**
     * Both ids are kept; ResendEntity carries both to point at the message it replaces.
     */
    private long msgId;
    private long clientMsgId;
    private String appName;
    /**
     * The local account's uid, so rows for several logins can sit in one table.
     */
    private String userName;
    private String fromLoginName;
    private String toLoginName;
    private String content;
    private String type;
    /**
     * tag has a getter but no setter; it is filled only by parsing or by loading from the
     * database.
     */
    private String tag;
    private String info;
    private int cmd;
    private int sent;
    private int isRead;
    private int bookMark;
    private long createDate;
    private long modified;
    private boolean isAtMe;
    private boolean resendMsg;
    // 本地附件路径, 语音时长, 附件上传状态(0上传中 1成功 -1失败)
    private String fileName;
    private String timeText;
    private int actionSend;
    /**
     * Being transient and having no getter keeps it out of JSON output, but writeToParcel still
     * carries it.
     */
    private transient int uploadProgress;

    /**
     * CREATOR builds items through this no-argument constructor before filling each field.
     */
    public MessageItem() {
    }

    public static MessageItem createMessageItem(String json) {
        // Uses the same converter as getContentEntity, here for a whole message received as JSON.
        return TTJSONUtil.convertJsonToCommonObj(json, MessageItem.class);
    }

    /**
     * content(JSON) 转换为实体, 不能转换时返回null
     */
    public <T> T getContentEntity(Class<T> clazz) {
        // The class argument decides the resulting shape, and each call parses content again.
        return TTJSONUtil.convertJsonToCommonObj(content, clazz);
    }

    /**
     * info(JSON) 中的发送者信息; info 为空时返回一个空的实体
     */
    @JSONField(serialize = false)
    public MessageInfoEntity getInfoEntity() {
        // There are two fallbacks: a null info skips parsing, and a null parse result is replaced
        // by an empty entity, so callers never receive null. Example: info null gives an entity
        // whose getters all return null. serialize = false keeps this derived value from appearing
        // as an extra key when the item is written as JSON.
        MessageInfoEntity entity = info == null ? null : TTJSONUtil.convertJsonToCommonObj(info, MessageInfoEntity.class);
        return entity == null ? new MessageInfoEntity() : entity;
    }

    /**
     * ReSend 消息的 content
     */
    @JSONField(serialize = false)
    public ResendEntity getResendEntity() {
        // Only meaningful when the message type is ReSend; for other types content has a different
        // shape.
        return getContentEntity(ResendEntity.class);
    }

    /**
     * 发送者昵称, 取自 info
     */
    @JSONField(serialize = false)
    public String getNickName() {
        // Cannot hit a null entity because getInfoEntity never returns null, but the nickname
        // itself can still be null.
        return getInfoEntity().getNickName();
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(long clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFromLoginName() {
        return fromLoginName;
    }

    public void setFromLoginName(String fromLoginName) {
        this.fromLoginName = fromLoginName;
    }

    public String getToLoginName() {
        return toLoginName;
    }

    public void setToLoginName(String toLoginName) {
        this.toLoginName = toLoginName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getBookMark() {
        return bookMark;
    }

    public void setBookMark(int bookMark) {
        this.bookMark = bookMark;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public boolean isAtMe() {
        return isAtMe;
    }

    public void setAtMe(boolean atMe) {
        isAtMe = atMe;
    }

    public boolean isResendMsg() {
        return resendMsg;
    }

    public void setResendMsg(boolean resendMsg) {
        this.resendMsg = resendMsg;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getActionSend() {
        return actionSend;
    }

    public void setActionSend(int actionSend) {
        this.actionSend = actionSend;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel exactly; a new field has to go in at the same
        // position on both sides.
        dest.writeLong(msgId);
        dest.writeLong(clientMsgId);
        dest.writeString(appName);
        dest.writeString(userName);
        dest.writeString(fromLoginName);
        dest.writeString(toLoginName);
        dest.writeString(content);
        dest.writeString(type);
        dest.writeString(tag);
        dest.writeString(info);
        dest.writeInt(cmd);
        dest.writeInt(sent);
        dest.writeInt(isRead);
        dest.writeInt(bookMark);
        dest.writeLong(createDate);
        dest.writeLong(modified);
        // Booleans travel as ints, 1 for true and 0 for false.
        dest.writeInt(isAtMe ? 1 : 0);
        dest.writeInt(resendMsg ? 1 : 0);
        dest.writeString(fileName);
        dest.writeString(timeText);
        dest.writeInt(actionSend);
        dest.writeInt(uploadProgress);
    }

    public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel in) {
            MessageItem item = new MessageItem();
            item.msgId = in.readLong();
            item.clientMsgId = in.readLong();
            item.appName = in.readString();
            item.userName = in.readString();
            item.fromLoginName = in.readString();
            item.toLoginName = in.readString();
            item.content = in.readString();
            item.type = in.readString();
            item.tag = in.readString();
            item.info = in.readString();
            item.cmd = in.readInt();
            item.sent = in.readInt();
            item.isRead = in.readInt();
            item.bookMark = in.readInt();
            item.createDate = in.readLong();
            item.modified = in.readLong();
            // Any value other than 1 reads back as false.
            item.isAtMe = in.readInt() == 1;
            item.resendMsg = in.readInt() == 1;
            item.fileName = in.readString();
            item.timeText = in.readString();
            item.actionSend = in.readInt();
            // Read last, matching its last position in writeToParcel.
            item.uploadProgress = in.readInt();
            return item;
        }

        @Override
        public MessageItem[] newArray(int size) {
            // Only allocates the array; its elements stay null.
            return new MessageItem[size];
        }
    };
}
