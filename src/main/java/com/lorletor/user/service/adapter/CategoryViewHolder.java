/*
 * Binds one ServiceCategory to a row: its name, a description built from its team and package
 * counts, and an icon shown through the shared ImageLoader singleton with options built once per
 * holder.
 */
package com.lorletor.user.service.adapter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.BaseViewHolder;
import com.lorletor.user.service.model.ServiceCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class CategoryViewHolder extends BaseViewHolder<ServiceCategory> {

    @ViewId(R.id.iv_category_icon)
    private ImageView ivIcon;

    @ViewId(R.id.tv_category_name)
    private TextView tvName;

    @ViewId(R.id.tv_category_desc)
    private TextView tvDesc;

    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        imageLoader = ImageLoader.getInstance();
        // The options are created once in the constructor and reused on every bind.
        imageOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big);
    }

    @Override
    public void bind(ServiceCategory item) {
        tvName.setText(item.categoryName);
        // Counts are concatenated as they are: teamCount 3 and packCount 5 give 3个专家团队，5种服务套餐.
        String desc = item.teamCount + "个专家团队，" + item.packCount + "种服务套餐";
        tvDesc.setText(desc);
        // An image is requested only for a non-empty, valid URL; otherwise ivIcon shows the
        // placeholder.
        if (!TextUtils.isEmpty(item.categoryIcon) && URLUtil.isValidUrl(item.categoryIcon)) {
            imageLoader.displayImage(item.categoryIcon, ivIcon, imageOptions);
        } else {
            // A null URI is still passed, so the image loader replaces whatever the view showed
            // from an earlier bind.
            imageLoader.displayImage(null, ivIcon, imageOptions);
        }
    }
}
