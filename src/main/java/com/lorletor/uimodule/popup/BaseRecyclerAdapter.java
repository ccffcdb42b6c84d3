/*
 * Generic RecyclerView adapter that holds a list of items and leaves layout choice, holder
 * creation and binding to subclasses. onCreateViewHolder inflates the layout for the view type and
 * passes it to createViewHolder. onBindViewHolder hands the item at that position to bindItem.
 * Every list change made through these methods ends with notifyDataSetChanged, so all rows rebind.
 */
package com.lorletor.uimodule.popup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T>                data;
    protected OnItemClickListener    clickListener;
    protected OnItemLongClickListener longClickListener;

    public BaseRecyclerAdapter(List<T> data) {
        // The given list is kept by reference, not copied, so appendData and addItem later change
        // the caller's list too.
        if(data == null) this.data = new ArrayList<>();
        else this.data = data;
    }

    public void setData(List<T> data) {
        // A null list is ignored and the current data stays, unlike replaceData.
        if(data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    public void replaceData(List<T> data) {
        // Null and empty input both leave a fresh empty list, which clears the adapter.
        if(data != null && data.size() >= 1) {
            this.data = data;
        } else {
            this.data = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void appendData(List<T> data) {
        if(data != null) {
            if(this.data==null) {
                this.data = new ArrayList<>();
            }
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void addItem(T t) {
        // Null items are skipped without notifying.
        if(t != null){
            if(this.data == null) {
                this.data = new ArrayList<>();
            }
            this.data.add(t);
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        if(this.data == null) {
            this.data = new ArrayList<>();
        }
        // Returns the live list; changes made through it are not shown until a notify call.
        return this.data;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent is
        // still passed so the layout params are built for it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItem(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void bindItem(VH holder, T t, int position) {

    }

    /** getItemLayoutId*/
    public abstract int getItemLayoutId(int viewType);

    /** createViewHolder*/
    public abstract VH createViewHolder(View itemView, int viewType);

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**  ItemClick */
    public interface OnItemClickListener<T> {
        public void onItemClick(T t, int position);
    }

    /** ItemLongClick */
    public interface OnItemLongClickListener<T> {
        public void onItemLongClick(T t, int position);
    }
}
