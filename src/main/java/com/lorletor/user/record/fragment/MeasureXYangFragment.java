/*
 * Runs a blood-oxygen measurement from a Bluetooth LE oximeter and uploads the result. Handler
 * messages drive it: message 3 enables the start button, and message 6 passes raw bytes to a
 * DataParser whose frames reach one PacketHandler. That PacketHandler calls onStateChanged with
 * each new reading. While a session runs, each reading is stored and shown. Ending the session
 * uploads only the last reading, and a successful upload shows a save window whose countdown opens
 * the result screen with the returned test id.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.bluetooth.OximeterConnector;
import com.lorletor.user.bluetooth.oximeter.DataParser;
import com.lorletor.user.bluetooth.oximeter.PacketHandler;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.XYangResultActivity;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureXYangFragment extends BaseFragment implements PacketHandler.PacketHandlerListener {
    public static final int MSG_STOP_MEASURE = 301;
    public static final int MSG_UPDATE_PROGRESS = 302;
    public static final int MSG_SHOW_RESULT = 303;
    @ViewId(R.id.iv_sound)
    private ImageView iv_sound;
    @ViewId(R.id.tv_guide)
    private TextView tv_guide;
    @ViewId(R.id.tv_start)
    private TextView tv_start;
    @ViewId(R.id.tv_xyang_num)
    private TextView tv_xyang_num;
    @ViewId(R.id.tv_mb_num)
    private TextView tv_mb_num;
    @ViewId(R.id.pb_oxy)
    private ProgressBar pb_oxy;
    @ViewId(R.id.ll_num)
    private LinearLayout ll_num;
    @ViewId(R.id.iv_hint)
    private ImageView iv_hint;
    private Context context;
    @ViewId(R.id.ll_bluetooth_anim)
    private LinearLayout ll_bluetooth_anim;
    @ViewId(R.id.iv_bluetooth_anim)
    private ImageView iv_bluetooth_anim;
    private OximeterConnector bluetoothConnector;
    private AnimationDrawable animationDrawable;
    private int progress = 0;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True only between the tap that starts a session and the event that ends it; onStateChanged
     * ignores readings while this is false.
     */
    private boolean measuring = false;
    /**
     * 0 means the next tap on tv_start starts a session and 1 means it ends one; a disconnect
     * resets it to 0.
     */
    private int measureState = 0;
    /**
     * Readings of the current session, replaced by an empty list at each start so old readings
     * never carry over; only the last entry is shown and uploaded.
     */
    private List<PacketHandler.PacketState> measureResults;
    private DataParser dataParser;
    /**
     * Created on the first frame from dataParser, then reused for every later frame.
     */
    private PacketHandler oximeterProcessor;
    /**
     * Set from DateUtils3 at each upload and sent along with that upload.
     */
    private String requestToken;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and
     * handleMessage changes views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // 更新蓝牙状态
                    if (bluetoothConnector != null) {
                        // The connection is up. tv_start gets its click listener only here and in
                        // the stop paths, since initView never sets it.
                        stopBluetoothAnim();
                        tv_start.setText("开始测量");
                        iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xyang_hint1));
                        tv_start.setBackgroundResource(R.drawable.radius_main_5);
                        tv_start.setTextColor(context.getResources().getColor(R.color.white));
                        tv_start.setOnClickListener(MeasureXYangFragment.this);
                    }
                    break;
                case 6:
                    // 接收到的数据
                    Bundle b = msg.getData();
                    byte[] receivedBytes = b.getByteArray("byte");  // 本次接收到的数据
                    // DataParser does the framing, and each complete frame reaches the onFrame
                    // listener set up in initView.
                    dataParser.feed(receivedBytes);
                    break;
                case 8:
                    // 设备断开
                    stopBluetoothAnim();
                    iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xyang_hint2));
                    Toast.makeText(context, "设备断开，请重新连接设备！", Toast.LENGTH_LONG).show();
                    // 测量中断开，得告诉无法测量
                    tv_start.setText("获取设备中……");
                    tv_start.setBackgroundResource(R.drawable.radius_main_border_5);
                    tv_start.setTextColor(context.getResources().getColor(R.color.main_color));
                    // With no listener, no session can start until message 3 arrives again; a
                    // running session is dropped without an upload.
                    tv_start.setOnClickListener(null);
                    measuring = false;
                    measureState = 0;
                    // Retries the connection at once; the next message 3 makes the button usable
                    // again.
                    bluetoothConnector.connect();
                    break;
                // Ends a session like a second tap: the last reading, if any, is uploaded and the
                // progress bar goes back to 0.
                case MSG_STOP_MEASURE:
                    measuring = false;
                    finishMeasure();
                    tv_start.setText("开始测量");
                    tv_start.setBackgroundResource(R.drawable.radius_main_5);
                    tv_start.setTextColor(context.getResources().getColor(R.color.white));
                    tv_start.setOnClickListener(MeasureXYangFragment.this);
                    pb_oxy.setProgress(0);
                    break;
                case MSG_UPDATE_PROGRESS:
                    pb_oxy.setProgress(progress);
                    break;
                case MSG_SHOW_RESULT:
                    // Sent by onStateChanged right after it adds a reading, so the list holds at
                    // least one entry here.
                    updateDisplay(measureResults.get(measureResults.size() - 1));
                    break;
            }
        }
    };

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guide:
                String url = ApiConfig.BASE_URL + "yindy/xueyy.htm";
                Navigator.openWebView(activityContext, url, "血氧仪使用流程");
                break;
            case R.id.tv_start:
                // Taps on tv_start alternate between starting and ending a session, according to
                // measureState.
                switch (measureState) {
                    case 0:
                        measuring = true;

                        iv_hint.setVisibility(View.GONE);
                        ll_num.setVisibility(View.VISIBLE);
                        tv_start.setText("结束");
                        tv_start.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.radius_main_5));
                        tv_start.setTextColor(context.getResources().getColor(R.color.white));

                        measureResults = new ArrayList<>();
                        measureState = 1;
                        break;
                    case 1:
                        measuring = false;
                        finishMeasure();
                        tv_start.setText("开始测量");
                        tv_start.setBackgroundDrawable(context.getResources().getDrawable(
                                R.drawable.radius_main_5));
                        tv_start.setTextColor(context.getResources().getColor(R.color.white));
                        // Keeps the same listener, so the button stays ready for the next session.
                        tv_start.setOnClickListener(this);
                        measureState = 0;
                        break;
                }
                break;
        }
    }

    /**
     * Uploads only the newest reading: readings (97%, 72) then (98%, 75) send 98 and 75 with that
     * reading's status. An empty session only shows a toast.
     */
    protected void finishMeasure() {
        if (measureResults.size() > 0) {
            PacketHandler.PacketState lastState = measureResults.get(measureResults.size() - 1);
            uploadResult(lastState.getSpo2(), lastState.getPulseRate(), lastState.getStatus());
        }else{
        	Toast.makeText(context, "未取到数据，请重试……", Toast.LENGTH_LONG).show();
        }
    }

    
    private void uploadResult(int oxygen, int pulse, int status) {
    	// Skips the upload when the fragment is detached, because the callback and the cast below
    	// need the host activity.
    	if(activityContext == null || !isAdded()){
    		return;
    	}

        ResponseCallback responseCallback = new ResponseCallback(activityContext) {
            @Override
            public void OnSucess(String responseObj, String msg, String preUserTestDataId) {
                try {
                    JSONObject jo = new JSONObject(responseObj);
                    // optString returns an empty string when testDataId is missing, so no save
                    // window opens in that case.
                    String testId = jo.optString("testDataId");

                    if(testId != null && !testId.equals("")){
	                    showSaveSuccessWindow(testId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String responseObj, String msg) {
            }
        };

        // Assumes the host is MeasureActivity; its plan task id is sent with the reading.
        String planTaskId = ((MeasureActivity)activityContext).getPlanTaskId();
        requestToken = DateUtils3.nowDateTime();
        // The numbers are sent as strings, so oxygen 98 becomes "98".
        TestDataRequests.addOxyTestData(responseCallback, userId, requestToken, oxygen + "",
                pulse + "", status + "", "2", planTaskId);
    }
    
    private void showSaveSuccessWindow(String testId){
    	if(activityContext == null || !isAdded()){
    		return;
    	}
    	
    	SaveSuccessWindow ssw = new SaveSuccessWindow(activityContext);
    	// Copied to a final local so the anonymous listener can capture it.
    	final String finalTestId = testId;
    	ssw.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
    		@Override
    		public void onFinish() {
    			// When the window's countdown ends, the result screen opens with the server's test
    			// id and the measuring screen closes.
    			Intent intent = new Intent(activityContext, XYangResultActivity.class);
    			intent.putExtra("testId", finalTestId);
    			startActivity(intent);
    			((MeasureActivity)activityContext).finish();
    		}
    	});
    	ssw.showWindow(activityContext);
    }

    @Override
    protected void initView() {
        context = getActivity();
        iv_sound.setOnClickListener(this);
        tv_guide.setOnClickListener(this);

        // Without BLE, no connector is made and bluetoothConnector stays null, which message 3 and
        // onDestroy check.
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG)
                    .show();
        } else {
            // 动一动
            startBluetoothAnim();
            bluetoothConnector = new OximeterConnector(context, handler);
            bluetoothConnector.connect();
        }
        
        // The parser is created and started either way; its frames go to a PacketHandler that is
        // only built once a frame arrives.
        dataParser = new DataParser(DataParser.Protocol.BCI, new DataParser.FrameListener() {
            @Override
            public void onFrame(int[] data) {
                if(oximeterProcessor == null){
                    oximeterProcessor = new PacketHandler(MeasureXYangFragment.this);
                }
                oximeterProcessor.onFrame(data);
            }
        });
        // Started here and stopped in onDestroy.
        dataParser.start2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_measure_xyang;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void loadData() {

    }
    
    @Override
    public void onStateChanged() {
        // Takes the handler's state after each change it reports; outside a session the reading is
        // dropped.
        PacketHandler.PacketState currentState = oximeterProcessor.getState();
        if(measuring){
            measureResults.add(currentState);
            // The display update is sent through the handler instead of touching views in this
            // callback.
            handler.sendEmptyMessage(MSG_SHOW_RESULT);
        }
    }
    
    /**
     * 显示血氧和脉率的值。
     */
    private void updateDisplay(PacketHandler.PacketState currentState) {
        // Spo2 98 and pulse 72 show as "98%" and "72".
        tv_xyang_num.setText(currentState.getSpo2() + "%");
        tv_mb_num.setText(currentState.getPulseRate() + "");
    }
    
    @Override
    public void onWaveform(int waveform) {
        
    }

    /**
     * Shows the searching animation until message 3 or 8 stops it.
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

        // The connector is null when BLE is missing; the parser always exists after initView.
        if (bluetoothConnector != null) {
            bluetoothConnector.disconnect();
        }
        if (dataParser != null) {
            dataParser.stop();
        }
    }
}
