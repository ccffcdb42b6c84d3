/*
 * Runs a screen where the user gathers one or more measurements and submits them with a test time,
 * body status, symptoms and environment. init seeds the measurement list from the "xyBean" extra
 * and starts two asynchronous loads for the time and status options. Clicks then open pickers or
 * child screens, and their results flow back through onActivityResult into testList and
 * symptomList. Submission passes through validation in onClick, then submitTest sends everything
 * with preProcessXy. On success a SaveSuccessWindow counts down and then opens XYResultActivity
 * with the returned testDataId.
 */
package com.lorletor.user.record;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.helper.ListPopup;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.adapter.XYStatusAdapter;
import com.lorletor.user.record.adapter.XYTestTimeAdapter;
import com.lorletor.user.record.adapter.XYUploadAdapter;
import com.lorletor.user.record.bean.SymptomBean;
import com.lorletor.user.record.bean.XYItemBean;
import com.lorletor.user.record.bean.XYStatusBean;
import com.lorletor.user.record.bean.XYTestTimeBean;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYTestActivity extends BaseActivity {

	@ViewId(R.id.activityXYTest_rl_time)
	private RelativeLayout rlTime;
	@ViewId(R.id.activityXYTest_rl_status)
	private RelativeLayout rlStatus;
	@ViewId(R.id.activityXYTest_rl_symptom)
	private RelativeLayout rlSymptom;
	@ViewId(R.id.activityXYTest_tv_time)
	private TextView tvTime;
	@ViewId(R.id.activityXYTest_tv_status)
	private TextView tvStatus;
	@ViewId(R.id.activityXYTest_tv_symptom)
	private TextView tvSymptom;
	@ViewId(R.id.activityXYTest_tv_test)
	private TextView tvTest;
	@ViewId(R.id.activityXYTest_tv_submit)
	private TextView tvSubmit;
	@ViewId(R.id.activityXYTest_ll_test)
	private LinearLayout llTest;
	@ViewId(R.id.activityXYTest_mlv_data)
	private MyListView mlvData;
	@ViewId(R.id.activityXYTest_rlEnvironment)
	private RelativeLayout rlEnvironment;
	@ViewId(R.id.activityXYTest_tvEnvironment)
	private TextView tvEnvironment;

	/**
	 * Measurements to submit, in the order they were added: the intent bean first if present, then
	 * one per returned measure result; refreshTestList redraws from it.
	 */
	private ArrayList<XYItemBean> testList;

	/**
	 * Request codes that onActivityResult uses to tell a measure result from a symptom result.
	 */
	public static final int REQUEST_MEASURE = 1;
	public static final int REQUEST_SYMPTOM = 2;

	/**
	 * These option lists stay null until their server callbacks arrive; onClick checks them before
	 * opening a picker.
	 */
	private ArrayList<XYTestTimeBean> testTimeList;
	private ArrayList<XYStatusBean> statusList;
	private ArrayList<SymptomBean> symptomList;

	/**
	 * Set only by the time picker, with no default, so the user must pick a time before the submit
	 * check passes.
	 */
	private XYTestTimeBean selectedTime;
	/**
	 * Preset to the first server entry once the status list loads, and can be replaced through the
	 * status picker.
	 */
	private XYStatusBean selectedStatus;
	private String planTaskId;

	private XYUploadAdapter adapter;
    private String testDataId;
    private String testEnvId;

    /**
     * Blocks a second preProcessXy call while one is in flight; both the success and the failure
     * callbacks clear it.
     */
    private boolean submitting = false;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_xytest;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
        viewHeadBar.setTitle("");
		planTaskId = getIntent().getStringExtra("planTaskId");
		XYItemBean bean = (XYItemBean) getIntent().getSerializableExtra(
				"xyBean");
		testList = new ArrayList<XYItemBean>();
		// With no bean the list stays empty, so submit is refused until a measurement comes back
		// from MeasureActivity.
		if (bean != null) {
			testList.add(bean);
			refreshTestList();
		}
		symptomList = new ArrayList<SymptomBean>();
		tvSymptom.setText("");
		
		// Both loads are asynchronous, so the option lists may still be null when the user first
		// taps a row.
		loadTestTimeList();
		loadStatusList();

        // Falls back to environment id "1" with an empty label when the bean is absent or has no
        // environment id.
        testEnvId = bean != null &&  !TextUtils.isEmpty(bean.testEnvId) ? bean.testEnvId : "1";
        tvEnvironment.setText(bean != null && !TextUtils.isEmpty(bean.testEnvName) ? bean.testEnvName : "");

		rlTime.setOnClickListener(this);
		rlStatus.setOnClickListener(this);
		rlSymptom.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		llTest.setOnClickListener(this);
        rlEnvironment.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	private void loadStatusList() {
		HealthDataApi.getXyBodyStatus(new SimpleResponseCallback(thisContext) {
			@Override
			protected void handleSuccess(String data, String thisMsg,
					String showPage) {
                statusList = JsonUtil.fromJson(data, new TypeReference<ArrayList<XYStatusBean>>() {});
				// An empty or unparsable response leaves selectedStatus null, which blocks submit
				// until a status is picked.
				if(statusList != null && statusList.size() > 0) {
					selectedStatus = statusList.get(0);
					tvStatus.setText(selectedStatus.name);
				}
			}
		});
	}

	private void loadTestTimeList() {
		HealthDataApi.getXyTestTimes(new SimpleResponseCallback(thisContext) {
			@Override
			protected void handleSuccess(String data, String thisMsg,
					String showPage) {
                // Only stores the options; unlike the status list, nothing is preselected.
                testTimeList = JsonUtil.fromJson(data, new TypeReference<ArrayList<XYTestTimeBean>>() {});
			}
		}, "");
	}

	private void submitTest() {
		if(AppUtils.isNetworkConnected()) {

            if(submitting) {
                return;
            }

            submitting = true;
            HealthDataApi.preProcessXy(new ResponseCallback(thisContext) {
                @Override
                public void OnSucess(String result, String thisMsg, String showPage) {
                    // Cleared before parsing so that a later tap can submit again even if the JSON
                    // below fails.
                    submitting = false;

                    // 弹出提交成功界面
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        // optString yields an empty string when the key is missing, so the result
                        // screen may receive an empty id.
                        testDataId = json.optString("testDataId");

                        SaveSuccessWindow pop = new SaveSuccessWindow(thisContext);
                        // The move to the result screen waits for the window's countdown, and this
                        // screen finishes afterwards, so back navigation skips it.
                        pop.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
                            @Override
                            public void onFinish() {
                                Intent intent = new Intent(thisContext, XYResultActivity.class);
                                intent.putExtra("testId", testDataId);
                                startActivity(intent);
                                thisContext.finish();
                            }
                        });

                        // Calls requestAddScore only while the activity is still alive, so nothing
                        // is attached to a window that is going away.
                        if(!XYTestActivity.this.isFinishing()) {
                            pop.requestAddScore(thisContext);
                        }

                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                    }
                }

                @Override
                public void OnFail(String msg, String thisMsg) {
                    // Clearing the flag on failure lets the user retry with the same selections.
                    XYTestActivity.this.submitting = false;
                }
            },userId, planTaskId, selectedTime.id, selectedStatus.id,
                    symptomList, testList, testEnvId);
		} else {
			// When offline nothing is sent and the submitting flag is left untouched.
			ToastUtil.show("");
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.activityXYTest_rl_time:
			// When the options have not loaded yet, the tap only triggers a reload, and the user
			// must tap again once the data has arrived.
			if (testTimeList != null && testTimeList.size() > 0) {
				showTimePicker();
			} else {
				loadTestTimeList();
			}
			break;
		case R.id.activityXYTest_rl_status:
			if (statusList != null && statusList.size() > 0) {
				showStatusPicker();
			} else {
				loadStatusList();
			}
			break;
		case R.id.activityXYTest_rl_symptom:
			intent = new Intent(thisContext, XYSymptomActivity.class);
			intent.putExtra("kpiCode", "XY");
			// Passes the current selection so the symptom screen can start from it; the returned
			// list replaces it entirely.
			intent.putExtra("selectedList", symptomList);
			startActivityForResult(intent, REQUEST_SYMPTOM);
			break;
		case R.id.activityXYTest_ll_test:
			intent = new Intent(thisContext, MeasureActivity.class);
			intent.putExtra("type", 1);
			// Forwards the most recent measurement's time and input mode to the measure screen.
			intent.putExtra("lastDate", testList.get(testList.size() - 1).testTime);
			intent.putExtra("inputMode", testList.get(testList.size() - 1).inputMode);
			startActivityForResult(intent, REQUEST_MEASURE);
			break;
		case R.id.activityXYTest_tv_submit :
			// The checks run in order (time, then status, then at least one measurement), and the
			// first one that fails shows a toast and stops.
			if(selectedTime == null) {
				ToastUtil.show("");
				break;
			}
			if(selectedStatus == null) {
				ToastUtil.show("");
				break;
			}
			if(testList == null || testList.size() <= 0) {
				ToastUtil.show("");
				break;
			}

            // Two or more measurements are submitted directly; the stored-counter check applies
            // only to a single measurement.
            if(testList.size() > 1) {
                submitTest();
            } else {
                // 仅一次测量时，保存的计数超过4则先提示并重置计数
                if(PrefsUtils.getInt("", 0) > 4) {
                    // Dialog type 2 lets the user submit anyway or measure again; the counter is
                    // reset before the user answers, so the next single-measurement submit goes
                    // straight through.
                    showConfirmDialog(2);
                    PrefsUtils.putInt("", 0);
                } else {
                    submitTest();
                }
            }

			break;
        case R.id.activityXYTest_rlEnvironment :
            loadEnvironment();
            break;
		}
	}

    private void loadEnvironment() {
        // Environment options are fetched on every tap rather than cached, so the picker always
        // shows the latest server list.
        HealthDataApi.getAllTestEnv(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String resultStr, String thisMsg, String showPage) {

                // Maps each display name to its id; if two entries share a name, the later id
                // wins, so both rows in the picker resolve to that id.
                final HashMap<String, String> environments = new HashMap<String, String>();

                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(resultStr);

                    if(jsonArray != null && jsonArray.length() > 0) {

                        // Keeps the names in server order so that picker index i matches
                        // etArrays[i].
                        final String[] etArrays = new String[jsonArray.length()];

                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                            String name = jsonObject.optString("testEnvName");

                            etArrays[i] = name;

                            String id = jsonObject.optString("testEnvId");

                            environments.put(name, id);
                        }

                        // An empty array shows no picker, and the current environment stays
                        // unchanged.
                        showEnvironmentPicker(environments, etArrays);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showEnvironmentPicker(final HashMap<String, String> environments, final String[] names) {
        ListPopup lp = new ListPopup(thisContext, names, -1, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            public void onItemSelected(int index) {
                // The id is looked up by the chosen label through the name-to-id map built in
                // loadEnvironment.
                testEnvId = environments.get(names[index]);
                tvEnvironment.setText(names[index]);
                dismiss();
            }
        };
        lp.showAtLocation(rlEnvironment, Gravity.CENTER, 0, 0);
    }

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		XYItemBean bean;
		switch (requestCode) {
		case REQUEST_MEASURE:
			switch (result) {
			// Both child screens report back with RESULT_CANCELED; any other result code is
			// ignored here.
			case RESULT_CANCELED:
				if(testList == null) {
					testList = new ArrayList<XYItemBean>();
				}
				bean = (XYItemBean) data.getSerializableExtra("xyBean");
				// A result without a bean adds nothing, but the list is still redrawn.
				if(bean != null) {
					testList.add(bean);
				}
				refreshTestList();
				break;
			}
			break;
		case REQUEST_SYMPTOM:
			switch (result) {
			case RESULT_CANCELED:
				// The returned list replaces the old one, and names are joined with commas, e.g.
				// [A, B, C] gives "A,B,C".
				symptomList = (ArrayList<SymptomBean>) data.getSerializableExtra("selectedList");
				if(symptomList != null && symptomList.size() > 0) {
					String symptomStr = "";
					for(int i = 0; i < symptomList.size(); i++) {
						if(i == 0) {
							symptomStr = symptomList.get(i).name;
						} else {
							symptomStr = symptomStr + "," + symptomList.get(i).name;
						}
					}
					tvSymptom.setText(symptomStr);
				} else {
					// Replaced with an empty list rather than left null, so submitTest always
					// sends a list.
					symptomList = new ArrayList<SymptomBean>();
					tvSymptom.setText("");
				}
				break;
			}
			break;
		}
	}

	private void refreshTestList() {
		// With items, the add-measurement row stays visible for one or two entries and is hidden
		// from three onwards (size > 2).
		if(testList != null && testList.size() > 0) {
			tvTest.setText("");
			llTest.setVisibility(View.VISIBLE);
			if(testList.size() > 2) {
				llTest.setVisibility(View.GONE);
			}

			// The adapter is created once and then fed the same list through updateDataSet on
			// later refreshes.
			if(adapter == null) {
				adapter = new XYUploadAdapter(testList, thisContext);
				mlvData.setAdapter(adapter);
			} else {
				adapter.updateDataSet(testList);
			}
		} else {
			tvTest.setText("");
			llTest.setVisibility(View.VISIBLE);
		}
	}



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to super, so whether the screen closes is decided in the
        // confirm dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog(1);

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onClickLeft() {
        showConfirmDialog(1);
    }

    private void showConfirmDialog(int type) {
        View contentView = LayoutInflater.from(thisContext).inflate(R.layout.pop_makesure, null);
        TextView tvHint = (TextView) contentView.findViewById(R.id.tv_hint);
        TextView tvLeft = (TextView) contentView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) contentView.findViewById(R.id.tv_right);
        LinearLayout llCenter = (LinearLayout) contentView.findViewById(R.id.ll_center);
        // Consumes taps on the dialog body so they do not reach the backdrop listener below, which
        // dismisses the popup.
        llCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The popup fills the screen and is focusable, so its full-size backdrop catches every tap
        // outside the dialog body.
        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Type 1 asks whether to leave (left finishes the screen, right stays). Type 2 follows the
        // single-measurement warning (left submits, right opens another measurement).
        switch (type) {
            case 1:
                tvHint.setText("\u60a8\u7684\u6570\u636e\u5c1a\u672a\u63d0\u4ea4\uff0c\u662f\u5426\u79bb\u5f00\u6b64\u9875\u9762\uff1f");
                tvLeft.setText("");
                tvRight.setText("");
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        thisContext.finish();
                    }
                });
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
                break;
            case 2:
                tvHint.setText(thisContext.getResources().getString(R.string.submit_warn));
                tvLeft.setText("");
                tvRight.setText("");
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        submitTest();
                    }
                });
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        // Unlike the measure row in onClick, this intent carries no inputMode
                        // extra.
                        Intent intent = new Intent(thisContext, MeasureActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("lastDate", testList.get(testList.size() - 1).testTime);
                        startActivityForResult(intent, REQUEST_MEASURE);
                    }
                });
                break;
        }

        // tvTime serves only as the anchor for the window; the popup is centered on screen.
        pop.showAtLocation(tvTime, Gravity.CENTER, 0, 0);
    }

	private void showTimePicker() {
		View contentView = LayoutInflater.from(thisContext).inflate(R.layout.pop_window, null);
		ListView lvContent = (ListView) contentView.findViewById(R.id.lv_pop_window);
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_pop_title);
		tvTitle.setText("");
		// Adapter rows follow testTimeList order, so a clicked position indexes straight into that
		// list.
		lvContent.setAdapter(new XYTestTimeAdapter(testTimeList, thisContext));

        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Both dimensions are set again to full size, and the content view gets matching params,
        // so the backdrop covers the whole window.
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                pop.dismiss();
				// Selection happens only here, after the popup is dismissed, and updates the label
				// shown on the time row.
				selectedTime = testTimeList.get(position);
				tvTime.setText(selectedTime.name);
			}
		});
		pop.showAtLocation(tvTime, Gravity.CENTER, 0, 0);
	}

	private void showStatusPicker() {
		View contentView = LayoutInflater.from(thisContext).inflate(R.layout.pop_window, null);
		ListView lvContent = (ListView) contentView.findViewById(R.id.lv_pop_window);
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_pop_title);
		tvTitle.setText("");
		// Same popup pattern as the time picker, backed by statusList instead.
		lvContent.setAdapter(new XYStatusAdapter(statusList, thisContext));

        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                pop.dismiss();
				// Replaces the default first status chosen in loadStatusList.
				selectedStatus = statusList.get(position);
				tvStatus.setText(selectedStatus.name);
			}
		});

		// Anchored on tvTime like the other popups, but still centered on screen.
		pop.showAtLocation(tvTime, Gravity.CENTER, 0, 0);
	}
}
