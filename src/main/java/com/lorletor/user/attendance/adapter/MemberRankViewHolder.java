/*
 * Fills one member rank row from a string map holding the rank, interval and image name.
 */
package com.lorletor.user.attendance.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.helper.BaseViewHolder;

import java.util.HashMap;

class MemberRankViewHolder extends BaseViewHolder<HashMap<String, String>> {

    @ViewId(R.id.memberRankItem_img)
    private ImageView mIvImg;
    @ViewId(R.id.memberRankItem_interval)
    private TextView mTvInterval;
    @ViewId(R.id.memberRankItem_rank)
    private TextView mTvRank;

    public MemberRankViewHolder(View item) {
        super(item);
    }

    @Override
    public void bind(HashMap<String, String> data) {
        // A missing key gives null, which setText shows as empty text.
        String rank = data.get("rank");
        String interval = data.get("interval");
        String imgSrc = data.get("img");

        // The img value is a drawable resource name, resolved to an id in the app package at bind
        // time. getIdentifier returns 0 when no such name exists.
        mIvImg.setImageResource(AppUtils.getAppContext().getResources().getIdentifier(imgSrc, "drawable", AppUtils.getAppContext().getPackageName()));
        mTvInterval.setText(interval);
        mTvRank.setText(rank);

    }
}
