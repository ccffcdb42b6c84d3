/*
 * Tests step counting and the group-sport screens. The sensor tests add a shadow step sensor,
 * build StepService through a ServiceController and send sensor events. They then check the static
 * StepCounter.stepCount and the StepData rows saved with LitePal. The other tests log in and
 * record steps, likes or weighings through HealthApi and HealthRecordUtils, which reach the
 * inherited server. They then open screens via Navigator and compare the text shown or the rows in
 * server.store(). The request helpers share one pattern: a one-element String array gets the
 * reply's flag or error code, and waitFor is given a check that it is set.
 */
package com.lorletor.user.groupsport;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.userId;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.core.common.http.HttpListener;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.StartPathTest;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.activity.login_reg.RegisterActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.http.HealthRecordUtils;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.groupsport.rule.Rule;
import com.lorletor.user.step.StepCounter;
import com.lorletor.user.step.StepData;
import com.lorletor.user.step.StepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * 计步、今日步数、步数记录、点赞、群运动(步数排行与减重挑战)
 */
@RunWith(RobolectricTestRunner.class)
public class StepsTest extends AppTest {

    /** 首页启动计步服务；计步传感器的每个事件记一步，存入 LitePal，群运动步数页绑定服务后显示 */
    @Test
    public void homeTabStartsStepCounting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A step-detector sensor reports one event per step, unlike the cumulative step counter
        // used in the next test.
        Sensor detector = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_DETECTOR).build();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added to the shadow sensor manager before the service is built, so the
        // service can find it and register for it.
        shadowOf(sensors).addSensor(detector);

        AppFlow.loggedIn("13811000001", 110);
        // Login only records the start request. The loop drains the started-service queue until it
        // reaches StepService's Intent, skipping any services started before it.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !StepService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Null here means login never started StepService.
        assertNotNull(started);
        Intent stepIntent = started;
        // The service is built from the captured Intent and sent onStartCommand with flags 0 and
        // startId 1, since the recorded start request alone runs nothing.
        ServiceController<StepService> service = Robolectric.buildService(StepService.class, stepIntent).create()
                .startCommand(0, 1);
        // Events sent before the service registers its listener would reach no one, so the test
        // waits for the registration.
        waitFor(() -> shadowOf(sensors).hasListener(service.get()));
        // 跨过两个整秒，服务在偶数秒保存当天步数
        for (int i = 0; i < 4; i++) {
            // Each detector event counts as one step whatever its value; four events 600 ms apart
            // span 2.4 s, which covers at least one even second.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1}).build());
            Thread.sleep(600);
        }
        assertEquals(4, StepCounter.stepCount);
        // A saved row with step > 0 shows that the even-second save ran, not only the in-memory
        // count.
        assertTrue(DataSupport.where("step > ?", "0").findFirst(StepData.class) != null);

        // Robolectric gives the binder registered here to any bindService call for StepService, so
        // RunStepActivity binds to the running instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
                service.get().onBind(stepIntent));
        Activity runStep = open(RunStepActivity.class, new Intent(app, RunStepActivity.class));
        // The screen shows 4, the same count as StepCounter, so it reads from the bound service.
        waitFor(() -> "4".equals(text(runStep, R.id.tv_today_step)));
        // The service is destroyed at the end of the test.
        service.destroy();
    }

    /** 手机重启后计步传感器从 0 重新累计：今天已走的步数接着往上加，不变成负数 */
    @Test
    public void stepsGoOnAfterTheCounterRestartsFromZero() {
        Sensor counter = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_COUNTER).build();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(counter);
        // LitePal 的库在测试之间不清空：从今天还没有步数开始
        DataSupport.deleteAll(StepData.class);
        // Built without an Intent; the counter test needs only the service's sensor listener.
        ServiceController<StepService> before = Robolectric.buildService(StepService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sensors).hasListener(before.get()));
        // The first cumulative total, 5000, sets the baseline, so today's saved steps are 0.
        countUntilSaved(sensors, counter, 5000, 0);
        // 5030 − 5000 = 30 steps saved for today.
        countUntilSaved(sensors, counter, 5030, 30);
        // 重启：进程没了，传感器从 0 数起
        sensors.unregisterListener(before.get());
        ServiceController<StepService> after = Robolectric.buildService(StepService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sensors).hasListener(after.get()));
        // After the restart the total, 4, is below the old 5000, and today's saved steps stay 30
        // instead of 4 − 5030.
        countUntilSaved(sensors, counter, 4, 30);
        // From the new baseline 4, total 10 adds 6, so 30 + 6 = 36.
        countUntilSaved(sensors, counter, 10, 36);
        assertEquals(36, StepCounter.stepCount);
        // Clears the rows again so later tests start without this test's steps.
        DataSupport.deleteAll(StepData.class);
    }

    /** 传感器报出累计值 total，直到服务 (偶数秒) 存下的今日步数是 step */
    private static void countUntilSaved(SensorManager sensors, Sensor counter, float total, int step) {
        // Each round resends the same total and sleeps 300 ms so the service's even-second save
        // can run. Resending must not add steps, because the same expected value is checked every
        // round.
        waitFor(() -> {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{total}).build());
            Thread.sleep(300);
            // "" + step turns the int into the string LitePal's where placeholder takes.
            return DataSupport.where("step = ?", "" + step).findFirst(StepData.class) != null;
        });
    }

    /** 上传的今日步数与排名显示在群运动步数页的头部 (StepHeadView) */
    @Test
    public void stepHeaderShowsUploadedSteps() {
        MainActivity main = AppFlow.loggedIn("13811000002", 111);
        // The upload is done before the screen opens, so the first load of the header already has
        // it.
        upload("5230");
        Navigator.openGroupSport(main);
        RecyclerView list = next(GroupSportActivity.class).findViewById(R.id.recyclerview);
        // row() lays the list out on each check; row 0 is the header, and a null row means it is
        // not bound yet.
        waitFor(() -> row(list, 0) != null
                && "5230".equals(((TextView) row(list, 0).findViewById(R.id.tv_today_step)).getText().toString()));
    }

    /** 首页点今日步数打开步数记录：今日、本周、本月的步数和图表 */
    @Test
    public void stepRecordFromHomeTab() {
        MainActivity main = AppFlow.loggedIn("13811000003", 112);
        upload("8000");
        // tv_step is the home tab's today-steps view.
        click(main, R.id.tv_step);
        StepRecordActivity record = next(StepRecordActivity.class);
        waitFor(() -> "8000".equals(text(record, R.id.tv_step_count)));
        // The date label starts with 今日 because the record opens on the daily view.
        assertTrue(text(record, R.id.tv_date).startsWith("今日"));
    }

    /** 群运动步数排行：给别人点赞、取消点赞；别人点的赞在自己的点赞列表里 */
    @Test
    public void stepRankingLikesAndPraiseList() {
        AppFlow.loggedIn("13811000004", 113);
        // The first user's id is kept, because userId() reports whoever is logged in and
        // secondUser changes that.
        String first = userId();
        upload("99000");
        MainActivity main = secondUser("13811000005", 114);
        // This upload goes to the second user, who is logged in by now.
        upload("98000");

        Navigator.openGroupSport(main);
        GroupSportActivity sport = next(GroupSportActivity.class);
        RecyclerView list = sport.findViewById(R.id.recyclerview);
        // Row 0 is the own-rank header and rows 1 and 2 are the two ranked users, so waiting for
        // row 2 means the list is complete.
        waitFor(() -> row(list, 2) != null);
        assertEquals("99000", ((TextView) row(list, 1).findViewById(R.id.tv_step_count)).getText().toString());
        // 98000 is below 99000, so the second user is ranked second.
        assertEquals("当前排名第2名", ((TextView) row(list, 0).findViewById(R.id.tv_today_range)).getText().toString());

        // Liking the first user's row adds one favour to their exercise; the second click below
        // removes it again.
        row(list, 1).findViewById(R.id.tv_praise).performClick();
        waitFor(() -> favours(first) == 1);
        waitFor(() -> "1".equals(((TextView) row(list, 1).findViewById(R.id.tv_praise)).getText().toString()));
        row(list, 1).findViewById(R.id.tv_praise).performClick();
        waitFor(() -> favours(first) == 0);

        // 第一位用户给我点赞 (与手环同步同一个接口)，我点自己的一行看点赞列表
        String mine = server.store().find("exercises", "userId", userId()).path("userExerciseId").asText();
        // The first user likes the second user's entry through the same API the bracelet sync
        // uses; the reply is ignored.
        HealthApi.addUserExerciseFavour(callback(new String[1]), mine, first);
        waitFor(() -> server.store().find("exerciseFavours", "userExerciseId", mine) != null);
        // On the user's own row, the praise view opens the list of likes rather than liking.
        row(list, 2).findViewById(R.id.tv_praise).performClick();
        StepPraiseActivity praise = next(StepPraiseActivity.class);
        RecyclerView praised = praise.findViewById(R.id.recyclerview);
        waitFor(() -> praised.getAdapter() != null && praised.getAdapter().getItemCount() == 1);
    }

    /** 群运动减重挑战：制定目标 (身高、体重、理想体重)，首页显示目标，排行列出自己 */
    @Test
    public void weightChallengeAimAndRanking() {
        MainActivity main = AppFlow.loggedIn("13811000006", 115);
        Navigator.openGroupSport(main);
        GroupSportActivity sport = next(GroupSportActivity.class);
        // With no weight goal set, the aim shows 去制定.
        waitFor(() -> "去制定".equals(text(sport, R.id.tv_aimTZ)));
        click(sport, R.id.rel_lxTX);
        SetTargetTZActivity aim = next(SetTargetTZActivity.class);
        // 尺子在布局后滑到默认值：身高 160cm，体重 50kg；理想体重由用户拖到 45kg
        String[] shown = {"160.0cm", "50.0kg", "45.0kg"};
        // Three ruler steps in order: height, weight, ideal weight. Only the third is scrolled by
        // the test, to 45; the first two keep the ruler's defaults.
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                ((Rule) aim.findViewById(R.id.rule)).scrollToValue(45);
            }
            // Advancing the main looper 300 ms lets the ruler finish scrolling before its value is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(shown[i], text(aim, R.id.tv_value));
            // btn_next moves to the next ruler; after the third value it submits the goal.
            click(aim, R.id.btn_next);
        }
        waitFor(() -> server.store().find("exerciseTZAims", "userId", userId()) != null);
        ObjectNode row = server.store().find("exerciseTZAims", "userId", userId());
        // The 160 cm height is stored in metres, 1.6.
        assertEquals(1.6, row.path("height").asDouble(), 0.01);
        assertEquals(45, row.path("aimValue").asDouble(), 0.01);

        // 再进群运动：首页显示目标体重，点开目标进度 (还没有新的称重，当前体重即起始体重)
        Navigator.openGroupSport(main);
        GroupSportActivity again = next(GroupSportActivity.class);
        waitFor(() -> "45.0kg".equals(text(again, R.id.tv_aimTZ)));
        click(again, R.id.rel_lxTX);
        // The start weight is 50 kg and the goal 45 kg, so 50 − 45 leaves 5.0 kg.
        assertEquals("离理想体重还差5.0kg", text(next(TargetTZActivity.class), R.id.tv_hint));

        click(again, R.id.tv_go_pk);
        WeightPkActivity pk = next(WeightPkActivity.class);
        ViewGroup pages = pk.findViewById(R.id.view_pager);
        // The first pager page is the 30-day ranking; at least one row must appear because the
        // user has set a goal.
        waitFor(() -> {
            RecyclerView days30 = pages.getChildCount() == 0 ? null : (RecyclerView) pages.getChildAt(0);
            return days30 != null && days30.getAdapter() != null && days30.getAdapter().getItemCount() >= 1;
        });
    }

    /** 规则：减重挑战的当前体重、较上次、较 15 天前取自用户的称重记录 */
    @Test
    public void weightFiguresFollowReadings() {
        MainActivity main = AppFlow.loggedIn("13811000009", 118);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // 86400000 ms is one day.
        long now = System.currentTimeMillis();
        // A reading from 20 days ago, 78 kg, falls outside the 15-day window.
        weigh(day.format(new Date(now - 20 * 86400000L)), 78);
        // Yesterday's 76.4 kg is the latest reading and becomes the current weight.
        weigh(day.format(new Date(now - 86400000L)), 76.4);
        Navigator.openGroupSport(main);
        GroupSportActivity sport = next(GroupSportActivity.class);
        waitFor(() -> "76.4".equals(text(sport, R.id.tv_nowTZ)));
        // Since the last reading, 78 − 76.4 = 1.6.
        assertEquals("1.6", text(sport, R.id.tv_lastTZ));
        // The newest reading older than 15 days is also the 78 kg one, so this difference is 1.6
        // as well.
        assertEquals("1.6", text(sport, R.id.tv_b15));
        // Weighings alone set no goal, so the aim still shows 去制定.
        assertEquals("去制定", text(sport, R.id.tv_aimTZ));
    }

    /** 跑步页 (Navigator.openRuning)：3-2-1 倒计时后开始计时，可暂停、继续 */
    @Test
    public void runningCountsDownThenTimes() throws Exception {
        MainActivity main = AppFlow.loggedIn("13811000008", 117);
        Navigator.openRuning(main);
        RuningActivity running = next(RuningActivity.class);
        View timing = running.findViewById(R.id.layout_running);
        long end = System.currentTimeMillis() + 10000;
        // Each round advances the main looper by 100 ms so the countdown's posted steps run. The
        // 10 s real-time deadline bounds the loop, and the assert below fails if the timing layout
        // never showed.
        while (timing.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, timing.getVisibility());
        // The same button pauses and resumes; after a pause its label reads 继续.
        click(running, R.id.tv_start_conutine);
        assertEquals("继续", text(running, R.id.tv_start_conutine));
        click(running, R.id.tv_start_conutine);
        assertEquals("暂停", text(running, R.id.tv_start_conutine));
    }

    /** 规则：同一天再次上传以新步数为准；步数不是数字时不收；不能重复点赞，没点过不能取消 */
    @Test
    public void uploadAndLikeRules() {
        AppFlow.loggedIn("13811000007", 116);
        upload("100");
        // A second upload on the same day replaces the first instead of adding a row.
        upload("250");
        List<ObjectNode> mine = server.store().table("exercises");
        // The table holds every user's rows, so it is filtered to this user before counting.
        long rows = mine.stream().filter(r -> r.path("userId").asText().equals(userId())).count();
        assertEquals(1, rows);
        assertEquals("250", server.store().find("exercises", "userId", userId()).path("stepCount").asText());

        String[] failed = new String[1];
        // An empty step string is rejected, and OnFail puts the error code into the array.
        HealthApi.addUserExercise(callback(failed), userId(), "");
        waitFor(() -> failed[0] != null);
        assertEquals("PARAM_ERROR", failed[0]);

        String exercise = server.store().find("exercises", "userId", userId()).path("userExerciseId").asText();
        // The slot is reset so waitFor waits for this reply and not the previous one.
        failed[0] = null;
        // Cancelling a like that was never given fails with NOT_FAVOURED.
        HealthApi.cancelUserExerciseFavour(callback(failed), exercise, userId());
        waitFor(() -> failed[0] != null);
        assertEquals("NOT_FAVOURED", failed[0]);
        // A user may like their own entry; this like is what makes the second call fail.
        HealthApi.addUserExerciseFavour(callback(new String[1]), exercise, userId());
        waitFor(() -> favours(userId()) == 1);
        failed[0] = null;
        // A second like by the same user fails with FAVOURED.
        HealthApi.addUserExerciseFavour(callback(failed), exercise, userId());
        waitFor(() -> failed[0] != null);
        assertEquals("FAVOURED", failed[0]);
    }

    /** 退出后从启动页再注册、登录另一位用户 */
    private MainActivity secondUser(String mobile, int idCardSeq) {
        // Clearing the user info and closing all activities logs the first user out before the
        // start path runs again.
        UserInfoManager.setUserInfo(null);
        AppFlow.closeAll();
        StartPathTest.launch();
        LoginActivity login = next(LoginActivity.class);
        // tv_create_user on the login screen opens registration.
        click(login, R.id.tv_create_user);
        StartPathTest.register(server, next(RegisterActivity.class), mobile, AppFlow.idCard(idCardSeq));
        // Logs in on the same LoginActivity that opened registration, and returns the MainActivity
        // it reaches.
        return StartPathTest.login(login, mobile, StartPathTest.PASS);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // NEW_TASK is needed when starting an activity from the application context rather than
        // from an activity.
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return next(type);
    }

    /** 像手动记录体重那样保存一次称重 (身高 170cm) */
    private void weigh(String date, double kg) {
        String[] done = new String[1];
        // 170 is the height in cm; the reply flag is SUCCESS once the backend stores the weighing.
        HealthRecordUtils.uploadWeightData(callback(done), date, 170, kg, userId(), null, "1");
        waitFor(() -> done[0] != null);
        assertEquals("SUCCESS", done[0]);
    }


    /** 像手环同步那样上传今日步数，等服务端收下 */
    private void upload(String steps) {
        String[] done = new String[1];
        // The steps are sent as a string, so non-numeric input reaches the server, as
        // uploadAndLikeRules checks.
        HealthApi.addUserExercise(callback(done), userId(), steps);
        waitFor(() -> done[0] != null);
        assertEquals("SUCCESS", done[0]);
    }

    /** 记下应答的 flag (失败时为错误码) */
    private static HttpListener callback(final String[] outcome) {
        // Both branches write to the same slot: success stores the flag and failure the error
        // code, so callers compare it with SUCCESS or with a code.
        return new HttpListener() {
            @Override
            public void OnSucess(String content, String flag, String desc) {
                outcome[0] = flag;
            }

            @Override
            public void OnFail(String code, String msg) {
                outcome[0] = code;
            }
        };
    }

    private int favours(String userId) {
        // The user must have uploaded steps; with no exercises row, exercise is null and the path
        // call below throws.
        ObjectNode exercise = server.store().find("exercises", "userId", userId);
        int n = 0;
        // Likes for the exercise are counted from every liker, because rows match only on
        // userExerciseId.
        for (ObjectNode row : server.store().table("exerciseFavours")) {
            if (row.path("userExerciseId").asText().equals(exercise.path("userExerciseId").asText())) {
                n++;
            }
        }
        return n;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at exactly 1080 × 4000 makes the RecyclerView bind holders for
        // every position that fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position is not laid out or out of range; callers treat that as not ready
        // yet.
        return holder == null ? null : holder.itemView;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null when the activity has no view with this id.
        return view == null ? null : view.getText().toString();
    }
}
