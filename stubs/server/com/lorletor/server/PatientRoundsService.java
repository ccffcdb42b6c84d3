// Part of the stand-in for the platform server (see PlatformServer): module patientRoundsService
// (the patient's answer to a ward round, kept in the table "roundFeedbacks").
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * getWardsRound answers {"recordId", "replyStatus", "replyUrl", "msg"} of one of the user's ward rounds
 * (data/archives.json): replyStatus 3 waits for the patient's answer, and after feedBackPatientRounds
 * it is the answer given (1 yes, 2 no). feedBackPatientRounds keeps the answer (table "roundFeedbacks").
 */
public class PatientRoundsService implements ModuleHandler {
    private final Store store;

    public PatientRoundsService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getWardsRound": return getWardsRound(call);
            case "feedBackPatientRounds": return feedBack(call);
            default: return Reply.noMethod(call);
        }
    }

    private JsonNode round(Call call) {
        for (JsonNode row : PatientArchive.rows(store, call.str("userId"), "wardRounds", null)) {
            if (row.path("itemId").asText().equals(call.str("recordId"))) {
                return row;
            }
        }
        return null;
    }

    private Reply getWardsRound(Call call) {
        JsonNode round = round(call);
        if (round == null) {
            return Reply.fail("NOT_EXISTS", "查房记录不存在");
        }
        ObjectNode answer = PatientArchive.pick(round, "replyStatus", "replyUrl", "msg");
        answer.put("recordId", round.path("itemId").asInt());
        ObjectNode feedback = store.find("roundFeedbacks", "recordId", call.str("recordId"));
        if (feedback != null) {
            answer.put("replyStatus", feedback.path("replyStatus").asInt());
        }
        return Reply.ok(answer);
    }

    private Reply feedBack(Call call) {
        if (round(call) == null) {
            return Reply.fail("NOT_EXISTS", "查房记录不存在");
        }
        String replyStatus = call.str("replyStatus");
        if (!"1".equals(replyStatus) && !"2".equals(replyStatus)) {
            return Reply.fail("PARAM_ERROR", "请选择是或否");
        }
        ObjectNode feedback = store.find("roundFeedbacks", "recordId", call.str("recordId"));
        if (feedback == null) {
            feedback = Store.JSON.createObjectNode();
            feedback.put("recordId", call.str("recordId"));
            store.table("roundFeedbacks").add(feedback);
        }
        feedback.put("userId", call.str("userId"));
        feedback.put("replyStatus", Integer.parseInt(replyStatus));
        feedback.put("feedBackType", call.str("feedBackType"));
        feedback.put("text", call.str("orgGroupCode"));
        feedback.put("opTime", Store.now());
        return Reply.ok("反馈成功", null);
    }
}
