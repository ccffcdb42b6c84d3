// Part of the stand-in for the platform server (see PlatformServer): module appPatients (the patient's home page).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;


/**
 * home answers what the home tab shows for the user: "orderInfo" (service flag, health-plan flag,
 * permissions), "healthyTask" (for a user with a service, today's tasks of the health plan, table
 * userHealthyTasks, see HealthPlan2Service; a task to do reads as expired an hour after its
 * time), "userTestTarget" (the targets of data/testKpis.json with the user's latest values),
 * "ads" (data/ads.json at the position asked), "mcClassList" (the fine classes, see
 * McClassService), "orgTeam" (the team serving the user, data/orgs.json). completedUserReview
 * marks the day's review tasks done; checkIMSession says whether the user's service lets them chat.
 */
public class AppPatients implements ModuleHandler {
    private final Store store;
    private final UserTestDataService readings;

    public AppPatients(Store store) {
        this.store = store;
        this.readings = new UserTestDataService(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "home": return home(call);
            case "completedUserReview": return completedUserReview(call);
            case "checkIMSession": return checkIMSession(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply home(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        String userId = call.str("userId");
        ObjectNode home = Store.JSON.createObjectNode();
        ObjectNode orderInfo = home.putObject("orderInfo");
        orderInfo.put("hasService", account.path("hasService").asText("N"));
        ArrayNode tasks = home.putArray("healthyTask");
        // 有服务的用户按护理团队的健康计划执行今日任务 (见 HealthPlan2Service)
        List<ObjectNode> today = "Y".equals(account.path("hasService").asText())
                ? HealthPlan2Service.dayTasks(store, account, HealthPlan2Service.today()) : null;
        for (ObjectNode task : today == null ? new ArrayList<ObjectNode>() : today) {
            ObjectNode item = task.deepCopy();
            item.put("status", UserTestDataService.taskStatus(task));
            tasks.add(item);
        }
        orderInfo.put("hasHealthyPlan", today != null ? "Y" : "N");
        orderInfo.set("privilege", new Services(store).permission(account));
        home.set("userTestTarget", targets(userId));
        // 首页的精品课 (见 McClassService)
        ObjectNode page = Store.JSON.createObjectNode().put("startRow", 0).put("rows", 4);
        home.set("mcClassList", new McClassService(store).handle(
                new Call("mcClassService", "findFineClassList", page, call.serverUrl)).result);
        // 为用户服务的团队 (开通服务时记在账户的 teamId 上) 和它的医生
        JsonNode team = new Orgs(store).teamById(account.path("teamId").asText());
        if (team != null) {
            home.set("orgTeam", new Orgs(store).teamDetail(team));
        }
        ObjectNode ads = home.putObject("ads");
        ArrayNode adList = ads.putArray("ad");
        for (JsonNode ad : store.catalogue("ads.json").path("ads")) {
            if (ad.path("positionCode").asText().equals(call.str("adPositionCode"))) {
                ObjectNode copy = ad.deepCopy();
                for (String key : new String[]{"imgUrlBig", "imgUrlSmall"}) {
                    String url = copy.path(key).asText();
                    if (!url.isEmpty() && !url.contains("://")) {
                        copy.put(key, call.serverUrl + PlatformServer.FILES + url);
                    }
                }
                adList.add(copy);
            }
        }
        return Reply.ok(home);
    }

    /** model.TargetBean rows: the target range of each item and the user's latest value of it. */
    ArrayNode targets(String userId) {
        ArrayNode list = Store.JSON.createArrayNode();
        JsonNode kpis = readings.kpis();
        for (JsonNode code : store.catalogue("testKpis.json").path("targets")) {
            java.util.Iterator<String> roots = kpis.fieldNames();
            while (roots.hasNext()) {
                String root = roots.next();
                JsonNode item = readings.item(root, code.asText());
                if (item.isMissingNode()) {
                    continue;
                }
                ObjectNode target = list.addObject();
                target.put("rootKpiCode", root);
                target.put("subKpiCode", code.asText());
                target.put("subKpiName", item.path("name").asText());
                target.put("unit", item.path("unit").asText());
                target.put("targetValue", item.path("min").asText(""));
                target.put("targetMaxValue", item.path("max").asText(""));
                target.put("itemStartValue", item.path("min").asText(""));
                target.put("itemEndValue", item.path("max").asText(""));
                // 还没有测量时, 默认测量时间为现在
                String now = Store.now();
                target.put("defaultTestTime", "TZ".equals(root) || "NL".equals(root) ? now.substring(0, 10) : now);
                for (ObjectNode row : readings.readings(userId, root)) {
                    JsonNode dets = readings.detail(row).get("dataDets");
                    JsonNode value = "XT".equals(root) ? (code.asText().equals(dets.path("kpiCode").asText())
                            ? dets.get("testValue") : null) : dets.get(code.asText());
                    if (value != null) {
                        target.put("testValue", value.asText());
                        String time = row.path("testTime").asText();
                        target.put("defaultTestTime", "TZ".equals(root) || "NL".equals(root) ? time.substring(0, 10) : time);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /** Marks the user's review tasks of the day done. */
    private Reply completedUserReview(Call call) {
        String userId = call.str("userId");
        String day = call.str("reviewDate");
        if (userId == null || day == null) {
            return Reply.fail("PARAM_ERROR", "参数不完整");
        }
        int done = 0;
        for (ObjectNode task : store.table(UserTestDataService.TASKS)) {
            if (userId.equals(task.path("userId").asText()) && "REVIEW".equals(task.path("code").asText())
                    && task.path("excTime").asText().startsWith(day)) {
                task.put("status", "2");
                task.put("statusName", "已完成");
                done++;
            }
        }
        return done == 0 ? Reply.fail("TASK_NOT_EXISTS", "没有需要复查的任务") : Reply.ok("已完成复查", null);
    }

    /**
     * sessionStatus 1 when the user's service includes picture-and-text consulting (permission
     * TWZX), 4 when a service does not include it, 2 when the user has no service.
     */
    private Reply checkIMSession(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        ObjectNode result = Store.JSON.createObjectNode();
        if (account == null) {
            result.put("sessionStatus", 0);
        } else if (!new Services(store).permission(account).path("TWZX").asText().isEmpty()) {
            result.put("sessionStatus", 1);
        } else {
            result.put("sessionStatus", "Y".equals(account.path("hasService").asText()) ? 4 : 2);
        }
        result.put("imGroupId", call.str("imGroupId"));
        return Reply.ok(result);
    }
}
