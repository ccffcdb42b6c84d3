/*
 * Builds its views in code: a row with a small spinner and hint text, and an optional time line
 * below it. setState sets the spinner and the hint, with the header flag choosing refresh or load
 * wording. onPull maps a pull ratio to a pull or release state, and getContentSize gives the
 * container the height it hides and reveals.
 */
package com.lorletor.core.ui.pullToRefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.user.R;

/**
 * 刷新头部 / 加载更多底部: 按状态显示提示文字和进度圈, 头部另显示最后更新时间
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final boolean     header;
    private final ProgressBar progressBar;
    private final TextView    hintView;
    private final TextView    timeView;
    private       State       state = State.NONE;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 12dp in pixels, for example 24 at density 2, used for the vertical padding and for the
        // gap between spinner and text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        row.addView(progressBar);
        hintView = new TextView(context);
        hintView.setPadding(padding, 0, 0, 0);
        row.addView(hintView);
        addView(row);

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setVisibility(GONE);
        addView(timeView);

        // Runs the full setState once so the hint text is set and the spinner hidden; the field
        // starts as NONE.
        setState(State.RESET);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        timeView.setText(getResources().getString(R.string.core_ptr_last_updated, label));
        // The text is always set, but a null or empty label hides the line.
        timeView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setState(State state) {
        this.state = state;
        progressBar.setVisibility(state == State.REFRESHING || state == State.LOADING ? View.VISIBLE : View.GONE);
        int hint;
        switch (state) {
            case RELEASE_TO_REFRESH:
                hint = header ? R.string.core_ptr_release_refresh : R.string.core_ptr_release_load;
                break;
            case REFRESHING:
            case LOADING:
                hint = R.string.core_ptr_loading;
                break;
            case NO_MORE_DATA:
                hint = R.string.core_ptr_no_more;
                break;
            // Every other state, such as NONE, RESET or PULL_TO_REFRESH, shows the pull hint.
            default:
                hint = header ? R.string.core_ptr_pull_down : R.string.core_ptr_pull_up;
                break;
        }
        hintView.setText(hint);
    }

    @Override
    public void onPull(float scale) {
        // 拉过自身高度后松手即刷新
        State next = scale >= 1f ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        // Only a change of state rewrites the views, not every move event.
        if (state != next) {
            setState(next);
        }
    }

    @Override
    public int getContentSize() {
        // Zero until measured; the container divides by at least 1 for that case.
        return getMeasuredHeight();
    }
}
