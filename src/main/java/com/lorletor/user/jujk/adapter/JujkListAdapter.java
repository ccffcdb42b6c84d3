/*
 * Supplies rows for a list built on BaseListAdapter: every row is inflated from item_jujk and
 * wrapped in a JujkItemViewHolder that is given the adapter's context.
 */
package com.lorletor.user.jujk.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;
import com.lorletor.user.helper.BaseViewHolder;

import java.util.List;

/**
 * @classname JujkListAdapter
 * @description 列表适配器
 **/

public class JujkListAdapter extends BaseListAdapter
{

    @Override
    protected BaseViewHolder createViewHolder( View v )
    {
        // Delegates to newViewHolder, which returns the concrete JujkItemViewHolder type.
        return newViewHolder( v );
    }

    public JujkListAdapter( Context context , List list )
    {
        super( context , list );
    }

    protected JujkItemViewHolder newViewHolder( View v )
    {
        return new JujkItemViewHolder( v , context );
    }

    @Override
    protected int getItemLayoutId()
    {
        return R.layout.item_jujk;
    }

}
