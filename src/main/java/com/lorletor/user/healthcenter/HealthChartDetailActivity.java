/*
 * Shows the trend chart for one indicator and pages its columns from the server PAGE_SIZE at a
 * time. Page 1 loads when the screen opens and whenever the date mode radio changes, and it
 * replaces the chart data. The chart's load-more callback asks for page+1 and appends the result.
 * page records the last page that arrived, and a page shorter than PAGE_SIZE tells the chart there
 * is no more.
 */
package com.lorletor.user.healthcenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.HealthChartDetailView;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.healthcenter.bean.DiagramDataBean;

import java.util.Arrays;

/**
 * 监测指标趋势详情：extra "type" 为 kpiCode，按明细(dtime)或月均(mavg)分页加载，滑到最早一列时加载下一页
 */
public class HealthChartDetailActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;

    @ViewId(R.id.rg_date_mode)
    private RadioGroup rg_date_mode;
    @ViewId(R.id.chart_detail_view)
    private HealthChartDetailView chartView;

    private String kpiCode;
    private String dateMode = "dtime";
    private int page;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_health_chart_detail;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        kpiCode = getIntent().getStringExtra("type");
        // The title is the name at the same index in chart_kpi_names as the code's index in
        // chart_kpi_codes, so the two arrays must stay in the same order. An unknown or missing
        // code gives the generic title.
        int index = Arrays.asList(getResources().getStringArray(R.array.chart_kpi_codes)).indexOf(kpiCode);
        viewHeadBar.setTitle(index < 0 ? getString(R.string.chart_detail_title)
                : getResources().getStringArray(R.array.chart_kpi_names)[index]);

        rg_date_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dateMode = checkedId == R.id.rb_mavg ? "mavg" : "dtime";
                loadPage(1);
            }
        });
        chartView.setLoadMoreListener(new HealthChartDetailView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(page + 1);
            }
        });
    }

    @Override
    protected void initData() {
        loadPage(1);
    }

    private void loadPage(final int pageNo) {
        final String mode = dateMode;
        HealthPlanApi.getDiagramData(new ResponseCallback(pageNo == 1 ? thisContext : null) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                // The loading state is reset before any early return, so every reply, whether
                // stale, failed or good, clears it.
                chartView.resetLoading();
                // 请求期间切换了模式时丢弃旧模式的结果
                if (!mode.equals(dateMode)) {
                    return;
                }
                DiagramDataBean bean = "SUCCESS".equals(flag) ? JsonUtil.fromJson(result, new TypeReference<DiagramDataBean>() {
                }) : null;
                if (bean == null) {
                    ToastUtil.show(TextUtils.isEmpty(desc) ? getString(R.string.net_error) : desc);
                    return;
                }
                // page advances only on a good reply, so a failed load-more asks for the same page
                // number again next time.
                page = pageNo;
                if (pageNo == 1) {
                    chartView.setData(bean, kpiCode, dateMode);
                } else {
                    chartView.appendData(bean.getData());
                }
                // For example, with PAGE_SIZE 20, a page of 20 columns keeps load-more on and a
                // page of 7 turns it off. An exactly full last page costs one more request.
                chartView.setNoMoreData(bean.getData().size() < PAGE_SIZE);
            }

            @Override
            public void OnFail(String code, String msg) {
                chartView.resetLoading();
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, kpiCode, mode, userId, pageNo, PAGE_SIZE);
    }

    @Override
    public void onClick(View v) {
    }
}
