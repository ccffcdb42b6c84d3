// Part of the stand-in for the platform server (see PlatformServer): module integralService (points).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's points (see Points). getUserIntegralInfoVO: {userName, url, nowTotalNum, decTotalNum
 * (left to expire on June 30), junTotalNum (on December 31)}; getUserIntegralMonthInfo: one page
 * (pageIndex from 1) of the rows, newest first, of one source when sourceId is given, grouped by
 * month [model.MonthIntegral]; listSource: the sources of data/integral.json with the status asked;
 * changeIntegral: spends the cost of the exchange (type) when the user has the points;
 * getOrderIntegral: {"integral"} the points an order earned ("" while it has earned none).
 */
public class IntegralService implements ModuleHandler {
    private final Store store;
    private final Points points;

    public IntegralService(Store store) {
        this.store = store;
        points = new Points(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "listSource": return listSource(call);
            case "getOrderIntegral": return orderIntegral(call.str("orderId"));
            case "getUserIntegralInfoVO": case "getUserIntegralMonthInfo": case "changeIntegral": break;
            default: return Reply.noMethod(call);
        }
        String userId = call.str("userId");
        ObjectNode account = store.findAccount("userId", userId);
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        switch (call.method) {
            case "getUserIntegralInfoVO": return info(account, userId);
            case "getUserIntegralMonthInfo": return monthInfo(call, userId);
            default: return change(userId, Orgs.parseInt(call.str("type"), 0));
        }
    }

    private Reply listSource(Call call) {
        String status = call.str("status");
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode source : store.catalogue("integral.json").path("sources")) {
            if (status == null || status.equals(source.path("status").asText())) {
                ObjectNode copy = source.deepCopy();
                copy.remove("type");
                copy.remove("seriesDays");
                list.add(copy);
            }
        }
        return Reply.ok(list);
    }

    private Reply info(ObjectNode account, String userId) {
        ObjectNode info = Store.JSON.createObjectNode();
        info.put("userId", userId);
        info.put("userName", account.at("/user/userName").asText());
        info.put("url", account.at("/user/imgUrl").asText());
        info.put("nowTotalNum", points.total(userId));
        info.put("decTotalNum", points.expiring(userId, "06-30"));
        info.put("junTotalNum", points.expiring(userId, "12-31"));
        return Reply.ok(info);
    }

    private Reply monthInfo(Call call, String userId) {
        String sourceId = call.str("sourceId");
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : points.rows(userId)) {
            if (sourceId == null || sourceId.equals(row.path("sourceId").asText())) {
                rows.add(0, row);
            }
        }
        int size = Math.max(1, Orgs.parseInt(call.str("pageSize"), 10));
        int from = (Math.max(1, Orgs.parseInt(call.str("pageIndex"), 1)) - 1) * size;
        Map<String, ObjectNode> months = new LinkedHashMap<>();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            String month = rows.get(i).path("createTime").asText().substring(0, 7);
            ObjectNode m = months.get(month);
            if (m == null) {
                m = Store.JSON.createObjectNode();
                m.put("time", month);
                int gained = 0;
                int used = 0;
                for (ObjectNode row : rows) {
                    if (row.path("createTime").asText().startsWith(month)) {
                        int num = Integer.parseInt(row.path("num").asText().replace("+", ""));
                        gained += Math.max(num, 0);
                        used -= Math.min(num, 0);
                    }
                }
                m.put("totalNum", String.valueOf(gained));
                m.put("useNum", String.valueOf(used));
                m.putArray("userIntegerDetailsVOS");
                months.put(month, m);
            }
            ((ArrayNode) m.get("userIntegerDetailsVOS")).add(rows.get(i).deepCopy());
        }
        ArrayNode list = Store.JSON.createArrayNode();
        list.addAll(months.values());
        return Reply.ok(list);
    }

    private Reply change(String userId, int exchangeId) {
        for (JsonNode exchange : store.catalogue("integral.json").path("exchanges")) {
            if (exchange.path("id").asInt() == exchangeId) {
                int cost = exchange.path("cost").asInt();
                if (points.total(userId) < cost) {
                    return Reply.fail("INTEGRAL_NOT_ENOUGH", "积分不足");
                }
                ObjectNode row = points.add(userId, 4, -cost, exchange.path("name").asText());
                ObjectNode result = row.deepCopy();
                result.put("totalScore", points.total(userId));
                return Reply.ok("兑换成功", result);
            }
        }
        return Reply.fail("PARAM_ERROR", "没有此兑换项目");
    }

    private Reply orderIntegral(String orderId) {
        ObjectNode order = store.find("orders", "orderId", orderId);
        if (order == null) {
            return Reply.fail("ORDER_NOT_EXISTS", "订单不存在");
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("orderId", orderId);
        result.put("integral", "");
        for (ObjectNode row : points.rows(order.path("userId").asText())) {
            if (orderId.equals(row.path("orderId").asText())) {
                result.put("integral", row.path("num").asText().replace("+", ""));
            }
        }
        return Reply.ok(result);
    }
}
