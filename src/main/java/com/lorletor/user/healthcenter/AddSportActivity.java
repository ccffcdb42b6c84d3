/*
 * Records one exercise entry for today. initData loads the sport types into the list, and tapping
 * a row sets selectedSport and shows its name. The save button checks the selection and the
 * minutes, then sends them with the user id and today's date. The screen closes on success; a
 * failed load leaves the list empty and shows the server message or a network error.
 */
package com.lorletor.user.healthcenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.healthcenter.adapter.AllSportsAdapter;
import com.lorletor.user.healthcenter.bean.SportBean;

import java.util.ArrayList;

/**
 * 记运动：从运动种类中选一项，填写分钟数，记为当天的运动
 */
public class AddSportActivity extends BaseActivity {

    @ViewId(R.id.tv_sport_date)
    private TextView tv_sport_date;
    @ViewId(R.id.lv_sports)
    private ListView lv_sports;
    @ViewId(R.id.tv_selected_sport)
    private TextView tv_selected_sport;
    @ViewId(R.id.et_sport_times)
    private EditText et_sport_times;
    @ViewId(R.id.btn_save)
    private Button btn_save;

    /**
     * Today's date as yyyy-MM-dd, fixed when the screen opens, so a record saved after midnight
     * still carries the opening day.
     */
    private String date;
    /**
     * Backs the list positions. It is replaced as a whole when the types arrive, and the adapter
     * is built on that same list, so a tapped position indexes what is shown.
     */
    private ArrayList<SportBean> sports = new ArrayList<>();
    private SportBean selectedSport;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_add_sport;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(R.string.add_sport_title);
        date = DateUtils3.formatNow("yyyy-MM-dd");
        tv_sport_date.setText(date);
        btn_save.setOnClickListener(this);
        lv_sports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectedSport stays null until a row is tapped, and saveSport refuses to send
                // while it is null.
                selectedSport = sports.get(position);
                tv_selected_sport.setText(selectedSport.sportsName);
            }
        });
    }

    @Override
    protected void initData() {
        HealthPlanApi.getSportsType(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                // A non-SUCCESS flag is treated like a null parse result. Both show desc if
                // present, otherwise the generic network error, and keep the previous list.
                ArrayList<SportBean> list = "SUCCESS".equals(flag) ? JsonUtil.fromJson(result, new TypeReference<ArrayList<SportBean>>() {
                }) : null;
                if (list == null) {
                    ToastUtil.show(TextUtils.isEmpty(desc) ? getString(R.string.net_error) : desc);
                    return;
                }
                sports = list;
                lv_sports.setAdapter(new AllSportsAdapter(sports, thisContext));
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            saveSport();
        }
    }

    private void saveSport() {
        if (selectedSport == null) {
            ToastUtil.show(getString(R.string.add_sport_choose));
            return;
        }
        String times = et_sport_times.getText().toString().trim();
        // Minutes must be 1 to 4 digits with no leading zero, that is 1 to 9999. For example, "30"
        // passes, while "0", "030" and "10000" are rejected.
        if (!times.matches("[1-9]\\d{0,3}")) {
            ToastUtil.show(getString(R.string.add_sport_input_times));
            return;
        }
        HealthPlanApi.addUserSportsRecord(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                if ("SUCCESS".equals(flag)) {
                    ToastUtil.show(getString(R.string.save_success));
                    // The screen closes only after the server confirms the record; on a
                    // non-SUCCESS flag the input stays for another try.
                    finish();
                } else {
                    ToastUtil.show(TextUtils.isEmpty(desc) ? getString(R.string.net_error) : desc);
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, userId, selectedSport.sportsTypeId, times, date);
    }
}
