/*
 * Fills the famous-team list: newView inflates item_famousteam and attaches a TeamViewHolder as
 * the row's tag, and bindView hands the item at that position to that holder.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.core.base.BaseListAdapter2;
import com.lorletor.user.R;
import com.lorletor.user.jujk.famousteam.model.Team;

import java.util.List;

public class TeamAdapter extends BaseListAdapter2<Team> {

    public TeamAdapter(List<Team> contents, Context context) {
        super(contents, context);
    }

    @Override
    protected void bindView(int pos, View convertView, ViewGroup parent) {
        // This relies on convertView having been created by newView; a row without that tag would
        // fail the cast or give a null holder.
        TeamViewHolder viewHolder = (TeamViewHolder) convertView.getTag();
        viewHolder.bind(getItem(pos));
    }

    @Override
    protected View newView(int pos, ViewGroup parent) {
        View convertView = View.inflate(mContext, R.layout.item_famousteam, null);
        convertView.setTag(new TeamViewHolder(convertView));
        return convertView;
    }

}
