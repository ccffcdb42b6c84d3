/*
 * Shows the health tasks for the day picked in a calendar strip as a RecyclerView list, with an
 * empty, network-error or generic-error page shown in its place when needed. initData builds one
 * shared response callback, and onResume, a calendar date selection and the error page's retry
 * action all fetch tasks for the selected date through it. The callback drops "WARDS" tasks and
 * moves tasks whose title is in taskNames to the end as all-day rows. It then hands the list to
 * TaskAdapter along with the index where those rows begin. TaskAdapter picks each row's text,
 * colours and tap action from the task's code, status and kpiCode.
 */
package com.lorletor.user.healthcenter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.CalendarView;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.healthcenter.bean.HealthyTaskBean;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.popup.TaskAdvancePopup;
import com.lorletor.user.task.TaskRouter;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TodayTaskActivity extends BaseActivity {

    private CalendarView calendarView;
    private RecyclerView recyclerView;
    private UserDefaultPage defaultPage;
    /**
     * Assigned in initData and passed as-is to every fetch, so it must be set before onResume or
     * either listener fires a request.
     */
    private ResponseCallback taskCallback;

    /**
     * Titles treated as all-day tasks; matching is exact string equality against each task's
     * title.
     */
    private ArrayList<String> taskNames = new ArrayList<>();
    /**
     * Formats the date sent when a review is marked done, as yyyy-MM-dd.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_today_task;
    }

    @Override
    protected void init() {
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        defaultPage = (UserDefaultPage)findViewById(R.id.default_page);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 给RecyclerView设置线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 无内容时显示的状态页面
        defaultPage.setFirstEmptyPage(R.drawable.default_page_no_content, "暂无内容", "", "");

        // Retry repeats the fetch for the date selected at the moment of the tap.
        defaultPage.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                HealthPlanApi.getUserHealthyTask(taskCallback, userId, calendarView.getSelectDateString());
            }
        });


        taskNames.add("记饮食");
        taskNames.add("记心情");
        taskNames.add("做运动");
        taskNames.add("记录服药");
        taskNames.add("复查");
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {
        taskCallback = new ResponseCallback(this) {
            @Override
            public void OnSucess(String info, String rscode, String displayMessage) {
                // Called before the rscode check, so a reply other than "SUCCESS" still leaves the
                // content view showing, with any earlier adapter left in place.
                defaultPage.showContent();
                if(rscode.equals("SUCCESS")){
                    HealthyTaskBean taskBean =JsonUtil.fromJson(info, new TypeReference<HealthyTaskBean>(){});
                    if(taskBean.data.isEmpty()){
                        defaultPage.showFirstEmptyPage();//暂无内容
                    }else {
                        defaultPage.showContent();
                        ArrayList<TaskItem> notOverdueTasks=new ArrayList<>();
                        // Removing through the iterator lets the loop edit taskBean.data while
                        // walking it. Example: data [A, 记饮食, B with code WARDS, C] ends as data
                        // [A, C] and notOverdueTasks [记饮食].
                        Iterator<TaskItem> iterator = taskBean.data.iterator();
                        while (iterator.hasNext()){
                            TaskItem task = iterator.next();
                            if (taskNames.contains(task.title)) {
                                notOverdueTasks.add(task);
                                iterator.remove();
                            } else if (TextUtils.equals("WARDS", task.code)) {
                                iterator.remove();
                            }
                        }

                        // Continuing the example, fullDayStart is 2 and the final list is [A, C,
                        // 记饮食]; rows 0 and 1 show their excTime, and row 2 shows the all-day
                        // label.
                        int fullDayStart = taskBean.data.size();
                        taskBean.data.addAll(notOverdueTasks);

                        // isAfterToday is read once here, so every row of a future day is drawn as
                        // not started until the next fetch builds a new adapter.
                        recyclerView.setAdapter(new TaskAdapter(taskBean.data,calendarView.isAfterToday(),fullDayStart));
                    }
                }
            }

            @Override
            public void OnFail(String errorCode, String errorInfo) {
                // Error code "4" is the only one mapped to the network-error page; every other
                // code gets the generic error page.
                if ("4".equals(errorCode)){
                    defaultPage.showNetworkError();//网络错误
                }else {
                    defaultPage.showError();//其他错误
                }
            }
        };

        calendarView.setOnDateSelectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthPlanApi.getUserHealthyTask(taskCallback, userId, calendarView.getSelectDateString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on each resume picks up status changes made on screens opened from a task.
        HealthPlanApi.getUserHealthyTask(taskCallback, userId, calendarView.getSelectDateString());
    }

    @Override
    public void onClick(View v) {

    }


    class TaskAdapter extends BaseRecyclerAdapter<TaskItem, TaskAdapter.TaskViewHolder>{
        private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        /**
         * True when the selected day is after today. It overrides the status label, and it makes a
         * tap show the advance popup unless the task is completed or is an XL task with status
         * "3".
         */
        private boolean notStarted;
        /**
         * Index of the first all-day row; rows before it are timed and show excTime.
         */
        private int fullDayStart;

        public TaskAdapter(List<TaskItem> data, boolean notStarted, int fullDayStart) {
            super(data);
            this.notStarted = notStarted;
            this.fullDayStart = fullDayStart;
        }

        @Override
        public void bindItem(TaskViewHolder viewHolder, final TaskItem item, int position) {
            super.bindItem(viewHolder, item, position);
            final Context context = viewHolder.itemView.getContext();

            viewHolder.nameText.setText(item.title);
            // statusName is the default label; the not-started, "2" and "3" branches below
            // overwrite it, while "0" and "1" keep it.
            viewHolder.statusText.setText(item.statusName);

            switch (item.code) {
                case "NUTRITION":
                    viewHolder.contentText.setText("合理饮食很重要");
                    break;
                case "MENTALITY":
                    viewHolder.contentText.setText("你今天心情如何?");
                    break;
                case "DRUGS":
                    viewHolder.contentText.setText("今天别忘记吃药哦");
                    break;
                // Codes other than the three above show the task's own taskCon text.
                default: viewHolder.contentText.setText(item.taskCon);
                    break;
            }

            // Status "3" marks the row urgent, which turns the time red and shows the time-status
            // view.
            viewHolder.setUrgent(item.status.equals("3"));

            // excTime must match yyyy-MM-dd HH:mm:ss, and only its HH:mm part is shown. For
            // example, a time part of 08:30:00 displays as 08:30. If parsing fails, the time text
            // is cleared for this row.
            if (position < fullDayStart) {
                try {
                    Date date = dateTimeFormat.parse(item.excTime);
                    String formatedTime = timeFormat.format(date);

                    if (formatedTime != null && formatedTime.contains(" ")) {
                        viewHolder.timeText.setText(formatedTime.split(" ")[1]);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    viewHolder.timeText.setText("");
                }
            } else {
                viewHolder.timeText.setText("全天");
            }

            // Reset to visible on every bind, because a recycled holder may come from a status "C"
            // row that hid it.
            viewHolder.statusText.setVisibility(View.VISIBLE);
            // notStarted is tested first, so on a future day every row gets the faded style and
            // the not-started label whatever its status, and the "C" hiding is not reached.
            if (notStarted) {
                viewHolder.statusText.setBackgroundResource(R.drawable.shape_66green_radius_13);
                // The colour strings are ARGB; the 66 alpha prefix gives a faded form of the
                // 31c9ba colour used for statuses "1" and "3".
                viewHolder.statusText.setTextColor(Color.parseColor("#6631c9ba"));
                viewHolder.statusText.setText("未开始");
            } else if (item.status.equals("0")) {
                viewHolder.statusText.setBackgroundResource(R.drawable.shape_66green_radius_13);
                viewHolder.statusText.setTextColor(Color.parseColor("#6631c9ba"));
            } else if (item.status.equals("1")) {
                viewHolder.statusText.setBackgroundResource(R.drawable.shape_green_radius_13);
                viewHolder.statusText.setTextColor(Color.parseColor("#31c9ba"));
            } else if (item.status.equals("2")) {
                viewHolder.statusText.setBackgroundResource(R.drawable.shape_gray_radius_13);
                viewHolder.statusText.setText("已完成");
                viewHolder.statusText.setTextColor(Color.parseColor("#999999"));
            } else if(item.status.equals("3")){
                viewHolder.statusText.setBackgroundResource(R.drawable.shape_green_radius_13);
                viewHolder.statusText.setTextColor(Color.parseColor("#31c9ba"));
                viewHolder.statusText.setText("待记录");
            } else if (item.status.equals("C")) {
                viewHolder.statusText.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Taps on completed tasks (status "2") do nothing.
                    if (!TextUtils.equals(item.status, "2")) {
                        // The XL expiry check comes before the not-started check, so an XL task
                        // with status "3" shows the expired popup even on a future day.
                        if (TextUtils.equals(item.kpiCode, "XL") && TextUtils.equals(item.status, "3")) {
                            new TaskAdvancePopup(context, R.drawable.ic_guoqi, "无法测试，该任务必须在有效时间段内完成").showAtLocation(v, Gravity.CENTER, 0, 0);
                        } else if (TextUtils.equals(item.status, "0") || notStarted) {
                            new TaskAdvancePopup(context).showAtLocation(v, Gravity.CENTER, 0, 0);
                        } else if (TextUtils.equals(item.code, "REVIEW") && !item.status.equals("2")) {
                            //复查
                            new TaskAdvancePopup(context, R.drawable.ic_task_fucha, "亲,请及时复查哦!" + item.taskCon, "已复查", "待会就去", new TaskAdvancePopup.OnTodoClickListener() {
                                // Runs when the user confirms the review in the popup; the request
                                // sends today's date from dateFormat, not the date selected in the
                                // calendar.
                                @Override
                                public void onTodoClick() {
                                    //复查点击
                                    HealthApi.completedUserReview(new ResponseCallback() {
                                        @Override
                                        public void OnSucess(String info, String rscode, String displayMessage) {
                                            // Marks the row completed locally and redraws it, so
                                            // it turns gray with the completed label and ignores
                                            // further taps without a refetch.
                                            item.status = "2";
                                            TaskAdapter.this.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void OnFail(String errorCode, String errorInfo) {
                                            ToastUtil.show(errorInfo);
                                        }
                                    }, userId, dateFormat.format(System.currentTimeMillis()));

                                }
                            }).showAtLocation(v, Gravity.CENTER, 0, 0);
                            } else {
                            // Any task not caught by a popup branch is handed to TaskRouter
                            // together with the user id.
                            TaskRouter.dispatchTask(context, item, userId);
                        }
                    }
                }
            });

        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_calendar_task;
        }

        @Override
        public TaskViewHolder createViewHolder(View view, int viewType) {
            return new TaskViewHolder(view);
        }

        class TaskViewHolder extends RecyclerView.ViewHolder{
            TextView timeText;
            TextView timeStatusText;
            TextView nameText;
            TextView contentText;
            TextView statusText;

            public TaskViewHolder(View itemView) {
                super(itemView);

                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                timeStatusText = (TextView) itemView.findViewById(R.id.tv_time_status);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
                statusText = (TextView) itemView.findViewById(R.id.tv_status);
            }

            /**
             * Both branches set the colour and the visibility, so a recycled holder never keeps
             * another row's urgent state.
             */
            public void setUrgent(boolean urgent) {
                if (urgent) {
                    timeText.setTextColor(Color.parseColor("#f25555"));
                    timeStatusText.setVisibility(View.VISIBLE);
                }else {
                    timeText.setTextColor(Color.parseColor("#31c9ba"));
                    timeStatusText.setVisibility(View.GONE);
                }
            }
        }
    }
}
