/*
 * Shows departments in a pick list: each item_pull row gets the department name and a check mark
 * that is visible only while the department's isCheck is true.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.DeepBAdapter;
import com.lorletor.user.R;
import com.lorletor.user.jujk.famousteam.model.Department;

import java.util.List;

public class PullDepItemAdapter extends DeepBAdapter<Department> {
    public PullDepItemAdapter(List<Department> datas, Context context) {
        super(datas, context);
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
        // Views are looked up on every bind because newView attaches no holder.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_pull_name);
        ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_pull_status);
        Department department = getItem(position);
        tvName.setText(department.depName);
        // Both branches set visibility, so a reused row never keeps the mark from its previous
        // department.
        if (department.isCheck) {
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
