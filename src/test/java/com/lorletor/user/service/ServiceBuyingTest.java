/*
 * Walks the purchase flows of the service tab against the in-process platform server: opening a
 * service, filling required data, placing an order, choosing a pay way, and checking the order row
 * the server holds after each outcome. The helpers chain. detail waits for the price, fill
 * completes the required-data page and submits on the confirm page, and pay opens the order detail
 * and submits with a chosen pay-way index. Order state is read back through order from the orders
 * table, where in these tests status 1 stays unpaid and 5 is paid. Other tests cover the located
 * mall, categories and search, the share QR code, the bank module and a repeat order.
 */
package com.lorletor.user.service;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.pingan.bank.apps.epay.PayClient;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.server.PlatformServer;
import com.lorletor.server.Store;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.appoint.ApplyAppointActivity;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.mine.MineTabTest;
import com.lorletor.user.mine.OrderDetailActivity;
import com.lorletor.user.payway.papay.AddCardWebViewActivity;
import com.lorletor.user.payway.papay.GoodsInfo;
import com.lorletor.user.payway.papay.PAPayActivity;
import com.lorletor.user.payway.papay.PAPayAgreementActivity;
import com.lorletor.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 服务：服务标签页的商城、服务详情、下单、支付方式、未支付的结局
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBuyingTest extends AppTest {

    /** 服务详情 (像 IntentUtils.goServiceDetail 那样打开) */
    public static ServiceDetailActivity detail(Activity from, String upId) {
        // Started from the caller and picked up with next, with the serviceId extra carrying the
        // service's upId.
        from.startActivity(new Intent(from, ServiceDetailActivity.class).putExtra("serviceId", upId));
        ServiceDetailActivity detail = next(ServiceDetailActivity.class);
        // The sale price text fills in once the service detail has loaded, so a non-empty price
        // means the page is ready.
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
        waitFor(() -> ShadowToast.showedToast("下单成功"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonNode order(String mobile) {
        PlatformServer server = Backend.get();
        // Resolves the account's userId by mobile, then returns the first orders row for that
        // user. Each test places its orders under its own mobile.
        return server.store().find("orders", "userId",
                server.store().findAccount("mobile", mobile).at("/user/userId").asText());
    }

    /** 确认订单页：选银行卡支付 (页面上唯一可见的支付方式代码) 并提交，订单在服务端生成 */
    private static void submitWithEpay(OrderActivity order) {
        ListView ways = order.findViewById(R.id.lv_pay_way);
        waitFor(() -> ways.getAdapter() != null);
        // Selects pay-way item 2 by clicking its view at position 2, the way a tap reaches the
        // list's item click listener.
        ways.performItemClick(ways.getAdapter().getView(2, null, ways), 2, 0);
        click(order, R.id.tv_sure);
        // 成单后的支付在 SimpleResponseCallback 的隐藏 "" 判断之后，应用只提示服务端的说明
        waitFor(() -> ShadowToast.showedToast("下单成功"));
    }

    /** 订单详情 (像我的订单列表那样打开)，选一种支付方式去支付 */
    private static OrderDetailActivity pay(Activity from, String orderId, int payWay) {
        from.startActivity(new Intent(from, OrderDetailActivity.class).putExtra("orderId", orderId));
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        // Submission is only tried once the order shows as awaiting payment.
        waitFor(() -> "待支付".equals(text(detail, R.id.tv_order_status)));
        ListView ways = detail.findViewById(R.id.orderDetail_llPayWay);
        waitFor(() -> ways.getAdapter() != null);
        // payWay is an index into the pay-way list. In these tests, 0 ends in a failure toast, 1
        // reports WeChat not installed, 2 opens the bank agreement and 3 shows the cashier popup.
        ways.performItemClick(ways.getAdapter().getView(payWay, null, ways), payWay, 0);
        click(detail, R.id.OrderDetail_tvSubmit);
        return detail;
    }

    /** 必填资料页：填第一项，保存后到确认订单页下单；返回确认订单页上的金额 */
    private static String fill(ServiceMustFillActivity must, String value) {
        ListView needs = must.findViewById(R.id.lv_must_fill);
        // Taps the first required item, which opens a fill page for it.
        needs.performItemClick(needs.getAdapter().getView(0, null, needs), 0, 0);
        FillMsgActivity fill = next(FillMsgActivity.class);
        AppFlow.type(fill, R.id.et_input, value);
        click(fill, R.id.tv_sure);
        // Hands the fill page's result intent back to the must-fill page as the answer to the
        // request it started, with result code 0, since the test links the two activities by hand.
        shadowOf(must).receiveResult(shadowOf(must).getNextStartedActivityForResult().intent, 0, shadowOf(fill).getResultIntent());
        click(must, R.id.btn_fill_save);
        OrderActivity order = next(OrderActivity.class);
        // The amount is read from the confirm page before it is submitted.
        String money = text(order, R.id.tv_money);
        submitWithEpay(order);
        return money;
    }

    @Test
    public void serviceWithRequiredDataIsOrderedAndAlipayLeavesItUnpaid() {
        MainActivity main = AppFlow.loggedIn("13815000001", 150);
        ServiceDetailActivity detail = detail(main, "301");
        // Service 301 sells for 298.0, shown with currency sign and unit.
        assertEquals("￥298.0元", text(detail, R.id.tv_servicedet_saleprice));
        click(detail, R.id.btn_order);
        ServiceMustFillActivity must = next(ServiceMustFillActivity.class);
        // 必填的身高还空着：不进入确认订单
        click(must, R.id.btn_fill_save);
        waitFor(() -> true);
        // Saving with the height still empty starts no page.
        assertNull(shadowOf(must).getNextStartedActivity());

        // Filling 172 and submitting returns the confirm-page amount. The stored order keeps the
        // amount to two decimals as 298.00, and the entered value under needMsgData.
        assertEquals("298.0", fill(must, "172"));
        JsonNode placed = order("13815000001");
        assertEquals("1", placed.path("orderStatus").asText());
        assertEquals("298.00", placed.path("orderMoney").asText());
        assertEquals("172", placed.at("/needMsgData/0/msgValue").asText());

        // 支付宝替身答复未支付
        OrderDetailActivity pay = pay(main, placed.path("orderId").asText(), 0);
        // Pay way 0 ends in a failure toast. After a refresh the order still shows awaiting
        // payment, and the server status stays 1.
        waitFor(() -> ShadowToast.showedToast("支付失败"));
        click(pay, R.id.ActivityOrderDetail_tvRefresh);
        waitFor(() -> true);
        assertEquals("待支付", text(pay, R.id.tv_order_status));
        assertEquals("1", order("13815000001").path("orderStatus").asText());
    }

    /** 糖尿病管理套餐：填上必填的空腹血糖后下单，返回服务端的订单 */
    private static JsonNode orderDiabetesCare(MainActivity main, String mobile) {
        // Service 302's required item is filled with 6.1 before ordering.
        click(detail(main, "302"), R.id.btn_order);
        fill(next(ServiceMustFillActivity.class), "6.1");
        return order(mobile);
    }

    /** 测试扮演微信：付款成功，微信像它那样通知平台收到了这笔款，再回到应用的 WXPayEntryActivity */
    private static void weChatAnswers(Activity from, JsonNode order, int errCode) {
        // Only a successful answer records a payments row with the order number and amount. A
        // failed answer leaves the table alone.
        if (errCode == 0) {
            ObjectNode notice = Store.JSON.createObjectNode();
            notice.put("orderNo", order.path("orderNo").asText());
            notice.put("amount", order.path("orderMoney").asText());
            Backend.get().store().table("payments").add(notice);
        }
        from.startActivity(new Intent(from, WXPayEntryActivity.class));
        // A minimal response whose type is 5 and whose argument check always passes, so only
        // errCode varies between calls.
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return 5;
            }

            @Override
            public boolean checkArgs() {
                return true;
            }
        };
        resp.errCode = errCode;
        // The response is delivered straight to the entry activity's onResp.
        next(WXPayEntryActivity.class).onResp(resp);
    }

    @Test
    public void paymentTheTestMakesGoThroughMarksTheOrderPaid() {
        MainActivity main = AppFlow.loggedIn("13815000002", 151);
        JsonNode placed = orderDiabetesCare(main, "13815000002");
        OrderDetailActivity pay = pay(main, placed.path("orderId").asText(), 1);
        // Choosing pay way 1 only shows the not-installed toast, and the order detail stays open.
        waitFor(() -> ShadowToast.showedToast("未安装微信"));
        // 没有收到款项时，应用的「已支付」不算数
        weChatAnswers(pay, placed, -2);
        // errCode -2 gives the cancel message and leaves the order at status 1.
        waitFor(() -> ShadowToast.showedToast(pay.getString(R.string.errcode_cancel)));
        assertEquals("1", order("13815000002").path("orderStatus").asText());
        weChatAnswers(pay, placed, 0);
        // After the successful answer and its payments row, the server marks the order 5, and a
        // refresh shows it as completed.
        waitFor(() -> "5".equals(order("13815000002").path("orderStatus").asText()));
        click(pay, R.id.ActivityOrderDetail_tvRefresh);
        waitFor(() -> "已完成".equals(text(pay, R.id.tv_order_status)));
    }

    @Test
    public void bankAndWebPayEndWithTheOrderUnpaid() {
        MainActivity main = AppFlow.loggedIn("13815000003", 152);
        JsonNode placed = orderDiabetesCare(main, "13815000003");
        OrderDetailActivity pay = pay(main, placed.path("orderId").asText(), 2);
        // Pay way 2 first asks for the payment agreement. Agreeing sets its result code, which is
        // handed back to the order page by hand.
        PAPayAgreementActivity agreement = next(PAPayAgreementActivity.class);
        click(agreement, R.id.PaAgreement_tvAgree);
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent,
                shadowOf(agreement).getResultCode(), null);
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With no bound card, the select-pay-way popup shows its empty state, and its add-card
        // button opens the card page.
        waitFor(() -> window.findViewById(R.id.PopSelectPayWay_tvEmpty).getVisibility() == View.VISIBLE);
        tap(window, R.id.PopSelectPayWay_tvAddCard);
        AddCardWebViewActivity bank = next(AddCardWebViewActivity.class);
        // The card page loads bankcard.html from the server's files path.
        assertEquals(Backend.get().url() + PlatformServer.FILES + "bankcard.html",
                shadowOf((WebView) bank.findViewById(R.id.AddCard_webView)).getLastLoadedUrl());

        // 网页支付：收银台的二维码，扫码后的网页收银台不收款
        ListView ways = pay.findViewById(R.id.orderDetail_llPayWay);
        ways.performItemClick(ways.getAdapter().getView(3, null, ways), 3, 0);
        click(pay, R.id.OrderDetail_tvSubmit);
        // Waits for a new popup, the cashier, to replace the select-pay-way window.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != window);
        View cashier = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The cashier shows the order amount as the server stored it.
        assertEquals(placed.path("orderMoney").asText(), ((TextView) cashier.findViewById(R.id.tv_money)).getText().toString());

        // 有卡时的短信验证支付页 (SelectPayWayWindow 选卡后打开)：银行不发验证码、不扣款
        GoodsInfo goods = new GoodsInfo();
        // GoodsInfo carries the order name, price and order number the SMS page is opened with.
        goods.setName(placed.path("orderName").asText());
        goods.setPrice(placed.path("orderMoney").asDouble());
        goods.setSendOrderNo(placed.path("orderNo").asText());
        main.startActivity(new Intent(main, PAPayActivity.class).putExtra("cardOpenId", "card1")
                .putExtra("orderNo", placed.path("orderNo").asText()).putExtra("goodsInfo", goods));
        PAPayActivity sms = next(PAPayActivity.class);
        click(sms, R.id.PaPay_tvGetCode);
        // Asking for a code fails with a toast, and submitting a typed code shows the card-state
        // error. The order stays unpaid at status 1.
        waitFor(() -> ShadowToast.showedToast("验证码发送失败，请稍后重试！"));
        AppFlow.type(sms, R.id.PaPay_etCode, "123456");
        click(sms, R.id.PaPay_tvSubmit);
        waitFor(() -> "卡状态不正确".equals(text(sms, R.id.PaPay_tvWrongCode)));
        assertEquals("1", order("13815000003").path("orderStatus").asText());
    }

    @Test
    public void serviceTabLoadsTheMallOfTheCityTheUserIsIn() {
        MainActivity main = AppFlow.loggedIn("13815000009", 158);
        // 手机在上海，定位权限已给
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is simulated on the location manager after the permissions are granted and
        // before the tab opens.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.22);
        here.setLongitude(121.46);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(main, R.id.main_tab_service);
        // 标签页一秒后才开始定位
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView mall = main.findViewById(R.id.activityShopMall_webview);
        // The mall URL carries the located city, in escaped text, and the user id.
        waitFor(() -> shadowOf(mall).getLastLoadedUrl() != null);
        assertEquals(ApiConfig.SHOP_MALL_URL + "&locationCity=\\u4e0a\\u6d77\\u5e02&userId=" + AppFlow.userId(),
                shadowOf(mall).getLastLoadedUrl());
    }

    @Test
    public void serviceTabLoadsTheMallWithoutACityWhenLocationIsRefused() {
        MainActivity main = AppFlow.loggedIn("13874000001", 740);
        // 启动页给过的粗略位置，用户又在设置里收回了
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(main, R.id.main_tab_service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 先只问粗略位置，用户不给
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // The denial is passed straight to onRequestPermissionsResult with the request's own code
        // and permissions.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        WebView mall = main.findViewById(R.id.activityShopMall_webview);
        // With location refused, the mall is still loaded, with an empty locationCity.
        assertEquals(ApiConfig.SHOP_MALL_URL + "&locationCity=&userId=" + AppFlow.userId(),
                shadowOf(mall).getLastLoadedUrl());
    }

    /** 商城页打开后一秒内就离开：延时的定位请求不再落到已关闭的页面上 */
    @Test
    public void mallLeftWithinTheLocatingDelayStaysClosed() {
        MainActivity main = AppFlow.loggedIn("13874000005", 744);
        Navigator.openShopMall(main);
        // Builds the shop mall from the intent Navigator just started, so it runs with the same
        // extras.
        ActivityController<ShopMallActivity> mall = Robolectric.buildActivity(ShopMallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        mall.pause().stop().destroy();
        // Two seconds is past the one-second locating delay, so any delayed request still queued
        // would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No permission request may reach the destroyed page.
        assertNull(shadowOf(mall.get()).getLastRequestedPermission());
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void categoriesListTheServicesOnSaleAndSearchFindsThem() {
        MainActivity main = AppFlow.loggedIn("13815000004", 153);
        main.startActivity(new Intent(main, ServiceCategoryActivity.class));
        ServiceCategoryActivity categories = next(ServiceCategoryActivity.class);
        MineTabTest.select(categories, R.id.rv_category_list, 0);
        ServiceListActivity services = next(ServiceListActivity.class);
        // Waits for three services, counting list rows without headers and footers.
        waitFor(() -> {
            ListView rows = list(services.findViewById(R.id.plv_pulllist));
            return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3;
        });
        // 按医院筛选：提供该类服务的医院
        click(services, R.id.rl_allorgs);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The hospital filter popup's content is the list itself. It holds two hospitals, and the
        // second one is chosen.
        ListView hospitals = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, hospitals.getCount());
        hospitals.performItemClick(hospitals.getAdapter().getView(1, null, hospitals), 1, 0);
        // The chosen hospital's name replaces the filter label, and the list still holds three
        // services.
        assertEquals("人民医院", text(services, R.id.tv_allorgs));
        waitFor(() -> {
            ListView rows = list(services.findViewById(R.id.plv_pulllist));
            return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3;
        });
        // The top-right action opens service search.
        services.onClickRight();
        SearchServiceActivity search = next(SearchServiceActivity.class);
        AppFlow.type(search, R.id.ActivitySearchService_et_searchText, "");
        click(search, R.id.ActivitySearchService_bt_search);
        // An empty query is refused at once with a toast.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        AppFlow.type(search, R.id.ActivitySearchService_et_searchText, "糖尿病");
        click(search, R.id.ActivitySearchService_bt_search);
        // A query for 糖尿病 finds one service within the chosen hospital and category.
        waitFor(() -> text(search, R.id.ActivitySearchService_tv_resultNum).equals("共搜索到1个结果"));
        // 只搜这家医院的这类服务：别家的家庭医生签约不在其中
        AppFlow.type(search, R.id.ActivitySearchService_et_searchText, "家庭医生");
        click(search, R.id.ActivitySearchService_bt_search);
        waitFor(() -> text(search, R.id.ActivitySearchService_tv_resultNum).equals("共搜索到0个结果"));
    }

    private static ListView list(View pullList) {
        return ((PullToRefreshListView) pullList).getRefreshableView();
    }

    @Test
    public void shareLinkOfAServiceIsShownAsItsQrCode() throws Exception {
        MainActivity main = AppFlow.loggedIn("13815000005", 154);
        detail(main, "301");
        String userId = Backend.get().store().findAccount("mobile", "13815000005").at("/user/userId").asText();
        // Opening the detail records a share row for this user, so the test waits for that row and
        // then reads its url.
        waitFor(() -> Backend.get().store().find("shares", "recommendUserId", userId) != null);
        String link = Backend.get().store().find("shares", "recommendUserId", userId).path("url").asText();
        // 分享窗口的「二维码」：分享链接在 SimpleResponseCallback 的隐藏 "" 判断之后才交给页面，这里按它的打开方式给出
        Navigator.openQrCode(main, link, "高血压管理套餐", 298.0);
        ServiceQRcodeActivity qr = next(ServiceQRcodeActivity.class);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.acitvityServiceQRcode_iv_qrcode)).getDrawable()).getBitmap();
        // Copies the QR image's pixels into an ARGB array for ZXing's luminance source.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // The decoded text must equal the share link. PURE_BARCODE tells the reader the image
        // holds only the code, and decode throws if no code is found.
        assertEquals(link, new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    @Test
    public void theBankPayModuleStopsAtItsIntegrityCheck() {
        MainActivity main = AppFlow.loggedIn("13815000006", 155);
        try {
            // The constructor must throw a NullPointerException carrying the integrity message. If
            // it returns, the AssertionError is raised, and the catch does not take it.
            new PayClient(main, "appKey", false);
            throw new AssertionError("PayClient passed its integrity check");
        } catch (NullPointerException e) {
            assertEquals("!!!CRC校验失败--未读取信息!!!", e.getMessage());
        }
    }

    @Test
    public void withoutADoctorToBookTheUserIsSentToTheDoctorServices() {
        MainActivity main = AppFlow.loggedIn("13815000007", 156);
        // 首页工具箱「预约约诊」打开的页面：没有可约的医生
        main.startActivity(new Intent(main, ApplyAppointActivity.class));
        // With no doctor to book, the page shows the no-doctor fragment, whose button opens the
        // shop mall.
        ApplyAppointActivity apply = next(ApplyAppointActivity.class);
        waitFor(() -> apply.findViewById(R.id.fragmentNoDoctor_btnAppointService) != null);
        click(apply, R.id.fragmentNoDoctor_btnAppointService);
        next(ShopMallActivity.class);
        // 医生的「购买」(NoDoctorFragment 的医生列表) 打开该医生的服务页
        String userId = Backend.get().store().findAccount("mobile", "13815000007").at("/user/userId").asText();
        // The doctor's purchase link opens the staff service mall for doctor 201 and this user.
        Navigator.openStaffServiceMall(main, "201", userId);
        ShopMallActivity mall = next(ShopMallActivity.class);
        waitFor(() -> shadowOf((WebView) mall.findViewById(R.id.activityShopMall_webview)).getLastLoadedUrl() != null);
        assertEquals(ApiConfig.STAFF_SERVICE_URL + "staffId=201&userId=" + userId,
                shadowOf((WebView) mall.findViewById(R.id.activityShopMall_webview)).getLastLoadedUrl());
    }

    @Test
    public void aServiceHeldCannotBeOrderedAgain() {
        MainActivity main = AppFlow.loggedIn("13815000008", 157);
        // Service 303 is free, so ordering places the order at once.
        buyFree(main, "303");
        ServiceDetailActivity again = detail(main, "303");
        // The detail still offers to order, and tapping it must not create a second order.
        waitFor(() -> text(again, R.id.btn_order).contains("立即订购"));
        click(again, R.id.btn_order);
        waitFor(() -> true);
        String userId = Backend.get().store().findAccount("mobile", "13815000008").at("/user/userId").asText();
        assertEquals(1, Backend.get().store().table("orders").stream()
                .filter(o -> o.path("userId").asText().equals(userId)).count());
        // Instead a popup explains that the service is already held.
        assertEquals("您已订购该服务，服务期内不能重复订购", ((TextView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_hint)).getText().toString());
    }
}
