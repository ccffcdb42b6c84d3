/*
 * Drives a blood pressure measurement screen: it picks one of three Bluetooth device drivers,
 * connects to it, shows a pulsing heart and live readings, and hands the final systolic, diastolic
 * and pulse values to the next screen. initViews loads the saved device list from preferences and
 * then either opens the device picker or goes straight to initDevice with the stored default type.
 * The picker also ends in initDevice. Each driver reports to its own Handler, and most message
 * codes share a meaning: 3 for connected, 7 for a live value, 6 for a finished reading, and 8 for
 * no data from the two drivers that send it. A finished reading fills resultBean and testTime,
 * then saveAndNavigate builds the record and finishes the host activity. onDestroy cancels the
 * timer, disconnects every driver that was created and sets destroyed, which several handler
 * branches check before acting.
 */
package com.lorletor.user.record.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.bluetooth.bean.Data;
import com.lorletor.user.bluetooth.bean.Pressure;
import com.lorletor.user.bluetooth.BloodPressureDevice;
import com.lorletor.user.bluetooth.UriconBpDevice;
import com.lorletor.user.bluetooth.YuwellBpDevice;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.mine.bean.AllDevices;
import com.lorletor.user.mine.bean.Devices;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.XYResultActivity;
import com.lorletor.user.record.XYTestActivity;
import com.lorletor.user.record.adapter.DeviceAdapter;
import com.lorletor.user.record.bean.XYItemBean;
import com.lorletor.user.record.bean.XYResultBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 血压测量界面
 */
@SuppressLint("HandlerLeak")
public class MeasureXYFragment extends BaseFragment {

    /**
     * Container for the connecting animation; startBluetoothAnim makes it visible and
     * stopBluetoothAnim hides it again once a driver reports code 3.
     */
    @ViewId(R.id.ll_bluetooth_anim)
    private LinearLayout ll_bluetooth_anim;
    @ViewId(R.id.iv_bluetooth_anim)
    private ImageView iv_bluetooth_anim;

    @ViewId(R.id.iv_hint1)
    private ImageView iv_hint1;
    /**
     * Hint panel that every handler hides with GONE when its driver reports code 3 (connected).
     */
    @ViewId(R.id.ll_hint)
    private LinearLayout ll_hint;
    /**
     * Opens a web page whose address and title are chosen by deviceType in onClick.
     */
    @ViewId(R.id.tv_guide)
    private TextView tv_guide;

    /**
     * Set from getActivity() in initViews, before any driver is built, because every driver, toast
     * and resource lookup below uses it.
     */
    private Context context;

    /**
     * 测量按钮
     */
    @ViewId(R.id.tv_start)
    private TextView tv_start;

    /**
     * Set to 1 only when the type-0 driver reports code 3; the tv_start click branch acts only
     * while it is 1.
     */
    private int measureState;

    @ViewId(R.id.iv_sound)
    private ImageView iv_sound;

    /**
     * Frame animation taken from the background of iv_bluetooth_anim; it stays null until the
     * first startBluetoothAnim call, hence the null check when stopping.
     */
    private AnimationDrawable animationDrawable;


    @ViewId(R.id.iv_heart)
    private ImageView iv_heart;
    /**
     * Tick counter that the timer task raises every 250 ms and heartHandler reads to choose the
     * heart image.
     */
    private int heartPhase = 0;
    @ViewId(R.id.tv_heart_num)
    private TextView tv_heart_num;

    /**
     * 选择其他设备界面
     */
    @ViewId(R.id.ll_pop_device)
    private LinearLayout ll_pop_device;
    /**
     * Lists the entries of allDevices.getDevices(""); a tapped row's position becomes deviceType.
     */
    @ViewId(R.id.lv_pop_choose_device)
    private ListView lv_pop_choose_device;

    /**
     * Replaced by each startTimer call and cancelled when a reading finishes or fails, when no
     * data arrives, and in onDestroy.
     */
    Timer timer;

    private int pendingPosition = -1;

    /**
     * 心形动画
     */
    private Handler heartHandler = new Handler() {
        // Timer tasks run off the UI thread, so they only post messages here; this Handler uses
        // the Looper of the thread that built the fragment, and only there are the views touched.
        @Override
        public void handleMessage(Message msg) {
            // Reads the shared heartPhase rather than msg.what. From 0 the ticks give 1 (red), 2
            // (big red) and 3 (reset to 0, image unchanged), so one beat spans three ticks, or 750
            // ms.
            if (heartPhase > 2) {
                heartPhase = 0;
            } else {
                switch (heartPhase) {
                    case 1:
                        iv_heart.setImageResource(R.drawable.icon_heart_red);
                        break;
                    case 2:
                        iv_heart.setImageResource(R.drawable.icon_heart_red_big);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private boolean ready = true;//准备测量
    /**
     * Checked and then set only in openResult, so a second call after a successful open does
     * nothing.
     */
    private boolean resultOpened = false;//是否正在打开结果页面，防止重复打开

    /**
     * Starts the heart animation; the first tick fires at once, with no delay.
     */
    private void startTimer() {
        timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                heartPhase++;
                Message message = new Message();
                message.what = heartPhase;
                heartHandler.sendMessage(message);
            }
        };
        // Fixed-rate scheduling keeps the 250 ms beat steady even if one run starts late.
        timer.scheduleAtFixedRate(task, 0, 250);
    }

    @ViewId(R.id.cb_default)
    private CheckBox cb_default;

    /**
     * Value 0, 1 or 2 selects the driver in initDevice, the guide page in onClick and the retry
     * steps in showRetryDialog; the picker assigns it from the list position, so the list order
     * must match these cases.
     */
    private int deviceType = 0;//设备类型

    /**
     * Persisted with PrefsUtils under the key "AllDevices" and rewritten whenever a default is
     * saved.
     */
    private AllDevices allDevices;
    /**
     * A non-empty value sends saveAndNavigate down the make-up path, which returns the record to
     * the caller instead of opening the test screen.
     */
    private String lastDate;

    @Override
    protected void initViews() {
        context = getActivity();

        iv_sound.setOnClickListener(this);
        tv_guide.setOnClickListener(this);

        AllDevices demo = new AllDevices();
        allDevices = (AllDevices) PrefsUtils.get("AllDevices", null);


        // The fragment must be created with an arguments Bundle; getArguments() returning null
        // would throw here.
        lastDate = getArguments().getString("lastDate");


        // Default result code 1 with an empty Intent; the make-up path in saveAndNavigate replaces
        // it with code 0 and the record.
        getActivity().setResult(1, new Intent());

        // A stored list whose versionCode differs from a freshly built AllDevices is discarded and
        // replaced, so the user picks a device again.
        if (allDevices == null || !new AllDevices().versionCode.equals(allDevices.versionCode)) {//没配置过提醒用户进行选择
            allDevices = new AllDevices();

            PrefsUtils.put("AllDevices", allDevices);

            showDevicePicker();

        } else {//配置过从已配置中取出默认设备
            // A missing default, or one with no deviceName, means no choice was ever saved, so the
            // picker is shown.
            Devices defaultDevice = allDevices.getDevices("");
            if (defaultDevice == null || defaultDevice.deviceName == null) {
                showDevicePicker();
            } else {
                deviceType = defaultDevice.type;
                initDevice();
            }
        }
    }

    /**
     * Resets the background before starting, so each call replays the frame animation from its own
     * fresh drawable.
     */
    private void startBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.VISIBLE);
        iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_xy_anim);
        animationDrawable = (AnimationDrawable) iv_bluetooth_anim.getBackground();
        animationDrawable.start();
    }

    private void stopBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.INVISIBLE);
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * 根据设备类型初始化
     */
    private void initDevice() {
        // Types 0 and 2 connect on a new background thread, while type 1 calls connect on the
        // calling thread. Each driver reports back through the Handler it is given. Only type 0
        // shows the start button; the other types begin measuring from the device itself.
        switch (deviceType) {
            case 0:
                tv_start.setVisibility(View.VISIBLE);
                iv_hint1.setImageResource(R.drawable.pic_xueya_ceshi_03);
                startBluetoothAnim();
                bpMeasureDevice = new UriconBpDevice(context, bpHandler);
                new Thread() {
                    @Override
                    public void run() {
                        bpMeasureDevice.connect();
                    }
                }.start();
                break;
            case 1:
                tv_start.setVisibility(View.INVISIBLE);
                iv_hint1.setImageResource(R.drawable.pic_xueya_ceshi_02);
                startBluetoothAnim();
                // Without Bluetooth LE no driver is created, so readingDevice stays null and the
                // connecting animation keeps running.
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
                } else {
                    readingDevice = new YuwellBpDevice(context, pressureHandler);
                    readingDevice.connect();
                }
                break;
            case 2:
                tv_start.setVisibility(View.INVISIBLE);
                iv_hint1.setImageResource(R.drawable.pic_xueya_ceshi_maibobo);
                startBluetoothAnim();
                pulseWaveDevice = new BloodPressureDevice(context, pulseHandler);
                new Thread() {
                    @Override
                    public void run() {
                        pulseWaveDevice.connect();
                    }
                }.start();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_measure_xy;
    }

    @Override
    public void onViewReady() {

    }

    // 血压测量仪相关
    private UriconBpDevice bpMeasureDevice;

    /**
     * Guards bpHandler code 6: the first success sets it true so later code 6 messages are
     * ignored, and code 3 clears it when the device connects again.
     */
    private boolean measuring = false;

    /**
     * Messages from the type-0 driver: 3 enables the start button, 7 shows the live cuff pressure,
     * 5 re-enables the button after a failure, and 6 carries the final Data reading.
     */
    @SuppressLint("HandlerLeak")
    private Handler bpHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 3: {
                    measuring = false;
                    stopBluetoothAnim();
                    ll_hint.setVisibility(View.GONE);
                    // measureState 1 arms the tv_start branch of onClick, and setting the listener
                    // here is what makes the button clickable.
                    measureState = 1;
                    ready = false;
                    tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
                    tv_start.setOnClickListener(MeasureXYFragment.this);
                }
                break;
                case 7: {
                    // The live value comes from the Pressure parcelable under the key "bean" and
                    // is shown as text; a reading of 85 shows "85".
                    tv_heart_num.setText("" + ((Pressure) msg.getData().getParcelable("bean")).getPressureHL());
                }
                break;
                case 5: {
                    // Re-attaching the listener undoes the null listener set when the measurement
                    // started, so the user can press start again.
                    tv_start.setOnClickListener(MeasureXYFragment.this);
                    timer.cancel();
                    Toast.makeText(context, "", Toast.LENGTH_LONG)
                            .show();
                    tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
                    break;
                }
                case 6: {//测量成功
                    if (measuring) return;
                    tv_start.setOnClickListener(MeasureXYFragment.this);
                    if (timer != null)
                        timer.cancel();
                    Bundle bundle = msg.getData();
                    Data results = bundle.getParcelable("bean");

                    resultBean = new XYResultBean();
                    // Each value is turned into a string by concatenation; for example, sys 120,
                    // dia 80 and pul 72 become "120", "80" and "72".
                    resultBean.ssy_num = results.getSys() + "";
                    resultBean.szy_num = results.getDia() + "";
                    resultBean.xl_num = results.getPul() + "";

                    // The pattern gives a 19-character local timestamp in 24-hour form, which
                    // becomes the record's testTime.
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    testTime = formatter.format(curDate);

                    // Set before navigating so any duplicate success message queued behind this
                    // one returns early at the guard above.
                    measuring = true;

                    saveAndNavigate("");
                    tv_start
                            .setBackgroundDrawable(context.getResources().getDrawable(
                                    R.drawable.radius_main_5));
                }
                break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every device type adds its own path to ApiConfig.BASE_URL and opens the page in a
            // web view.
            case R.id.tv_guide: {
                String address = "";
                String title = "";
                switch (deviceType) {
                    case 0:
                        address = ApiConfig.BASE_URL + "";
                        title = "";
                        break;
                    case 1:
                        address = ApiConfig.BASE_URL + "";
                        title = "";
                        break;
                    case 2:
                        address = ApiConfig.BASE_URL + "";
                        title = "";
                        break;

                }
                Navigator.openWebView(activity, address, title);
                break;
            }
            case R.id.tv_start://测量
                switch (measureState) {
                    // Reachable only after the type-0 driver reported code 3, so bpMeasureDevice
                    // exists here. The click listener is removed so the measurement cannot be
                    // started twice; bpHandler attaches it again on code 5 or 6.
                    case 1:
                        bpMeasureDevice.setProtocolNames(new byte[]{});
                        tv_start.setText("");
                        tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
                        startTimer();
                        ready = false;
                        tv_start.setOnClickListener(null);
                        break;
                    case 2:
                        break;
                }
                break;
        }
    }

    /**
     * Returns at once when the fragment is detached, because the activity calls below would fail.
     * inputMode "2" is fixed for readings taken from a device.
     */
    protected void saveAndNavigate(String equpCode) {
        if (activity == null || !isAdded())
            return;

        XYItemBean bean = new XYItemBean();
        bean.SSY = resultBean.ssy_num;
        bean.SZY = resultBean.szy_num;
        bean.XL_OF_XY = resultBean.xl_num;
        bean.testTime = testTime;
        bean.inputMode = "2";
        bean.equpCode = equpCode;

        // On the make-up path the record goes back to the caller with result code 0. Otherwise it
        // opens XYTestActivity, which needs the host to be a MeasureActivity for the cast that
        // reads planTaskId.
        if (lastDate != null && lastDate.length() > 0) {// 补测
            Intent intent = new Intent();
            intent.putExtra("xyBean", bean);
            getActivity().setResult(0, intent);
            getActivity().finish();
        } else {

            Intent intent = new Intent(activity, XYTestActivity.class);
            intent.putExtra("xyBean", bean);

            intent.putExtra("planTaskId", ((MeasureActivity) activity).getPlanTaskId());
            startActivity(intent);
            getActivity().finish();
        }
    }

    private BloodPressureDevice pulseWaveDevice;

    /**
     * Messages from the type-2 driver. Code 3 starts the heart timer right away because there is
     * no start button, 6 carries the final values as ints, 7 a live heart rate in arg1, and 8
     * means no data arrived.
     */
    private Handler pulseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    stopBluetoothAnim();
                    ll_hint.setVisibility(View.GONE);
                    ready = false;
                    startTimer();
                }
                break;
                case 6://测量结束
                    if (destroyed) {//设备进行强制断开
                        if (readingDevice != null) {
                            readingDevice.disconnect();
                        }
                        return;
                    }
                    if (timer != null)
                        timer.cancel();
                    Bundle bundle = msg.getData();
                    resultBean = new XYResultBean();
                    // Bundle.getInt returns 0 for a missing key, so an absent value shows up as
                    // "0" in the record.
                    resultBean.ssy_num = bundle.getInt("systolic") + "";
                    resultBean.szy_num = bundle.getInt("diastolic") + "";
                    resultBean.xl_num = bundle.getInt("pulseRate") + "";

                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    testTime = formatter.format(curDate);
                    saveAndNavigate("");
                    break;
                case 7://心跳
                    if (destroyed) {//设备进行强制断开
                        if (pulseWaveDevice != null) {
                            pulseWaveDevice.disconnect();
                        }
                        return;
                    }
                    // The live heart rate travels in arg1, not in the Bundle.
                    int heart = msg.arg1;
                    tv_heart_num.setText(heart + "");
                    break;
                case 8://无数据接收
                    // The timer is cancelled before the destroyed check, so the heart stops even
                    // when no reconnect follows.
                    if (timer != null)
                        timer.cancel();
                    if (destroyed) {//设备进行强制断开
                        return;
                    }

                    // Retries by calling connect again and replaying the connecting animation, so
                    // the user sees the connecting state again.
                    if (pulseWaveDevice != null) {
                        Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                        pulseWaveDevice.connect();
                        startBluetoothAnim();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Messages from the type-1 driver; it uses the same codes and Bundle keys as pulseHandler, so
     * changes to one usually belong in both.
     */
    private Handler pressureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    stopBluetoothAnim();
                    ll_hint.setVisibility(View.GONE);
                    ready = false;
                    startTimer();
                }
                break;
                case 7://心跳
                    if (destroyed) {//设备进行强制断开
                        if (readingDevice != null) {
                            readingDevice.disconnect();
                        }
                        return;
                    }

                    int heart = msg.arg1;
                    tv_heart_num.setText(heart + "");

                    break;
                case 6://测量结束
                    if (destroyed) {//设备进行强制断开
                        if (readingDevice != null) {
                            readingDevice.disconnect();
                        }
                        return;
                    }
                    if (timer != null)
                        timer.cancel();

                    Bundle bundle = msg.getData();

                    resultBean = new XYResultBean();
                    // Same int-to-string step as in pulseHandler; for example, systolic 118
                    // becomes "118".
                    resultBean.ssy_num = bundle.getInt("systolic") + "";
                    resultBean.szy_num = bundle.getInt("diastolic") + "";
                    resultBean.xl_num = bundle.getInt("pulseRate") + "";

                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    testTime = formatter.format(curDate);

                    saveAndNavigate("");
                    break;
                case 8://无数据接收
                    if (timer != null)
                        timer.cancel();
                    if (destroyed) {//设备进行强制断开
                        return;
                    }
                    if (readingDevice != null) {
                        Toast.makeText(context, "", Toast.LENGTH_LONG)
                                .show();
                        readingDevice.connect();
                        startBluetoothAnim();
                    }
                    break;
            }
        }
    };

    /**
     * All four conditions must hold; after a successful open, resultOpened blocks repeat calls. It
     * reads resultBean.testId, so a result must already have been filled in.
     */
    private void openResult() {
        if (!destroyed && !resultOpened && activity != null && isAdded()) {
            Intent intent = new Intent(activity, XYResultActivity.class);
            intent.putExtra("testId", resultBean.testId);
            startActivity(intent);
            ((MeasureActivity) activity).finish();
            resultOpened = true;
        }
    }

    private YuwellBpDevice readingDevice;
    /**
     * Set at the end of onDestroy. Messages already queued can still arrive afterwards, which is
     * why several handler branches check it first.
     */
    private boolean destroyed = false;

    /**
     * Filled by a handler's code 6 branch just before saveAndNavigate or openResult read it.
     */
    private XYResultBean resultBean;
    private String tempText;
    private String testTime;


    /**
     * 测量失败给一个弹窗给予提示
     */
    protected void showRetryDialog() {
        new AlertDialog.Builder(context).setTitle("")
                .setMessage("请再次使用设备进行测量").setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (deviceType) {
                    case 0:
                        bpMeasureDevice.setProtocolNames(new byte[]{});
                        tv_start.setText("");
                        tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_start));
                        tv_start.setTextColor(context.getResources().getColor(R.color.main_color));
                        startTimer();
                        ready = false;
                        break;
                    case 1:
                        tv_start.setText("");
                        Toast.makeText(context, "请打开设备开始测量！", Toast.LENGTH_LONG).show();
                        ready = false;
                        break;
                }

            }
        }).setNegativeButton("", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                openResult();
            }
        }).show();
    }


    @Override
    public void onDestroy() {
        // Cancels the timer first so no further heart messages are posted, then disconnects each
        // driver that exists, and only then raises destroyed.
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        if (bpMeasureDevice != null) {
            bpMeasureDevice.disconnect();
        }
        if (readingDevice != null) {
            readingDevice.disconnect();
        }
        if (pulseWaveDevice != null) {
            pulseWaveDevice.disconnect();
        }
        destroyed = true;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    /**
     * 设备选择列表
     */
    private void showDevicePicker() {
        ll_pop_device.setVisibility(View.VISIBLE);

        DeviceAdapter adapter = new DeviceAdapter(allDevices.getDevices("").devices, context);
        lv_pop_choose_device.setAdapter(adapter);
        lv_pop_choose_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ll_pop_device.setVisibility(View.GONE);

                // Without the checkbox the choice applies only to this visit; nothing is saved, so
                // the picker appears again next time.
                if (cb_default.isChecked()) {
                    allDevices.getDevices("").devices.get(position).isDef = true;
                    allDevices.getDevices("").deviceName = allDevices.getDevices("").devices.get(position).deviceName;
                    allDevices.getDevices("").type = position;
                    PrefsUtils.put("AllDevices", allDevices);
                }

                deviceType = position;
                initDevice();
            }
        });
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass; devices connect in initViews, not here.
        super.onResume();

    }
}
