/*
 * Runs one blood glucose measurement: it picks a meter type, loads the measurement time slots from
 * the server, then starts one of three Bluetooth paths chosen by deviceType. Each path reports
 * through its own Handler. scanHandler serves GlucoseDevice (type 1), measureHandler serves
 * BleScanner (type 0) and connectHandler serves YuwellGlucoseDevice (type 2). A reading is
 * uploaded together with the code of the selected time slot, so timeList must be loaded before any
 * reading arrives. On a successful upload a countdown window opens XTResultActivity. The idle and
 * finished flags are shared by all handlers and stop a second upload.
 */
package com.lorletor.user.record.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.net.TaskExecutor;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.bluetooth.BleScanner;
import com.lorletor.user.bluetooth.GlucoseDevice;
import com.lorletor.user.bluetooth.YuwellGlucoseDevice;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.NoticePopup;
import com.lorletor.user.mine.bean.AllDevices;
import com.lorletor.user.mine.bean.Devices;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.XTResultActivity;
import com.lorletor.user.record.adapter.DeviceAdapter;
import com.lorletor.user.record.adapter.TimeAdapter;
import com.lorletor.user.record.bean.TimeBean;
import com.lorletor.user.record.bean.XTResultBean;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureXTFragment extends BaseFragment {

	private Context context;

	@ViewId(R.id.iv_sound)
	private ImageView iv_sound;
	@ViewId(R.id.tv_guide)
	private TextView tv_guide;
	
	// time pop_menu
	@ViewId(R.id.tv_time)
	private TextView tv_time;
	@ViewId(R.id.rl_time)
	private RelativeLayout rl_time;
	@ViewId(R.id.ll_pop_time)
	private LinearLayout ll_pop_time;
	@ViewId(R.id.lv_pop_time)
	private ListView lv_pop_time;

	@ViewId(R.id.iv_hint)
	private ImageView iv_hint;
	
	@ViewId(R.id.ll_pop_device)
	private LinearLayout ll_pop_device;
	@ViewId(R.id.lv_pop_choose_device)
	private ListView lv_pop_choose_device;
	@ViewId(R.id.cb_default)
	private CheckBox cb_default;

	@ViewId(R.id.tv_start)
	private TextView tv_start;
	// screen size
	private float screenWidth;
	private float screenHeight;

	private String timeLabel;

	/**
	 * Filled by parseTimeList; uploadResult reads timeList.get(timeIndex).code, so it must be
	 * non-empty before the first upload.
	 */
	private List<TimeBean> timeList;
	private int timeIndex;
	private YuwellGlucoseDevice bleConnector;
	/**
	 * Selects the connection path: 0 scans with BleScanner, 1 waits for the start button and uses
	 * GlucoseDevice, and 2 connects a YuwellGlucoseDevice.
	 */
	private int deviceType = 0;
	private XTResultBean resultBean;
	/**
	 * False while a measurement is running. It is cleared when a device reports in or start is
	 * pressed, and set again once a reading has been handed to uploadResult, so duplicate reading
	 * messages are ignored.
	 */
	private boolean idle = true;
	/**
	 * Set only when the success countdown ends; after that every handler skips uploads and no
	 * further success window is shown.
	 */
	private boolean finished = false;
	// upload reminder shown
	private boolean reminderShown = false;
	/**
	 * Keeps more than one disconnect popup from stacking; the popup's dismiss callback clears it.
	 */
	private boolean connectionLost;
	private String deviceCode;
	private BleScanner bleScanner;
	private GlucoseDevice xtConnector;
	// choose device
	private AllDevices allDevices;
	private String locationStr;

	private Handler scanHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Shows the fetching state and removes the click listener, so the button can't restart
			// the scan while data is being read.
			case 3:
				tv_start.setText("获取数据中……");
				tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_border_5));
				tv_start.setOnClickListener(null);
				break;
			case 8:
				// While a measurement is running the scan is restarted; when idle the start button
				// is restored so the user can begin again.
				if (!idle)
				{
					if (xtConnector != null)
					{
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
						tv_start.setText("获取设备中……");
						xtConnector.startScan();
					}
				}
				else
				{
					iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.ultra_easy_hint1));
					tv_start.setText("");
					tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
					tv_start.setTextColor(context.getResources().getColor(R.color.white));
					tv_start.setOnClickListener(MeasureXTFragment.this);
				}
				break;
			case 6:
				tv_start.setText("");
				Bundle bundle = msg.getData();
				// A missing result defaults to -1, and that value is still uploaded.
				double result = bundle.getDouble("result", -1);
				String date = bundle.getString("date");
				// Only the first reading of a running, unfinished session is uploaded; setting
				// idle afterwards drops any repeats.
				if (!idle && !finished)
				{
					uploadResult(result, date);
					idle = true;
				}
				break;
			case 201:
				Toast.makeText(context, "您暂时没有血糖数据哦！请先测量后再上传!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private Handler measureHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 3:
				tv_start.setText("");
				iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xt_hint2));
				idle = false;
				break;
			case 8:
				// Restarts the BleScanner scan only if it still exists, meaning onDestroy has not
				// released it.
				if (bleScanner != null)
				{
					bleScanner.startScan();
					iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xt_hint1));
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					tv_start.setText("获取设备中……");
				}
				break;
			case 6:
				iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xt_hint1));
				tv_start.setText("");
				// The meter sends the value as an integer scaled by 100. For example arg1 = 567
				// gives 5.67, which formats to "5.7" and parses back to 5.7.
				int result = msg.arg1;
				// 除以100后保留一位小数
				double xuetang = result * Math.pow(10, -2);
				DecimalFormat decimalFormat = new DecimalFormat("#.0");
				String str = decimalFormat.format(xuetang);
				double d = xuetang;
				// DecimalFormat follows the default locale; if the text can't be parsed, for
				// example "5,7", d keeps the unrounded value.
				try
				{
					d = Double.parseDouble(str);
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				if (!idle && !finished)
				{
					// This path has no device time, so a null date is passed through to the
					// request.
					uploadResult(d, null);
					idle = true;
				}
				break;
			case 201:
				showReminderDialog();
				break;
			default:
				break;

			}
		}
	};

	private Handler connectHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 3:
				tv_start.setText("");
				iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.xuetang_ceshi_bg15));
				idle = false;
				break;
			case 500:
				
				// The connector passes the reading as a map; only value and date feed the upload.
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String unit = (String) map.get("unit");
				Double value = (Double) map.get("value");
				String typeStr = (String) map.get("typeStr");
				String dateTime = (String) map.get("date");
				String location = (String) map.get("locationStr");
				if (!idle && !finished)
				{
					uploadResult(value, dateTime);
					idle = true;
				}
				String info = "" + dateTime + "" + value + unit + "" + location + "" + typeStr;
				
				break;
			case 8:
				// getActivity() is checked because the popup needs a window, and the message can
				// arrive after the fragment is detached.
				if (!connectionLost && getActivity() != null)
				{
					NoticePopup popup = new NoticePopup(getActivity(), "与设备的连接已断开，是否重新连接", 1, "", "")
					{
						@Override
						public void onCancel()
						{
							// Cancelling drops the connector so onDestroy won't disconnect it a
							// second time, then closes the whole measure screen.
							if (bleConnector != null)
							{
								bleConnector.disconnect();
								bleConnector = null;
							}
							dismiss();
							MeasureXTFragment.this.getActivity().finish();
						}

						@Override
						public void onDismiss2()
						{
							connectionLost = false;
						}

						@Override
						public void onConfirm()
						{
							dismiss();
							// Reconnecting reuses the existing bleConnector, since
							// startBleConnection only creates one when it is null.
							startBleConnection();
						}
					};
					popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
					connectionLost = true;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the connecting hint and connects the Yuwell meter. Its results and disconnects come
	 * back through connectHandler.
	 */
	private void startBleConnection()
	{
		iv_hint.setImageResource(R.drawable.xuetang_ceshi_bg14);
		tv_start.setText("获取设备中……");
		if (bleConnector == null)
			bleConnector = new YuwellGlucoseDevice(context, connectHandler);
		bleConnector.connect();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_measure_xt;
	}

	@Override
	protected boolean isLazyLoad()
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The guide page depends on deviceType; type 2 matches no case and opens an empty URL.
		case R.id.tv_guide:
			String guideUrl = "";
			String guideTitle = "";
			switch (deviceType)
			{
			case 0:
				guideUrl = ApiConfig.BASE_URL + "yindy/xuety.htm";
				guideTitle = "";
				break;
			case 1:
				guideUrl = ApiConfig.BASE_URL + "yindy/xuety2.htm";
				guideTitle = "";
				break;
			default:
				break;
			}
			Navigator.openWebView(activity, guideUrl, guideTitle);
			break;
		case R.id.tv_start:
			// A new GlucoseDevice is built on each press. The listener is removed and idle is
			// cleared, so a later scanHandler message with code 8 rescans instead of resetting the
			// button.
			xtConnector = new GlucoseDevice(context, scanHandler);
			xtConnector.startScan();
			tv_start.setOnClickListener(null);
			tv_start.setText("获取设备中……");
			tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_border_5));
			tv_start.setTextColor(context.getResources().getColor(R.color.main_color));
			tv_start.setOnClickListener(null);
			iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.ultra_easy_hint2));
			idle = false;
			break;
		case R.id.rl_time:
			showTimePopup();
			break;
		default:
			break;
		}

	}

	/**
	 * Lists the time slots; the picked row index goes into timeIndex, which chooses the slot code
	 * sent with the upload.
	 */
	private void showTimePopup()
	{
		ll_pop_time.setVisibility(View.VISIBLE);

		// fill data
		TimeAdapter adapter = new TimeAdapter(context, timeList);
		lv_pop_time.setAdapter(adapter);

		// set listener
		lv_pop_time.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id)
			{

				ll_pop_time.setVisibility(View.GONE);
				tv_time.setText(timeList.get(which).name);
				timeIndex = which;
			}
		});
	}

	@Override
	protected void initView()
	{

		// context must be set first, since every handler and the code below use it; it is also
		// cast to MeasureActivity, so this fragment only works inside that activity.
		context = this.getActivity();

		// 初始化事件处理
		iv_sound.setOnClickListener(this);
		tv_guide.setOnClickListener(this);

		ll_pop_time.setVisibility(View.GONE);
		ll_pop_device.setVisibility(View.GONE);

		// get the screen height and width
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		locationStr = ((MeasureActivity) context).getPlanTaskId();
		allDevices = (AllDevices) PrefsUtils.get("AllDevices", (Object) null);
		// A stored device list whose versionCode differs from a new AllDevices is thrown away and
		// replaced with fresh defaults, which forces the picker.
		if (allDevices != null && new AllDevices().versionCode.equals(allDevices.versionCode))
		{
			Devices mDevices = allDevices.getDevices("");
			// With no saved default device name the user has to choose; otherwise the saved type
			// is used directly.
			if (mDevices == null || mDevices.deviceName == null)
			{
				showDevicePopup();
			} else
			{
				deviceType = mDevices.type;
				onDeviceReady();
			}
		} else
		{
			allDevices = new AllDevices();
			PrefsUtils.put("AllDevices", allDevices);
			showDevicePopup();
		}

	}

	/**
	 * Shows the meter picker. The row index is used as deviceType, so the list order has to match
	 * the 0, 1 and 2 cases.
	 */
	private void showDevicePopup()
	{
		ll_pop_device.setVisibility(View.VISIBLE);
		DeviceAdapter adapter = new DeviceAdapter(allDevices.getDevices("").devices, context);
		lv_pop_choose_device.setAdapter(adapter);
		lv_pop_choose_device.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id)
			{
				ll_pop_device.setVisibility(View.GONE);

				// Only a checked "default" box saves the choice. It marks the row, copies its name
				// and stores the index as type, so initView skips the picker next time.
				if (cb_default.isChecked())
				{
					allDevices.getDevices("").devices.get(which).isDef = true;
					allDevices.getDevices("").deviceName = allDevices.getDevices("").devices.get(which).deviceName;
					allDevices.getDevices("").type = which;
					PrefsUtils.put("AllDevices", allDevices);
				}
				deviceType = which;
				onDeviceReady();
			}
		});
	}

	/**
	 * Starts the measurement path for the chosen device. With no deviceCode the time slots are
	 * loaded first and parseTimeList starts the device; otherwise the current label is shown and
	 * the device starts here.
	 */
	private void onDeviceReady()
	{

		if (deviceCode == null || deviceCode.equals(""))
		{
			loadTimeList();
		} else
		{
			if (timeLabel != null)
			{
				tv_time.setText(timeLabel);
			}

			// Every path needs Bluetooth LE; without it only a toast is shown and nothing starts.
			if (! context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
			} else
			{
				switch (deviceType)
				{
				case 0:
					bleScanner = new BleScanner(context, measureHandler);
					bleScanner.startScan();
					break;
				case 1:
					iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.ultra_easy_hint1));
					tv_start.setText("");
					tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
					tv_start.setTextColor(context.getResources().getColor(R.color.white));
					tv_start.setOnClickListener(this);
					break;
				case 2:
					startBleConnection();
					break;
				}
			}
		}
	}

	/**
	 * Requests the time slot list; a success is parsed and a failure offers a retry dialog.
	 */
	private void loadTimeList()
	{
		TestDataRequests.getUserTestDataKpi(new ResponseCallback(context)
		{

			@Override
			public void OnSucess(String result, String code, String message)
			{
				parseTimeList(result);
			}

			@Override
			public void OnFail(String code, String message)
			{
				showLoadError();
			}
		});
	}

	/**
	 * Builds timeList from a JSON array of objects with code and name; a missing field becomes an
	 * empty string. When the array fails to parse or is empty, the load error dialog appears and
	 * no device is started.
	 */
	protected void parseTimeList(String result)
	{
		timeList = new ArrayList<TimeBean>();
		JSONArray array;
		try
		{
			array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object = array.optJSONObject(i);
				TimeBean bean = new TimeBean();
				bean.code = object.optString("code");
				bean.name = object.optString("name");
				timeList.add(bean);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The first slot is preselected, the list is opened for changing it, and then the device
		// path starts as in onDeviceReady.
		if (timeList.size() > 0)
		{
			tv_time.setText(timeList.get(0).name);
			rl_time.setOnClickListener(this);
			timeIndex = 0;
			showTimePopup();

			if (!  context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
			} else
			{
				switch (deviceType)
				{
				case 0:
					bleScanner = new BleScanner(context, measureHandler);
					bleScanner.startScan();
					break;
				case 1:
					iv_hint.setImageDrawable(context.getResources().getDrawable(R.drawable.ultra_easy_hint1));
					tv_start.setText("");
					tv_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_main_5));
					tv_start.setTextColor(context.getResources().getColor(R.color.white));
					tv_start.setOnClickListener(this);
					break;
				case 2:
					startBleConnection();
					break;
				}
			}

		} else
		{
			showLoadError();
		}
	}

	/**
	 * The positive button retries loadTimeList and the negative one closes the screen. Any
	 * exception from building or showing the dialog is caught and printed.
	 */
	private void showLoadError()
	{
		try
		{
			new AlertDialog.Builder(context).setTitle("").setMessage("")
					.setPositiveButton("", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							loadTimeList();
						}
					}).setNegativeButton("", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							((MeasureActivity) context).finish();
						}
					}).show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uploads one reading with the current time, the selected slot code, the user id, locationStr
	 * and the device date (may be null). Nothing is sent when the fragment is not attached.
	 */
	protected void uploadResult(double value, String date1)
	{
		if (activity != null && isAdded())
		{
			// Despite its name this holds the value rounded half-up to two decimals, for example
			// 6.456 becomes 6.46; it is sent as text.
			final double date = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// A new bean per upload; handleUploadResponse fills its testId afterwards.
			resultBean = new XTResultBean();
			// 上传测量结果
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = sDateFormat.format(new Date(System.currentTimeMillis()));
			TestDataRequests.addXtTestData(new ResponseCallback(activity)
			{

				@Override
				public void OnSucess(String model, String code, String message)
				{
					// SUCCESS moves on to the success window, TEST_EXISTS reports a repeated
					// reading, and any other code shows the server message.
					if ("SUCCESS".equals(code))
					{
						handleUploadResponse(model);
					} else if(code.equals("TEST_EXISTS")){
						
						Toast.makeText(context, "您的血糖数据已经上传过了哦！请重新测量后再上传!", Toast.LENGTH_LONG).show();
						
					}else
					{
						if (TextUtils.isEmpty(message))
						{
							ToastUtil.show("");
						} else
						{
							ToastUtil.show(message);
						}
					}
				}

				@Override
				public void OnFail(String code, String message)
				{
					if (TextUtils.isEmpty(message))
					{
						ToastUtil.show("");
					} else
					{
						ToastUtil.show(message);
					}
				}
			}, dateString, timeList.get(timeIndex).code, date + "", "2", UserInfoManager.getUserInfo().user.userId
					+ "", locationStr, date1);
		}
	}

	/**
	 * Stores the returned testDataId, which the result screen needs; when the JSON is malformed no
	 * success window is shown.
	 */
	protected void handleUploadResponse(String model)
	{
		try
		{
			JSONObject object = new JSONObject(model);
			resultBean.testId = object.optString("testDataId");

			showSaveSuccessWindow();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void showSaveSuccessWindow()
	{
		// Checked again because the response can arrive after a finished session or after the
		// fragment detaches.
		if (! finished && activity != null && isAdded())
		{
			SaveSuccessWindow successWindow = new SaveSuccessWindow(activity);

			successWindow.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener()
			{
				@Override
				public void onFinish()
				{
					// When the countdown ends the result screen opens with the test id. This
					// screen is closed and finished is set, so the handlers stop uploading.
					Intent intent = new Intent(activity, XTResultActivity.class);
					intent.putExtra("testId", resultBean.testId);
					activity.startActivity(intent);
					((MeasureActivity) activity).finish();
					finished = true;
				}
			});

			successWindow.requestAddScore(activity);
		}
	}

	private void showReminderDialog()
	{
		// Guards against stacking reminders; the flag clears only when the positive button is
		// pressed.
		if (!reminderShown)
		{
			reminderShown = true;
			new AlertDialog.Builder(context).setTitle("").setMessage("")
					.setPositiveButton("", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							reminderShown = false;
						}
					}).show();
		}
	}

	@Override
	public void refresh()
	{

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases every Bluetooth helper that was created, so none keeps scanning after the
		// screen is gone.
		if (bleScanner != null)
		{
			bleScanner.release();
			bleScanner = null;
		}
		if (xtConnector != null)
		{
			xtConnector.release();
			xtConnector = null;
		}
		if (bleConnector != null)
		{
			// The Yuwell disconnect is handed to TaskExecutor instead of running inline in
			// onDestroy.
			TaskExecutor.getInstance().execute(new Runnable()
			{
				@Override
				public void run()
				{
					bleConnector.disconnect();
					bleConnector = null;
				}
			});
		}

	}
}
