/*
 * Checks that RequestParams.buildRequest returns a JSON object holding only "param", which is
 * Base64 of the parameter JSON. The decoded parameters must carry the caller's fields and the
 * app's channel, platform code, version and report flag. They must also carry the logged-in user's
 * id and phone number, taken from UserInfoManager.
 */
package com.lorletor.user.common.util;

import static org.junit.Assert.assertEquals;

import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** 请求体是 {"param": Base64(参数json)}, 参数带上公共字段和登录用户 */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void buildRequestWrapsTheEncodedParamsWithDefaultsAndTheUser() throws Exception {
        UserInfo userInfo = new UserInfo();
        userInfo.user.userId = 42;
        userInfo.user.mobile = "13800000000";
        // The user is set before building because operatorUserId and phoneNum are read from the
        // cached user.
        UserInfoManager.setUserInfo(userInfo);

        RequestParams params = new RequestParams();
        params.put("userName", "张三");
        params.put("rows", 20);
        JSONObject envelope = new JSONObject(params.buildRequest());
        // There is exactly one key, so nothing is sent outside the encoded param.
        assertEquals(1, envelope.length());
        // Decoding as UTF-8 checks that the Chinese name survives the Base64 round trip.
        JSONObject sent = new JSONObject(new String(Base64.getDecoder().decode(envelope.getString("param")),
                StandardCharsets.UTF_8));

        assertEquals("张三", sent.getString("userName"));
        assertEquals(20, sent.getInt("rows"));
        assertEquals(AppConfig.channelId, sent.getString("calltype"));
        assertEquals(AppConfig.platformCode, sent.getString("orgGroupCode"));
        assertEquals("2.12", sent.getString("version"));
        assertEquals("Y", sent.getString("isReport"));
        // The user id is set as an int but must arrive as a string.
        assertEquals("42", sent.getString("operatorUserId"));
        assertEquals("13800000000", sent.getString("phoneNum"));
    }
}
