/*
 * List adapter that shows each InputProvider's own prebuilt view. bindView does nothing because
 * the icon and label are set when the provider is made.
 */
package com.talbetix.imdemo.helper.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.core.base.BaseListAdapter2;

import java.util.List;

public class ProviderAdapter extends BaseListAdapter2<InputProvider>
{
    public ProviderAdapter(List<InputProvider> datas, Context context)
    {
        super(datas, context);
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent)
    {

    }

    @Override
    protected View newView(int position, ViewGroup parent)
    {
        // Returns the provider's single root view rather than inflating a new one.
        return datas.get(position).getView();
    }
}
