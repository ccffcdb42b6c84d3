/*
 * Binds each PatientService to a list row showing a status badge, the product name, the service
 * period, the provider and a nested grid of its detail items drawn by ServiceAdapter. newView
 * inflates the row and stores a ViewHolder as the view's tag, and bindView depends on that tag
 * being present. The parent DeepBAdapter supplies getItem and mContext.
 */
package com.lorletor.user.mine.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.DeepBAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.TimeUtils;
import com.lorletor.user.service.model.PatientServerDet;
import com.lorletor.user.service.model.PatientService;

import java.util.ArrayList;
import java.util.List;

public class PatientServiceAdapter extends DeepBAdapter<PatientService>{

    public PatientServiceAdapter(List<PatientService> datas, Activity context) {
        super(datas, context);
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
        // A null view, or one without a ViewHolder tag, is left untouched, so only rows built by
        // newView are filled.
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder != null) {
                PatientService patientService = getItem(position);
                // The nested grid is rebuilt only when the service has at least one detail item,
                // and cleared otherwise.
                if(patientService.patientServerDets!=null&&patientService.patientServerDets.size()>0){
                // A new layout manager and adapter are set on every bind, so a recycled row shows
                // only the current service's details.
                initItemData(holder.rvServiceItems, patientService.patientServerDets);
                } else {
                    // Clearing the adapter keeps a recycled row from still showing the previous
                    // service's grid.
                    holder.rvServiceItems.setAdapter(null);
                }
                // Status "1" to "4" each pick a badge drawable, and empty or null hides the badge.
                // Any other value leaves the visibility and background from the row's previous
                // bind.
                String value = patientService.status;
                if (TextUtils.isEmpty(value)) {
                    holder.tvStatus.setVisibility(android.view.View.GONE);
                } else if ("4".equals(value)) {
                    holder.tvStatus.setVisibility(android.view.View.VISIBLE);
                    holder.tvStatus.setBackgroundResource(R.drawable.icon_myservice_order2);
                } else if ("2".equals(value)) {
                    holder.tvStatus.setVisibility(android.view.View.VISIBLE);
                    holder.tvStatus.setBackgroundResource(R.drawable.icon_myservice_order4);
                } else if ("3".equals(value)) {
                    holder.tvStatus.setVisibility(android.view.View.VISIBLE);
                    holder.tvStatus.setBackgroundResource(R.drawable.icon_myservice_order5);
                } else if ("1".equals(value)) {
                    holder.tvStatus.setVisibility(android.view.View.VISIBLE);
                    holder.tvStatus.setBackgroundResource(R.drawable.icon_myservice_order3);
                }
                // Concatenating with "" turns a null name into the text "null" instead of
                // throwing.
                holder.tvProductName.setText(""+patientService.productName);
                // Both times are converted to strings before formatting, so a null time reaches
                // TimeUtils.getTime3 as "null".
                holder.tvDeadline.setText("服务期限：" + TimeUtils.getTime3("" + patientService.beginTime) + "-" + TimeUtils.getTime3("" + patientService.endTime));
                // Organisation and provider are joined with "/", and either one that is null shows
                // as "null".
                holder.tvProvider.setText("服务者：" + patientService.orgName + "/" + patientService.provider);
            }
        }

    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        View convertView = View.inflate(mContext, R.layout.layout_myservice, null);
        ViewHolder holder = new ViewHolder();
        holder.tvDeadline= (TextView) convertView.findViewById(R.id.tv_mine_deadtime);
        holder.tvProvider= (TextView) convertView.findViewById(R.id.tv_mine_provider);
        holder.tvProductName= (TextView) convertView.findViewById(R.id.tv_mine_servicename);
        holder.rvServiceItems= (RecyclerView) convertView.findViewById(R.id.rv_service_items);
        holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_serviceStatus);
        convertView.setTag(holder);
        return convertView;
    }
    private void initItemData(RecyclerView rvServiceItems, ArrayList<PatientServerDet> patientServerDets) {
        // Four columns filled row by row, so six detail items take two rows: four and then two.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext,4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvServiceItems.setLayoutManager(layoutManager);//设置布局管理器
        rvServiceItems.setAdapter(new ServiceAdapter(mContext,patientServerDets ));//设置适配器
    }
    /**
     * Caches the row's views so bindView avoids repeated findViewById lookups.
     */
    class ViewHolder{
        public TextView tvDeadline,tvProvider,tvProductName,tvStatus;
        public RecyclerView rvServiceItems;
    }
}
