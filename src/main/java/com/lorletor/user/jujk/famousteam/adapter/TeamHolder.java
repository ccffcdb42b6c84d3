/*
 * Fills a team summary row: icon, leader name, team name, a staff-type/department line, hospital
 * and an HTML description. The annotated view fields are not assigned in this class, so setData
 * expects them already bound to the ids in their annotations. The image loader and options are set
 * in the constructor.
 */
package com.lorletor.user.jujk.famousteam.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.ViewHolder;
import com.lorletor.user.jujk.famousteam.model.Team;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class TeamHolder extends ViewHolder<Team> {

    @ViewId(R.id.iv_team_icon)
    private ImageView ivIcon;

    @ViewId(R.id.tv_team_captaln)
    private TextView tvCaptalnName;

    @ViewId(R.id.tv_team_name)
    private TextView tvName;

    @ViewId(R.id.tv_team_type)
    private TextView tvType;

    @ViewId(R.id.tv_team_org)
    private TextView tvOrg;

    @ViewId(R.id.tv_team_intro)
    private TextView tvIntro;

    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public TeamHolder(View itemView) {
        super(itemView);
        imageLoader = ImageLoader.getInstance();
        options = LoaderOption.getOptions(R.drawable.user_icon);
    }

    @Override
    public void setData(Team data) {

        // Falls back to the default icon when the URL is empty or not a valid URL; otherwise
        // ImageLoader loads it into the view.
        if (TextUtils.isEmpty(data.imgUrl) || !URLUtil.isValidUrl(data.imgUrl)) {
            ivIcon.setImageResource(R.drawable.user_icon);
        } else {
            imageLoader.displayImage(data.imgUrl, ivIcon, options);
        }
        // Fixed labels: team leader here, then hospital and introduction below, each followed by
        // its value.
        tvCaptalnName.setText("团队长：" + data.teamStaffName);
        tvName.setText(data.teamName);
        // Reset visibility, the view may be recycled from an item that hid it
        tvType.setVisibility(View.VISIBLE);
        // There are four cases: both staffTypeName A and depName B give （A/B）; only B gives B;
        // only A gives A; neither hides the view.
        if (TextUtils.isEmpty(data.staffTypeName)) {
            if (!TextUtils.isEmpty(data.depName)) {
                tvType.setText(data.depName);
            } else {
                tvType.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(data.depName)) {
                tvType.setText("（" + data.staffTypeName + "/" + data.depName + "）");
            } else {
                tvType.setText(data.staffTypeName);
            }
        }
        tvOrg.setText("医院：" + data.orgName);
        // A null teamDesc shows the label alone. String concatenation turns the parsed HTML
        // into plain text, so tags are dropped along with any styling.
        if (data.teamDesc != null) {
            tvIntro.setText("介绍：" + Html.fromHtml(data.teamDesc));
        } else {
            tvIntro.setText("介绍：");
        }
    }
}
