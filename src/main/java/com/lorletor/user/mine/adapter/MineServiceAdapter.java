/*
 * Supplies item_mine_service as the item layout and a ServiceItemHolder for each item view to the
 * shared list adapter base. ServicesAdapter uses it for a four-column grid of a service's detail
 * entries, where selecting an entry opens the sub-service detail.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;
import com.lorletor.user.helper.BaseViewHolder;

import java.util.List;

public class MineServiceAdapter extends BaseListAdapter {

	public MineServiceAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_mine_service;
	}

	@Override
	protected BaseViewHolder createViewHolder(View view) {
		return createHolder(view);
	}

	protected ServiceItemHolder createHolder(View view) {
		return new ServiceItemHolder(view);
	}

}
