/*
 * Binds breathing-rate records to list rows: each getView call inflates list_item_xyang afresh,
 * fills in the time, the value and a fixed per-minute unit, and colours the value by alert grade.
 * formatTestTime turns the stored timestamp into the shorter form shown in the row.
 */
package com.lorletor.user.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.BreathBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 呼吸列表
 */
@SuppressLint({"SimpleDateFormat", "ViewHolder"})
public class BreathAdapter extends BaseListAdapter<BreathBean>{

	
	public BreathAdapter(List<BreathBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// datas and mContext are inherited from BaseListAdapter; position indexes straight into
		// datas.
		BreathBean bean = datas.get(position);
		// A new row is inflated on every call and convertView is ignored, so no text or colour
		// carries over from another item.
		View xyView = View.inflate(mContext, R.layout.list_item_xyang, null);
		TextView tvTestTime = (TextView) xyView.findViewById(R.id.tv_testtime);
		TextView tvValue = (TextView) xyView.findViewById(R.id.tv_value);
		TextView tvValueUnit = (TextView) xyView.findViewById(R.id.tv_value_unit);
		
		tvTestTime.setText(formatTestTime(bean.testTime));
		tvValue.setText(bean.breatheVal + "");
		tvValueUnit.setText("次/分");
		
		// Only alert grade "3" turns the value red; a null or any other grade shows gray_3.
		if(bean.alertGrade != null &&  bean.alertGrade.equals("3")){
			tvValue.setTextColor(mContext.getResources().getColor(R.color.red));
		}else{
			tvValue.setTextColor(mContext.getResources().getColor(R.color.gray_3));
		}
		return xyView;
	}
	
	/**
	 * 将时间变为指定格式
	 */
	private String formatTestTime(String targetTime){
		// Stays empty when parsing fails, so a malformed time shows as a blank field instead of
		// throwing.
		String time = "";
		try {
			// The input must match yyyy-MM-dd HH:mm:ss; the output puts the date in 年月日 form and
			// drops the seconds, so 08:05:30 becomes 08:05.
			SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			Date originDate = originFormat.parse(targetTime);
			time = targetFormat.format(originDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	
	
}
