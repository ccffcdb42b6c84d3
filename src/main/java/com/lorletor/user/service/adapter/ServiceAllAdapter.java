/*
 * Fills one row of a service list per ServiceItem. newView inflates the row layout once and keeps
 * its child views in a ViewHolder stored as the view's tag. bindView reads that tag back and shows
 * the item's star rating, logo, name, provider, prices, intro, billing period and type badge. The
 * row and its buy button both open the service detail screen for that item.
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

import com.lorletor.core.base.DeepBAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.service.helper.DrawStarUtils;
import com.lorletor.user.service.model.ServiceItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceAllAdapter extends DeepBAdapter<ServiceItem> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public ServiceAllAdapter(List<ServiceItem> datas, Activity context) {
        super(datas, context);
        // The one drawable id is passed as all three arguments of getOptions.
        int resId = R.drawable.icon_39;
        options = LoaderOption.getOptions(resId, resId, resId);
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        // The tag set below is the only link between the two methods: bindView casts it back to
        // ViewHolder, so a view not built here would not carry the holder it needs.
        View convertView = View.inflate(mContext, R.layout.item_bill, null);
        ViewHolder holder = new ViewHolder();
        holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_service_logo);
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_service_name);
        holder.tvProvider = (TextView) convertView.findViewById(R.id.tv_service_provider);
        holder.tvDeadlinetype = (TextView) convertView.findViewById(R.id.tv_deadline);
        holder.tvSalePrice = (TextView) convertView.findViewById(R.id.tv_service_saleprice);
        holder.tvMarketPrice = (TextView) convertView.findViewById(R.id.tv_service_marketprice);
        holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_service_intro);
        holder.btnBuy = (Button) convertView.findViewById(R.id.btn_service_buy);
        holder.llRank = (LinearLayout) convertView.findViewById(R.id.ll_service_rank);
        holder.ivServiceType = (ImageView) convertView.findViewById(R.id.iv_serviceType);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(int position, final View convertView, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final ServiceItem serviceItem = getItem(position);
        // grade is drawn as star icons in llRank; DrawStarUtils halves it to a five-star scale.
        DrawStarUtils.caculateStar(serviceItem.grade, holder.llRank);

        // Only a non-empty, valid URL is passed to the loader; otherwise null is passed, so the
        // loader still handles the logo view with the same options.
        if (!TextUtils.isEmpty(serviceItem.imgUrl) && URLUtil.isValidUrl(serviceItem.imgUrl)) {
            imageLoader.displayImage(serviceItem.imgUrl, holder.ivLogo, options);
        } else {
            imageLoader.displayImage(null, holder.ivLogo, options);
        }

        // Concatenating with an empty string turns a null productName into the text null instead
        // of throwing.
        holder.tvName.setText("" + serviceItem.productName);
        holder.tvProvider.setText(serviceItem.provider + "（" + serviceItem.orgName + "）");

        // A sale price that parses to zero, such as "0" or "0.00", shows the free label. Any other
        // number, for example "12.5", shows as ￥12.5元, with the raw string kept as typed.
        try {
            Double salePrice = Double.parseDouble(serviceItem.salePrice);
            if (salePrice.equals(0.0)) {
                holder.tvSalePrice.setText("免费");
            } else {
                holder.tvSalePrice.setText("￥" + serviceItem.salePrice + "元");
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.tvSalePrice.setText("￥" + serviceItem.salePrice + "元");
        }

        holder.tvMarketPrice.getPaint().setAntiAlias(true);
        holder.tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvMarketPrice.setText("原价:￥" + serviceItem.marketPrice);


        // The description is converted by the two IdCardUtil helpers and then parsed as HTML, so
        // any markup in it is rendered instead of being shown as text.
        String toDBC = IdCardUtil.toHalfWidth("" + serviceItem.description);
        holder.tvIntro.setText(Html.fromHtml("介绍：" + IdCardUtil.normalizePunctuation("" + toDBC)));

        holder.tvDeadlinetype.setText(serviceItem.billWayNum + serviceItem.billWayName);


        // One listener serves both the whole row and the buy button, so either one opens the
        // detail screen with the item's upId and productName.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.goServiceDetail(mContext, serviceItem.upId, serviceItem.productName);
            }
        };
        convertView.setOnClickListener(onClickListener);
        holder.btnBuy.setOnClickListener(onClickListener);

        // classify values 0, 1 and 2 share one badge, while 3 and 4 each have their own; any other
        // value sets no image here.
        if ("0".equals(serviceItem.classify) || "1".equals(serviceItem.classify) || "2".equals(serviceItem.classify)) {
            holder.ivServiceType.setImageResource(R.drawable.icon_vip);
        } else if ("3".equals(serviceItem.classify)) {
            holder.ivServiceType.setImageResource(R.drawable.icon_jichu);
        } else if ("4".equals(serviceItem.classify)) {
            holder.ivServiceType.setImageResource(R.drawable.icon_shiyong);
        }
    }

    class ViewHolder {
        public ImageView ivLogo;
        public TextView tvName;
        public TextView tvProvider;
        public TextView tvSalePrice;
        public TextView tvMarketPrice;
        public TextView tvIntro;
        public TextView tvDeadlinetype;
        public Button btnBuy;
        public LinearLayout llRank;
        public ImageView ivServiceType;
    }
}
