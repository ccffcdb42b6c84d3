/*
 * Lists XLWristband readings as rows of formatted test time, value and unit, using the
 * data_list_item layout. Like WeightAdapter, it copies incoming items into its own list, and
 * setWristbands replaces them and triggers a refresh.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.record.bean.XLWristband;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WristbandAdapter extends BaseAdapter {

    private Context context;
    private List<XLWristband> wristbands = new ArrayList<>();

    public WristbandAdapter(Context context, List<XLWristband> datas) {
        this.context = context;
        this.wristbands.addAll(datas);
    }

    public void setWristbands(List<XLWristband> wristbands) {
        this.wristbands.clear();
        this.wristbands.addAll(wristbands);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wristbands.size();
    }

    @Override
    public Object getItem(int position) {
        return wristbands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.data_list_item, null);
        TextView testtime = (TextView) view.findViewById(R.id.tv_testtime);
        TextView unit = (TextView) view.findViewById(R.id.tv_unit);
        TextView value = (TextView) view.findViewById(R.id.tv_value);
        XLWristband xlWristband = wristbands.get(position);
        testtime.setText(formateDate(xlWristband.testTime));
        // A null or empty unit falls back to a fixed unit string.
        unit.setText(TextUtils.isEmpty(xlWristband.unit) ? "次/分钟" : xlWristband.unit);
        // Appending an empty string hands setText a String whatever type testValue has.
        value.setText(xlWristband.testValue + "");
        return view;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and rewrites the value with year, month, day, hour and minute,
     * dropping the seconds. On a parse failure it prints the trace and returns the empty string,
     * so the row's time shows blank.
     */
    private String formateDate(String datetime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = null;
        String formatDate = "";
        try {
            date = dateFormat.parse(datetime);
            formatDate = formateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDate;

    }
}
