/*
 * Lets the user find and bind a Bluetooth wristband, or view and unbind the one already saved.
 * init picks the mode: with no BraceletBean in preferences it scans for 15 seconds and lists
 * matching devices, and a tap connects and saves one; otherwise it hands the saved device to
 * BleManager.onWristBand, the same call a tap uses to connect. When BleCallback reports a
 * connection, startPolling repeats device requests on background threads until the battery reply
 * arrives and, in search mode, until the status reply whose value syncTime uploads. The flags
 * searchMode, powerReceived and timeSynced are shared by the callback, the polling threads and
 * onDestroy, which disconnects if no battery level ever arrived.
 */
package com.lorletor.user.mine;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.RequestCallback;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.mine.adapter.WristBandAdapter;
import com.lorletor.user.mine.bean.BraceletBean;
import com.melsavia.android_melsavia_ble.connection.BleManager;
import com.melsavia.android_melsavia_ble.connection.ResponseParser;
import com.melsavia.android_melsavia_ble.connection.command.CommandPacket;
import com.melsavia.android_melsavia_ble.connection.command.CommandQueue;
import com.melsavia.android_melsavia_ble.model.Alarm;
import com.melsavia.android_melsavia_ble.model.BaseModel;
import com.melsavia.android_melsavia_ble.model.CurrData0x29;
import com.melsavia.android_melsavia_ble.model.DeviceSetting;
import com.melsavia.android_melsavia_ble.model.FmDeviceInfo;
import com.melsavia.android_melsavia_ble.model.HeartRateData;
import com.melsavia.android_melsavia_ble.model.HeartRateDetail;
import com.melsavia.android_melsavia_ble.model.HeartRateParams;
import com.melsavia.android_melsavia_ble.model.KeyModel;
import com.melsavia.android_melsavia_ble.model.PowerKey;
import com.melsavia.android_melsavia_ble.model.QuietModeInfo;
import com.melsavia.android_melsavia_ble.model.ScheduleResult;
import com.melsavia.android_melsavia_ble.model.SedentaryInfo;
import com.melsavia.android_melsavia_ble.model.SleepData;
import com.melsavia.android_melsavia_ble.model.SportData;
import com.melsavia.android_melsavia_ble.model.SportType;
import com.melsavia.android_melsavia_ble.model.UserInfo2;
import com.melsavia.android_melsavia_ble.model.WristBand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Detail:绑定手环页面，包括搜索设备、选择对应设备绑定；更换设备（解绑）
 */

public class BindBraceletActivity extends BaseActivity {
    @ViewId(R.id.ll_search)
    private LinearLayout ll_search;
    @ViewId(R.id.iv_search_icon)
    private ImageView iv_search_icon;
    @ViewId(R.id.tv_search)
    private TextView tv_search;
    @ViewId(R.id.tv_search_again)
    private TextView tv_search_again;
    @ViewId(R.id.tv_hint)
    private TextView tv_hint;
    @ViewId(R.id.iv_connect_icon)
    private ImageView iv_connect_icon;
    @ViewId(R.id.ll_connect)
    private LinearLayout ll_connect;
    @ViewId(R.id.tv_connect)
    private TextView tv_connect;
    @ViewId(R.id.ll_device)
    private LinearLayout ll_device;
    @ViewId(R.id.lv_device)
    private ListView lv_device;
    private WristBandAdapter deviceAdapter;
    /**
     * Filled only by BleCallback.onWristBand and given to deviceAdapter as its list, so a row
     * position in lv_device indexes straight into it.
     */
    private List<WristBand> scannedDevices = new ArrayList<>();
    @ViewId(R.id.rl_bracelet_detail)
    private RelativeLayout rl_bracelet_detail;
    @ViewId(R.id.tv_bracelet_name)
    private TextView tv_bracelet_name;
    @ViewId(R.id.tv_bracelet_power)
    private TextView tv_bracelet_power;
    @ViewId(R.id.tv_last_time)
    private TextView tv_last_time;
    /**
     * Text saved by the last successful syncTime and read back once in init; null when nothing has
     * been saved.
     */
    private String lastSyncTime;
    /**
     * Unbind confirmation panel, shown by tv_disconnect and hidden by tv_cancel.
     */
    @ViewId(R.id.ll_diconnect_pop)
    private LinearLayout ll_diconnect_pop;

    @ViewId(R.id.tv_disconnect)
    private TextView tv_disconnect;
    @ViewId(R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;
    @ViewId(R.id.iv_search_anim)
    private ImageView iv_search_anim;
    private AnimationDrawable searchAnim;

    @ViewId(R.id.iv_connect_anim)
    private ImageView iv_connect_anim;
    private AnimationDrawable connectAnim;

    /**
     * Set by the first what == 1 reply; ends the battery polling loop, and while still false in
     * onDestroy it makes the activity disconnect.
     */
    private boolean powerReceived = false;
    /**
     * Set by the first what == 41 reply in search mode; ends the status polling loop, so syncTime
     * runs at most once per startPolling call.
     */
    private boolean timeSynced = false;
    /**
     * True only when init found no saved bracelet; only then does startPolling poll for status and
     * onResult upload a time.
     */
    private boolean searchMode = false;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Ends a scan after 15 s (1000 * 15 ms); ticks every second but onTick does nothing. Started
     * by startSearch, cancelled by a device tap and by onDestroy.
     */
    private CountDownTimer searchTimer = new CountDownTimer(1000 * 15, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The layout chosen here depends only on whether a device passed the filter in
            // BleCallback.onWristBand(WristBand) during this search.
            getBleManager().stopScan();
            hideSearchAnim();
            if (scannedDevices.size() > 0) {
                ll_search.setVisibility(View.GONE);

                //设置重新搜索文字样式
                iv_search_icon.setImageResource(R.drawable.icon_shouhuan_search);
                tv_search.setText("搜索中...");
                tv_search_again.setVisibility(View.GONE);

                ll_device.setVisibility(View.VISIBLE);
                tv_hint.setVisibility(View.GONE);

            } else {
                // No device passed the filter: the search block stays visible with the failure
                // look and the retry link, which calls startSearch again through onClick.
                ll_search.setVisibility(View.VISIBLE);

                //设置重新搜索文字样式
                iv_search_icon.setImageResource(R.drawable.icon_shouhuan_searchfail);
                tv_search.setText("搜索失败");
                tv_search_again.setVisibility(View.VISIBLE);

                ll_device.setVisibility(View.GONE);
                tv_hint.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Set only in search mode from the "type" extra; startSearch switches on it and starts nothing
     * for any value other than "iwown".
     */
    private String deviceType;
    private BleCallback bleCallback;
    /**
     * The device being bound: loaded from preferences or built when a row is tapped; its power
     * field is filled by the first battery reply and saved again.
     */
    private BraceletBean braceletBean;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_bind_bracelet;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void init() {

        // getDefaultAdapter returns null when the phone has no Bluetooth, so enable is requested
        // only when an adapter exists and is off; enable starts turning the radio on without
        // waiting for it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        // A null result selects search mode below; otherwise the stored device is shown and handed
        // to BleManager.
        braceletBean = (BraceletBean) PrefsUtils.getBracelet(thisContext);
        lastSyncTime = PrefsUtils.getLastSyncTime(thisContext);

        if (null != lastSyncTime) {
            tv_last_time.setText("最后同步时间：" + lastSyncTime);
        }

        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_disconnect.setOnClickListener(this);

        if (braceletBean == null) {
            //开始搜索
            searchMode = true;

            //搜索时不显示设备详情
            rl_bracelet_detail.setVisibility(View.GONE);
            viewHeadBar.setTitle("搜索");
            // startSearch switches on this value, so the chooser must pass it.
            deviceType = getIntent().getStringExtra("type");
            tv_search_again.setOnClickListener(this);
            // Built here over scannedDevices so onWristBand only has to refresh it.
            deviceAdapter = new WristBandAdapter(scannedDevices, thisContext);
            lv_device.setAdapter(deviceAdapter);
            startSearch();
        } else {
            searchMode = false;
            //尝试连接，并显示当前设备详情
            rl_bracelet_detail.setVisibility(View.VISIBLE);
            // Shown without the "设备：" prefix that onStateChanged adds once connected.
            tv_bracelet_name.setText(braceletBean.braceletName);

            viewHeadBar.setTitle("已绑定");
            // power is the string saved from an earlier battery reply; null until one has arrived.
            if (null != braceletBean.power) {
                tv_bracelet_power.setText("电量：" + braceletBean.power + "%");
            }
            // Only the "iwown" type connects; bleCallback is set as listener first so the result
            // reaches onStateChanged.
            switch (braceletBean.type) {
                case "iwown":
                    if (bleCallback == null)
                        bleCallback = new BleCallback(thisContext);
                    // Rebuilt from the name, address and rssi stored when the device was tapped.
                    WristBand lgData = new WristBand(braceletBean.braceletName, braceletBean.address, braceletBean.rssi);
                    getBleManager().setListener(bleCallback);
                    getBleManager().onWristBand(lgData);
                    break;
            }
        }
    }

    /**
     * Installs the tap handler for this type, then starts a fresh scan, the search animation and
     * the 15 s timer. The tap handler saves the device right after asking BleManager to connect,
     * before any connection result arrives.
     */
    private void startSearch() {
        switch (deviceType) {
            case "iwown":
                lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The scan and the timer are stopped before connecting, so onFinish cannot
                        // later swap the connect view for the list or the failure layout.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideSearchAnim();
                                getBleManager().stopScan();
                                ll_search.setVisibility(View.GONE);
                                searchTimer.cancel();
                                ll_connect.setVisibility(View.VISIBLE);
                                //开始连接
                                iv_connect_icon.setImageResource(R.drawable.icon_connecting);
                                tv_connect.setText("连接中...");

                                showConnectAnim();
                                //连接
                                WristBand band = scannedDevices.get(position);
                                BleManager.getInstance(thisContext).onWristBand(band);

                                // Only name, address, rssi and the type key are stored here; power
                                // is added by the first battery reply.
                                braceletBean = new BraceletBean();
                                braceletBean.braceletName = band.getName();
                                braceletBean.address = band.getAddress();
                                braceletBean.rssi = band.getRssi();
                                braceletBean.type = "iwown";

                                PrefsUtils.saveBracelet(thisContext, braceletBean);
                            }
                        });
                    }
                });

                // The listener must be set before scanning so found devices reach
                // BleCallback.onWristBand; stopScan first ends any scan still running before a new
                // one starts.
                if (bleCallback == null)
                    bleCallback = new BleCallback(thisContext);
                getBleManager().setListener(bleCallback);
                getBleManager().stopScan();
                getBleManager().startScan();
                showSearchAnim();
                searchTimer.start();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // tv_sure removes the preference entry under key "bracelet", disconnects and closes the
        // page; tv_cancel and tv_disconnect only toggle the confirmation panel.
        switch (v.getId()) {
            case R.id.tv_cancel:
                ll_diconnect_pop.setVisibility(View.GONE);
                break;
            case R.id.tv_disconnect:
                ll_diconnect_pop.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_sure:
                //解绑操作
                PrefsUtils.remove("bracelet");
                getBleManager().disconnect();
                finish();
                break;

            // Restores the in-progress look, then scans again; scannedDevices keeps earlier
            // entries, and repeats are skipped by onWristBand's contains check.
            case R.id.tv_search_again:
                //设置重新搜索文字样式
                iv_search_icon.setImageResource(R.drawable.icon_shouhuan_search);
                tv_search.setText("搜索中...");
                tv_search_again.setVisibility(View.GONE);

                ll_device.setVisibility(View.VISIBLE);
                tv_hint.setVisibility(View.GONE);
                //重新搜索
                startSearch();
                break;
        }
    }

    /**
     * Sets the animation list as background and casts it to AnimationDrawable, which the resource
     * must be; searchAnim is kept so hideSearchAnim can stop it.
     */
    private void showSearchAnim() {
        iv_search_anim.setVisibility(View.VISIBLE);
        iv_search_anim.setBackgroundResource(R.drawable.bluetooth_bracelet_aiwei_anim);
        searchAnim = (AnimationDrawable) iv_search_anim.getBackground();
        searchAnim.start();
    }

    private void hideSearchAnim() {
        iv_search_anim.setVisibility(View.INVISIBLE);
        if (searchAnim != null) {
            searchAnim.stop();
        }
    }

    /**
     * Same pattern as showSearchAnim for the connect indicator, with the same animation resource.
     */
    private void showConnectAnim() {
        iv_connect_anim.setVisibility(View.VISIBLE);
        iv_connect_anim.setBackgroundResource(R.drawable.bluetooth_bracelet_aiwei_anim);
        connectAnim = (AnimationDrawable) iv_connect_anim.getBackground();
        connectAnim.start();
    }

    /**
     * The null check matters: for a saved device onStateChanged calls this although
     * showConnectAnim never ran.
     */
    private void hideConnectAnim() {
        iv_connect_anim.setVisibility(View.INVISIBLE);
        if (connectAnim != null) {
            connectAnim.stop();
        }
    }

    /**
     * Called on every connect. Each flag is reset before its thread starts, so a reconnect polls
     * again and the next reply is used.
     */
    private void startPolling() {
        powerReceived = false;
        //发送轮询指令，直到获取到电量为止
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Sleeps before each send, so the first request goes out 800 ms after connect;
                    // the loop ends on powerReceived, on finishing, or on interruption.
                    while (!powerReceived && !isFinishing()) {
                        sleep(800);

                        // Each pass builds a fresh packet and appends it to the shared
                        // CommandQueue singleton.
                        byte[] cmdBuffer = getBleManager().buildRequest01();
                        CommandPacket queue = new CommandPacket(thisContext, cmdBuffer);
                        CommandQueue.getInstance().add(queue);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Search mode only: every 500 ms queues onStatus(1) until a what == 41 reply sets
        // timeSynced.
        if (searchMode) {
            timeSynced = false;
            //轮询请求数据，参数传1，直到收到回复为止
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        while (!timeSynced && !isFinishing()) {
                            sleep(500);

                            byte[] cmdBuffer = getBleManager().onStatus(1);
                            CommandPacket queue = new CommandPacket(thisContext, cmdBuffer);
                            CommandQueue.getInstance().add(queue);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Called from onResult; e.g. 85 is shown as "电量：85%".
     */
    public void updatePower(int power) {

        tv_bracelet_power.setText("电量：" + power + "%");
    }

    /**
     * Uploads the device-supplied string with userId through HealthApi.addUserExercise. Only on
     * success is the phone's current time, not the device value, formatted as two-digit month and
     * day plus 24-hour time, shown and saved for init to read later; a failure leaves the old
     * text.
     */
    private void syncTime(String timestamp) {
        HealthApi.addUserExercise(new RequestCallback() {
            @Override
            public void OnSucess(String data, String message, String state) {
                //更新
                Date date = new Date(System.currentTimeMillis());
                //同步成功就更新时间
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
                String parse = format.format(date);
                tv_last_time.setText("最后同步时间：" + parse);

                PrefsUtils.saveLastSyncTime(getContext(), parse);
            }

            @Override
            public void OnFail(String message, String code) {
            }
        }, userId, timestamp);
    }

    /**
     * Every access passes bleCallback to the instance returned by BleManager.getInstance(thisContext), so all callers
     * use the same callback. bleCallback is null until init or startSearch creates it.
     */
    private BleManager getBleManager() {
        final BleManager bleManager = BleManager.getInstance(thisContext);
        bleManager.setListener(bleCallback);
        return bleManager;
    }

    /**
     * Cancelling the timer keeps onFinish off views after destruction. A device that sent its
     * battery level stays connected after leaving. The listener is cleared last, directly on the
     * instance, because every getBleManager call above sets it again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchTimer.cancel();
        getBleManager().stopScan();
        //未获取到电量时断开连接
        if (!powerReceived)
            getBleManager().disconnect();
        BleManager.getInstance(thisContext).setListener(null);
    }

    //所有会对UI产生影响的操作需要注意UI线程判断
    class BleCallback extends ResponseParser {

        public BleCallback(Context context) {
            super(context);
        }

        @Override
        public void onStateChanged(boolean connected) {
            super.onStateChanged(connected);
            hideConnectAnim();
            if (connected) {
                viewHeadBar.setTitle("已绑定");
                rl_bracelet_detail.setVisibility(View.VISIBLE);

                tv_bracelet_name.setText("设备：" + braceletBean.braceletName);
                startPolling();
            } else {
                if (!isDestroyed() && !isFinishing()) {
                    iv_connect_icon.setImageResource(R.drawable.icon_connectingfail);
                    tv_connect.setText("连接失败");
                    tv_bracelet_power.setText("连接已断开");
                }
            }
        }

        @Override
        public void onWristBand(WristBand data) {
            super.onWristBand(data);
            // Duplicates are skipped via WristBand equality. Only getName() values, the value saved as
            // braceletName, that start with "Bracel" and do not contain "XXXX" are listed.
            if (!scannedDevices.contains(data)) {
                if (!data.getName().contains("XXXX")) {
                    if (data.getName().startsWith("Bracel")) {
                        scannedDevices.add(data);
                        // Covers a callback arriving before init created the adapter.
                        if (deviceAdapter == null) {
                            deviceAdapter = new WristBandAdapter(scannedDevices, thisContext);
                            lv_device.setAdapter(deviceAdapter);
                        } else {
                            //通知adapter更新
                            deviceAdapter.updateDataSet(scannedDevices);
                        }
                    }
                }
            }
        }

        @Override
        public void onResult(int what, BaseModel model) {
            super.onResult(what, model);
            switch (what) {
                case 0: {
                    FmDeviceInfo response = (FmDeviceInfo) model;
                    break;
                }
                case 1:

                    // Only the first battery reply per startPolling call is used, and none once
                    // finishing, so nothing is saved or drawn on a closing screen.
                    if (!powerReceived && !isFinishing() && !isDestroyed()) {
                        powerReceived = true;

                        KeyModel key = (KeyModel) model;
                        //把电量存起来
                        braceletBean.power = "" + key.getKeyCode();
                        PrefsUtils.saveBracelet(thisContext, braceletBean);

                        updatePower(key.getKeyCode());
                    }
                    break;
                case 6: {
                    QuietModeInfo response = (QuietModeInfo) model;
                    break;
                }
                case 21: {
                    Alarm response = (Alarm) model;
                    break;
                }
                case 23: {
                    SedentaryInfo response = (SedentaryInfo) model;
                    break;
                }
                case 25: {
                    DeviceSetting response = (DeviceSetting) model;
                    break;
                }
                case 26: {
                    SportType response = (SportType) model;
                    break;
                }
                case 29:
                case 30: {
                    ScheduleResult response = (ScheduleResult) model;
                    break;
                }
                case 33: {
                    UserInfo2 response = (UserInfo2) model;
                    break;
                }
                case 40:
                    if (model instanceof SleepData) {
                    } else if (model instanceof SportData) {
                    }
                    break;
                case 41:

                    // Only the first what == 41 reply in search mode is used. Its getSportSteps() string is
                    // passed to the upload as the timestamp.
                    if (searchMode && !timeSynced) {
                        timeSynced = true;
                        CurrData0x29 currData0x29 = (CurrData0x29) model;
                        String time = currData0x29.getSportSteps();
                        //开始同步时间
                        syncTime(time);
                    }
                    break;
                case 64: {
                    PowerKey response = (PowerKey) model;
                    break;
                }
                case 80: {
                    HeartRateParams response = (HeartRateParams) model;
                    break;
                }
                case 81: {
                    HeartRateDetail response = (HeartRateDetail) model;
                    break;
                }
                case 83: {
                    HeartRateData response = (HeartRateData) model;
                    break;
                }
            }
        }
    }
}
