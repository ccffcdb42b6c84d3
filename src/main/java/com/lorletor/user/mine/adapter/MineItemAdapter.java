/*
 * Connects the shared recycler adapter to the menu-entry layout and creates a MineHolder for each
 * inflated row; items are maps of integer values that MineHolder binds.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseRVAdapter;

import java.util.List;
import java.util.Map;

public class MineItemAdapter extends BaseRVAdapter<Map<String, Integer>, MineHolder>{

	public MineItemAdapter(Context mContext, List datas) {
		super(mContext, datas);
	}
	
	@Override
	protected MineHolder createHolder(View view) {
		return new MineHolder(view);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_mine;
	}

}
