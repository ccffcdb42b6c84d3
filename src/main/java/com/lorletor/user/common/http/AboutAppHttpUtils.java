/*
 * Records one use of an app feature by posting the function code, the signed-in user's id and the
 * use time to the action statistics endpoint, with no listener attached for the response.
 */
package com.lorletor.user.common.http;

import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;

public class AboutAppHttpUtils {

    /**
     * 正常使用点击统计
     *
     * @param funcCode   功能代码
     * @param actionTime 功能使用时间
     */
    public static void statisticsAction(String funcCode, String actionTime) {

        String url = UrlUtils.BASEURL + "module=actionStatService&method=addActionStat";
        ParamsTool params = new ParamsTool();
        UserInfo userinfo = UserInfoManager.getUserInfo();
        // Without user info or its user the method returns silently and sends nothing.
        if (userinfo != null && userinfo.user != null) {
            params.addParams("funcName", funcCode);
            params.addParams("userId", "" + userinfo.user.userId);
            params.addParams("actionTime", actionTime);
            new NetManager().post(url, params.getParamString());
        }
    }
}
