/*
 * Binds food entries to reusable rows with a picture, name and description, using the same
 * view-holder pattern as the diet list but with no calorie field. Each picture comes from a single
 * URL string through the shared image loader.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.healthcenter.bean.FoodBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FoodAdapter extends BaseListAdapter<FoodBean> {

    private DisplayImageOptions imageOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big,
            R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public FoodAdapter(List<FoodBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        FoodBean bean = datas.get(i);
        // The holder is created and tagged only when the row is first inflated; reused rows return
        // it from getTag, so every tag set here must be a FoodViewHolder.
        FoodViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_food, null);
            holder = new FoodViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_diet_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_diet_name);
            holder.portion = (TextView) convertView.findViewById(R.id.tv_single_portion);
            convertView.setTag(holder);
        } else {
            holder = (FoodViewHolder) convertView.getTag();
        }
        // Name and description are set on every call, so a recycled row never keeps the text of
        // the entry it showed before.
        holder.name.setText(bean.name);
        holder.portion.setText(bean.foodDesc);
        // A null or empty URL falls back to the default drawable, which also replaces any picture
        // left on a recycled row.
        if (bean.imgUrl != null && !bean.imgUrl.equals("")) {
            imageLoader.displayImage(bean.imgUrl, holder.icon, imageOptions);
        } else {
            holder.icon.setImageResource(R.drawable.icon_default_order_big);
        }
        return convertView;
    }

    public class FoodViewHolder {
        public ImageView icon;
        public TextView name, portion;
    }
}
