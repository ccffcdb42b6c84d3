// Part of the stand-in for the platform server (see PlatformServer): module userServiceEvaluateService (the
// user's evaluation of a service held).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The form (scored targets, tags) is the catalogue's; evaluations are kept in the table "evaluates"
 * (mine.bean.EvaluateInfoBean: "remariks" the text, "evaluateTarget" the targets with their scores), one for
 * each evaluation request message (msgId) sent to the user.
 */
public class UserServiceEvaluateService implements ModuleHandler {
    private final Store store;
    private final Services services;

    public UserServiceEvaluateService(Store store) {
        this.store = store;
        this.services = new Services(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "listEvaluateScoreTarget": return Reply.ok(services.list("evaluateTargets").deepCopy());
            case "listEvaluateTag": return Reply.ok(services.list("evaluateTags").deepCopy());
            case "getUserServiceEvaluate": return evaluate(call);
            case "addUserServiceEvaluate": return addEvaluate(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply evaluate(Call call) {
        ObjectNode row = store.find("evaluates", "msgId", call.str("msgId"));
        return Reply.ok(row == null ? null : row.deepCopy());
    }

    /** Every target scored 1 to 5, once for a message. */
    private Reply addEvaluate(Call call) {
        ObjectNode service = store.find("userServices", "userServiceId", call.str("userServiceId"));
        if (service == null) {
            return Reply.fail("SERVICE_NOT_EXISTS", "服务不存在");
        }
        if (call.str("msgId") != null && store.find("evaluates", "msgId", call.str("msgId")) != null) {
            return Reply.fail("EVALUATED", "您已评价过");
        }
        ArrayNode targets = Store.JSON.createArrayNode();
        for (JsonNode target : services.list("evaluateTargets")) {
            int score = call.params.path("evaluateTarget").path(target.path("code").asText()).asInt();
            if (score < 1 || score > 5) {
                return Reply.fail("PARAM_ERROR", "请为" + target.path("name").asText() + "评分");
            }
            targets.add(((ObjectNode) target.deepCopy()).put("score", score));
        }
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("evaluateId", String.valueOf(store.nextId("evaluates")));
        row.put("evaluateTime", Store.now());
        row.put("userServiceId", service.path("userServiceId").asInt());
        row.put("userId", service.path("userId").asInt());
        row.put("productId", service.path("productId").asInt());
        row.put("teamId", service.path("provideTeamId").asInt());
        row.put("msgId", call.str("msgId"));
        row.put("remariks", call.str("evaluateContent") == null ? "" : call.str("evaluateContent"));
        row.set("evaluateTarget", targets);
        store.table("evaluates").add(row);
        return Reply.ok("评价成功", row.deepCopy());
    }
}
