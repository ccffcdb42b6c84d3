// Part of the stand-in for the platform server (see PlatformServer): module attendanceService (daily sign-in).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;

/**
 * Sign-ins kept in the store's table "attendances", one row a day and type {id, userId, type,
 * attendanceTime, seriesNum, score, extraScore}: type 1 the daily sign-in, type 2 the first
 * measurement saved that day. attendance signs in once a day and earns the points of the type's
 * source in data/integral.json, with the series extra on each 7th day in a row, answering
 * {score, attendanceTime, seriesNum, totalScore}; getAttendanceInfo answers the same for the last
 * sign-in (seriesNum 0 once a day is missed); getAttendanceRecord the days of one month
 * [{attendanceTime "yyyy-MM-dd", signed, extraScore}].
 */
public class AttendanceService implements ModuleHandler {
    static final String TABLE = "attendances";
    private final Store store;
    private final Points points;

    public AttendanceService(Store store) {
        this.store = store;
        points = new Points(store);
    }

    @Override
    public Reply handle(Call call) {
        String userId = call.str("userId");
        if (!call.method.matches("attendance|getAttendanceInfo|getAttendanceRecord")) {
            return Reply.noMethod(call);
        }
        if (store.findAccount("userId", userId) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        int type = Orgs.parseInt(call.str("type"), 1);
        switch (call.method) {
            case "attendance": return attendance(userId, type);
            case "getAttendanceInfo": return Reply.ok(info(userId, type, last(userId, type)));
            default: return record(userId, type, call.str("date"));
        }
    }

    private ObjectNode last(String userId, int type) {
        ObjectNode last = null;
        for (ObjectNode row : store.table(TABLE)) {
            if (row.path("userId").asText().equals(userId) && row.path("type").asInt() == type) {
                last = row;
            }
        }
        return last;
    }

    private ObjectNode info(String userId, int type, ObjectNode last) {
        ObjectNode info = Store.JSON.createObjectNode();
        int series = 0;
        if (last != null) {
            info.put("attendanceTime", last.path("attendanceTime").asText());
            String day = last.path("attendanceTime").asText().substring(0, 10);
            LocalDate today = LocalDate.now();
            if (day.equals(today.toString()) || day.equals(today.minusDays(1).toString())) {
                series = last.path("seriesNum").asInt();
            }
            info.put("score", last.path("score").asInt());
        }
        info.put("seriesNum", series);
        info.put("type", type);
        info.put("totalScore", points.total(userId));
        return info;
    }

    private Reply attendance(String userId, int type) {
        JsonNode source = null;
        for (JsonNode s : store.catalogue("integral.json").path("sources")) {
            if (s.path("type").asInt() == type) {
                source = s;
            }
        }
        if (source == null) {
            return Reply.fail("PARAM_ERROR", "没有此签到类型");
        }
        ObjectNode last = last(userId, type);
        String now = Store.now();
        if (last != null && last.path("attendanceTime").asText().startsWith(now.substring(0, 10))) {
            return Reply.fail("ALREADY_ATTENDANCE", "今天已经签到过了");
        }
        int series = info(userId, type, last).path("seriesNum").asInt() + 1;
        int score = source.path("math").asInt();
        points.add(userId, source.path("id").asInt(), score, source.path("sourceName").asText());
        int extra = 0;
        JsonNode bonus = points.source(3);
        if (type == 1 && bonus != null && series % bonus.path("seriesDays").asInt() == 0) {
            extra = bonus.path("math").asInt();
            points.add(userId, 3, extra, bonus.path("sourceName").asText());
        }
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("id", store.nextId(TABLE));
        row.put("userId", userId);
        row.put("type", type);
        row.put("attendanceTime", now);
        row.put("seriesNum", series);
        row.put("score", score + extra);
        row.put("extraScore", extra);
        store.table(TABLE).add(row);
        return Reply.ok("签到成功", info(userId, type, row));
    }

    private Reply record(String userId, int type, String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}.*")) {
            return Reply.fail("PARAM_ERROR", "日期格式不正确");
        }
        ArrayNode days = Store.JSON.createArrayNode();
        for (ObjectNode row : store.table(TABLE)) {
            String time = row.path("attendanceTime").asText();
            if (row.path("userId").asText().equals(userId) && row.path("type").asInt() == type
                    && time.startsWith(date.substring(0, 7))) {
                ObjectNode day = days.addObject();
                day.put("attendanceTime", time.substring(0, 10));
                day.put("signed", true);
                day.put("extraScore", row.path("extraScore").asInt());
            }
        }
        return Reply.ok(days);
    }
}
