/*
 * Sets up and starts the data collector for the logged-in user: it points the collector at the
 * action-stats endpoint, attaches JSON parameters that identify the user and device, sets the
 * submit mode and batch count, then starts the collector. When no user is stored, nothing is
 * configured or started.
 */
package com.lorletor.user.common.util;

import android.content.Context;

import com.lorletor.user.model.UserInfo;
import com.talbetix.datacollector.CollectorManager;
import com.talbetix.datacollector.base.CollectSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStarter
{
    public static void reportUserActions(Context context)
    {

        UserInfo userInfo = UserInfoManager.getUserInfo();

        if (userInfo != null && userInfo.user != null)
        {

            // The shared setting must be filled in before startWork below, which starts collection
            // with it.
            CollectSetting setting = CollectorManager.getSetting();

            // 服务端地址
            setting.setServiceAddress(ApiConfig.baseUrl + "module=actionStatService&method=addCollectActionStats");

            // 自定义参数.json
            JSONObject userDefined = new JSONObject();

            try
            {
                userDefined.put("calltype", "2");
                userDefined.put("orgGroupCode", "ALL");
                // Appending to "" stores userId as a string whatever its type.
                userDefined.put("userId", "" + userInfo.user.userId);
                userDefined.put("userMark", DeviceInfo.getDeviceId3());
            }
            catch (JSONException e)
            {
                // If a put fails, the later keys are skipped but the partly filled object is still
                // applied.
                e.printStackTrace();
            }
            setting.setUserDefinedParams(userDefined);

            // 提交方式
            setting.setSubmitType(1);
            // 提交频次
            setting.setSubmitCount(100);
            // 启动采集服务
            CollectorManager.getInstance().startWork(context);
        }
    }
}
