/*
 * Fills one appointment-doctor row from a DoctorForAppointBean: name, type, avatar, remaining
 * count, expiry date and a checked mark. Views are looked up once when the holder is built. bind
 * then sets all six views on every call, so a reused row never keeps values from an earlier
 * doctor.
 */
package com.lorletor.user.appoint.adapter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.appoint.bean.DoctorForAppointBean;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

class DoctorAppointHolder extends BaseViewHolder<DoctorForAppointBean> {
    public ImageView icon = (ImageView) itemView.findViewById(R.id.iv_teamDoc_icon);
    public TextView nameView = (TextView) itemView.findViewById(R.id.tv_teamDoc_Name);
    public TextView typeView = (TextView) itemView.findViewById(R.id.tv_teamDoc_type);
    public ImageView checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
    public TextView remainNumView = (TextView) itemView.findViewById(R.id.tv_remain_num);
    public TextView endTimeView = (TextView) itemView.findViewById(R.id.tv_endtime);

    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private final DisplayImageOptions imageOptions;

    public DoctorAppointHolder(View itemView) {
        super(itemView);
        imageOptions = LoaderOption.getOptions(R.drawable.user_icon);
    }

    @Override
    public void bind(DoctorForAppointBean doctor) {
        nameView.setText(doctor.staffName);
        // Only a non-empty, well-formed URL goes to the image loader. Otherwise the default avatar
        // is set directly, which also replaces any image left from a previous binding.
        if (!TextUtils.isEmpty(doctor.imgUrl) && URLUtil.isValidUrl(doctor.imgUrl)) {
            imageLoader.displayImage(doctor.imgUrl, icon, imageOptions);
        } else {
            icon.setImageResource(R.drawable.user_icon);
        }
        typeView.setText(doctor.staffTypeName);
        // For example, remainNum 3 shows "剩3次". endTime is reformatted into a year-month-day
        // pattern after the fixed prefix.
        remainNumView.setText("剩" + doctor.remainNum + "次");
        endTimeView.setText("预约有效期截止至:" + DateUtils3.formatWithPattern(doctor.endTime, "yyyy年MM月dd日"));
        // Selection state lives on the bean's isChecked flag, not on the view, so it survives row
        // reuse.
        if (doctor.isChecked) {
            checkIcon.setImageResource(R.drawable.icon_ecg_jieguo);
        } else {
            checkIcon.setImageResource(R.drawable.icon_select);
        }
    }
}
