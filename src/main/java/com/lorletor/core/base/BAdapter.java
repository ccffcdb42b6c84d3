package com.lorletor.core.base;

import android.content.Context;

import java.util.List;

/**
 * 列表适配器基类, 与 {@link BaseListAdapter} 相同, 另以 context 名称持有上下文
 */
public abstract class BAdapter<T> extends BaseListAdapter<T> {

    protected Context context;

    public BAdapter(List<T> datas, Context context) {
        super(datas, context);
        this.context = context;
    }
}
