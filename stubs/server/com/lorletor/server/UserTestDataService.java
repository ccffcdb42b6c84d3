// Part of the stand-in for the platform server (see PlatformServer): module userTestDataService (the readings).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * Table "userHealthyTasks" (the health plan's tasks, made by HealthPlan2Service; a measuring task
 * has code "TEST"; a reading sent with its taskId fulfils it): {"taskId", "userId", "planId", "code", "kpiCode", "title", "excTime", "status"
 * ("1" to do, "2" done; read as "3" expired an hour after excTime), "statusName", "testDataId" (set when a reading fulfils it)}.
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
            case "preProcessXY": return preProcessXY(call);
            case "getAllTestEnv": return getAllTestEnv();
            case "updateSymptomByTestDataId":
            case "updateUserBreath": return update(call, "symptom");
            case "updateUserBloodSugarDiet": return update(call, "diet", "picUrls");
            case "addUserSportsOther": return update(call, "sportsSituation", "othersSituation");
            case "getTodayFlsz": return flszDay(call, store.find(TABLE, "testDataId", call.str("testDataId")));
            case "getDayFlsz": return getDayFlsz(call);
            case "getUserTestDataList": return page(call, readings(call.str("userId"), call.str("kpiCode")));
            case "getUserTestValueRecoder": return getUserTestValueRecoder(call);
            case "getValueRecoderMonth": return getValueRecoderMonth(call);
            case "getLastTestData": return getLastTestData(call);
            case "addUserBraceletData": return addUserBraceletData(call);
            case "findHeartRateList": return findHeartRateList(call);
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
            if (call.str(key) != null) {
                row.put(key, call.str(key));
            }
        }
        row.set("symptomList", call.params.has("symptomList") ? call.params.get("symptomList") : Store.JSON.createArrayNode());
        row.put("createTime", Store.now());
        store.table(TABLE).add(row);
        addDerivedXl(row);
        if (task != null) {
            task.put("status", "2");
            task.put("statusName", "已完成");
            task.put("testDataId", id);
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("testDataId", id);
        result.put("userAlertResult", alert(row));
        if ("TZ".equals(kpiCode)) {
            // 有孕期体重服务时, 应用接着打开体重结果页
            result.put("YQService", UserWeightTestService.services(store, userId, "YQTIZZ") > 0 ? "Y" : "N");
        }
        return Reply.ok("保存成功", result);
    }

    /** The heart rate of a blood-pressure or ECG reading also counts as a heart-rate reading (kpiCode XL). */
    private void addDerivedXl(ObjectNode source) {
        String key = "XY".equals(source.path("kpiCode").asText()) ? "XL_OF_XY"
                : "XD".equals(source.path("kpiCode").asText()) ? "XL_OF_XD" : null;
        if (key == null || Double.isNaN(number(source.path("testValue").path(key)))) {
            return;
        }
        ObjectNode xl = source.deepCopy();
        xl.put("testDataId", store.nextId(TABLE));
        xl.put("kpiCode", "XL");
        xl.putObject("testValue").put("XL_SUB", source.path("testValue").path(key).asText());
        xl.put("sourceKpiCode", source.path("kpiCode").asText());
        xl.put("sourceTestDataId", source.path("testDataId").asText());
        xl.remove("taskId");
        store.table(TABLE).add(xl);
    }

    /**
     * Several blood-pressure readings of one session, kept as one reading of their averages with
     * the readings themselves ("readings"), the test time, body state, environment and symptoms.
     */
    private Reply preProcessXY(Call call) {
        JsonNode list = call.params.get("testValue");
        if (list == null || !list.isArray() || list.size() == 0) {
            return Reply.fail("PARAM_ERROR", "没有血压测量数据");
        }
        double[] sums = new double[3];
        String[] keys = {"SSY", "SZY", "XL_OF_XY"};
        String last = null;
        for (JsonNode reading : list) {
            for (int i = 0; i < keys.length; i++) {
                double v = number(reading.path(keys[i]));
                if (Double.isNaN(v)) {
                    return Reply.fail("PARAM_ERROR", "血压测量数据不完整");
                }
                sums[i] += v;
            }
            String t = reading.path("testTime").asText();
            last = last == null || t.compareTo(last) > 0 ? t : last;
        }
        ObjectNode values = Store.JSON.createObjectNode();
        for (int i = 0; i < keys.length; i++) {
            values.put(keys[i], String.valueOf(Math.round(sums[i] / list.size())));
        }
        JsonNode first = list.get(0);
        call.params.set("testValue", values);
        call.params.put("kpiCode", "XY");
        call.params.put("testTime", last);
        call.params.put("count", String.valueOf(list.size()));
        for (String key : new String[]{"inputMode", "equpCode", "sourceCode"}) {
            if (call.str(key) == null && first.hasNonNull(key)) {
                call.params.put(key, first.get(key).asText());
            }
        }
        Reply reply = addUserTestData(call);
        if (Reply.SUCCESS.equals(reply.flag)) {
            store.find(TABLE, "testDataId", reply.result.get("testDataId").asText()).set("readings", list.deepCopy());
        }
        return reply;
    }

    /** [{"testEnvId", "testEnvName"}] */
    private Reply getAllTestEnv() {
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode env : store.catalogue("testKpis.json").path("testEnvs")) {
            list.addObject().put("testEnvId", env.path("id").asText()).put("testEnvName", env.path("name").asText());
        }
        return Reply.ok(list);
    }

    /** Sets the fields given on the reading testDataId; a field the app left out keeps its value. */
    private Reply update(Call call, String... fields) {
        ObjectNode row = store.find(TABLE, "testDataId", call.str("testDataId"));
        if (row == null) {
            return Reply.fail("DATA_NOT_EXISTS", "测量记录不存在");
        }
        for (String field : fields) {
            if (call.params.has(field)) {
                row.set(field, call.params.get(field).deepCopy());
            }
        }
        return Reply.ok("保存成功", null);
    }

    /** The peak-flow readings of today for the user. */
    private Reply getDayFlsz(Call call) {
        String today = Store.now().substring(0, 10);
        for (ObjectNode row : readings(call.str("userId"), "FLSZ")) {
            if (row.path("testTime").asText().startsWith(today)) {
                return flszDay(call, row);
            }
        }
        return Reply.ok(null);
    }

    /**
     * The day of one peak-flow reading, as FlszResultBean: the day's readings, the best value the
     * user ever blew, the day's variation ((max - min) / max) and the symptoms of the day.
     */
    private Reply flszDay(Call call, ObjectNode reading) {
        if (reading == null || !"FLSZ".equals(reading.path("kpiCode").asText())) {
            return Reply.fail("DATA_NOT_EXISTS", "测量记录不存在");
        }
        String userId = reading.path("userId").asText();
        String day = reading.path("testTime").asText().substring(0, 10);
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("testDate", day);
        ArrayNode list = result.putArray("dataList");
        double best = 0;
        double max = 0;
        double min = Double.MAX_VALUE;
        List<String> symptoms = new ArrayList<>();
        for (ObjectNode row : readings(userId, "FLSZ")) {
            double v = number(row.path("testValue").path("FLSZ_SUB"));
            best = Math.max(best, Double.isNaN(v) ? 0 : v);
            if (!row.path("testTime").asText().startsWith(day) || Double.isNaN(v)) {
                continue;
            }
            max = Math.max(max, v);
            min = Math.min(min, v);
            ObjectNode item = list.addObject();
            item.put("testDataId", row.path("testDataId").asText());
            item.put("TEST_VALUE", row.path("testValue").path("FLSZ_SUB").asText());
            item.put("TEST_TIME", row.path("testTime").asText().substring(11, 16));
            item.put("TEST_TIME_NAME", optionName("xyTestTimes", row.path("testTimeId").asText()));
            item.put("TEST_VALUE_UNIT", "L/min");
            for (ObjectNode s : symptomNames(row)) {
                if (!symptoms.contains(s.get("symptomName").asText())) {
                    symptoms.add(s.get("symptomName").asText());
                }
            }
        }
        result.put("maxOfHistory", String.valueOf(Math.round(best)));
        result.put("variationRate", max > 0 ? Math.round((max - min) / max * 100) + "%" : "0%");
        result.put("symptoms", symptoms.isEmpty() ? "无" : String.join("、", symptoms));
        return Reply.ok(result);
    }

    /** One page (startRow, rows) of readings: {"count", "list": [reading with dataDets...]}. */
    private Reply page(Call call, List<ObjectNode> rows) {
        int start = Math.max(0, (int) number(call.params.path("startRow")));
        double size = number(call.params.path("rows"));
        int end = Double.isNaN(size) ? rows.size() : Math.min(rows.size(), start + (int) size);
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("count", rows.size());
        ArrayNode list = result.putArray("list");
        for (int i = start; i < end; i++) {
            list.add(detail(rows.get(i)));
        }
        return Reply.ok(result);
    }

    /** The readings of one month ("yyyy-MM") of the user, one type or all, by page. */
    private Reply getUserTestValueRecoder(Call call) {
        String month = call.str("month");
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : readings(call.str("userId"), call.str("kpiCode"))) {
            if (month != null && row.path("testTime").asText().startsWith(month)) {
                rows.add(row);
            }
        }
        return page(call, rows);
    }

    /** The months ("yyyy-MM") in which the user has readings of the type, newest first. */
    private Reply getValueRecoderMonth(Call call) {
        ArrayNode months = Store.JSON.createArrayNode();
        List<String> seen = new ArrayList<>();
        for (ObjectNode row : readings(call.str("userId"), call.str("kpiCode"))) {
            String month = row.path("testTime").asText().substring(0, 7);
            if (!seen.contains(month)) {
                seen.add(month);
                months.add(month);
            }
        }
        return Reply.ok(months);
    }

    /** The user's latest reading of the type with its title, unit and grade; null when there is none. */
    private Reply getLastTestData(Call call) {
        String kpiCode = call.str("kpiCode");
        List<ObjectNode> rows = readings(call.str("userId"), kpiCode);
        if (rows.isEmpty()) {
            return Reply.ok(null);
        }
        ObjectNode last = detail(rows.get(0));
        JsonNode kpi = kpis().path(kpiCode);
        last.put("kpiTitle", kpi.path("name").asText());
        last.put("unit", kpi.path("items").path(0).path("unit").asText());
        last.put("alertResultGrade", last.path("alertGrade").asText());
        return Reply.ok(last);
    }

    /** Heart rates that the wristband measured (a JSON array of numbers, 0 = no reading), table "userBraceletData". */
    private Reply addUserBraceletData(Call call) {
        String userId = call.str("userId");
        JsonNode values;
        try {
            values = Store.JSON.readTree(call.str("testValueList") == null ? "" : call.str("testValueList"));
        } catch (Exception e) {
            values = null;
        }
        if (userId == null || values == null || !values.isArray()) {
            return Reply.fail("PARAM_ERROR", "手环数据不完整");
        }
        int added = 0;
        for (JsonNode v : values) {
            if (v.asInt() > 0) {
                ObjectNode row = Store.JSON.createObjectNode();
                store.table("userBraceletData").add(row);
                row.put("id", store.nextId("userBraceletData"));
                row.put("userId", userId);
                row.put("testTime", Store.now());
                row.put("testValue", v.asText());
                added++;
            }
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("count", added);
        return Reply.ok(result);
    }

    /** The wristband heart rates of the user, newest first, 20 a page: XLWristband rows. */
    private Reply findHeartRateList(Call call) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table("userBraceletData")) {
            if (row.path("userId").asText().equals(call.str("userId"))) {
                rows.add(0, row);
            }
        }
        int start = Math.max(0, (int) number(call.params.path("startRow")));
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("count", rows.size());
        ArrayNode list = result.putArray("list");
        for (int i = start; i < Math.min(rows.size(), start + 20); i++) {
            list.addObject().put("equpName", "手环").put("testTime", rows.get(i).path("testTime").asText())
                    .put("testValue", rows.get(i).path("testValue").asText()).put("unit", "次/分");
        }
        return Reply.ok(result);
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

    /** A task to do reads as expired ("3") once its time is more than an hour past. */
    static String taskStatus(ObjectNode task) {
        String status = task.path("status").asText("1");
        String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000L));
        if ("1".equals(status) && task.path("excTime").asText().compareTo(hourAgo) < 0) {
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
            case "XY":
                dets.put("XL_SUB", dets.path("XL_OF_XY").asText());
                break;
            case "NL": {
                String code = dets.has("NL_SUB_DAY") ? "NL_SUB_DAY" : "NL_SUB_NIGHT";
                dets.put("testValue", dets.path(code).asText());
                dets.put("kpiName", item("NL", code).path("name").asText());
                break;
            }
            default:
                break;
        }
        out.set("dataDets", dets);
        String level = level(kpiCode, dets);
        out.put("userAlertResult", alertText(level));
        out.put("userHealthySuggest", store.catalogue("testKpis.json").path("advice").path(level).asText());
        out.put("alertGrade", "normal".equals(level) ? "1" : "3");
        out.set("symptomList", Store.JSON.createArrayNode().addAll(symptomNames(row)));
        out.put("kpiTitle", kpis().path(kpiCode).path("name").asText());
        out.put("testTimeName", optionName("xyTestTimes", row.path("testTimeId").asText()));
        out.put("testEnvName", optionName("testEnvs", row.path("testEnvId").asText()));
        if (row.has("count")) {
            out.put("testCount", row.path("count").asText());
        }
        if (row.has("readings")) {
            // 本次血压的每一次测量
            ArrayNode vos = out.putArray("xyTestDataVoList");
            for (JsonNode reading : row.get("readings")) {
                ObjectNode vo = vos.addObject();
                vo.put("testTime", reading.path("testTime").asText());
                ArrayNode det = vo.putArray("detList");
                for (String key : new String[]{"SSY", "SZY", "XL_OF_XY"}) {
                    det.addObject().put("kpiCode", key).put("testValue", reading.path(key).asText());
                }
            }
        }
        return out;
    }

    private List<ObjectNode> symptomNames(ObjectNode row) {
        List<ObjectNode> names = new ArrayList<>();
        for (JsonNode id : row.path("symptomList")) {
            JsonNode s = store.catalogueRow("testKpis.json", "symptoms", "id", id.asText());
            if (s != null) {
                names.add(Store.JSON.createObjectNode().put("symptomId", id.asText()).put("symptomName", s.path("name").asText()));
            }
        }
        return names;
    }

    /** The name of an option (data/testKpis.json list "xyTestTimes", "testEnvs"...) by id; "" when none. */
    String optionName(String list, String id) {
        JsonNode option = store.catalogueRow("testKpis.json", list, "id", id);
        return option == null ? "" : option.path("name").asText();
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

    /** BMI from TZ_SUB (kg) and SG_OF_TZ (m), two decimals; 0 when the height is missing. */
    static double bmi(JsonNode dets) {
        double kg = number(dets.path("TZ_SUB"));
        double m = number(dets.path("SG_OF_TZ"));
        if (Double.isNaN(kg) || Double.isNaN(m) || m <= 0) {
            return 0;
        }
        return Math.round(kg / (m * m) * 100) / 100.0;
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
