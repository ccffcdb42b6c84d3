/*
 * Runs a Bluetooth LE body-scale measurement that needs the user's height. setupView parses the
 * stored height, a string in meters, into heightM and heightCm, or opens the height editor; once a
 * height exists it starts a FatScaleDevice and an animation. The handler restarts the animation
 * and the device on code 8, stops the animation on 3, and on 6 takes a weight in tenths of a
 * kilogram plus a sequence number. A new sequence triggers an upload with the height. The server's
 * YQService flag decides whether the save window leads to the result screen or only closes the
 * host. Edits from the height label are saved to the user info without restarting Bluetooth.
 */
package com.lorletor.user.record.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.bluetooth.FatScaleDevice;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.ModifyHeightActivity;
import com.lorletor.user.record.WeightResultActivity;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 具体测量指标
 */
public class MeasureWeightFragment extends BaseFragment {

    @ViewId(R.id.iv_hint)
    private ImageView iv_hint;
    @ViewId(R.id.iv_sound)
    private ImageView iv_sound;
    @ViewId(R.id.cb_default)
    private CheckBox cb_default;
    @ViewId(R.id.iv_bluetooth_anim)
    private ImageView iv_bluetooth_anim;
    @ViewId(R.id.ll_bluetooth_anim)
    private LinearLayout ll_bluetooth_anim;
    @ViewId(R.id.tv_guide)
    private TextView tv_guide;
    @ViewId(R.id.tv_stature)
    private TextView tv_stature;
    @ViewId(R.id.ll_pop_device)
    private LinearLayout ll_pop_device;
    @ViewId(R.id.lv_pop_choose_device)
    private ListView lv_pop_choose_device;

    /**
     * -1 means the height is unknown; uploadWeight sends nothing while heightM is -1.
     */
    private double heightM = -1;// 身高，单位：m
    private int heightCm = -1;// 身高，单位：cm
    private double weightKg;// 体重值，单位千克
    private AnimationDrawable bluetoothAnimation;//蓝牙动画
    private FatScaleDevice bluetoothController;// 蓝牙控制器
    /**
     * The host's plan task id, sent as the task id with each upload.
     */
    private String measureSessionId;// 测量session id
    private String testId;
    private String unusedText;
    private static final int REQUEST_INITIAL_HEIGHT= 0;
    private static final int  REQUEST_EDIT_HEIGHT= 1;

    /**
     * The arg2 of the last accepted reading; a message repeating the same sequence is ignored, so
     * one reading is uploaded once.
     */
    private int lastSequence=-1;//数据的序列值

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_measure_weight;
    }

    @Override
    protected void setupView() {
        tv_stature.setOnClickListener(this);
        ll_pop_device.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The cast requires the host to be a MeasureActivity.
        measureSessionId = ((MeasureActivity) hostActivity).getPlanTaskId();

        // With no stored height, Bluetooth is not started here; it starts in onActivityResult
        // under REQUEST_INITIAL_HEIGHT.
        if(userInfo.user.userHeight == null || "".equals(userInfo.user.userHeight)) {
            openHeightEditor(REQUEST_INITIAL_HEIGHT);// 首次：未测量过身高，开启身高编辑页面
        } else {
            // 转换获取身高：从m为单位转为cm为单位
            try {
                BigDecimal dec = new BigDecimal(userInfo.user.userHeight);
                heightM = dec.doubleValue();
                // E.g. "1.75" becomes 175.00 and then 175; the int cast truncates, so "1.755"
                // gives 175.
                heightCm = (int) dec.multiply(new BigDecimal("100")).doubleValue();// 转换为cm
                tv_stature.setText("当前身高为" + heightCm + "cm，是否要进行修改？>>");
            } catch (NumberFormatException e) {
                heightM = -1;
                heightCm =  -1;
                openHeightEditor(REQUEST_EDIT_HEIGHT);// 身高无法解析，开启身高编辑页面
                e.printStackTrace();
            }

            // 初始化蓝牙设备
            if (!hostActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(hostActivity, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
            }else{
                startBluetoothAnim();
                bluetoothController = new FatScaleDevice(hostActivity, handler);
                bluetoothController.start();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked; only the request code and whether data is null decide the
        // path.
        switch (requestCode) {
            case REQUEST_INITIAL_HEIGHT:
                // A null result leaves heightCm at -1, and every step below still runs: "-1.0" is
                // saved and the device starts.
                heightCm = data != null ? data.getIntExtra("height_cm", -1) : -1;
                if (heightCm != -1) {
                    // E.g. 175 / 100.0 = 1.75 m.
                    heightM = heightCm / 100.0;
                } else {
                    heightM = -1;
                }

                tv_stature.setText("当前身高为"+heightCm+"cm，是否要进行修改？>>");
                // 保存身高信息
                userInfo.user.userHeight = ""+heightM;
                UserInfoManager.setUserInfo(userInfo);

                // 初始化蓝牙设备
                if (!hostActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(hostActivity, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
                }else {
                    startBluetoothAnim();
                    bluetoothController = new FatScaleDevice(hostActivity, handler);
                    // 开始测量
                    bluetoothController.start();
                }
                break;

            case REQUEST_EDIT_HEIGHT:
                // If the editor closes without data, the previous height stays.
                if (data == null) {
                    break;
                }
                heightCm = data.getIntExtra("height_cm", -1);
                if (heightCm != -1) {
                    heightM= heightCm / 100.0;
                }else{
                    heightM = -1;
                }
                tv_stature.setText("当前身高为" + heightCm + "cm，是否要进行修改？>>");
                // 保存身高信息
                userInfo.user.userHeight = ""+heightM;
                UserInfoManager.setUserInfo(userInfo);
                // 仅修改身高，不重新初始化蓝牙
                break;

            default:
                break;
        }
    }

    /**
     * The current height is passed only when known, to prefill the editor. quest comes back as the
     * requestCode in onActivityResult.
     */
    private void openHeightEditor(int quest) {
        Intent intent = new Intent(hostActivity, ModifyHeightActivity.class);
        if (heightCm != -1) {
            intent.putExtra("height_cm", heightCm);
        }
        startActivityForResult(intent, quest);
    }

    private void uploadWeight() {

        // Guards against readings that arrive after the fragment is detached.
        if (hostActivity != null&&isAdded()) {
            ResponseCallback responseCallback = new ResponseCallback(hostActivity) {
                @Override
                public void OnSucess(String msg, String metadata, String type) {
                    try {
                            // 保存身高信息
                        userInfo.user.userHeight = ""+heightM;
                        UserInfoManager.setUserInfo(userInfo);
                        JSONObject jsonObject = new JSONObject(msg);
                        testId = jsonObject.optString("testDataId");
                        String YQService=jsonObject.optString("YQService");
                        // optString gives "" when the key is missing, so anything other than "Y"
                        // closes the host after the countdown with no result screen.
                        if(YQService!=null&&"Y".equals(YQService)){
                            showWeightSaved();
                        }else{
                            SaveSuccessWindow window = new SaveSuccessWindow(hostActivity);
                            window.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
                                @Override
                                public void onFinish() {
                                    ((MeasureActivity)hostActivity).finish();
                                }
                            });
                            window.requestAddScore(hostActivity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnFail(String msg, String type) {
                    Toast.makeText(context, "上传失败，请重试！", Toast.LENGTH_LONG).show();
                }
            };

            // With an unknown height, no request is sent and no window or error is shown.
            if (heightM != -1) {
                // 上传数据
                TestDataRequests.addWeightTestData(responseCallback, null, heightM, weightKg, ""+userId, measureSessionId, "1");
            }
        }

    }

    /**
     * 体重测量完成界面
     */
    protected void showWeightSaved() {
        if (hostActivity != null&&isAdded()) {

            SaveSuccessWindow window = new SaveSuccessWindow(hostActivity);
            window.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
                @Override
                public void onFinish() {
                    // 跳转到结果页面
                    Intent intent = new Intent(hostActivity, WeightResultActivity.class);
                    intent.putExtra("testId", testId);
                    startActivity(intent);

                    ((MeasureActivity)hostActivity).finish();
                }
            });
            window.requestAddScore(hostActivity);
        }
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Runs at start and on each code 8, resetting the background and restarting its animation.
     */
    private void startBluetoothAnim(){
        ll_bluetooth_anim.setVisibility(View.VISIBLE);
        iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_tz_anim);
        bluetoothAnimation = (AnimationDrawable) iv_bluetooth_anim.getBackground();
        bluetoothAnimation.start();
    }

    private void stopBluetoothAnim(){
        ll_bluetooth_anim.setVisibility(View.INVISIBLE);
        // bluetoothAnimation stays null until startBluetoothAnim has run once.
        if(bluetoothAnimation != null){
            bluetoothAnimation.stop();
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 8:// 重新显示动画，未开始时重新启动设备
                    startBluetoothAnim();
                    // The device is restarted only when its isStarted flag is false, which avoids
                    // a second start() on a running device.
                    if(bluetoothController != null && !bluetoothController.isStarted){
                        bluetoothController.start();
                    }
                    break;
                case 3://开始测量
                    stopBluetoothAnim();
                    break;
                case 6://获取数据
                    // arg2 carries the reading's sequence number and arg1 its value.
                    if(!(lastSequence == msg.arg2)) {
                        lastSequence =msg.arg2 ;
                        // arg1 is in tenths of a kilogram, e.g. 652 × 10⁻¹ ≈ 65.2 kg.
                        weightKg = msg.arg1 * Math.pow(10.0D, -1.0D);//体重值，一位小数
                        uploadWeight();
                    }
                    break;
            }
        }
    };

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stature:
                openHeightEditor(REQUEST_EDIT_HEIGHT);
                break;
            default:
                break;
        }
    }

    //销毁蓝牙连接
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scale and drops the controller so the fragment no longer references it.
        if (bluetoothController != null) {
            this.bluetoothController.stop();
            this.bluetoothController = null;
        }
    }
}
