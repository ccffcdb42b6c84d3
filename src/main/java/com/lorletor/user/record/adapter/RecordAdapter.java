/*
 * Shows one of three record lists in data_list_item rows, chosen by the constructor's type. Type 1
 * lists blood pressure and type 2 heart rate, both from the XYBean list; type 3 lists blood sugar
 * from the XTBean list. getCount, getItem and getView all switch on the same type, so the size
 * reported matches the list getView reads. The data sits in the adapter's own lists, which
 * updateData replaces as a whole.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * 血压、心率、血糖记录列表
 */
public class RecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Set only in the constructor, so showing a different record kind needs a new adapter.
	 */
	private int type;
	/**
	 * Owned lists: the constructor and updateData copy elements in, so later changes to the
	 * caller's lists do not appear until updateData is called.
	 */
	private List<XYBean> xyList = new ArrayList<XYBean>();
	private List<XTBean> xtList = new ArrayList<XTBean>();

	public RecordAdapter(Context context, int type, List<XYBean> xyList, List<XTBean> xtList) {
		this.context = context;
		this.xyList.addAll(xyList);
		this.xtList.addAll(xtList);
		this.type = type;
	}

	/**
	 * Clears both lists before refilling, so they hold exactly the new items; both arguments must
	 * be non-null lists, even though the current type reads only one.
	 */
	public void updateData(List<XYBean> xyList, List<XTBean> xtList) {
		this.xyList.clear();
		this.xtList.clear();
		this.xyList.addAll(xyList);
		this.xtList.addAll(xtList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		switch (type) {
		case 1:
		case 2:
			count = xyList.size();
			break;
		case 3:
			count = xtList.size();
			break;
		// Any type other than 1, 2 or 3 gives an empty list.
		default:
			break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		switch (type) {
		case 1:
		case 2:
			object = xyList.get(position);
			break;
		case 3:
			object = xtList.get(position);
			break;
		// Unknown types give null here, and getCount reports 0 for them.
		default:
			break;
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call without using convertView, so text and colour start
		// from the layout defaults each time.
		View rootView = LayoutInflater.from(context).inflate(R.layout.data_list_item, null);
		TextView tvTestTime = (TextView) rootView.findViewById(R.id.tv_testtime);
		TextView tvUnit = (TextView) rootView.findViewById(R.id.tv_unit);
		TextView tvValue = (TextView) rootView.findViewById(R.id.tv_value);
		TextView tvTestCount = (TextView) rootView.findViewById(R.id.tv_test_count);
		switch (type) {
		case 1:
			XYBean xybean1 = xyList.get(position);
			tvTestTime.setText(formatTestTime(xybean1.testTime));
			tvUnit.setText("mmHg");
			// Shown as high over low: 120 and 80 become "120/80", with unit mmHg.
			tvValue.setText(xybean1.highTension + "/" + xybean1.lowTension);
			// The 次 suffix is added only when testCount is non-empty; otherwise the layout default
			// stays.
			if (!TextUtils.isEmpty(xybean1.testCount))
				tvTestCount.setText(xybean1.testCount + "次");
			// Grade "3" marks the value red for all three types; a null or any other grade shows
			// gray_3.
			if(xybean1.alertGrade != null &&  xybean1.alertGrade.equals("3")){
				tvValue.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				tvValue.setTextColor(context.getResources().getColor(R.color.gray_3));
			}
			break;
		case 2:
			// Heart rate reads heartRate from the same XYBean records that type 1 uses.
			XYBean xybean2 = xyList.get(position);
			tvTestTime.setText(formatTestTime(xybean2.testTime));
			tvUnit.setText("次/分钟");
			tvValue.setText(xybean2.heartRate + "");
			if(xybean2.alertGrade != null &&  xybean2.alertGrade.equals("3")){
				tvValue.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				tvValue.setTextColor(context.getResources().getColor(R.color.gray_3));
			}
			break;
		case 3:
			XTBean xtBean = xtList.get(position);
			tvTestTime.setText(formatTestTime(xtBean.testTime));//把2015-06-04 12:42:00这样的文本格式化为2015年06月04日 12:42
			tvUnit.setText("mmol/L");
			tvValue.setText(xtBean.testValueStr + "");
			if(xtBean.alertGrade != null &&  xtBean.alertGrade.equals("3")){
				tvValue.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				tvValue.setTextColor(context.getResources().getColor(R.color.gray_3));
			}
			break;
		default:
			break;
		}
		return rootView;
	}

	/**
	 * 将时间变为指定格式
	 */
	private String formatTestTime(String targetTime) {
		// Unparseable times give an empty string instead of an exception.
		String time = "";
		try {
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
