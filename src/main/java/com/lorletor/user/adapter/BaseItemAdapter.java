/*
 * Base RecyclerView adapter that sends onBindViewHolder to an overridable bindItem hook. As
 * written it creates no holders and reports no items, so subclasses supply the holder, the count
 * and the binding.
 */
package com.lorletor.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class BaseItemAdapter extends RecyclerView.Adapter<BaseItemAdapter.BaseItemHolder> {

    @Override
    public void onBindViewHolder(BaseItemHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(BaseItemHolder holder, int position) {

    }

    @Override
    public BaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns no holder. Because getItemCount is 0, RecyclerView never calls this unless a
        // subclass raises the count.
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class BaseItemHolder extends RecyclerView.ViewHolder {

        public BaseItemHolder(View itemView) {
            super(itemView);
        }
    }
}
