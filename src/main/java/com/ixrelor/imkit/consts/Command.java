/*
 * Holds the shared command strings and integer codes. MessageCallBack compares connection status
 * strings with the login constants and switches message-status events on the CALLBACK_* codes.
 */
package com.ixrelor.imkit.consts;

public class Command {

    // send cmd
    public static final String LOGIN = "Login";
    public static final String LOGIN_OUT = "LoginOut";
    public static final String LOGIN_SUCCESS = "LoginIn";
    public static final String LOGIN_KEEP = "LoginKeep";//会话保持即重连之后
    public static final String LOGINING = "Logining";//重连中

    public static final String CMD = "Cmd";
    public static final String REV = "Rev";

    public static final int NOTIFICATION_NORMAL = 0;//正常推送
    /**
     * The values are not in declaration order: no-notify is 1 and receive-only is 2.
     */
    public static final int NOTIFICATION_RECEIVE_ONLY = 2;//静默推送
    public static final int NOTIFICATION_NO_NOTIFY = 1;//不推送

    public static final int CALLBACK_SEND_STATUS = 1;
    public static final int CALLBACK_RESENT_PUSH = 2;
    public static final int CALLBACK_MARK = 3;
    public static final int CALLBACK_CANCEL_MARK = 4;
    public static final int CALLBACK_READ = 5;
    public static final int CALLBACK_DOWNLOAD_FINISH = 6;
    public static final int CALLBACK_DOWNLOAD_FAILED = 7;
    public static final int CALLBACK_RESENT_EVENT = 10;//重发事件
    public static final int CALLBACK_UPDATE_APP_EVENT = 11;//软更

    /**
     * Upload codes are negative and separate from the positive event codes. -1 here means upload
     * success, unlike IMMessage.STATUS_SEND_FAILED, which is also -1.
     */
    public static final int CALLBACK_UPLOAD_FAILED = -2;//上传失败
    public static final int CALLBACK_UPLOAD_SUCCESS = -1;//上传成功
    public static final int CALLBACK_UPLOAD_PROGRESS = -3;//上传文件进度

}
