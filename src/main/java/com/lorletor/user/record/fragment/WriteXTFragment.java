/*
 * Lets the user enter an XT value, a measure time and a time period, then posts them as one
 * measurement for the host MeasureActivity's plan task. initData fills the pickers and fetches the
 * period list; picker callbacks then keep xtParts, periodIndex, measureTime and the labels in
 * step. Tapping tv_sure validates the inputs and calls saveResult, whose response goes through
 * handleSaveResponse to showSaveSuccess. That step caches xtParts in prefs, opens XTResultActivity
 * and finishes the host. loadCache restores the cached parts so the picker starts at the last
 * saved value.
 */
package com.lorletor.user.record.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.HttpCallback;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.XTResultActivity;
import com.lorletor.user.record.adapter.TimeAdapter;
import com.lorletor.user.record.bean.TimeBean;
import com.lorletor.user.record.bean.XTResultBean;
import com.lorletor.user.record.view.ObserverRelativeLayout;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.PickValueView;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteXTFragment extends BaseFragment {
	@ViewId(R.id.tv_time)
	private TextView tv_time;
	@ViewId(R.id.tv_xtValue)
	private TextView tv_xtValue;
	@ViewId(R.id.tv_time_period)
	private TextView tv_time_period;
	@ViewId(R.id.tv_sure)
	private TextView tv_sure;
	@ViewId(R.id.writeXT_rlTime)
	private RelativeLayout mRlTime;
	@ViewId(R.id.writeXT_rlPeriod)
	private RelativeLayout mRlPeriod;
	@ViewId(R.id.writeXT_rlXt)
	private RelativeLayout mRlXt;
	/** 时间选择器 */
	@ViewId(R.id.writeXT_pickTimeView)
	private PickTimeView mPickTime;
	/** 卡片数值选择器 */
	@ViewId(R.id.writeXT_pickNum)
	private PickValueView mPickNum;
	/** 卡片数值选择器 */
	@ViewId(R.id.writeXT_pickType)
	private PickValueView mPickType;
	@ViewId(R.id.writeXT_rlContent)
	private ObserverRelativeLayout mRlContent;
	@ViewId(R.id.writeXT_llWindow)
	private LinearLayout mLlWindow;

	/**
	 * Host activity; the code casts it to MeasureActivity in several places, so this fragment must
	 * be hosted by one.
	 */
	private Context activity;
	private String measureTime;
	private List<TimeBean> timePeriods;
	/**
	 * Index into timePeriods of the chosen period; saveResult sends that entry's code.
	 */
	private int periodIndex;

	private float screenWidth;
	private float screenHeight;

	private boolean isNewMeasure;
	/**
	 * Shared layout params of the picker container; its bottom margin is 0 while the picker is
	 * shown and minus its height once hidden.
	 */
	private RelativeLayout.LayoutParams windowParams;
	/**
	 * Built in saveResult and given its testId in handleSaveResponse, so the success countdown
	 * reads a value the save step filled.
	 */
	private XTResultBean result;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_write_xt;
	}

	@Override
	protected boolean hasToolbar() {
		return false;
	}

	@Override
	protected void initData() {
		activity = getActivity();

		// isNewTask decides both the starting time and whether the time row can be tapped.
		isNewMeasure = ((MeasureActivity) activity).isNewTask;
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// A new measurement starts at the current time; otherwise the host's expireTime is shown
		// and the time stays fixed, because rlTime gets no click listener.
		if (isNewMeasure) {
			measureTime = DateUtils3.nowDateTime();
		} else {
			measureTime = ((MeasureActivity) activity).expireTime;
		}
		tv_time.setText(measureTime);

		if (isNewMeasure) {
			mRlTime.setOnClickListener(this);
		}
		
		// With minValue 0 and maxValue 33 the array has 34 entries, 0 through 33, which feed the
		// whole-number wheel.
		integerValues = new Integer[maxValue + 1];
		for (int i = 0; i < integerValues.length; i++) {
			integerValues[i] = i + minValue;
		}
		// Digits 0 to 9 for the single decimal place, so xtParts[1] is always one digit.
		decimalValues = new Integer[10];
		for (int j = 0; j < decimalValues.length; j++) {
			decimalValues[j] = j;
		}

		tv_sure.setOnClickListener(this);
		mRlXt.setOnClickListener(this);
		// The period row gets its click listener only in parsePeriods, once the list has arrived.
		requestPeriods();

		windowParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();
		
		mPickNum.setUnitLeft(".");
		mPickNum.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {

			@Override
			public void onSelected(PickValueView pickView, Object integerValue, Object decimalValue, Object temp) {
				// Updates the shared parts, so tv_sure saves exactly what the label shows; for
				// example integer 7 and decimal 3 give 7.3.
				xtParts[0] = (Integer) integerValue;
				xtParts[1] = (Integer) decimalValue;
				tv_xtValue.setText(toXTNumber(xtParts) + "");
			}
		});
		
		mPickType.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {

			@Override
			public void onSelected(PickValueView pickView, Object periodName, Object payload, Object temp) {
				String name = (String) periodName;
				// Maps the chosen name back to an index; if names repeat, the first match wins.
				for(int i=0; i<timePeriods.size(); i++) {
					if(name.equals(timePeriods.get(i).name)) {
						WriteXTFragment.this.periodIndex = i;
						break;
					}
				}
				tv_time_period.setText(name);
			}

		});

		mPickTime.setViewType(2);
		mPickTime.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {

			@Override
			public void onTimeChanged(PickTimeView datePickerView, long timestamp) {
				// measureTime follows the picker, but tv_sure and saveResult re-read it from
				// tv_time, so the label is the value that counts.
				measureTime = DateUtils3.formatDateTime(timestamp);
				tv_time.setText(measureTime);
			}
		});

		mRlContent.setOnScrollListner(new ObserverRelativeLayout.ScrollListener() {

			@Override
			public void onScrolled() {
				// Any scroll of the content hides the picker panel.
				slideOutWindow();
			}
		});
	}

	private void resetState() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			// In this code the value label is filled only by the XT picker listener or by opening
			// the XT row, so an empty label means no value was chosen.
			if("".equals(tv_xtValue.getText().toString().trim())) {
				ToastUtil.show("请选择血糖值！");
				return;
			}
			// saveResult indexes timePeriods, so saving stops until a non-empty list has been
			// parsed.
			if (timePeriods == null || timePeriods.isEmpty()) {
				ToastUtil.show("请选择时间段！");
				return;
			}
			
			try {
				measureTime = tv_time.getText().toString().trim();
				Date currentDate = new Date();
				// The label must match this pattern; if parsing fails, the exception is printed,
				// the future-time check is skipped and the save goes ahead.
				Date chooseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(measureTime);
				if(chooseDate.getTime() > currentDate.getTime()) {
					ToastUtil.show("对不起，测量时间不能超过当前时间！");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// toXTNumber turns the parts into the double that is sent; {5,0} becomes 5.0.
			saveResult(toXTNumber(xtParts));
			break;
		case R.id.writeXT_rlPeriod:
			mPickTime.setVisibility(View.GONE);
			mPickNum.setVisibility(View.GONE);
			mPickType.setVisibility(View.VISIBLE);
			// periodNames exists only after parsePeriods, which also adds this row's listener, so
			// index 0 is there whenever this case runs.
			mPickType.setSingleData(periodNames, periodNames[0]);
			// A zero bottom margin slides the panel into view; slideOutWindow later pushes it
			// below the edge.
			windowParams.setMargins(0, 0, 0, 0);
			mLlWindow.setLayoutParams(windowParams);
			tv_time_period.setText("" + periodNames[0]);
			break;
		case R.id.writeXT_rlXt:
			mPickType.setVisibility(View.GONE);
			mPickTime.setVisibility(View.GONE);
			mPickNum.setVisibility(View.VISIBLE);
			// Opens the wheels at the current parts, which may be the default {5,0} or the values
			// restored by loadCache.
			mPickNum.setDoubleData(integerValues, xtParts[0], decimalValues, xtParts[1]);
			windowParams.setMargins(0, 0, 0, 0);
			mLlWindow.setLayoutParams(windowParams);

			tv_xtValue.setText(toXTNumber(xtParts) + "");
			break;
		case R.id.writeXT_rlTime:
			mPickNum.setVisibility(View.GONE);
			mPickType.setVisibility(View.GONE);
			mPickTime.setVisibility(View.VISIBLE);
			windowParams.setMargins(0, 0, 0, 0);
			mLlWindow.setLayoutParams(windowParams);
			break;
		}
	}

	/** 滑出 */
	private void slideOutWindow() {
		int height = mLlWindow.getHeight();
		// A bottom margin equal to minus the panel height moves the whole panel out of sight
		// without changing its visibility.
		windowParams.setMargins(0, 0, 0, -height);
		mLlWindow.setLayoutParams(windowParams);
	}
	
	
	protected void saveResult(double xtNum) {
		// A fresh bean for each save; its date and value are set before the request so the success
		// step can use them.
		result = new XTResultBean();
		measureTime = tv_time.getText().toString().trim();
		result.date = measureTime;
		result.xt_num = xtNum;
		
		HttpCallback responseHandler = new HttpCallback(activity) {

			@Override
			public void OnSucess(String response, String action, String requestId) {
				handleSaveResponse(response);
			}

			@Override
			public void OnFail(String reponse, String message) {
				if (message != null) {
					System.out.println(message);
				}
			}
		};

		String planTaskId = ((MeasureActivity) activity).getPlanTaskId();
		// Sends the period code, the value as text, the literal "1", the user id and the host's
		// plan task id.
		TestDataRequests.addXtTestData(responseHandler,measureTime, timePeriods.get(periodIndex).code, xtNum + "", "1","" + UserInfoManager.getUserInfo().user.userId ,planTaskId, null);
	}

	protected void handleSaveResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// optString gives an empty string when the key is missing, so the result screen then
			// gets an empty testId.
			result.testId = obj.optString("testDataId");
			
			showSaveSuccess();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showPeriodPopup() {
		View layout = LayoutInflater.from(activity).inflate(R.layout.pop_time, null);
		ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop_time);
		lv_pop.setAdapter(new TimeAdapter(activity, timePeriods));
		ViewGroup.LayoutParams params = lv_pop.getLayoutParams();
		params.height = (int) screenHeight / 2;
		params.width = (int) screenWidth * 4 / 5;
		lv_pop.setLayoutParams(params);
		final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.dismiss();
			}
		});

		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				popup.dismiss();
				tv_time_period.setText(timePeriods.get(pos).name);
				periodIndex = pos;
			}
		});

		popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	private void requestPeriods() {
		HttpCallback responseHandler = new HttpCallback(activity) {
			@Override
			public void OnSucess(String response, String action, String requestId) {
				parsePeriods(response);
			}
			@Override
			public void OnFail(String reponse, String message) {
				showRetryDialog();
			}
		};
		TestDataRequests.getUserTestDataKpi(responseHandler);
	}

	protected void parsePeriods(String response) {
		timePeriods = new ArrayList<TimeBean>();
		try {
			JSONArray arr = new JSONArray(response);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				TimeBean time = new TimeBean();
				time.code = obj.optString("code");
				time.name = obj.optString("name");
				timePeriods.add(time);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The first period is chosen by default, which keeps periodIndex valid for saveResult.
		if (timePeriods.size() > 0) {
			periodIndex = 0;
			tv_time_period.setText(timePeriods.get(periodIndex).name);
			mRlPeriod.setOnClickListener(this);
			
			periodNames = new String[timePeriods.size()];
			for(int i=0; i<periodNames.length; i++) {
				periodNames[i] = timePeriods.get(i).name;
			}
		} else {
			// An empty or unparsable list is handled like a failed request: the user can retry or
			// leave.
			showRetryDialog();
		}
	}

	private void showRetryDialog() {
		try {
			new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("网络不给力，请重试！")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry starts the whole fetch again; cancel finishes the host
							// activity.
							requestPeriods();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MeasureActivity) activity).finish();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSaveSuccess() {
		// The response can come back after the fragment has left its activity; the prefs write,
		// the window and the result screen are skipped then.
		if (this.isAdded()) {
			// Stored as "integer,decimal", for example "7,3", the form that parseXTValue reads
			// back in loadCache.
			String xt = xtParts[0] + "," + xtParts[1];
			PrefsUtils.put("record_xt", xt);
	
			SaveSuccessWindow window = new SaveSuccessWindow(activity);
			window.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
				@Override
				public void onFinish() {
					// Starts the result screen with the server's testId when the countdown ends,
					// then closes the measure screen.
					Intent intent = new Intent(activity, XTResultActivity.class);
					intent.putExtra("testId", result.testId);
					startActivity(intent);
					((MeasureActivity) hostActivity).finish();
				}
			});
			window.requestAddScore((Activity) activity);
		}
	}
	
	private Integer[] integerValues;
	private Integer[] decimalValues;
	
	private String[] periodNames;
	
	private final int minValue = 0;
	private final int maxValue = 33;
	
	/**
	 * Starting parts before any cache or pick: 5 and 0, shown as 5.0.
	 */
	private int[] xtParts = { 5, 0 };
	
	
	private int[] parseXTValue(String xtValue) {
		String[] parts = xtValue.split(",");
		int[] values = { 0, 0 };
		// Only a string with exactly two comma-separated parts is used; anything else gives {0,0},
		// and a bad number gives 0 for that part, so "7,x" becomes {7,0}.
		if (parts.length == 2) {
			for (int i = 0; i < parts.length; i++) {
				try {
					values[i] = Integer.parseInt(parts[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					values[i] = 0;
				}
			}
		}

		return values;
	}
	
	private double toXTNumber(int[] values) {
		double num = 0.0f;
		if (values.length == 2) {
			// Joins the parts as text, so {7,3} parses to 7.3; a wrong-length array returns 0.0.
			String temp = values[0] + "." + values[1];
			try {
				num = Double.parseDouble(temp);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return num;
	}
	
	
	@Override
	public void loadCache() {
		PrefsUtils.init(getActivity());
		String xt = PrefsUtils.get("record_xt", "error");
		// "error" is the missing-key default, so xtParts keeps {5,0} when nothing was cached.
		if (!"error".equals(xt)) {
			xtParts = parseXTValue(xt);
		}
	}
}
