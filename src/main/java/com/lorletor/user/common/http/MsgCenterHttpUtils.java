/*
 * Sends message-center requests to the userService module: paging, marking a message read,
 * deleting one or all messages, and fetching one message's detail. Each method builds the URL from
 * UrlUtils.BASEURL plus a module/method query, fills a ParamsTool, and posts it through a new
 * NetManager bound to the caller's listener. The response comes back through that listener, not as
 * a return value.
 */
package com.lorletor.user.common.http;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;

import org.json.JSONArray;

/**
 * 消息接口
 */
public class MsgCenterHttpUtils {

    /**
     * 获取消息列表
     * @param msgTypeCode 消息类型code
     * @param startRow 消息的起始行
     * @param rows 消息的条数
     */
    public static void getMsgByPage(HttpListener listener, String[] msgTypeCode, int startRow, int rows){
        // userId comes from UserInfoManager, not from a parameter; with no logged-in user it is
        // sent as "". A null msgTypeCode sends an empty array. A negative startRow such as -5 is
        // raised to 0, while rows is sent unchecked.
        String url = UrlUtils.BASEURL + "module=userService&method=getMsgByPage";
        UserInfo userInfo = UserInfoManager.getUserInfo();
        ParamsTool params = new ParamsTool();
        if(userInfo != null && userInfo.user != null) {
            params.addParams("userId", userInfo.user.userId + "");
        }else{
            params.addParams("userId", "");
        }
        JSONArray array = new JSONArray();
        if(null != msgTypeCode){
            for (String code : msgTypeCode) {
                array.put(code);
            }
        }

        if (startRow < 0)
            startRow = 0;
        params.addParams("msgTypeCode", array);
        params.addParams("startRow", startRow);
        params.addParams("rows", rows);
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }


    /**
     * 设置消息已读
     * @param msgId
     */
    public static void setMsgRead(HttpListener listener, String msgId) {
        String url = UrlUtils.BASEURL + "module=userService&method=setMsgRead";
        ParamsTool params = new ParamsTool();
        params.addParams("msgId", msgId);
        NetManager loginManager = new NetManager(listener);
        // setMsgRead is the only method here that passes NetManager.PORT_1 to post.
        loginManager.post(url, params.getParamString(), NetManager.PORT_1);
    }

    /**
     * 删除单个消息
     * @param msgId 消息Id
     */
    public static void delMsg(HttpListener listener, String msgId) {
        // delMsg and delAllMsg post to the same deleteMsg method. They differ only in sending
        // msgId or userId.
        String url = UrlUtils.BASEURL + "module=userService&method=deleteMsg";
        ParamsTool params = new ParamsTool();
        params.addParams("msgId", msgId);
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 删除所有消息
     */
    public static void delAllMsg(HttpListener listener, int userId) {
        String url = UrlUtils.BASEURL + "module=userService&method=deleteMsg";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId + "");
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }


    /**
     * 根据msgId获取消息详情
     * @param msgId
     *
     */
    public static void getMsgInfoDetail(HttpListener listener, String msgId){
        String url = UrlUtils.BASEURL + "module=userService&method=getMsgDetById";
        ParamsTool params = new ParamsTool();
        // msgId + "" turns a null msgId into the string "null" instead of leaving it null.
        params.addParams("msgId", msgId+"");
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

}
