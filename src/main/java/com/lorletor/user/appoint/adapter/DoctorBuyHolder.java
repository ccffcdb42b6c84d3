/*
 * Fills one purchasable-doctor row and wires its buy button to the adapter's OnBuyClickListener,
 * passing the doctor's staffId. The listener is fixed when the holder is constructed, so it is
 * whatever the adapter held at that moment. bind resets the button's background, text and click
 * handler on every call.
 */
package com.lorletor.user.appoint.adapter;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.appoint.bean.DoctorForAppointBean;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class DoctorBuyHolder extends BaseViewHolder<DoctorForAppointBean> {
    public ImageView icon = (ImageView) itemView.findViewById(R.id.iv_teamDoc_icon);
    public TextView nameView = (TextView) itemView.findViewById(R.id.tv_teamDoc_Name);
    public TextView typeView = (TextView) itemView.findViewById(R.id.tv_teamDoc_type);
    private final Button buyButton = (Button) itemView.findViewById(R.id.btn_buy);
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions imageOptions;
    /**
     * Can be null; a click then does nothing.
     */
    private DoctorSelectAdapter.OnBuyClickListener listener;

    public DoctorBuyHolder(View itemView, DoctorSelectAdapter.OnBuyClickListener listener) {
        super(itemView);
        imageOptions = LoaderOption.getOptions(R.drawable.user_icon);
        this.listener = listener;
    }

    @Override
    public void bind(final DoctorForAppointBean doctor) {
        nameView.setText(doctor.staffName);
        if (!TextUtils.isEmpty(doctor.imgUrl) && URLUtil.isValidUrl(doctor.imgUrl)) {
            imageLoader.displayImage(doctor.imgUrl, icon, imageOptions);
        } else {
            icon.setImageResource(R.drawable.user_icon);
        }
        typeView.setText(doctor.staffTypeName);
        // A count of zero or less shows a grey "暂无服务" button with no handler. The handler must be
        // cleared because a reused row may still carry one from a doctor that had products.
        if (doctor.productCount  <=0) {
            buyButton.setBackgroundResource(R.drawable.radius_gray_c_5);
            buyButton.setOnClickListener(null);
            buyButton.setText("暂无服务");
        } else {
            buyButton.setBackgroundResource(R.drawable.radius_main_5);
            // The handler captures this binding's doctor, which is why the parameter is final. The
            // listener is null-checked at click time.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBuyClick(doctor.staffId);
                    }
                }
            });
            buyButton.setText("再次购买");
        }
    }
}
