/*
 * Generic RecyclerView holder that passes each non-null item view to Injector.inject in its
 * constructor and leaves binding one T item to subclasses through bind.
 */
package com.lorletor.user.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.Injector;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);

        if (view != null) Injector.inject(this, view);
    }

    public abstract void bind(T t);
}
