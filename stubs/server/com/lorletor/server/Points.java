// Part of the stand-in for the platform server (see PlatformServer): the points a user earns and spends,
// shared by attendanceService and integralService.
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Points kept in the store's table "integrals", one row a gain or a spending (attendance
 * model.IntegralDetail: id, userId, sourceId, sourceName, num (+/-), remark, createTime, expireTime,
 * status). Points earned in January to June expire on December 31 of that year, those earned in
 * July to December on June 30 of the next year; a spending uses the oldest points first.
 */
final class Points {
    static final String TABLE = "integrals";
    static final int ORDER_SOURCE = 5;
    private final Store store;

    Points(Store store) {
        this.store = store;
    }

    JsonNode source(int id) {
        for (JsonNode source : store.catalogue("integral.json").path("sources")) {
            if (source.path("id").asInt() == id) {
                return source;
            }
        }
        return null;
    }

    /** Adds a row of num points (negative: spent) from the source; answers the row. */
    ObjectNode add(String userId, int sourceId, int num, String remark) {
        ObjectNode row = gain(userId, sourceId, num, remark, Store.now());
        row.put("id", String.valueOf(store.nextId(TABLE)));
        store.table(TABLE).add(row);
        return row;
    }

    private ObjectNode gain(String userId, int sourceId, int num, String remark, String now) {
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("userId", userId);
        row.put("sourceId", String.valueOf(sourceId));
        JsonNode source = source(sourceId);
        row.put("sourceName", source == null ? "" : source.path("sourceName").asText());
        row.put("num", num > 0 ? "+" + num : String.valueOf(num));
        row.put("remark", remark);
        row.put("createTime", now);
        int year = Integer.parseInt(now.substring(0, 4));
        row.put("expireTime", num <= 0 ? "" : Integer.parseInt(now.substring(5, 7)) <= 6
                ? year + "-12-31 23:59:59" : (year + 1) + "-06-30 23:59:59");
        row.put("status", "1");
        return row;
    }

    /**
     * The user's rows, oldest first, with the points of each completed order of the table "orders"
     * (orderStatus 5; the source's math points a whole yuan paid), which carry its orderId.
     */
    List<ObjectNode> rows(String userId) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table(TABLE)) {
            if (row.path("userId").asText().equals(userId)) {
                rows.add(row);
            }
        }
        JsonNode source = source(ORDER_SOURCE);
        for (ObjectNode order : store.table("orders")) {
            int num = (int) (order.path("orderMoney").asDouble() * (source == null ? 0 : source.path("math").asInt()));
            if (order.path("userId").asText().equals(userId) && "5".equals(order.path("orderStatus").asText()) && num > 0) {
                ObjectNode row = gain(userId, ORDER_SOURCE, num, order.path("orderName").asText(),
                        order.path("createTime").asText());
                row.put("id", "order" + order.path("orderId").asText());
                row.put("orderId", order.path("orderId").asText());
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> row.path("createTime").asText()));
        return rows;
    }

    /** What is left of each gain (same order as the gains among rows) once spendings and expiry are taken off. */
    private List<int[]> left(String userId) {
        String now = Store.now();
        List<int[]> gains = new ArrayList<>();
        List<ObjectNode> rows = rows(userId);
        for (int i = 0; i < rows.size(); i++) {
            int num = Integer.parseInt(rows.get(i).path("num").asText().replace("+", ""));
            if (num > 0) {
                gains.add(new int[]{i, num});
                continue;
            }
            int spend = -num;
            for (int[] gain : gains) {
                int used = Math.min(spend, gain[1]);
                gain[1] -= used;
                spend -= used;
            }
        }
        for (int[] gain : gains) {
            if (rows.get(gain[0]).path("expireTime").asText().compareTo(now) < 0) {
                gain[1] = 0;
            }
        }
        return gains;
    }

    /** The points the user has now. */
    int total(String userId) {
        return expiring(userId, null);
    }

    /** The points left that expire on the day given ("MM-dd" of this year), all of them when null. */
    int expiring(String userId, String monthDay) {
        List<ObjectNode> rows = rows(userId);
        String day = monthDay == null ? null : Store.now().substring(0, 5) + monthDay;
        int sum = 0;
        for (int[] gain : left(userId)) {
            if (day == null || rows.get(gain[0]).path("expireTime").asText().startsWith(day)) {
                sum += gain[1];
            }
        }
        return sum;
    }
}
