/*
 * Lists a team's staff as rows showing name, position title and avatar. Only the first row shows
 * the section label. Storage and inflation of item_service_team are left to BaseRecyclerAdapter,
 * and this class supplies the layout, the holder and the row binding. A row tap opens that staff
 * member's doctor detail page and logs an analytics event.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.core.ui.CircularImage;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;

import java.util.List;

public class TeamDocAdapter extends BaseRecyclerAdapter<TeamDetail.TeamDoc, TeamDocAdapter.TeamDocHolder> {

    /**
     * Takes a raw List, so nothing checks that its elements are TeamDetail.TeamDoc. A wrong type
     * would fail only when bindItem receives an element.
     */
    public TeamDocAdapter(List data) {
        super(data);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_service_team;
    }

    @Override
    public TeamDocHolder createViewHolder(View itemView, int viewType) {
        return new TeamDocHolder(itemView);
    }

    @Override
    public void bindItem(TeamDocHolder holder, final TeamDetail.TeamDoc item, final int position) {
        super.bindItem(holder, item, position);
        final Context context = holder.itemView.getContext();
        // Visibility is reset on every bind because holders are recycled. Otherwise a reused
        // first-row view would keep the label.
        if(position == 0) {
            holder.labelLayout.setVisibility(View.VISIBLE);
        } else {
            holder.labelLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText(item.staffName);

        // An empty imgUrl, or one URLUtil.isValidUrl rejects, loads the bundled user_icon
        // directly. A valid URL loads remotely with user_icon as a placeholder while it loads.
        if (TextUtils.isEmpty(item.imgUrl) || !URLUtil.isValidUrl(item.imgUrl)){
            Glide.with(holder.itemView.getContext()).load(Integer.valueOf(R.drawable.user_icon)).into(holder.avatarImage);
        }else {
            Glide.with(holder.itemView.getContext()).load(item.imgUrl)
                    .placeholder(R.drawable.user_icon)
                    .into(holder.avatarImage);
        }

        holder.positionText.setText(item.teamStaffTypeName);

        // Replaced on each bind, so the handler always uses the staffId of the item bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openDoctorDetail(context, item.staffId);
                ActionStats.collectEvent("1", "首页_医生详情");
            }
        });
    }

    class TeamDocHolder extends RecyclerView.ViewHolder{

        LinearLayout labelLayout;
        CircularImage avatarImage;
        TextView nameText;
        TextView positionText;

        public TeamDocHolder(View itemView) {
            super(itemView);
            avatarImage = (CircularImage) itemView.findViewById(R.id.iv_doc_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_doc_name);
            positionText = (TextView) itemView.findViewById(R.id.tv_doc_position);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_teamDoc_label);
        }
    }
}
