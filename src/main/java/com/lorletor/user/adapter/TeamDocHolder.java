/*
 * Fills one team member row with the name, the staff type name, an avatar and a label block. Row 0
 * draws its avatar in ivHeadManager and every other row in ivHead, hiding the unused view. The
 * avatar is loaded from imgUrl by Universal Image Loader when that is a non-empty valid URL, and
 * user_icon is shown otherwise. The label's final visibility comes from comparing the member's
 * staffId with the team's teamStaffId.
 */
package com.lorletor.user.adapter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.helper.ViewHolder;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class TeamDocHolder extends ViewHolder<TeamDetail.TeamDoc> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    public RelativeLayout rl_icon;
    public ImageView ivHead;
    public TextView tvName;
    public View llLabel;
    public ImageView ivHeadManager;

    public TeamDocHolder(View view, TeamDetail teamDetail) {
        super(view);
        this.teamDetail = teamDetail;

        rl_icon = (RelativeLayout) itemView.findViewById(R.id.rl_icon);
        ivHead = (ImageView) itemView.findViewById(R.id.iv_teamDoc_icon);
        ivHeadManager = (ImageView) itemView.findViewById(R.id.iv_teamDoc_icon_manager);
        llLabel = itemView.findViewById(R.id.ll_teamDoc_label);
        tvName = (TextView) itemView.findViewById(R.id.tv_teamDoc_Name);
        tvType = (TextView) itemView.findViewById(R.id.tv_teamDoc_type);

        imageLoader = ImageLoader.getInstance();
        // The options carry user_icon, the same drawable set directly when the URL is rejected.
        options = LoaderOption.getOptions(R.drawable.user_icon);

    }

    public TextView tvType;
    /**
     * The team object handed down by the adapter; its teamStaffId is read on every setData call.
     */
    private TeamDetail teamDetail;

    @Override
    public void setData(TeamDetail.TeamDoc data) {
        // getAdapterPosition gives the holder's current place in the adapter, so position 0 picks
        // the manager image view and the other rows the normal one.
        if (getAdapterPosition() == 0) {
            llLabel.setVisibility(View.VISIBLE);
            this.ivHead.setVisibility(View.GONE);
            this.ivHeadManager.setVisibility(View.VISIBLE);
        } else {
            llLabel.setVisibility(View.GONE);
            this.ivHead.setVisibility(View.VISIBLE);
            this.ivHeadManager.setVisibility(View.GONE);
        }

        tvName.setText(data.staffName);
        Glide.with(AppUtils.getAppContext());
        // Example: an empty imgUrl, or one URLUtil rejects such as a bare "avatar.png", skips
        // loading and sets user_icon directly, so a recycled row does not keep the previous
        // member's picture.
        if (!TextUtils.isEmpty(data.imgUrl) && URLUtil.isValidUrl(data.imgUrl)) {
            if (getAdapterPosition() == 0) {
                imageLoader.displayImage(data.imgUrl, this.ivHeadManager, options);
            } else {
                imageLoader.displayImage(data.imgUrl, this.ivHead, options);
            }
        } else {
            if (getAdapterPosition() == 0) {
                this.ivHeadManager.setImageResource(R.drawable.user_icon);
            } else {
                this.ivHead.setImageResource(R.drawable.user_icon);
            }
        }

        // This check overrides the label visibility set at the top: the label shows on whichever
        // row's staffId equals teamStaffId, whatever its position.
        if (teamDetail.teamStaffId.equals(data.staffId)) {
            llLabel.setVisibility(View.VISIBLE);
        } else {
            llLabel.setVisibility(View.GONE);
        }
        tvType.setText(data.teamStaffTypeName);
    }

}
