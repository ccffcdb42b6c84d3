// Part of the stand-in for the platform server (see PlatformServer): module patientMsgService (the message box's letters).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A user's letters are those of data/letters.json sent to every user and the user's own rows of the
 * store's table "patientMsgs" {msgId, userId, typeCode, msgContent, createTime, ...}.
 * getUnReadPatientMsgType: every type [model.LetterType] with the user's notification switch
 * (status 1 on, the default), the letters newer than the user last read the type (typeCount) and
 * the newest letter; getPatientMsg: up to limit letters of a type older than timeStamp (0: the
 * newest), newest first, and reading the newest marks the type read (table "letterReads");
 * updatePatientMsgStatus: turns the types' notifications on or off (table "letterSwitches") and
 * answers the statuses now.
 */
public class PatientMsgService implements ModuleHandler {
    static final String TABLE = "patientMsgs";
    private final Store store;

    public PatientMsgService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        if (!call.method.matches("getUnReadPatientMsgType|getPatientMsg|updatePatientMsgStatus")) {
            return Reply.noMethod(call);
        }
        String userId = call.str("userId");
        if (store.findAccount("userId", userId) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        switch (call.method) {
            case "getUnReadPatientMsgType": return types(userId);
            case "getPatientMsg": return letters(call, userId);
            default: return switches(call, userId);
        }
    }

    private Reply types(String userId) {
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode type : store.catalogue("letters.json").path("types")) {
            String code = type.path("typeCode").asText();
            List<ObjectNode> letters = letters(userId, code);
            ObjectNode read = mark("letterReads", userId, code);
            String readTime = read == null ? "" : read.path("readTime").asText();
            int unread = 0;
            for (ObjectNode letter : letters) {
                unread += letter.path("createTime").asText().compareTo(readTime) > 0 ? 1 : 0;
            }
            ObjectNode row = list.addObject();
            row.put("typeCode", code);
            row.put("typeName", type.path("typeName").asText());
            ObjectNode onOff = mark("letterSwitches", userId, code);
            row.put("status", onOff == null ? 1 : onOff.path("status").asInt());
            row.put("typeCount", unread);
            if (!letters.isEmpty()) {
                row.set("lastMsg", letters.get(0));
            }
        }
        return Reply.ok(list);
    }

    /** The user's letters of the type, newest first, each with its createTimestamp. */
    private List<ObjectNode> letters(String userId, String typeCode) {
        List<ObjectNode> letters = new ArrayList<>();
        List<JsonNode> all = new ArrayList<>();
        store.catalogue("letters.json").path("letters").forEach(all::add);
        all.addAll(store.table(TABLE));
        for (JsonNode letter : all) {
            String to = letter.path("userId").asText();
            if (letter.path("typeCode").asText().equals(typeCode) && (to.isEmpty() || to.equals(userId))) {
                ObjectNode copy = letter.deepCopy();
                copy.put("userId", Integer.parseInt(userId));
                long time = timestamp(letter.path("createTime").asText());
                copy.put("createTimestamp", time);
                copy.put("timeStamp", time);
                letters.add(copy);
            }
        }
        letters.sort(Comparator.comparing((ObjectNode l) -> l.path("createTime").asText()).reversed());
        return letters;
    }

    private Reply letters(Call call, String userId) {
        String typeCode = call.str("typeCode");
        if (typeCode == null) {
            return Reply.fail("PARAM_ERROR", "消息类型不能为空");
        }
        long before = Long.parseLong(call.str("timeStamp") == null ? "0" : call.str("timeStamp"));
        int limit = Orgs.parseInt(call.str("limit"), 20);
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode letter : letters(userId, typeCode)) {
            if (list.size() < limit && (before <= 0 || letter.path("createTimestamp").asLong() < before)) {
                list.add(letter);
            }
        }
        if (before <= 0) {
            ObjectNode read = mark("letterReads", userId, typeCode);
            if (read == null) {
                read = newMark("letterReads", userId, typeCode);
            }
            read.put("readTime", Store.now());
        }
        return Reply.ok(list);
    }

    private Reply switches(Call call, String userId) {
        JsonNode statuses;
        try {
            statuses = Store.JSON.readTree(call.str("patientMsgStatusList"));
        } catch (Exception e) {
            statuses = null;
        }
        if (statuses == null || !statuses.isArray() || statuses.isEmpty()) {
            return Reply.fail("PARAM_ERROR", "没有要设置的消息类型");
        }
        ArrayNode answer = Store.JSON.createArrayNode();
        for (JsonNode status : statuses) {
            String code = status.path("typeCode").asText();
            ObjectNode row = mark("letterSwitches", userId, code);
            if (row == null) {
                row = newMark("letterSwitches", userId, code);
            }
            row.put("status", status.path("status").asInt() == 1 ? 1 : 0);
            row.put("lastTime", Store.now());
            ObjectNode out = answer.addObject();
            out.put("typeCode", code);
            out.put("status", row.path("status").asInt());
            out.put("lastTime", row.path("lastTime").asText());
        }
        return Reply.ok(answer);
    }

    private ObjectNode mark(String table, String userId, String typeCode) {
        for (ObjectNode row : store.table(table)) {
            if (row.path("userId").asText().equals(userId) && row.path("typeCode").asText().equals(typeCode)) {
                return row;
            }
        }
        return null;
    }

    private ObjectNode newMark(String table, String userId, String typeCode) {
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("userId", userId);
        row.put("typeCode", typeCode);
        store.table(table).add(row);
        return row;
    }

    static long timestamp(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
