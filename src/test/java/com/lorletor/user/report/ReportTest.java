/*
 * Seeds two health reports for the logged-in user straight into the backend store and opens the
 * report list. It checks that only the sent report is listed, and that opening it marks it read on
 * the server while the unfinished report keeps its status.
 */
package com.lorletor.user.report;

import static com.lorletor.user.AppFlow.hasText;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.shown;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.server.Store;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.WebViewActivity;
import com.lorletor.user.common.util.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 健康报告：列出医生发来的报告 (未写完的不列)，打开一份即标为已读
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTest {

    @Test
    public void listAndOpenReport() {
        MainActivity main = AppFlow.loggedIn("13816000008", 167);
        String userId = AppFlow.userId();
        // 医生写的报告: 一份已发出未读, 一份还在写
        report(userId, "9001", 3, "2026-03-01 10:00:00", "血压控制良好");
        report(userId, "9002", 1, "2026-04-01 10:00:00", "未完成");

        main.startActivity(new Intent(main, ReportActivity.class));
        ReportActivity reports = next(ReportActivity.class);
        ListView list = ((PullToRefreshListView) reports.findViewById(R.id.pullToRefreshList)).getRefreshableView();
        // Waits until the list has an adapter and shows exactly one report.
        waitFor(() -> list.getAdapter() != null
                && shown(list) == 1);
        // The first report row sits after any header views, so its adapter position equals the
        // header count.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(hasText(row, "血压控制良好"));

        // Tapping the row's dialog box opens the report in a web view addressed by the report id.
        row.findViewById(R.id.ll_dialog_box).performClick();
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals(ApiConfig.H5_BASE_URL + "dealWithHealthyReport.htm?healthyReportId=9001", page.getIntent().getStringExtra("url"));
        // Opening moves report 9001 from status 3 to 4 on the server, while 9002 is left at 1.
        waitFor(() -> server.store().find("healthyReports", "healthyReportId", "9001").path("status").asInt() == 4);
        assertEquals(1, server.store().find("healthyReports", "healthyReportId", "9002").path("status").asInt());
    }

    private void report(String userId, String id, int status, String time, String summary) {
        // Builds a healthyReports row from the id, owner, status, summary time and summary text,
        // and appends it to the table.
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("healthyReportId", id);
        row.put("userId", userId);
        row.put("status", status);
        row.put("summarizeTime", time);
        row.put("reportSummary", summary);
        server.store().table("healthyReports").add(row);
    }

}
