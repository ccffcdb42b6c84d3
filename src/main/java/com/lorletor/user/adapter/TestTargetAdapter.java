/*
 * Shows each TargetBean as a DashboardView card with its name, a time label, unit, target range
 * and test value, and opens MeasureActivity when the card is tapped. The time label depends on
 * rootKpiCode: codes other than NL and TZ are parsed as date and time and shown as HH:mm for
 * today, 昨天 for yesterday and MM/dd otherwise. NL and TZ are parsed as dates and shown as 今日, 昨天
 * or MM/dd. Both label methods compare the parsed day and year with the device clock and share
 * isYesterday for the previous day.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.DashboardView;
import com.lorletor.user.model.TargetBean;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.util.KpiTypeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TestTargetAdapter extends BaseRecyclerAdapter {
    /**
     * defaultTestTime is parsed with the full date-time pattern for most KPIs and with the
     * date-only pattern for NL and TZ.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public TestTargetAdapter(List data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return createDashboardHolder(itemView, viewType);
    }

    public DashboardHolder createDashboardHolder(View itemView, int viewType) {
        return new DashboardHolder(itemView);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_test_target;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        // The data must hold TargetBean items, since the holder and the item are cast here before
        // binding.
        bindTestTarget((DashboardHolder) holder, (TargetBean) item, position);
    }

    public void bindTestTarget(DashboardHolder holder, final TargetBean bean, int position) {
        super.bindItem(holder, bean, position);
        final Context context = holder.itemView.getContext();

        String time = "";
        try {
            // If parsing fails the label stays empty; e.g. a non-NL value dated today whose time
            // part is 08:30:00 shows 08:30.
            time = !"NL".equals(bean.rootKpiCode) && !"TZ".equals(bean.rootKpiCode) ?
                    formatTimeOrDate(dateTimeFormat.parse(bean.defaultTestTime).getTime()) :
                    formatDayLabel(dateFormat.parse(bean.defaultTestTime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.dashView.setData(
                bean.subKpiName, time,  bean.unit, bean.targetValue, bean.targetMaxValue, bean.testValue);
        holder.dashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the view context captured at bind time; the type extra is KpiTypeUtil's
                // number for the bean's rootKpiCode.
                Intent intent = new Intent(context, MeasureActivity.class);
                intent.putExtra("type", KpiTypeUtil.getKpiType(bean.rootKpiCode));
                context.startActivity(intent);
            }
        });
    }

    /**
     * 格式化时间和日期
     */
    private String formatTimeOrDate(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int targetDay = cal.get(Calendar.DAY_OF_YEAR);
        int targetYear = cal.get(Calendar.YEAR);

        cal.setTimeInMillis(System.currentTimeMillis());
        int today = cal.get(Calendar.DAY_OF_YEAR);
        int todayYear = cal.get(Calendar.YEAR);

        // Both day of year and year must match, so the same day of an earlier year is not treated
        // as today.
        if (targetDay == today && targetYear == todayYear) {
            return new SimpleDateFormat("HH:mm").format(new Date(millis));
        } else if (isYesterday(targetDay, targetYear)) {
            // The pattern contains no ASCII letters, so SimpleDateFormat copies it literally and
            // the result is 昨天 whatever the time.
            return new SimpleDateFormat("昨天").format(new Date(millis));
        } else {
            return new SimpleDateFormat("MM/dd").format(new Date(millis));
        }
    }

    /**
     * 获取格式化的日期标签--今日、昨天
     */
    private String formatDayLabel(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int targetDay = cal.get(Calendar.DAY_OF_YEAR);
        int targetYear = cal.get(Calendar.YEAR);

        cal.setTimeInMillis(System.currentTimeMillis());
        int today = cal.get(Calendar.DAY_OF_YEAR);
        int todayYear = cal.get(Calendar.YEAR);

        if (targetDay == today && targetYear == todayYear) {
            // Same literal pattern handling as in the yesterday branch, so this returns the text
            // 今日.
            return new SimpleDateFormat("今日").format(new Date(millis));
        } else if (isYesterday(targetDay, targetYear)) {
            return new SimpleDateFormat("昨天").format(new Date(millis));
        } else {
            return new SimpleDateFormat("MM/dd").format(new Date(millis));
        }
    }

    /**
     * Steps the current calendar back one day, so on 1 January yesterday is day 365 or 366 of the
     * previous year and both fields are compared.
     */
    private static boolean isYesterday(int targetDay, int targetYear) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        return targetDay == cal.get(Calendar.DAY_OF_YEAR) && targetYear == cal.get(Calendar.YEAR);
    }

    class DashboardHolder extends RecyclerView.ViewHolder {

        DashboardView dashView;

        public DashboardHolder(View itemView) {
            super(itemView);
            dashView = (DashboardView) itemView.findViewById(R.id.dash_view);
        }
    }
}
