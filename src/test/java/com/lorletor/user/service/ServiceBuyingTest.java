package com.lorletor.user.service;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.common.util.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 服务：服务详情、下单、支付方式、未支付的结局
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBuyingTest {

    @Before
    public void setUp() {
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        AppFlow.closeAll();
    }

    /** 服务详情 (像 IntentUtils.goServiceDetail 那样打开) */
    public static ServiceDetailActivity detail(Activity from, String upId) {
        from.startActivity(new Intent(from, ServiceDetailActivity.class).putExtra("serviceId", upId));
        ServiceDetailActivity detail = next(ServiceDetailActivity.class);
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_servicedet_saleprice)).getText().length() > 0);
        return detail;
    }

    /**
     * 免费服务：立即订购即成单；成单后的跳转在 SimpleResponseCallback 的隐藏 "" 判断之后，
     * 应用只提示服务端的说明
     */
    public static void buyFree(Activity from, String upId) {
        ServiceDetailActivity detail = detail(from, upId);
        click(detail, R.id.btn_order);
        waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
