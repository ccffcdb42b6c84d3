/*
 * Feeds a ListView with complaint records, showing the target, time, content and, when the status
 * is "1", a reply block. setListData copies the given records into the adapter's own list and
 * refreshes it. getView reuses a tagged row or inflates a new one. Most labels are built from
 * string-resource templates and rendered with Html.fromHtml.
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

public class ServiceComplaintRecordAdapter extends BaseAdapter {

    /**
     * Never null, because setListData replaces its contents instead of the reference. Later
     * changes to the caller's list therefore do not reach the adapter.
     */
    private List<ServiceComplaintRecord> listData=new ArrayList<>();
    /**
     * Month and day print without zero padding, while hours and minutes always take two digits.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm");
    @Override
    public int getCount() {
        return listData.size();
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
        ViewHolder viewHolder;
        // A recycled view without a holder tag is discarded and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_service_complaint_record, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ServiceComplaintRecord sc = listData.get(position);
        // The "" prefix makes a null object name appear as "null" in the template.
        viewHolder.tvName.setText(Html.fromHtml(context.getResources().getString(R.string.service_complaint_record, "投诉对象: ", "" + sc.getComplaintObjectName())));
        // When a date is missing, an empty string fills the template slot instead.
        String createTime="";
        if(sc.getCreateTimeDate()!=null) {
             createTime=sdf.format(sc.getCreateTimeDate());
        }
        viewHolder.tvTime.setText(Html.fromHtml(context.getResources().getString(R.string.service_complaint_record, "投诉时间: ", createTime)));
        viewHolder.tvContent.setText(Html.fromHtml(context.getResources().getString(R.string.service_complaint_record, "投诉内容: ", sc.getComplaintCon())));
        // Calling equalsIgnoreCase on the literal means a null status simply hides the reply.
        if ("1".equalsIgnoreCase(sc.getStatus())) {
            viewHolder.llReply.setVisibility(View.VISIBLE);
            viewHolder.tvReplyContent.setText(Html.fromHtml(context.getResources().getString(R.string.service_complaint_record_reply, "回复: ", sc.getReplyCon())));
            String replyTime="";
            if(sc.getReplyTimeDate()!=null) {
                replyTime=sdf.format(sc.getReplyTimeDate());
            }
            // The reply time is plain text, not passed through the template or Html.
            viewHolder.tvReplyTime.setText("回复时间: " + replyTime);
        } else {
            // Hiding is needed because a reused row may still show a previous record's reply.
            viewHolder.llReply.setVisibility(View.GONE);
        }
        return viewHolder.itemView;
    }

    /**
     * Null or empty input clears the list, and observers are notified in every case.
     */
    public void setListData(List<ServiceComplaintRecord> listData) {
        this.listData.clear();
        if(listData!=null&&!listData.isEmpty()){
            this.listData.addAll(listData);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated row.
     */
    private class ViewHolder {
        public View itemView;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvContent;
        public View llReply;
        public TextView tvReplyContent;
        public TextView tvReplyTime;

        public ViewHolder(View view) {
            itemView = view;
            tvName = (TextView) itemView.findViewById(R.id.ListViewServiceComplaintRecord_tvName);
            tvTime = (TextView) itemView.findViewById(R.id.ListViewServiceComplaintRecord_tvTime);
            tvContent = (TextView) itemView.findViewById(R.id.ListViewServiceComplaintRecord_tvContent);
            llReply = itemView.findViewById(R.id.ListViewServiceComplaintRecord_llReply);
            tvReplyContent = (TextView) itemView.findViewById(R.id.ListViewServiceComplaintRecord_tvReplyContent);
            tvReplyTime = (TextView) itemView.findViewById(R.id.ListViewServiceComplaintRecord_tvReplyTime);
        }
    }
}
