/*
 * Holds the views of one row in the points detail list and fills them, either as a month header
 * with earned and spent totals or as a single entry with its day, source and signed amount. The
 * constructor looks up only the views of its own row type and leaves the rest null. Each bind
 * method returns early when its views are missing, so a footer or wrong-type holder is left
 * untouched.
 */
package com.lorletor.user.attendance.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.attendance.pojo.IntegralDetail;
import com.lorletor.user.common.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class IntegralViewHolder extends RecyclerView.ViewHolder {
    /**
     * Output formats: month headers show year and month, and entries show a dotted day.
     */
    private final SimpleDateFormat monthFormat, dayFormat;

    private TextView parentDateView, parentGetView, parentUseView, childDateView, childIntegralView, childSourceView;

    public IntegralViewHolder(View itemView, int type) {
        super(itemView);
        switch (type) {
            case IntegralDetailAdapter.TYPE_PARENT:
                parentDateView = (TextView) itemView.findViewById(R.id.integralDetailParent_tvDate);
                parentGetView = (TextView) itemView.findViewById(R.id.integralDetailParent_tvGetIntegral);
                parentUseView = (TextView) itemView.findViewById(R.id.integralDetailParent_tvUseIntegral);
                break;
            case IntegralDetailAdapter.TYPE_CHILD:
                childDateView = (TextView) itemView.findViewById(R.id.integralDetailChild_tvDate);
                childIntegralView = (TextView) itemView.findViewById(R.id.integralDetailChild_tvIntegral);
                childSourceView = (TextView) itemView.findViewById(R.id.integralDetailChild_tvIntegralSource);
                break;
            default:
                break;
        }
        monthFormat = new SimpleDateFormat("yyyy年MM月");
        dayFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    public void bindParent(String rawMonth, String get, String use) {
        if (parentDateView == null || parentGetView == null || parentUseView == null) return;
        try {
            Date today = new Date();
            // rawMonth must be in yyyy-MM form. If parsing throws, none of the three views is
            // updated.
            Date month = new SimpleDateFormat("yyyy-MM").parse(rawMonth);
            // 显示本月而不是日期
            if (today.getYear() == month.getYear() && today.getMonth() == month.getMonth()) {
                parentDateView.setText("本月");
            } else {
                parentDateView.setText(monthFormat.format(month));
            }

            parentGetView.setText(get);
            // An empty or null spent amount shows as 0 rather than blank.
            parentUseView.setText(TextUtils.isEmpty(use) ? "0" : use);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void bindChild(IntegralDetail integralDetail) {
        if (childDateView == null || childIntegralView == null || childSourceView == null) return;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // createTime must be in yyyy-MM-dd HH:mm:ss form. A parse failure skips the whole row
            // update, while a bad amount still leaves the day and source set.
            Date date = dateFormat.parse(integralDetail.createTime);
            childDateView.setText(dayFormat.format(date));
            childSourceView.setText(integralDetail.sourceName);
            int num = Integer.parseInt(integralDetail.num);
            // Positive amounts show in orange with a plus sign, so 5 becomes +5. Zero and
            // negatives show in green as printed, such as -3 or 0.
            if (num > 0) {
                childIntegralView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.text_orange));
                childIntegralView.setText("+" + num);
            } else {
                childIntegralView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.circle_green));
                // 负数自带“-”
                childIntegralView.setText("" + num);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric amount falls back to an orange 0.
            childIntegralView.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.text_orange));
            childIntegralView.setText("0");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


}
