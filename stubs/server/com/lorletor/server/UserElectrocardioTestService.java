// Part of the stand-in for the platform server (see PlatformServer): module userElectrocardioTestService (heart rates).
package com.lorletor.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * getHeartRateTestByTime answers the user's heart-rate readings (kpiCode, "XL": those entered by hand
 * and those the blood-pressure and ECG readings carry, kept by userTestDataService) whose testTime
 * begins with time ("yyyy-MM-dd" a day, "yyyy-MM" a month), newest first, each as getUserTestData
 * answers it (with dataDets).
 */
public class UserElectrocardioTestService implements ModuleHandler {
    private final UserTestDataService readings;

    public UserElectrocardioTestService(Store store) {
        this.readings = new UserTestDataService(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getHeartRateTestByTime": return heartRates(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply heartRates(Call call) {
        String time = call.str("time");
        if (time == null || call.str("userId") == null) {
            return Reply.fail("PARAM_ERROR", "查询时间和用户不能为空");
        }
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode row : readings.readings(call.str("userId"), call.str("kpiCode") == null ? "XL" : call.str("kpiCode"))) {
            if (row.path("testTime").asText().startsWith(time)) {
                list.add(readings.detail(row));
            }
        }
        return Reply.ok(list);
    }
}
