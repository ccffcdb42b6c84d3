/*
 * Binds assessment records to an ExpandableListView, grouped by month. Each AssessMothBean is a
 * group, and its inner list holds the AssessBean children. The group's isShow flag controls
 * whether it is expanded. getGroupView reads that flag on every bind and calls expandGroup or
 * collapseGroup on the held list view. A header click flips the flag and calls
 * notifyDataSetChanged so the next bind applies it. When an empty group is opened, the subclass's
 * getCount is asked to fill it. Tapping a child opens a detail screen chosen by itemType.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.common.utils.TimeUtils;
import com.lorletor.user.common.utils.UrlUtils;
import com.lorletor.user.record.CreateHealtyRecordActivity;
import com.lorletor.user.record.bean.AssessBean;
import com.lorletor.user.record.bean.AssessMothBean;

import java.util.List;

/**
 * 评估记录List的Adapter
 * 
 */
public abstract class AssessListAdapter extends BaseExpandableListAdapter {
	/**
	 * Indexed by group position; setData replaces the whole reference rather than merging into it.
	 */
	private List<AssessMothBean> list;
	private Context mContext;
	/**
	 * Held so getGroupView can push each group's isShow flag onto the widget's real expand state.
	 */
	private ExpandableListView listView;
	/**
	 * Used only when a type "3" child is tapped, passed on as the "patientId" extra.
	 */
	private String patientId; 
	public AssessListAdapter(Context context,
			List<AssessMothBean> list, ExpandableListView listView,String patientId) {
		this.mContext = context;
		this.list = list;
		this.listView = listView;
		this.patientId = patientId;
	}

	/**
	 * notifyDataSetChanged re-binds every group header, which re-applies each group's isShow flag
	 * to the list view.
	 */
	public void setData(List<AssessMothBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's inner list must be non-null; an empty one gives zero children, and clicking
		// its header takes the getCount path.
		return list.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.history_list_item_first,
				null);
		LinearLayout ll_year = (LinearLayout) view.findViewById(R.id.ll_year);
		ImageView iv_year = (ImageView) view.findViewById(R.id.iv_year);
		// The isShow data flag decides the state, not the isExpanded argument, so the widget is
		// forced to match the data on every bind.
		if (list.get(groupPosition).isShow) {
			iv_year.setBackgroundResource(R.drawable.icon_up);
			listView.expandGroup(groupPosition);
		} else {
			iv_year.setBackgroundResource(R.drawable.icon_down);
			listView.collapseGroup(groupPosition);
		}

		TextView tv_year = (TextView) view.findViewById(R.id.tv_year);
		tv_year.setText("" + list.get(groupPosition).month);
		ll_year.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing always re-binds at once. Opening re-binds at once only when the group
				// already has children. For example, a group with 3 children opens immediately,
				// while a group with 0 children only records the flag and asks getCount to load
				// them.
				if (list.get(groupPosition).isShow) {
					list.get(groupPosition).isShow = false;
					notifyDataSetChanged();
				} else {
					if (list.get(groupPosition).list.size() > 0) {
						list.get(groupPosition).isShow = true;
						notifyDataSetChanged();
					} else {
						// The flag is set before loading so that, once children arrive and the
						// adapter is notified, the header binds as expanded.
						list.get(groupPosition).isShow = true;
						// 该组无数据，交由子类获取
						getCount(groupPosition);
					}
				}
			}
		});

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		AssessMothBean monthBean = list.get(groupPosition);
		final AssessBean assessBean = monthBean.list.get(childPosition);
		View view = null;
		// Only the last child of the last group gets the "last" layout. With 3 groups and 4
		// children in the final one, only group 2, child 3 uses it.
		if ((groupPosition + 1 == list.size())
				&& (monthBean.list.size() == childPosition + 1)) {
			view = View.inflate(mContext, R.layout.item_assess_child_last, null);
		} else {
			view = View.inflate(mContext, R.layout.item_assess_child, null);
		}

		viewHolder.ivStatus = (ImageView) view
				.findViewById(R.id.itemAssess_iv_status);
		viewHolder.llDialogBox = (LinearLayout) view
				.findViewById(R.id.itemAssess_ll_dialog_box);
		viewHolder.tvAssessName = (TextView) view
				.findViewById(R.id.itemAssess_tv_assess_name);
		viewHolder.tvAssessResult = (TextView) view
				.findViewById(R.id.itemAssess_tv_assess_result);
		viewHolder.tvDate = (TextView) view.findViewById(R.id.itemAssess_tv_date);
		viewHolder.tvDepName = (TextView) view.findViewById(R.id.itemAssess_tv_dep);
		viewHolder.tvDoctorName = (TextView) view
				.findViewById(R.id.itemAssess_tv_doctor);
		viewHolder.tvOrgName = (TextView) view
				.findViewById(R.id.itemAssess_tv_org_name);

		viewHolder.tvAssessName.setText("评估项目： " + assessBean.itemName);
		viewHolder.tvDate.setText(TimeUtils.getMonthDay(assessBean.time));
		viewHolder.tvOrgName.setText(assessBean.orgName);
		// itemType picks the status badge; any other value leaves the image the freshly inflated
		// layout starts with.
		switch (assessBean.itemType) {
		case "1":
			viewHolder.ivStatus.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.biaoqian_08));
			break;
		case "2":
			viewHolder.ivStatus.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.biaoqian_07));
			break;
		case "3":
			viewHolder.ivStatus.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.biaoqian_09));
			break;
		default:
			break;
		}
		viewHolder.llDialogBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入评估项目详情
				switch (assessBean.itemType) {
				case "1":
					String urlBzpg = UrlUtils.BASEHOST_H5_CHART
							+ "newc/pingg/danxpg_detail.htm?vType=YS&recordId="
							+ assessBean.itemId+"&type=3";
					IntentUtils.goWebView(mContext, urlBzpg, assessBean.itemName);
					break;
				case "2":
					String urlZdypg = UrlUtils.BASEHOST_H5_CHART
							+ "newc/pingg/danxpg_detail.htm?vType=YS&recordId="
							+ assessBean.itemId +"&type=1";
					IntentUtils.goWebView(mContext, urlZdypg, assessBean.itemName);
					break;
				case "3":
					Intent intent = new Intent(mContext, CreateHealtyRecordActivity.class);
					intent.putExtra("assessmentReportId", assessBean.itemId);
					intent.putExtra("patientId", patientId);
					mContext.startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public class ViewHolder {
		public ImageView ivStatus;
		public LinearLayout llDialogBox;
		public TextView tvAssessName,tvAssessResult,tvDate,tvDepName,tvDoctorName,tvOrgName;
	}

	/**
	 * Called with the position of a group whose child list is empty when its header is opened;
	 * subclasses supply that group's children.
	 */
	public abstract void getCount(int groupPosition);
}
