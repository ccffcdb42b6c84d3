/*
 * Holds the steps shared by the manual entry fragments that extend it, and each subclass calls
 * them in a fixed order. In initView a subclass calls initMeasureTime, which sets measureTime and
 * keeps it in step with the time wheel. Clicks go through onClick, which hides the keyboard and
 * either toggles the wheel or hands the view to onWriteClick. To save, a subclass calls
 * startSaving, then starts its request with saveCallback. On success the callback shows
 * SaveSuccessWindow; when its countdown ends, the page from resultIntent opens and the activity
 * finishes.
 */
package com.lorletor.user.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.SaveSuccessWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动录入的公共部分：测量时间、数字解析、保存后弹出积分窗口再进入结果页
 */
public abstract class WriteTestFragment extends BaseFragment {

    /**
     * Read by subclasses when they submit; the listener set in initMeasureTime updates it whenever
     * the time wheel moves.
     */
    protected String measureTime;
    /**
     * Set by startSaving and cleared by both callback branches, so only one save request runs at a
     * time.
     */
    private boolean isSaving = false;
    private PickTimeView pickTime;

    /**
     * 测量时间：新任务默认为现在且可以修改，否则为任务的截止时间
     */
    protected void initMeasureTime(View timeRow, final TextView timeText, PickTimeView pickTime) {
        this.pickTime = pickTime;
        // Only a new task gets a click listener on the time row, so for other tasks the wheel can
        // never be opened and the task's expireTime is kept.
        if (((MeasureActivity) activity).isNewTask) {
            measureTime = DateUtils3.formatDateTime(System.currentTimeMillis());
            timeRow.setOnClickListener(this);
        } else {
            measureTime = ((MeasureActivity) activity).expireTime;
        }
        timeText.setText(measureTime);

        // Shows both date and time wheels and keeps picks from going past now; the listener below
        // rewrites measureTime and the label on each change.
        pickTime.setViewType(2);
        pickTime.setIsCurrentTimeMax(true);
        pickTime.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {
            @Override
            public void onTimeChanged(PickTimeView view, long timeMillis) {
                measureTime = DateUtils3.formatDateTime(timeMillis);
                timeText.setText(measureTime);
            }
        });
    }

    /**
     * 先收起键盘；点测量时间行时展开或收起时间选择，其余的点击交给 onWriteClick
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Subclasses must give their time row the id R.id.rl_time for this toggle to work; the
        // hosting activity is assumed to be a MeasureActivity.
        if (v.getId() == R.id.rl_time) {
            pickTime.setVisibility(pickTime.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            onWriteClick(v);
        }
    }

    /** 录入页自己的按钮 (确定等) */
    protected abstract void onWriteClick(View v);

    /** 未填或不是数字时返回 -1 */
    protected double parse(EditText editText) {
        try {
            // Empty text, text that isn't a number, and an entered "-1" all come back as -1, so
            // callers treat -1 as "not filled".
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 开始保存；上一次还在保存时返回 false
     */
    protected boolean startSaving() {
        // A check-and-set on the fragment's own flag, with no lock, meant for calls from the UI
        // thread.
        if (isSaving) {
            return false;
        }
        isSaving = true;
        return true;
    }

    /**
     * 保存的回调：成功后进入 resultIntent 给出的结果页
     */
    protected ResponseCallback saveCallback() {
        return new ResponseCallback(activity) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                // Clears the guard first, so the user can try again even if the reply carries no
                // id.
                isSaving = false;
                String testId = null;
                try {
                    // optString gives "" when the key is missing; JSON that will not parse leaves
                    // testId null, and both cases fall to the toast below.
                    testId = new JSONObject(result).optString("testDataId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (testId != null && testId.length() > 0) {
                    showSaveSuccess(testId);
                } else {
                    // Shows the server's desc when it has one, otherwise the default retry
                    // message.
                    ToastUtil.show(desc != null && desc.length() > 0 ? desc : "添加数据失败，请重试！");
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                isSaving = false;
                // An empty or null message clears the guard but shows nothing.
                if (msg != null && msg.length() > 0) {
                    ToastUtil.show(msg);
                }
            }
        };
    }

    /** 保存成功后打开的结果页 */
    protected abstract Intent resultIntent(String testId);

    private void showSaveSuccess(final String testId) {
        SaveSuccessWindow window = new SaveSuccessWindow(activity);
        window.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
            @Override
            public void onFinish() {
                // Runs only after the window's countdown ends: resultIntent opens the subclass's
                // result page, and the entry activity is closed.
                startActivity(resultIntent(testId));
                activity.finish();
            }
        });
        window.requestAddScore(activity);
    }
}
