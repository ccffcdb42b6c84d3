// Part of the stand-in for the platform server (see PlatformServer): module userTestDataService (the readings).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps every reading that the app sends (by hand, from a device, from the wristband) and answers
 * the record, history and result screens from it.
 *
 * Table "userTestData", one row a reading, as addUserTestData keeps it:
 * {"testDataId": 7 (number, the testId that the result screens load),
 *  "userId": "12" (text), "kpiCode": "XY" (the type: XY XL XT XZ TZ NL OXY HX TEM FLSZ XD),
 *  "testTime": "yyyy-MM-dd HH:mm:ss", "testValue": {the values as the app sent them, e.g.
 *  {"SSY":"120","SZY":"80","XL_OF_XY":"70"}, {"XT_KF":"5.6"}, {"TZ_SUB":60.0,"SG_OF_TZ":170.0}},
 *  "taskId": "3" or null, "inputMode": "1" by hand / "2" device, "sourceCode", "equpCode",
 *  "symptom" (text), "symptomList" (ids), "testTimeId", "bodyStatusId", "testEnvId", "count",
 *  "uniqueTestGid", "diet", "picUrls" (array), "sportsSituation", "othersSituation", "createTime"}.
 * getUserTestData answers the row with "dataDets" (its values, per type as the result screens read
 * them), "userAlertResult" and "userHealthySuggest" (from the ranges of data/testKpis.json).
 *
 * Table "userHealthyTasks" (health-plan tasks the care team sets; a measuring task has code
 * "TEST"): {"taskId", "userId", "planId", "code", "kpiCode", "title", "excTime", "status"
 * ("1" to do, "2" done, "3" expired), "statusName", "testDataId" (set when a reading fulfils it)}.
 */
public class UserTestDataService implements ModuleHandler {
    static final String TABLE = "userTestData";
    static final String TASKS = "userHealthyTasks";

    private final Store store;

    public UserTestDataService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "addUserTestData": return addUserTestData(call);
            case "getUserTestData": return getUserTestData(call);
            case "getUserTestTask": return getUserTestTask(call);
            case "getUserTestDataKpi": return getUserTestDataKpi(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply addUserTestData(Call call) {
        String userId = call.str("userId");
        String kpiCode = call.str("kpiCode");
        JsonNode value = call.params.get("testValue");
        if (userId == null || kpiCode == null || value == null || !value.isObject() || value.size() == 0) {
            return Reply.fail("PARAM_ERROR", "测量数据不完整");
        }
        if (store.findAccount("userId", userId) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        ObjectNode task = null;
        if (call.str("taskId") != null) {
            task = store.find(TASKS, "taskId", call.str("taskId"));
            if (task == null || !userId.equals(task.path("userId").asText())) {
                return Reply.fail("TASK_NOT_EXISTS", "测量任务不存在");
            }
        }
        ObjectNode row = Store.JSON.createObjectNode();
        long id = store.nextId(TABLE);
        row.put("testDataId", id);
        row.put("userId", userId);
        row.put("kpiCode", kpiCode);
        String time = call.str("testTime");
        row.put("testTime", time != null ? time : Store.now());
        row.set("testValue", value.deepCopy());
        for (String key : new String[]{"taskId", "inputMode", "sourceCode", "equpCode", "symptom", "testTimeId",
                "bodyStatusId", "testEnvId", "count", "uniqueTestGid", "prevWariningKpiCode"}) {
            row.put(key, call.str(key));
        }
        row.set("symptomList", call.params.has("symptomList") ? call.params.get("symptomList") : Store.JSON.createArrayNode());
        row.put("createTime", Store.now());
        store.table(TABLE).add(row);
        if (task != null) {
            task.put("status", "2");
            task.put("statusName", "已完成");
            task.put("testDataId", id);
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("testDataId", id);
        result.put("userAlertResult", alert(row));
        return Reply.ok("保存成功", result);
    }

    private Reply getUserTestData(Call call) {
        ObjectNode row = store.find(TABLE, "testDataId", call.str("testDataId"));
        if (row == null) {
            return Reply.fail("DATA_NOT_EXISTS", "测量记录不存在");
        }
        return Reply.ok(detail(row));
    }

    /** A task as model TaskInfoBean reads it; a task to do whose time has passed reads as expired. */
    private Reply getUserTestTask(Call call) {
        ObjectNode task = store.find(TASKS, "taskId", call.str("taskId"));
        if (task == null) {
            return Reply.fail("TASK_NOT_EXISTS", "测量任务不存在");
        }
        String status = taskStatus(task);
        ObjectNode info = Store.JSON.createObjectNode();
        String kpiCode = task.path("kpiCode").asText();
        info.put("KPI_CODE", kpiCode);
        info.put("KPI_TITLE", task.path("title").asText(kpis().path(kpiCode).path("name").asText()));
        info.put("EXC_TIME", task.path("excTime").asText());
        info.put("STATUS", status);
        info.put("STATUS_NAME", "1".equals(status) ? "待测量" : "2".equals(status) ? "已测量" : "已过期");
        if (task.hasNonNull("testDataId")) {
            info.put("TEST_ID", task.get("testDataId").asText());
            ObjectNode reading = store.find(TABLE, "testDataId", task.get("testDataId").asText());
            if (reading != null && !kpiCode.equals(reading.path("kpiCode").asText())) {
                info.put("SOURCE_KPI_CODE", reading.path("kpiCode").asText());
            }
        }
        return Reply.ok(info);
    }

    /** The glucose periods: [{"code", "name"}]. */
    private Reply getUserTestDataKpi(Call call) {
        String kpiCode = call.str("kpiCode");
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode item : kpis().path(kpiCode == null ? "XT" : kpiCode).path("items")) {
            list.addObject().put("code", item.path("code").asText()).put("name", item.path("name").asText());
        }
        return Reply.ok(list);
    }

    static String taskStatus(ObjectNode task) {
        String status = task.path("status").asText("1");
        if ("1".equals(status) && task.path("excTime").asText().compareTo(Store.now().substring(0, 10)) < 0) {
            return "3";
        }
        return status;
    }

    // ---- the row as the screens read it ----

    JsonNode kpis() {
        return store.catalogue("testKpis.json").path("kpis");
    }

    /** The item of the catalogue that a value key names (SSY, XT_KF, TEM_SUB...), or a missing node. */
    JsonNode item(String kpiCode, String key) {
        for (JsonNode item : kpis().path(kpiCode).path("items")) {
            if (item.path("code").asText().equals(key)) {
                return item;
            }
        }
        return Store.JSON.missingNode();
    }

    /** The reading with dataDets, userAlertResult and userHealthySuggest. */
    ObjectNode detail(ObjectNode row) {
        ObjectNode out = row.deepCopy();
        String kpiCode = row.path("kpiCode").asText();
        ObjectNode dets = ((ObjectNode) row.get("testValue")).deepCopy();
        switch (kpiCode) {
            case "XT": {
                // 血糖: testValue 只有一个时段代码
                String code = dets.fieldNames().hasNext() ? dets.fieldNames().next() : "";
                ObjectNode xt = Store.JSON.createObjectNode();
                xt.put("kpiCode", code);
                xt.put("kpiName", item("XT", code).path("name").asText());
                xt.put("testValue", dets.path(code).asText());
                xt.set("XT_IMGS", row.has("picUrls") ? row.get("picUrls") : Store.JSON.createArrayNode());
                dets = xt;
                break;
            }
            case "XD":
                dets.set("bitMapDatas", dets.remove("BITMAP"));
                break;
            case "TZ": {
                double bmi = bmi(dets);
                if (bmi > 0) {
                    dets.put("BMI", bmi);
                }
                break;
            }
            default:
                break;
        }
        out.set("dataDets", dets);
        String level = level(kpiCode, dets);
        out.put("userAlertResult", alertText(level));
        out.put("userHealthySuggest", store.catalogue("testKpis.json").path("advice").path(level).asText());
        ArrayNode names = Store.JSON.createArrayNode();
        for (JsonNode id : row.path("symptomList")) {
            for (JsonNode s : store.catalogue("testKpis.json").path("symptoms")) {
                if (s.path("id").asText().equals(id.asText())) {
                    names.addObject().put("symptomId", id.asText()).put("symptomName", s.path("name").asText());
                }
            }
        }
        out.set("symptomList", names);
        return out;
    }

    String alert(ObjectNode row) {
        return alertText(level(row.path("kpiCode").asText(), detailValues(row)));
    }

    private ObjectNode detailValues(ObjectNode row) {
        return (ObjectNode) detail(row).get("dataDets");
    }

    private static String alertText(String level) {
        return "high".equals(level) ? "偏高" : "low".equals(level) ? "偏低" : "正常";
    }

    /** "high", "low" or "normal": the first value out of its item's range decides. */
    String level(String kpiCode, JsonNode dets) {
        if ("XT".equals(kpiCode)) {
            return level(item("XT", dets.path("kpiCode").asText()), dets.path("testValue"));
        }
        java.util.Iterator<String> keys = dets.fieldNames();
        while (keys.hasNext()) {
            String key = keys.next();
            String level = level(item(kpiCode, key), dets.get(key));
            if (!"normal".equals(level)) {
                return level;
            }
        }
        return "normal";
    }

    private static String level(JsonNode item, JsonNode value) {
        double v = number(value);
        if (item.isMissingNode() || Double.isNaN(v)) {
            return "normal";
        }
        if (item.has("max") && v > item.get("max").asDouble()) {
            return "high";
        }
        if (item.has("min") && v < item.get("min").asDouble()) {
            return "low";
        }
        return "normal";
    }

    static double number(JsonNode value) {
        if (value == null || value.isNull() || value.isMissingNode()) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(value.asText().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** BMI from TZ_SUB (kg) and SG_OF_TZ (cm), one decimal; 0 when the height is missing. */
    static double bmi(JsonNode dets) {
        double kg = number(dets.path("TZ_SUB"));
        double cm = number(dets.path("SG_OF_TZ"));
        if (Double.isNaN(kg) || Double.isNaN(cm) || cm <= 0) {
            return 0;
        }
        return Math.round(kg / (cm / 100) / (cm / 100) * 10) / 10.0;
    }

    /** The user's readings of one type (all types when kpiCode is null), newest first. */
    List<ObjectNode> readings(String userId, String kpiCode) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table(TABLE)) {
            if (row.path("userId").asText().equals(userId)
                    && (kpiCode == null || kpiCode.equals(row.path("kpiCode").asText()))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((ObjectNode r) -> r.path("testTime").asText())
                .thenComparing(r -> r.path("testDataId").asLong()).reversed());
        return rows;
    }
}
