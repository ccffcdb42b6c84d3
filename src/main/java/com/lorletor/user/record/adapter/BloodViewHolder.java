/*
 * Holds the views of one row for BloodListAdapter2: either a header row with a date, or a reading
 * row with time, time name, value and unit. The constructor looks up only the views for its
 * viewType. So setDate works only on header holders and bind only on child holders, which matches
 * how onBindViewHolder calls them.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.bean.XTListItem;

class BloodViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView dateView;
    private TextView timeNameView;
    private TextView timeView;
    private TextView valueView;
    private TextView unitView;

    public BloodViewHolder(View view, int viewType, Context context) {
        super(view);
        this.context = context;
        if (viewType == BloodListAdapter2.TYPE_CHILD) {
            timeNameView = (TextView) view.findViewById(R.id.itemBloodListChild_tvTimeName);
            timeView = (TextView) view.findViewById(R.id.itemBloodListChild_tvTime);
            valueView = (TextView) view.findViewById(R.id.itemBloodListChild_tvValue);
            unitView = (TextView) view.findViewById(R.id.itemBloodListChild_tvUnit);
        } else {
            dateView = (TextView) view.findViewById(R.id.itemBloodListParent_tvDate);
        }
    }

    public void setDate(String dateString) {
        dateView.setText(dateString);
    }

    public void bind(final XTListItem item) {
        try {
            // Only "Y" counts as normal and gets gray text. Any other value, including null,
            // colours the time, name and value red, while the unit keeps its layout colour.
            if ("Y".equals(item.isNormal)) {
                this.timeView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.gray_3));
                this.timeNameView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.gray_3));
                this.valueView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.gray_3));
            } else {
                this.timeView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.red_f6));
                this.timeNameView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.red_f6));
                this.valueView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.red_f6));
            }

            this.valueView.setText(item.testValue);

            // Only the hour and minute of testTime are shown, because the date is already on the
            // header row.
            this.timeView.setText(DateUtils3.getHourMinute(item.testTime));
            this.timeNameView.setText(item.timeName);
            this.unitView.setText(item.unit);

            // The listener is replaced on each bind, so a recycled view opens the reading it
            // currently shows, using the "XT" type and that reading's id.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openResultByTypeAndSub(context, "XT", item.testDataId, null, null);
                }
            });

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
