/*
 * Shows a patient's chart in a WebView above a list of diary records, both keyed by the
 * "patientId" fragment argument. initViews builds the chart URL from that id, configures the
 * WebView and then starts the record request. The request callback parses the JSON reply and
 * switches between the list and the no-data text. With no id, neither the page nor the records
 * load.
 */
package com.lorletor.user.record.fragment;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.record.adapter.SymptomListAdapter;
import com.lorletor.user.record.bean.XcrjBean;

import java.util.ArrayList;

public class XcrjFragment extends BaseFragment {
	@ViewId(R.id.lv_xcrj_table)
	private ListView lv_xcrj_table;
	@ViewId(R.id.wv_h5)
	private WebView wv_h5;
	@ViewId(R.id.tv_no_data)
	private TextView tv_no_data;
	@ViewId(R.id.ll)
	private LinearLayout ll;

	/**
	 * Assigned only in the success callback, so it stays null until a reply has been parsed.
	 */
	private ArrayList<XcrjBean> records;
	private SymptomListAdapter adapter;
	private String userId;
	private String webUrl;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_xcrj;
	}

	@Override
	protected void initViews() {
		userId = getArguments().getString("patientId");
		if (userId != null) {
			// The id is appended right after H5_CHART_URL as "userId=...", so that constant has to
			// end where a query parameter can follow; dateType and kpiCode are fixed for this
			// chart.
			webUrl = ApiConfig.H5_CHART_URL + "userId=" + userId + "&dateType=3&kpiCode=FLSZ";
			wv_h5.getSettings().setJavaScriptEnabled(true);
			// LOAD_NO_CACHE makes every load fetch the chart from the network instead of using a
			// stored copy.
			wv_h5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv_h5.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// 证书无效时不继续加载
					handler.cancel();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// On a load error the page is made INVISIBLE, which keeps its space, and the
					// container shows the bg_biaoge drawable instead.
					wv_h5.setVisibility(View.INVISIBLE);
					ll.setBackgroundResource(R.drawable.bg_biaoge);
				}
			});
			wv_h5.loadUrl(webUrl);
			// The record request is made only when an id exists, because userId is passed as its
			// parameter.
			loadRecords();
		}
	}

	@Override
	protected void initListeners() {

	}

	/**
	 * 加载记录
	 */
	private void loadRecords() {
		TestDataRequests.getAsthmaDiary(new ResponseCallback() {
			@Override
			public void OnSucess(String data, String returnMsg, String msg) {
				records = JsonUtil.fromJson(data, new TypeReference<ArrayList<XcrjBean>>() {
				});

				// A null or empty list is handled like a failure: the list is hidden and the
				// no-data text is shown.
				if (records != null && records.size() > 0) {
					lv_xcrj_table.setVisibility(View.VISIBLE);
					tv_no_data.setVisibility(View.GONE);
					// Each successful reply builds a new adapter instead of updating the existing
					// one.
					adapter = new SymptomListAdapter(records, XcrjFragment.this.context);
					lv_xcrj_table.setAdapter(adapter);
				} else {
					lv_xcrj_table.setVisibility(View.GONE);
					tv_no_data.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnFail(String errorCode, String msg) {
				// Every failure, whatever its error code, falls back to the no-data text.
				lv_xcrj_table.setVisibility(View.GONE);
				tv_no_data.setVisibility(View.VISIBLE);
			}
		}, userId);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected boolean getHasTitle() {
		return false;
	}
}
