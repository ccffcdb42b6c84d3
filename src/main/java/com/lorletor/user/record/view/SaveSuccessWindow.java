/*
 * Pops up a full-width result panel, centered over an activity, that can also show the score
 * returned by a sign-in request. requestAddScore sends that request and opens the panel through
 * showWindow on success, on a non-success code and on failure. showWindow dims the activity and
 * starts a countdown on a Handler. Each message 1 lowers the visible seconds once a second, and
 * message 2 dismisses the panel and notifies the listener. dismiss cancels any pending messages,
 * and the dismiss listener restores the activity's alpha.
 */
package com.lorletor.user.record.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.common.api.AttendanceApi;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器发送积分请求，并显示到UI
 */
public class SaveSuccessWindow extends PopupWindow {

    private View contentView;
    private TextView secondsView;
    private TextView addScoreView;
    /**
     * Starting from 4, the first tick shows 3 and the panel closes after 3, 2 and 1 have each been
     * shown for about a second. The count is never reset, so a second showWindow on the same
     * instance closes right away.
     */
    private int countdown = 4;
    private Context context;
    private OnCountdownFinishListener listener;

    public SaveSuccessWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SaveSuccessWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor stores the context and inflates the content. The context must be an
     * Activity, because the dismiss listener casts it to one.
     */
    public SaveSuccessWindow(Context context) {
        super(context);
        this.context = context;
        initView();
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @SuppressLint("InflateParams")
	private void initView() {
        contentView = View.inflate(context, R.layout.view_save_success, null);
        secondsView = (TextView) contentView.findViewById(R.id.SaveSuccess_tvSecond);
        addScoreView = (TextView) contentView.findViewById(R.id.SaveSuccess_tvAddScore);
        setContentView(contentView);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Activity activity = (Activity) context;
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * With no stored user, an empty user id is sent. On a "SUCCESS" code the response body is
     * parsed as JSON, and a missing "score" reads as 0. The finally block shows the panel even
     * when parsing fails. On the other paths the score line keeps whatever visibility the layout
     * gives it.
     */
    public void requestAddScore(final Activity activity) {
        UserInfo userInfo = UserInfoManager.getUserInfo();
        String userId = "";
        if (userInfo != null) {
            userId = "" + userInfo.user.userId;
        }
        AttendanceApi.signIn(new ResponseCallback(activity) {
            @Override
            public void OnSucess(String msg, String code, String url) {
                if ("SUCCESS".equals(code)) {
                    try {
                        JSONObject data = new JSONObject(msg);
                        int scoreAmount = data.optInt("score");
                        addScoreView.setVisibility(View.VISIBLE);
                        addScoreView.setText(context.getString(R.string.record_addscore, scoreAmount));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        showWindow(activity);
                    }
                } else {
                    showWindow(activity);
                }
            }

            @Override
            public void OnFail(String msg, String code) {
                showWindow(activity);
            }
        }, userId, 2);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.PopupWindow#dismiss()
     */
    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * The window alpha of 0.5 dims the activity behind the panel until onDismiss sets it back to
     * 1. If showing throws, the exception is printed and the countdown never starts.
     */
    public void showWindow(Activity activity) {
        try {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.5f;
            activity.getWindow().setAttributes(lp);
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler built with no Looper runs on the thread that creates the window, so the view
     * updates and dismiss happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countdown > 1) {
                    countdown--;
                    secondsView.setText("" + countdown);
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    handler.sendEmptyMessage(2);
                }
            } else if (msg.what == 2) {
                dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    };

    public void setOnCountdownFinishListener(OnCountdownFinishListener listener) {
        this.listener = listener;
    }

    public static interface OnCountdownFinishListener {
        public void onFinish();
    }
}
