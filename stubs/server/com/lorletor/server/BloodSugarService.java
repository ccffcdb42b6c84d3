// Part of the stand-in for the platform server (see PlatformServer): module bloodSugarService (the user's
// glucose readings, read from the readings that userTestDataService keeps).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * findBloodSugarList answers {"count", "list"} of the user's glucose readings (kpiCode "XT") measured
 * from startDate to endDate (both "yyyy-MM-dd", endDate open when absent), newest first, 20 from
 * startRow, each as record.bean.XTListItem {testDataId, testTime, kpiId (the period code), timeName,
 * testValue, unit, isNormal "Y"/"N"}.
 */
public class BloodSugarService implements ModuleHandler {
    static final int PAGE = 20;

    private final Store store;
    private final UserTestDataService readings;

    public BloodSugarService(Store store) {
        this.store = store;
        this.readings = new UserTestDataService(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "findBloodSugarList": return find(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply find(Call call) {
        String start = call.str("startDate");
        String end = call.str("endDate");
        if (start == null || (end != null && end.compareTo(start) < 0)) {
            return Reply.fail("PARAM_ERROR", "开始日期不能晚于结束日期");
        }
        int startRow = Math.max(call.params.path("startRow").asInt(0), 0);
        ObjectNode page = Store.JSON.createObjectNode();
        ArrayNode list = page.putArray("list");
        int count = 0;
        for (ObjectNode row : readings.readings(call.str("userId"), "XT")) {
            String day = row.path("testTime").asText().substring(0, 10);
            if (day.compareTo(start) < 0 || (end != null && day.compareTo(end) > 0)) {
                continue;
            }
            if (count >= startRow && list.size() < PAGE) {
                JsonNode dets = readings.detail(row).get("dataDets");
                String code = dets.path("kpiCode").asText();
                ObjectNode item = list.addObject();
                item.put("testDataId", row.path("testDataId").asText());
                item.put("testTime", row.path("testTime").asText());
                item.put("kpiId", code);
                item.put("timeName", dets.path("kpiName").asText());
                item.put("testValue", dets.path("testValue").asText());
                item.put("unit", readings.item("XT", code).path("unit").asText());
                item.put("isNormal", "正常".equals(readings.alert(row)) ? "Y" : "N");
            }
            count++;
        }
        page.put("count", count);
        return Reply.ok(page);
    }
}
