/*
 * Robolectric tests drive the app's Mine tab end to end against the server held by AppTest,
 * reaching each screen through real clicks and checking both the widgets and the records in
 * server.store(). Most tests start from mineTab, which logs in a mobile number of their own and
 * opens the tab. Tests that need a bought service call ServiceBuyingTest.buyFree first. Pages
 * opened by a click are taken with next, and results meant for a caller are handed back by hand
 * through receiveResult. The helpers select, list, selected and firstList turn grids,
 * pull-to-refresh lists and wheels into views a test can click or read.
 */
package com.lorletor.user.mine;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.row;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorletor.server.PlatformServer;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.StartPathTest;
import com.lorletor.user.appoint.AppointSuccessActivity;
import com.lorletor.user.appoint.ApplyAppointActivity;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.service.ServiceBuyingTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的：头像昵称、服务摘要、我的服务、我的订单、个人信息、亲友、预约、投诉、评价、意见反馈
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppTest {

    /** 登录后切到最后一个标签页「我的」 */
    public static MainActivity mineTab(String mobile, int idCardSeq) {
        // Each test passes its own mobile and id-card sequence, so each test works on an account
        // of its own in the shared server.
        MainActivity main = AppFlow.loggedIn(mobile, idCardSeq);
        click(main, R.id.main_tab_mine);
        // The tab counts as ready only once rv_mine exists, because the fragment's view is created
        // after the click.
        waitFor(() -> main.findViewById(R.id.rv_mine) != null);
        return main;
    }

    /** 点列表中的一项 (「我的」两组宫格) */
    public static void select(Activity activity, int listId, int position) {
        // Waits first for the adapter to hold the position, so a grid still loading from the
        // server is not read too early.
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // 宫格整个排出来，每一项都有视图
        waitFor(() -> {
            // Lays the grid out in an exact 1080 by 20000 pixel area so the item at position gets
            // a view holder; an item outside the measured area would have none, and the lookup
            // would stay null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The click goes to the item view itself, the same path a tap on that cell takes.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Expects id to name a TextView in activity; a missing view fails with a NullPointerException
     * and a view of another type with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsTheUserThenTheServiceBoughtAndMyServices() {
        // The nickname shows the masked id card. Before any purchase the service summary is hidden
        // and the no-order view is shown.
        MainActivity main = mineTab("13814000001", 140);
        assertEquals(IdCardUtil.maskIdCard(AppFlow.idCard(140)), text(main, R.id.tv_nickname));
        waitFor(() -> main.findViewById(R.id.ll_mine_service).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mine_NoOrder).getVisibility());

        // Buys a service so the summary and the My Services pages have data to show.
        ServiceBuyingTest.buyFree(main, "303");
        // 回到「我的」时重新取服务摘要
        click(main, R.id.main_tab_home);
        click(main, R.id.main_tab_mine);
        waitFor(() -> "家庭医生签约".equals(text(main, R.id.tv_mine_servicename)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mine_service).getVisibility());

        click(main, R.id.ll_serviceDets);
        MyServiceActivity services = next(MyServiceActivity.class);
        waitFor(() -> "家庭医生签约".equals(text(services, R.id.tv_mine_servicename)));
        assertEquals("服务者：城南社区卫生服务中心/家庭医生团队", text(services, R.id.tv_mine_provider));
        // Position 1 of the service items grid is the sub-service whose remaining count reads 4 of
        // 4 through the sub_service_remain format.
        select(services, R.id.rv_service_items, 1);
        SubServiceDetailActivity item = next(SubServiceDetailActivity.class);
        waitFor(() -> "家庭医生约诊".equals(text(item, R.id.ActivitySubServiceDetail_tvName)));
        assertEquals(item.getString(R.string.sub_service_remain, 4, 4), text(item, R.id.ActivitySubServiceDetail_tvRemain));

        click(services, R.id.rb_historyOrder);
        // The history tab builds its pull-to-refresh list only when chosen, so the test waits for
        // it. Header and footer views are subtracted from the count so only order rows are
        // counted.
        waitFor(() -> services.findViewById(R.id.pullToRefreshList) != null);
        ListView history = list(services.findViewById(R.id.pullToRefreshList));
        waitFor(() -> history.getCount() - history.getHeaderViewsCount() - history.getFooterViewsCount() == 1);
    }

    /**
     * PullToRefreshListView wraps the real ListView; rows, headers and footers all live in
     * getRefreshableView.
     */
    private static ListView list(PullToRefreshListView view) {
        return view.getRefreshableView();
    }

    @Test
    public void myOrdersListTheOrderAndOpenItsDetail() {
        MainActivity main = mineTab("13814000002", 141);
        ServiceBuyingTest.buyFree(main, "303");
        // Position 2 of the Mine grid opens the order list.
        select(main, R.id.rv_mine, 2);
        MyOrderListActivity orders = next(MyOrderListActivity.class);
        ListView rows = list(orders.findViewById(R.id.plv_orderlist));
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // Builds the first data row straight from the adapter, skipping headers, so the row need
        // not be laid out. The same position goes to performItemClick so the list's listener gets
        // the row it expects.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("家庭医生签约", ((TextView) row.findViewById(R.id.tv_order_name)).getText().toString());
        rows.performItemClick(row, rows.getHeaderViewsCount(), 0);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        waitFor(() -> "已完成".equals(text(detail, R.id.tv_order_status)));
        assertEquals("城南社区卫生服务中心", text(detail, R.id.tv_hop_name));
    }

    @Test
    public void personalInfoKeepsTheHeightWeightPhotoAndTheNewMobile() throws Exception {
        MainActivity main = mineTab("13814000003", 142);
        // 服务端记着 60.5 公斤的体重，再次打开应用时取回
        RequestParams weighed = new RequestParams();
        // The weight is stored through the API rather than the UI, so only the server has it.
        // StartPathTest.launch then restarts the app, which has to fetch it.
        weighed.put("userId", AppFlow.userId());
        weighed.put("weight", "60.5");
        AppFlow.succeeds(cb -> UserRequests.updateUserInfo(cb, weighed));
        StartPathTest.launch();
        next(MainActivity.class);
        // The earlier main activity is still the one clicked; the relaunched MainActivity is only
        // taken off the start queue by next.
        click(main, R.id.ci_icon);
        DetailInfoNewActivity info = next(DetailInfoNewActivity.class);
        assertEquals("13814000003", text(info, R.id.tv_phone));
        click(info, R.id.rl_height);
        EditHeightActivity height = next(EditHeightActivity.class);
        // Saving without touching the wheel keeps the default height, which the server stores as
        // 1.7 while the info page shows 170.
        click(height, R.id.tv_save);
        waitFor(height::isFinishing);
        assertEquals("1.7", server.store().findAccount("mobile", "13814000003").at("/user/userHeight").asText());
        // Robolectric does not route results between activities, so the height result is handed to
        // the info page by hand, paired with the intent it started for result.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(height).getResultIntent());
        assertEquals("170", text(info, R.id.tv_height));
        click(info, R.id.rl_weight);
        EditWeightActivity weight = next(EditWeightActivity.class);
        // 第二个滚轮是小数部分
        ViewGroup wheels = weight.findViewById(R.id.ll_wheel);
        // The weight wheels open on the server's 60.5, so the decimal wheel has .5 highlighted.
        assertEquals(".5", selected((ViewGroup) wheels.getChildAt(1)));
        click(weight, R.id.tv_save);
        waitFor(weight::isFinishing);
        JsonNode user = server.store().findAccount("mobile", "13814000003").path("user");
        // The stored weight must equal exactly the string the edit page returned, whatever
        // formatting that page applies.
        assertEquals(shadowOf(weight).getResultIntent().getStringExtra("weight"), user.path("userWeight").asText());

        // 头像：从相册选一张图片，上传到服务端后记到用户信息里
        click(info, R.id.rl_change_icon);
        click(info, R.id.btn_load_picture);
        // The picker intent is taken from the info page's started-for-result queue so the album
        // result can be paired with it.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 ARGB bitmap is compressed to PNG in the cache directory, giving the
            // picker result a real file to read.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Polls until the account's imgUrl points under the server's files path in userphoto/,
        // where the upload lands.
        waitFor(() -> user.path("imgUrl").asText().startsWith(server.url() + PlatformServer.FILES + "userphoto/"));

        // 换手机号：新号码收到的验证码
        click(info, R.id.activityDetailInfoNew_tvChangeMobile);
        // The change-mobile form is a popup window, so its content view is taken from the latest
        // popup the application shadow recorded.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.popChangeMibile_etMobile)).setText("13814000013");
        popup.findViewById(R.id.popChangeMibile_cbSendCode).performClick();
        // The code sent to the new number is read back from the server store, first polled until
        // it exists.
        waitFor(() -> server.store().confirmCode("13814000013") != null);
        ((TextView) popup.findViewById(R.id.popChangeMibile_etCheckMode)).setText(server.store().confirmCode("13814000013"));
        popup.findViewById(R.id.popChangeMibile_btnChange).performClick();
        // Success means the account moved: the new number is found and the old one is gone.
        waitFor(() -> server.store().findAccount("mobile", "13814000013") != null);
        assertNull(server.store().findAccount("mobile", "13814000003"));
    }

    /** 滚轮选中的一项 (标成蓝色) */
    private static String selected(ViewGroup wheel) {
        // A wheel's first child holds the item TextViews. The selected item is found by its
        // highlight colour #0288CE rather than by scroll position, and null means no item is
        // highlighted.
        ViewGroup items = (ViewGroup) wheel.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            if (item.getCurrentTextColor() == Color.parseColor("#0288CE")) {
                return item.getText().toString();
            }
        }
        return null;
    }

    /** 另一个已注册的用户 (亲友)，像注册页一样取验证码后注册 */
    private void registerOther(String mobile, int idCardSeq) {
        // Registration needs a code, so userRegister runs inside the code request's success
        // callback and reads that code from the server store. Both failure callbacks are left
        // empty.
        UserRequests.getConfirmCode(new ResponseCallback() {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                UserRequests.userRegister(new ResponseCallback() {
                    @Override
                    public void OnSucess(String result, String flag, String desc) {
                    }

                    @Override
                    public void OnFail(String code, String msg) {
                    }
                }, mobile, server.store().confirmCode(mobile), StartPathTest.PASS, AppFlow.idCard(idCardSeq));
            }

            @Override
            public void OnFail(String code, String msg) {
            }
        }, mobile, "1");
        // Both requests are asynchronous, so the method returns only once the server holds an
        // account for mobile.
        waitFor(() -> server.store().findAccount("mobile", mobile) != null);
    }

    @Test
    public void relativeIsAddedWithItsOwnAccount() {
        // The relative's account has to exist before the user links it by its mobile and password.
        registerOther("13814000005", 144);
        MainActivity main = mineTab("13814000004", 143);
        select(main, R.id.rv_mine, 4);
        MyFriendsActivity friends = next(MyFriendsActivity.class);
        // onClickRight is called directly to take the title bar's right action, which opens the
        // add page.
        friends.onClickRight();
        AddFriendActivity add = next(AddFriendActivity.class);
        AppFlow.type(add, R.id.ActivityAddFriend_etRelation, "父亲");
        AppFlow.type(add, R.id.ActivityAddFriend_etName, "老张");
        AppFlow.type(add, R.id.ActivityAddFriend_etAccount, "13814000005");
        AppFlow.type(add, R.id.ActivityAddFriend_etPassword, "wrong1");
        click(add, R.id.ActivityAddFriend_tvSubmit);
        // A wrong password is refused with a toast, and the page stays open for a second try.
        waitFor(() -> ShadowToast.showedToast("亲友的账号或密码错误"));
        AppFlow.type(add, R.id.ActivityAddFriend_etPassword, StartPathTest.PASS);
        click(add, R.id.ActivityAddFriend_tvSubmit);
        waitFor(add::isFinishing);

        // The relation typed on the form is saved on the relatives record, which is found by the
        // relative's name.
        assertEquals("父亲", server.store().find("relatives", "relativeName", "老张").path("relativeFriendName").asText());
        // 亲友列表与删除在 SimpleResponseCallback 的隐藏 "" 判断之后：列表不显示
        waitFor(() -> true);
        assertEquals(null, ((ListView) friends.findViewById(R.id.ActivityMyFriends_listView)).getAdapter());
    }

    @Test
    public void aboutOnlineServiceAndAdviceWhichIsNotSentEmpty() {
        MainActivity main = mineTab("13814000006", 145);
        // In the other grid, position 0 is About, 2 is online service and 1 is advice.
        select(main, R.id.rv_other, 0);
        AboutUsActivity about = next(AboutUsActivity.class);
        assertEquals(true, text(about, R.id.ActivityAboutUs_tvVersion).length() > 0);

        select(main, R.id.rv_other, 2);
        click(next(ServiceActivity.class), R.id.ActivityService_tvPhone);
        // Tapping the phone text starts a dial intent whose data is the service line.
        assertEquals("tel:400-000-0000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        select(main, R.id.rv_other, 1);
        AdviceActivity advice = next(AdviceActivity.class);
        // Submitting empty content only shows the advice_empty toast; the page stays open.
        click(advice, R.id.ActivityAdvice_tvSubmit);
        assertEquals(advice.getString(R.string.advice_empty), ShadowToast.getTextOfLatestToast());
        AppFlow.type(advice, R.id.ActivityAdvice_etContent, "希望增加夜间咨询");
        click(advice, R.id.ActivityAdvice_tvSubmit);
        waitFor(advice::isFinishing);
        // The message is looked up by the account's userId, read from the store.
        String userId = server.store().findAccount("mobile", "13814000006").at("/user/userId").asText();
        assertEquals("希望增加夜间咨询", server.store().find("msgs", "userId", userId).path("msgContent").asText());
        assertEquals("YJFK", server.store().find("msgs", "userId", userId).path("msgTypeCode").asText());
    }

    @Test
    public void complaintAboutTheServiceTeamIsRecordedButNotEmpty() {
        MainActivity main = mineTab("13814000007", 146);
        ServiceBuyingTest.buyFree(main, "303");
        click(main, R.id.ll_serviceDets);
        MyServiceActivity services = next(MyServiceActivity.class);
        waitFor(() -> services.findViewById(R.id.tv_mine_servicename) != null);
        // The title bar's right action on My Services opens the complaint page.
        services.onClickRight();
        ServiceComplaintActivity complaint = next(ServiceComplaintActivity.class);
        Spinner objects = complaint.findViewById(R.id.ActivityServiceComplaint_spObject);
        // The complaint object list loads from the server and holds only the service team bought
        // above.
        waitFor(() -> objects.getAdapter() != null && objects.getAdapter().getCount() == 1);
        assertEquals("家庭医生团队", objects.getAdapter().getItem(0));
        click(complaint, R.id.ActivityServiceComplaint_tvSubmit);
        // Empty content is refused with the complaint_empty toast, and no record page opens.
        assertEquals(complaint.getString(R.string.complaint_empty), ShadowToast.getTextOfLatestToast());
        AppFlow.type(complaint, R.id.ActivityServiceComplaint_etContent, "随访电话总是打不通");
        click(complaint, R.id.ActivityServiceComplaint_tvSubmit);
        // A complaint that is accepted opens the record list, where its content shows after the
        // prefix.
        ServiceComplaintRecordActivity records = next(ServiceComplaintRecordActivity.class);
        ListView rows = list(records.findViewById(R.id.ActivityServiceComplaintRecord_plvRecord));
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("投诉内容: 随访电话总是打不通",
                ((TextView) row.findViewById(R.id.ListViewServiceComplaintRecord_tvContent)).getText().toString());
        // 还没有回复
        assertEquals(View.GONE, row.findViewById(R.id.ListViewServiceComplaintRecord_llReply).getVisibility());
    }

    @Test
    public void serviceEvaluationNeedsEveryScoreAndIsShownAgain() {
        MainActivity main = mineTab("13814000008", 147);
        ServiceBuyingTest.buyFree(main, "303");
        String userId = server.store().findAccount("mobile", "13814000008").at("/user/userId").asText();
        // The evaluation is keyed by the userServiceId of the bought service, read from the store.
        String userServiceId = server.store().find("userServices", "userId", userId).path("userServiceId").asText();
        // 评价请求消息打开评价页 (MailInfoDetailActivity 的 Navigator.openServiceEvaluateWithMsg)
        Navigator.openServiceEvaluateWithMsg(main, userServiceId, "evaluate-147");
        ServiceEvaluateActivity evaluate = next(ServiceEvaluateActivity.class);
        LinearLayout targets = evaluate.findViewById(R.id.ActivityServiceEvaluate_llTarget);
        // The three evaluation targets arrive as child rows once their data loads.
        waitFor(() -> targets.getChildCount() == 3);
        click(evaluate, R.id.ActivityServiceEvaluate_tvSubmit);
        // With no score set, the toast names the first target, so every score is required.
        assertEquals(evaluate.getString(R.string.evaluate_score_empty, "服务态度"), ShadowToast.getTextOfLatestToast());
        // Rates the targets 5, 4 and 3 in order, so target 1 gets 4, the value then checked on the
        // server and on the reopened page.
        for (int i = 0; i < 3; i++) {
            ((RatingBar) targets.getChildAt(i).findViewById(R.id.ItemEvaluateTarget_rbScore)).setRating(5 - i);
        }
        AppFlow.type(evaluate, R.id.ActivityServiceEvaluate_etContent, "医生很耐心");
        click(evaluate, R.id.ActivityServiceEvaluate_tvSubmit);
        waitFor(evaluate::isFinishing);
        JsonNode kept = server.store().find("evaluates", "userServiceId", userServiceId);
        assertEquals("医生很耐心", kept.path("remariks").asText());
        assertEquals(4, kept.at("/evaluateTarget/1/score").asInt());

        // 同一条消息再打开：显示已作的评价，不能再提交
        Navigator.openServiceEvaluateWithMsg(main, userServiceId, "evaluate-147");
        ServiceEvaluateActivity again = next(ServiceEvaluateActivity.class);
        waitFor(() -> "医生很耐心".equals(text(again, R.id.ActivityServiceEvaluate_etContent)));
        assertEquals(View.GONE, again.findViewById(R.id.ActivityServiceEvaluate_tvSubmit).getVisibility());
        LinearLayout shown = again.findViewById(R.id.ActivityServiceEvaluate_llTarget);
        assertEquals(4f, ((RatingBar) shown.getChildAt(1).findViewById(R.id.ItemEvaluateTarget_rbScore)).getRating(), 0f);
    }

    @Test
    public void appointmentIsBookedListedAndCancelled() {
        MainActivity main = AppFlow.loggedIn("13814000009", 148);
        ServiceBuyingTest.buyFree(main, "303");
        // 回到首页, 刷新的权限里有约诊: 工具箱「约专家」打开预约页 (「我的」还没打开过, 见 README)
        AppFlow.backTo(main);
        // The first cell of the toolbox column's type grid opens the appointment page.
        row(main.findViewById(R.id.toolbox_column).findViewById(R.id.recyclerview_type), 0).performClick();
        ApplyAppointActivity apply = next(ApplyAppointActivity.class);
        // Picks the doctor at position 1 of the doctors grid; that doctor's name is later checked
        // on the list row.
        select(apply, R.id.rv_doctors, 1);
        AppFlow.type(apply, R.id.et_sym_desc, "近一周血压偏高");
        click(apply, R.id.btn_apply);
        AppointSuccessActivity success = next(AppointSuccessActivity.class);
        click(success, R.id.activityAppointSuccess_btnMyAppoint);
        AppointmentActivity appoints = next(AppointmentActivity.class);
        ListView rows = list(appoints.findViewById(R.id.ActivityAppointment_plvAppoint));
        waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The visit name field holds more text after the name. replaceAll cuts everything from the
        // first whitespace on, so only the name is compared.
        assertEquals("刘芳", ((TextView) row.findViewById(R.id.tv_visit_name)).getText().toString().replaceAll("\\s.*", ""));
        assertEquals("申请中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        rows.performItemClick(row, rows.getHeaderViewsCount(), 0);
        AppointDetailActivity detail = next(AppointDetailActivity.class);
        // Cancel becomes visible only after the detail has loaded, so the test waits before
        // clicking it.
        waitFor(() -> detail.findViewById(R.id.ActivityAppointDetail_tvCancel).getVisibility() == View.VISIBLE);
        click(detail, R.id.ActivityAppointDetail_tvCancel);
        waitFor(() -> ShadowToast.showedToast(detail.getString(R.string.appoint_cancel_success)));
        // The cancelled record is found by the symptom text typed on the form.
        JsonNode cancelled = server.store().find("appoints", "desc", "近一周血压偏高");
        assertEquals("6", cancelled.path("status").asText());
        // 取消后约诊次数退回
        assertEquals(4, server.store().find("userServices", "userId", cancelled.path("userId").asText())
                .at("/dets/1/remainNum").asInt());
    }

    @Test
    public void theDeviceChosenForBloodPressureIsKeptAndShown() {
        MainActivity main = mineTab("13814000010", 149);
        // Position 3 of the Mine grid opens the device list, whose row 0 is the blood pressure
        // entry.
        select(main, R.id.rv_mine, 3);
        MyDevicesActivity mine = next(MyDevicesActivity.class);
        ListView types = mine.findViewById(R.id.lv_mydevices);
        View pressure = types.getAdapter().getView(0, null, types);
        assertEquals("添加血压计", ((TextView) pressure.findViewById(R.id.tv_devices_name)).getText().toString());
        types.performItemClick(pressure, 0, 0);
        DevicesActivity devices = next(DevicesActivity.class);
        ListView models = devices.findViewById(R.id.lv_mydevices);
        // Row 1 of the model list is the chosen meter; clicking its row view records the choice.
        models.getAdapter().getView(1, null, models).performClick();
        // The lifecycle is driven by hand: the model page is paused and the device list resumed,
        // so the list can show the new choice. Row 0 is then built again, because the old row view
        // holds the earlier text.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(devices);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine);
        pressure = types.getAdapter().getView(0, null, types);
        assertEquals("血压计：鱼跃(YE680A蓝牙)", ((TextView) pressure.findViewById(R.id.tv_devices_name)).getText().toString());
    }

    /**
     * Depth-first search. It returns the view itself when that is a ListView, otherwise the first
     * ListView found among the children in order, or null.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void myFocusListsTheDoctorFollowed() {
        MainActivity main = mineTab("13814000011", 240);
        String userId = server.store().findAccount("mobile", "13814000011").at("/user/userId").asText();
        // 医生详情页的「关注」
        AppFlow.succeeds(cb -> UserRequests.addUserFavorTypeOne(cb, userId, "101"));
        select(main, R.id.rv_mine, 5);
        MyFoucsActivity focus = next(MyFoucsActivity.class);
        // The focus list sits somewhere inside fl_bottom and may be added later, so each polling
        // round searches again.
        waitFor(() -> {
            ListView rows = firstList(focus.findViewById(R.id.fl_bottom));
            return rows != null && rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1;
        });
        ListView rows = firstList(focus.findViewById(R.id.fl_bottom));
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("王建国", ((TextView) row.findViewById(R.id.tv_doctorName)).getText().toString());
    }
}
