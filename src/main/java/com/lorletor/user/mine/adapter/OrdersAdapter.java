/*
 * Builds each order row from a fresh inflation, ignoring convertView. It fills in the order
 * picture, the amount, the name, and a line joining the date with the status name. The picture is
 * loaded through the shared image loader only for a non-empty, well-formed URL. Otherwise the same
 * doctor-head drawable given to the loader options is set directly.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.mine.bean.OrderBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrdersAdapter extends BaseListAdapter<OrderBean> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;

    public OrdersAdapter(List<OrderBean> datas, Context context) {
        super(datas, context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = LoaderOption.getOptions(R.drawable.pic_doctor_head_m);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OrderBean info = datas.get(position);

        View view = View.inflate(mContext, R.layout.list_item_order, null);

        // The variable names do not match what they show. tv_order_type holds the amount with 元
        // appended, for example 128.5 as 128.5元. tv_order_status holds the date followed by a
        // space and the status name.
        TextView tv_order_type = (TextView) view.findViewById(R.id.tv_money);
        TextView tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
        TextView tv_order_status = (TextView) view.findViewById(R.id.tv_time);

        ImageView iv_order = (ImageView) view.findViewById(R.id.iv_order);
        // URLUtil.isValidUrl rejects strings without a recognised scheme, so such values never
        // reach the loader.
        if (!TextUtils.isEmpty(info.imgUrl) && URLUtil.isValidUrl(info.imgUrl)) {
            imageLoader.displayImage(info.imgUrl, iv_order, displayOptions);
        } else {
            iv_order.setImageResource(R.drawable.pic_doctor_head_m);
        }

        tv_order_type.setText(info.orderMoney + "元");
        tv_order_name.setText(info.orderName);
        tv_order_status.setText(info.getDate() + " " + info.orderStatusName);
        return view;
    }
}
