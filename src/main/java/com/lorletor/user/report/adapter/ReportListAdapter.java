/*
 * Turns ReportBean items into rows of the report list and opens a report's detail web page when a
 * row is tapped. getView inflates a new row on every call, uses a separate layout for the last
 * item, and fills in the date, a fixed title, the summary and an icon chosen by status. Tapping a
 * row whose status is 3 sends a mark-read request, with the result ignored, before navigating.
 * formatDate shortens the summarize time to month-day.
 */
package com.lorletor.user.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.report.bean.ReportBean;

import java.util.List;

public class ReportListAdapter extends BaseListAdapter<ReportBean> {

    public ReportListAdapter(List<ReportBean> datas, Context mContext) {
        super(datas, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // datas is the list supplied to the base class through the constructor.
        final ReportBean report = datas.get(position);

        // convertView is never reused, so a fresh row is inflated for every position.
        View inflate;

        // Only the last position uses the separate layout; both branches fill the same views in
        // the same way.
        if (datas.size() - 1 == position) {
            // 布局
            inflate = View.inflate(mContext, R.layout.history_child_last_list_item, null);
            // 图标
            ImageView iv_icon = (ImageView) inflate.findViewById(R.id.iv_icon);
            // 标题
            TextView tv_type = (TextView) inflate.findViewById(R.id.tv_type);
            // 内容
            TextView tv_detail = (TextView) inflate.findViewById(R.id.tv_detail);

            // 日期
            TextView tv_date = (TextView) inflate.findViewById(R.id.tv_date);
            tv_date.setText(formatDate(report.summarizeTime));
            // 标题
            tv_type.setText("健康报告");
            // Status 3 gets the unread icon and 4 the read icon; any other value, including the
            // default -1, leaves the icon background unset.
            if (report.status == 3) {
                iv_icon.setBackgroundResource(R.drawable.biaoqian_unread);
            } else if (report.status == 4) {
                iv_icon.setBackgroundResource(R.drawable.biaoqian_read);
            }

            // 内容
            tv_detail.setText(report.reportSummary);
        } else {

            // 布局
            inflate = View.inflate(mContext, R.layout.history_child_list_item, null);

            // 图标
            ImageView iv_icon = (ImageView) inflate.findViewById(R.id.iv_icon);
            // 标题
            TextView tv_type = (TextView) inflate.findViewById(R.id.tv_type);
            // 内容
            TextView tv_detail = (TextView) inflate.findViewById(R.id.tv_detail);

            // 日期
            TextView tv_date = (TextView) inflate.findViewById(R.id.tv_date);
            tv_date.setText(formatDate(report.summarizeTime));
            // 标题
            tv_type.setText("健康报告");
            if (report.status == 3) {
                iv_icon.setBackgroundResource(R.drawable.biaoqian_unread);
            } else if (report.status == 4) {
                iv_icon.setBackgroundResource(R.drawable.biaoqian_read);
            }

            // 内容
            tv_detail.setText(report.reportSummary);
        }
        // 报告详情跳转
        LinearLayout ll_dialog_box = (LinearLayout) inflate.findViewById(R.id.ll_dialog_box);

        // The listener captures this row's report, so a tap acts on the item bound when the row
        // was inflated.
        ll_dialog_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (report.status == 3) {
                    // Only unread reports send the request; the local status is not changed here,
                    // so the row keeps its unread icon until the data is reloaded.
                    markRead(report);
                }

                // 跳转
                String url = ApiConfig.H5_BASE_URL + "dealWithHealthyReport.htm" + "?healthyReportId=" + report.healthyReportId;
                // Opens the H5 detail page with the report id as the healthyReportId query
                // parameter.
                Navigator.openWebView(mContext, url, "健康报告详情");
            }
        });

        return inflate;
    }

    /**
     * Both callbacks are empty, so a failed mark-read request is silently dropped.
     */
    private void markRead(final ReportBean report) {
        // 标为已读
        HealthApi.markHealthyReportListReaded(new ResponseCallback() {

            @Override
            public void OnSucess(String data, String state, String msg) {
            }

            @Override
            public void OnFail(String errorCode, String error) {

            }

        }, report.healthyReportId);

    }

    /**
     * 格式化日期时间, 返回 月-日
     */
    public String formatDate(String dateTime) {
        // Any parsing exception, such as a value with fewer than two dashes, returns an empty
        // string.
        try {
            if (dateTime != null && !"".equals(dateTime)) {
                String time = dateTime;
                // Keeps only the part before the first space, dropping the time.
                if (dateTime.contains(" ")) {
                    time = dateTime.split(" ")[0];
                }
                // Takes the second and third dash-separated fields, so a value shaped like
                // yyyy-MM-dd HH:mm becomes MM-dd.
                String date = time.split("-")[1] + "-" + time.split("-")[2];
                return date;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }

    }

}
