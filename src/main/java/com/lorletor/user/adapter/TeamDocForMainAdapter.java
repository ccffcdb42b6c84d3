/*
 * Binds a list of TeamDetail.TeamDoc entries to item_teamdoc_main rows through BaseRVAdapter,
 * which takes the layout id from getLayoutId and builds each row's holder through createHolder.
 * The TeamDetail given here is passed to every TeamDocHolder so each row can compare its staff id
 * with the team's.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseRVAdapter;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;

import java.util.List;

public class TeamDocForMainAdapter extends
        BaseRVAdapter<TeamDetail.TeamDoc, TeamDocHolder> {
    private TeamDetail teamDetail;

    public TeamDocForMainAdapter(Context mContext,
            List<TeamDetail.TeamDoc> datas, TeamDetail teamDetail) {
        super(mContext, datas);
        this.teamDetail = teamDetail;
    }

    @Override
    protected TeamDocHolder createHolder(View view) {
        return new TeamDocHolder(view, teamDetail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_teamdoc_main;
    }
}
