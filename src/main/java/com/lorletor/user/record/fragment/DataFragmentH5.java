/*
 * Hosts one of three child fragments in the fl_data_h5 container, and the rg_data_left radio group
 * switches between them: an all view, a divided view and a numeric view. Each child is newly built
 * with this fragment's own arguments. Only the control row for the current child is shown: rg_all
 * with day, week and month, rg_divide with week and month, or the tv_choose_btn popup list. A
 * choice in those controls reaches the child by casting the stored reference and calling its
 * setter. After each switch to the first two views, a handler message checks the week button so
 * that the new child receives type 2.
 */
package com.lorletor.user.record.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.record.adapter.ValueTypeAdapter;

import java.util.ArrayList;

public class DataFragmentH5 extends BaseFragment {

    /**
     * Message codes that showTab posts and handler reads; each code checks the week button of one
     * radio group.
     */
    private static final int MSG_CHECK_ALL = 1;
    private static final int MSG_CHECK_DIVIDE = 2;

    @ViewId(R.id.rg_data_left)
    private RadioGroup rg_data_left;

    @ViewId(R.id.rg_all)
    private RadioGroup rg_all;

    @ViewId(R.id.rg_divide)
    private RadioGroup rg_divide;

    @ViewId(R.id.tv_choose_btn)
    private TextView tv_choose_btn;

    /**
     * The child manager nests the swapped fragments inside this fragment's lifecycle.
     */
    private FragmentManager fragmentManager;
    /**
     * These hold the latest instances made by the tab listener, and each switch replaces the
     * reference with a new object. divideFragment and numFragment stay null until their tab is
     * first chosen.
     */
    private Fragment allFragment;
    private Fragment divideFragment;
    private Fragment numFragment;
    private Context context;

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data_h5;
    }

    @Override
    public void onRefresh() {
    }

    /**
     * This Handler is built without a looper argument, so its messages run on the thread that
     * created this fragment. Checking a button here fires that group's listener, which passes the
     * matching type to the visible child. RadioGroup.check returns without calling the listener
     * when the id is already checked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_ALL:
                    rg_all.check(R.id.rb_all_week);
                    break;

                case MSG_CHECK_DIVIDE:
                    rg_divide.check(R.id.rb_divide_week);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_btn:
                showChoosePopup();
                break;
        }
    }

    /**
     * Builds a new dropdown list under tv_choose_btn on every call. The list width copies the
     * button's current width, and its height wraps the content.
     */
    private void showChoosePopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_value_record, null);
        final ListView lv_pop_time = (ListView) view.findViewById(R.id.lv_pop_time);
        ValueTypeAdapter adapter = new ValueTypeAdapter(new ArrayList(), context);
        lv_pop_time.setAdapter(adapter);
        ViewGroup.LayoutParams layoutParams = lv_pop_time.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = tv_choose_btn.getWidth();
        view.setLayoutParams(layoutParams);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside touchable lets a touch outside the popup
        // dismiss it. The true flag in the constructor makes the popup focusable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        lv_pop_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // numFragment is always set while this button is visible, because showTab(3) only
                // runs right after rb_num creates it. The row position goes straight to
                // setMonthIndex, so rows 0 to 10 must match the order that fragment expects.
                DataH5NumFragment numFragment1 = (DataH5NumFragment) numFragment;
                numFragment1.setMonthIndex(position);

                // Size 12 is restored first so that an earlier pick of row 10, which drops to size
                // 10 for its longer label, does not carry over. For example, row 2 calls
                // setMonthIndex(2) and shows its label at size 12. A position above 10 keeps the
                // old text.
                tv_choose_btn.setTextSize(12);
                switch (position) {
                    case 0:
                        tv_choose_btn.setText("全部");
                        break;

                    case 1:
                        tv_choose_btn.setText("血压");
                        break;

                    case 2:
                        tv_choose_btn.setText("心率");
                        break;

                    case 3:
                        tv_choose_btn.setText("血糖");
                        break;

                    case 4:
                        tv_choose_btn.setText("血脂");
                        break;

                    case 5:
                        tv_choose_btn.setText("体重");
                        break;

                    case 6:
                        tv_choose_btn.setText("尿量");
                        break;

                    case 7:
                        tv_choose_btn.setText("血氧");
                        break;

                    case 8:
                        tv_choose_btn.setText("呼吸");
                        break;

                    case 9:
                        tv_choose_btn.setText("体温");
                        break;

                    case 10:
                        tv_choose_btn.setText("峰流速值");
                        tv_choose_btn.setTextSize(10);
                        break;
                }


            }
        });

        popupWindow.showAsDropDown(tv_choose_btn);
    }

    @Override
    protected void initData() {
        // context is kept for the popup's inflater and adapter.
        context = getActivity();
        fragmentManager = getChildFragmentManager();
        allFragment = new DataH5AllFragment();
        allFragment.setArguments(getArguments());
        // The all view is shown at start without any radio change, so the first child and its
        // controls appear before any listener is attached.
        fragmentManager.beginTransaction().replace(R.id.fl_data_h5, allFragment).commit();
        // The week check from showTab(1) is a delayed message. It is handled after initData
        // returns on the same thread, and by then rg_all's listener below is registered and
        // forwards type 2.
        showTab(1);

        rg_data_left.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Each case builds a fresh child instead of reusing the old one, so the
                    // previous child's selections are dropped. showTab then either reapplies the
                    // default week or resets the chooser label.
                    case R.id.rb_all:
                        allFragment = new DataH5AllFragment();
                        allFragment.setArguments(getArguments());
                        fragmentManager.beginTransaction().replace(R.id.fl_data_h5, allFragment).commit();
                        showTab(1);
                        break;

                    case R.id.rb_divide:
                        divideFragment = new DataH5DivideFragment();
                        divideFragment.setArguments(getArguments());
                        fragmentManager.beginTransaction().replace(R.id.fl_data_h5, divideFragment).commit();
                        showTab(2);
                        break;

                    case R.id.rb_num:
                        numFragment = new DataH5NumFragment();
                        numFragment.setArguments(getArguments());
                        fragmentManager.beginTransaction().replace(R.id.fl_data_h5, numFragment).commit();
                        showTab(3);
                        break;
                }
            }
        });

        rg_all.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all_day:
                        // The null check covers the time before any all child exists. The cast
                        // holds because allFragment is only ever assigned a DataH5AllFragment.
                        // Day, week and month map to types 1, 2 and 3.
                        if (allFragment != null) {
                            DataH5AllFragment allFragment1 = (DataH5AllFragment) allFragment;
                            allFragment1.setDataType(1);
                        }
                        break;

                    case R.id.rb_all_week:
                        if (allFragment != null) {
                            DataH5AllFragment allFragment1 = (DataH5AllFragment) allFragment;
                            allFragment1.setDataType(2);
                        }
                        break;

                    case R.id.rb_all_month:
                        if (allFragment != null) {
                            DataH5AllFragment allFragment1 = (DataH5AllFragment) allFragment;
                            allFragment1.setDataType(3);
                        }
                        break;
                }
            }
        });

        rg_divide.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // The divided view has no day option. Week and month map to chart types 2 and
                    // 3, the same numbers the all view uses.
                    case R.id.rb_divide_week:
                        if (divideFragment != null) {
                            DataH5DivideFragment divideFragment1 = (DataH5DivideFragment) divideFragment;
                            divideFragment1.setChartType(2);
                        }
                        break;

                    case R.id.rb_divide_month:
                        if (divideFragment != null) {
                            DataH5DivideFragment divideFragment1 = (DataH5DivideFragment) divideFragment;
                            divideFragment1.setChartType(3);
                        }
                        break;
                }
            }
        });

        tv_choose_btn.setOnClickListener(this);
    }

    /**
     * An index of 1, 2 or 3 selects the all, divided or numeric controls; any other value changes
     * nothing.
     */
    private void showTab(int index) {
        switch (index) {
            case 1:
                rg_all.setVisibility(View.VISIBLE);
                rg_divide.setVisibility(View.GONE);
                tv_choose_btn.setVisibility(View.GONE);
                // 稍后在主线程选中"周"
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(10);
                            handler.sendEmptyMessage(MSG_CHECK_ALL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 2:
                rg_all.setVisibility(View.GONE);
                rg_divide.setVisibility(View.VISIBLE);
                tv_choose_btn.setVisibility(View.GONE);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(10);
                            handler.sendEmptyMessage(MSG_CHECK_DIVIDE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;

            case 3:
                rg_all.setVisibility(View.GONE);
                rg_divide.setVisibility(View.GONE);
                tv_choose_btn.setVisibility(View.VISIBLE);
                // Entering the numeric view resets the chooser label to its first entry at size
                // 12. No setMonthIndex call is made here.
                tv_choose_btn.setText("全部");
                tv_choose_btn.setTextSize(12);
                break;
        }
    }
}
