/*
 * Adapts a list of ServiceCategory for BaseListAdapter by supplying the item_servicecategory row
 * layout and a CategoryViewHolder for each inflated row; the list and context go unchanged to the
 * base class.
 */
package com.lorletor.user.service.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;
import com.lorletor.user.service.model.ServiceCategory;

import java.util.List;

public class ServiceCategoryAdapter extends BaseListAdapter {

	@Override
	protected CategoryViewHolder newHolder(View view) {
		return new CategoryViewHolder(view);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_servicecategory;
	}

	public ServiceCategoryAdapter(Context context, List<ServiceCategory> data) {
		super(context, data);
	}
}
