// Part of the stand-in for the platform server (see PlatformServer): module hyperTestService (a user's blood
// pressure or glucose readings of a day or month, read from the readings that userTestDataService keeps).
package com.lorletor.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * getTestByTime answers the user's readings of kpiCode whose testTime begins with time ("yyyy-MM-dd" a
 * day, "yyyy-MM" a month), of the period testTimeId when given, newest first, each as getUserTestData
 * answers it (with dataDets).
 */
public class HyperTestService implements ModuleHandler {
    private final UserTestDataService readings;

    public HyperTestService(Store store) {
        this.readings = new UserTestDataService(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getTestByTime": return byTime(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply byTime(Call call) {
        String time = call.str("time");
        if (time == null || call.str("kpiCode") == null) {
            return Reply.fail("PARAM_ERROR", "查询时间和指标不能为空");
        }
        String period = call.str("testTimeId");
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode row : readings.readings(call.str("userId"), call.str("kpiCode"))) {
            if (row.path("testTime").asText().startsWith(time)
                    && (period == null || period.equals(row.path("testTimeId").asText()))) {
                list.add(readings.detail(row));
            }
        }
        return Reply.ok(list);
    }
}
