/*
 * Fills an appointment list, reusing recycled rows through an AppointHolder kept as the view tag.
 * Each bind parses the status string into an index into statusNames. It then fills the visit mode,
 * doctor, notice and address, and formats the appointment time with DateUtils3.formatToMinute.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.mine.bean.Appoint;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 预约适配器
 */
public class AppointAdapter extends BaseListAdapter<Appoint> {

    /**
     * Indexed by the numeric status code: index 0 is an empty label and codes 1 through 7 each
     * have their own label.
     */
    private final String[] statusNames = {"", "申请中", "待就诊", "约诊失败", "已就诊", "已爽约", "已取消", "已拒绝"};
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public AppointAdapter(List<Appoint> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppointHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_appointement, null);
            holder = new AppointHolder();
            holder.doWayView = (TextView) convertView.findViewById(R.id.tv_doway);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.visitNameView = (TextView) convertView.findViewById(R.id.tv_visit_name);
            holder.visitTimeView = (TextView) convertView.findViewById(R.id.tv_visit_time);
            holder.noticeView = (TextView) convertView.findViewById(R.id.tv_noticecon);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_visit_address);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (AppointHolder) convertView.getTag();
        }

        Appoint appoint = getItem(position);

        // Stays 0, which shows an empty label, when status is null, empty or not a number; the
        // parse failure is only printed.
        int status = 0;
        if (!TextUtils.isEmpty(appoint.status)) {
            try {
                status = Integer.parseInt(appoint.status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.statusView.setTextColor(mContext.getResources().getColor(R.color.main_color));
        // Concatenating with "" makes a String of the field, so a null value is shown as the text
        // null.
        holder.doWayView.setText("" + appoint.doWayStr);
        // Only codes below the array length get a label, so "9" with 8 entries shows an empty
        // string.
        holder.statusView.setText(status < statusNames.length ? statusNames[status] : "");
        holder.visitNameView.setText(appoint.staffName + " (" + appoint.depName + "/" + appoint.staffTypeName + ")");
        holder.noticeView.setText("" + appoint.noticeCon);
        holder.addressView.setText("" + appoint.appointAddr);
        // If formatting throws for any reason, the time field is cleared so a recycled row does
        // not keep the previous appointment's time.
        try {
            String time = DateUtils3.formatToMinute("" + appoint.appointTime);
            holder.visitTimeView.setText("" + time);
        } catch (Exception e) {
            e.printStackTrace();
            holder.visitTimeView.setText("");
        }

        return convertView;
    }

    class AppointHolder {
        public TextView doWayView;
        public TextView statusView;
        public TextView visitNameView;
        public TextView visitTimeView;
        public TextView noticeView;
        public TextView addressView;
    }

}
