/*
 * Binds TeamDetail.TeamDoc entries to item_teamdoc_main rows through TeamDocViewHolder, handing
 * every holder the same TeamDetail so it can tell which entry is the team's own staff member.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;
import com.lorletor.user.helper.BaseViewHolder;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;

import java.util.List;

public class TeamDocAdapter2 extends BaseListAdapter {

    private TeamDetail teamDetail;

    @Override
    protected BaseViewHolder createViewHolder(View view) {
        return newHolder(view);
    }

    public TeamDocAdapter2(Context context, List<TeamDetail.TeamDoc> docs, TeamDetail teamDetail) {
        super(context, docs);
        this.teamDetail = teamDetail;
    }

    /**
     * Protected so a subclass can supply another holder; createViewHolder always goes through it.
     */
    protected TeamDocViewHolder newHolder(View view) {
        return new TeamDocViewHolder(view, teamDetail);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_teamdoc_main;
    }
}
