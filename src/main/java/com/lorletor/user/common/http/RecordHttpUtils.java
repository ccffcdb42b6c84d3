/*
 * Posts two recipeService requests for a user: the list of recipe months, and the recipes of one
 * given month. Each builds its URL from UrlUtils.BASEURL, adds userId (and month) to a ParamsTool
 * and posts it through a new NetManager tied to the listener, so results arrive asynchronously.
 */
package com.lorletor.user.common.http;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;

public class RecordHttpUtils {

    /**
     * 根据月份获取列表
     * @param listener
     * @param userId
     * @param month
     */
    public static void getUserRecipeByMonth(HttpListener listener, String userId, String month){
        String url = UrlUtils.BASEURL + "module=recipeService&method=getUserRecipeByMonth";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // month is forwarded as an opaque string; its format is not checked here.
        params.addParams("month", month);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取月份列表
     * @param listener
     * @param userId
     */
    public static void getUserRecipeMonths(HttpListener listener,String userId) {
        String url = UrlUtils.BASEURL + "module=recipeService&method=getUserRecipeMonths";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        // Only userId is sent.
        params.addParams("userId", userId);
        loginManager.post(url, params.getParamString());
    }
}
