/*
 * Renders ServiceItem rows for a list: newView inflates item_bill once and caches its widgets in a
 * ViewHolder tag, and bindView fills that holder for each position. Each bind sets visibility,
 * stars, logo, texts, prices, a type badge and click handling anew, so a recycled row carries
 * nothing over from its previous item. Taps on the row and on the buy button open the item's web
 * page through Navigator.
 */
package com.lorletor.user.service.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter2;
import com.lorletor.user.R;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.service.widget.StarRatingHelper;
import com.lorletor.user.service.model.ServiceItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceItemAdapter extends BaseListAdapter2<ServiceItem> {

	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	public ServiceItemAdapter(List<ServiceItem> data, Activity activity) {
		super(data, activity);
		imageLoader = ImageLoader.getInstance();
		// icon_39 is passed for all three LoaderOption arguments; the options object is built once
		// and shared by every row.
		imageOptions = LoaderOption.getOptions(R.drawable.icon_39, R.drawable.icon_39, R.drawable.icon_39);
	}

	@Override
	protected void bindView(int position, View convertView, ViewGroup parent) {
		// The tag is set in newView, so this cast assumes convertView came from newView.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final ServiceItem item = getItem(position);
		// 增值服务且 subClassify 为 "0" 时，隐藏评级、截止日期和提供方
		if ("5".equals(item.classify) && "0".equals(item.subClassify)) {
			holder.llRank.setVisibility(View.GONE);
			holder.llDeadline.setVisibility(View.GONE);
			holder.llProvider.setVisibility(View.GONE);
		} else {
			holder.llRank.setVisibility(View.VISIBLE);
			holder.llDeadline.setVisibility(View.VISIBLE);
			holder.llProvider.setVisibility(View.VISIBLE);
		}

		// renderStars empties llRank before adding stars, so rebinding does not stack them; it
		// runs even when the section is hidden.
		StarRatingHelper.renderStars(item.grade, holder.llRank);// 星
		if (!TextUtils.isEmpty(item.imgUrl) && URLUtil.isValidUrl(item.imgUrl)) {// 如果服务套餐图片url不为空，显示图片
			imageLoader.displayImage(item.imgUrl, holder.ivLogo, imageOptions);
		} else {
			imageLoader.displayImage(null, holder.ivLogo, imageOptions);
		}
		holder.tvName.setText(item.productName + "");
		// With provider A and orgName B the text is A（B）; an empty or null orgName leaves provider
		// on its own.
		if (!TextUtils.isEmpty(item.orgName)) {
			holder.tvProvider.setText(item.provider + "（" + item.orgName + "）");
		} else {
			holder.tvProvider.setText(item.provider);
		}
		try {
			// Any value that parses to 0.0, such as 0 or 0.00, shows 免费; 12.5 shows ￥12.5元.
			if (Double.valueOf(Double.parseDouble(item.salePrice)).equals(0.0)) {
				holder.tvSalePrice.setText("免费");
			} else {
				holder.tvSalePrice.setText("￥" + item.salePrice + "元");
			}
		} catch (Exception e) {
			// A null or non-numeric salePrice makes parseDouble throw; the raw string is then
			// shown in the same price format.
			e.printStackTrace();
			holder.tvSalePrice.setText("￥" + item.salePrice + "元");
		}
		holder.tvMarketPrice.getPaint().setAntiAlias(true);// 抗锯齿
		holder.tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		holder.tvMarketPrice.setText("原价:￥" + item.marketPrice);
		// The description goes through IdCardUtil.toHalfWidth and normalizePunctuation and is then
		// parsed with Html.fromHtml, so markup inside it is rendered rather than shown as text.
		String descStr = IdCardUtil.toHalfWidth(item.description + "");
		holder.tvIntro.setText(Html.fromHtml("介绍：" + IdCardUtil.normalizePunctuation(descStr + "")));
		// Count and unit are joined with no separator; for example, 12 and 个月 give 12个月.
		holder.tvDeadline.setText(item.billWayNum + item.billWayName);

		// One listener serves both the whole row and the buy button; classify 5 items also pass
		// subClassify to the overload that takes it.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("5".equals(item.classify))// 增值服务
					Navigator.openServiceWebUrl(mContext, item.upId, item.productName, item.subClassify);
				else
					Navigator.openServiceWebUrl(mContext, item.upId, item.productName);
			}
		};
		convertView.setOnClickListener(listener);
		holder.btnBuy.setOnClickListener(listener);
		// 设置服务套餐的标签
		if ("0".equals(item.classify) || "1".equals(item.classify) || "2".equals(item.classify))
			holder.ivType.setImageResource(R.drawable.icon_vip);
		else if ("3".equals(item.classify)) // 基础
			holder.ivType.setImageResource(R.drawable.icon_jichu);
		else if ("4".equals(item.classify)) // 实用
			holder.ivType.setImageResource(R.drawable.icon_shiyong);
		else if ("5".equals(item.classify)) // 增值服务
			holder.ivType.setImageResource(R.drawable.icon_value_added2);
		else
			holder.ivType.setImageDrawable(null);
	}

	@Override
	protected View newView(int position, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_bill, null);
		ViewHolder holder = new ViewHolder();
		holder.ivLogo = (ImageView) view.findViewById(R.id.iv_service_logo);
		holder.tvName = (TextView) view.findViewById(R.id.tv_service_name);
		holder.tvProvider = (TextView) view.findViewById(R.id.tv_service_provider);
		holder.tvDeadline = (TextView) view.findViewById(R.id.tv_deadline);
		holder.tvSalePrice = (TextView) view.findViewById(R.id.tv_service_saleprice);
		holder.tvMarketPrice = (TextView) view.findViewById(R.id.tv_service_marketprice);
		holder.tvIntro = (TextView) view.findViewById(R.id.tv_service_intro);
		holder.btnBuy = (Button) view.findViewById(R.id.btn_service_buy);
		holder.llRank = (LinearLayout) view.findViewById(R.id.ll_service_rank);
		holder.ivType = (ImageView) view.findViewById(R.id.iv_serviceType);
		holder.llDeadline = (LinearLayout) view.findViewById(R.id.ll_deadline);
		holder.llProvider = (LinearLayout) view.findViewById(R.id.ll_service_provider);
		// Storing the holder as the tag lets bindView reuse these lookups instead of calling
		// findViewById on every bind.
		view.setTag(holder);
		return view;
	}

	/**
	 * Fields are assigned only in newView and read only in bindView.
	 */
	class ViewHolder {
		public ImageView ivLogo;
		public TextView tvName;
		public TextView tvProvider;
		public TextView tvDeadline;
		public TextView tvSalePrice;
		public TextView tvMarketPrice;
		public TextView tvIntro;
		public LinearLayout llRank;
		public ImageView ivType;
		public Button btnBuy;
		public LinearLayout llDeadline;
		public LinearLayout llProvider;
	}
}
