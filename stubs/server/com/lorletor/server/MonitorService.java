// Part of the stand-in for the platform server (see PlatformServer): module monitorService (the trend charts of the user's readings).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Charts of the readings that UserTestDataService keeps (table "userTestData"), judged by the
 * ranges of data/testKpis.json.
 * getTrendData: for each monitoring plan of data/healthPlan.json, healthcenter.bean.HealthPlanBean
 * {"kpiCode", "data": its last readings, newest first}.
 * getDiagramData: healthcenter.bean.DiagramDataBean, one column a reading ("dtime") or a month's
 * average ("mavg"), newest first, a page of them; max/min over all of them.
 */
public class MonitorService implements ModuleHandler {
    private static final int TREND_POINTS = 7;

    private final Store store;
    private final UserTestDataService readings;

    public MonitorService(Store store) {
        this.store = store;
        this.readings = new UserTestDataService(store);
    }

    @Override
    public Reply handle(Call call) {
        if (!"getTrendData".equals(call.method) && !"getDiagramData".equals(call.method)) {
            return Reply.noMethod(call);
        }
        if (store.findAccount("userId", call.str("userId")) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        return "getTrendData".equals(call.method) ? getTrendData(call) : getDiagramData(call);
    }

    private Reply getTrendData(Call call) {
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode plan : store.catalogue(HealthPlan2Service.PLAN).path("monitorPlans")) {
            String kpiCode = plan.path("kpiCode").asText();
            ObjectNode trend = list.addObject();
            trend.put("kpiCode", kpiCode);
            ArrayNode data = trend.putArray("data");
            for (ObjectNode row : readings.readings(call.str("userId"), kpiCode)) {
                if (data.size() == TREND_POINTS) {
                    break;
                }
                List<ObjectNode> points = points(row);
                ObjectNode point = data.addObject();
                ObjectNode main = points.get(0);
                point.put("testValue", main.path("testValue").asText());
                point.put("testResult", main.path("testResult").asText());
                point.put("unit", readings.item(kpiCode, main.path("subKpiCode").asText()).path("unit").asText());
                point.put("status", main.path("status").asInt() == 0 ? 2 : "偏低".equals(main.path("testResult").asText()) ? 3 : 4);
                point.put("time", row.path("testTime").asText());
                point.put("timeStage", main.path("timeStage").asInt());
                if ("XY".equals(kpiCode)) {
                    point.put("ssy", value(row, "SSY"));
                    point.put("szy", value(row, "SZY"));
                    if (points.get(1).path("status").asInt() > 0) {
                        point.put("status", "偏低".equals(points.get(1).path("testResult").asText()) ? 3 : 4);
                    }
                }
                if ("NL".equals(kpiCode)) {
                    ArrayNode nl = point.putArray("list");
                    for (ObjectNode p : points) {
                        nl.addObject().put("kpiCode", p.path("subKpiCode").asText()).put("testValue", p.path("testValue").asText())
                                .put("testResult", p.path("testResult").asText()).put("status", p.path("status").asInt())
                                .put("unit", "ml").put("time", row.path("testTime").asText());
                    }
                }
            }
        }
        return Reply.ok(list);
    }

    private Reply getDiagramData(Call call) {
        String kpiCode = call.str("kpiCode");
        if (kpiCode == null || !readings.kpis().has(kpiCode)) {
            return Reply.fail("PARAM_ERROR", "没有这个监测项");
        }
        boolean monthly = "mavg".equals(call.str("timeForm"));
        List<ObjectNode> columns = new ArrayList<>();
        List<ObjectNode> rows = readings.readings(call.str("userId"), kpiCode);
        if (monthly) {
            Map<String, List<ObjectNode>> months = new LinkedHashMap<>();
            for (ObjectNode row : rows) {
                months.computeIfAbsent(row.path("testTime").asText().substring(0, 7), k -> new ArrayList<>()).add(row);
            }
            for (Map.Entry<String, List<ObjectNode>> month : months.entrySet()) {
                columns.add(monthColumn(kpiCode, month.getKey(), month.getValue()));
            }
        } else {
            for (int i = 0; i < rows.size(); i++) {
                ObjectNode row = rows.get(i);
                String day = row.path("testTime").asText().substring(0, 10);
                ObjectNode column = Store.JSON.createObjectNode();
                column.put("startday", millis(row.path("testTime").asText()));
                // 当天最早的一次
                column.put("first", i + 1 == rows.size() || !rows.get(i + 1).path("testTime").asText().startsWith(day) ? 1 : 0);
                column.put("testCount", 1);
                column.putArray("dataList").addAll(new ArrayList<JsonNode>(points(row)));
                columns.add(column);
            }
        }
        ObjectNode result = Store.JSON.createObjectNode();
        double max = 0;
        double min = 0;
        boolean any = false;
        for (ObjectNode column : columns) {
            for (JsonNode p : column.get("dataList")) {
                double v = p.path("testValue").asDouble();
                max = any ? Math.max(max, v) : v;
                min = any ? Math.min(min, v) : v;
                any = true;
            }
        }
        result.put("max", max);
        result.put("min", min);
        int size = Math.max(1, call.params.path("size").asInt(20));
        int from = (Math.max(1, call.params.path("page").asInt(1)) - 1) * size;
        ArrayNode data = result.putArray("data");
        for (int i = from; i < columns.size() && i < from + size; i++) {
            data.add(columns.get(i));
        }
        return Reply.ok(result);
    }

    /** A month's column: the average of each value over its readings. */
    private ObjectNode monthColumn(String kpiCode, String month, List<ObjectNode> rows) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (ObjectNode row : rows) {
            for (ObjectNode p : points(row)) {
                double[] sum = sums.computeIfAbsent(p.path("subKpiCode").asText(), k -> new double[2]);
                sum[0] += p.path("testValue").asDouble();
                sum[1]++;
            }
        }
        ObjectNode column = Store.JSON.createObjectNode();
        column.put("startday", millis(month + "-01 00:00:00"));
        column.put("first", 1);
        column.put("testCount", rows.size());
        ArrayNode list = column.putArray("dataList");
        for (Map.Entry<String, double[]> sum : sums.entrySet()) {
            double avg = Math.round(sum.getValue()[0] / sum.getValue()[1] * 10) / 10.0;
            list.add(point(kpiCode, sum.getKey(), Store.JSON.getNodeFactory().numberNode(avg), month + "-01 00:00:00"));
        }
        return column;
    }

    /** The chart's values of a reading (PointData): both pressures, both urine volumes, else the main value. */
    private List<ObjectNode> points(ObjectNode row) {
        String kpiCode = row.path("kpiCode").asText();
        String time = row.path("testTime").asText();
        JsonNode values = row.path("testValue");
        List<ObjectNode> points = new ArrayList<>();
        for (JsonNode item : readings.kpis().path(kpiCode).path("items")) {
            String key = item.path("code").asText();
            boolean pair = "XY".equals(kpiCode) || "NL".equals(kpiCode);
            if (values.has(key) && (pair && !"XL_OF_XY".equals(key) || points.isEmpty() && !pair)) {
                points.add(point(kpiCode, key, values.get(key), time));
            }
        }
        return points;
    }

    private ObjectNode point(String kpiCode, String key, JsonNode value, String time) {
        ObjectNode dets = Store.JSON.createObjectNode();
        if ("XT".equals(kpiCode)) {
            dets.put("kpiCode", key).set("testValue", value);
        } else {
            dets.set(key, value);
        }
        String level = readings.level(kpiCode, dets);
        int hour = Integer.parseInt(time.substring(11, 13));
        ObjectNode point = Store.JSON.createObjectNode();
        point.put("testValue", UserTestDataService.number(value));
        point.put("subKpiCode", key);
        point.put("testResult", "high".equals(level) ? "偏高" : "low".equals(level) ? "偏低" : "正常");
        point.put("testTimeName", "XT".equals(kpiCode) ? readings.item(kpiCode, key).path("name").asText() : "");
        point.put("timeStage", hour < 12 ? 0 : hour >= 18 ? 1 : 2);
        point.put("status", "normal".equals(level) ? 0 : 1);
        point.put("timeStamp", millis(time));
        return point;
    }

    private static String value(ObjectNode row, String key) {
        return row.path("testValue").path(key).asText();
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return Calendar.getInstance().getTimeInMillis();
        }
    }
}
