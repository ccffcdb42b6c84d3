/*
 * Splits getView into two steps: creating a row, which happens only when the ListView offers no
 * recycled view, and binding data, which happens on every call.
 */
package com.lorletor.core.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器基类: 没有可复用的视图时由 newView 创建, 再由 bindView 绑定数据
 */
public abstract class DeepBAdapter<T> extends BAdapter<T> {

    public DeepBAdapter(List<T> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(position, parent);
        }
        // bindView must set every view property that varies by item, because a recycled row still
        // shows the previous item's values.
        bindView(position, convertView, parent);
        return convertView;
    }

    protected abstract View newView(int position, ViewGroup parent);

    protected abstract void bindView(int position, View convertView, ViewGroup parent);
}
