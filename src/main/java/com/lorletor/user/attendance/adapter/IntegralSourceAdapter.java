/*
 * Lists point sources by name, inflating a plain row layout for each new view and looking up its
 * name text view again on every bind.
 */
package com.lorletor.user.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter2;
import com.lorletor.user.R;
import com.lorletor.user.attendance.pojo.IntegralSource;

import java.util.List;

public class IntegralSourceAdapter extends BaseListAdapter2<IntegralSource> {
    public IntegralSourceAdapter(List<IntegralSource> datas, Context cxt) {
        super(datas, cxt);
    }

    @Override
    protected View newView(int pos, ViewGroup parent) {
        return View.inflate(mContext, R.layout.integralsource_item, null);
    }

    @Override
    protected void bindView(int pos, View convertView, ViewGroup parent) {
        TextView name = (TextView) convertView.findViewById(R.id.integralSourceItem_tvName);
        // getItem comes from the base adapter, and a source with a null name shows empty text.
        IntegralSource source = getItem(pos);
        name.setText(source.sourceName);
    }

}
