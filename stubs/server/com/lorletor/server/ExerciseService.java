// Part of the stand-in for the platform server (see PlatformServer): module exerciseService (steps, likes,
// the weight-loss challenge).
package com.lorletor.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The steps that the app uploads, one row a user and day in the table "exercises"
 * {userExerciseId, userId, exerciseDate (yyyyMMdd), stepCount, updateTime}; the likes of a day's steps
 * in "exerciseFavours"; the weight-loss aims in "exerciseTZAims". Weights come from the user's weight
 * readings (userTestDataService's table, kpiCode "TZ", testValue.TZ_SUB) and fall back to the aim's start weight.
 * Answers: StepBean / UserStep / UserPraise / StepDiagram / UserWeight rows, as the app's beans read them.
 */
public class ExerciseService implements ModuleHandler {
    private static final long DAY = 24L * 3600 * 1000;

    private final Store store;

    public ExerciseService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        String userId = call.str("userId");
        switch (call.method.trim()) {
            case "addUserExercise": return addExercise(call, userId);
            case "getTodayUserStep": return Reply.ok(find2("exercises", "userId", userId, "exerciseDate", day(new Date())));
            case "getUserExercisePKList": return pkList(userId);
            case "addUserExerciseFavour": return favour(call, userId, true);
            case "cancelUserExerciseFavour": return favour(call, userId, false);
            case "getUserExerciseFavourList": return favourList(call.str("userExerciseId"));
            case "getStepDiagramData": return diagram(userId, call.str("timeStage"), num(call, "size", 100));
            case "getTZMainDiagramData": return tzMain(userId);
            case "addUserExerTZAim": return addAim(call, userId);
            case "getUserExerciseTZPKList": return tzPkList(call, userId);
            default: return Reply.noMethod(call);
        }
    }

    /** The day's count replaces the one uploaded before for that day (the phone and the band count from midnight). */
    private Reply addExercise(Call call, String userId) {
        if (store.findAccount("userId", userId) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        String date = call.str("exerciseDate");
        String steps = call.str("stepCount");
        if (date == null || !date.matches("\\d{8}") || steps == null || !steps.matches("\\d+")) {
            return Reply.fail("PARAM_ERROR", "步数或日期不正确");
        }
        ObjectNode row = find2("exercises", "userId", userId, "exerciseDate", date);
        if (row == null) {
            row = Store.JSON.createObjectNode();
            row.put("userExerciseId", String.valueOf(store.nextId("exercises")));
            row.put("userId", userId);
            row.put("exerciseDate", date);
            store.table("exercises").add(row);
        }
        row.put("stepCount", steps);
        row.put("updateTime", Store.now());
        return Reply.ok(row);
    }

    /** Today's steps of everyone, most first, with their likes and whether the asker liked them. */
    private Reply pkList(String userId) {
        List<ObjectNode> today = new ArrayList<>();
        for (ObjectNode row : store.table("exercises")) {
            if (day(new Date()).equals(row.path("exerciseDate").asText())) {
                today.add(row);
            }
        }
        today.sort(Comparator.comparingLong((ObjectNode r) -> r.path("stepCount").asLong()).reversed());
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode row : today) {
            ObjectNode step = list.addObject();
            String id = row.path("userExerciseId").asText();
            step.put("userExerciseId", id);
            step.put("userId", row.path("userId").asInt());
            step.put("stepCount", row.path("stepCount").asInt());
            step.put("updateTime", row.path("updateTime").asText());
            step.put("userName", userName(row.path("userId").asText()));
            step.put("favourCount", favours(id).size());
            step.put("favoured", find2("exerciseFavours", "userExerciseId", id, "userId", userId) == null ? 0 : 1);
        }
        return Reply.ok(list);
    }

    private Reply favour(Call call, String userId, boolean add) {
        String exerciseId = call.str("userExerciseId");
        ObjectNode exercise = store.find("exercises", "userExerciseId", exerciseId);
        if (exercise == null || store.findAccount("userId", userId) == null) {
            return Reply.fail("PARAM_ERROR", "运动记录或用户不存在");
        }
        ObjectNode done = find2("exerciseFavours", "userExerciseId", exerciseId, "userId", userId);
        if (!add) {
            if (done == null) {
                return Reply.fail("NOT_FAVOURED", "还没有点过赞");
            }
            store.table("exerciseFavours").remove(done);
            return Reply.ok("已取消点赞", null);
        }
        if (done != null) {
            return Reply.fail("FAVOURED", "已经点过赞了");
        }
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("userExerciseFavourId", String.valueOf(store.nextId("exerciseFavours")));
        row.put("userExerciseId", exerciseId);
        row.put("userId", Integer.parseInt(userId));
        row.put("targetUserId", exercise.path("userId").asInt());
        row.put("favourTime", Store.now());
        store.table("exerciseFavours").add(row);
        return Reply.ok("点赞成功", null);
    }

    private Reply favourList(String exerciseId) {
        if (exerciseId == null) {
            return Reply.fail("PARAM_ERROR", "运动记录不存在");
        }
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode row : favours(exerciseId)) {
            ObjectNode praise = list.addObject().setAll(row);
            ObjectNode user = store.findAccount("userId", row.path("userId").asText());
            praise.put("userName", userName(row.path("userId").asText()));
            praise.put("userAvater", user == null ? "" : user.path("user").path("imgUrl").asText(""));
        }
        return Reply.ok(list);
    }

    /**
     * {"list": StepDiagram rows}, the current period first, then each earlier one back to the period of
     * the user's first steps: "day" a day, "weak" seven days ending today, "month" a calendar month.
     */
    private Reply diagram(String userId, String stage, int size) {
        if (!"day".equals(stage) && !"weak".equals(stage) && !"month".equals(stage)) {
            return Reply.fail("PARAM_ERROR", "统计周期不正确");
        }
        long first = System.currentTimeMillis();
        for (ObjectNode row : store.table("exercises")) {
            if (row.path("userId").asText().equals(userId)) {
                first = Math.min(first, dayStart(row.path("exerciseDate").asText()));
            }
        }
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(dayStart(day(new Date())) + DAY);
        ArrayNode list = Store.JSON.createArrayNode();
        while (list.size() < size && (list.size() == 0 || end.getTimeInMillis() > first)) {
            Calendar start = (Calendar) end.clone();
            if ("day".equals(stage)) {
                start.add(Calendar.DAY_OF_YEAR, -1);
            } else if ("weak".equals(stage)) {
                start.add(Calendar.DAY_OF_YEAR, -7);
            } else {
                start.add(Calendar.DAY_OF_YEAR, -1);
                start.set(Calendar.DAY_OF_MONTH, 1);
            }
            int steps = 0;
            int likes = 0;
            for (ObjectNode row : store.table("exercises")) {
                long at = dayStart(row.path("exerciseDate").asText());
                if (row.path("userId").asText().equals(userId) && at >= start.getTimeInMillis() && at < end.getTimeInMillis()) {
                    steps += row.path("stepCount").asInt();
                    likes += favours(row.path("userExerciseId").asText()).size();
                }
            }
            ObjectNode item = list.addObject();
            item.put("stepCount", steps);
            item.put("favourCount", likes);
            item.put("upTimeStamp", start.getTimeInMillis());
            end = start;
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.set("list", list);
        return Reply.ok(result);
    }

    /** nowTz the last weight, lastTimeTz its change from the one before, b15dayTz from 15 days ago; the aim. */
    private Reply tzMain(String userId) {
        ObjectNode aim = store.find("exerciseTZAims", "userId", userId);
        List<double[]> weights = weights(userId, aim);
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("nowTz", weights.isEmpty() ? "" : kg(last(weights)));
        if (weights.size() > 1) {
            result.put("lastTimeTz", kg(last(weights) - weights.get(weights.size() - 2)[1]));
        }
        Double before = weightAt(weights, System.currentTimeMillis() - 15 * DAY);
        if (before != null) {
            result.put("b15dayTz", kg(last(weights) - before));
        }
        if (aim != null) {
            result.put("aimValue", kg(aim.path("aimValue").asDouble()));
            result.put("initValue", kg(aim.path("initValue").asDouble()));
        }
        return Reply.ok(result);
    }

    private Reply addAim(Call call, String userId) {
        double height = dbl(call, "height");
        double init = dbl(call, "initValue");
        double aim = dbl(call, "aimValue");
        if (store.findAccount("userId", userId) == null || height <= 0 || init <= 0 || aim <= 0) {
            return Reply.fail("PARAM_ERROR", "身高、体重和目标体重不能为空");
        }
        ObjectNode row = store.find("exerciseTZAims", "userId", userId);
        if (row == null) {
            row = Store.JSON.createObjectNode();
            row.put("userId", userId);
            store.table("exerciseTZAims").add(row);
        }
        row.put("height", height);
        row.put("initValue", init);
        row.put("aimValue", aim);
        row.put("createTime", System.currentTimeMillis());
        return Reply.ok("挑战目标已保存", null);
    }

    /** {"list": UserWeight rows}: everyone in the challenge, by the kilograms lost in the last timeType days. */
    private Reply tzPkList(Call call, String userId) {
        String days = call.str("timeType");
        if (days == null || !days.matches("\\d+")) {
            return Reply.fail("PARAM_ERROR", "统计周期不正确");
        }
        long since = System.currentTimeMillis() - Long.parseLong(days) * DAY;
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode aim : store.table("exerciseTZAims")) {
            String id = aim.path("userId").asText();
            List<double[]> weights = weights(id, aim);
            Double start = weightAt(weights, since);
            ObjectNode row = Store.JSON.createObjectNode();
            row.put("userId", id);
            row.put("userName", userName(id));
            row.put("dValue", Double.parseDouble(kg((start == null ? weights.get(0)[1] : start) - last(weights))));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble((ObjectNode r) -> r.path("dValue").asDouble()).reversed());
        int size = num(call, "size", 1000);
        int from = Math.max(num(call, "page", 1) - 1, 0) * size;
        ObjectNode result = Store.JSON.createObjectNode();
        result.putArray("list").addAll(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        return Reply.ok(result);
    }

    /** The user's weights [time, kg] in time order, the aim's start weight counted as one taken when the aim was set. */
    private List<double[]> weights(String userId, ObjectNode aim) {
        List<double[]> list = new ArrayList<>();
        if (aim != null) {
            list.add(new double[]{aim.path("createTime").asDouble(), aim.path("initValue").asDouble()});
        }
        for (ObjectNode row : store.table(UserTestDataService.TABLE)) {
            double kg = row.path("testValue").path("TZ_SUB").asDouble();
            if (row.path("userId").asText().equals(userId) && "TZ".equals(row.path("kpiCode").asText()) && kg > 0) {
                list.add(new double[]{time(row.path("testTime").asText()), kg});
            }
        }
        list.sort(Comparator.comparingDouble((double[] w) -> w[0]));
        return list;
    }

    /** The last weight taken at or before the time, else null. */
    private static Double weightAt(List<double[]> weights, long time) {
        Double found = null;
        for (double[] w : weights) {
            if (w[0] <= time) {
                found = w[1];
            }
        }
        return found;
    }

    private static double last(List<double[]> weights) {
        return weights.get(weights.size() - 1)[1];
    }

    /** The first row of the table with both fields at these values. */
    private ObjectNode find2(String table, String field1, String value1, String field2, String value2) {
        for (ObjectNode row : store.table(table)) {
            if (row.path(field1).asText().equals(value1) && row.path(field2).asText().equals(value2)) {
                return row;
            }
        }
        return null;
    }

    private List<ObjectNode> favours(String exerciseId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode row : store.table("exerciseFavours")) {
            if (row.path("userExerciseId").asText().equals(exerciseId)) {
                list.add(row);
            }
        }
        return list;
    }

    private String userName(String userId) {
        ObjectNode account = store.findAccount("userId", userId);
        return account == null ? "" : account.path("user").path("userName").asText("");
    }

    private static String kg(double value) {
        return String.format("%.1f", value);
    }

    private static int num(Call call, String key, int fallback) {
        String v = call.str(key);
        return v != null && v.matches("\\d+") ? Integer.parseInt(v) : fallback;
    }

    private static double dbl(Call call, String key) {
        try {
            return Double.parseDouble(call.str(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }

    private static long dayStart(String day) {
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(day).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A reading's time "yyyy-MM-dd HH:mm:ss" in milliseconds; 0 when it doesn't parse. */
    private static double time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
