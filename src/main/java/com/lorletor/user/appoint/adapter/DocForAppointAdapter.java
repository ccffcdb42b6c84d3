/*
 * Binds DoctorForAppointBean entries to item_doc_appoint rows through BaseRVAdapter, which takes
 * the layout id from getLayoutId and builds each row's DocHolder through createHolder.
 */
package com.lorletor.user.appoint.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.appoint.bean.DoctorForAppointBean;
import com.lorletor.user.base.BaseRVAdapter;

import java.util.List;

public class DocForAppointAdapter extends
        BaseRVAdapter<DoctorForAppointBean, DocHolder> {

    public DocForAppointAdapter(Context mContext,
                                List<DoctorForAppointBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected DocHolder createHolder(View view) {
        // The holder needs only the row view, because each row's selection state comes from the
        // bean's isChecked flag.
        return new DocHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_doc_appoint;
    }
}
