/*
 * Posts two archivesAssessmentService requests for ward rounds: the months that have rounds, and
 * the rounds of one given month. Both put userId (and month) in a ParamsTool and post through a
 * new NetManager bound to the caller's listener, which receives the response.
 */
package com.lorletor.user.common.http;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;

public class RoundsHttpUtils {

    /**
     * 获取查房列表
     * @param listener
     * @param userId
     * @param month
     */
    public static void getWardsRoundByPage(HttpListener listener, String userId, String month){
        String url = UrlUtils.BASEURL + "module=archivesAssessmentService&method=getWardsRoundByPage";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // month is forwarded as an opaque string; its format is not checked here.
        params.addParams("month", month);
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 查询待查房月份列表查询
     */
    public static void getWardsRoundMonth(HttpListener listener,String userId) {
        String url = UrlUtils.BASEURL + "module=archivesAssessmentService&method=getWardsRoundMonth";
        ParamsTool params = new ParamsTool();
        // Only userId is sent.
        params.addParams("userId", userId);
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }


}
