/*
 * Adapter for the team's staff row. It supplies the item_teamdoc layout and builds a
 * TeamDocViewHolder for each row, passing in the team detail used to find the leader and the flag
 * that controls whether staff types are shown.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;
import com.lorletor.user.helper.BaseViewHolder;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;

import java.util.List;

public class TeamDocAdapter extends BaseListAdapter {

    private TeamDetail teamDetail;
    private boolean showType=true;

    @Override
    protected int getLayoutId() {
        return R.layout.item_teamdoc;
    }

    @Override
    protected BaseViewHolder createViewHolder(View itemView) {
        return newHolder(itemView);
    }

    public TeamDocAdapter(Context context, List<TeamDetail.TeamDoc> contents, TeamDetail teamDetail,
                          boolean showType) {
        super(context, contents);
        this.teamDetail = teamDetail;
        this.showType=showType;

    }

    /**
     * createViewHolder goes through this method, so a subclass can swap in another holder here.
     */
    protected TeamDocViewHolder newHolder(View convertView) {
        return new TeamDocViewHolder(convertView, teamDetail,showType);
    }

}
