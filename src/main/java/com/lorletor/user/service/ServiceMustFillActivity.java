/*
 * Collects the values of a service's required info items before it opens the order screen. The
 * items in serviceDetail.dataNeedMsg are listed. Date items (type "3") are edited in a date
 * dialog, and other items in FillMsgActivity, started for a result with the row position as the
 * request code. Returned values are written into the same list, and the adapter is refreshed. Save
 * checks the required items, then opens the order with the filled serviceDetail and finishes.
 * initData reads serviceDetail, which init loads from the intent, so init must run first.
 */
package com.lorletor.user.service;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.util.DateChangeListener;
import com.lorletor.user.record.util.DateInputDialog;
import com.lorletor.user.service.adapter.NeedMsgAdapter;
import com.lorletor.user.service.model.NeedMsgVo;
import com.lorletor.user.service.model.ServiceDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 必填项
 *
 */

public class ServiceMustFillActivity extends BaseActivity {

    @ViewId(R.id.lv_must_fill)
    private ListView lvMustFill;
    @ViewId(R.id.btn_fill_save)
    private Button   btnSave;

    /**
     * Its dataNeedMsg list is changed in place and later passed to openOrder, so the filled values
     * travel with it.
     */
    private ServiceDetail serviceDetail;
    private String        entrySource;
    private NeedMsgAdapter adapter;

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // With no serviceDetail in the intent, nothing is shown and nothing happens.
        if (serviceDetail != null) {
            if (serviceDetail.dataNeedMsg != null && serviceDetail.dataNeedMsg.size() > 0) {
                adapter = new NeedMsgAdapter(serviceDetail.dataNeedMsg, thisContext);
                lvMustFill.setAdapter(adapter);
                lvMustFill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        if (serviceDetail.dataNeedMsg.get(position).msgItemDataType
                                .equals("3")) {
                            // The dialog starts at today's date, formatted yyyy-MM-dd.
                            String defaultDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            new DateInputDialog(thisContext, defaultDate, 1,
                                    new DateChangeListener() {
                                        @Override
                                        public void onDateSelected(String msgValue) {
                                            // position is final, so the callback writes into the
                                            // row that was tapped.
                                            serviceDetail.dataNeedMsg.get(position).msgValue = msgValue;
                                            adapter.updateDataSet(serviceDetail.dataNeedMsg);
                                        }
                                    }).show();
                        } else {
                            Intent intent = new Intent(thisContext, FillMsgActivity.class);
                            intent.putExtra("msgItemName", serviceDetail.dataNeedMsg.get(position).msgItemName);
                            intent.putExtra("msgValue", serviceDetail.dataNeedMsg.get(position).msgValue);
                            intent.putExtra("msgItemDataType", serviceDetail.dataNeedMsg.get(position).msgItemDataType);
                            intent.putExtra("unitName", serviceDetail.dataNeedMsg.get(position).unitName);
                            // The request code is the row index, which onActivityResult uses to
                            // find the row to update.
                            startActivityForResult(intent, position);
                        }
                    }
                });
            } else {
                // With no items to fill, the screen goes straight to the order and finishes, so
                // Back does not return here.
                Navigator.openOrder(thisContext, serviceDetail, entrySource);
                thisContext.finish();
            }
        }
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(getString(R.string.title_serviceMustFill));
        serviceDetail = (ServiceDetail) getIntent().getSerializableExtra("serviceDetail");
        entrySource = getIntent().getStringExtra("");
        btnSave.setOnClickListener(this);
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_servicemustfill;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fill_save:
                if (isAllRequiredFilled()) {
                    //保存
                    Navigator.openOrder(thisContext, serviceDetail, entrySource);
                    thisContext.finish();
                }
                break;
        }
    }

    /**
     * Stops at the first item marked required ("1") whose value is null or empty, shows a toast
     * and returns false. With required flags ["1","0"] and values [null,"x"], it fails at index 0;
     * optional items never block saving.
     */
    private boolean isAllRequiredFilled() {
        for (int i = 0; i < serviceDetail.dataNeedMsg.size(); i++) {
            NeedMsgVo vo = serviceDetail.dataNeedMsg.get(i);
            if (vo.isRequired.equals("1") && (vo.msgValue == null || vo.msgValue.equals(""))) {
                ToastUtil.show("");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
        // Only result code 0 writes the returned msgValue into the row at index requestCode; any
        // other code leaves the row unchanged.
        switch( resultCode ){
            case 0:
                serviceDetail.dataNeedMsg.get(requestCode).msgValue = data.getStringExtra("msgValue");
                adapter.updateDataSet(serviceDetail.dataNeedMsg);
                break;
            default:
                break;
        }}
}
