/*
 * Lists doctors in item_appoint_doctor rows, each backed by a DoctorBuyHolder, and relays buy
 * clicks to an optional listener by the doctor's staffId.
 */
package com.lorletor.user.appoint.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseListAdapter;

import java.util.List;

public class DoctorSelectAdapter extends BaseListAdapter {
    private OnBuyClickListener listener;
    public DoctorSelectAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_appoint_doctor;
    }

    @Override
    protected DoctorBuyHolder newHolder(View itemView) {
        // Hands over the current listener. setOnBuyClickListener must run before rows are created,
        // or holders built earlier keep the old value.
        return new DoctorBuyHolder(itemView, listener);
    }

    public void setOnBuyClickListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    public interface OnBuyClickListener {
        void onBuyClick(String staffId);
    }
}
