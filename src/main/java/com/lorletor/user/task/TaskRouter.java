/*
 * Turns a tapped health-plan task into navigation. dispatchTask switches on the task's code string
 * and hands off to one open method per type. Each open method records an analytics event through
 * ActionStats and then either starts a native activity or opens a web page through Navigator. Web
 * targets are built from ApiConfig URLs plus the task id, and for some types the user id as well.
 * Which page opens also depends on the task's status string.
 */
package com.lorletor.user.task;

import android.content.Context;
import android.content.Intent;

import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.AddSportActivity;
import com.lorletor.user.healthcenter.NewAddMealActivity;
import com.lorletor.user.healthcenter.PlanActivity;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.util.KpiTypeUtil;

/**
 * Routes a task click to the right destination based on task type code.
 */
public class TaskRouter {

    public static void dispatchTask(Context context, TaskItem task, String userId) {
        // A code matching no case does nothing. A null code throws NullPointerException, because
        // Java string switches call hashCode on the value.
        switch (task.code) {
            case "TEST":
                openMeasure(context, task);
                break;
            case "SURVEY":
                openFollowUp(context, task, userId);
                break;
            case "NUTRITION":
                openNutrition(context, task);
                break;
            case "ASSESSMENT":
                openAssessment(context, task, userId);
                break;
            case "SPORTS":
                openSports(context);
                break;
            case "DRUGS":
                openDrugs(context, task);
                break;
            case "MENTALITY":
                openMentality(context, task);
                break;
        }
    }

    public static void openMeasure(Context context, TaskItem task) {
        ActionStats.collectEvent("1", "健康计划_监测");
        Intent intent = new Intent(context, MeasureActivity.class);
        // KpiTypeUtil maps the task's KPI code to the measurement type MeasureActivity receives;
        // planTaskId links the measurement back to this task.
        intent.putExtra("type", KpiTypeUtil.getKpiType(task.kpiCode));
        intent.putExtra("planTaskId", task.taskId);
        context.startActivity(intent);
    }

    public static void openFollowUp(Context context, TaskItem task, String userId) {
        ActionStats.collectEvent("1", "健康计划_随访");
        // Status "1" or "3" opens the fillable form with userId appended; "2" opens the read-only
        // detail without it; any other status records the event but opens nothing. For task id 7
        // and user u, the form URL is followUpFormUrl + "&recordId=7&userId=u".
        if ("1".equals(task.status) || "3".equals(task.status)) {
            String url = ApiConfig.followUpFormUrl + "&recordId=" + task.taskId;
            Navigator.openWebView(context, url + "&userId=" + userId, "详情");
        } else if ("2".equals(task.status)) {
            String url = ApiConfig.followUpDetailUrl + "&recordId=" + task.taskId;
            Navigator.openWebView(context, url, "随访表详情");
        }
    }

    public static void openNutrition(Context context, TaskItem task) {
        // The task is not read here; the event is recorded after the activity starts, the reverse
        // of the other methods.
        context.startActivity(new Intent(context, NewAddMealActivity.class));
        ActionStats.collectEvent("1", "记录健康_记营养");
    }

    public static void openAssessment(Context context, TaskItem task, String userId) {
        ActionStats.collectEvent("1", "健康计划_评估");
        if ("1".equals(task.status) || "3".equals(task.status)) {
            // "recordId=" is appended with no separator, so assessmentFormUrl itself must end with
            // the query separator.
            String url = ApiConfig.assessmentFormUrl +
                    "recordId=" + task.taskId + "&userId=" + userId;
            Navigator.openWebView(context, url, "填评估");
        } else if ("2".equals(task.status)) {
            // The detail path is built from baseUrl with type=3 fixed, not from a separate
            // ApiConfig entry.
            String url = ApiConfig.baseUrl +
                    "newc/pingg/danxpg_detail.htm?vType=YH&recordId=" +
                    task.taskId + "&type=3";
            Navigator.openWebView(context, url, "评估详情");
        }
    }

    public static void openSports(Context context) {
        ActionStats.collectEvent("1", "健康计划_运动");
        context.startActivity(new Intent(context, AddSportActivity.class));
    }

    public static void openDrugs(Context context, TaskItem task) {
        ActionStats.collectEvent("1", "健康计划_用药");
        Intent intent = new Intent(context, PlanActivity.class);
        // Type 1 selects the medication view; openMentality uses the same activity with type 4.
        intent.putExtra("type", 1);
        // PlanActivity reads "date" as the task's day, yyyy-MM-dd
        intent.putExtra("date", task.excTime.substring(0, 10));
        context.startActivity(intent);
    }

    public static void openMentality(Context context, TaskItem task) {
        ActionStats.collectEvent("1", "健康计划_心理");
        Intent intent = new Intent(context, PlanActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("date", task.excTime.substring(0, 10));
        context.startActivity(intent);
    }
}
