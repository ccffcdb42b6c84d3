/*
 * Generic adapter in which a subclass supplies only the layout id and a holder factory. Each row
 * is inflated without being attached to its parent, wrapped by createHolder(), and handed the item
 * at its position through setData(). A null data list shows no rows.
 */
package com.lorletor.user.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.user.helper.ViewHolder;

import java.util.List;

/**
 * RecyclerView 适配器：每行用 getLayoutId() 的布局，由 createHolder() 给出的 ViewHolder 显示数据
 */
public abstract class BaseRVAdapter<T, VH extends ViewHolder<T>> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected List<T> datas;

    public BaseRVAdapter(Context mContext, List<T> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    protected abstract int getLayoutId();

    protected abstract VH createHolder(View view);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // datas must still hold at least as many items as getItemCount last reported, or get()
        // throws.
        holder.setData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
