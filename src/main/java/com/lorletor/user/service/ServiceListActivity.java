/*
 * Shows the services of one product type in a fragment, and lets the user narrow the list by
 * hospital and then by department through dropdown popups. Tapping a filter header sends a
 * ServiceApi request. Its success callback parses the JSON list, puts a "-1" entry at the front
 * that means no restriction, and opens a popup under the title bar. Picking a row updates
 * selectedHospital or selectedDepartment and the header labels, then reloadFragment rebuilds the
 * fragment from the launch extras plus the chosen ids. The head bar's right button opens a
 * filtered search built from the same selections.
 */
package com.lorletor.user.service;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.ViewUtil;
import com.lorletor.user.jujk.famousteam.adapter.DepartmentAdapter;
import com.lorletor.user.jujk.famousteam.adapter.HospitalAdapter;
import com.lorletor.user.jujk.famousteam.model.Department;
import com.lorletor.user.jujk.famousteam.model.Hospital;
import com.lorletor.user.service.fragment.AddValueServiceFragment;
import com.lorletor.user.service.fragment.ServiceListFragment;

import java.util.ArrayList;

public class ServiceListActivity extends BaseActivity {

    /**
     * Read from the launch extras in init and passed to every ServiceApi request and to the
     * filtered search.
     */
    private String productTypeId;
    @ViewId(R.id.ll_team_title)
    private LinearLayout llTitle;
    @ViewId(R.id.rl_alldeps)
    private RelativeLayout         rlDeps;
    @ViewId(R.id.rl_allorgs)
    private RelativeLayout         rlOrgs;
    @ViewId(R.id.tv_alldeps)
    private TextView               tvDeps;
    @ViewId(R.id.tv_allorgs)
    private TextView               tvOrgs;
    @ViewId(R.id.black_bg)
    private View                   blackBg;
    /**
     * The type codes that showDropdown switches on; being final int constants lets them serve as
     * case labels there.
     */
    private final int hospitalType   = 1;//医院筛选
    private final int departmentType = 3;//科室

    /**
     * Null means no filter at that level; the click handlers turn a pick of the "-1" entry back
     * into null.
     */
    private Hospital               selectedHospital              = null;
    private Department             selectedDepartment            = null;
    /**
     * Filled by loadHospitals with the "no restriction" entry at index 0; the popup adapter and
     * its click handler use this same list, so a clicked position indexes it directly.
     */
    private ArrayList<Hospital>   hospitals                     = null;            //医院列表
    private ArrayList<Department> departments                   = null;                //科室列表
    /**
     * Created once in init and reused for every request of that kind.
     */
    private ResponseCallback      hospitalCallback;                //医院请求回调
    private ResponseCallback        departmentCallback;                //科室请求

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        // Extras are read without a null check, so the launching intent must carry a bundle.
        String categoryName = getIntent().getExtras().getString("categoryName");
        productTypeId = getIntent().getExtras().getString("productTypeId");
        if (TextUtils.isEmpty(categoryName)) {
            viewHeadBar.setTitle(getString(R.string.title_service));
        } else {
            viewHeadBar.setTitle(categoryName);
        }
        viewHeadBar.setRightImageView(R.drawable.icon_search);

        // The same extras become the fragment's arguments, so their keys (such as classify) pick
        // and configure the fragment.
        Bundle bundle = getIntent().getExtras();
        showFragment(bundle);

        rlOrgs.setOnClickListener(this);
        rlDeps.setOnClickListener(this);

        // Only a "SUCCESS" code leads to parsing; other codes and failures do nothing, so no popup
        // appears.
        hospitalCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String code, String message) {
                if ("SUCCESS".equals(code)) {
                    loadHospitals(data);
                }
            }

            @Override
            public void OnFail(String code, String message) {

            }
        };

        departmentCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String code, String message) {
                if ("SUCCESS".equals(code)) {
                    loadDepartments(data);
                }
            }

            @Override
            public void OnFail(String code, String message) {

            }
        };
    }

    @NonNull
    private void showFragment(Bundle bundle) {
        // A missing or empty "classify" gives the plain service list; otherwise the add-value
        // fragment is used and its title replaces the category title set in init. Both go into
        // R.id.fl_teams, so each call replaces the fragment shown before.
        if (TextUtils.isEmpty(bundle.getString("classify"))) {
            ServiceListFragment fragment = new ServiceListFragment();
            fragment.setArguments(bundle);
            replaceShow(fragment, R.id.fl_teams);
        } else {
            AddValueServiceFragment fragment = new AddValueServiceFragment();
            fragment.setArguments(bundle);
            replaceShow(fragment, R.id.fl_teams);

            viewHeadBar.setTitle(getString(R.string.title_addValueService));
        }
    }

    @Override
    protected void onClickRight() {
        // Only real ids reach the search: no hospital or the "-1" entry sends (null, null);
        // hospital "12" with no department sends ("12", null); a department id is sent only
        // together with a hospital id.
        if (selectedHospital == null || "-1".equals(selectedHospital.orgId)) {
            Navigator.openSearchServiceFiltered(thisContext, null, null, productTypeId);
        } else if (selectedDepartment == null || "-1".equals(selectedDepartment.depId)) {
            Navigator.openSearchServiceFiltered(thisContext, selectedHospital.orgId, null, productTypeId);
        } else {
            Navigator.openSearchServiceFiltered(thisContext, selectedHospital.orgId, selectedDepartment.depId,
                    productTypeId);
        }
        ActionStats.collectEvent("1", "");
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_famousteam;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_allorgs:
                // The hospital list is fetched again on each tap; the popup opens only once the
                // callback has the data.
                ServiceApi.getIsProviderOrg(hospitalCallback, productTypeId);
                break;
            case R.id.rl_alldeps:
                // With no hospital yet, this click only tries to recover a checked one from the
                // last list and shows a toast; no department request is sent until a later click.
                if (selectedHospital == null) {
                    selectedHospital = findCheckedHospital();
                    ToastUtil.show("");
                    break;
                }
                ServiceApi.getIsProviderDep(departmentCallback, selectedHospital.orgId,
                        productTypeId);
                break;
            default:
                break;
        }
    }

    /**
     * 重新加载fragment
     */
    private void reloadFragment() {
        // The chosen ids are added on top of the launch extras, so the fragment still gets
        // productTypeId and classify. A department id is added only next to a hospital id.
        if (selectedHospital == null) {
            showFragment(getIntent().getExtras());
        } else if (selectedDepartment == null) {
            Bundle bundle = getIntent().getExtras();
            bundle.putString("orgId", selectedHospital.orgId);
            showFragment(bundle);
        } else {
            Bundle bundle = getIntent().getExtras();
            bundle.putString("orgId", selectedHospital.orgId);
            bundle.putString("", selectedDepartment.depId);
            showFragment(bundle);
        }
    }

    /**
     * 加载科室
     */
    private void loadDepartments(String data) {
        try {
            // 科室
            departments = JsonUtil.fromJson(data,
                    new TypeReference<ArrayList<Department>>() {
                    });
            // An empty list opens no popup. Parse errors are printed and swallowed, leaving
            // departments as it was.
            if (departments != null && departments.size() > 0) {
                Department department = new Department();
                department.depName = "";
                department.depId = "-1";
                departments.add(0, department);
                showDropdown(llTitle, departmentType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载医院
     */
    private void loadHospitals(String data) {
        try {
            // 医院
            hospitals = JsonUtil.fromJson(data,
                    new TypeReference<ArrayList<Hospital>>() {
                    });
            // Same as for departments: the leading "-1" entry stands for all hospitals, and an
            // empty result opens no popup.
            if (hospitals != null && hospitals.size() > 0) {
                Hospital hospital = new Hospital();
                hospital.orgShortName = "";
                hospital.orgId = "-1";
                hospitals.add(0, hospital);
                showDropdown(llTitle, hospitalType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找选中的医院
     */
    private Hospital findCheckedHospital() {
        Hospital selectHospital = null;
        try {
            // Returns the first checked hospital that is not the "-1" entry. If hospitals was
            // never loaded, the loop throws, the exception is caught, and null is returned.
            for (Hospital org : hospitals) {
                if (org.isCheck && !"-1".equals(org.orgId)) {
                    selectHospital = org;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectHospital;
    }

    /**
     * 医院科室列表
     *
     * @param v    放置列表所在的布局
     * @param type 1 医院，3 科室
     */
    private void showDropdown(LinearLayout v, int type) {
        // The popup width matches the anchor layout and it is created focusable; its content is
        // one ListView over the shared hospitals or departments list.
        ListView lv = new ListView(thisContext);
        lv.setDividerHeight(2);
        lv.setDivider(this.getResources().getDrawable(R.color.line_light));
        final PopupWindow popupWindow = new PopupWindow(lv, v.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        switch (type) {
            case hospitalType:
                final HospitalAdapter hospitalAdapter = new HospitalAdapter(hospitals, thisContext);
                lv.setAdapter(hospitalAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedHospital = hospitals.get(position);
                        String orgName = selectedHospital.orgShortName;
                        // Falls back to the full name when the short name is empty.
                        if (TextUtils.isEmpty(orgName)) {
                            orgName = selectedHospital.orgName;
                        }
                        // Any hospital pick clears the department and its label, because the
                        // department list belongs to the hospital picked before.
                        selectedDepartment = null;
                        tvDeps.setText("");
                        // The label keeps at most 7 characters; a 10-character name shows
                        // characters 0 to 6.
                        if (orgName.length() > 7) {
                            tvOrgs.setText(orgName.substring(0, 7));
                        } else {
                            tvOrgs.setText(orgName);
                        }
                        // Toggles the tapped row and clears all others, so at most one row stays
                        // checked. Tapping the checked row again unchecks it, but selectedHospital
                        // still points to it.
                        for (int i = 0; i < hospitals.size(); i++) { //将所有的都设置为不选择，然后把当前点击的设置为相反
                            if (i == position) {
                                selectedHospital.isCheck = !selectedHospital.isCheck;
                            } else {
                                hospitals.get(i).isCheck = false;
                            }
                        }
                        // The "-1" entry means all hospitals, so both filters go back to null.
                        if ("-1".equals(selectedHospital.orgId)) {
                            selectedHospital = null;
                            selectedDepartment = null;
                        } else {
                            //点击了具体某一个医院
                            selectedDepartment = null;
                        }
                        // The fragment is rebuilt with the new filters before the popup closes.
                        reloadFragment();
                        blackBg.setVisibility(View.GONE);
                        popupWindow.dismiss();
                    }
                });
                break;
            case departmentType:
                // Mirrors the hospital branch, except the label is not shortened and picking the
                // "-1" entry clears only the department; the hospital filter stays.
                final DepartmentAdapter departmentAdapter = new DepartmentAdapter(departments, thisContext);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedDepartment = departments.get(position);
                        tvDeps.setText(selectedDepartment.depName);
                        for (int i = 0; i < departments.size(); i++) {
                            if (i == position) {
                                selectedDepartment.isCheck = !selectedDepartment.isCheck;
                            } else {
                                departments.get(i).isCheck = false;
                            }
                        }
                        if ("-1".equals(selectedDepartment.depId)) {
                            // 为不限
                            selectedDepartment = null;
                        }
                        reloadFragment();
                        blackBg.setVisibility(View.GONE);
                        popupWindow.dismiss();
                    }
                });
                lv.setAdapter(departmentAdapter);
                break;
        }
        // 设置背景图片
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
                R.color.white));
        popupWindow.setTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Runs however the popup closes (row pick, outside touch, back), so the dimmed background
        // is always hidden again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                blackBg.setVisibility(View.GONE);
            }
        });
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 计算listview控件的全部高度
        int totalHeight = ViewUtil.getListViewHeight(lv);
        // The height is capped at 180dp: a list measuring more scrolls inside 180dp, a shorter one
        // wraps its content.
        if (totalHeight > AppUtils.dpToPx(180)) {
            popupWindow.setHeight(AppUtils.dpToPx(180));
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The dim layer is shown just before the popup is anchored below the title layout.
        blackBg.setVisibility(View.VISIBLE);
        popupWindow.showAsDropDown(v);
    }
}
