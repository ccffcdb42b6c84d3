// Part of the stand-in for the platform server (see PlatformServer): module surveryService (the patient's
// follow-up and inquiry questionnaires, from the archive that hospital staff keep).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * getSurveyRecordByPage answers {"count", "list"} (record.bean.Records) of the user's questionnaires, newest
 * first, of the surveyTypes asked ("1" follow-up, "4" inquiry; all when none) and of the staffUserId when
 * given, from startRow, rows at most. getSurveyRecordInfo answers one record; getSurveyRecordStatus and
 * getSurveyResultStatus its {"recordId", "status", "replyStatus"}. The questionnaires are filled in on
 * the platform's web pages, not through this module.
 */
public class SurveryService implements ModuleHandler {
    static final String[] RECORD_FIELDS = {"surveyId", "surveyMoudleId", "surveyMoudleName", "sruveyDate", "nextSruveyDate",
            "status", "staffName", "staffUserId", "illName", "remark"};

    private final Store store;

    public SurveryService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getSurveyRecordByPage": return byPage(call);
            case "getSurveyRecordInfo": return info(call, RECORD_FIELDS);
            case "getSurveyRecordStatus":
            case "getSurveyResultStatus": return info(call, "status", "replyStatus");
            default: return Reply.noMethod(call);
        }
    }

    private Reply byPage(Call call) {
        JsonNode types = call.params.path("surveyTypes");
        String staff = call.str("staffUserId");
        int startRow = Math.max(call.params.path("startRow").asInt(0), 0);
        int rows = call.params.path("rows").asInt(20);
        ObjectNode page = Store.JSON.createObjectNode();
        ArrayNode list = page.putArray("list");
        int count = 0;
        for (JsonNode survey : PatientArchive.rows(store, call.str("userId"), "surveys", "sruveyDate")) {
            boolean typed = !types.isArray() || types.size() == 0;
            for (JsonNode t : types) {
                typed |= t.asText().equals(survey.path("surveyType").asText());
            }
            if (!typed || (staff != null && !staff.equals(survey.path("staffUserId").asText()))) {
                continue;
            }
            if (count >= startRow && list.size() < rows) {
                ObjectNode record = PatientArchive.pick(survey, RECORD_FIELDS);
                record.put("userId", call.str("userId"));
                record.put("createTime", survey.path("sruveyDate").asText());
                list.add(record);
            }
            count++;
        }
        page.put("count", count);
        return Reply.ok(page);
    }

    private Reply info(Call call, String... fields) {
        JsonNode survey = PatientArchive.byId(store, "surveys", "surveyId", call.str("recordId"));
        if (survey == null) {
            return Reply.fail("NOT_EXISTS", "问卷不存在");
        }
        ObjectNode answer = PatientArchive.pick(survey, fields);
        answer.put("recordId", survey.path("surveyId").asInt());
        return Reply.ok(answer);
    }
}
