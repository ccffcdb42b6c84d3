/*
 * Shows a paged list of the health reports sent to the user, with pull-down refresh and loading of
 * further pages on scroll. Pull-down and onResume reset offset and clear reportList before calling
 * loadReports, while a pull-up request continues from the current offset. Each successful response
 * appends the parsed reports, advances offset by the number received and sets hasMore by comparing
 * offset with the server's count. updateList then binds the shared list and picks the content or
 * empty page. Every response path ends in updateRefreshView, which stops the refresh indicators.
 */
package com.lorletor.user.report;

import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.report.adapter.ReportListAdapter;
import com.lorletor.user.report.bean.ReportBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

    /**
     * Overlay that switches between content, empty, error and network-error states; its retry
     * action reloads from the current offset.
     */
    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;

    // 获取下拉列表
    @ViewId(R.id.pullToRefreshList)
    private PullToRefreshListView plv_report;

    /**
     * Number of reports already loaded; sent as the paging start and set back to 0 before any full
     * reload.
     */
    private int offset = 0;

    private int pageSize = 10;

    /**
     * Total report count from the last response's "count" field, or 0 if that field is absent.
     */
    private int totalCount = 0;

    /**
     * Passed to the list footer in updateRefreshView; with count 25, loading 20 leaves this true
     * and loading 25 makes it false.
     */
    private boolean hasMore = true;

    /**
     * Backing list handed to the adapter; it is cleared on full reloads and appended to for each
     * page.
     */
    private ArrayList<ReportBean> reportList = new ArrayList<ReportBean>();

    private ReportListAdapter adapter;

    private ListView listView;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.pull_torefreshlist;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("健康报告");
        defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_content, "暂无记录", "", "");
        defaultPageView.setBadActionListener(new BadActionListener() {

            @Override
            public void onBadAction() {
                // 重新加载
                loadReports();

            }
        });

        // Only pull-down refresh and scroll loading are enabled, so further pages come from scroll
        // loading rather than a pull-up gesture.
        plv_report.setPullLoadEnabled(false);
        plv_report.setPullRefreshEnabled(true);
        plv_report.setScrollLoadEnabled(true);
        plv_report.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging is reset before clearing, so the reload starts at the first report
                // instead of appending after stale items.
                offset = 0;
                reportList.clear();
                loadReports();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the current offset, so the next page is appended to reportList.
                loadReports();
            }
        });
        // The inner ListView that receives the adapter in updateList.
        listView = plv_report.getRefreshableView();
        listView.setFooterDividersEnabled(true);
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    private void loadReports() {

        // Requests one page for userId, starting at offset, with pageSize items; offset is read
        // when the call is made.
        HealthApi.getUserHasBeenSentHealthyReportList(new ResponseCallback(thisContext) {

            @Override
            public void OnSucess(String data, String state, String msg) {
                // Any other state shows the generic error page and leaves the list untouched.
                if (state.equals("SUCCESS")) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        totalCount = jsonObj.optInt("count", 0);

                        JSONArray jsonArray = jsonObj.optJSONArray("list");
                        // A missing or empty "list" leaves reportList, offset and hasMore
                        // unchanged, but the display is still refreshed.
                        if (jsonArray != null && jsonArray.length() > 0) {

                            ArrayList<ReportBean> lt = JsonUtil.fromJson(jsonArray.toString(), new TypeReference<ArrayList<ReportBean>>() {
                            });

                            reportList.addAll(lt);

                            // Offset advances by the items actually received, not by pageSize:
                            // from offset 10, receiving 4 gives 14, and a count of 14 then sets
                            // hasMore to false.
                            offset += jsonArray.length();
                            if (totalCount > offset) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                        }

                        // 更新数据显示
                        updateList();
                    } catch (JSONException e) {
                        // A malformed body is only logged; updateList is skipped, but the
                        // indicators are still reset below.
                        e.printStackTrace();
                    }
                } else {
                    defaultPageView.showError();
                }
                // Runs for both success and non-success states, so the refresh spinner always
                // stops.
                updateRefreshView(plv_report);
            }

            @Override
            public void OnFail(String errorCode, String error) {
                updateRefreshView(plv_report);
                // 网络错误
                if ("4".equals(errorCode)) {
                    // Error code "4" shows the network-error page; any other code shows the
                    // generic error page.
                    defaultPageView.showNetworkError();
                } else {
                    defaultPageView.showError();
                }

            }

        }, userId, offset, pageSize);
    }

    @Override
    protected void initData() {
    }

    private void updateList() {

        // The first load creates and attaches the adapter; later loads pass the same list back to
        // it.
        if (adapter == null) {
            adapter = new ReportListAdapter(reportList, thisContext);
            listView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(reportList);
        }

        // An empty list shows the "no records" page set up in init.
        if (reportList != null && reportList.size() >= 1) {
            defaultPageView.showContent();
        } else {
            defaultPageView.showFirstEmptyPage();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from offset 0 every time the activity resumes; this is also the first load,
        // because init only sets up views.
        offset = 0;
        reportList.clear();
        loadReports();
    }

    public void updateRefreshView(PullToRefreshListView pullToRefreshListView) {
        // Both completions are called because the caller does not track which gesture started the
        // load.
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
        pullToRefreshListView.setHasMoreData(hasMore);
        // Stamps the refresh label with the current time in month-day hour:minute form.
        pullToRefreshListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(
                new Date(System.currentTimeMillis())));
    }
}
