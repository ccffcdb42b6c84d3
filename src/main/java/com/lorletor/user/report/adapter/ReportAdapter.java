/*
 * Renders a list of health reports, one row per ReportBean, each showing a month-day date, the
 * fixed label "健康报告", a read or unread tag and the report summary. Tapping a row's dialog box
 * sends a mark-as-read request when the report is unread (status 3). It then opens the report
 * detail page in a web view, using the H5 base host and the report id.
 */
package com.lorletor.user.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.core.common.http.HttpListener;
import com.lorletor.user.R;
import com.lorletor.user.common.http.OtherHttpUtils;
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.common.utils.UrlUtils;
import com.lorletor.user.report.bean.ReportBean;

import java.util.List;

public class ReportAdapter extends BAdapter<ReportBean> {

    public ReportAdapter(List<ReportBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ReportBean bean = datas.get(position);
        View view = null;

        // Only the final position (datas.size() - 1) takes the history_child_last_list_item
        // layout. Both branches then bind the same fields, so a change to row content has to be
        // made in both.
        if (datas.size() - 1 == position) {
            view = View.inflate(mContext, R.layout.history_child_last_list_item, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_date.setText(formatDate(bean.summarizeTime));
            tv_type.setText("健康报告");
            // Status 3 shows the unread tag and status 4 the read tag. Any other status leaves the
            // icon with the background the layout gives it.
            if (bean.status == 3) {
                iv_icon.setBackgroundResource(R.drawable.biaoqian_unread);
            } else if (bean.status == 4) {
                iv_icon.setBackgroundResource(R.drawable.biaoqian_read);
            }
            tv_detail.setText(bean.reportSummary);
        } else {
            view = View.inflate(mContext, R.layout.history_child_list_item, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_date.setText(formatDate(bean.summarizeTime));
            tv_type.setText("健康报告");
            if (bean.status == 3) {
                iv_icon.setBackgroundResource(R.drawable.biaoqian_unread);
            } else if (bean.status == 4) {
                iv_icon.setBackgroundResource(R.drawable.biaoqian_read);
            }
            tv_detail.setText(bean.reportSummary);
        }

        LinearLayout ll_dialog_box = (LinearLayout) view.findViewById(R.id.ll_dialog_box);
        ll_dialog_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否未读
                if (bean.status == 3) {
                    // The read mark is sent before the detail page opens. The local bean's status
                    // is not changed here, so the row keeps its unread tag until the data is
                    // reloaded.
                    markReportReaded(bean);
                }
                //跳转到报告详情
                String url = UrlUtils.BASEHOST_H5_CHART + "dealWithHealthyReport.htm?healthyReportId=" + bean.healthyReportId;
                IntentUtils.goWebView(mContext, url, "健康报告详情");
            }
        });

        return view;
    }

    private void markReportReaded(ReportBean bean) {
        // Both callbacks are empty, so neither success nor failure of the read mark changes
        // anything in the list.
        HttpListener listener = new HttpListener() {
            @Override
            public void OnSucess(String result, String retCode, String retMessage) {

            }

            @Override
            public void OnFail(String retCode, String retMessage) {
            }
        };
        OtherHttpUtils.markReportReaded(listener, bean.healthyReportId);
    }

    /**
     * 日期格式化
     */
    public String formatDate(String date) {
        String s = "";
        try {
            if (date == null || "".equals(date)) {
                s = "";
            } else {
                // Keeps the part before the first space, then joins the second and third
                // dash-separated fields, so "YYYY-MM-DD hh:mm:ss" yields "MM-DD". Null or empty
                // input gives "", and input with fewer than three dash fields throws inside the
                // try, which also gives "".
                if (date.contains(" ")) {
                    date = date.split(" ")[0];
                }
                s = date.split("-")[1] + "-" + date.split("-")[2];
            }
        } catch (Exception e) {
        }
        return s;
    }

}
