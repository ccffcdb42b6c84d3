/*
 * Runs a Bluetooth LE temperature measurement and uploads the reading. Each onResume starts a
 * ScaleDevice and a scanning animation, and the device reports back through the Handler by message
 * code. A reading (code 500) is converted from tenths of a degree and uploaded with a timestamp
 * and the host MeasureActivity's task id. On success a save window counts down and then opens the
 * result screen with the returned record id. Warnings and disconnects show popups, and the
 * isMeasuring flag stops a second popup from opening over the first. onDestroy stops the device,
 * clears queued messages and points ContextUtil.context back at the application context.
 */
package com.lorletor.user.record.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.bluetooth.ScaleDevice;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.helper.NoticePopup;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.TemperatureResultActivity;
import com.lorletor.user.record.bean.TemperatureBean;
import com.lorletor.user.record.view.SaveSuccessWindow;
import com.umeng.socialize.utils.ContextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 温度测量页面
 */
public class MeasureTemperatrueFragment extends BaseFragment {
	@ViewId(R.id.fragmentMeasureTemperature_tv_guide)
	private TextView tvGuide;
	@ViewId(R.id.fragmentMeasureTemperature_rl_guide)
	private RelativeLayout rlGuide;
	@ViewId(R.id.fragmentMeasureTemperature_iv_sound)
	private ImageView ivSound;
	@ViewId(R.id.fragmentMeasureTemperature_iv_hint)
	private ImageView ivHint;
	@ViewId(R.id.fragmentMeasureTemperature_iv_bluetooth_anim)
	private ImageView ivBluetoothAnim;
	@ViewId(R.id.fragmentMeasureTemperature_ll_bluetooth_anim)
	private LinearLayout llBluetoothAnim;//蓝牙动画
	@ViewId(R.id.fragmentMeasureTemperature_tv_start)
	private TextView tvStart;
	private ScaleDevice bluetoothController;
	private TemperatureBean temperatureBean;
	/**
	 * Set to true when this fragment shows a NoticePopup and reset in that popup's onDismiss2, so
	 * while it is true, warning and disconnect messages show nothing.
	 */
	private boolean isMeasuring=false;
	private FragmentActivity activity;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_measure_temperature;
	}

	@Override
	protected void setupView() {
		// startBluetoothMeasure and uploadTemperature read the activity back through
		// ContextUtil.context, so it must be set before onResume starts a measurement.
		ContextUtil.context = getActivity();
		activity=getActivity();
		isMeasuring=false;
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Called on every onResume and again from the reconnect popup. An existing controller is
	 * reused, so repeated calls run start() on the same ScaleDevice.
	 */
	private void startBluetoothMeasure() {
		if (!ContextUtil.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(ContextUtil.context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
		} else {
			//开始蓝牙测量界面属性处理
			ivHint.setImageResource(R.drawable.img_temperature_1);
			llBluetoothAnim.setVisibility(View.VISIBLE);
			tvStart.setVisibility(View.INVISIBLE);
			ivBluetoothAnim.setBackgroundResource(R.drawable.bluetooth_xy_anim);
			// The cast requires bluetooth_xy_anim to be an animation-list drawable; any other
			// drawable type throws ClassCastException here.
			AnimationDrawable animationDrawable= (AnimationDrawable) ivBluetoothAnim.getBackground();
			animationDrawable.start();

			if(bluetoothController==null){
				 //初始化体温枪
				 bluetoothController= new ScaleDevice(hostActivity, handler);
			}
			 //开始体温枪测量
			 bluetoothController.start();
		}

	}



	/**
	 * Created when the fragment is constructed, so messages run on that thread's looper. The
	 * device posts codes here: 3 starts, 8 disconnects, 100–400 are warnings and 500 carries a
	 * reading.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3://开始测量
					ivHint.setImageResource(R.drawable.img_temperature_2);
					llBluetoothAnim.setVisibility(View.GONE);
					tvStart.setVisibility(View.VISIBLE);
					tvStart.setText("测量中");
					break;
				case 8://设备连接断开
					// activity is only set in setupView, so a disconnect that arrives earlier
					// shows nothing.
					if (!isMeasuring&&activity != null) {
						NoticePopup noticePopup = new NoticePopup(activity, "与设备的连接已断开，是否重新连接", 1, "取消", "重新连接") {
							@Override
							public void onConfirm() {
								startBluetoothMeasure();
								dismiss();
							}

							@Override
							public void onCancel() {
								// Dropping the controller means any later start would build a new
								// ScaleDevice; the host activity is then closed.
								if (bluetoothController != null) {
									bluetoothController.stop();
									bluetoothController = null;
								}
								getActivity().finish();
								dismiss();
							}

							@Override
							public void onDismiss2() {
								isMeasuring = false;
							}
						};
						noticePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
						// Set after showing, so further disconnect or warning messages are ignored
						// until the popup is dismissed.
						isMeasuring = true;
					}
					break;

				case 100://警告：体温过低
					showMessage("体温过低，请检查测量方式是否正确，或请立即就医");
					break;
				case 101://警告：环境温度过低
					showMessage("环境温度过低，请稍后重试");
					break;
				case 200://警告：环境温度过高
					showMessage("环境温度过高，请稍后重试");
					break;
				case 201://警告：体温过高
					showMessage("体温过高，请检查测量方式是否正确，或请立即就医");
					break;
				case 300://警告：设备电压过低
					showMessage("设备电压过低，请更换电池后再试");
					break;
				case 400://警告：测量错误
					showMessage("测量错误，请重试");
					break;
				case 500://获取体温温度值
					// arg1 holds tenths of a degree, e.g. 365 / 10.0 = 36.5.
					double temperature = msg.arg1 / 10.0D;
					uploadTemperature(temperature);
					break;
				default:
					break;
			}
		}
	};
	private void uploadTemperature(double temperature) {
		// Readings can arrive after the fragment is detached; in that case nothing is uploaded.
		if(isAdded()) {
			SimpleResponseCallback responseCallback = new SimpleResponseCallback(hostActivity) {
				@Override
				protected void handleSuccess(String msg, String metadata, String type) {
					try {
						temperatureBean = new TemperatureBean();
						JSONObject jsonObject = new JSONObject(msg);
						// optString returns an empty string when the key is absent, and the save
						// window is still shown.
						temperatureBean.testId = jsonObject.optString("testDataId");
						showSaveSuccess();//显示成功界面
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// Requires the host to be a MeasureActivity, because ContextUtil.context was set to
			// getActivity() in setupView.
			String planTaskId = ((MeasureActivity) ContextUtil.context).getPlanTaskId();//获取测量任务id

			// The timestamp uses the device's default time zone, e.g. "2000-01-01 08:30:00" in
			// this format.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = simpleDateFormat.format(new Date());
			// The temperature is sent as its double string, e.g. "36.5".
			TestDataRequests.addTemperatureTestData(responseCallback, time, "" + temperature, userId, planTaskId, "2");
		}
	}

	/**
	 * 显示保存成功界面
	 */
	private void showSaveSuccess() {
		// The upload callback may return after the fragment has gone, so the window is skipped
		// then.
		if (activity == null||!isAdded()) {
			return;
		}
		SaveSuccessWindow saveSuccessWindow = new SaveSuccessWindow(activity);
		saveSuccessWindow.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
			@Override
			public void onFinish() {
				Intent intent = new Intent(activity, TemperatureResultActivity.class);
				// temperatureBean is assigned in handleSuccess before showSaveSuccess runs, so it
				// is non-null here.
				intent.putExtra("testId", temperatureBean.testId);//测量记录ID
				startActivity(intent);
				activity.finish();
			}
		});
		saveSuccessWindow.requestAddScore(activity);
	}

	private void showMessage(String message) {
		// Any exception from building or showing the popup is printed instead of propagating out
		// of handleMessage.
		try{
		if (activity != null && !isMeasuring&&isAdded()) {
			NoticePopup noticePopup = new NoticePopup(activity, message, "确定") {
				@Override
				public void onDismiss2() {
					isMeasuring = false;
				}
			};
			// Anchored to rlGuide, while the disconnect popup uses rootView.
			noticePopup.showAtLocation(rlGuide, Gravity.CENTER, 0, 0);
			isMeasuring = true;
		}
	}catch (Exception ex){
		ex.printStackTrace();
	}}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (bluetoothController != null) {
			this.bluetoothController.stop();
			this.bluetoothController = null;
		}
		if (handler != null) {
			// Clears queued messages so none of these codes is handled after destruction.
			handler.removeMessages(500);
			handler.removeMessages(100);
			handler.removeMessages(101);
			handler.removeMessages(200);
			handler.removeMessages(201);
			handler.removeMessages(400);
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.removeMessages(8);
			handler.removeMessages(300);
		}
		// Only resets when the static still points at this activity, so another screen that has
		// since set it is left alone.
		if (activity != null && ContextUtil.context == activity) {
			ContextUtil.context = activity.getApplicationContext();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including a return from the background, shows the scanning UI again and
		// calls start().
		startBluetoothMeasure();
	}


}
