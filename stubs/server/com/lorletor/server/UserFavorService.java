// Part of the stand-in for the platform server (see PlatformServer): module userFavorService (what a user follows).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows kept in the store's table "favors", one row {favorId, userId, type, objectId, opTime}:
 * type 1 a doctor (staffId), type 3 a team (teamId). addUserFavor follows, or, when the request
 * carries isFavor (the app's unfollow calls), unfollows; checkUserFavor answers how many follows the
 * user has of the object (0 or 1); favoriteStaffList / favoriteTeamList answer a page
 * {"count", "list": [model.Doctor / model.Team]}, the latest follow first.
 */
public class UserFavorService implements ModuleHandler {
    static final String TABLE = "favors";
    private final Store store;
    private final Orgs orgs;

    public UserFavorService(Store store) {
        this.store = store;
        orgs = new Orgs(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "addUserFavor": return addUserFavor(call);
            case "checkUserFavor": return Reply.ok(Store.JSON.getNodeFactory().numberNode(
                    find(call.str("userId"), call.str("type"), call.str("objectId")) == null ? 0 : 1));
            case "favoriteStaffList": return favorites(call, "1");
            case "favoriteTeamList": return favorites(call, "3");
            default: return Reply.noMethod(call);
        }
    }

    private Reply addUserFavor(Call call) {
        String userId = call.str("userId");
        String type = call.str("type");
        String objectId = call.str("objectId");
        if (userId == null || type == null || objectId == null) {
            return Reply.fail("PARAM_ERROR", "参数不完整");
        }
        ObjectNode row = find(userId, type, objectId);
        if (call.params.has("isFavor")) {
            if (row == null) {
                return Reply.fail("NOT_FAVOR", "尚未关注");
            }
            store.table(TABLE).remove(row);
            return Reply.ok("已取消关注", null);
        }
        if (object(type, objectId) == null) {
            return Reply.fail("OBJECT_NOT_EXISTS", "关注的对象不存在");
        }
        if (row == null) {
            row = Store.JSON.createObjectNode();
            row.put("favorId", store.nextId(TABLE));
            row.put("userId", userId);
            row.put("type", type);
            row.put("objectId", objectId);
            row.put("opTime", Store.now());
            store.table(TABLE).add(row);
        }
        return Reply.ok("关注成功", null);
    }

    private ObjectNode find(String userId, String type, String objectId) {
        for (ObjectNode row : store.table(TABLE)) {
            if (row.path("userId").asText().equals(userId) && row.path("type").asText().equals(type)
                    && row.path("objectId").asText().equals(objectId)) {
                return row;
            }
        }
        return null;
    }

    /** The followed doctor or team as the lists show it, or null. */
    private ObjectNode object(String type, String objectId) {
        if ("1".equals(type)) {
            return orgs.staff(objectId);
        }
        JsonNode team = "3".equals(type) ? orgs.teamById(objectId) : null;
        return team == null ? null : orgs.team(team);
    }

    private Reply favorites(Call call, String type) {
        String userId = call.str("userId");
        List<ObjectNode> list = new ArrayList<>();
        List<ObjectNode> rows = store.table(TABLE);
        for (int i = rows.size() - 1; i >= 0; i--) {
            ObjectNode row = rows.get(i);
            ObjectNode object = row.path("userId").asText().equals(userId) && row.path("type").asText().equals(type)
                    ? object(type, row.path("objectId").asText()) : null;
            if (object != null) {
                list.add(object);
            }
        }
        return Reply.ok(Orgs.page(call, list));
    }
}
