/*
 * A background service that counts steps and saves each day's total. `onCreate` sets up sensors on
 * a worker thread, and `onStartCommand` loads today's stored count. In step-counter mode the count
 * is the sensor's running total minus a saved baseline. In step-detector mode each event adds one
 * step. In accelerometer mode a StepCounter listener gets the events instead of this service. The
 * shared count lives in the static `StepCounter.stepCount`. Bound clients read it through a
 * Messenger: they send what 0 with a `replyTo` and get back what 1 with the count under the key
 * "step".
 */
package com.lorletor.user.step;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.UserInfoFileStore;
import com.lorletor.user.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StepService extends Service implements SensorEventListener {
    private final String logTag = "TAG_StepService";
    private UserInfo userInfo;
    /**
     * The step-counter reading treated as zero steps today. It is stored as text in the day's row
     * and read back on each counter event.
     */
    private int previousStep; // 传感器累计步数的基准值
    private static int sensorMode = -1; // 当前传感器模式
    /**
     * Set by `loadTodaySteps` when today has no row, so the next counter event takes the raw
     * sensor value as its baseline.
     */
    private boolean baselineNeeded = false; // 是否需以当前传感器值为基准
    private SensorManager sensorManager;
    private StepCounter stepListener;

    // 当天的日期
    private static String currentDay = "";

    // 可进行锁屏获取步数
    private PowerManager.WakeLock wakeLock;

    public StepService() {
    }

    /**
     * Static, so it holds no reference to the service; it reads only the static
     * `StepCounter.stepCount`.
     */
    private static class StepRequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        Messenger replyTo = msg.replyTo;
                        // Replies with what 1. Messages with any other `what` go to the default
                        // Handler handling.
                        Message reply = Message.obtain(null, 1);
                        Bundle bundle = new Bundle();
                        bundle.putInt("step", StepCounter.stepCount);
                        reply.setData(bundle);
                        replyTo.send(reply);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private Messenger messenger = new Messenger(new StepRequestHandler());

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, so a restart reloads the day string and that day's stored
        // count.
        loadTodaySteps();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sensor setup runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSensor();
            }
        }).start();
    }

    private void initSensor() {
        // Only the accelerometer path sets `stepListener`, so only that listener is unregistered
        // before setting up again.
        if (sensorManager != null && stepListener != null) {
            sensorManager.unregisterListener(stepListener);
            sensorManager = null;
            stepListener = null;
        }
        acquireWakeLock(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Step counter and step detector sensors are first looked up on KitKat (API 19) and later;
        // older versions go straight to the accelerometer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            registerStepSensor();
        }
        else {
            registerAccelerometer();
        }
    }

    /**
     * Prefers the step counter, then the step detector, then the accelerometer. Only the first two
     * deliver events to this service's `onSensorChanged`.
     */
    private void registerStepSensor() {
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (countSensor != null) {
            sensorMode = StepSensorMode.MODE_COUNTER;
            Log.v(logTag, "");
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_UI);
        }
        else if (detectorSensor != null) {
            sensorMode = StepSensorMode.MODE_DETECTOR;
            Log.v("base", "detector");
            sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_UI);
        }
        else {
            sensorMode = StepSensorMode.MODE_ACCELEROMETER;
            Log.e(logTag, "Count sensor not available! 没有可用的传感器，只能用加速传感器了");
            registerAccelerometer();
        }
    }

    /**
     * Accelerometer events go to a new StepCounter, not to this service.
     */
    private void registerAccelerometer() {
        stepListener = new StepCounter(this);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (sensorMode == StepSensorMode.MODE_COUNTER) {
            StepData stepData = StepDataQuery.findByDay(currentDay);
            // Reloads the baseline from today's row on every event, unless a new baseline is
            // needed or no row exists. In that case the current raw value becomes the baseline, so
            // this event counts 0 steps.
            if (!baselineNeeded && stepData != null) {
                previousStep = Integer.valueOf(stepData.getPreviousStep());
            } else {
                previousStep = (int) event.values[0];
                baselineNeeded = false;
            }
            // A reading below the baseline means the sensor restarted its total. Example: baseline
            // 5000, today's count 1200, raw 30 gives a new baseline of 30 − 1200 = −1170, so the
            // count stays at 1200. The value is saved at once so the next event reads −1170.
            if ((int) event.values[0] < previousStep) {
                // 重启后传感器从0重新累计：基准改为让今天已走的步数接着往上加
                previousStep = (int) event.values[0] - StepCounter.stepCount;
                saveSteps();
            }
            StepCounter.stepCount = (int) event.values[0] - previousStep;
        }
        else if (sensorMode == StepSensorMode.MODE_DETECTOR) {
            // The detector sends one event for each step, so each event adds one.
            StepCounter.stepCount++;
        }
        if (userInfo == null) {
            userInfo = UserInfoFileStore.loadUserInfo(getApplicationContext());
        }
        // After these two checks `userInfo` is never null; an empty UserInfo is used when none is
        // stored.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        // 每2秒保存一次数据
        calendar.setTimeInMillis(System.currentTimeMillis());
        int second = calendar.get(Calendar.SECOND);
        // Saves only when an event arrives during an even-numbered second, so a stretch with no
        // events saves nothing.
        if (second % 2 == 0) {
            saveSteps();
        }

        // Syncs only during second 0 of minute 0 or 30, and only for a user with a non-empty
        // `blocId`.
        if (second == 0 && userInfo != null && userInfo.user != null
                && userInfo.user.blocId != null && !userInfo.user.blocId.isEmpty()) {
            int minute = calendar.get(Calendar.MINUTE);
            if (minute == 0 || minute == 30) { // 每30分钟同步一次
                HealthPlanApi.syncStepExercise();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * 读取当天的数据
     */
    private void loadTodaySteps() {
        Date date = new Date(System.currentTimeMillis());
        // `currentDay` is the key for both loading and saving, so its format must match the `day`
        // values already stored.
        currentDay = new SimpleDateFormat("").format(date);
        StepData stepData = StepDataQuery.findByDay(currentDay);
        // No row for today means a new day: the count starts at 0 and the next counter event sets
        // the baseline.
        if (stepData == null) {
            StepCounter.stepCount = 0;
            baselineNeeded = true;
        } else {
            StepCounter.stepCount = stepData.getStep();
            baselineNeeded = false;
        }
    }

    /**
     * 保存数据
     */
    private void saveSteps() {
        int step = StepCounter.stepCount;
        StepData stepData = new StepData();
        stepData.setDay(currentDay); // 保存当前日期
        stepData.setStep(step);
        // Builds a new record and updates the row whose `day` matches, or inserts one if none
        // does. The baseline is saved as text, and `onSensorChanged` reads it back with
        // `Integer.valueOf`.
        stepData.setPreviousStep("" + previousStep);
        stepData.saveOrUpdate("day = ?", currentDay);
    }

    /**
     * Reused by `onSensorChanged` for each event's second and minute, instead of creating a new
     * calendar each time.
     */
    GregorianCalendar calendar = new GregorianCalendar();

    /**
     * 获取唤醒锁
     */
    private synchronized PowerManager.WakeLock acquireWakeLock(Context context) {
        // Any earlier lock is released and dropped, so at most one lock from this method is held.
        if (null != wakeLock) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                Log.v(logTag, "");
            }
            wakeLock = null;
        }
        if (null == wakeLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StepService.class.getName());
            wakeLock.setReferenceCounted(true);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // From 07:00 to 22:59 the lock lasts 5 minutes; at other hours it lasts 5 seconds. For
            // example, at 06:30 the hour is 6, so the lock gets 5000 ms.
            if (hour < 23 && hour > 6) {
                wakeLock.acquire(5 * 60 * 1000L);
            } else {
                wakeLock.acquire(5000);
            }
        }
        Log.v(logTag, "");
        return (wakeLock);
    }

}
