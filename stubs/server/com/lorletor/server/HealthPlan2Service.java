// Part of the stand-in for the platform server (see PlatformServer): module healthPlan2Service (the health plan's daily tasks).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The plan that the care team sets (data/healthPlan.json) runs from the day the user registered:
 * a task of it falls on every day whose distance from that day is a multiple of its "everyDays".
 * The first time a day's tasks are asked for they are kept in the table "userHealthyTasks" (the
 * one UserTestDataService fulfils with readings and appPatients.completedUserReview marks done),
 * one row a task: {"taskId", "userId", "planId", "code", "kpiCode", "title", "excTime"
 * (yyyy-MM-dd HH:mm:ss), "taskCon", "suggest", "status" ("1" to do, "2" done), "statusName"}; the day's
 * drug task is done once every daily dose of the user's prescriptions (recipeService) is taken.
 * Answers: getUserHealthyTask a healthcenter.bean.HealthyTaskBean, getUserHealthyBaseTest
 * record.bean.TestItemBean rows, getUserArchivesTest record.bean.KpiItemBean rows,
 * getUserTestTarget(ByDashboard) model.TargetBean rows (as appPatients.home).
 */
public class HealthPlan2Service implements ModuleHandler {
    static final String TASKS = UserTestDataService.TASKS;
    static final String PLAN = "healthPlan.json";

    private final Store store;

    public HealthPlan2Service(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getUserHealthyTask": return getUserHealthyTask(call);
            case "getUserHealthyBaseTest": return getUserHealthyBaseTest(call);
            case "getUserArchivesTest": return getUserArchivesTest(call);
            // 目标值: 与首页的相同
            case "getUserTestTarget":
            case "getUserTestTargetByDashboard": return Reply.ok(new AppPatients(store).targets(call.str("userId")));
            default: return Reply.noMethod(call);
        }
    }

    private Reply getUserHealthyTask(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        LocalDate day = day(call.str("dateStr"));
        if (day == null) {
            return Reply.fail("PARAM_ERROR", "日期格式不正确");
        }
        List<ObjectNode> tasks = dayTasks(store, account, day);
        if (tasks == null) {
            return Reply.fail("WARN_MESSAGE", "该日期还没有健康计划");
        }
        ObjectNode result = Store.JSON.createObjectNode();
        ArrayNode data = result.putArray("data");
        int done = 0;
        for (ObjectNode task : tasks) {
            if ("DRUGS".equals(task.path("code").asText()) && drugsTaken(call.str("userId"), day)) {
                task.put("status", "2");
            }
            ObjectNode item = task.deepCopy();
            String status = status(task, day);
            item.put("status", status);
            item.put("statusName", statusName(task, status));
            data.add(item);
            done += "2".equals(status) ? 1 : 0;
        }
        result.put("taskCount", String.valueOf(tasks.size()));
        result.put("alertExecute", String.valueOf(done));
        return Reply.ok(result);
    }

    /** Every daily dose of the day's prescriptions in force taken (recipeService); false when there is none. */
    private boolean drugsTaken(String userId, LocalDate day) {
        ObjectNode params = Store.JSON.createObjectNode().put("userId", userId).put("date", day.toString());
        JsonNode medicines = new RecipeService(store).handle(new Call("recipeService", "getUserRecipeRecord", params, "")).result;
        int doses = 0;
        for (JsonNode list : medicines == null ? new ArrayList<JsonNode>() : medicines.findValues("useDrugList")) {
            for (JsonNode dose : list) {
                if (!"day".equals(dose.path("frequencyType").asText())) {
                    continue;
                }
                if (!"2".equals(dose.path("status").asText())) {
                    return false;
                }
                doses++;
            }
        }
        return doses > 0;
    }

    /** Every base test of the plan, the same for every user. */
    private Reply getUserHealthyBaseTest(Call call) {
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode test : store.catalogue(PLAN).path("baseTests")) {
            list.add(((ObjectNode) test.deepCopy()).put("userId", call.str("userId")).put("isShow", "1").put("isService", "N"));
        }
        return Reply.ok(list);
    }

    /** The base tests that the user has readings of (table "userTestData"). */
    private Reply getUserArchivesTest(Call call) {
        String userId = call.str("userId");
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode test : store.catalogue(PLAN).path("baseTests")) {
            if (!new UserTestDataService(store).readings(userId, test.path("kpiCode").asText()).isEmpty()) {
                list.addObject().put("kpiCode", test.path("kpiCode").asText()).put("kpiName", test.path("kpiName").asText());
            }
        }
        return Reply.ok(list);
    }

    /** yyyy-MM-dd (a longer text is cut to its date), or null. */
    static LocalDate day(String text) {
        try {
            return text == null || text.length() < 10 ? null : LocalDate.parse(text.substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static LocalDate today() {
        return LocalDate.parse(Store.now().substring(0, 10));
    }

    /** The day the user's plan began: the day the user registered. */
    static LocalDate planStart(ObjectNode account) {
        LocalDate start = day(account.at("/user/createTime").asText());
        return start != null ? start : today();
    }

    /** The user's tasks of the day by time, kept on first asking; null for a day before the plan began. */
    static List<ObjectNode> dayTasks(Store store, ObjectNode account, LocalDate day) {
        LocalDate start = planStart(account);
        if (day.isBefore(start)) {
            return null;
        }
        String userId = account.at("/user/userId").asText();
        List<ObjectNode> tasks = new ArrayList<>();
        for (ObjectNode task : store.table(TASKS)) {
            if (userId.equals(task.path("userId").asText()) && task.path("excTime").asText().startsWith(day.toString())) {
                tasks.add(task);
            }
        }
        if (tasks.isEmpty()) {
            long days = ChronoUnit.DAYS.between(start, day);
            for (JsonNode plan : store.catalogue(PLAN).path("tasks")) {
                if (days % Math.max(1, plan.path("everyDays").asInt(1)) != 0) {
                    continue;
                }
                ObjectNode task = Store.JSON.createObjectNode();
                task.put("taskId", String.valueOf(store.nextId(TASKS)));
                task.put("userId", userId);
                task.put("planId", "1");
                task.put("healthyId", "1");
                task.put("code", plan.path("code").asText());
                task.put("kpiCode", plan.path("kpiCode").asText(""));
                task.put("title", plan.path("title").asText());
                task.put("excTime", day + " " + plan.path("time").asText("23:59:59"));
                task.put("taskCon", plan.path("taskCon").asText(""));
                task.put("suggest", plan.path("suggest").asText(""));
                task.put("status", "1");
                task.put("statusName", "待完成");
                store.table(TASKS).add(task);
                tasks.add(task);
            }
        }
        tasks.sort(Comparator.comparing(t -> t.path("excTime").asText()));
        return tasks;
    }

    /** Marks the user's task of the day with this code done (a record of the plan's part was kept). */
    static void complete(Store store, ObjectNode account, LocalDate day, String code) {
        List<ObjectNode> tasks = dayTasks(store, account, day);
        for (ObjectNode task : tasks == null ? new ArrayList<ObjectNode>() : tasks) {
            if (code.equals(task.path("code").asText())) {
                task.put("status", "2");
                task.put("statusName", "已完成");
            }
        }
    }

    /** "0" for a later day's task (not started), else as the measuring screens read it: "2" done, "3" expired, "1" to do. */
    static String status(ObjectNode task, LocalDate day) {
        return day.isAfter(today()) && !"2".equals(task.path("status").asText()) ? "0" : UserTestDataService.taskStatus(task);
    }

    private static String statusName(ObjectNode task, String status) {
        boolean test = "TEST".equals(task.path("code").asText());
        switch (status) {
            case "2": return test ? "已测量" : "已完成";
            case "0": return "未开始";
            case "3": return "已过期";
            default: return test ? "待测量" : "待记录";
        }
    }
}
