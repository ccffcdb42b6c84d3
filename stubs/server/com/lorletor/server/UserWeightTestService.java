// Part of the stand-in for the platform server (see PlatformServer): module userWeightTestService (weight services and reports).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * checkService answers {"num"}: how many services in force the user holds (table "userServices",
 * kept by the orders' stand-in) whose product or one of whose items has the code scode (e.g.
 * "YQTIZZ", pregnancy weight). getWeightTestByWeek answers the user's weight readings of the week
 * (type 1) or month (other types) around nowdate, getBmiReportByPregnancy all of them, oldest first.
 */
public class UserWeightTestService implements ModuleHandler {
    private final Store store;
    private final UserTestDataService readings;

    public UserWeightTestService(Store store) {
        this.store = store;
        this.readings = new UserTestDataService(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "checkService": {
                ObjectNode result = Store.JSON.createObjectNode();
                result.put("num", services(store, call.str("userId"), call.str("scode")));
                return Reply.ok(result);
            }
            case "getWeightTestByWeek": return weights(call, since(call.str("nowdate"), call.str("type")));
            case "getBmiReportByPregnancy": return weights(call, "");
            default: return Reply.noMethod(call);
        }
    }

    static int services(Store store, String userId, String scode) {
        int num = 0;
        String now = Store.now();
        for (ObjectNode service : store.table("userServices")) {
            if (!service.path("userId").asText().equals(userId) || !"2".equals(service.path("status").asText())
                    || service.path("endTime").asText().compareTo(now) < 0) {
                continue;
            }
            boolean has = scode != null && (scode.equals(service.path("classify").asText())
                    || scode.equals(service.path("subClassify").asText()) || scode.equals(service.path("productId").asText()));
            for (JsonNode det : service.path("dets")) {
                has |= scode != null && (scode.equals(det.path("serviceProductType").asText())
                        || scode.equals(det.path("childProductId").asText()));
            }
            num += has ? 1 : 0;
        }
        return num;
    }

    /** The first day of the week (type "1") or month of nowdate (yyyy-MM-dd); "" for all time. */
    private static String since(String nowdate, String type) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        try {
            if (nowdate != null) {
                c.setTime(day.parse(nowdate));
            }
        } catch (ParseException e) {
            return "";
        }
        if ("1".equals(type)) {
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return day.format(c.getTime());
    }

    private Reply weights(Call call, String since) {
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode row : readings.readings(call.str("userId"), "TZ")) {
            if (row.path("testTime").asText().compareTo(since) >= 0) {
                JsonNode dets = readings.detail(row).get("dataDets");
                ObjectNode item = list.insertObject(0);
                item.put("testDataId", row.path("testDataId").asText());
                item.put("testTime", row.path("testTime").asText());
                item.put("weight", dets.path("TZ_SUB").asText());
                item.put("bmi", dets.path("BMI").asText());
            }
        }
        return Reply.ok(list);
    }
}
