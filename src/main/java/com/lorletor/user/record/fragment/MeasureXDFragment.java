/*
 * Runs one ECG measurement from a Bluetooth LE device. initView connects an EcgDevice that reports
 * to the fragment's handler, which plots each incoming sample and stores it while collecting. The
 * start button steps through measureState: the first tap sends the record-start command, and the
 * second starts collection and a one-second timer whose ticks advance the progress bar. When the
 * timer passes ten counting ticks it posts the finish message, which sends record-stop, restores
 * the button and runs diagnose. diagnose passes the samples to the native JniDeal routine and
 * builds an EcgResultBean, and uploadResult posts it and opens the result screen.
 */
package com.lorletor.user.record.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.bluetooth.EcgDevice;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.EcgResultActivity;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.bean.EcgResultBean;
import com.lorletor.user.record.view.MultiEcgView;
import com.dalnetra.user.jni.JniDeal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureXDFragment extends BaseFragment {

    @ViewId(R.id.tv_guide)
    private TextView tv_guide;

    // 蓝牙动画
    @ViewId(R.id.ll_bluetooth_anim)
    private LinearLayout ll_bluetooth_anim;
    @ViewId(R.id.iv_bluetooth_anim)
    private ImageView iv_bluetooth_anim;
    private AnimationDrawable bluetoothAnimation;
    // 该页面使用的蓝牙对象（有关服务）
    private EcgDevice bluetoothManager;
    // 是否显示波形
    private boolean isReceiving = false;
    // 检测时间
    @ViewId(R.id.tv_start)
    private TextView tv_start;
    @ViewId(R.id.pb_ecg)
    private ProgressBar pb_ecg;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Tick counter shared by the timer thread and the handler: the timer task increments it, and
     * progress messages read it as the progress bar value.
     */
    private int i = 0;
    private Context context;
    @ViewId(R.id.iv_sound)
    private ImageView iv_sound;
    @ViewId(R.id.ecg_view)
    private MultiEcgView ecg_view;

    // 记录、停止、闲置
    public static String CMD_RECORD_START = "FF0403010000";
    public static String CMD_RECORD_STOP = "FF0403000000";
    public static String CMD_DEVICE_IDLE = "FF0000";
    public static String CMD_SET_LEAD_I = "FF0001";
    public static String CMD_SET_MODE_0100 = "FF0100";
    public static String CMD_SET_MODE_0102 = "FF0102";
    public static String CMD_SET_MODE_0201 = "FF0201";
    public static String CMD_SET_MODE_020100 = "FF020100";
    public static String CMD_SET_MODE_020101 = "FF020101";
    public static String CMD_SET_MODE_020102 = "FF020102";
    private static final int SAMPLE_RATE = 125;
    public static final int MSG_MEASURE_FINISHED = 201;
    private boolean isCollecting = false;
    public static final int MSG_PROGRESS_UPDATE = 202;
    /**
     * Starts at 0, so taps on tv_start do nothing until handler message 104 sets it to 1; onClick
     * then moves it to 2.
     */
    private int measureState;
    /**
     * Created fresh on the second start tap; the handler appends samples only while isCollecting
     * is true, and diagnose reads the list after collection ends.
     */
    private List<Integer> ecgSamples;
    private int[] ecgSampleArray;// 检测原始数据
    private int[] diagnoseParams;// 诊断底层参数：心率、RR、QRS
    private int[] diseaseFlags;// 病症集合
    private EcgResultBean ecgResult;// 诊断结果对象
    private static int HEART_RATE_WINDOW = 19;
    // 消息机制
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    stopBluetoothAnim();// 关闭蓝牙动画
                    if (bluetoothManager != null) {
                        bluetoothManager.sendCommand(CMD_DEVICE_IDLE);
                    }
                    break;
                case 8:
                    startBluetoothAnim();
                    // Drops any running measurement timer and resets the tick count and progress
                    // bar before reconnecting, so a later measurement counts from zero.
                    stopTimer();
                    i = 0;
                    pb_ecg.setProgress(i);
                    if (bluetoothManager != null) {
                        boolean isConnected = bluetoothManager.connected;
                        if (!isConnected) {
                            bluetoothManager.connect();
                        }
                    }
                    break;
                // 停止波形显示
                case 103:
                    isReceiving = false;
                    break;
                // 开始波形显示
                case 102:
                    isReceiving = true;
                    break;
                // 显示波形
                case 15:
                    if (isReceiving) {
                        // Each sample arrives in arg1 and is drawn on channel 0 only while display
                        // is on; storing it also needs isCollecting, so samples shown before the
                        // second tap are not kept.
                        ecg_view.plotSample(0, msg.arg1);
                        if (isCollecting) {
                            ecgSamples.add(msg.arg1);
                        }
                    }
                    break;
                case MSG_PROGRESS_UPDATE:
                    pb_ecg.setProgress(i);
                    break;
                case MSG_MEASURE_FINISHED:
                    if (bluetoothManager != null) {
                        // Clearing isCollecting here stops later sample messages from being
                        // appended before diagnose copies the list.
                        isCollecting = false;
                        bluetoothManager.sendCommand(CMD_RECORD_STOP);
                        tv_start.setText("开始测量");
                        tv_start.setTextColor(context.getResources().getColor(R.color.white));
                        tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
                        // Re-registers the listener that the second tap removed; measureState
                        // stays 2, so the next tap starts a new collection without resending
                        // record-start.
                        tv_start.setOnClickListener(MeasureXDFragment.this);
                        pb_ecg.setProgress(0);
                        diagnose();
                    }
                    break;
                case 104:
                    if (bluetoothManager != null) {
                        // Arms the first step of the start button; onClick ignores tv_start while
                        // measureState is 0.
                        measureState = 1;
                        tv_start.setText("开始测量");
                        tv_start.setTextColor(context.getResources().getColor(R.color.white));
                        tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
                        tv_start.setOnClickListener(MeasureXDFragment.this);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_measure_xl;
    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guide:
                // Opens the usage guide page served under the API base URL in a web view.
                String url = ApiConfig.BASE_URL + "yindy/xindy2.htm";
                Navigator.openWebView(activity, url, "hellofit心电仪使用流程");
                break;
            case R.id.tv_start:
                switch (measureState) {
                    case 1:
                        if (bluetoothManager != null) {
                            // First tap sends the record-start command and advances to state 2
                            // without collecting; samples are only stored after the next tap.
                            bluetoothManager.sendCommand(CMD_RECORD_START);
                            tv_start.setText("开始记录");
                            tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
                            tv_start.setTextColor(context.getResources().getColor(R.color.white));
                            measureState = 2;
                        }
                        break;
                    case 2:
                        // Second tap: a new list discards samples from any earlier run, and the
                        // listener is removed so further taps cannot restart the timer while
                        // measuring.
                        isCollecting = true;
                        ecgSamples = new ArrayList<>();
                        tv_start.setText("测量中……");
                        tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_border_5));
                        tv_start.setTextColor(context.getResources().getColor(R.color.main_color));
                        startTimer();
                        tv_start.setOnClickListener(null);
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Copies the collected samples into an int array and calls the native diseaseDiagnose, which
     * fills three parameters and sixteen disease flags. A return of 0 shows an error toast, 1
     * builds and uploads the result, and any other value does nothing. It depends on ecgSamples
     * having been created by the second tap.
     */
    protected void diagnose() {
        ecgSampleArray = new int[ecgSamples.size()];
        for (int i = 0; i < ecgSamples.size(); i++) {
            ecgSampleArray[i] = ecgSamples.get(i);
        }
        diagnoseParams = new int[3];
        diseaseFlags = new int[16];
        JniDeal jniDeal = new JniDeal();
        int result = jniDeal.diseaseDiagnose(ecgSampleArray, ecgSampleArray.length, diagnoseParams, diseaseFlags);
        switch (result) {
            case 0:
                Toast.makeText(context, "诊断异常，请重新测量！ ", Toast.LENGTH_LONG).show();
                break;
            case 1:
                ecgResult = new EcgResultBean();
                // The three parameters are read in order as heart rate, RR and QRS values.
                ecgResult.HR = diagnoseParams[0];
                ecgResult.RR = diagnoseParams[1];
                ecgResult.QRS = diagnoseParams[2];
                // Each flag index maps to one label through getDiseaseName, and a flag of -1 means
                // absent; for example, flags all -1 except index 13 give a single entry, the label
                // for case 13.
                for (int j = 0; j < diseaseFlags.length; j++) {
                    if (diseaseFlags[j] != -1) {
                        ecgResult.results.add(getDiseaseName(j));
                    }
                }
                // With no flag set, one normal-ECG label is stored, so results is never empty
                // here.
                if (ecgResult.results.size() == 0) {
                    ecgResult.results.add("正常心电图");
                }
                // Same value as SAMPLE_RATE, which configures the ECG view.
                ecgResult.rate = 125;
                String bitmapValue = "";
                // Joins the samples with commas and no trailing separator, for example [5, -3, 12]
                // becomes "5,-3,12".
                for (int i = 0; i < ecgSampleArray.length; i++) {
                    if (i == 0) {
                        bitmapValue = bitmapValue + ecgSampleArray[i];
                    } else {
                        bitmapValue = bitmapValue + "," + ecgSampleArray[i];
                    }
                }
                ecgResult.bitmap = bitmapValue;
                uploadResult();
                break;
        }
    }

    /**
     * Does nothing when the fragment is detached, since the cast to MeasureActivity and the
     * callback need a live activity. Otherwise it stamps the result with the current local time
     * and uploads it with the plan task id from the hosting activity.
     */
    private void uploadResult() {
        if (activity != null && isAdded()) {
            MeasureActivity measureActivity = (MeasureActivity) activity;
            String planTaskId = measureActivity.getPlanTaskId();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String format = sf.format(new Date(System.currentTimeMillis()));
            ecgResult.time = format;
            TestDataRequests.addEcgTestData(new ResponseCallback(activity) {

                @Override
                public void OnSucess(String response, String message, String sign) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success the returned testDataId opens EcgResultActivity and the
                        // measure screen finishes; if the response is not JSON, the error is only
                        // printed and the user stays here.
                        String testDataId = jsonObject.optString("testDataId");
                        Intent intent = new Intent(activity, EcgResultActivity.class);
                        intent.putExtra("testId", testDataId);
                        startActivity(intent);
                        ((MeasureActivity) activity).finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnFail(String response, String message) {
                    // A failed upload only shows a toast; the diagnosis is not uploaded again.
                    Toast.makeText(activity, "上传失败，请重新测量！", Toast.LENGTH_LONG).show();
                }
            }, userId, ecgResult.time, "2", ecgResult, planTaskId);
        }
    }

    /**
     * Maps a flag index 0 to 15 to its label; any other index returns an empty string.
     */
    private String getDiseaseName(int j) {
        String diseaseName = "";
        switch (j) {
            case 0:
                diseaseName = "单发室性早搏";
                break;
            case 1:
                diseaseName = "成对室性早搏";
                break;
            case 2:
                diseaseName = "加速性室性逸搏心律";
                break;
            case 3:
                diseaseName = "室性心动过速";
                break;
            case 4:
                diseaseName = "室性二联律";
                break;
            case 5:
                diseaseName = "室性三联律";
                break;
            case 6:
                diseaseName = "单发室上性早搏";
                break;
            case 7:
                diseaseName = "成对室上性早搏";
                break;
            case 8:
                diseaseName = "加速性室上性逸搏心律";
                break;
            case 9:
                diseaseName = "室上性心动过速";
                break;
            case 10:
                diseaseName = "室上性二联律";
                break;
            case 11:
                diseaseName = "室上性三联律";
                break;
            case 12:
                diseaseName = "长间期";
                break;
            case 13:
                diseaseName = "窦性心动过速";
                break;
            case 14:
                diseaseName = "窦性心动过缓";
                break;
            case 15:
                diseaseName = "窦性心率不齐";
                break;
        }
        return diseaseName;
    }

    /**
     * Schedules a daemon timer that first fires after one second and then every second. Ticks
     * count only while isReceiving is true, so pausing the display pauses the measurement.
     * Example: counting ticks 1 to 10 post progress updates with i from 1 to 10, and the 11th
     * resets i, stops the timer and posts MSG_MEASURE_FINISHED.
     */
    private void startTimer() {
        isCollecting = true;
        pb_ecg.setProgress(0);
        i = 0;
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isReceiving) {
                    i++;
                    if (i > 10) {
                        i = 0;
                        // The task cancels its own timer before posting, so no further tick fires
                        // after the finish message.
                        stopTimer();
                        handler.sendEmptyMessage(MSG_MEASURE_FINISHED);
                        isCollecting = false;
                    } else {
                        isCollecting = true;
                        handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
                    }
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Both references are nulled after cancelling, so the handler, the timer task and onDestroy
     * can each call it, in any order and more than once.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void initView() {
        // context is the hosting activity and serves every later resource lookup, so initView must
        // run before any click or handler message.
        context = this.getActivity();
        iv_sound.setOnClickListener(this);
        tv_guide.setOnClickListener(this);
        setupEcgView();// 初始化心电图
        // Without BLE support bluetoothManager stays null, and the null checks in the handler and
        // onClick skip every device call.
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "抱歉！您的手机不支持该设备。",
                    Toast.LENGTH_LONG).show();
        } else {
            startBluetoothAnim();
            // The device receives the handler, through which it can post the messages handled
            // above.
            bluetoothManager = new EcgDevice(context, handler);
            bluetoothManager.connect();
        }

    }

    /**
     * Sizes the view to the full screen width and a third of its height, for example a 1080 by
     * 2340 screen gives 1080 by 780, plotted at SAMPLE_RATE.
     */
    private void setupEcgView() {
        DisplayMetrics dense = new DisplayMetrics();
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager()
                .getDefaultDisplay();
        display.getMetrics(dense);
        int widthPixels = dense.widthPixels;
        int heightPixels = dense.heightPixels;
        heightPixels = heightPixels / 3;
        ecg_view
                .configure(widthPixels, heightPixels, true, SAMPLE_RATE);
    }

    /**
     * 开启连接蓝牙动画
     */
    private void startBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.VISIBLE);
        iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_xy_anim);
        // The cast requires bluetooth_xy_anim to be an animation drawable; the reference is kept
        // so stopBluetoothAnim can stop it.
        bluetoothAnimation = (AnimationDrawable) iv_bluetooth_anim
                .getBackground();
        bluetoothAnimation.start();
    }

    /**
     * 停止连接蓝牙动画
     */
    private void stopBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.INVISIBLE);
        // Null when startBluetoothAnim never ran, as on a phone without BLE.
        if (bluetoothAnimation != null) {
            bluetoothAnimation.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so it stops posting to the handler, then closes the device connection
        // and drops the reference.
        super.onDestroy();
        stopTimer();
        if (bluetoothManager != null) {
            bluetoothManager.close();
            bluetoothManager = null;
        }
    }

}
