/*
 * Shows a patient's visit history as a list grouped by year, but only when the user info from
 * UserInfoManager has an ID card and an authentication type that is non-empty and not "1". Each
 * onResume runs refreshView, which either shows the ID-card or review prompt or calls
 * requestHistory. A successful response flows through parseHistory into groupByYear, which
 * rebuilds the shared yearList and attaches a fresh HistoryAdapter. The adapter reads yearList on
 * every callback and uses each year's isShow flag to expand or collapse that group. Tapping a
 * record opens its StoragePath in an outside viewer, or HealthDetailActivity when there is no
 * path.
 */
package com.lorletor.user.record.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.record.HealthDetailActivity;
import com.lorletor.user.record.HealthRecordActivity;
import com.lorletor.user.record.bean.HistoryBean;
import com.lorletor.user.record.bean.HistoryYearBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就诊历史
 */
public class HealthHistoryFragment extends Fragment{
    private UserDefaultPage defaultPage;
	private String userId;
	private LinearLayout registerLayout;
	private Button certificateButton;
	private TextView hintText;
	/**
	 * Replaced in onCreateView by the "type" argument and sent with every history request.
	 */
	public String historyType = "1";
	private UserInfo userInfo;
	/**
	 * Rebuilt from scratch by each parseHistory call, so a new response replaces rather than
	 * appends.
	 */
	private List<HistoryBean> historyList;
	/**
	 * Groups keep the order in which each year first appears in historyList; the adapter reads
	 * this list directly.
	 */
	private List<HistoryYearBean> yearList;
	private ExpandableListView expandableListView;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_health_history, null);
		// The host must be HealthRecordActivity, or this cast throws ClassCastException.
		userId = ((HealthRecordActivity) getActivity()).getPatientId();
		userInfo = UserInfoManager.getUserInfo();
		defaultPage = (UserDefaultPage) rootView.findViewById(R.id.default_page);
		defaultPage.setFirstEmptyPage(R.drawable.default_page_no_record,"暂无记录", "","");
		// The retry action re-runs refreshView, so identity is checked again before any new
		// request.
		defaultPage.setBadActionListener(new BadActionListener() {
			@Override
			public void onBadAction() {
				refreshView();
			}
		});
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.elv_health_history);
		// Removes the default arrow; getGroupView draws icon_up or icon_down itself.
		expandableListView.setGroupIndicator(null);
		registerLayout = (LinearLayout) rootView.findViewById(R.id.fragmentHealthHistory_llReg);
		hintText = (TextView) rootView.findViewById(R.id.tv_hint);
		certificateButton = (Button) rootView.findViewById(R.id.fragmentHealthHistory_btnCertificate);
		Bundle bundle = getArguments();
		// getArguments() must not be null here; a missing "type" key leaves historyType null, and
		// that null is sent as is.
		historyType = bundle.getString("type");
		return rootView;
	}

	private void requestHistory(){
		TestDataRequests.getUserHealthHistorys(new ResponseCallback() {

			@Override
			public void OnSucess(String s, String code, String message) {
				parseHistory(s);
			}

			@Override
			public void OnFail(String code, String message) {
				// Failure code "4" shows the network-error page; any other code shows the generic
				// error page.
				if ("4".equals(code)) {
					defaultPage.showNetworkError();
				}else {
					defaultPage.showError();
				}
			}
		},userId,historyType);
	}

	private void refreshView(){
		// There are three outcomes. With no ID card, the prompt and its button are shown. With
		// authenticationType such as "2", the prompt is hidden and history is requested. With an
		// empty type or "1", the review hint is shown and the button is hidden.
		if(TextUtils.isEmpty(userInfo.user.idCard)){
			registerLayout.setVisibility(View.VISIBLE);
			// Set on every refresh, so each call replaces the previous listener.
			certificateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Navigator.openAddIdCard(getActivity());
				}
			});
		}else{
			if(!"1".equals(userInfo.user.authenticationType) && !TextUtils.isEmpty(userInfo.user.authenticationType)){
				registerLayout.setVisibility(View.GONE);
				requestHistory();
			}else{
				registerLayout.setVisibility(View.VISIBLE);
				certificateButton.setVisibility(View.GONE);
				hintText.setText("正在实名审核中，\n您可以联系健康顾问咨询审核进度");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running on each resume re-checks identity, so coming back from the add-ID-card screen
		// can move straight to loading history.
		refreshView();
	}
	
	/**
	 * Expects a JSON array whose elements each hold a "row" object; rows without visitTime are
	 * left out.
	 */
	protected void parseHistory(String s) {
		historyList = new ArrayList<HistoryBean>();
		 try {
			JSONArray jsonarray = new JSONArray(s);
			if(jsonarray != null && jsonarray.length() > 0){
				for(int i=0; i < jsonarray.length(); i++){
					HistoryBean historyBean = new HistoryBean();
					JSONObject jsonObject = jsonarray.optJSONObject(i).optJSONObject("row");
					if(jsonObject != null){
						String time = jsonObject.optString("visitTime");
						historyBean.visitTime = jsonObject.optString("visitTime");
						if(time != null && !"".equals(time)){
							// A value like "YYYY-MM-DD hh:mm" is cut at the first space to
							// "YYYY-MM-DD". The first dash part becomes the int year and parts two
							// and three become date "MM-DD". The year part must be numeric.
							if(time.contains(" ")){
								time = time.split(" ")[0];
							}
							historyBean.year = Integer.parseInt(time.split("-")[0]);
							historyBean.date =  time.split("-")[1] + "-" +  time.split("-")[2];
							historyBean.visitOrgTitle = jsonObject.optString("visitOrgTitle");
							historyBean.StoragePath = jsonObject.optString("StoragePath");
							historyBean.deptName = jsonObject.optString("deptName");
							historyBean.details = jsonObject.optString("docuNote");
							historyBean.docuRegID = jsonObject.optString("docuRegID");
							historyBean.storageID = jsonObject.optString("storageID");
							historyBean.docuType = jsonObject.optString("docuType");
							historyList.add(historyBean);
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed array stops parsing, but rows already added stay, and groupByYear still
			// runs below.
			e.printStackTrace();
		}
		 groupByYear();
	}

	/**
	 * For input years A, B, A this builds group A with two records and group B with one, keeping
	 * server order inside each group.
	 */
	private void groupByYear(){
		yearList = new ArrayList<HistoryYearBean>();
		if (historyList!=null && historyList.size()>0){
			defaultPage.showContent();
			for (int i=0;i<historyList.size();i++){
				HistoryBean historyBean = historyList.get(i);
				boolean isAddyear = false;
				for (int j=0;j<yearList.size();j++){
					if (historyBean.year == yearList.get(j).year){
						yearList.get(j).historyList.add(historyBean);
						isAddyear = true;
					}
				}
				if (!isAddyear){
					HistoryYearBean bean = new HistoryYearBean();
					bean.year = historyBean.year;
					bean.historyList.add(historyBean);
					yearList.add(bean);
				}
			}
			// The enclosing branch ensures the list has at least one group; only the first group
			// starts expanded.
			yearList.get(0).isShow = true;
			HistoryAdapter adapter = new HistoryAdapter(getActivity());
			expandableListView.setAdapter(adapter);
		}else{
			// Reached on an empty array or a parse failure, showing the empty page set up in
			// onCreateView.
			defaultPage.showFirstEmptyPage();
		}
	}

	/**
	 * Ids are just positions and are marked unstable, since yearList is replaced on every load.
	 */
	public class HistoryAdapter extends BaseExpandableListAdapter {

		private Context context;
		public HistoryAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getGroupCount() {
			return yearList.size();
		}

		@Override
		public int getChildrenCount(int i) {
			return yearList.get(i).historyList.size();
		}

		@Override
		public Object getGroup(int i) {
			return yearList.get(i);
		}

		@Override
		public Object getChild(int i, int i1) {
			return yearList.get(i).historyList.get(i1);
		}

		@Override
		public long getGroupId(int i) {
			return i;
		}

		@Override
		public long getChildId(int i, int i1) {
			return i1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int i, boolean b, View view, ViewGroup viewGroup) {
			// A new view is inflated on each call and the recycled view argument is ignored.
			View historyListItem = View.inflate(context, R.layout.history_list_item_first, null);
			LinearLayout ll_label = (LinearLayout) historyListItem.findViewById(R.id.ll_year);
			ImageView iv_label = (ImageView) historyListItem.findViewById(R.id.iv_year);
			// Expanding or collapsing here keeps the list in step with isShow each time the group
			// is redrawn.
			if (yearList.get(i).isShow){
				iv_label.setBackgroundResource(R.drawable.icon_up);
				expandableListView.expandGroup(i);
			}else {
				iv_label.setBackgroundResource(R.drawable.icon_down);
				expandableListView.collapseGroup(i);
			}
			TextView tv_year = (TextView) historyListItem.findViewById(R.id.tv_year);
			tv_year.setText(yearList.get(i).year + "");
			ll_label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Flipping the flag and calling notifyDataSetChanged redraws the groups, and
					// getGroupView then applies the new expanded state.
					if (yearList.get(i).isShow){
						yearList.get(i).isShow = false;
						notifyDataSetChanged();
					}else {
						yearList.get(i).isShow = true;
						notifyDataSetChanged();
					}
				}
			});
			return historyListItem;
		}

		@Override
		public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
			final HistoryBean historyBean = yearList.get(i).historyList.get(i1);
			View historyChildListItem = null;
			// Only the very last record of the last year uses the "last" layout; it always shows
			// the department line.
			if (i == yearList.size() - 1 && i1 == yearList.get(i).historyList.size() - 1) {
				historyChildListItem = View.inflate(context, R.layout.history_child_last_list_item, null);
				ImageView iv_icon = (ImageView) historyChildListItem.findViewById(R.id.iv_icon);
				TextView tv_type = (TextView) historyChildListItem.findViewById(R.id.tv_type);
				TextView tv_detail = (TextView) historyChildListItem.findViewById(R.id.tv_detail);
				TextView tv_date = (TextView) historyChildListItem.findViewById(R.id.tv_date);
				TextView tv_depname = (TextView) historyChildListItem.findViewById(R.id.tv_depname);
				tv_date.setText(historyBean.date);
				tv_type.setText(historyBean.visitOrgTitle);
				tv_depname.setVisibility(View.VISIBLE);
				tv_depname.setText("科室:"+historyBean.deptName);
				// Four document-type names map to icons; any other type gets a transparent
				// background (colour 0).
				if(historyBean.docuType.equals("门诊病历")) {
					iv_icon.setBackgroundResource(R.drawable.icon_bl);
				} else if(historyBean.docuType.equals("西医处方")) {
					iv_icon.setBackgroundResource(R.drawable.icon_cf);
				} else if(historyBean.docuType.equals("检查记录")) {
					iv_icon.setBackgroundResource(R.drawable.icon_jc);
				} else if(historyBean.docuType.equals("检验记录")) {
					iv_icon.setBackgroundResource(R.drawable.icon_jy);
				}else {
					iv_icon.setBackgroundColor(0);
				}
				tv_detail.setText(historyBean.details);
			} else {
				historyChildListItem = View.inflate(context, R.layout.history_child_list_item, null);
				ImageView iv_icon = (ImageView) historyChildListItem.findViewById(R.id.iv_icon);
				TextView tv_type = (TextView) historyChildListItem.findViewById(R.id.tv_type);
				TextView tv_detail = (TextView) historyChildListItem.findViewById(R.id.tv_detail);
				TextView tv_date = (TextView) historyChildListItem.findViewById(R.id.tv_date);
				TextView tv_depname = (TextView) historyChildListItem.findViewById(R.id.tv_depname);
				tv_date.setText(historyBean.date);
				tv_type.setText(historyBean.visitOrgTitle);
				// The department line is set for every type except "体检报告"; for that type the
				// layout's own visibility applies.
				if(!historyBean.docuType.equals("体检报告")){
					tv_depname.setVisibility(View.VISIBLE);
					tv_depname.setText("科室:"+historyBean.deptName);
				}
				if(historyBean.docuType.equals("门诊病历")) {
					iv_icon.setBackgroundResource(R.drawable.icon_bl);
				} else if(historyBean.docuType.equals("西医处方")) {
					iv_icon.setBackgroundResource(R.drawable.icon_cf);
				} else if(historyBean.docuType.equals("检查记录")) {
					iv_icon.setBackgroundResource(R.drawable.icon_jc);
				} else if(historyBean.docuType.equals("检验记录")) {
					iv_icon.setBackgroundResource(R.drawable.icon_jy);
				}else {
					iv_icon.setBackgroundColor(0);
				}
				tv_detail.setText(historyBean.details);
			}
			LinearLayout ll_dialog_box = (LinearLayout) historyChildListItem.findViewById(R.id.ll_dialog_box);
			ll_dialog_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_VIEW hands the path to whichever app handles that URI; if none
					// exists, the exception is caught and the tap has no visible effect.
					if(historyBean.StoragePath!=null && historyBean.StoragePath.length()>0){//报告路径不为空，直接打开报告地址
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(historyBean.StoragePath);
						intent.setData(content_url);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}else{
						// Without a path, the record's identifiers go to HealthDetailActivity as
						// extras under these keys.
						Intent intent = new Intent(context, HealthDetailActivity.class);
						intent.putExtra("docuType", historyBean.docuType);
						intent.putExtra("docuRegID", historyBean.docuRegID);
						intent.putExtra("storageID", historyBean.storageID);
						intent.putExtra("visitOrgTitle", historyBean.visitOrgTitle);
						startActivity(intent);
					}
				}
			});
			return historyChildListItem;
		}

		@Override
		public boolean isChildSelectable(int i, int i1) {
			// Rows are not selectable; taps are handled only by the ll_dialog_box listener.
			return false;
		}
	}
}
