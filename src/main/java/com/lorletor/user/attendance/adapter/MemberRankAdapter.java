/*
 * Supplies member rank rows from the given list using one fixed row layout, handing each row's
 * view to a MemberRankViewHolder.
 */
package com.lorletor.user.attendance.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;
import com.lorletor.user.helper.BaseViewHolder;

import java.util.List;

public class MemberRankAdapter extends BaseListAdapter {

    @Override
    protected BaseViewHolder createViewHolder(View convertView) {
        return newViewHolder(convertView);
    }

    public MemberRankAdapter(Context cxt, List list) {
        super(cxt, list);
    }

    /**
     * Protected factory behind createViewHolder, so a subclass can return its own holder type.
     */
    protected MemberRankViewHolder newViewHolder(View convertView) {
        return new MemberRankViewHolder(convertView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.memberrank_item;
    }
}
