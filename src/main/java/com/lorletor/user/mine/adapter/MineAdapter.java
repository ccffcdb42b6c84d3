/*
 * Supplies item_mine as the item layout to the shared list adapter base and returns a
 * MineItemHolder for each item view. createViewHolder forwards to createHolder, so a subclass can
 * change the holder by overriding that one method.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;
import com.lorletor.user.helper.BaseViewHolder;

import java.util.List;

public class MineAdapter extends BaseListAdapter {

	public MineAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_mine;
	}

	@Override
	protected BaseViewHolder createViewHolder(View view) {
		return createHolder(view);
	}

	protected MineItemHolder createHolder(View view) {
		return new MineItemHolder(view);
	}
}
