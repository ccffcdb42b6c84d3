/*
 * Fills a pull-down list with departments using the item_pull row layout. Each row shows the
 * department name, and the status icon appears only on items whose isCheck flag is set. newView
 * inflates a bare row, and bindView looks up both child views again on every bind.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter2;
import com.lorletor.user.R;
import com.lorletor.user.jujk.famousteam.model.Department;

import java.util.List;

public class DepartmentAdapter extends BaseListAdapter2<Department> {

    public DepartmentAdapter(List<Department> contents, Context context) {
        super(contents, context);
    }

    @Override
    protected void bindView(int pos, View convertView, ViewGroup parent) {
        TextView tvItemName = (TextView) convertView.findViewById(R.id.tv_pull_name);
        ImageView ivPull = (ImageView) convertView.findViewById(R.id.iv_pull_status);
        Department cuItem = getItem(pos);

        tvItemName.setText(cuItem.depName);
        // Visibility is set in both branches, so a reused row never keeps the icon from an earlier
        // item.
        if (cuItem.isCheck) {
            ivPull.setVisibility(View.VISIBLE);
        } else {
            ivPull.setVisibility(View.GONE);
        }
    }

    @Override
    protected View newView(int pos, ViewGroup parent) {
        return View.inflate(mContext, R.layout.item_pull, null);
    }

}
