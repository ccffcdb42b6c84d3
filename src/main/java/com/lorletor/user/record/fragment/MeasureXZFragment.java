/*
 * Reads a lipid report from a Bluetooth LE lipid meter, uploads its four values and opens the
 * result screen. Each byte message is appended to receivedData until the frame length given in its
 * header is reached. parseReport then decodes the bytes as text lines into value and prefix
 * fields, and uploadMeasurement sends them. On success, the returned test id goes to openResult,
 * which starts the result activity and closes the host at most once. Connection messages only
 * change the hint image and button text, and onClick handles only the guide link.
 */
package com.lorletor.user.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.bluetooth.LipidMeterConnector;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.XZResultActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血脂测量
 */
public class MeasureXZFragment extends BaseFragment {
    @ViewId(R.id.iv_sound)
    private ImageView iv_sound;
    @ViewId(R.id.tv_guide)
    private TextView tv_guide;
    @ViewId(R.id.tv_start)
    private TextView tv_start;
    @ViewId(R.id.iv_hint)
    private ImageView iv_hint;
    private Context context;
    @ViewId(R.id.ll_bluetooth_anim)
    private LinearLayout ll_bluetooth_anim;
    @ViewId(R.id.iv_bluetooth_anim)
    private ImageView iv_bluetooth_anim;
    private LipidMeterConnector bluetoothConnector;
    private AnimationDrawable animationDrawable;
    @ViewId(R.id.rl_guide)
    private RelativeLayout rl_guide;
    @ViewId(R.id.rl_time)
    private RelativeLayout rl_time;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    /**
     * Bytes of the frame being built; null between frames, after a bad header, and after
     * parseReport.
     */
    private byte[] receivedData;
    /**
     * Total frame length taken from the header, or -1 while it is still unknown.
     */
    private int expectedLength = -1;
    /**
     * Sign in front of each value, "<" or ">", or empty when there is none; null until a report
     * line sets it.
     */
    private String cholesterolPrefix, hdlPrefix, triglyceridePrefix, ldlPrefix;
    /**
     * Parsed values without their unit, or -1 when the text after the colon is not a number. A
     * label missing from a report leaves the earlier value in place.
     */
    private double cholesterol, hdlCholesterol, triglyceride, ldlCholesterol;
    private String testId;
    /**
     * Stops openResult from starting the result screen twice.
     */
    private boolean resultOpened = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // 接收到的数据
                    Bundle b = msg.getData();
                    byte[] receivedBytes = b.getByteArray("byte"); // 本次接收到的数据
                    if (receivedData != null) {
                        // Chunks are joined in the order they arrive.
                        receivedData = concatBytes(receivedData, receivedBytes);
                    } else {
                        receivedData = receivedBytes;
                    }
                    // The length is read once the frame holds more than 4 bytes, over as many
                    // chunks as that takes. A frame starts with 0x55 0xAA (85 and -86 as signed
                    // bytes); bytes that do not are dropped.
                    if (expectedLength == -1 && receivedData.length > 4) {
                        if (receivedData[0] == 85 && receivedData[1] == -86) {
                            // Bytes 2 and 3 form a big-endian length: 0x00 and 0x30 give "0030" =
                            // 48, so the frame is complete at 62 bytes. The & 0xff turns byte -1
                            // into "ff" rather than a sign-extended value.
                            String cLen = String.format("%02x", receivedData[2] & 0xff);
                            cLen += String.format("%02x", receivedData[3] & 0xff);
                            expectedLength = Integer.parseInt(cLen, 16) + 14;
                        } else {
                            // The whole buffer is discarded, so framing starts again only with a
                            // chunk that itself begins with the header.
                            receivedData = null;
                            break;
                        }
                    }

                    // The whole buffer is decoded, including any bytes past expectedLength, and
                    // then uploaded; parseReport clears the buffer for the next frame.
                    if (expectedLength != -1 && receivedData.length >= expectedLength) {
                        parseReport();
                        uploadMeasurement();
                    }
                    break;
                case 3:
                    // 更新蓝牙状态
                    stopBluetoothAnim();
                    // Once connected, the button only shows status text, because this screen gives
                    // it no click action.
                    tv_start.setText("测量中……");
                    iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xz_hint2));
                    break;
                case 8:
                    iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xz_hint1));
                    // 测量中断开，得告诉无法测量
                    tv_start.setText("获取设备中……");
                    // Retries the connection at once, with the hint back on the first image.
                    bluetoothConnector.connect();
                    break;
            }
        }
    };

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guide:
                String url = ApiConfig.BASE_URL + "yindy/xuety.htm";
                Navigator.openWebView(activityContext, url, "卡迪克血脂仪使用流程");
                break;
        }
    }

    @Override
    protected void initView() {
        context = getActivity();
        // Hides the guide and time rows of the layout, which this screen does not use.
        rl_guide.setVisibility(View.GONE);
        iv_sound.setOnClickListener(this);
        tv_guide.setOnClickListener(this);
        rl_time.setVisibility(View.GONE);

        iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xz_hint1));

        // Without BLE, no connector is made and bluetoothConnector stays null, which onDestroy
        // checks.
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
        } else {
            // 动一动
            startBluetoothAnim();
            bluetoothConnector = new LipidMeterConnector(context, handler);
            bluetoothConnector.connect();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_measure_xt;
    }

    /**
     * 拼接接收到的数据
     */
    public byte[] concatBytes(byte[] buf1, byte[] buf2) {
        // Returns a new array holding buf1 followed by buf2, so 3 and 5 bytes give 8; a null
        // argument throws a NullPointerException.
        byte[] newBuf = new byte[buf1.length + buf2.length];
        System.arraycopy(buf1, 0, newBuf, 0, buf1.length);
        System.arraycopy(buf2, 0, newBuf, buf1.length, buf2.length);
        return newBuf;
    }

    protected void uploadMeasurement() {
    	if (activityContext == null || !isAdded()) {
            return;
        }
        // The measurement time is the phone's local time at upload, as yyyy-MM-dd HH:mm:ss.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = sdf.format(date);

        ResponseCallback responseCallback = new ResponseCallback(activityContext) {
            @Override
            public void OnSucess(String responseObj, String msg,
                    String preUserTestDataId) {
                try {
                    JSONObject jo = new JSONObject(responseObj);
                    // testId is empty when the response has no testDataId, and openResult still
                    // runs.
                    testId = jo.optString("testDataId");
                    openResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String responseObj, String msg) {
            }
        };

        // Assumes the host is MeasureActivity.
        String planTaskId = ((MeasureActivity)activityContext).getPlanTaskId();
        // Each value goes with its prefix, so ">7.76" is sent as ">" and 7.76.
        TestDataRequests.addLipidTestDataWithSymptoms(responseCallback, userId,
                nowTime, "2", triglyceridePrefix, triglyceride,
                cholesterolPrefix, cholesterol, hdlPrefix, hdlCholesterol,
                ldlPrefix, ldlCholesterol, planTaskId);
    }

	protected void openResult() {
		// Acts at most once per fragment: resultOpened blocks later successes, and a detached
		// fragment opens nothing.
		if(!resultOpened && activityContext != null && isAdded()){
			Intent intent = new Intent(activityContext, XZResultActivity.class);
			intent.putExtra("testId", testId);
			startActivity(intent);
			((MeasureActivity)activityContext).finish();
			
			resultOpened = true;
		}
	}

	protected void parseReport() {
        String report = "";
        // Each byte becomes one char from 0 to 255 through its two-digit hex form: 0x43 gives 'C',
        // and byte -1 gives "FF", which is char 255.
        for (byte b : receivedData) {
            String hex = String.format("%02X", b);
            char ch = (char) Integer.parseInt(hex, 16);
            report += ch;
        }

        // Spaces go first, so "TRIG: 1.23 mmol/L" becomes "TRIG:1.23mmol/L" and then 1.23 with an
        // empty prefix.
        report = report.replace(" ", "");
        String[] reportLines = report.split("\r\n"); // 每个item在一个换行中
        for (int i = 0; i < reportLines.length; i++) {
            // Labels must start their line, and a later line with the same label overwrites the
            // earlier value.
            if (reportLines[i].startsWith("CHOL")) {
                // 总胆
                if (reportLines[i].contains(":")) {
                    // Only the text between the first and second colon is used; "CHOL:<2.59mmol/L"
                    // gives prefix "<" and value 2.59.
                    String tc = reportLines[i].split(":", -1)[1];
                    tc = tc.replace("mmol/L", "");
                    if (tc.startsWith("<") || tc.startsWith(">")) {
                        cholesterolPrefix = tc.substring(0, 1);
                        try {
                            cholesterol = Double.parseDouble(tc
                                    .substring(1));
                        } catch (Exception ex) {
                            // Text such as "<" alone leaves the prefix set and the value at -1.
                            cholesterol = -1;
                        }
                    } else { // Double.NAN 换成 -1，表示当前无效数值
                        cholesterolPrefix = "";
                        try {
                            cholesterol = Double.parseDouble(tc);
                        } catch (Exception ex) {
                            cholesterol = -1;
                        }
                    }
                }
            } else if (reportLines[i].startsWith("HDLCHO")) {
                //高密度
                if (reportLines[i].contains(":")) {
                    String hdl = reportLines[i].split(":", -1)[1];
                    hdl = hdl.replace("mmol/L", "");
                    if (hdl.startsWith("<") || hdl.startsWith(">")) {
                        hdlPrefix = hdl.substring(0, 1);
                        try {
                            hdlCholesterol = Double.parseDouble(hdl.substring(1));
                        } catch (Exception ex) {
                            hdlCholesterol = -1;
                        }
                    } else { // Double.NAN 换成 -1，表示当前无效数值
                        hdlPrefix = "";
                        try {
                            hdlCholesterol = Double.parseDouble(hdl);
                        } catch (Exception ex) {
                            hdlCholesterol = -1;
                        }
                    }
                }
            } else if (reportLines[i].startsWith("TRIG")) {
                // 甘油三酯
                if (reportLines[i].contains(":")) {
                    String tg = reportLines[i].split(":", -1)[1];
                    tg = tg.replace("mmol/L", "");
                    if (tg.startsWith("<") || tg.startsWith(">")) {
                        triglyceridePrefix = tg.substring(0, 1);
                        try {
                            triglyceride = Double.parseDouble(tg.substring(1));
                        } catch (Exception ex) {
                            triglyceride = -1;
                        }
                    } else { // Double.NAN 换成 -1，表示当前无效数值
                        triglyceridePrefix = "";
                        try {
                            triglyceride = Double.parseDouble(tg);
                        } catch (Exception ex) {
                            triglyceride = -1;
                        }
                    }
                }
            } else if (reportLines[i].startsWith("CALCLDL")) {
                // 低密度
                if (reportLines[i].contains(":")) {
                    String ldl = reportLines[i].split(":", -1)[1];
                    ldl = ldl.replace("mmol/L", "");
                    if (ldl.startsWith("<") || ldl.startsWith(">")) {
                        ldlPrefix = ldl.substring(0, 1);
                        try {
                            ldlCholesterol = Double.parseDouble(ldl.substring(1));
                        } catch (Exception ex) {
                            ldlCholesterol = -1;
                        }
                    } else { // Double.NAN 换成 -1，表示当前无效数值
                        ldlPrefix = "";
                        try {
                            ldlCholesterol = Double.parseDouble(ldl);
                        } catch (Exception ex) {
                            ldlCholesterol = -1;
                        }
                    }
                }
            }
        }

        // 结束标志
        receivedData = null;
        // Clearing both fields lets the next chunk begin a new frame in the handler.
        expectedLength = -1;
    }

    /**
     * Shows the searching animation until message 3 stops it.
     */
    private void startBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.VISIBLE);
        iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_xy_anim);
        animationDrawable = (AnimationDrawable) iv_bluetooth_anim.getBackground();
        animationDrawable.start(); // 动起来
    }

    private void stopBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.INVISIBLE);
        // animationDrawable is null if startBluetoothAnim never ran.
        if(null != animationDrawable)
        	animationDrawable.stop(); // 停
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The connector is null when BLE is missing.
        if (bluetoothConnector != null) {
            bluetoothConnector.disconnect();
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void loadData() {

    }
}
