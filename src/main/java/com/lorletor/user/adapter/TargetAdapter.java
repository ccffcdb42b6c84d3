/*
 * Fills a list row for each TargetBean with its sub-KPI name and, when a test value is present, a
 * RangeView showing the target range and the measured value. getView builds every row from scratch
 * and then parses the bean's string fields as floats; a parse failure is printed and skips only
 * the step that failed. computePercent turns a test value into a 0 to 100 share of twice a
 * reference value.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.RangeView;
import com.lorletor.user.model.TargetBean;

import java.util.List;

public class TargetAdapter extends BaseListAdapter<TargetBean> {

    public TargetAdapter(List<TargetBean> datas, Context mContext) {
        super(datas, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TargetBean bean = datas.get(position);
        // A new row is inflated on every call and convertView is not reused, so no values from an
        // earlier row can carry over.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_target_main, null);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_item);
        RangeView rangeView = (RangeView) convertView.findViewById(R.id.rangeView_item);
        textView.setText(bean.subKpiName);
        // Without a test value the row shows only the name, and the RangeView keeps the state the
        // layout gave it.
        if (bean.testValue==null || bean.testValue.equals("")) {
            return convertView;
        }else {
            try {
                // All four bounds are parsed before the call, so one null or non-numeric field
                // skips setRange entirely while setValue below still runs.
                rangeView.setRange(Float.parseFloat(bean.itemStartValue),Float.parseFloat(bean.itemEndValue),
                        Float.parseFloat(bean.targetValue),Float.parseFloat(bean.targetMaxValue));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            }
            try {
                rangeView.setValue(Float.parseFloat(bean.testValue));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Returns 0 when either string is empty, unparsable or zero; otherwise test / (2 * best) * 100
     * truncated and capped at 100, e.g. best 50 and test 40 give 40, and test 120 gives 100.
     */
    private int computePercent(String bestStartRange, String testResultStr) {
        int percent = 0;
        if (!TextUtils.isEmpty(bestStartRange) && !TextUtils.isEmpty(testResultStr)) {
            try {
                double best = Double.parseDouble(bestStartRange);
                double test = Double.parseDouble(testResultStr);
                if (best != 0 && test != 0) {
                    percent = (test > (2 * best)) ? 100 : (int) (test / (2 * best) * 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return percent;
    }
}
