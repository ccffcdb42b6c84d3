/*
 * Binds one staff member of a team to a row: name, avatar, staff type and a leader badge. The
 * avatar loads through the shared image loader with user_icon as the default; an empty or invalid
 * URL shows that icon directly. The badge is decided by comparing the member's staffId with the
 * team's teamStaffId.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.BaseViewHolder;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.lorletor.user.msgcenter.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class TeamDocViewHolder extends BaseViewHolder<TeamDetail.TeamDoc> {

    public CircleImageView avatar;
    public TextView nameView;
    public TextView typeView;
    public ImageView leaderIcon;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;
    private TeamDetail teamDetail;
    private boolean showType;

    public TeamDocViewHolder(View view, TeamDetail teamDetail,boolean showType) {
        super(view);
        this.teamDetail=teamDetail;
        avatar = (CircleImageView) itemView.findViewById(R.id.iv_teamDoc_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_teamDoc_Name);
        typeView = (TextView) itemView.findViewById(R.id.tv_teamDoc_type);
        leaderIcon = (ImageView) itemView.findViewById(R.id.iv_teamDoc_leader);
        imageLoader = ImageLoader.getInstance();
        imageOptions = LoaderOption.getOptions(R.drawable.user_icon);
        this.showType=showType;
    }

    @Override
    public void bind(TeamDetail.TeamDoc contentCol) {
        // The type view is shown or hidden according to the flag given by the adapter, but its
        // text is filled in either way.
        if(showType){
            typeView.setVisibility(View.VISIBLE);
        }else{
            typeView.setVisibility(View.GONE);
        }

        // This position-based badge is overwritten below by the staffId check, which gives the
        // final result. The two agree when the leader sits at index 0, as TeamDetailActivity
        // arranges.
        if (getAdapterPosition() == 0) {
            leaderIcon.setVisibility(View.VISIBLE);
        } else {
            leaderIcon.setVisibility(View.GONE);
        }
        nameView.setText(contentCol.staffName);
        // Only a non-empty, valid URL is passed to the image loader; otherwise the default icon is
        // set right away, so a reused row does not keep a stale avatar.
        if (!TextUtils.isEmpty(contentCol.imgUrl) && URLUtil.isValidUrl(contentCol.imgUrl)) {
            imageLoader.displayImage(contentCol.imgUrl, avatar, imageOptions);
        } else {
            avatar.setImageResource(R.drawable.user_icon);
        }

        // Compares the team's leader id with this member's id.
        if(teamDetail.teamStaffId.equals(contentCol.staffId)){
            leaderIcon.setVisibility(View.VISIBLE);
        }else{
            leaderIcon.setVisibility(View.GONE);
        }
        typeView.setText(contentCol.staffTypeName);
    }
}
