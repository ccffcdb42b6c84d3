/*
 * Binds one team member row with name, staff type, avatar and a label. The row at adapter position
 * 0 uses the separate manager avatar view and the others use the normal one, with only the view in
 * use shown. An avatar URL that is empty or not a valid URL falls back to the user_icon drawable;
 * otherwise Universal Image Loader loads it with options built around the same drawable. The label
 * is first set by position and then replaced by comparing the doc's staffId with the shared
 * TeamDetail's teamStaffId.
 */
package com.lorletor.user.adapter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.BaseViewHolder;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class TeamDocViewHolder extends BaseViewHolder<TeamDetail.TeamDoc> {
    public RelativeLayout iconLayout;
    public ImageView icon;
    public ImageView managerIcon;
    public View labelLayout;
    public TextView nameView;
    public TextView typeView;

    /**
     * One shared loader instance and one set of options per holder, both reused on every bind.
     */
    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;
    private TeamDetail teamDetail;
    public TeamDocViewHolder(View itemView, TeamDetail teamDetail) {
        super(itemView);
        this.teamDetail=teamDetail;
        iconLayout = (RelativeLayout) itemView.findViewById(R.id.rl_icon);
        icon = (ImageView) itemView.findViewById(R.id.iv_teamDoc_icon);
        managerIcon = (ImageView) itemView.findViewById(R.id.iv_teamDoc_icon_manager);
        labelLayout = itemView.findViewById(R.id.ll_teamDoc_label);
        nameView = (TextView) itemView.findViewById(R.id.tv_teamDoc_Name);
        typeView = (TextView) itemView.findViewById(R.id.tv_teamDoc_type);

        imageLoader = ImageLoader.getInstance();
        displayOptions = LoaderOption.getOptions(R.drawable.user_icon);
    }

    @Override
    public void bind(TeamDetail.TeamDoc doc) {
        // Position 0 uses the manager avatar slot; both branches set all three views because a
        // reused holder keeps the visibility of its previous row.
        if (getAdapterPosition()== 0) {
            labelLayout.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            managerIcon.setVisibility(View.VISIBLE);
        }else {
            labelLayout.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            managerIcon.setVisibility(View.GONE);
        }
        nameView.setText(doc.staffName);

        com.bumptech.glide.Glide.with(AppUtils.getAppContext());
        // An empty or malformed imgUrl falls back to the user_icon drawable in whichever slot this
        // position uses.
        if (TextUtils.isEmpty(doc.imgUrl) || !URLUtil.isValidUrl(doc.imgUrl)) {
            if (getAdapterPosition()==0) {
                managerIcon.setImageResource(R.drawable.user_icon);
            }else {
                icon.setImageResource(R.drawable.user_icon);
            }
        } else {
            if (getAdapterPosition()==0) {
                imageLoader.displayImage(doc.imgUrl, managerIcon, displayOptions);
            }else {
                imageLoader.displayImage(doc.imgUrl, icon, displayOptions);
            }
        }

        // This decides the label's final visibility, replacing the position-based choice made
        // above; it needs a non-null teamStaffId, while a null doc.staffId simply gives GONE.
        if (teamDetail.teamStaffId.equals(doc.staffId)) {
            labelLayout.setVisibility(View.VISIBLE);
        } else {
            labelLayout.setVisibility(View.GONE);
        }

        typeView.setText(doc.teamStaffTypeName);
    }
}
