/*
 * Fills each row of a service-complaint list from the adapter's own list of records. setRecords
 * clears that list, copies in the new items and triggers a redraw. getView reuses a row only when
 * it carries a ViewHolder tag. It then formats the complaint object name, creation time and
 * content through one string resource rendered as HTML. The status code picks between a replied
 * and a pending look, and fills the tip line with either the reply text or a fixed waiting
 * message.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.mine.bean.ServiceComplaintRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ComplaintRecordAdapter extends BaseAdapter 
{

	/**
	 * Owned by the adapter: setRecords copies the caller's items into it, so later changes to the
	 * caller's list do not reach the rows until setRecords is called again.
	 */
	private List<ServiceComplaintRecord> records = new ArrayList<ServiceComplaintRecord>();
	/**
	 * Month and day are not zero-padded, while hours and minutes are.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm");

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Context context = parent.getContext();

		ViewHolder viewHolder = null;

		// A recycled row without a tag is treated like a missing one and inflated fresh, so the
		// cast below only runs on views this adapter tagged.
		if (null == convertView || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_service_complaint_record, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ServiceComplaintRecord record = records.get(position);

		viewHolder.nameView.setText(Html.fromHtml(context.getResources().getString(R.string.service_complaint_record, "", record.getComplaintObjectName() + "")));

		// A missing creation time prints as an empty string instead of reaching the formatter.
		String complaintTime = record.getCreateTimeDate() != null ? dateFormat.format(record.getCreateTimeDate()) : "";
		viewHolder.timeView.setText(Html.fromHtml(context.getResources().getString(R.string.service_complaint_record, "", complaintTime)));
		viewHolder.contentView.setText(Html.fromHtml(context.getResources().getString(R.string.service_complaint_record, "", record.getComplaintCon())));

		// Only status "2" counts as replied. Any other value, including null, falls to the pending
		// branch, because the constant is the receiver of equalsIgnoreCase.
		if ("2".equalsIgnoreCase(record.getStatus())) {
			viewHolder.statusView.setText("已回复");
			viewHolder.statusView.setBackgroundResource(R.drawable.complaint_list_replyed);
			// Prefixing "" turns a null reply into the text null instead of throwing.
			viewHolder.replyTipView.setText("" + record.getReplyCon());
		} else {
			viewHolder.statusView.setText("回复中");
			viewHolder.statusView.setBackgroundResource(R.drawable.complaint_list_unreplyed);
			viewHolder.replyTipView.setText("您好，我们已收到您的投诉，客服会在7日内回复您。");
		}

		return viewHolder.rootView;
	}

	/**
	 * Passing null or an empty list leaves the adapter empty. notifyDataSetChanged runs in every
	 * case, so the list redraws.
	 */
	public void setRecords(List<ServiceComplaintRecord> records) {
		this.records.clear();
		if (records != null && !records.isEmpty()) {
			this.records.addAll(records);
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public View rootView;
		public TextView nameView;
		public TextView timeView;
		public TextView contentView;

		public View replyLayout;
		public TextView replyContentView;
		public TextView replyTimeView;
		
		public TextView statusView;
		public TextView replyTipView;

		public ViewHolder(View convertView) {
			rootView = convertView;
			nameView = (TextView) rootView.findViewById(R.id.ListViewServiceComplaintRecord_tvName);
			timeView = (TextView) rootView.findViewById(R.id.ListViewServiceComplaintRecord_tvTime);
			contentView = (TextView) rootView.findViewById(R.id.ListViewServiceComplaintRecord_tvContent);
			replyLayout = rootView.findViewById(R.id.ListViewServiceComplaintRecord_llReply);
			replyContentView = (TextView) rootView.findViewById(R.id.ListViewServiceComplaintRecord_tvReplyContent);
			replyTimeView = (TextView) rootView.findViewById(R.id.ListViewServiceComplaintRecord_tvReplyTime);
			statusView = (TextView) rootView.findViewById(R.id.complaint_tvStatus);
			replyTipView = (TextView) rootView.findViewById(R.id.complaint_tvReplyTip);
		}
	}

}
