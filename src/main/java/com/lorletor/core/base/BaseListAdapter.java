/*
 * Holds the list behind a ListView adapter and answers count, item and id from it, leaving getView
 * to subclasses. updateDataSet swaps the list and triggers a redraw.
 */
package com.lorletor.core.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类, 子类实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> datas;

    public BaseListAdapter(List<T> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
    }

    /**
     * 换成新的数据并刷新列表
     */
    public void updateDataSet(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard and relies on positions staying
        // below the count.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items shift.
        return position;
    }
}
