/*
 * Fills one medicine row's grid with dose slots, each showing its time period and a take button. A
 * slot with status "1" can be taken, and tapping it calls the listener with the parent row's
 * position and this slot's index. Any other status shows a disabled "taken" state.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthcenter.listener.ProgressListener;
import com.lorletor.user.healthcenter.bean.DrugItemBean;

import java.util.List;

public class TakeDrugAdapter extends BaseListAdapter<DrugItemBean> {
	
	private ProgressListener listener;
	/**
	 * Position of the medicine row in the parent list; it is fixed when the adapter is built and
	 * sent with every tap.
	 */
	private int position;

	public TakeDrugAdapter(List<DrugItemBean> datas, Context mContext, ProgressListener listener, int position) {
		super(datas, mContext);
		this.listener= listener;
		this.position=position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		DrugItemBean itemBean = datas.get(index);
		TakeDrugViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_take_drug, null);

			holder = new TakeDrugViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.takeButton = (TextView) convertView.findViewById(R.id.tv_take);
			
			convertView.setTag(holder);
		}else{
			holder = (TakeDrugViewHolder) convertView.getTag();
		}

		holder.time.setText(itemBean.usePeriod);
		// Only status "1" counts as not yet taken; every other value shows the grey taken button.
		if(itemBean.status.equals("1")){
			holder.takeButton.setText("服用");
			holder.takeButton.setBackgroundResource(R.drawable.radius_main_5);
			
			holder.takeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For example, the third slot of the second medicine reports onProgress(1, 2).
					listener.onProgress(position, index);
				}
			});
			
		}else{
			holder.takeButton.setText("已服用");
			holder.takeButton.setBackgroundResource(R.drawable.radius_gray_c_5);
			// The listener is cleared so that a recycled slot does not keep an earlier slot's
			// click.
			holder.takeButton.setOnClickListener(null);
		}
		
		return convertView;
	}

	public class TakeDrugViewHolder{
		public TextView time;
		public TextView takeButton;
	}
}
