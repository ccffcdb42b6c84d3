/*
 * Binds a list of diet entries to rows showing a picture, name, portion and calories. Inflated
 * rows are reused through a view holder stored as the row's tag. Each picture is loaded
 * asynchronously by the shared image loader from the entry's first picture URL. One default
 * drawable fills all three display options and is also the fallback when the entry has no
 * pictures.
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
import com.lorletor.user.healthcenter.bean.DietBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DietAdapter extends BaseListAdapter<DietBean> {
    /**
     * All three option arguments are the same drawable, so a placeholder looks the same whichever
     * case it covers.
     */
    private DisplayImageOptions imageOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big,
            R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();

    public DietAdapter(List<DietBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        DietBean bean = datas.get(i);
        // A null convertView means no row is available for reuse, so the layout is inflated once
        // and its child views are cached in the holder; later calls get that holder back through
        // getTag.
        DietViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_diet, null);
            holder = new DietViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_diet_icon);
            holder.calories = (TextView) convertView.findViewById(R.id.tv_cal);
            holder.name = (TextView) convertView.findViewById(R.id.tv_diet_name);
            holder.portion = (TextView) convertView.findViewById(R.id.tv_single_portion);
            convertView.setTag(holder);
        } else {
            holder = (DietViewHolder) convertView.getTag();
        }
        // Calories appear only when positive, e.g. 350 becomes "350千卡". The else branch clears the
        // text so a recycled row does not keep the previous entry's value.
        if (bean.allKcal > 0) {
            holder.calories.setText(bean.allKcal + "千卡");
        } else {
            holder.calories.setText("");
        }
        holder.name.setText(bean.foodName);
        // The portion joins the count and unit with no space, so 2 and a unit string "份" give
        // "2份"; a zero or negative count clears the text.
        if (bean.foodNum > 0) {
            holder.portion.setText(bean.foodNum + "" + bean.foodUnitStr);
        } else {
            holder.portion.setText("");
        }
        if ((null != bean.foodPicUrls) && (bean.foodPicUrls.size() > 0)) {
            imageLoader.displayImage(bean.foodPicUrls.get(0), holder.icon, imageOptions);
        } else {
            // Resetting to the default drawable matters on reused rows, which would otherwise
            // still show the last loaded picture.
            holder.icon.setImageResource(R.drawable.icon_default_order_big);
        }
        return convertView;
    }

    public class DietViewHolder {
        public ImageView icon;
        public TextView name, portion, calories;
    }
}
