// Part of the stand-in for the platform server (see PlatformServer): module userHealthyReportService (health reports).
package com.lorletor.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Health reports that the care team writes and sends, kept in the store's table "healthyReports"
 * {healthyReportId, userId, status, reportSummary, summarizeTime, analysis}: status 1 being
 * written, 3 sent and unread, 4 read. getUserHasBeenSentHealthyReportList answers a page
 * {"count", "list": [report model.ReportBean]} of the user's sent reports, newest first;
 * markHealthyReportListReaded marks a sent report read.
 */
public class UserHealthyReportService implements ModuleHandler {
    static final String TABLE = "healthyReports";
    private final Store store;

    public UserHealthyReportService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getUserHasBeenSentHealthyReportList": {
                String userId = call.str("userId");
                List<ObjectNode> sent = new ArrayList<>();
                for (ObjectNode row : store.table(TABLE)) {
                    int status = row.path("status").asInt();
                    if (row.path("userId").asText().equals(userId) && (status == 3 || status == 4)) {
                        sent.add(row.deepCopy());
                    }
                }
                sent.sort(Comparator.comparing((ObjectNode r) -> r.path("summarizeTime").asText()).reversed());
                return Reply.ok(Orgs.page(call, sent));
            }
            case "markHealthyReportListReaded": {
                ObjectNode report = store.find(TABLE, "healthyReportId", call.str("healthyReportId"));
                if (report == null || report.path("status").asInt() < 3) {
                    return Reply.fail("REPORT_NOT_EXISTS", "报告不存在");
                }
                report.put("status", 4);
                report.put("readTime", Store.now());
                return Reply.ok("已读", null);
            }
            default: return Reply.noMethod(call);
        }
    }
}
