/*
 * Checks that a request sent through VersionHttpUtils, on the older ParamsTool and NetManager
 * path, is decoded by the same server and answered. The listener records the flag and the
 * upgradeVersion field. The test idles the main looper until an answer arrives or 10 seconds pass,
 * and expects SUCCESS with the current version.
 */
package com.lorletor.user.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.user.Backend;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.http.VersionHttpUtils;
import com.lorletor.user.common.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 旧接口(ParamsTool + NetManager)的请求与新接口一样被服务器解出参数并应答 */
@RunWith(RobolectricTestRunner.class)
public class ParamsToolTest {

    @Test
    public void stackBRequestIsDecodedByTheSameBackend() throws Exception {
        // The call is made only so that the server is running before the request goes out.
        Backend.get();
        final String[] answer = {null};
        VersionHttpUtils.getVersionInfo(new HttpListener() {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                answer[0] = flag + " " + JsonUtil.getString(result, "upgradeVersion");
            }

            @Override
            public void OnFail(String code, String msg) {
                answer[0] = "fail " + code;
            }
        }, AppConfig.channelId);
        long end = System.currentTimeMillis() + 10000;
        // If the wait times out, the answer stays null and the assertion fails.
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("SUCCESS 2.12", answer[0]);
    }
}
