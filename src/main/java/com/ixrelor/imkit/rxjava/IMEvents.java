/*
 * Message object carried on IMBus: type is the category that toObserverable filters on, code says
 * what happened, content carries a payload of generic type T, and arg1 holds an extra integer. The
 * int constants fall into event types and event codes. The two IntDef annotations let lint check
 * that only these values are used where EventType or EventCode is applied, and with SOURCE
 * retention they leave nothing at runtime.
 */
package com.ixrelor.imkit.rxjava;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IMEvents<T> {

    /**
     * Compared by IMBus.toObserverable to route the event; expected to be one of the TYPE_
     * constants.
     */
    public int type;
    /**
     * One of the CODE_ constants; all codes have distinct values and are not tied to a type, so
     * consumers such as MsgRevAction can switch on code alone.
     */
    public int code;
    public int arg1;
    /**
     * Payload of the event; IMBus passes it through untouched, and each receiver casts it
     * according to the code.
     */
    public T content;
    /**
     * 事件类型
     */
    @EventType
    public static final int
            /**消息*/
            TYPE_MSG = 1,
            /**会话*/
            TYPE_SESSION = 2,
            /**状态*/
            TYPE_STATUS = 3,
            /**更新*/
            TYPE_IM = 4;

    /**
     * 事件码
     */
    @EventCode
    public static final int
            /**
             * 消息发送失败
             */
            CODE_MSG_SEND_FAILED = -1,
    /**消息发送成功*/
    CODE_MSG_SEND_SUCCESS = 0,
    /**
     * 更新消息文件下载URL
     */
    CODE_MSG_UPDATE = -10,
    /**消息上传*/
    CODE_MSG_UPLOAD = -5,
    /**
     * 收到消息
     */
    CODE_MSG_RECEIVE = 11,
    /**
     * 阅后即焚消息标记消耗(结束阅读消息)
     */
    CODE_MSG_MARK = 25,
    /**
     * 撤销阅后即焚消息消耗(开始阅读消息)
     */
    CODE_MSG_CANCEL_MARK = 26,
    /**
     * 消息已读（自己 或 对方）
     */
    CODE_MSG_READ = 27,
    /**
     * 消息被撤回
     */
    CODE_MSG_WITHDRAW = 23,
    /**
     * 消息有更新（如有消息删除记录）
     */
    CODE_SESSION_UPDATE = 100,
    /**
     * 正在加载会话
     */
    CODE_SESSION_LOAD_START = 101,
    /**
     * 会话加载结束
     */
    CODE_SESSION_LOAD_END = 102,
    /**
     * 登陆成功
     */
    CODE_STATUS_LOGIN_SUCCESS = 200,
    /**
     * 登陆中
     */
    CODE_STATUS_LONGINING = 202,
    /**
     * 已登出
     */
    CODE_STATUS_LOGOUT = 201,
    /**
     * 收到消息（服务中原始消息）
     */
    CODE_IM_MSG_REV = 300,
    /**
     * 重新更新会话
     */
    CODE_IM_SESSION_UPDATE = 301;

    /**
     * Limits EventType-annotated ints to the four TYPE_ values; a stray literal is only flagged by
     * lint and is not rejected at runtime.
     */
    @IntDef({TYPE_MSG, TYPE_SESSION, TYPE_STATUS, TYPE_IM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {

    }

    /**
     * Lists every CODE_ value, so a new code must be added here as well or lint will flag its
     * uses.
     */
    @IntDef({
            CODE_MSG_SEND_FAILED,//消息发送失败
            CODE_MSG_SEND_SUCCESS,//消息发送成功
            CODE_MSG_UPLOAD, //消息上传
            CODE_MSG_UPDATE,//消息更新（更新URL）
            CODE_MSG_RECEIVE,//收到消息
            CODE_MSG_MARK,//标记消耗
            CODE_MSG_CANCEL_MARK,//取消消耗
            CODE_MSG_READ,//消息已读
            CODE_MSG_WITHDRAW,//消息被撤回
            CODE_SESSION_UPDATE,//更新会话
            CODE_SESSION_LOAD_START,//开始加载
            CODE_SESSION_LOAD_END,//加载结束
            CODE_STATUS_LOGIN_SUCCESS,//登陆成功
            CODE_STATUS_LOGOUT,//注销
            CODE_STATUS_LONGINING,//正在登陆
            CODE_IM_MSG_REV,//收到原始服务通知
            CODE_IM_SESSION_UPDATE//更新会话
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCode {

    }
}
