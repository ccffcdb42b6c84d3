/*
 * Shows one day's exercise record and lets the user step to another day or pick one. The record
 * covers the goal in minutes, the minutes completed with a circular progress, one row per
 * exercise, recommended sports and related reading. currentDate, a "yyyy-MM-dd" string, is the
 * shared state: initView sets it from the "date" argument or today, the arrows and the date picker
 * change it, and loadSport sends it to HealthPlanApi.getUserSports. A successful response is
 * parsed into userSport and shown by showSport, which fills the summary, the rows and the
 * recommendation grid. Loading also runs on every onResume, so the day is refreshed after
 * returning from AddSportActivity.
 */
package com.lorletor.user.healthcenter.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.CircleProgressView;
import com.lorletor.user.UI.MyGridView;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.UI.ObservableScrollView;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.AddSportActivity;
import com.lorletor.user.healthcenter.PlanActivity;
import com.lorletor.user.healthcenter.adapter.NoteAdapter;
import com.lorletor.user.healthcenter.adapter.SportAdapter2;
import com.lorletor.user.healthcenter.bean.SportBean;
import com.lorletor.user.healthcenter.bean.UserSportBean;
import com.lorletor.user.record.util.DateChangeListener;
import com.lorletor.user.record.util.DensityUtil;
import com.lorletor.user.record.view.PickTimeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SportFragment extends BaseFragment {
    /**
     * The day whose sports are shown, as "yyyy-MM-dd"; every request uses its current value.
     */
    private String currentDate;

    @ViewId(R.id.ll_sport_hor_list)
    private LinearLayout ll_sport_hor_list;
    @ViewId(R.id.medicine_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.medicine_pickTimeView)
    private PickTimeView mPickDate;
    @ViewId(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewId(R.id.tv_completed_num)
    private TextView tv_completed_num;
    @ViewId(R.id.tv_completed_unit)
    private TextView tv_completed_unit;
    @ViewId(R.id.tv_goal1)
    private TextView tv_goal1;
    @ViewId(R.id.cpv_sport1)
    private CircleProgressView cpv_sport1;
    @ViewId(R.id.mgv_recommend_sport)
    private MyGridView mgv_recommend_sport;
    @ViewId(R.id.mlv_related_read)
    private MyListView mlv_related_read;
    @ViewId(R.id.iv_before)
    private ImageView iv_before;
    @ViewId(R.id.iv_after)
    private ImageView iv_after;
    @ViewId(R.id.tv_date)
    private TextView tv_date;
    @ViewId(R.id.tv_more)
    private TextView tv_more;
    @ViewId(R.id.scrollView)
    private ObservableScrollView scrollView;

    private DateChangeListener dateListener;
    /**
     * The picker window's own layout params, reused to slide it in by zeroing its bottom margin
     * and out by making that margin negative.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private UserSportBean userSport;

    private SportAdapter2 sportAdapter;
    private NoteAdapter noteAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            currentDate = getArguments().getString("date");
        }
        // A missing or empty "date" argument falls back to today's date.
        if (currentDate == null || currentDate.equals("")) {
            currentDate = DateUtils3.formatNow("yyyy-MM-dd");
        }
        tv_date.setText(currentDate);
        iv_before.setOnClickListener(this);
        iv_after.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        ll_bottom.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        dateListener = new DateChangeListener() {
            @Override
            public void onDateSelected(String date) {
                currentDate = date;
                loadSport();
            }
        };
        layoutParams = (RelativeLayout.LayoutParams)
                mLlWindow.getLayoutParams();
        mPickDate.setViewType(1);
        // Turning the picker only updates currentDate and the label; the sports are reloaded when
        // the picker is hidden.
        mPickDate.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {
            @Override
            public void onTimeChanged(PickTimeView pickTimeView, long currentTime) {
                currentDate = DateUtils3.formatDate(currentTime);
                tv_date.setText(currentDate);
            }
        });

        // Touching the scroll area while the picker shows closes it, which also reloads the sports
        // for the picked day.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPickDate.isShown()) {
                    hidePicker();
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
                return false;
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected boolean isLazy() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSport();
    }

    private void loadSport() {
        // The request carries currentDate as it is at the call, so any date change must be made
        // before loadSport is called.
        HealthPlanApi.getUserSports(new ResponseCallback() {
            @Override
            public void OnSucess(String response, String code, String message) {
                if (code.equals("SUCCESS")) {
                    userSport = JsonUtil.fromJson(response, new TypeReference<UserSportBean>() {
                    });
                    showSport();
                } else {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.show(AppUtils.getAppContext().getString(R.string.net_error));
                    } else {
                        ToastUtil.show(message);
                    }
                }
            }

            @Override
            public void OnFail(String code, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.show(AppUtils.getAppContext().getString(R.string.net_error));
                } else {
                    ToastUtil.show(message);
                }
            }
        }, userId, currentDate);
        // Related reading for the "SPORTS" category is filled by the hosting PlanActivity,
        // separately from the sports response; outside a PlanActivity this step is skipped.
        if (getActivity() instanceof PlanActivity) {
            ((PlanActivity)getActivity()).loadHealthClasses("SPORTS",mlv_related_read);
        }
    }

    private void hidePicker() {

        // The bottom margin is set to a negative value derived from the window height, which moves
        // the window below the visible area.
        int h = mLlWindow.getHeight();
        layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(-h));
        mLlWindow.setLayoutParams(layoutParams);
        mPickDate.setVisibility(View.GONE);
        // Reloading here applies the date chosen in the picker.
        loadSport();

    }

    private void showSport() {
        if (userSport != null) {
            tv_goal1.setText("目标" + userSport.target + "分钟");
            tv_completed_num.setText(userSport.userSportsTotalTimes + "");
            // Progress is a whole percentage capped at 100. A target of 30 with 15 minutes gives
            // 15*100/30 = 50, and 45 minutes gives 100. A target or total of 0 gives 0, which also
            // keeps the division away from a zero target.
            if (userSport.target > 0 && userSport.userSportsTotalTimes > 0) {
                if (userSport.userSportsTotalTimes > userSport.target) {
                    cpv_sport1.setProgress(100);
                } else {

                    cpv_sport1.setProgress(userSport.userSportsTotalTimes * 100
                            / userSport.target );
                }
            } else {
                cpv_sport1.setProgress(0);
            }
            // The per-exercise rows and the recommendation grid are rebuilt only when a result
            // exists; a null userSport leaves all views as they were.
            showEachTimes();
            showRecommend();
        }
    }

    private void showNotes() {
        if (noteAdapter == null) {
            noteAdapter = new NoteAdapter(userSport.notes, mContext);
            mlv_related_read.setAdapter(noteAdapter);
            mlv_related_read.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
                    Navigator.openEduDetail(mContext, userSport.notes.get(position));
                }
            });
        } else {
            noteAdapter.updateDataSet(userSport.notes);
        }
    }

    private void showRecommend() {
        // The grid adapter is built on the first result and afterwards only receives the new
        // sportType list.
        if (sportAdapter == null) {
            sportAdapter = new SportAdapter2(userSport.sportType, mContext);
            mgv_recommend_sport.setAdapter(sportAdapter);
        } else {
            sportAdapter.updateDataSet(userSport.sportType);
        }
    }

    private void showEachTimes() {
        // A null or empty list leaves no rows: the previous day's rows are removed first.
        ll_sport_hor_list.removeAllViews();
        if (userSport.userSportsEachTimes != null && userSport.userSportsEachTimes.size() > 0) {
            SportBean sportBean;
            for (int i =0;i<userSport.userSportsEachTimes.size();i++) {
                sportBean = userSport.userSportsEachTimes.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_user_sport, null);
                TextView tv_sport_name = (TextView)view.findViewById(R.id.tv_sport_name);
                TextView tv_sport_time = (TextView)view.findViewById(R.id.tv_sport_time);
                View v_line = view.findViewById(R.id.v_line);
                // The divider line is hidden on the first row only, so lines appear only between
                // rows.
                if (i==0) {
                    v_line.setVisibility(View.GONE);
                }else{
                    v_line.setVisibility(View.VISIBLE);
                }
                tv_sport_name.setText(sportBean.sportsName);
                tv_sport_time.setText(sportBean.sportTimes+"分钟");
                ll_sport_hor_list.addView(view);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bottom:
                // Returning from AddSportActivity triggers onResume, which reloads the day.
                startActivity(new Intent(mContext, AddSportActivity.class));
                break;
            case R.id.tv_date:
                // Showing the picker also zeroes the window's bottom margin, so the window slides
                // back into view.
                mPickDate.setVisibility(View.VISIBLE);
                layoutParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(layoutParams);
                break;
            case R.id.iv_before:
                // Both arrows move currentDate by one day and reload; if the date cannot be
                // parsed, shiftDate returns an empty string, which is then shown and sent.
                currentDate = shiftDate(currentDate, -1);
                tv_date.setText(currentDate);
                loadSport();
                break;
            case R.id.iv_after:
                currentDate = shiftDate(currentDate, 1);
                tv_date.setText(currentDate);
                loadSport();
                break;
            case R.id.tv_more:
                Navigator.openHealthClassList(mContext);
                break;
        }
    }


    /**
     * Parses date as "yyyy-MM-dd", adds dayNum days in milliseconds and formats the result back; a
     * parse failure returns an empty string.
     */
    private String shiftDate(String date, int dayNum) {
        String newDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date theDate = new Date();
        try {
            theDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return newDate;
        }
        // 86400000 ms is 24 hours, so dayNum -1 moves the time back 24 hours and 1 moves it
        // forward 24 hours before formatting.
        Date newTime = new Date(theDate.getTime() + 86400000 * dayNum);
        newDate = sdf.format(newTime);
        return newDate;
    }
}
