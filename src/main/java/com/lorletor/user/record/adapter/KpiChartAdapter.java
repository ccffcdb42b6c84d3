/*
 * Shows one WebView chart per indicator, loading a server page whose URL is built from the user
 * id, the date type and the row's kpiCode. The constructor fixes the URL family once: the
 * four-argument form uses KPI_CHART_URL, and the eight-argument form uses HISTORY_CHART_URL and
 * adds a period bar for XT, XY, SSY and SZY rows. getView builds the URL, toggles the weight/BMI
 * radio group and the period bar, and loads the page. The setters store new period or date values
 * and call notifyDataSetChanged, so visible rows rebind and reload. A click on the period bar goes
 * to onKpiClick, and a click on the chart container opens the history screen.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyWebView;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.bean.KpiItemBean;

import java.util.List;

/**
 * 指标图表
 */
public class KpiChartAdapter extends BaseListAdapter<KpiItemBean> {

	// 用户id
	private String userId;

	/**
	 * Period id and label, used only by XT rows when urlType is 2; replaced through setXtTime.
	 */
	private String testTimeId = "";
	private String timeText = "";

	//血压中的时间
	private String xyTestTimeId = "";
	/**
	 * Period id and label shared by XY, SSY and SZY rows when urlType is 2; replaced through
	 * setXyTime.
	 */
	private String xyTimeText = "";


	/**
	 * Holds one value for the whole adapter: picking BMI on any TZ row sets it to 2, and every
	 * later bind of a TZ row loads the BMI chart until weight is picked again. Values other than 1
	 * or 2 load nothing.
	 */
	private int chartSubType = 1;//体重或BMI
	/**
	 * Rebuilt on each bind from urlType, userId and dateType; the radio handlers read it only when
	 * clicked, so they use the prefix for the current dateType.
	 */
	private String baseUrl;
	
	/**
	 * Sent as the dateType URL parameter; setDateType replaces it.
	 */
	private int dateType;

	// 趋势图的类型
	// 1：普通趋势图
	// 2：带测量时段的历史数据
	private int urlType;

	public KpiChartAdapter(List<KpiItemBean> datas, Context mContext, String userId, int dateType) {
		super(datas, mContext);
		this.mContext = mContext;
		this.userId = userId;
		this.dateType = dateType;
		// urlType 1 selects KPI_CHART_URL, and the period fields keep their empty defaults.
		urlType = 1;
	}

	/**
	 * 带测量时段的历史数据
	 */
	public KpiChartAdapter(List<KpiItemBean> datas, Context mContext, String userId, int dateType, String testTimeId,
						   String timeText, String xyTestTimeId, String xyTimeText) {
		super(datas, mContext);
		this.mContext = mContext;
		this.userId = userId;
		this.dateType = dateType;
		// urlType 2 selects HISTORY_CHART_URL and enables the period bar branches below.
		urlType = 2;
		this.testTimeId = testTimeId;
		this.timeText = timeText;
		this.xyTestTimeId = xyTestTimeId;
		this.xyTimeText = xyTimeText;
	}

	/**
	 * Child views of a chart_webview row, looked up once per inflated row and stored as its tag.
	 */
	public class ChartHolder {
		public MyWebView webView;
		public LinearLayout chartContainer;
		public RadioGroup weightGroup;
		public LinearLayout xtTimeLayout;
		public TextView xtTimeText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final KpiItemBean bean = datas.get(position);
		final ChartHolder holder;
		// Only the lookups are cached; settings, client, visibility and listeners are reapplied on
		// every bind because the row may now show another indicator.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.chart_webview, null);
			holder = new ChartHolder();
			holder.webView = (MyWebView) convertView.findViewById(R.id.wv_chart);
			holder.chartContainer = (LinearLayout) convertView.findViewById(R.id.ll_chart);
			
			holder.weightGroup = (RadioGroup) convertView.findViewById(R.id.rg_weight);
			holder.xtTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_xt_time);
			holder.xtTimeText = (TextView) convertView.findViewById(R.id.tv_xt_time);
			convertView.setTag(holder);
		} else {
			holder = (ChartHolder) convertView.getTag();
		}
				
		holder.webView.getSettings().setJavaScriptEnabled(true);
		holder.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// A new client is set per bind. On a load error the container shows bg_biaoge, and each
		// bind, as well as the TZ radio handlers, sets it back to transparent.
		holder.chartContainer.setBackgroundResource(android.R.color.transparent);
		// The anonymous client captures this bind's holder, so a load error changes the background
		// of the row that started the load.
		holder.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书有误时不加载页面
				handler.cancel();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				holder.chartContainer.setBackgroundResource(R.drawable.bg_biaoge);
			}
		});
		switch (urlType) {
		case 1:
			// With dateType 2 and kpiCode XT this loads KPI_CHART_URL +
			// "userId=<id>&dateType=2&kpiCode=XT"; in this family XT has no period bar and falls
			// to the default branch.
			baseUrl = ApiConfig.KPI_CHART_URL + "userId=" + userId + "&dateType=" + dateType + "&kpiCode=";
			switch (bean.kpiCode) {
			case "TZ":
				holder.weightGroup.setVisibility(View.VISIBLE);
				holder.xtTimeLayout.setVisibility(View.GONE);
				// A fresh listener is attached on each bind, replacing the one left by any earlier
				// item shown in this row.
				holder.weightGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_weight:
							chartSubType = 1;
							holder.chartContainer.setBackgroundResource(android.R.color.transparent);
							holder.webView.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
							break;
						case R.id.rb_bmi:
							chartSubType = 2;
							holder.chartContainer.setBackgroundResource(android.R.color.transparent);
							holder.webView.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
							break;
						}
					}
				});
				// Loads the sub-chart last chosen on any TZ row: TZ_SUB for 1, TZ_BMI for 2.
				switch (chartSubType) {
				case 1:
					holder.webView.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
					break;
				case 2:
					holder.webView.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
					break;
				}
				break;
			default:
				holder.weightGroup.setVisibility(View.GONE);
				holder.xtTimeLayout.setVisibility(View.GONE);
				// Other codes are appended as they are, with no legend or child code, and both
				// extra controls are hidden so a recycled TZ row loses them.
				holder.webView.loadUrl(baseUrl + bean.kpiCode);
				break;
			}
			break;
		case 2:
			baseUrl = ApiConfig.HISTORY_CHART_URL + "userId=" + userId + "&dateType=" + dateType + "&kpiCode=";
			switch (bean.kpiCode) {
			//血糖
			case "XT":
				holder.weightGroup.setVisibility(View.GONE);
				holder.xtTimeLayout.setVisibility(View.VISIBLE);
				// The bar only forwards this row's kpiCode to onKpiClick; choosing a period and
				// calling setXtTime happen outside this class.
				holder.xtTimeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onKpiClick(bean.kpiCode);
					}
				});
				// A null label leaves the text the row already showed.
				if (timeText != null) {
					holder.xtTimeText.setText(timeText);
				}
				holder.webView.loadUrl(baseUrl + "XT&islegend=1&testTimeId=" + this.testTimeId);
				break;
			//血压
			case "XY":
				holder.weightGroup.setVisibility(View.GONE);
				holder.xtTimeLayout.setVisibility(View.VISIBLE);
				holder.xtTimeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onKpiClick(bean.kpiCode);
					}
				});
				if (xyTimeText != null) {
					holder.xtTimeText.setText(xyTimeText);
				}
				// XY, SSY and SZY all use xyTestTimeId and xyTimeText, so one setXyTime call
				// updates all three.
				holder.webView.loadUrl(baseUrl + bean.kpiCode + "&testTimeId=" + this.xyTestTimeId);
				break;

			case "SSY":
			case "SZY":
				holder.weightGroup.setVisibility(View.GONE);
				holder.xtTimeLayout.setVisibility(View.VISIBLE);
				holder.xtTimeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onKpiClick(bean.kpiCode);
					}
				});
				if (xyTimeText != null) {
					holder.xtTimeText.setText(xyTimeText);
				}

				// SSY and SZY load the XY page with their own code as childKpiCode; SSY with
				// period id 2 ends in "kpiCode=XY&childKpiCode=SSY&testTimeId=2".
				holder.webView.loadUrl(baseUrl + "XY&childKpiCode=" + bean.kpiCode + "&testTimeId=" + this.xyTestTimeId);
				break;
			// Same weight/BMI handling as for urlType 1, but against the history URL prefix.
			case "TZ":
				holder.weightGroup.setVisibility(View.VISIBLE);
				holder.xtTimeLayout.setVisibility(View.GONE);
				holder.weightGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_weight:
							chartSubType = 1;
							holder.chartContainer.setBackgroundResource(android.R.color.transparent);
							holder.webView.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
							break;
						case R.id.rb_bmi:
							chartSubType = 2;
							holder.chartContainer.setBackgroundResource(android.R.color.transparent);
							holder.webView.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
							break;
						}
					}
				});
				switch (chartSubType) {
				case 1:
					holder.webView.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
					break;
				case 2:
					holder.webView.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
					break;
				}
				break;
			default:
				holder.weightGroup.setVisibility(View.GONE);
				holder.xtTimeLayout.setVisibility(View.GONE);
				holder.webView.loadUrl(baseUrl + bean.kpiCode);
				break;
			}
			break;
		}
		// 打开历史数据
		holder.chartContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.openRecordHistory(mContext, userId, bean.kpiCode);
			}
		});
		return convertView;
	}

	/**
	 * 血糖历史数据设置选择的时间
	 */
	public void setXtTime(String testTimeId, String timeText) {
		// The values take effect on the next bind; notifyDataSetChanged triggers that for visible
		// rows, reloading each XT chart with the new period.
		this.testTimeId = testTimeId;
		this.timeText = timeText;
		notifyDataSetChanged();
	}

	/**
	 * 血压
     */
	public void setXyTime(String xyTestTimeId, String xyTimeText) {
		// Same pattern as setXtTime, for the XY, SSY and SZY rows.
		this.xyTestTimeId = xyTestTimeId;
		this.xyTimeText = xyTimeText;
		notifyDataSetChanged();
	}
	
	/**
	 * 更改dateType时用到
	 */
	public void setDateType(int dateType) {
		// Rebinding rebuilds baseUrl, so each row and any later radio click use the new dateType.
		this.dateType = dateType;
		notifyDataSetChanged();
	}

	/**
	 * 点击测量时段栏的回调，默认不做处理
	 * 
	 * @param kpi
	 *            指标代码
	 */
	public void onKpiClick(String kpi) {
		
	}

}
