/*
 * Lists bracelet brands, one row per BraceletBrandBean showing its icon and brand name. Rows are
 * recycled through a BrandHolder stored as the view tag.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.BraceletBrandBean;

import java.util.List;

public class BraceletBrandAdapter extends BaseListAdapter<BraceletBrandBean>{

	public BraceletBrandAdapter(List<BraceletBrandBean> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandHolder holder;
		BraceletBrandBean bean = datas.get(position);
		// A new row is inflated only when there is nothing to recycle; otherwise its holder comes
		// back from the tag.
		if(convertView == null){
			holder = new BrandHolder();
			convertView = View.inflate(mContext, R.layout.list_item_bracelet_brand, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			holder.bindView = (TextView)convertView.findViewById(R.id.tv_bind);
			convertView.setTag(holder);
		}else{
			holder = (BrandHolder) convertView.getTag();
		}
		// The icon resource id comes from the bean's getIconId.
		holder.iconView.setImageResource(bean.getIconId());
		holder.nameView.setText(bean.brandName);
		return convertView;
	}
	
	/**
	 * Caches the row's views so each bind avoids repeated lookups.
	 */
	public class BrandHolder{
		public ImageView iconView;
		public TextView nameView;
		public TextView bindView;
	}

}
