/*
 * Lists mood records, each with its date and an icon and label chosen by mood type. Views are
 * recycled through a tag-held holder.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.healthcenter.bean.MoodItemBean;

import java.util.List;

public class MoodAdapter extends BaseListAdapter<MoodItemBean>{

	public MoodAdapter(List<MoodItemBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoodItemBean itemBean = datas.get(position);
		MoodViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mood, null);
			holder = new MoodViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_mood);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.mood = (TextView) convertView.findViewById(R.id.tv_mood);
			
			convertView.setTag(holder);
		}else{
			holder = (MoodViewHolder) convertView.getTag();
		}
		
		// Only the day part of createTime is shown, in yyyy-MM-dd form.
		holder.date.setText(DateUtils3.formatWithPattern(itemBean.createTime, "yyyy-MM-dd"));
		// Mood types 1 to 4 map to happy, calm, down and irritable. Any other value sets nothing,
		// so a recycled row keeps its previous icon and label.
		switch (itemBean.moodType) {
		case 1:
			holder.icon.setBackgroundResource(R.drawable.icon_health_plan_mood1_s);
			holder.mood.setText("开心");
			break;
		case 2:
			holder.icon.setBackgroundResource(R.drawable.icon_health_plan_mood2_s);
			holder.mood.setText("平静");
			break;
		case 3:
			holder.icon.setBackgroundResource(R.drawable.icon_health_plan_mood3_s);
			holder.mood.setText("沮丧");
			break;
		case 4:
			holder.icon.setBackgroundResource(R.drawable.icon_health_plan_mood4_s);
			holder.mood.setText("烦躁");
			break;
		}
		
		return convertView;
	}

	public class MoodViewHolder{
		public TextView date;
		public ImageView icon;
		public TextView mood;
	}
}
