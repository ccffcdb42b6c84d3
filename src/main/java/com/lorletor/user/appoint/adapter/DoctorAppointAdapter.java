/*
 * Binds a list to item_doc_appoint rows through BaseListAdapter. It supplies only the row layout
 * id and a factory that makes one DoctorAppointHolder per row view.
 */
package com.lorletor.user.appoint.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;

import java.util.List;

public class DoctorAppointAdapter extends BaseListAdapter {
    public DoctorAppointAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_doc_appoint;
    }

    @Override
    protected DoctorAppointHolder newHolder(View itemView) {
        return new DoctorAppointHolder(itemView);
    }
}
