/*
 * Runs one ECG measurement with a Bluetooth LE device: it searches for and connects to the device,
 * plots incoming samples, records about 30 seconds of them, runs a native diagnosis, and uploads
 * the result. The device helper posts numbered messages to mHandler, which drives the start button
 * through two states, toggles recording, and plots and stores each sample. A daemon Timer counts
 * seconds while isTouched is true and posts progress and finish messages back to the same handler.
 * On finish, analyzeData builds an EcgResultBean and upLoadData sends it, then opens the result
 * screen.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.HttpListener;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.bluetooth.EcgHelloFit;
import com.lorletor.user.common.http.HealthRecordUtils;
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.common.utils.UrlUtils;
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

public class MeasureXLFragment extends BaseFragment {
	/**
	 * Codes that the timer task posts to mHandler, alongside the numeric codes that EcgHelloFit
	 * posts.
	 */
	public static final int GET_DATA_FINISH = 201;
	public static final int CHANGE_PROGRESS = 202;

	/**
	 * Command strings passed to ecgHelloFit.sendBLEMessageHandle: the start message goes out on
	 * the first button tap, the stop message when recording finishes.
	 */
	public static String BLE_START_MSG = "FF0403010000";
	public static String BLE_STOP_MSG = "FF0403000000";
	public static String BLE_IS_HELLOFIT = "FF0000";
	public static String BLE_IS_HELLOFIT_TRUE = "FF0001";

	public static String BLE_REQUEST_VOLTAGE = "FF0100";
	public static String BLE_RESPONSE_VOLTAGE_START = "FF0102";
	public static String BLE_BATTERY_START = "FF0201";
	public static String BLE_BATTERY_WORK_START = "FF020100";
	public static String BLE_BATTERY_CHARGING_START = "FF020101";
	public static String BLE_BATTERY_CHARGED_START = "FF020102";
	/**
	 * Sample rate handed to the ECG view's configure call and stored in the uploaded bean as its
	 * rate.
	 */
	private static final int HZ = 125;
	private static int VALID_DATA_SIZE = 19;

	@ViewId(R.id.iv_sound)
	private ImageView iv_sound;
	@ViewId(R.id.pb_ecg)
	private ProgressBar pb_ecg;
	@ViewId(R.id.tv_guide)
	private TextView tv_guide;
	@ViewId(R.id.tv_start)
	private TextView tv_start;
	@ViewId(R.id.ecg_view)
	private MultiEcgView ecg_view;
	@ViewId(R.id.iv_bluetooth_anim)
	private ImageView iv_bluetooth_anim;
	@ViewId(R.id.ll_bluetooth_anim)
	private LinearLayout ll_bluetooth_anim;

	private int[] data;
	/**
	 * Set and cleared only by messages 102 and 103; while false, samples are neither drawn nor
	 * stored, and timer ticks do not advance.
	 */
	private boolean isTouched = false;
	/**
	 * Seconds of touched recording. The timer thread increments it and the handler reads it to set
	 * the progress bar.
	 */
	private int i = 0;
	private AnimationDrawable bluetoothAnim;
	private int[] jEcgInfo;
	private int[] jDiseaseInfo;
	private EcgResultBean bean;
	private EcgHelloFit ecgHelloFit;
	private Timer timer;
	private TimerTask timerTask;
	private List<Integer> dataList;
	/**
	 * Only takes effect once the device connects: state 1 sends the start command, state 2 begins
	 * recording.
	 */
	private int startBtnType;//1 开始测量   2 开始记录
	private boolean isRecord = false;

	private Context context;
	/**
	 * Created with no Looper argument, so messages are handled on the thread that built the
	 * fragment; UI changes posted from the Timer thread go through here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3://连接成功，可以接收数据
				stopBluetoothAnim();
				// Nothing is enabled until the device helper exists, so a stray connect message
				// without it leaves the button inactive.
				if(ecgHelloFit!=null){
					startBtnType = 1;
					tv_start.setText("开始测量");
					tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
					tv_start.setOnClickListener(MeasureXLFragment.this);
				}
				break;
			case 8://连接断开，重新搜索
				startBluetoothAnim();
				stopTimer();
				i = 0;
				pb_ecg.setProgress(i);
				// Restarts the search only when none is already running, and resets the progress
				// count because any recording in progress is lost.
				if(ecgHelloFit!=null && !ecgHelloFit.mScanning){
					ecgHelloFit.startSearchDevice();
				}
				break;
			case 15://收到数据
				if (isTouched){
					ecg_view.plotSample(0, msg.arg1);
					// Only samples that arrive after the second tap go into dataList, and only
					// while touched.
					if(isRecord){
						dataList.add(msg.arg1);
					}
				}
				break;
			case 102:
				isTouched = true;
				break;
			case 103:
				isTouched = false;
				break;
			// Sends the stop command, returns the button to state 1 with its click listener
			// re-attached, and then analyzes the collected samples.
			case GET_DATA_FINISH://数据采集完成
				if(ecgHelloFit!=null){
					isRecord = false;
					ecgHelloFit.sendBLEMessageHandle(BLE_STOP_MSG);
					startBtnType = 1;
					tv_start.setText("开始测量");
					tv_start.setTextColor(context.getResources().getColor(R.color.white));
					tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
					tv_start.setOnClickListener(MeasureXLFragment.this);
					pb_ecg.setProgress(0);
					//分析数据
					analyzeData();
				}
				break;
			case CHANGE_PROGRESS:
				pb_ecg.setProgress(i);
				break;
			default:
				break; 
			}
		}
	};

	/**
	 * 设置点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guide:
			String url = UrlUtils.BASEHOST_H5_CHART + "yindy/xindy2.htm";
			String title = "hellofit心电仪使用流程";
			IntentUtils.goWebView(thisContext, url, title);
			break;

		case R.id.tv_start:
			// First tap sends the start command and moves to state 2; second tap starts recording
			// and the timer.
			switch(startBtnType){
			case 1:
				if(ecgHelloFit!=null){
					ecgHelloFit.sendBLEMessageHandle(BLE_START_MSG);
					tv_start.setText("开始记录");
					tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
					tv_start.setTextColor(context.getResources().getColor(R.color.white));
					startBtnType = 2;
				}
				break;
			case 2:
				isRecord = true;
				//清空数据集合
				dataList = new ArrayList<Integer>();
				//开始计时
				tv_start.setText("测量中……");
				tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_border_5));
				tv_start.setTextColor(context.getResources().getColor(R.color.main_color));
				startTime();
				// Detaches the listener so taps are ignored until GET_DATA_FINISH or a reconnect
				// re-attaches it.
				tv_start.setOnClickListener(null);
				break;
			}
			break;
		}
	}

	/**
	 * 分析数据
	 */
	protected void analyzeData() {
		// Unboxes the recorded samples into a plain int array for the native call.
		data = new int[dataList.size()]; 
		for(int i=0;i<dataList.size();i++){
			data[i] =dataList.get(i);
		}

		//判断心率 波形
		jEcgInfo = new int[3]; 
		jDiseaseInfo = new int[16];

		JniDeal jniDeal = new JniDeal();
		// The native call fills jEcgInfo with heart rate, RR and QRS values and jDiseaseInfo with
		// one slot per finding; a return of 0 shows an error toast, 1 builds the result, and any
		// other value does nothing.
		int diagnoseResult = jniDeal.diseaseDiagnose(data, data.length, jEcgInfo, jDiseaseInfo);
		switch(diagnoseResult){
		case 0:
			Toast.makeText(context, "诊断异常，请重新测量！ ",Toast.LENGTH_LONG).show();
			break;
		case 1:
			bean = new EcgResultBean();
			bean.HR = jEcgInfo[0];
			bean.RR = jEcgInfo[1];
			bean.QRS = jEcgInfo[2];

			// Each slot not equal to -1 adds the label for its index; for example, if only slot 13
			// is set, results holds just that one label. If no slot is set, the normal-ECG label
			// is used instead.
			for(int i=0;i<jDiseaseInfo.length;i++) {
				if(jDiseaseInfo[i] != -1){
					bean.results.add(getResult(i));
				}
			}
			if(bean.results.size() == 0){
				bean.results.add("正常心电图");
			}
			bean.rate = HZ;
			// Joins the samples with commas, so {5, 7, 9} becomes "5,7,9".
			String st = "";
			for(int i=0;i<data.length;i++){
				if(i ==0){
					st = data[i]+"";
				}else{
					st += "," +data[i];
				}
			}
			bean.bitmap = st;
			
			upLoadData();
			break;
		}
	}

	//上传数据
	private void upLoadData() {
		// Requires the host activity to be MeasureActivity; the plan task id it supplies is passed
		// through to the upload.
		String planTaskId = ((MeasureActivity)context).getPlanTaskId();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String date = formatter.format(curDate);
		bean.time = date;
		HttpListener listener = new HttpListener(context) {

			@Override
			public void OnSucess(String result, String retCode, String retMessage) {
				try {
					String testId = new JSONObject(result).optString("testDataId");
					Intent intent = new Intent(context,EcgResultActivity.class);
					intent.putExtra("testId", testId);
					startActivity(intent);
					((MeasureActivity) thisContext).finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void OnFail(String retCode, String retMessage) {
				Toast.makeText(context, "上传失败，请重新测量！", Toast.LENGTH_LONG).show();
			}
		};

		// The timestamp just formatted is sent both as a separate argument and inside the bean.
		HealthRecordUtils.uploadEcgData(listener, userId, bean.time, "2", bean, planTaskId);
	}

	/**
	 * 疾病的诊断结果获取方法
	 */
	private String getResult(int i) {
		// Index i matches slot i of jDiseaseInfo, covering the 16 slots 0 to 15.
		String st = "";
		switch(i){
		case 0:
			st = "单发室性早搏";
			break;
		case 1:
			st = "成对室性早搏";
			break;
		case 2:
			st = "加速性室性逸搏心律";
			break;
		case 3:
			st = "室性心动过速";
			break;
		case 4:
			st = "室性二联律";
			break;
		case 5:
			st = "室性三联律";
			break;
		case 6:
			st = "单发室上性早搏";
			break;
		case 7:
			st = "成对室上性早搏";
			break;
		case 8:
			st = "加速性室上性逸搏心律";
			break;
		case 9:
			st = "室上性心动过速";
			break;
		case 10:
			st = "室上性二联律";
			break;
		case 11:
			st = "室上性三联律";
			break;
		case 12:
			st = "长间期";
			break;
		case 13:
			st = "窦性心动过速";
			break;
		case 14:
			st = "窦性心动过缓";
			break;
		case 15:
			st = "窦性心率不齐";
			break;
		}
		return st;
	}

	/**
	 * 开始计时 
	 */
	private void startTime() {
		isRecord = true;
		pb_ecg.setProgress(0);
		i = 0;
		// Daemon timer, so it does not keep the process alive.
		timer = new Timer(true);
		timerTask = new TimerTask(){  
			@Override  
			public void run() {  
				//更新进度条
				if (isTouched){
					i++;
					// Ticks skipped while untouched do not count; the 31st touched tick ends
					// recording, so progress shows 1 to 30.
					if(i>30){
						i = 0;
						stopTimer();
						mHandler.sendEmptyMessage(GET_DATA_FINISH);
						isRecord = false;
					}else{
						isRecord = true;
						mHandler.sendEmptyMessage(CHANGE_PROGRESS);
					}
				}
			}  	  
		};  
		// The first tick comes after one second, then one per second.
		timer.schedule(timerTask,1000, 1000);
	}

	/**
	 * Nulls both fields, so later calls from disconnect, the timer task or onDestroy do nothing.
	 */
	private void stopTimer() {
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void init() {
		// Every later resource, toast and view call uses this activity context.
		context = getActivity();
		iv_sound.setOnClickListener(this);
		tv_guide.setOnClickListener(this);
		initEcgView();
		// Without BLE support no helper is created, so the start button never becomes active.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "抱歉！您的手机不支持该设备。" ,Toast.LENGTH_LONG).show();
		} else {
			startBluetoothAnim();
			ecgHelloFit = new EcgHelloFit(context,mHandler);
			ecgHelloFit.startSearchDevice();
		}
	}

	/**
	 * 初始化 ecgView
	 */
	private void initEcgView() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// 获取屏幕信息
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		// The ECG view gets the full screen width and a third of the height, for example 1080 by
		// 640 on a 1080×1920 screen.
		screenHeight = screenHeight/3;
		ecg_view.configure(screenWidth, screenHeight, true, HZ);
	}

	/**
	 * 查找蓝牙设备 动画
	 */
	private void startBluetoothAnim() {
		ll_bluetooth_anim.setVisibility(View.VISIBLE);
		iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_xy_anim);
		// The background must be an AnimationDrawable for this cast to work.
		bluetoothAnim = (AnimationDrawable) iv_bluetooth_anim.getBackground();
		bluetoothAnim.start();
	}

	/**
	 * 停止查找  关闭动画
	 */
	private void stopBluetoothAnim(){
		ll_bluetooth_anim.setVisibility(View.INVISIBLE);
		if(bluetoothAnim!=null){
			bluetoothAnim.stop();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_measure_xl;
	}

	@Override
	protected boolean getHasTitle() {
		return false;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimer();
		if (ecgHelloFit != null) {
			ecgHelloFit.disconnect();
			ecgHelloFit = null;
		}
	}
}
