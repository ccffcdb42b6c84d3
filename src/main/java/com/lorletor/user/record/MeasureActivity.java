/*
 * Shows the screen for recording one health measurement, choosing a device-measure fragment, a
 * manual-entry fragment or a result screen from the intent's type code and, when a plan task id is
 * given, from the task fetched from the server. init reads the extras and either calls loadTask,
 * whose callback decides by task status and KPI code, or builds a pending task locally and calls
 * setupByType at once. setupByType puts the first fragment into fl_measure. Afterwards the
 * rg_measure listener swaps between the measure and write fragments, creating most of them only
 * when first chosen. The listener is attached at the end of init, so checks made before that don't
 * fire it.
 */
package com.lorletor.user.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.bean.TaskInfoBean;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.record.fragment.MeasureTemperatrueFragment;
import com.lorletor.user.record.fragment.MeasureWeightFragment;
import com.lorletor.user.record.fragment.MeasureXDFragment;
import com.lorletor.user.record.fragment.MeasureXTFragment;
import com.lorletor.user.record.fragment.MeasureXYFragment;
import com.lorletor.user.record.fragment.MeasureXYangFragment;
import com.lorletor.user.record.fragment.MeasureXZFragment;
import com.lorletor.user.record.fragment.WriteBreathFragment;
import com.lorletor.user.record.fragment.WriteFLSZFragment;
import com.lorletor.user.record.fragment.WriteNLFragment;
import com.lorletor.user.record.fragment.WriteTemperatrueFragment;
import com.lorletor.user.record.fragment.WriteWeightFragment;
import com.lorletor.user.record.fragment.WriteXLFragment;
import com.lorletor.user.record.fragment.WriteXTFragment;
import com.lorletor.user.record.fragment.WriteXYFragment;
import com.lorletor.user.record.fragment.WriteXYangFragment;
import com.lorletor.user.record.fragment.WriteXZFragment;

/**
 * 开测界面
 */
public class MeasureActivity extends BaseActivity {	
	/**
	 * Tab switch between device measuring and manual entry; hidden for types that offer only one
	 * of them and for expired tasks.
	 */
	@ViewId(R.id.rg_measure)
	private RadioGroup rg_measure;
	
	private FragmentManager fragmentManager;
	/**
	 * Held across tab switches: the listener reuses a non-null fragment, and for types 3, 4, 5, 7
	 * and 9 creates a null one on first selection.
	 */
	private Fragment measureFragment,writeFragment;
	/**
	 * Tags are used only when both type-1 fragments are added to the container together.
	 */
	private final String measureTagKey = "measureTag";
	private final String writeTagKey = "writeTag";
	
	/**
	 * Either parsed from the server response or, when no task id is given, a new bean whose STATUS
	 * is "1" so setupByType treats it as pending.
	 */
	private TaskInfoBean taskInfo;
	private String lastDate;	//上次测量时间
	/**
	 * Stays -1 when the intent has no type, which sends setupByType to its empty default.
	 */
	private int measureType = -1;	//1：血压；2：心率；3：血糖；4：血脂；5：体重；6：尿量；7：血氧；8：呼吸；9：体温；10：峰流速值；11：心电
	public boolean isNewTask = true; //任务是否未从服务端加载
	private String planTaskId;	//任务ID
	private String inputMode;	//输入方式，值为1时显示手动输入
	
	/**
	 * Copied from the loaded task; stays null when no task id is given.
	 */
	public String expireTime;	//任务的EXC_TIME
	
	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_measure;
	}

	@Override
	protected void beforeInit() {
		// Keeps the display on while this activity's window is visible.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
								  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void init() {
		viewHeadBar.setRightTextView("历史记录");
		
		fragmentManager = getSupportFragmentManager();
		
		planTaskId = getIntent().getStringExtra("planTaskId");
		lastDate = getIntent().getStringExtra("lastDate");
		inputMode = getIntent().getStringExtra("inputMode");
		measureType = getIntent().getIntExtra("type", -1);
		
		// Pre-selects the write tab before the listener exists, so no fragment is created here;
		// setupByType later re-checks it through a post so that the listener does run.
		if(inputMode != null && inputMode.equals("1")){
			rg_measure.check(R.id.rb_write);
		}
		
		//通过任务id查询任务
		if(planTaskId != null && !planTaskId.equals("")){
			loadTask();
		}else {
			taskInfo = new TaskInfoBean();
			taskInfo.STATUS = "1";
			setupByType();
		}
		
		// Attached last, so the check above and any fragment committed synchronously by
		// setupByType don't trigger it.
		rg_measure.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_measure://测量
						// Type 1 already has both fragments added and hidden by setupByType, so it
						// only switches which one is visible.
						if(measureType == 1) {
							replaceShow(measureFragment);
						}else {
							// First selection creates the fragment for types 3, 4, 5, 7 and 9; for
							// 2, 6, 8, 10, 11 or an unknown type nothing is created and the
							// container keeps its current fragment.
							if(measureFragment == null) {
								switch (measureType) {
									case 2:
										break;
									case 3:
										measureFragment = new MeasureXTFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, measureFragment)
											.commit();
										break;
									case 4:
										measureFragment = new MeasureXZFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, measureFragment)
											.commit();
										break;
									case 5:
										measureFragment = new MeasureWeightFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, measureFragment)
											.commit();
										break;
									case 6:
										break;
									case 7:
										measureFragment = new MeasureXYangFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, measureFragment)
											.commit();
										break;
									case 8:
										break;
									case 9:
										measureFragment = new MeasureTemperatrueFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, measureFragment)
											.commit();
										break;
									case 10:
										break;
									case 11:
										break;
									default:
										break;
								}
							}else {
								// Reuses the instance held in the field, so switching back doesn't
								// build a new fragment.
								fragmentManager.beginTransaction()
									.replace(R.id.fl_measure, measureFragment)
									.commit();
							}
						}
						break;
					case R.id.rb_write: //填写
						if(measureType == 1) {
							replaceShow(writeFragment);
						}else {
							// Same lazy creation as the measure tab, with write fragments for the
							// same five types.
							if(writeFragment == null) {
								switch (measureType) {
									case 2:
										break;
									case 3:
										writeFragment = new WriteXTFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, writeFragment)
											.commit();
										break;
									case 4:
										writeFragment = new WriteXZFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, writeFragment)
											.commit();
										break;
									case 5:
										writeFragment = new WriteWeightFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, writeFragment)
											.commit();
										break;
									case 6:
										break;
									case 7:
										writeFragment = new WriteXYangFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, writeFragment)
											.commit();
										break;
									case 8:
										break;
									case 9:
										writeFragment = new WriteTemperatrueFragment();
										fragmentManager.beginTransaction()
											.replace(R.id.fl_measure, writeFragment)
											.commit();
										break;
									case 10:
										break;
									case 11:
										break;
									default:
										break;
								}
							}else {
								fragmentManager.beginTransaction()
									.replace(R.id.fl_measure, writeFragment)
									.commit();
							}
						}
						break;
	
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * 加载用户任务
	 */
	private void loadTask(){		
		// The task is fetched by planTaskId, passed after the callback; everything that depends on
		// the task happens inside these callbacks, after init has returned.
		TestDataRequests.getUserTestTask(new ResponseCallback(thisContext) {
			
			@Override
			public void OnSucess(String data, String state, String msg) {
				// Only a SUCCESS state is parsed; any other state shows a message and leaves the
				// container without a fragment.
				if(state.equals("SUCCESS")){
					// isNewTask and expireTime are set before any routing, so they already hold
					// the loaded values when setupByType runs.
					taskInfo = JsonUtil.fromJson(data, new TypeReference<TaskInfoBean>(){});
					isNewTask = false;
					expireTime = taskInfo.EXC_TIME;
					// Status 1 builds the input screen, 2 hands off to a result screen and closes
					// this one, and 3 ends the screen for KPI code XD or otherwise calls
					// setupByType; any other status does nothing.
					switch (taskInfo.STATUS) {
						case "1":	//待测量
							setupByType();
							break;
						case "2":	//已测量
							// Most result screens receive TEST_ID as the testId extra; FLSZ uses
							// testDataId, NL has no result screen, and an unknown code leaves this
							// activity open with no fragment shown.
							switch (taskInfo.KPI_CODE) {
								case "TEM"://体温
									Intent temIntent = new Intent(thisContext,TemperatureResultActivity.class);
									temIntent.putExtra("testId", taskInfo.TEST_ID);
									startActivity(temIntent);
									finish();
									break;
								case "HX"://呼吸
									Intent hxRtIntent = new Intent(thisContext,BreathResultActivity.class);
									hxRtIntent.putExtra("testId",taskInfo.TEST_ID);
									startActivity(hxRtIntent);
									finish();
									break;
								case "NL":	//尿量
									ToastUtil.show("测量任务已完成！");
									finish();
									break;
								case "XL":	//心率
									// A heart-rate task is routed by the KPI it came from: XY and
									// XD reuse those result screens, while no source or any other
									// source opens the generic heart-rate result.
									if(taskInfo.SOURCE_KPI_CODE == null){
										Navigator.openXlResult(thisContext,taskInfo.TEST_ID);
										finish();
									}else{
										switch (taskInfo.SOURCE_KPI_CODE) {
										case "XY":	//血压
											Intent xyIntent = new Intent(thisContext,XYResultActivity.class);
											xyIntent.putExtra("testId", taskInfo.TEST_ID);
											startActivity(xyIntent);
											finish();
											break;
										case "XD":	//心电
											Intent xdIntent = new Intent(thisContext,EcgResultActivity.class);
											xdIntent.putExtra("testId", taskInfo.TEST_ID);
											startActivity(xdIntent);
											finish();
											break;
										default:
											Navigator.openXlResult(thisContext,taskInfo.TEST_ID);
											finish();
											break;
									}
								}
									break;
								case "XD":	//心电
									Intent xdIntent = new Intent(thisContext,EcgResultActivity.class);
									xdIntent.putExtra("testId", taskInfo.TEST_ID);
									startActivity(xdIntent);
									finish();
									break;
								case "XY"://血压
									Intent xyIntent = new Intent(thisContext,XYResultActivity.class);
									xyIntent.putExtra("testId", taskInfo.TEST_ID);
									startActivity(xyIntent);
									finish();
									break;
								case "XT"://血糖
									Intent xtIntent = new Intent(thisContext,XTResultActivity.class);
									xtIntent.putExtra("testId", taskInfo.TEST_ID);
									startActivity(xtIntent);
									finish();
									break;
								case "XZ"://血脂
									Intent xzIntent = new Intent(thisContext,XZResultActivity.class);
									xzIntent.putExtra("testId", taskInfo.TEST_ID);
									startActivity(xzIntent);
									finish();
									break;
								case "OXY"://血氧
									Intent oxyIntent = new Intent(thisContext,XYangResultActivity.class);
									oxyIntent.putExtra("testId", taskInfo.TEST_ID);
									startActivity(oxyIntent);
									finish();
									break;
								case "TZ"://体重
									Intent xwIntent = new Intent(thisContext,WeightResultActivity.class);
									xwIntent.putExtra("testId", taskInfo.TEST_ID);
									startActivity(xwIntent);
									finish();
									break;
								//峰流速值
								case "FLSZ":
									Intent flsIntent = new Intent(thisContext,FlszResultActivity.class);
									flsIntent.putExtra("testDataId",taskInfo.TEST_ID);
									startActivity(flsIntent);
									finish();
									break;
								default:
									break;
							}
							break;
						case "3":	//已过期
							//心电测量的不能重新开始					
						if(taskInfo.KPI_CODE.equals("XD")){
							ToastUtil.show("测量任务已过期！");
							finish();
						}else{
							setupByType();
						}				
							break;
					}
				}else{
					// A null or empty message falls back to the net_error string resource.
					if(msg != null && !msg.equals("")){						
						ToastUtil.show(msg);
					}else{						
						ToastUtil.show(getResources().getString(R.string.net_error));
					}
				}
			}
			
			@Override
			public void OnFail(String code, String msg) {
				// A failed request leaves the activity open with an empty container.
				if(msg != null && !msg.equals("")){						
					ToastUtil.show(msg);
				}else{						
					ToastUtil.show(getResources().getString(R.string.net_error));
				}
			}
		}, planTaskId);
	}
	
	/**按测量类型和任务状态(1:待测量,3:已过期)显示对应界面*/
	public void setupByType() {	
		// Each case sets the title. Types 1, 3, 4, 5, 7 and 9 then branch on STATUS, and any
		// status other than 1 or 3 leaves them with only the title. Types 2, 6, 8 and 10 show only
		// their write fragment, and type 11 only the ECG measure fragment, in both cases with the
		// tab switch hidden.
		switch (measureType) {
			case 1://血压
				viewHeadBar.setTitle("血压");
				switch (taskInfo.STATUS) {
					case "1"://待测量
						rg_measure.setVisibility(View.VISIBLE);
						
						// Both fragments get the same Bundle, so both receive the same lastDate.
						measureFragment = new MeasureXYFragment();
						Bundle xyBn = new Bundle();
						xyBn.putString("lastDate", lastDate);
						measureFragment.setArguments(xyBn);
						
						writeFragment = new WriteXYFragment();
						writeFragment.setArguments(xyBn);
						// Both are added under tags and hidden, then replaceShow picks one; later
						// tab switches for type 1 toggle these two instances instead of replacing
						// them.
						fragmentManager.beginTransaction()
							.add(R.id.fl_measure, measureFragment, measureTagKey)
							.add(R.id.fl_measure, writeFragment, writeTagKey)
							.hide(measureFragment)
							.hide(writeFragment)
							.commit();
						
						// Only the two-fragment type-1 case honours inputMode here; the other
						// types rely on the post at the end of this method.
						if(inputMode != null && inputMode.equals("1")){
							replaceShow(writeFragment);
						}else{							
							replaceShow(measureFragment);
						}
						break;
					case "3"://已过期
						rg_measure.setVisibility(View.GONE);
						writeFragment = new WriteXYFragment();
						Bundle xyBundle = new Bundle();
						xyBundle.putString("lastDate", lastDate);
						writeFragment.setArguments(xyBundle);
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, writeFragment)
							.commit();
						break;
				}
		    	break;
			case 2://心率
				viewHeadBar.setTitle("心率");
				rg_measure.setVisibility(View.GONE);
				writeFragment = new WriteXLFragment();
				fragmentManager.beginTransaction()
					.replace(R.id.fl_measure, writeFragment)
					.commit();
		    	break;
			case 3://血糖
				viewHeadBar.setTitle("血糖");
				switch (taskInfo.STATUS) {
					case "1"://待测量
						rg_measure.setVisibility(View.VISIBLE);
				    	// Only the measure fragment is created; writeFragment keeps its current
				    	// value (null on first setup) until the write tab is chosen.
				    	measureFragment = new MeasureXTFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, measureFragment)
							.commit();
						break;
					case "3"://已过期
						// Expired tasks hide the switch, so manual entry is the only input.
						rg_measure.setVisibility(View.GONE);
						writeFragment = new WriteXTFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, writeFragment)
							.commit();
						break;
				}
		    	break;
			case 4://血脂
				viewHeadBar.setTitle("血脂");
				switch (taskInfo.STATUS) {
					case "1"://待测量
						rg_measure.setVisibility(View.VISIBLE);
				    	measureFragment = new MeasureXZFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, measureFragment)
							.commit();
						break;
					case "3"://已过期
						rg_measure.setVisibility(View.GONE);
						writeFragment = new WriteXZFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, writeFragment)
							.commit();
						break;
				}
		    	break;
			case 5://体重
				viewHeadBar.setTitle("体重");
				switch (taskInfo.STATUS) {
					case "1"://待测量
						rg_measure.setVisibility(View.VISIBLE);
				    	measureFragment = new MeasureWeightFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, measureFragment)
							.commit();
						break;
					case "3"://已过期
						rg_measure.setVisibility(View.GONE);
						writeFragment = new WriteWeightFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, writeFragment)
							.commit();
						break;
				}
		    	break;
			case 6://尿量
				viewHeadBar.setTitle("尿量");
				rg_measure.setVisibility(View.GONE);
				writeFragment = new WriteNLFragment();
				fragmentManager.beginTransaction()
					.replace(R.id.fl_measure, writeFragment)
					.commit();
		    	break;
			case 7://血氧
				viewHeadBar.setTitle("血氧");
				switch (taskInfo.STATUS) {
					case "1"://待测量
						rg_measure.setVisibility(View.VISIBLE);
				    	measureFragment = new MeasureXYangFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, measureFragment)
							.commit();
						break;
					case "3"://已过期
						rg_measure.setVisibility(View.GONE);
						writeFragment = new WriteXYangFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, writeFragment)
							.commit();
						break;
				}
		    	break;
			case 8://呼吸
				viewHeadBar.setTitle("呼吸");
				rg_measure.setVisibility(View.GONE);
				writeFragment = new WriteBreathFragment();
				fragmentManager.beginTransaction()
						.replace(R.id.fl_measure, writeFragment)
						.commit();
		    	break;
			case 9://体温
				viewHeadBar.setTitle("体温");
				switch (taskInfo.STATUS) {
					case "1"://待测量
						rg_measure.setVisibility(View.VISIBLE);
				    	measureFragment = new MeasureTemperatrueFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, measureFragment)
							.commit();
						break;
					case "3"://已过期
						rg_measure.setVisibility(View.GONE);
						writeFragment = new WriteTemperatrueFragment();
						fragmentManager.beginTransaction()
							.replace(R.id.fl_measure, writeFragment)
							.commit();
						break;
				}
		    	break;
			case 10://峰流速值
				viewHeadBar.setTitle("峰流速值");
				rg_measure.setVisibility(View.GONE);
				writeFragment = new WriteFLSZFragment();
				fragmentManager.beginTransaction()
					.replace(R.id.fl_measure, writeFragment)
					.commit();
		    	break;
			case 11://心电
				viewHeadBar.setTitle("心电");
				rg_measure.setVisibility(View.GONE);
				// ECG is held in measureFragment, but with the switch hidden the user can't swap
				// it out.
				measureFragment = new MeasureXDFragment();
				fragmentManager.beginTransaction()
					.replace(R.id.fl_measure, measureFragment)
					.commit();
		    	break;
			default:
				break;
		}
		// 手动输入时，血压以外的类型由单选监听创建并显示填写界面；监听在 init 末尾才设上，所以稍后再选中填写
		if (measureType != 1 && inputMode != null && inputMode.equals("1") && rg_measure.getVisibility() == View.VISIBLE) {
			rg_measure.post(new Runnable() {
				@Override
				public void run() {
					// Clearing first matters when rb_write is already checked from init: checking
					// the same id again would not notify the listener, while clearing fires it
					// with -1, which the default case ignores, and the check then fires it with
					// rb_write.
					rg_measure.clearCheck();
					rg_measure.check(R.id.rb_write);
				}
			});
		}
	}
	
	/**
	 * 查看历史记录
	 */
	@Override
	protected void onClickRight() {
		// ECG history is requested with the heart-rate KPI type, getKpiType(2); every other type
		// passes its own code. The activity finishes once history is opened.
		if(measureType == 11){
			Navigator.openRecordHistory(MeasureActivity.this, userId, KpiTypeUtil.getKpiType(2));
		}else{			
			Navigator.openRecordHistory(MeasureActivity.this, userId, KpiTypeUtil.getKpiType(measureType));
		}
		finish();
	}
	
	/**
	 * Returns the task id read from the intent, or null when none was passed.
	 */
	public String getPlanTaskId(){
		return planTaskId;
	}
	
}
