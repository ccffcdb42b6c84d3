/*
 * Feeds a list of maps to a recycler list; each row is inflated from item_jujk and filled by a
 * JuJKItemHolder that receives this adapter's context.
 */
package com.lorletor.user.jujk.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseRVAdapter;

import java.util.List;
import java.util.Map;

public class JuJKItemAdapter extends BaseRVAdapter<Map<String,Integer>,JuJKItemHolder> {

    public JuJKItemAdapter(Context mContext, List datas) {
        super(mContext, datas);
    }

    @Override
    protected JuJKItemHolder createHolder(View view) {
        return new JuJKItemHolder(view,mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_jujk;
    }
}
