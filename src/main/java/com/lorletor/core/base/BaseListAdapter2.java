package com.lorletor.core.base;

import android.content.Context;

import java.util.List;

/**
 * 与 {@link DeepBAdapter} 相同: newView 创建视图, bindView 绑定数据
 */
public abstract class BaseListAdapter2<T> extends DeepBAdapter<T> {

    public BaseListAdapter2(List<T> datas, Context context) {
        super(datas, context);
    }
}
