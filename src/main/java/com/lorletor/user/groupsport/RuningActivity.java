/*
 * Runs a three-second countdown with a random entry from the sport_setence array, then switches to
 * the running layout and times the run with a Chronometer. A java.util.Timer fires once a second,
 * hands each tick to the UI thread, lowers countDown and replays the shared countDownScale
 * animation. When countDown reaches zero it cancels the timer and shrinks the number away, and
 * only the end of that animation shows the running layout and starts the chronometer. The start
 * button then toggles pause and resume, using pauseElapsed to keep paused time out of the total.
 */
package com.lorletor.user.groupsport;

import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.uimodule.view.CircleTextView.CircleTextView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RuningActivity extends BaseActivity {

    @ViewId(R.id.tv_count_down)
    private AppCompatTextView mTvCountDown;

    @ViewId(R.id.tv_setence)
    private AppCompatTextView mTvSetence;

    @ViewId(R.id.layout_countdown)
    private View mLayoutCountDown;

    @ViewId(R.id.layout_running)
    private View mLayoutRuning;

    @ViewId(R.id.tv_start_conutine)
    private CircleTextView mTvStart;

    @ViewId(R.id.tv_stop)
    private TextView mTvStop;

    @ViewId(R.id.iv_back)
    private ImageView mIvBack;

    @ViewId(R.id.tv_step_km)
    private TextView mTvKm;

    @ViewId(R.id.tv_step_count)
    private TextView mTvStep;

    @ViewId(R.id.chron_time)
    private Chronometer mChronTime;

    /**
     * Built once in playCountDownScale and reused on every tick, so it must exist before the first
     * tick one second after init.
     */
    private ScaleAnimation countDownScale;

    /**
     * Shown as 3 at once; ticks at 1 s and 2 s show 2 and 1, and the third tick at 3 s reaches 0
     * and ends the countdown.
     */
    private int countDown = 3;

    private Timer countDownTimer;

    private TimerTask countDownTask;

    /**
     * Clock reading taken when the run was paused, read back on resume to measure the pause.
     */
    private long pauseElapsed;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_running;
    }

    @Override
    protected void init() {
        String[] setences = getResources().getStringArray(R.array.sport_setence);
        int count = setences.length;
        mTvCountDown.setText(countDown + "");
        // nextInt(count) picks an index from 0 to count - 1, so the array must not be empty:
        // nextInt(0) throws.
        mTvSetence.setText(setences[new Random().nextInt(count)]);

        playCountDownScale();
        startCountDownTimer();
    }

    @Override
    protected void initData() {
        mTvStart.setOnClickListener(this);
        mTvStop.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mIvBack) {
            this.finish();
        } else if (v == mTvStop) {
            // Stops only the chronometer display; the start button's label and pauseElapsed stay
            // as they were.
            mChronTime.stop();
        } else if (v == mTvStart) {
            // The button's own label holds the pause state: "暂停" means running, "继续" means paused,
            // and any other text is ignored.
            if (TextUtils.equals(mTvStart.getText(), "暂停")) {
                mChronTime.stop();
                pauseElapsed = SystemClock.elapsedRealtime();
                mTvStart.setText("继续");

            } else if (TextUtils.equals(mTvStart.getText(), "继续")) {
                // Moves the base forward by the paused span so elapsed time skips it: base 10000,
                // paused at 20000, resumed at 25000 gives base 15000, so 10000 ms shows as at the
                // pause.
                mChronTime.setBase(mChronTime.getBase() + (SystemClock.elapsedRealtime() - pauseElapsed));
                mChronTime.start();
                mTvStart.setText("暂停");
            }
        }
    }

    private void playCountDownScale() {
        // Grows the digit from nothing to 1.4 times its size around its own centre.
        countDownScale = new ScaleAnimation(0f, 1.4f, 0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        countDownScale.setInterpolator(new AccelerateInterpolator());
        // 500 ms is half the 1000 ms tick, so each digit's animation ends before the next digit
        // appears.
        countDownScale.setDuration(500);
        mTvCountDown.startAnimation(countDownScale);
    }

    private void startCountDownTimer() {
        countDownTimer = new Timer();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the countDown change and all
                // view work are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDown--;
                        if (countDown > 0) {
                            mTvCountDown.setText(countDown + "");
                            mTvCountDown.startAnimation(countDownScale);
                        } else {
                            // Cancelling here stops any more ticks, so countDown never drops below
                            // zero on screen.
                            countDownTimer.cancel();
                            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setInterpolator(new AccelerateInterpolator());
                            scaleAnimation.setDuration(500);
                            // fillAfter keeps the digit at scale 0 after the animation, so it
                            // stays hidden instead of snapping back.
                            scaleAnimation.setFillAfter(true);
                            mTvCountDown.startAnimation(scaleAnimation);

                            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Layouts swap only after the shrink animation ends, and the
                                    // chronometer starts at the same point.
                                    mLayoutCountDown.setVisibility(View.GONE);
                                    mLayoutRuning.setVisibility(View.VISIBLE);
                                    startChronometer();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }
                });
            }
        };
        // First run after a 1000 ms delay, then every 1000 ms, matching one digit per second.
        countDownTimer.schedule(countDownTask, 1000, 1000);
    }

    private void startChronometer() {
        // Setting the base to now makes the run time start from zero.
        mChronTime.setBase(SystemClock.elapsedRealtime());
        // Each tick rewrites the text as hours:minutes:seconds so the hour stays correct past one hour.
        mChronTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long elapsed = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                // For example 3725 seconds gives 3725 / 3600 = 1, 3725 / 60 % 60 = 2, 3725 % 60 =
                // 5, shown as 01:02:05.
                chronometer.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        elapsed / 3600, elapsed / 60 % 60, elapsed % 60));
            }
        });
        mChronTime.start();
    }
}
