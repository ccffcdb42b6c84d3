/*
 * Binds one team to a row of the famous-team list: icon, leader name, team name, a type line,
 * organisation and a plain-text intro. The icon loads through the shared image loader with
 * user_icon as the default. The type line combines the staff type and department, and it is hidden
 * when both are empty.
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
import com.lorletor.user.helper.BaseViewHolder;
import com.lorletor.user.jujk.famousteam.model.Team;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class TeamViewHolder extends BaseViewHolder<Team> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;
    @ViewId(R.id.iv_team_icon)
    private ImageView ivIcon;
    @ViewId(R.id.tv_team_captaln)
    private TextView tvCaptalnName;
    @ViewId(R.id.tv_team_type)
    private TextView tvType;
    @ViewId(R.id.tv_team_name)
    private TextView tvName;

    @ViewId(R.id.tv_team_intro)
    private TextView tvIntro;
    @ViewId(R.id.tv_team_org)
    private TextView tvOrg;

    public TeamViewHolder(View view) {
        super(view);
        imageLoader = ImageLoader.getInstance();
        imageOptions = LoaderOption.getOptions(R.drawable.user_icon);

    }

    @Override
    public void bind(Team team) {
        // An empty or invalid URL shows the default icon directly, so a reused row does not keep
        // another team's image.
        if (!TextUtils.isEmpty(team.imgUrl) && URLUtil.isValidUrl(team.imgUrl)) {
            imageLoader.displayImage(team.imgUrl, ivIcon, imageOptions);
        } else {
            ivIcon.setImageResource(R.drawable.user_icon);
        }


        tvCaptalnName.setText("" + team.teamStaffName);
        tvName.setText(team.teamName);

        // recycled rows may have hidden the type view earlier
        tvType.setVisibility(View.VISIBLE);
        // Example: type "Chief" with department "Cardiology" shows "Chief/Cardiology"; a type
        // alone shows just the type; a department alone shows just the department; with neither,
        // the view is hidden.
        if (TextUtils.isEmpty(team.staffTypeName)) {
            if (!TextUtils.isEmpty(team.depName)) {
                tvType.setText(team.depName);
            } else {
                tvType.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(team.depName)) {
                tvType.setText("" + team.staffTypeName + "/" + team.depName + "");
            } else {
                tvType.setText(team.staffTypeName);
            }
        }

        tvOrg.setText("" + team.orgName);
        // The HTML intro is rendered and reduced to plain characters. A null description clears
        // the text, so a reused row does not keep an earlier team's intro.
        if(team.teamDesc!=null){
            tvIntro.setText("" + Html.fromHtml(team.teamDesc));
        }else{
            tvIntro.setText("");
        }

    }
}
