// Part of the stand-in for the platform server (see PlatformServer): module userTestRelationService
// (the test items that a user keeps on the record-health list, table "userTestRelations").
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * getUserTestRecoderHealthy answers the user's shown items [record.bean.TestItemBean] in their sort order;
 * updateUserTestRelation replaces the user's items with the list sent (userTestRelations, each with its
 * userId, kpiCode, kpiName, isShow, sort; each kept item gets a relationId).
 */
public class UserTestRelationService implements ModuleHandler {
    private final Store store;

    public UserTestRelationService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getUserTestRecoderHealthy": return items(call.str("userId"));
            case "updateUserTestRelation": return update(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply items(String userId) {
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode row : store.table("userTestRelations")) {
            if (row.path("userId").asText().equals(userId) && "Y".equals(row.path("isShow").asText())) {
                mine.add(row);
            }
        }
        mine.sort(Comparator.comparingInt(r -> r.path("sort").asInt()));
        ArrayNode list = Store.JSON.createArrayNode();
        mine.forEach(r -> list.add(r.deepCopy()));
        return Reply.ok(list);
    }

    private Reply update(Call call) {
        JsonNode items = call.params.path("userTestRelations");
        if (!items.isArray() || items.size() == 0) {
            return Reply.fail("PARAM_ERROR", "请至少保留一个检测项");
        }
        String userId = items.get(0).path("userId").asText();
        for (JsonNode item : items) {
            if (!item.path("userId").asText().equals(userId) || item.path("kpiCode").asText().isEmpty()) {
                return Reply.fail("PARAM_ERROR", "检测项不完整");
            }
        }
        if (store.findAccount("userId", userId) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        store.table("userTestRelations").removeIf(r -> r.path("userId").asText().equals(userId));
        for (JsonNode item : items) {
            ObjectNode row = item.deepCopy();
            if (row.path("relationId").asText().isEmpty() || row.path("relationId").isNull()) {
                row.put("relationId", String.valueOf(store.nextId("userTestRelations")));
            }
            store.table("userTestRelations").add(row);
        }
        return Reply.ok("保存成功", null);
    }
}
