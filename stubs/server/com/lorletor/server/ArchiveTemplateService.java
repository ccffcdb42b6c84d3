// Part of the stand-in for the platform server (see PlatformServer): module archiveTemplateService
// (the health summary of an assessment report, from the archive that hospital staff keep).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * getUserHealtySummary answers {"createTime", "summary"} of the assessment report (an assessment of
 * itemType "3", a 健康记录表, in data/archives.json) whose itemId is assessmentReportId.
 */
public class ArchiveTemplateService implements ModuleHandler {
    private final Store store;

    public ArchiveTemplateService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getUserHealtySummary": return summary(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply summary(Call call) {
        JsonNode report = PatientArchive.byId(store, "assessments", "itemId", call.str("assessmentReportId"));
        if (report == null || !"3".equals(report.path("itemType").asText())) {
            return Reply.fail("NOT_EXISTS", "健康记录表不存在");
        }
        ObjectNode summary = Store.JSON.createObjectNode();
        summary.put("createTime", report.path("time").asText());
        summary.put("summary", report.path("summary").asText());
        return Reply.ok(summary);
    }
}
