/*
 * Supplies RecyclerView rows for a raw, untyped list. Each row is inflated from getLayoutId() and
 * wrapped by createViewHolder(). By default these defer to getItemLayoutId() and newHolder(), so a
 * subclass overrides one method of each pair. On binding, the holder receives the item at its
 * position. A click on a row reports the holder's current position to the listener, if one is set.
 * setData swaps the whole list and redraws every row.
 */
package com.lorletor.user.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.user.helper.BaseViewHolder;
import com.lorletor.user.helper.SelectionListener;

import java.util.List;

/**
 * RecyclerView 列表适配器：每行用 getLayoutId() 的布局，由 createViewHolder() 给出的 BaseViewHolder 绑定，
 * 点击一行时通知 SelectionListener
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    /**
     * May be null, which shows no rows. Items reach the holder's bind as plain Object values.
     */
    protected List list;
    private SelectionListener selectionListener;

    public BaseListAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    protected int getLayoutId() {
        return getItemLayoutId();
    }

    /**
     * Returns 0 unless overridden, so a subclass must give a real layout id before any row is
     * created.
     */
    protected int getItemLayoutId() {
        return 0;
    }

    protected BaseViewHolder createViewHolder(View itemView) {
        return newHolder(itemView);
    }

    /**
     * Returns null unless overridden, and onCreateViewHolder returns whatever this gives.
     */
    protected BaseViewHolder newHolder(View itemView) {
        return null;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.bind(list.get(position));
        // A fresh listener is set on every bind, so a recycled row never keeps the listener from
        // its earlier item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    // Read at click time rather than captured from the bind position, so inserts
                    // and removals since binding are reflected; it is RecyclerView.NO_POSITION
                    // (-1) once the holder has left the adapter.
                    selectionListener.onSelect(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setSelectionListener(SelectionListener listener) {
        // The listener is read on each click, so setting or clearing it affects rows that are
        // already bound.
        selectionListener = listener;
    }

    /**
     * 换成新的数据并刷新列表
     */
    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
