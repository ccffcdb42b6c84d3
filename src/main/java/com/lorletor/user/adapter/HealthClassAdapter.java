/*
 * Lists health class entries as rows with a title and a cover image loaded by Glide. Storage,
 * inflation of item_healthclass and the binding call are left to BaseRecyclerAdapter. This class
 * only supplies the layout, the holder and the per-row binding. A row tap opens that class's
 * detail page and logs an analytics event.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthclass.bean.HealthClassBean;

import java.util.List;

public class HealthClassAdapter extends BaseRecyclerAdapter<HealthClassBean, HealthClassAdapter.HealthClassHolder> {

    public HealthClassAdapter(List<HealthClassBean> data) {
        super(data);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_healthclass;
    }

    @Override
    public HealthClassHolder createViewHolder(View itemView, int viewType) {
        return new HealthClassHolder(itemView);
    }

    @Override
    public void bindItem(HealthClassHolder holder, final HealthClassBean item, final int position) {
        // The base bindItem runs first, before this row's own fields are filled in.
        super.bindItem(holder, item, position);
        // Taken from the row view so the click handler opens the detail page in the list's own
        // context.
        final Context context = holder.itemView.getContext();
        holder.titleText.setText(item.title);
        Glide.with(holder.itemView.getContext()).load(item.classPic).into(holder.iconImage);
        // A new listener is set on each bind, replacing any earlier one, so a recycled row always
        // opens its current item's classId.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openHealthClassDetail(context, item.classId);
                ActionStats.collectEvent("1", "首页_健康课堂_详情");
            }
        });
    }

    class HealthClassHolder extends RecyclerView.ViewHolder{

        ImageView iconImage;
        TextView titleText;

        public HealthClassHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_img);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
