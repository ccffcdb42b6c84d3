/*
 * RecyclerView holder base that passes itself and its item view to Injector.inject when it is
 * built, then receives each bound item through setData.
 */
package com.lorletor.user.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.Injector;

public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            Injector.inject(this, itemView);
        }
    }

    public abstract void setData(T t);
}
