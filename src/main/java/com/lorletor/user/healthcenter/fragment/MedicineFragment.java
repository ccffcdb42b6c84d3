/*
 * Lists the medication tasks for one patient on one day and lets the user record a dose, step the
 * day back or forward, or pick a day in a slide-in picker window. The date field holds the current
 * day as yyyy-MM-dd. Each click that changes the date, and each closing of the picker while it is
 * shown, ends in loadMedicines, which refills medicines and calls showMedicines to switch between
 * the list, the empty page and the error page. The picker window is shown by setting its bottom
 * margin to zero and hidden by hideWindow. A recorded dose also triggers a reload so the list
 * reflects the new state.
 */
package com.lorletor.user.healthcenter.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.healthcenter.adapter.MedicineAdapter;
import com.lorletor.user.healthcenter.listener.ProgressListener;
import com.lorletor.user.healthcenter.bean.DrugItemBean;
import com.lorletor.user.healthcenter.bean.MedicineBean;
import com.lorletor.user.record.util.DateChangeListener;
import com.lorletor.user.record.util.DensityUtil;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 用药
 *
 */
public class MedicineFragment extends BaseFragment {

    @ViewId(R.id.iv_before)
    private ImageView iv_before;
    @ViewId(R.id.tv_date)
    private TextView tv_date;
    @ViewId(R.id.iv_after)
    private ImageView iv_after;

    @ViewId(R.id.lv_medicine)
    private ListView lv_medicine;

    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;

    private MedicineAdapter medicineAdapter;

    /**
     * Latest list from the server for date; it is replaced on each load and indexed by group
     * position when a dose is recorded.
     */
    private ArrayList<MedicineBean> medicines;

    /**
     * Day in yyyy-MM-dd form, which is the format shiftDate parses.
     */
    private String date;

    private ProgressListener useDrugListener;


    private DateChangeListener datePickerListener;

    @ViewId(R.id.Medicine_rlContent)
    private RelativeLayout mLlContent;
    @ViewId(R.id.medicine_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.medicine_pickTimeView)
    private PickTimeView mPickDate;//日期选择器

    /**
     * 窗体内部主视图的参数集合
     */
    private RelativeLayout.LayoutParams windowParams;

    /**
     * Controls whether tapping a drug records a dose. It stays true when there are no arguments,
     * but becomes false when a bundle lacks isWrite, since getBoolean then defaults to false.
     */
    private boolean isWrite = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medicine;
    }

    @Override
    protected void initData() {
        defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_content, "", "", "");
        String patientId = "";
        if (null != getArguments()) {
            patientId = getArguments().getString("patientId");
            isWrite = getArguments().getBoolean("isWrite");
            date = getArguments().getString("date");
        }
        if (null != patientId && !patientId.equals("")) {
            userId = patientId;
        }
        iv_before.setOnClickListener(this);
        iv_after.setOnClickListener(this);
        tv_date.setOnClickListener(this);

        // When a day is chosen through this listener, the date is set and the list reloaded in one
        // step.
        datePickerListener = new DateChangeListener() {
            @Override
            public void onDateSelected(String date) {
                MedicineFragment.this.date = date;
                loadMedicines();
            }
        };

        // With no date passed, the fragment falls back to today in the same pattern that shiftDate
        // expects.
        if (null == date || date.equals("")) {
            date = DateUtils3.formatNow("yyyy-MM-dd");
        }
        tv_date.setText(date);

        useDrugListener = new ProgressListener() {
            @Override
            public void onProgress(int groupPosition, int childPosition) {
                // groupPosition indexes medicines and childPosition indexes that medicine's
                // useDrugList; in read-only mode taps do nothing.
                if (isWrite) {
                    useDrug(medicines.get(groupPosition).useDrugList.get(childPosition));
                }
            }
        };

        // The same LayoutParams object is later changed by hideWindow and onClick and set back on
        // mLlWindow to slide the window.
        windowParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();

        // The picker starts hidden; hideWindow uses its visibility to decide whether a reload is
        // owed.
        mPickDate.setVisibility(View.INVISIBLE);
        mPickDate.setViewType(1);
        mPickDate.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {
            @Override
            public void onTimeChanged(PickTimeView v, long selectTime) {
                // Moving the picker only updates date and its label; the list is reloaded when the
                // window is hidden, not on every change.
                date = DateUtils3.formatDate(selectTime);
                tv_date.setText(date);
            }
        });


        loadMedicines();

        //点击隐藏
        defaultPageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideWindow();
                // The default page consumes the touch by returning true after hiding the window.
                // The list and content handlers return false, so scrolling and item taps still go
                // through.
                return true;
            }
        });

        //重新加载事件
        defaultPageView.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                loadMedicines();
            }
        });

        //点击隐藏
        lv_medicine.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideWindow();
                return false;
            }
        });

        //点击隐藏
        mLlContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideWindow();
                return false;
            }
        });
    }

    /**
     * 隐藏窗体
     */
    private void hideWindow() {
        /** 获取次模块整窗体的高度 */
        int totalHeight = mLlWindow.getHeight();
        /** 将主界面设定在窗体内藏的位置 */
        windowParams.setMargins(0, 0, 0, DensityUtil.dip2px(-totalHeight));
        // A negative bottom margin derived from the window's current height moves the window out
        // of view. This relies on the window having been laid out, so that getHeight is not zero.
        mLlWindow.setLayoutParams(windowParams);

        // isShown is checked before the picker is hidden, so a date picked there is loaded once
        // when the window closes. Closing while the picker is already hidden skips the reload.
        if (mPickDate.isShown()) {
            loadMedicines();
            mPickDate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 服药
     *
     * @param drug
     */
    private void useDrug(final DrugItemBean drug) {
        HealthPlanApi.useDrug(new ResponseCallback(context) {
            @Override
            public void OnSucess(String json, String message, String err) {
                // After a dose is recorded, the list is reloaded for the same date so the task
                // shows its new state.
                if (message.equals("SUCCESS")) {
                    ToastUtil.show("");
                    loadMedicines();
                } else {
                    if (err != null && !err.equals("")) {
                        ToastUtil.show(err);
                    } else {
                        ToastUtil.show(MedicineFragment.this.getResources().getString(R.string.net_error));
                    }
                }
            }

            @Override
            public void OnFail(String message, String err) {
                if (err != null && !err.equals("")) {
                    ToastUtil.show(err);
                } else {
                    ToastUtil.show(MedicineFragment.this.getResources().getString(R.string.net_error));
                }
            }
        }, drug, date);
    }

    /**
     * 加载用药任务
     */
    private void loadMedicines() {
        HealthPlanApi.getUserRecipeRecord(new ResponseCallback(context) {
            @Override
            public void OnSucess(String json, String message, String err) {
                if (message.equals("SUCCESS")) {
                    medicines = JsonUtil.fromJson(json, new TypeReference<ArrayList<MedicineBean>>() {
                    });
                    showMedicines();
                } else {
                    defaultPageView.showError();
                }
            }

            @Override
            public void OnFail(String message, String err) {
                // A failure message of 4 shows the network-error page and any other message shows
                // the generic error page; the retry action set in initData reloads from either
                // page.
                if ("4".equals(message)) {
                    defaultPageView.showNetworkError();
                } else {
                    defaultPageView.showError();
                }
            }
        }, userId, date);
    }

    /**
     * 展示用药任务
     */
    private void showMedicines() {
        // The adapter is built only from a non-empty first result. An empty first load shows the
        // empty page without creating an adapter, so the next non-empty load creates it. Later
        // loads pass the new list, including null, to updateDataSet before choosing between
        // content and the empty page.
        if (medicineAdapter == null) {
            if (medicines != null && medicines.size() > 0) {
                defaultPageView.showContent();
                medicineAdapter = new MedicineAdapter(medicines, context, useDrugListener);
                lv_medicine.setAdapter(medicineAdapter);
            } else {
                defaultPageView.showFirstEmptyPage();
            }
        } else {
            medicineAdapter.updateDataSet(medicines);
            if (medicines != null && medicines.size() > 0) {
                defaultPageView.showContent();
            } else {
                defaultPageView.showFirstEmptyPage();
            }
        }

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    private String shiftDate(String date, int n) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        try {
            // An unparseable date makes the method return an empty string, which the callers then
            // display and pass to loadMedicines.
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // Shifts by whole 24-hour steps in milliseconds. n*24*3600*1000 is 86,400,000 per day and
        // is computed in int, so n = -1 moves back by exactly that many milliseconds from the
        // start of the parsed day.
        Date d2 = new Date(d.getTime() + n * 24 * 3600 * 1000);
        return sdf.format(d2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                /**选取日期*/
                mPickDate.setVisibility(View.VISIBLE);
                // A zero bottom margin brings the window, with the now visible picker, into view.
                // It stays open until a touch on the list, the content or the default page calls
                // hideWindow.
                windowParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(windowParams);
                break;
            case R.id.iv_before:
                // The arrows step one day and reload at once, unlike the picker, which reloads
                // only when it closes.
                date = shiftDate(date, -1);
                tv_date.setText(date);
                loadMedicines();
                break;
            case R.id.iv_after:
                date = shiftDate(date, 1);
                tv_date.setText(date);
                loadMedicines();
                break;
        }
    }
}
