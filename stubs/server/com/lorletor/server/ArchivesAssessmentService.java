// Part of the stand-in for the platform server (see PlatformServer): module archivesAssessmentService
// (a patient's assessments and ward rounds by month, from the archive that hospital staff keep).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * getUserAssessmentMonth / getWardsRoundMonth answer the months ["yyyy-MM", ...] newest first;
 * getUserAssessmentByPage / getWardsRoundByPage answer {"count", "list"} of one month
 * (record.bean.AssessBean, rounds.bean.RoundsBean). Rows come from data/archives.json (PatientArchive).
 */
public class ArchivesAssessmentService implements ModuleHandler {
    static final String[] ASSESS_FIELDS = {"itemId", "itemName", "time", "orgName", "itemType", "status"};
    static final String[] ROUND_FIELDS = {"itemId", "itemName", "status", "itemType", "staffName", "orgName", "depName", "time"};

    private final Store store;

    public ArchivesAssessmentService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getUserAssessmentMonth": return Reply.ok(PatientArchive.months(rows(call, "assessments"), "time"));
            case "getUserAssessmentByPage": return page(call, "assessments", ASSESS_FIELDS);
            case "getWardsRoundMonth": return Reply.ok(PatientArchive.months(rows(call, "wardRounds"), "time"));
            case "getWardsRoundByPage": return page(call, "wardRounds", ROUND_FIELDS);
            default: return Reply.noMethod(call);
        }
    }

    private List<JsonNode> rows(Call call, String kind) {
        return PatientArchive.rows(store, call.str("userId"), kind, "time");
    }

    private Reply page(Call call, String kind, String[] fields) {
        if (call.str("month") == null) {
            return Reply.fail("PARAM_ERROR", "月份不能为空");
        }
        return Reply.ok(PatientArchive.monthPage(rows(call, kind), "time", call.str("month"), fields));
    }
}
