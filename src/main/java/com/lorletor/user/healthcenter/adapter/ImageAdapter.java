/*
 * Shows each string in the list as an image URL, loaded by the shared image loader into a freshly
 * inflated row. convertView is not reused, so every call inflates a new row and starts a new load.
 * The same default drawable is passed for all three display options.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends BaseListAdapter<String> {

    private DisplayImageOptions imageOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big,
            R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageAdapter(List<String> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        View adapterView = null;
        adapterView = View.inflate(mContext, R.layout.list_item_image, null);
        ImageView iv_img = (ImageView) adapterView.findViewById(R.id.iv_img);
        // The string at position i is passed straight to the loader as the image URI, with no
        // check for null or empty.
        imageLoader.displayImage(datas.get(i), iv_img, imageOptions);
        return adapterView;
    }
}
