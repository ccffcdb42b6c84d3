/*
 * Binds one ServiceCategory to a list item, showing its name and a summary of team and package
 * counts. It also shows an icon loaded through the shared image loader, with a single default
 * drawable.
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
import com.lorletor.user.helper.ViewHolder;
import com.lorletor.user.service.model.ServiceCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class ServiceCategoryHolder extends ViewHolder<ServiceCategory> {


  @ViewId(R.id.iv_category_icon)
  private ImageView ivIcon;

  @ViewId(R.id.tv_category_name)
  private TextView tvName;

  @ViewId(R.id.tv_category_desc)
  private TextView tvDesc;

  /**
   * Each holder keeps its own loader reference and options; the options get icon_default_order_big
   * as their only drawable argument.
   */
  private final ImageLoader imageLoader = ImageLoader.getInstance();
  private final DisplayImageOptions options = LoaderOption.getOptions(R.drawable.icon_default_order_big);

  public ServiceCategoryHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void setData(ServiceCategory data) {
    tvName.setText(data.categoryName);
    // For example, teamCount 3 and packCount 5 give 3个专家团队，5种服务套餐.
    String desc = data.teamCount + "个专家团队，" + data.packCount + "种服务套餐";
    tvDesc.setText(desc);
    // The icon is requested only for a non-empty, valid URL; otherwise the default image shows.
    if (!TextUtils.isEmpty(data.categoryIcon) && URLUtil.isValidUrl(data.categoryIcon)) {
      imageLoader.displayImage(data.categoryIcon, ivIcon, options);
    } else {
      imageLoader.displayImage(null, ivIcon, options);
    }
  }

}
