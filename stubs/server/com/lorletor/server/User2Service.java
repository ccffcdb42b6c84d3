// Part of the stand-in for the platform server (see PlatformServer): module user2Service (relatives, the care
// team's cares, the user's service records).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Set;

/**
 * Relatives live in the table "relatives" ({userId, relativeFriendUserId, relativeFriendName (the relation),
 * relativeName (the name), ...}, mine.bean.FriendBean): a user adds another registered user by that user's account
 * and password. Cares are the care team's messages to a user, table "cares" (model Care fields, "isRead"),
 * written by the care team's side of the platform.
 */
public class User2Service implements ModuleHandler {
    private final Store store;
    private final Services services;

    public User2Service(Store store) {
        this.store = store;
        this.services = new Services(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "addUserRelativeFriend": return addRelative(call);
            case "getUserRelativeFriendList": return relatives(call);
            case "deleteRelative": return deleteRelative(call);
            case "getUnReadUserCare": return Reply.ok(cares(call.str("userId"), true));
            case "markCareReaded": return markRead(call.str("careId"));
            case "batchMarkCareReaded": return batchMarkRead(call);
            case "findUserServiceRecordTime": return serviceRecords(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply addRelative(Call call) {
        String userId = call.str("userId");
        if (call.str("relativeName") == null || call.str("relativeFriendName") == null) {
            return Reply.fail("PARAM_ERROR", "请填写关系和姓名");
        }
        String acct = call.str("relativeUserLogonAcc");
        ObjectNode relative = store.findAccount("mobile", acct);
        if (relative == null) {
            relative = store.findAccount("idCard", acct);
        }
        if (relative == null || !relative.path("password").asText().equals(call.str("relativeUserLogonPwd"))) {
            return Reply.fail("ACCOUNT_ERROR", "亲友的账号或密码错误");
        }
        String relativeId = relative.at("/user/userId").asText();
        if (relativeId.equals(userId)) {
            return Reply.fail("PARAM_ERROR", "不能添加自己为亲友");
        }
        if (relative(userId, relativeId) != null) {
            return Reply.fail("RELATIVE_EXISTS", "已添加该亲友");
        }
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("relativeFriendId", String.valueOf(store.nextId("relatives")));
        row.put("userId", userId);
        row.put("relativeFriendUserId", relativeId);
        row.put("relativeName", call.str("relativeName"));
        row.put("relativeFriendName", call.str("relativeFriendName"));
        row.put("remarks", "");
        row.put("createTime", Store.now());
        store.table("relatives").add(row);
        return Reply.ok("添加成功", row.deepCopy());
    }

    private ObjectNode relative(String userId, String relativeId) {
        for (ObjectNode row : store.table("relatives")) {
            if (row.path("userId").asText().equals(userId) && row.path("relativeFriendUserId").asText().equals(relativeId)) {
                return row;
            }
        }
        return null;
    }

    /** mine.bean.FriendsBean: the relatives the user added ("myConcern") and those who added the user. */
    private Reply relatives(Call call) {
        String userId = call.str("userId");
        ObjectNode result = Store.JSON.createObjectNode();
        ArrayNode mine = result.putArray("myConcern");
        ArrayNode others = result.putArray("payAttentionToMe");
        for (ObjectNode row : store.table("relatives")) {
            if (row.path("userId").asText().equals(userId)) {
                mine.add(withUser(row, row.path("relativeFriendUserId").asText()));
            } else if (row.path("relativeFriendUserId").asText().equals(userId)) {
                others.add(withUser(row, row.path("userId").asText()));
            }
        }
        return Reply.ok(result);
    }

    /** The row with "relationUserDet" (mine.bean.RelationUserDet) of the other user. */
    private ObjectNode withUser(ObjectNode row, String otherId) {
        ObjectNode copy = row.deepCopy();
        JsonNode user = store.findAccount("userId", otherId).path("user");
        ObjectNode det = copy.putObject("relationUserDet");
        det.put("userId", otherId);
        det.put("userName", user.path("userName").asText());
        det.put("mobile", user.path("mobile").asText());
        det.put("img", user.path("imgUrl").asText());
        String idCard = user.path("idCard").asText();
        if (idCard.length() == 18) {
            det.put("age", String.valueOf(Integer.parseInt(Store.now().substring(0, 4)) - Integer.parseInt(idCard.substring(6, 10))));
        }
        return copy;
    }

    private Reply deleteRelative(Call call) {
        ObjectNode row = relative(call.str("userId"), call.str("relativeFriendUserId"));
        if (row == null) {
            return Reply.fail("RELATIVE_NOT_EXISTS", "该亲友不存在");
        }
        store.table("relatives").remove(row);
        return Reply.ok("删除成功", null);
    }

    /** The user's cares, newest first (only the unread ones when asked). */
    ArrayNode cares(String userId, boolean unread) {
        ArrayNode result = Store.JSON.createArrayNode();
        for (ObjectNode care : store.table("cares")) {
            if (care.path("userId").asText().equals(userId) && !(unread && care.path("isRead").asBoolean())) {
                result.insert(0, care.deepCopy());
            }
        }
        return result;
    }

    private Reply markRead(String careId) {
        ObjectNode care = store.find("cares", "careId", careId);
        if (care == null) {
            return Reply.fail("CARE_NOT_EXISTS", "关怀不存在");
        }
        care.put("isRead", true);
        return Reply.ok(null);
    }

    private Reply batchMarkRead(Call call) {
        Set<String> ids = new HashSet<>();
        for (JsonNode id : call.params.path("careIds")) {
            ids.add(id.asText());
        }
        for (ObjectNode care : store.table("cares")) {
            if (ids.contains(care.path("careId").asText())) {
                care.put("isRead", true);
            }
        }
        return Reply.ok(null);
    }

    /** mine.bean.AdRecord: the user's main services with their care team and its IM group, newest first. */
    private Reply serviceRecords(Call call) {
        ArrayNode result = Store.JSON.createArrayNode();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (ObjectNode service : services.userServices(call.str("userId"), false)) {
            if ("5".equals(service.path("classify").asText())) {
                continue;
            }
            ObjectNode row = result.addObject();
            row.put("userServiceId", service.path("userServiceId").asInt());
            try {
                row.put("beginTime", format.parse(service.path("beginTime").asText()).getTime());
                row.put("cancelTime", format.parse(service.path("endTime").asText()).getTime());
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            row.put("status", service.path("status").asInt());
            row.put("teamId", service.path("provideTeamId").asInt());
            row.put("teamName", service.path("provideTeamName").asText());
            row.put("imGroupId", "team" + service.path("provideTeamId").asText() + "@SuperGroup");
        }
        return Reply.ok(result);
    }
}
