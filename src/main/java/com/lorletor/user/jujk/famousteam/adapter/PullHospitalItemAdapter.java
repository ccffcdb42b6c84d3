/*
 * Shows hospitals in the same item_pull layout used for departments, labelling each row with the
 * hospital's short name when it has one and marking the rows whose isCheck is true.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.DeepBAdapter;
import com.lorletor.user.R;
import com.lorletor.user.jujk.famousteam.model.Hospital;

import java.util.List;

public class PullHospitalItemAdapter extends DeepBAdapter<Hospital> {
    public PullHospitalItemAdapter(List<Hospital> datas, Context context) {
        super(datas, context);
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_pull_name);
        ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_pull_status);
        Hospital hospital = getItem(position);
        // TextUtils.isEmpty treats null and an empty string alike, so either falls back to the
        // full orgName; for example, no short name and orgName X shows X.
        if (TextUtils.isEmpty(hospital.orgShortName)) {
            tvName.setText(hospital.orgName);
        } else {
            tvName.setText(hospital.orgShortName);
        }
        // Set in both branches so a recycled row drops a mark left by another hospital.
        if (hospital.isCheck) {
            ivStatus.setVisibility(View.VISIBLE);
        } else {
            ivStatus.setVisibility(View.GONE);
        }

    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.item_pull, null);
        return view;
    }

}
