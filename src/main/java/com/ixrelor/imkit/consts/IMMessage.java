/*
 * Groups the integer and string constants for message direction, send state, read and mark flags,
 * and content type. Each group is followed by a source-only annotation meant for tagging fields or
 * parameters with that group. The annotations declare no allowed values, so nothing checks them.
 */
package com.ixrelor.imkit.consts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IMMessage {

    //消息类型
    public static final int TYPE_SEND = 0;
    public static final int TYPE_RECV = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgType {}

    //是否发送成功
    public static final int STATUS_SENDING = 0;
    /**
     * Success 1 and failure -1 are the sent values that MessageCallBack turns into IMBus codes 0
     * and -1.
     */
    public static final int STATUS_SEND_SUCCESS = 1;
    public static final int STATUS_SEND_FAILED = -1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SentStatus{}

    //是否已读
    public static final int UNREAD = 1;
    /**
     * The read flag is inverted: 1 means unread and 0 means read.
     */
    public static final int IS_READ = 0;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReadStatus {}

    //是否star
    public static final int IS_MARK = 1;
    public static final int NOT_MARK = 0;
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkStatus{}

    //命令
    public static final String EVENT = "Event";
    public static final String ALERT = "Alert";
    public static final String TEXT = "Text";
    public static final String IMAGE = "Image";
    public static final String AUDIO = "Audio";
    public static final String FILE = "File";
    public static final String VOIP = "Voip";
    public static final String NEWS = "News";
    public static final String VIDEO = "Video";
    public static final String MERGE_MESSAGE = "MergeMessage";
    public static final String RESEND = "ReSend";
    /**
     * This nested annotation shares its name with the consts.CmdType enum, so outside this class
     * it must be written IMMessage.CmdType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CmdType{}
}
