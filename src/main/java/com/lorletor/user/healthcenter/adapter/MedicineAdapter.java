/*
 * Lists prescribed medicines with name, maker and a usage line, plus a way to record each dose.
 * Weekly frequencies ("qw", "biw") get a single take button with a weekly count. Any other
 * frequency gets a grid filled by a TakeDrugAdapter with one button per dose. Taps from both reach
 * the shared ProgressListener as onProgress(row, doseIndex); the weekly button always passes dose
 * index 0.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyGridView;
import com.lorletor.user.healthcenter.listener.ProgressListener;
import com.lorletor.user.healthcenter.bean.MedicineBean;

import java.util.List;

public class MedicineAdapter extends BaseListAdapter<MedicineBean>{

	private ProgressListener listener;

	public MedicineAdapter(List<MedicineBean> datas, Context mContext, ProgressListener listener) {
		super(datas, mContext);
		this.listener= listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MedicineBean itemBean = datas.get(position);
		MedicineViewHolder holder;
		// A fresh view stores its holder as its tag, and a recycled view reuses that holder
		// instead of looking up the child views again.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_medicine, null);
			holder = new MedicineViewHolder();
			holder.drugName = (TextView) convertView.findViewById(R.id.tv_drug_name);
			holder.company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.drugMethod = (TextView) convertView.findViewById(R.id.tv_drug_method);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.gv_take_drug);
			holder.weekLayout = (LinearLayout) convertView.findViewById(R.id.ll_week);
			holder.weekTake = (TextView) convertView.findViewById(R.id.tv_week_take);
			holder.weekContent = (TextView) convertView.findViewById(R.id.tv_week_content);
			
			convertView.setTag(holder);
		}else{
			holder = (MedicineViewHolder) convertView.getTag();
		}
		
		holder.drugName.setText(itemBean.drugName);
		holder.company.setText("（" + itemBean.drugCompany + "）");
		// The usage line joins usage, dose and frequency, adding "/remarks" when remarks are
		// present. For example dosage 2 and unit 片 give " 每次2片". The "prn" frequency also appends
		// "必要时", but only in the remarks branch.
		if(itemBean.remarks != null && !itemBean.remarks.equals("")){
			if(itemBean.drugsFrequencyCode.equals("prn")){
				holder.drugMethod.setText(itemBean.drugsUsageName + " 每次" + itemBean.singleDosage + itemBean.singleUnit + "      " + itemBean.drugsFrequencyName + "/" +itemBean.remarks +"     必要时");
			}else{
				holder.drugMethod.setText(itemBean.drugsUsageName + " 每次" + itemBean.singleDosage + itemBean.singleUnit + "      " + itemBean.drugsFrequencyName + "/" +itemBean.remarks);
			}
			
		}else{
			holder.drugMethod.setText(itemBean.drugsUsageName + " 每次" + itemBean.singleDosage + itemBean.singleUnit + "      " + itemBean.drugsFrequencyName);
		}
		
		if(itemBean.useDrugList != null && itemBean.useDrugList.size() > 0){
			// Chooses the weekly layout or the per-dose grid, and always hides the other so that a
			// recycled row does not show both.
			switch (itemBean.drugsFrequencyCode) {
			case "qw":
			case "biw":
				holder.weekLayout.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				
				// Only the first useDrugList entry is read in weekly mode: its count fills the
				// weekly total and its status decides the button.
				holder.weekContent.setText("本周已服用" + itemBean.useDrugList.get(0).count + "次");
				if(itemBean.useDrugList.get(0).status.equals("1")){
					holder.weekTake.setText("服用");
					holder.weekTake.setBackgroundResource(R.drawable.radius_main_5);
					holder.weekTake.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onProgress(position, 0);
						}
					});
				}else{
					holder.weekTake.setText("已服用");
					holder.weekTake.setBackgroundResource(R.drawable.radius_gray_c_5);
					// The listener is cleared so that a recycled row that was takeable is not
					// still clickable after the dose is taken.
					holder.weekTake.setOnClickListener(null);
				}
				
				break;
	
			default:
				holder.weekLayout.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				// A new grid adapter is built on each bind, and the row position goes with it so
				// that grid taps name this medicine.
				TakeDrugAdapter adapter = new TakeDrugAdapter(itemBean.useDrugList, mContext, listener, position);
				holder.gridView.setAdapter(adapter);
				break;
			}
		}else{
			// With a null or empty dose list, neither tracking control is shown.
			holder.weekLayout.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class MedicineViewHolder{
		public MyGridView gridView;
		public TextView drugName;
		public TextView company;
		public TextView drugMethod;
		
		public LinearLayout weekLayout;
		public TextView weekTake;
		public TextView weekContent;
	}
}
