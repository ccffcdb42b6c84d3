/*
 * Binds one team member to a row: name, optional staff type, a head image from a URL or a default
 * icon, and a leader badge. View references, the image loader and its options are set once in the
 * constructor, while the team detail and the show-type flag stay fixed per holder and are read on
 * each bind.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.ViewHolder;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.lorletor.user.msgcenter.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class TeamDocHolder extends ViewHolder<TeamDetail.TeamDoc> {
    public CircleImageView ivHead;
    public TextView tvName, tvType;
    public ImageView ivLeader;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private TeamDetail teamDetail;
    private boolean isShowStaffType;

    public TeamDocHolder(View view, TeamDetail teamDetail, boolean isShowStaffType) {
        super(view);
        this.teamDetail = teamDetail;
        ivHead = (CircleImageView) itemView.findViewById(R.id.iv_teamDoc_icon);
        tvName = (TextView) itemView.findViewById(R.id.tv_teamDoc_Name);
        tvType = (TextView) itemView.findViewById(R.id.tv_teamDoc_type);
        ivLeader = (ImageView) itemView.findViewById(R.id.iv_teamDoc_leader);
        imageLoader = ImageLoader.getInstance();
        options = LoaderOption.getOptions(R.drawable.user_icon);
        this.isShowStaffType = isShowStaffType;
    }

    @Override
    public void setData(TeamDetail.TeamDoc data) {

        if (isShowStaffType) {
            tvType.setVisibility(View.VISIBLE);
        } else {
            tvType.setVisibility(View.GONE);
        }

        // The badge is first set from the row position, with the first row shown.
        if (getAdapterPosition() == 0) {
            ivLeader.setVisibility(View.VISIBLE);
        } else {
            ivLeader.setVisibility(View.GONE);
        }
        tvName.setText(data.staffName);
        // An empty or malformed URL skips the loader and shows the default icon directly; a valid
        // one is handed to ImageLoader for ivHead.
        if (TextUtils.isEmpty(data.imgUrl) || !URLUtil.isValidUrl(data.imgUrl)) {
            ivHead.setImageResource(R.drawable.user_icon);
        } else {
            imageLoader.displayImage(data.imgUrl, ivHead, options);
        }

        // This check sets the badge again, so the final state marks the member whose staffId
        // equals the team's teamStaffId; teamDetail and teamStaffId must be non-null here.
        if (teamDetail.teamStaffId.equals(data.staffId)) {
            ivLeader.setVisibility(View.VISIBLE);
        } else {
            ivLeader.setVisibility(View.GONE);
        }

        tvType.setText(data.staffTypeName);

    }

}
