/*
 * Lists the doctors the user has booked with before, loaded through findUserAppointedStaffList and
 * shown with DoctorSelectAdapter, and offers ways to buy an appointment service.
 * ApplyAppointActivity shows this fragment when its own list of doctors is empty. The adapter is
 * built only after the response parses. A row's buy action opens that staff member's service mall,
 * and the fragment's button opens the general doctor service mall.
 */
package com.lorletor.user.appoint;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.appoint.adapter.DoctorSelectAdapter;
import com.lorletor.user.appoint.bean.DoctorForAppointBean;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SimpleResponseCallback;

import java.util.ArrayList;

/**
 * 我的约诊医生Fragment
 *
 */
public class NoDoctorFragment extends BaseFragment {
    @ViewId(R.id.fragmentNoDoctor_btnAppointService)
    private Button btnService;
    @ViewId(R.id.fragmentNoDoctor_rvDoctors)
    private RecyclerView rvDoctors;
    private ArrayList<DoctorForAppointBean> doctors;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appoint_nodoctor;
    }

    @Override
    protected void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDoctors.setLayoutManager(layoutManager);
        // The fragment itself is the listener, so taps go to onClick below.
        btnService.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        HealthApi.findUserAppointedStaffList(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String obj, String result, String msg) {
                // Only the success path is handled here, so on failure the list stays empty.
                doctors = JsonUtil.fromJson(obj,new TypeReference<ArrayList<DoctorForAppointBean>>(){});
                setupDoctorList();
            }
        },userId);
    }

    private void setupDoctorList(){
        // A new adapter is built on each call and attached to the view.
        DoctorSelectAdapter adapter = new DoctorSelectAdapter(context,doctors);
        adapter.setOnBuyClickListener(new DoctorSelectAdapter.OnBuyClickListener() {
            @Override
            public void onBuyClick(String staffId) {
                // Passes the staffId from the tapped row together with the fragment's userId.
                Navigator.openStaffServiceMall(context,staffId,userId);
            }
        });
        rvDoctors.setAdapter(adapter);
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragmentNoDoctor_btnAppointService:
                Navigator.openDoctorServiceMall(getActivity());
                break;
        }
    }
}
