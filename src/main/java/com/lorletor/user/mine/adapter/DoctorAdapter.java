/*
 * Fills a doctor list using BaseListAdapter2's split between creating and binding rows. newView
 * inflates item_doctor and stores a DoctorHolder as the view tag. bindView reads that holder back
 * to set the photo, name, title or department line, and specialty.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter2;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.jujk.famousteam.model.Doctor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 医生列表适配器
 */
public class DoctorAdapter extends BaseListAdapter2<Doctor> {
	
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built by LoaderOption from the same default head drawable that bindView sets when there is
	 * no photo URL.
	 */
	private final DisplayImageOptions displayOptions = LoaderOption.getOptions(R.drawable.icon_doctor_head_80);


	public DoctorAdapter(List<Doctor> datas, Context context) {
		super(datas, context);
	}

	@Override
	protected void bindView(int position, View convertView, ViewGroup parent) {
		// Rows without a view or without a DoctorHolder tag are left untouched.
		if (convertView == null) {
			return;
		}
		DoctorHolder holder = (DoctorHolder) convertView.getTag();
		if (holder == null) {
			return;
		}
		Doctor doctor = getItem(position);
		// An empty or null staffIcon sets the default head directly instead of going through the
		// loader.
		if (!TextUtils.isEmpty(doctor.staffIcon)) {
			imageLoader.displayImage(doctor.staffIcon, holder.iconView, displayOptions);
		} else {
			holder.iconView.setImageResource(R.drawable.icon_doctor_head_80);
		}
		holder.nameView.setText(doctor.staffName);
		// gootAt is parsed as HTML, with null treated as empty. Concatenating the result into a
		// String keeps only its plain text.
		holder.goodAtView.setText("擅长：" + Html.fromHtml(doctor.gootAt == null ? "" : doctor.gootAt));
		// Made visible first so a recycled row hidden for an earlier doctor shows again.
		holder.typeView.setVisibility(View.VISIBLE);
		// With both values set, type "A" and department "B" give "（A/B）". Only one of them shows
		// that value alone, and neither hides the view.
		if (TextUtils.isEmpty(doctor.staffTypeName)) {
			if (!TextUtils.isEmpty(doctor.depName)) {
				holder.typeView.setText(doctor.depName);
			} else {
				holder.typeView.setVisibility(View.GONE);
			}
		} else {
			if (!TextUtils.isEmpty(doctor.depName)) {
				holder.typeView.setText("（" + doctor.staffTypeName + "/" + doctor.depName + "）");
			} else {
				holder.typeView.setText(doctor.staffTypeName);
			}
		}
	}

	@Override
	protected View newView(int position, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_doctor, null);
		DoctorHolder holder = new DoctorHolder();
		holder.goodAtView = (TextView) view.findViewById(R.id.tv_doctorGoodAt);
		holder.nameView = (TextView) view.findViewById(R.id.tv_doctorName);
		holder.typeView = (TextView) view.findViewById(R.id.tv_doctorType);
		holder.iconView = (ImageView) view.findViewById(R.id.iv_doctorIcon);
		view.setTag(holder);
		return view;
	}

	class DoctorHolder {
		public TextView nameView;
		public TextView typeView;
		public TextView goodAtView;
		public ImageView iconView;
	}

}
