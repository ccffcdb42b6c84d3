/*
 * Adapter over InputProvider items whose rows are the providers' own prebuilt views: newView
 * returns that view, and bindView does nothing because each provider fills its view in its own
 * constructor.
 */
package com.talbetix.imdemo.msgsend.expand;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.core.base.DeepBAdapter;

import java.util.List;

public class InputAdapter extends DeepBAdapter<InputProvider> {


    public InputAdapter(List<InputProvider> datas, Context context) {
        super(datas, context);
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        return datas.get(position).getContentView();
    }

    @Override
    protected void bindView(int position, View convertView, ViewGroup parent) {
    }


}
