/*
 * Shows one health-plan category fragment at a time in the fl_plan container. The first category
 * comes from the "type" intent extra, and later ones come from the tabs of the rg_label radio
 * group. init reads the extras, checks the matching tab and installs its fragment, and only then
 * attaches the tab listener, which builds and swaps in a fresh fragment on each tab change. The
 * medicine and sport fragments get the resolved date as an argument, and the life fragment gets
 * userId. loadHealthClasses is a separate entry point that fetches health classes for a plan type
 * and fills a ListView supplied by the caller.
 */
package com.lorletor.user.healthcenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.adapter.HealthClassAdapter;
import com.lorletor.user.healthcenter.fragment.AllFragment;
import com.lorletor.user.healthcenter.fragment.FlupPlanFragment;
import com.lorletor.user.healthcenter.fragment.LiveFragment;
import com.lorletor.user.healthcenter.fragment.MedicineFragment;
import com.lorletor.user.healthcenter.fragment.MonitorFragment;
import com.lorletor.user.healthcenter.fragment.MoodFragment;
import com.lorletor.user.healthcenter.fragment.NutritionFragment;
import com.lorletor.user.healthcenter.fragment.SportFragment;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.healthclass.bean.HealthClassBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends BaseActivity {

    /**
     * Fragment last put into fl_plan; each tab change replaces it with a new instance instead of
     * reusing an earlier one.
     */
    private Fragment currentFragment;
    /**
     * Starting tab from the intent: 0 all, 1 medicine, 2 nutrition, 3 sport, 4 mood, 5 life, 6
     * monitor, 7 follow-up.
     */
    private int type;
    /**
     * Day passed to the medicine and sport fragments as yyyy-MM-dd; it is resolved once in init
     * and reused by every later tab switch.
     */
    private String date;

    @ViewId(value = R.id.rg_label)
    private RadioGroup rg_label;


    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_plan;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("健康计划");
        // A missing extra gives 0, so a plain launch opens the all tab.
        type = getIntent().getIntExtra("type", 0);
        date = getIntent().getStringExtra("date");
        // An absent or empty extra falls back to today's date in the same yyyy-MM-dd form the
        // fragments receive.
        if (date == null || date.equals("")) {
            date = DateUtils3.formatNow("yyyy-MM-dd");
        }

        // Any type outside 0 to 7 leaves no tab checked and puts no fragment in fl_plan. These
        // check calls run before the listener below is attached, so they do not trigger a second
        // fragment build for the same tab.
        switch (type) {
            case 0:
                rg_label.check(R.id.rb_pandect);
                currentFragment = new AllFragment();
                fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                break;
            case 1:
                rg_label.check(R.id.rb_medicine);
                currentFragment = new MedicineFragment();
                Bundle bundle = new Bundle();
                bundle.putString("date", date);
                // isWrite is always true when the medicine fragment is opened from this screen,
                // both here and in the tab listener.
                bundle.putBoolean("isWrite", true);
                currentFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                break;
            case 2:
                rg_label.check(R.id.rb_nutrition);
                currentFragment = new NutritionFragment();
                fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                break;
            case 3:
                rg_label.check(R.id.rb_sport);
                currentFragment = new SportFragment();
                Bundle sportBundle = new Bundle();
                sportBundle.putString("date", date);
                currentFragment.setArguments(sportBundle);
                fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                break;
            case 4:
                rg_label.check(R.id.rb_mentality);
                currentFragment = new MoodFragment();
                fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                break;
            case 5:
                rg_label.check(R.id.rb_life);
                currentFragment = new LiveFragment();
                Bundle liveBundle = new Bundle();
                // The inherited userId is the only argument the life fragment receives.
                liveBundle.putString("userId", userId);
                currentFragment.setArguments(liveBundle);
                fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                break;
            case 6:
                rg_label.check(R.id.rb_test);
                currentFragment = new MonitorFragment();
                // Monitor and follow-up go through replaceShow instead of a direct replace
                // transaction, in this switch and in the listener alike.
                replaceShow(currentFragment , R.id.fl_plan);
                break;
            case 7:
                rg_label.check(R.id.rb_follow_up);
                currentFragment = new FlupPlanFragment();
                replaceShow(currentFragment , R.id.fl_plan);
                break;

        }

        // Each later tab change builds a new fragment with the same arguments as the matching
        // start case, so the two switches must be kept in step when a tab or its arguments change.
        rg_label.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pandect://全部
                        currentFragment = new AllFragment();
                        fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                        break;
                    case R.id.rb_medicine://用药
                        currentFragment = new MedicineFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("date", date);
                        bundle.putBoolean("isWrite", true);
                        currentFragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                        break;
                    case R.id.rb_nutrition://营养
                        currentFragment = new NutritionFragment();
                        fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                        break;
                    case R.id.rb_sport://运动
                        currentFragment = new SportFragment();
                        Bundle sportBundle = new Bundle();
                        sportBundle.putString("date", date);
                        currentFragment.setArguments(sportBundle);
                        fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                        break;
                    case R.id.rb_mentality://心情
                        currentFragment = new MoodFragment();
                        fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                        break;
                    case R.id.rb_life://生活
                        currentFragment = new LiveFragment();
                        Bundle liveBundle = new Bundle();
                        liveBundle.putString("userId", userId);
                        currentFragment.setArguments(liveBundle);
                        fragmentManager.beginTransaction().replace(R.id.fl_plan, currentFragment).commit();
                        break;
                    case R.id.rb_test://监测
                        currentFragment = new MonitorFragment();
                        replaceShow(currentFragment , R.id.fl_plan);
                        break;
                    case R.id.rb_follow_up://随访
                        currentFragment = new FlupPlanFragment();
                        replaceShow(currentFragment , R.id.fl_plan);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 根据类型，查找健康班课列表
     * @param planType 健康计划类型
     */
    public void loadHealthClasses(String planType ,final ListView listView){
        // Requests the class list for planType; on success, info holds the response body parsed
        // below.
        HealthPlanApi.findClassListByPlanType(new SimpleResponseCallback(thisContext){
            @Override
            protected void handleSuccess(String info, String rscode, String errorMsg) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // optJSONArray gives null when "list" is missing or not an array; that null
                    // becomes an empty list below, so the ListView is still reset to show no rows.
                    JSONArray jsonArray = jsonObject.optJSONArray("list");

                    //解析JSON，并转换为HealthClassBean
                    ArrayList<HealthClassBean> list = jsonArray == null ? null : JsonUtil.fromJson(jsonArray.toString(), new TypeReference<ArrayList<HealthClassBean>>(){});

                    showHealthClasses(list ==null?new ArrayList<HealthClassBean>():list);

                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, and the ListView keeps
                    // whatever adapter it had before.
                    e.printStackTrace();
                }
            }

            /**
             * 显示健康班课
             */
            private void showHealthClasses (final ArrayList<HealthClassBean> list){
                //初始化数据
                HealthClassAdapter adapter = new HealthClassAdapter(list ,PlanActivity.this.thisContext);
                // Setting both the adapter and the click listener on each load keeps the list
                // captured by the listener identical to the rows shown.
                listView.setAdapter(adapter);
                //添加Item事件
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // The position indexes straight into the list given to the adapter, so a tap
                    // on row n opens the class with element n's classId.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //打开健康班课详情
                        Navigator.openHealthClassDetail((Context) PlanActivity.this.thisContext ,list.get(position).classId);
                    }
                });
            }

        }, planType);
    }


}
