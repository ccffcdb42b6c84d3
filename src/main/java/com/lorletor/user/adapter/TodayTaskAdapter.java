/*
 * Lists today's health tasks as cards, or a single finished row when the list is empty.
 * getItemCount, getItemViewType, getItemLayoutId and createHolder work together: a non-null empty
 * list reports one row of type 0, built as FinishedTaskHolder from item_today_task_finish and
 * never bound, while a non-empty list makes every row type 1 with a TaskHolder. bindTask styles
 * each card from the task's code, status and execution time. Its click handler either shows a
 * TaskAdvancePopup, reports a review as done through HealthApi and removes it, or hands the task
 * to TaskRouter, using the user id read once in the constructor.
 */
package com.lorletor.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.popup.TaskAdvancePopup;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.task.TaskRouter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TodayTaskAdapter extends BaseRecyclerAdapter {
    /**
     * Read once in the constructor and passed to the review call and TaskRouter; stays null if
     * UserInfoManager has no user at that moment.
     */
    private String userId;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Used only to cut the hour and minute out of excTime for the time label.
     */
    private SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");

    public TodayTaskAdapter(List data) {
        super(data);
        UserInfo userInfo = UserInfoManager.getUserInfo();
        if (userInfo != null && userInfo.user != null) {
            userId = userInfo.user.userId + "";
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return createHolder(itemView, viewType);
    }

    public BaseTaskHolder createHolder(View itemView, int viewType) {
        // Type 1 gets a TaskHolder and every other type gets the finished placeholder, matching
        // getItemLayoutId.
        return viewType == 1 ? new TaskHolder(itemView) : new FinishedTaskHolder(itemView);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == 1 ? R.layout.item_today_task : R.layout.item_today_task_finish;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on the position, so a non-empty
        // list never shows the placeholder.
        if (data == null || data.size() < 1) {
            //已经完成今日所有任务,展示Finish View
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        } else {
            // An empty list still reports one row so the placeholder appears; a null list reports
            // none and shows nothing.
            return data.size() < 1 ? 1 : data.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All binding goes through bindTask; the cast holds because createHolder returns only
        // BaseTaskHolder subclasses.
        bindTask((BaseTaskHolder) holder, position);
    }

    public void bindTask(BaseTaskHolder holder, int position) {
        // The placeholder row has nothing to bind, and stopping here keeps data.get from being
        // called on an empty list.
        if (getItemViewType(position) == 0) {
            return;
        }

        final Context context = holder.itemView.getContext();
        final TaskItem task = (TaskItem) data.get(position);

        // Type 1 rows are always built as TaskHolder by createHolder, so this cast matches.
        TaskHolder taskHolder = (TaskHolder) holder;
        // Statuses 1 and 2 show the server-supplied statusName; any other status shows the fixed
        // 待记录 label.
        if (TextUtils.equals(task.status, "1") || TextUtils.equals(task.status, "2")) {
            taskHolder.todoView.setText(task.statusName);
        } else {
            taskHolder.todoView.setText("待记录");
        }
        taskHolder.titleView.setText(task.title);
        // Only status 3 shows the unfinished icon; INVISIBLE keeps its space so the layout does
        // not shift.
        taskHolder.unfinishedIcon.setVisibility(TextUtils.equals(task.status, "3") ? View.VISIBLE : View.INVISIBLE);

        // Maps the task code to a local index; an unknown code leaves -1, which reaches the
        // default of the next switch and keeps the holder's previous styling. task.code must be
        // non-null, because a switch on a null String throws NullPointerException.
        int taskType = -1;
        switch (task.code) {
            case "TEST":
                taskType = 0;
                break;
            case "SURVEY":
                taskType = 1;
                break;
            case "NUTRITION":
                taskType = 2;
                break;
            case "MENTALITY":
                taskType = 3;
                break;
            case "SPORTS":
                taskType = 4;
                break;
            case "DRUGS":
                taskType = 5;
                break;
            case "ASSESSMENT":
                taskType = 6;
                break;
            case "REVIEW":
                taskType = 7;
                break;
            default:
                break;
        }
        // Each case sets the visibility of all four text views and the card background, since a
        // recycled holder still carries the settings of the task it showed before.
        switch (taskType) {
            case 0:   //测试任务
                taskHolder.todoView.setVisibility(View.VISIBLE);
                taskHolder.timeView.setVisibility(View.VISIBLE);
                taskHolder.reviewView.setVisibility(View.GONE);
                taskHolder.contentView.setVisibility(View.GONE);
                // The KPI type from KpiTypeUtil picks the card background; types outside 1 to 10
                // keep whatever background the holder already had.
                switch (KpiTypeUtil.getKpiType(task.kpiCode)) {
                    case 1:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_xueya);
                        break;
                    case 2:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_xinlv);
                        break;
                    case 3:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_xeutang);
                        break;
                    case 4:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_xuezhi);
                        break;
                    case 5:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_tizhong);
                        break;
                    case 6:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_niaoliang);
                        break;
                    case 7:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_xeuyang);
                        break;
                    case 8:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_huxi);
                        break;
                    case 9:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_tiwen);
                        break;
                    case 10:
                        taskHolder.cardLayout.setBackgroundResource(R.drawable.card_fengliu);
                        break;
                    default:
                        break;
                }
                break;
            case 1:   //跟进类任务
                taskHolder.todoView.setVisibility(View.VISIBLE);
                taskHolder.timeView.setVisibility(View.VISIBLE);
                taskHolder.reviewView.setVisibility(View.GONE);
                taskHolder.contentView.setVisibility(View.GONE);
                taskHolder.cardLayout.setBackgroundResource(R.drawable.card_suifang);
                break;
            case 2:    //饮食相关
                taskHolder.todoView.setVisibility(View.VISIBLE);
                taskHolder.timeView.setVisibility(View.GONE);
                taskHolder.reviewView.setVisibility(View.GONE);
                taskHolder.contentView.setVisibility(View.VISIBLE);
                taskHolder.contentView.setText("合理饮食很重要");
                taskHolder.cardLayout.setBackgroundResource(R.drawable.card_yinshi);
                break;
            case 3:    //心情
                taskHolder.todoView.setVisibility(View.VISIBLE);
                taskHolder.timeView.setVisibility(View.GONE);
                taskHolder.reviewView.setVisibility(View.GONE);
                taskHolder.contentView.setVisibility(View.VISIBLE);
                taskHolder.contentView.setText("你今天心情如何?");
                taskHolder.cardLayout.setBackgroundResource(R.drawable.card_xinqing);
                break;
            case 4:    //运动相关
                taskHolder.todoView.setVisibility(View.VISIBLE);
                taskHolder.timeView.setVisibility(View.GONE);
                taskHolder.reviewView.setVisibility(View.GONE);
                taskHolder.contentView.setVisibility(View.VISIBLE);
                taskHolder.contentView.setText(task.taskCon);
                taskHolder.cardLayout.setBackgroundResource(R.drawable.card_yundong);
                break;
            case 5:    //用药
                taskHolder.todoView.setVisibility(View.VISIBLE);
                taskHolder.timeView.setVisibility(View.GONE);
                taskHolder.reviewView.setVisibility(View.GONE);
                taskHolder.contentView.setVisibility(View.VISIBLE);
                taskHolder.contentView.setText("今天别忘记吃药哦");
                taskHolder.cardLayout.setBackgroundResource(R.drawable.card_yongyoa);
                break;
            case 6:   //评估类
                taskHolder.todoView.setVisibility(View.VISIBLE);
                taskHolder.timeView.setVisibility(View.VISIBLE);
                taskHolder.reviewView.setVisibility(View.GONE);
                taskHolder.contentView.setVisibility(View.GONE);
                taskHolder.cardLayout.setBackgroundResource(R.drawable.card_pinggu);
                break;
            case 7:  //复查任务
                // Review cards show taskCon in reviewView and hide the to-do and time labels.
                taskHolder.reviewView.setText(task.taskCon);
                taskHolder.todoView.setVisibility(View.GONE);
                taskHolder.timeView.setVisibility(View.GONE);
                taskHolder.reviewView.setVisibility(View.VISIBLE);
                taskHolder.contentView.setVisibility(View.GONE);
                taskHolder.cardLayout.setBackgroundResource(R.drawable.card_fucha);
                break;
            default:
                break;
        }

        // excTime is reformatted and split on the space to keep only the time, e.g. a time part
        // 09:05:00 becomes 09:05; a parse failure leaves timeView with its previous text, and
        // hidden time views are filled too.
        String target = null;
        try {
            Date targetDate = dateTimeFormat.parse(task.excTime);
            target = monthDayTimeFormat.format(targetDate);
            if (target != null && target.contains(" ")) {
                String targets[] = target.split(" ");
                taskHolder.timeView.setText(targets[1]);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 处理任务点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // Checks run in order: an expired ECG task is blocked, a review task opens the review
            // popup, status 0 shows the default popup, and anything else goes to TaskRouter.
            @Override
            public void onClick(final View view) {
                // An XD task in status 3 only shows an expiry popup and is never opened.
                if (TextUtils.equals(task.kpiCode, "XD") && TextUtils.equals(task.status, "3")) {
                    //心电过期，无法测试
                    TaskAdvancePopup guoqiPopup = new TaskAdvancePopup(context, R.drawable.ic_guoqi, "无法测试，该任务必须在有效时间段内完成");
                    guoqiPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else if (TextUtils.equals(task.code, "REVIEW")) {
                    //复查任务
                    TaskAdvancePopup fuchaPopup = new TaskAdvancePopup(context, R.drawable.ic_task_fucha,
                            "亲,请及时复查哦!" + task.taskCon, "已复查", "待会就去", new TaskAdvancePopup.OnTodoClickListener() {
                        // Choosing 已复查 reports the review as done for userId and today's date in
                        // yyyy-MM-dd form.
                        @Override
                        public void onTodoClick() {
                            //复查
                            HealthApi.completedUserReview(new ResponseCallback() {
                                @Override
                                public void OnSucess(String s, String s1, String s2) {
                                    // The task is removed from the shared list and every row is
                                    // redrawn; if it was the last one, getItemCount becomes 1 and
                                    // the placeholder appears.
                                    data.remove(task);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void OnFail(String errorCode, String msg) {
                                    // On failure the list stays unchanged and only the server
                                    // message is shown.
                                    ToastUtil.show(msg);
                                }
                            }, userId, dateFormat.format(System.currentTimeMillis()));
                        }
                    });
                    fuchaPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    if (TextUtils.equals(task.status, "0")) {
                        TaskAdvancePopup popup = new TaskAdvancePopup(context);
                        // Status 0 tasks show the default TaskAdvancePopup instead of being
                        // opened.
                        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
                    } else {
                        // Every remaining case hands the task and the stored userId to TaskRouter
                        // for dispatch.
                        TaskRouter.dispatchTask(context, task, userId);
                    }
                }
            }
        });
    }

    /**
     * Common holder type that lets createHolder return either row kind.
     */
    class BaseTaskHolder extends RecyclerView.ViewHolder {
        public BaseTaskHolder(View itemView) {
            super(itemView);
        }
    }

    class TaskHolder extends BaseTaskHolder {
        RelativeLayout cardLayout;

        ImageView unfinishedIcon;
        TextView titleView;
        TextView contentView;

        TextView timeView;
        TextView todoView;

        TextView reviewView;

        public TaskHolder(View itemView) {
            super(itemView);

            // These ids come from item_today_task; FinishedTaskHolder looks up no views, since its
            // row is never bound.
            cardLayout= (RelativeLayout) itemView.findViewById(R.id.rl_health_card);
            unfinishedIcon = (ImageView) itemView.findViewById(R.id.iv_unfinish);
            titleView = (TextView) itemView.findViewById(R.id.tv_item);
            contentView = (TextView) itemView.findViewById(R.id.tv_item_text);

            timeView = (TextView) itemView.findViewById(R.id.tv_item_time);
            todoView = (TextView) itemView.findViewById(R.id.tv_item_todo);

            reviewView = (TextView) itemView.findViewById(R.id.tv_fucha);
        }
    }

    class FinishedTaskHolder extends BaseTaskHolder {
        public FinishedTaskHolder(View itemView) {
            super(itemView);
        }
    }
}
