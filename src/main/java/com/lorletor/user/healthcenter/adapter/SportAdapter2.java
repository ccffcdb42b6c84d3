/*
 * Lists recommended sports, showing only each sport's name.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthcenter.bean.SportBean;

import java.util.ArrayList;

public class SportAdapter2 extends BaseListAdapter<SportBean> {

	public SportAdapter2(ArrayList<SportBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SportBean sportBean = datas.get(position);
		// A new row is inflated on every call, and convertView is not reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_recommend_sport, null);
		TextView tvSport =  (TextView) convertView.findViewById(R.id.tv_sport);
		tvSport.setText(sportBean.sportsName);
		return convertView;
	}

}
