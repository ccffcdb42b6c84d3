/*
 * Serves one list for three measurement kinds, chosen once by type. Types 1 and 2 both read xyList
 * and show it either as a pressure pair or as heartRate. Type 3 reads xtList. getCount, getItem
 * and getView all branch on the same type, so they always agree on which list backs the rows.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.record.bean.XTBean;
import com.lorletor.user.record.bean.XYBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataListAdapter extends BaseAdapter{
	/**
	 * Owned copies: the constructor and setList copy element references in, so later changes to
	 * the caller's lists only show after setList.
	 */
	private List<XYBean>xyList = new ArrayList<>();
	private List<XTBean>xtList = new ArrayList<>();
	private Context context;
	private int type;//类型：1:血压  2:心率  3:血糖
	
	public DataListAdapter(Context context,int type,List<XYBean>xyList,List<XTBean> xtList){
		this.context = context;
		this.xyList.addAll(xyList);
		this.xtList.addAll(xtList);
		this.type = type;
	}
	
	/**
	 * Both arguments must be non-null; both lists are cleared and refilled even though the current
	 * type uses only one of them.
	 */
	public void setList(List<XYBean>xyList,List<XTBean> xtList){
		this.xyList.clear();
		this.xtList.clear();
		this.xyList.addAll(xyList);
		this.xtList.addAll(xtList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		int count = 0;
		// Any type outside 1 to 3 reports zero rows, so getItem and getView are never reached for
		// it.
		switch(type){
		case 1:
			count = xyList.size();
			break;
		case 2:
			count = xyList.size();
			break;
		case 3:
			count = xtList.size();
			break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a type outside 1 to 3, matching the zero count above.
		Object obj = null;
		switch(type){
		case 1:
			obj = xyList.get(position);
			break;
		case 2:
			obj = xyList.get(position);
			break;
		case 3:
			obj = xtList.get(position);
			break;
		}
		return obj;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(context).inflate(R.layout.data_list_item, null);
		TextView tv_testtime = (TextView) view.findViewById(R.id.tv_testtime);
		TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
		TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
		switch(type){
		case 1:
			XYBean xyBean = xyList.get(arg0);
			tv_testtime.setText(getStringDate(xyBean.testTime));
			tv_unit.setText("mmHg");
			// Shows high over low, for example 120 and 80 become "120/80".
			tv_value.setText(xyBean.highTension+"/"+xyBean.lowTension);
			break;
		case 2:
			XYBean xyBean1 = xyList.get(arg0);
			tv_testtime.setText(getStringDate(xyBean1.testTime));
			tv_unit.setText("次/分钟");
			tv_value.setText(""+xyBean1.heartRate);
			break;
		case 3:
			XTBean xtBean = xtList.get(arg0);
			tv_testtime.setText(getStringDate(xtBean.testTime));
			tv_unit.setText("mmol/L");
			tv_value.setText(""+xtBean.testValueStr);
			break;
		}
		return view;
	}

	/**
	 * Same conversion as the breath list: parse with seconds, show without them, and return an
	 * empty string on a parse failure.
	 */
	private String getStringDate(String time){
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(time);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			s = sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s ;
	}
}
