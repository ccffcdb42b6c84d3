/*
 * Renders the rows of the featured-class list: the cover image through the shared image loader,
 * the title, summary and publish date, and two badges shown or hidden from fields of the bean. The
 * rows come from the list given to BaseListAdapter and read here as datas.
 * HealthClassJingpinActivity replaces that list through updateDataSet.
 */
package com.lorletor.user.healthclass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.healthclass.bean.HealthClassBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthClassAdapter extends BaseListAdapter<HealthClassBean> {
    
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built once per adapter and reused for every row's image request.
	 */
	private DisplayImageOptions displayOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big,
			R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);
    
    public HealthClassAdapter(final List<HealthClassBean> dataSet, Context context) {
        super(dataSet, context);
    }
    
   

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	HealthClassBean detailBean=datas.get(position);
    	// A new row is inflated on every call and convertView is never reused, so each badge's
    	// visibility is set on a fresh view.
    	View view=View.inflate(mContext, R.layout.list_item_healthclass, null);
    	ImageView iv_img=(ImageView) view.findViewById(R.id.listItemHealthclass_iv_img);
    	TextView tv_title=(TextView) view.findViewById(R.id.listItemHealthclass_tv_title);
    	TextView tv_describe=(TextView) view.findViewById(R.id.listItemHealthclass_tv_describe);
    	TextView tv_date=(TextView) view.findViewById(R.id.listItemHealthclass_tv_date);
    	ImageView iv_boutique=(ImageView) view.findViewById(R.id.listItemHealthclass_iv_boutique);
    	
    	ImageView iv_recommend=(ImageView) view.findViewById(R.id.listItemHealthclass_iv_recommend);
    	ImageLoader.getInstance().displayImage(detailBean.classPic, iv_img, displayOptions);
    	tv_title.setText(detailBean.title);
    	tv_describe.setText(detailBean.paper);
    	tv_date.setText(detailBean.publishDate);
    	// contentType "2" shows the boutique badge; any other value, null included, hides it.
    	if("2".equals(detailBean.contentType)){
    		iv_boutique.setVisibility(View.VISIBLE);
    	}else{
    		iv_boutique.setVisibility(View.GONE);
    	}
    	if("".equalsIgnoreCase(detailBean.topFlag)){
    		iv_recommend.setVisibility(View.VISIBLE);
    	}else{
    		iv_recommend.setVisibility(View.GONE);
    	}
	return view;
}


}
