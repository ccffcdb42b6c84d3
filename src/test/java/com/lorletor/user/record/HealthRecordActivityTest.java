/*
 * Robolectric tests that drive the user app through its real screens against the in-process server
 * from Backend.get(), covering the health record tabs, questionnaires, visit history, an
 * assessment summary and the medication plan. Each test gets an account through registered(),
 * which creates it on the server only when no account has that mobile, then logs in from the
 * launch screen through user(). openRecord() walks from the mine tab into HealthRecordActivity.
 * The tests then switch tabs with click() and poll with waitForText(), which advances the main
 * looper through frames() and searches the view tree with find(). clickItem() and webUrl() turn
 * found views into clicks and loaded-URL checks.
 */
package com.lorletor.user.record;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.server.PlatformServer;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.StartPathTest;
import com.lorletor.user.activity.WebViewActivity;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.activity.login_reg.RegisterActivity;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.healthcenter.PlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * 健康档案：从"我的"打开档案，各标签页显示医院为本人录入的随访、问诊、就诊记录(data/archives.json)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class HealthRecordActivityTest extends AppTest {

    /** 档案数据中有记录的患者(身份证顺序码 90)，已通过实名审核 */
    static final String PATIENT = "13809000090";
    /** 档案数据中没有记录的新用户(顺序码 91)，实名审核中 */
    static final String NEWCOMER = "13809000091";

    /** 用户只注册一次(服务端在整个测试进程中保持)；实名审核由平台工作人员完成 */
    static String registered(String mobile, int idCardSeq, String authenticationType) {
        PlatformServer server = Backend.get();
        // When the account already exists, both registration and the authenticationType write are
        // skipped, so the type set the first time stays for later calls.
        if (server.store().findAccount("mobile", mobile) == null) {
            RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            // Registration goes through the real RegisterActivity flow, with an ID card built from
            // the sequence number.
            StartPathTest.register(server, reg, mobile, AppFlow.idCard(idCardSeq));
            ((ObjectNode) server.store().findAccount("mobile", mobile).get("user")).put("authenticationType", authenticationType);
        }
        // The userId is read back from the store, so the result is the same whether the account
        // was just created or already existed.
        return userId(mobile);
    }

    /** 注册过的用户从启动页登录 */
    static MainActivity user(String mobile, int idCardSeq, String authenticationType) {
        registered(mobile, idCardSeq, authenticationType);
        LoginActivity login = StartPathTest.startFirstTime();
        return StartPathTest.login(login, mobile, StartPathTest.PASS);
    }

    static String userId(String mobile) {
        // Throws if no account has this mobile, so call it only after registered().
        return Backend.get().store().findAccount("mobile", mobile).at("/user/userId").asText();
    }

    /** 我的 → 我的档案；档案先打开的是监测页 */
    static HealthRecordActivity openRecord(MainActivity main) {
        click(main, R.id.main_tab_mine);
        // Each poll first advances the looper, because the mine list lays out its rows only as
        // frames run; the wait ends once row 0 has a view holder.
        waitFor(() -> {
            frames();
            RecyclerView mine = main.findViewById(R.id.rv_mine);
            return mine != null && mine.findViewHolderForAdapterPosition(0) != null;
        });
        ((RecyclerView) main.findViewById(R.id.rv_mine)).findViewHolderForAdapterPosition(0).itemView.performClick();
        HealthRecordActivity record = next(HealthRecordActivity.class);
        // -1 is RadioGroup's "nothing checked" value; the activity checks its first tab only after
        // opening.
        waitFor(() -> ((RadioGroup) record.findViewById(R.id.rg_record)).getCheckedRadioButtonId() != -1);
        return record;
    }

    /** 让主线程的时钟走过几帧，列表才会布局出各项 */
    static boolean frames() {
        // Runs the main-looper tasks that fall due within 50 ms of simulated time, such as posted
        // layout passes and delayed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Returns true so it can sit at the front of an && condition inside waitFor.
        return true;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * argument exactly and is shown; views inside hidden tabs never match, and null means no
     * match.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View waitForText(Activity activity, String text) {
        // The lambda can only report success, so the view is searched again once the wait ends.
        waitFor(() -> frames() && find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /** 点击文字所在的列表项：文字外层可点击的布局，或列表的一行 */
    static void clickItem(View text) {
        View v = text;
        // Climbs until it reaches a clickable ancestor or a direct child of an AdapterView, which
        // is a list row; the text must sit under one of these.
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else {
            // A list row is not clickable itself, so the click goes through performItemClick with
            // its position and item id, which is what OnItemClickListener receives.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
    }

    static String webUrl(Activity activity, int webViewId) {
        // Reads the last URL the shadow WebView loaded; it is null until something has been
        // loaded.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void recordOpensFromMineOnMonitoringAndShowsOwnInfoAndLifePage() {
        HealthRecordActivity record = openRecord(user(PATIENT, 90, "2"));
        // 没有哮喘日记的患者先显示监测页
        assertEquals(R.id.rb_data, ((RadioGroup) record.findViewById(R.id.rg_record)).getCheckedRadioButtonId());
        // This patient's account leaves the rb_xcrj tab hidden.
        assertEquals(View.GONE, record.findViewById(R.id.rb_xcrj).getVisibility());

        click(record, R.id.rb_life);
        // The life tab's WebView is created only after the tab is chosen, so both its existence
        // and its load are awaited.
        waitFor(() -> record.findViewById(R.id.wv_life) != null && webUrl(record, R.id.wv_life) != null);
        assertEquals(ApiConfig.LIFE_URL + "userId=" + userId(PATIENT), webUrl(record, R.id.wv_life));

        click(record, R.id.rb_right);
        waitForText(record, PATIENT);
        // The ID card is shown masked on the info tab.
        waitForText(record, "110******904");
        assertEquals(View.GONE, record.findViewById(R.id.hsv_Layer).getVisibility());
    }

    @Test
    public void followUpsAndInquiriesListOwnQuestionnairesAndOpenTheFillPage() {
        HealthRecordActivity record = openRecord(user(PATIENT, 90, "2"));
        click(record, R.id.rb_follow_up);
        waitForText(record, "填写时间：2026-11-08");
        // Clicking the row whose questionnaire has no fill time should start the fill page.
        clickItem(waitForText(record, "填写时间：未填写"));
        // Pops the most recent intent the application started, here the one from that click.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiConfig.SURVEY_FILL_URL + "&recordId=7901&userId=" + userId(PATIENT), web.getStringExtra("url"));

        click(record, R.id.rb_wenZhen);
        waitForText(record, "初诊问诊表");
        // Because find() only matches shown views, a null result shows the inquiry tab does not
        // list this questionnaire.
        assertTrue(find(record.getWindow().getDecorView(), "糖尿病随访表") == null);
    }

    @Test
    public void verifiedPatientSeesVisitsByYearAndOpensTheDocument() {
        HealthRecordActivity record = openRecord(user(PATIENT, 90, "2"));
        click(record, R.id.rb_health_history);
        // The visit history groups visits under a year header.
        waitForText(record, "2025");
        clickItem(waitForText(record, "多饮多尿一月，空腹血糖8.2mmol/L"));
        HealthDetailActivity detail = next(HealthDetailActivity.class);
        // Each query value is percent-encoded with Uri.encode, so non-ASCII names must be encoded
        // the same way here.
        assertEquals(ApiConfig.HEALTH_DETAIL_URL + "&docuRegId=MZ20261020007&docuType=" + android.net.Uri.encode("门诊病历")
                + "&storageId=S2001&orgName=" + android.net.Uri.encode("市第二人民医院"),
                webUrl(detail, R.id.wv_detail));

        click(record, R.id.rb_info);
        waitForText(record, "血糖控制不佳入院调整用药，住院七天");
        // The info tab has no year header.
        assertTrue(find(record.getWindow().getDecorView(), "2025") == null);
    }

    /** 评估页中"健康记录表"一项打开它的方式 (AssessExpandableAdapter) */
    static CreateHealtyRecordActivity openSummary(String assessmentReportId, String patientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateHealtyRecordActivity.class)
                .putExtra("assessmentReportId", assessmentReportId).putExtra("patientId", patientId);
        // Both extras are strings, and setup() runs the activity through its create, start and
        // resume steps.
        return Robolectric.buildActivity(CreateHealtyRecordActivity.class, intent).setup().get();
    }

    @Test
    public void healthSummaryOfAnAssessmentReport() {
        // Called only to make sure the account exists; the returned MainActivity is not used.
        user(PATIENT, 90, "2");
        CreateHealtyRecordActivity summary = openSummary("3902", userId(PATIENT));
        waitForText(summary, "空腹血糖偏高，建议控制主食，三个月后复查。");
        // The time is compared as displayed text, seconds included.
        assertEquals("2026-11-12 14:30:00", ((TextView) summary.findViewById(R.id.tv_summary_time)).getText().toString());
    }

    /** 档案中没有记录、实名审核中的用户：各页显示空页或审核提示；不是健康记录表的评估没有小结 */
    @Test
    public void userWithoutArchiveSeesEmptyPagesAndReviewHint() {
        HealthRecordActivity record = openRecord(user(NEWCOMER, 91, ""));
        click(record, R.id.rb_assess);
        // Each tab's own list view is awaited before default_page is checked, tying each wait to
        // that tab's layout.
        waitFor(() -> record.findViewById(R.id.default_page) != null && record.findViewById(R.id.default_page).isShown());
        click(record, R.id.rb_rounds);
        waitFor(() -> record.findViewById(R.id.fragmentRounds_elv_rounds) != null
                && record.findViewById(R.id.default_page).isShown());
        click(record, R.id.rb_follow_up);
        waitFor(() -> record.findViewById(R.id.plv_pulllist) != null && record.findViewById(R.id.default_page).isShown());
        click(record, R.id.rb_health_history);
        waitForText(record, "正在实名审核中，\n您可以联系健康顾问咨询审核进度");
        // The certificate button stays hidden for a user whose review is pending.
        assertEquals(View.GONE, record.findViewById(R.id.fragmentHealthHistory_btnCertificate).getVisibility());

        openSummary("3901", userId(NEWCOMER));
        // This report id is not a health record table, so the activity shows a toast instead of a
        // summary.
        waitFor(() -> ShadowToast.showedToast("健康记录表不存在"));
    }

    /** 处方页的数据在健康计划的用药页按天服用(TaskRouter 打开 PlanActivity 的用药页)；停用的处方不再列出 */
    @Test
    public void prescribedDrugsInForceAreTakenDoseByDose() {
        MainActivity main = user(PATIENT, 90, "2");
        // Without a date extra, the page shows the current day.
        Intent intent = new Intent(main, PlanActivity.class).putExtra("type", 1);
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        View morning = waitForText(plan, "08:00");
        View week = waitForText(plan, "本周已服用0次");
        // The stopped prescription's drug is not listed on today's page.
        assertTrue(find(plan.getWindow().getDecorView(), "格列美脲片") == null);

        ((View) morning.getParent()).findViewById(R.id.tv_take).performClick();
        waitForText(plan, "已服用");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The store keeps the dose record with today's date in the same yyyy-MM-dd form.
        assertEquals(today, Backend.get().store().find("drugUses", "userDrugsId", "6911-1").path("drugDate").asText());
        // Taking the morning dose leaves the evening dose still marked as not taken.
        assertEquals("服用", ((TextView) ((View) waitForText(plan, "18:00").getParent()).findViewById(R.id.tv_take)).getText().toString());

        ((View) week.getParent()).findViewById(R.id.tv_week_take).performClick();
        // The weekly count only rises after its own button is pressed, going from 0 to 1 here.
        waitForText(plan, "本周已服用1次");
    }

    /** 用药页从患者最早处方的第一天 (2026-10-20, data/archives.json) 换到前一天：显示空页 */
    @Test
    public void aDayBeforeAnyPrescriptionShowsTheEmptyPage() {
        MainActivity main = user(PATIENT, 90, "2");
        Intent intent = new Intent(main, PlanActivity.class).putExtra("type", 1).putExtra("date", "2026-10-20");
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        waitForText(plan, "格列美脲片");
        View empty = plan.findViewById(R.id.default_page);
        // The empty page stays hidden while the day has drugs.
        assertEquals(View.GONE, empty.getVisibility());

        // iv_before moves the page back one day, to a day before any prescription starts.
        click(plan, R.id.iv_before);
        AdapterView<?> medicines = plan.findViewById(R.id.lv_medicine);
        // The list is empty once the adapter reports no items, and only then does the empty page
        // show.
        waitFor(() -> medicines.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
