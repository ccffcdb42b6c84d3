/*
 * Fills a famous-doctor list, inflating a fresh row for each position. Each row shows the name, a
 * "(department/title)" line and the specialty, and loads the photo into a CircularImage.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.core.ui.CircularImage;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.DoctorBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 名医列表适配器
 */
public class FamousDoctorAdapter extends BaseListAdapter<DoctorBean> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * icon_doc_big is shown while loading, for an empty URI and on failure, and images are cached
     * in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.icon_doc_big)
            .showImageForEmptyUri(R.drawable.icon_doc_big)
            .showImageOnFail(R.drawable.icon_doc_big)
            .cacheInMemory()
            .cacheOnDisc()
            .build();

    public FamousDoctorAdapter(List datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_famous_doctor, null);
        DoctorBean item = datas.get(position);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_doc_name);//名字
        TextView tv_type = (TextView) view.findViewById(R.id.tv_dep_type);//科室
        TextView tv_good = (TextView) view.findViewById(R.id.tv_good_at);//专长
        CircularImage iv_icon = (CircularImage) view.findViewById(R.id.iv_doc_icon);
        tv_name.setText(item.staffName);
        // Department comes first, then title; a null field appears as the text null in the string.
        tv_type.setText("(" + item.depName + "/" + item.staffTypeName + ")");
        tv_good.setText(item.gootAt);
        // A null or empty staffIcon falls back to icon_doc_big through showImageForEmptyUri.
        imageLoader.displayImage(item.staffIcon, iv_icon, displayOptions);
        return view;
    }
}
