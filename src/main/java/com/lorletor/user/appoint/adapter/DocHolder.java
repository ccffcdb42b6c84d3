/*
 * Shows one doctor row for choosing an appointment, with the name, the staff type name, an avatar
 * and a check mark. The avatar is loaded from imgUrl by Universal Image Loader when that is a
 * non-empty valid URL, and user_icon is set otherwise. The check mark follows the bean's isChecked
 * flag.
 */
package com.lorletor.user.appoint.adapter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.appoint.bean.DoctorForAppointBean;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class DocHolder extends ViewHolder<DoctorForAppointBean> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    public ImageView ivHead;
    public TextView tvName;
    public TextView tvType;
    public ImageView iv_check;

    public DocHolder(View view) {
        super(view);
        imageLoader = ImageLoader.getInstance();
        // The display options carry user_icon, matching the drawable setData falls back to for a
        // rejected URL.
        options = LoaderOption.getOptions(R.drawable.user_icon);

        ivHead = (ImageView) itemView.findViewById(R.id.iv_teamDoc_icon);
        tvName = (TextView) itemView.findViewById(R.id.tv_teamDoc_Name);
        tvType = (TextView) itemView.findViewById(R.id.tv_teamDoc_type);
        iv_check = (ImageView) itemView.findViewById(R.id.iv_check);

    }

    @Override
    public void setData(DoctorForAppointBean data) {
        tvName.setText(data.staffName);

        if (!TextUtils.isEmpty(data.imgUrl) && URLUtil.isValidUrl(data.imgUrl)) {
            imageLoader.displayImage(data.imgUrl, this.ivHead, options);
        } else {
            this.ivHead.setImageResource(R.drawable.user_icon);
        }

        tvType.setText(data.staffTypeName);
        // Both branches set visibility, so a recycled row does not keep a check mark from an
        // earlier bean; a change to isChecked shows only when the row is bound again.
        if (data.isChecked) {
            iv_check.setVisibility(View.VISIBLE);
        }else {
            iv_check.setVisibility(View.GONE);
        }
    }
}
