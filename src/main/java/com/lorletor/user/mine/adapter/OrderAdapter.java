/*
 * Renders each order as a fresh row with its picture, amount in yuan, name, and date followed by
 * status. The picture loads from its URL when that URL is usable and otherwise falls back to a
 * default drawable.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.mine.bean.OrderBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderAdapter extends BAdapter<OrderBean> {
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options = LoaderOption.getOptions(R.drawable.pic_doctor_head_m);

	public OrderAdapter(List<OrderBean> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBean bean = datas.get(position);

		View view = View.inflate(mContext, R.layout.list_item_order, null);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		TextView tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		ImageView iv_order = (ImageView) view.findViewById(R.id.iv_order);

		// Both checks must pass; an empty or malformed URL skips the loader and sets the default
		// image directly.
		if (!TextUtils.isEmpty(bean.imgUrl) && URLUtil.isValidUrl(bean.imgUrl)) {
			imageLoader.displayImage(bean.imgUrl, iv_order, options);
		} else {
			iv_order.setImageResource(R.drawable.pic_doctor_head_m);
		}

		// The amount is concatenated as-is with the yuan suffix, so its formatting comes from the
		// bean.
		tv_money.setText(bean.orderMoney + "元");
		tv_order_name.setText(bean.orderName);
		// getDate() supplies the date text, and the status name is appended after a single space.
		tv_time.setText(bean.getDate() + " " + bean.orderStatusName);
		return view;
	}
}
