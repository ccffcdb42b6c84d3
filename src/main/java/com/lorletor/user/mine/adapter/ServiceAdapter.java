/*
 * Connects BaseRVAdapter to the item_mine_service layout and to ServiceHolder, which fills one
 * grid cell for each PatientServerDet of a service.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseRVAdapter;
import com.lorletor.user.service.model.PatientServerDet;

import java.util.List;

public class ServiceAdapter extends BaseRVAdapter<PatientServerDet, ServiceHolder> {

	public ServiceAdapter(Context mContext, List<PatientServerDet> datas) {
		super(mContext, datas);
	}

	@Override
	protected ServiceHolder createHolder(View view) {
		return new ServiceHolder(view);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_mine_service;
	}

}
