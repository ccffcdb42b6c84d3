/*
 * Runs a dialog-styled screen where the user checks in for the day. On start it asks the
 * attendance API for the current record and feeds the result to the sign view. Tapping sign sends
 * a sign-in request and feeds that result through the same parser, this time also showing the
 * points gained. The screen closes from the close icon or when the sign view reports it has
 * finished.
 */
package com.lorletor.user.attendance;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.attendance.widget.SignView;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.AttendanceApi;
import com.lorletor.user.helper.SimpleResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDialogActivity extends BaseActivity {
    @ViewId(R.id.activitySignDialog_signview)
    private SignView signView;

    @ViewId(R.id.activitySignDialog_iv_close)
    private ImageView ivClose;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_sign_dialog;
    }

    @Override
    protected void init() {
        // Touches outside the dialog do not close it, so only the close icon or the sign view's
        // finish callback end the screen.
        setFinishOnTouchOutside(false);
        ivClose.setOnClickListener(this);
    }

    /**
     * Reads score, attendanceTime, seriesNum and totalScore from a response body. A JSON or date
     * parse error is printed and skips the rest of the update, but a gain that was already shown
     * stays visible.
     */
    private void applySignData(String data, boolean hasReward) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject jo = new JSONObject(data);
            if (hasReward) {
                int score = jo.optInt("score");
                signView.showGain(score);
            }
            String lastSignDayStr = jo.optString("attendanceTime");
            int signedDays = jo.optInt("seriesNum");
            int totalScore = jo.optInt("totalScore");
            if (!TextUtils.isEmpty(lastSignDayStr)) {
                Date now = new Date();
                Date lastSignDate = sdf.parse(lastSignDayStr);
                // Compares year, month and day in the default time zone, so a check-in recorded
                // earlier today marks the view as already signed.
                if (lastSignDate.getYear() == now.getYear() && lastSignDate.getMonth() == now.getMonth() && lastSignDate.getDate() == now.getDate()) {
                    signView.setSigned();
                }

                signView.setSignData(signedDays, lastSignDate, totalScore);
            } else {
                // With no last check-in time, a date two days back is passed, which is neither
                // today nor yesterday.
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                now.add(Calendar.DATE, -2);
                signView.setSignData(signedDays, now.getTime(), totalScore);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Android applies a theme only to views inflated after setTheme, so this must run before
        // the layout is set.
        setTheme(R.style.MyDialog);
    }

    @Override
    protected void initData() {
        signView.setOnInnerItemClickListener(new SignView.OnInnerItemClickListener() {
            @Override
            public void onSignClick(View view, boolean isSigned) {
                if (isSigned) {
                    ToastUtil.show(thisContext.getString(R.string.sign_already));
                } else {
                    // On success the response goes to applySignData with hasReward true, which
                    // also shows the score gained.
                    AttendanceApi.signIn(new SimpleResponseCallback(thisContext) {
                        @Override
                        protected void handleSuccess(String data, String resultMessage, String requestStamp) {
                            applySignData(data, true);
                        }
                    }, userId, 1);
                }
            }

            @Override
            public void onDayClick(int dayOfMoth, Date date) {

            }

            @Override
            public void onSignFinished() {
                thisContext.finish();
            }
        });
        // Loads the current record at start-up, with hasReward false so no gain is shown.
        AttendanceApi.getAttendanceInfo(new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String data, String resultMessage, String requestStamp) {
                applySignData(data, false);
            }
        }, userId, 1);
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            finish();
        }
    }
}
