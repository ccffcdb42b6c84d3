/*
 * Renders task entries as rows with a title, a coloured status label, content and a time, giving
 * the final row a separate end layout. Every call inflates a fresh view and holder instead of
 * reusing convertView, so a row built with the end layout never reappears at another position.
 * Status codes choose the label colour, a REVIEW code hides the label, and the stored execution
 * time is cut down to its clock part.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthcenter.bean.TaskItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskAdapter extends BaseListAdapter<TaskItem> {
    public TaskAdapter(List<TaskItem> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        TaskItem bean = datas.get(i);
        TaskViewHolder holder = null;
        View adapterView;
        // Only the last position uses the end layout. Both layouts must provide the same four ids,
        // since the lookups in both branches are identical.
        if (i == datas.size() - 1) {
            holder = new TaskViewHolder();
            adapterView = View.inflate(mContext, R.layout.health_task_list_item_end, null);
            holder.type = (TextView) adapterView.findViewById(R.id.tv_type);
            holder.status = (TextView) adapterView.findViewById(R.id.tv_status);
            holder.content = (TextView) adapterView.findViewById(R.id.tv_content);
            holder.time = (TextView) adapterView.findViewById(R.id.tv_time);
        } else {
            holder = new TaskViewHolder();
            adapterView = View.inflate(mContext, R.layout.health_task_list_item, null);
            holder.type = (TextView) adapterView.findViewById(R.id.tv_type);
            holder.status = (TextView) adapterView.findViewById(R.id.tv_status);
            holder.content = (TextView) adapterView.findViewById(R.id.tv_content);
            holder.time = (TextView) adapterView.findViewById(R.id.tv_time);
        }
        // A title equal to "测心率" is displayed as "测心电"; every other title is shown unchanged.
        holder.type.setText(TextUtils.equals(bean.title, "测心率") ? "测心电" : bean.title);
        holder.status.setText(bean.statusName);
        // Status "0" to "3" each pick a colour resource; any other value keeps the colour defined
        // in the freshly inflated layout.
        switch (bean.status) {
            case "0":
                holder.status.setTextColor(mContext.getResources().getColor(R.color.gray_c));
                break;
            case "1":
                holder.status.setTextColor(mContext.getResources().getColor(R.color.red_f6));
                break;
            case "2":
                holder.status.setTextColor(mContext.getResources().getColor(R.color.main_color));
                break;
            case "3":
                holder.status.setTextColor(mContext.getResources().getColor(R.color.yellow_ffa63c));
                break;
        }

        // Only REVIEW hides the status label; every other code shows it.
        switch (bean.code) {
            case "REVIEW":
                holder.status.setVisibility(View.GONE);
                break;
            default:
                holder.status.setVisibility(View.VISIBLE);
                break;
        }

        holder.content.setText(bean.taskCon);
        // excTime must match "yyyy-MM-dd HH:mm:ss". It is reformatted as "MM月dd日 HH:mm" and only
        // the text after the space is kept, so the row shows hours and minutes such as "08:30". If
        // parsing fails, the exception is logged and the time text keeps the layout's default.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(bean.excTime);// 把String类型转换为Date类型
            SimpleDateFormat fmt = new SimpleDateFormat("MM月dd日 HH:mm");
            String fmtDate = fmt.format(date);
            if (fmtDate != null && fmtDate.contains(" ")) {
                holder.time.setText(fmtDate.split(" ")[1]);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return adapterView;
    }

    public class TaskViewHolder {
        public TextView type;
        public TextView status;
        public TextView content;
        public TextView time;
    }
}
