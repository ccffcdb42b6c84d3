/*
 * Lists Team items: newView inflates item_famousteam and stores a TeamHolder in the view's tag,
 * and bindView takes that holder back out and hands it the item at the position, so each view
 * keeps one holder across reuse.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.core.base.DeepBAdapter;
import com.lorletor.user.R;
import com.lorletor.user.jujk.famousteam.model.Team;

import java.util.List;

public class FamousTeamAdapter extends DeepBAdapter<Team> {

    public FamousTeamAdapter(List<Team> datas, Context context) {
        super(datas, context);
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
        // Works only on views made by newView, whose tag is a TeamHolder.
        TeamHolder holder = (TeamHolder) convertView.getTag();
        holder.setData(getItem(position));
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.item_famousteam, null);
        TeamHolder holder = new TeamHolder(view);
        view.setTag(holder);
        return view;
    }
}
