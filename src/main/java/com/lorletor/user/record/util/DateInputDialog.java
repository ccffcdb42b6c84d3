/*
 * Shows an AlertDialog with a date picker and reports the picked date as "yyyy-MM-dd", or as
 * "yyyy-MM" in month-only mode; the time picker is inflated but hidden. show inflates the layout
 * and seeds the picker from initialDate through initDateTimeValues and parseToCalendar. It then
 * builds the dialog and calls onDateChanged, so selectedDate and the title match the pickers;
 * every later date or time change runs onDateChanged again. The confirm button checks selectedDate
 * with isValidDate against compareMode and hands it to the optional TextView and
 * DateChangeListener. It also sets the dialog's mShowing field by reflection to let the dialog
 * close or keep it open.
 */
package com.lorletor.user.record.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorletor.user.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择对话框
 */
public class DateInputDialog implements 
DatePicker.OnDateChangedListener,TimePicker.OnTimeChangedListener
{
	private DatePicker datePicker;
	private AlertDialog dialog;
	private TimePicker timePicker;
	
	private Activity activity;
	private String initialDate;
	/**
	 * -1 rejects picks later than now, 0 rejects picks at or before now, and 1 or any other value
	 * accepts every pick; see isValidDate.
	 */
	private int compareMode = -1;
	private DateChangeListener dateListener;
	/**
	 * Rewritten by each onDateChanged call and null until show has run it once.
	 */
	private String selectedDate;///选择的时间
	/**
	 * Hides the day spinner and switches both parsing and output to "yyyy-MM"; only the last
	 * constructor sets it.
	 */
	private boolean monthOnly;// 是否只需要选则月份
	
	public DateInputDialog(Activity activity,String initialDate) {
		this.activity = activity;
		this.initialDate = initialDate;
	}
	
	public DateInputDialog(Activity activity,String initialDate, 
			int compareMode){
		this.activity = activity;
		this.initialDate = initialDate;
		this.compareMode = compareMode;
	}
	
	public DateInputDialog(Activity activity,String initialDate, 
			int compareMode, DateChangeListener dateListener){
		this.activity = activity;
		this.initialDate = initialDate;
		this.compareMode = compareMode;
		this.dateListener = dateListener;
	}
	
	public DateInputDialog(Activity activity,String initialDate,boolean monthOnly){
		this.activity = activity;
		this.initialDate = initialDate;
		this.monthOnly = monthOnly;
	}
	
	//初始化日期
	public void initDateTimeValues(final DatePicker datePicker,
			final TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();
		// Without an initial value the calendar stays at the current time; the string built here
		// is only the first dialog title, which onDateChanged replaces right after show.
		if (initialDate== null || "".equals(initialDate)) {
			if(monthOnly){
				initialDate = calendar.get(calendar.YEAR)
				+"-"
				+calendar.get(calendar.MONTH);
			} else {
			initialDate = calendar.get(calendar.YEAR)
					+"-"
					+calendar.get(calendar.MONTH)
					+"-"
					+calendar.get(calendar.DATE);
			}
		}else {
			//当初始化值不为空的时候，初始化日期设定为初始值  
			calendar = parseToCalendar(initialDate);
		}
		
		//初始化日期显示
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
	}
	
	public AlertDialog show(){
		return show(null);
	}
	
	/**
	 * 日期选择对话框
	 * @param textView 指定输入框，可为null
	 */
	public AlertDialog show(final TextView textView){
		//初始化日期物体，确定日期
		LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater()
						.inflate(R.layout.layout_time_picker, null);

				datePicker = (DatePicker)linearLayout.findViewById(R.id.date_picker);
				timePicker = (TimePicker)linearLayout.findViewById(R.id.time_picker);
				// onDateChanged still reads the hidden picker, so it must exist, but its hour and
				// minute never reach the formatted output.
				timePicker.setVisibility(View.GONE);
				
				if (monthOnly) {
					// In month-only mode a parsed "yyyy-MM" gives the first day of that month,
					// which the hidden day spinner then holds.
					hideDaySpinner(datePicker);
				}
				
				//初始化
				initDateTimeValues(datePicker, timePicker);
				//设置显示格式
				timePicker.setIs24HourView(true);
				// Any time change re-runs onDateChanged, which calls dialog.setTitle, so the
				// dialog must be assigned before such a change can arrive.
				timePicker.setOnTimeChangedListener(this);
				
				 dialog = new AlertDialog.Builder(activity)
						.setTitle(initialDate)
						.setView(linearLayout)
						.setPositiveButton("确定", 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, 
											int which) {
										if (isValidDate()) {
											if (textView!=null) {
												textView.setText(selectedDate);
											}
											if (dateListener!=null) {
												dateListener.onDateSelected(selectedDate);
											}
											try {
												// The field is looked up on the superclass of the
												// dialog's runtime class; if the lookup or set
												// fails, the exception is only printed and the close
												// behaviour stays as it is.
												Field field = dialog.getClass()
														.getSuperclass().getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												// 将mShowing变量设为true，允许对话框关闭
												field.set(dialog,true);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											try{
												Field field = dialog.getClass()
														.getSuperclass().getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												//将mShowing变量设为false，阻止对话框关闭
												field.set(dialog, false);	
											}catch(Exception e){
												e.printStackTrace();
											}
											// Mode 1 and any other value always pass isValidDate,
											// so only -1 and 0 need a message.
											switch(compareMode){
												case -1:
													Toast.makeText(activity,
															"所选日期时间不能超过当前日期时间！", Toast.LENGTH_LONG).show();
											         break;
												case 0:
													
													Toast.makeText(activity,
															"所选日期时间不能小于当前日期时间！", Toast.LENGTH_LONG).show();
													break;
											}
										}
									}
								})
						.setNegativeButton("取消", 
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, 
									int which) {
								try{
									Field field = dialog.getClass()
										.getSuperclass().getDeclaredField(
												"mShowing");
									field.setAccessible(true);
									//将mShowing变量设为true，允许对话框关闭
									field.set(dialog, true);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}).show();
				// Must run after show so that dialog is assigned; it ignores its arguments and
				// reads the pickers, which gives selectedDate a value even if the user never
				// touches them.
				onDateChanged(null, 0, 0, 0);
				return dialog;
	}
	
	/**
	 * 隐藏日期选择中的日
	 */
	private void hideDaySpinner(DatePicker datePicker) {
		try {
			// Below API 19 the day spinner is found by field name; from 19 on it is found by its
			// resource id.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				Field datePickerField = datePicker.getClass().getDeclaredField("mDaySpinner");
				datePickerField.setAccessible(true);
				((View) datePickerField.get(datePicker)).setVisibility(View.GONE);
			} else{
				int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
				// Looks the day spinner up by its id, so the locale's spinner order does not
				// matter. Any exception is only logged, and the day then stays visible.
				datePicker.findViewById(daySpinnerId).setVisibility(View.GONE);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断所选日期是否合法
	 */
	protected boolean isValidDate(){
		// Starts true, so a selectedDate that cannot be parsed counts as valid.
		boolean flag = true;
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", 
					Locale.getDefault());
			// The date is taken at midnight, so choosing today gives a time earlier than now: it
			// passes in mode -1 and fails in mode 0. In month-only mode "yyyy-MM 00:00:00" does
			// not match this pattern, so parsing throws and the method returns true.
			Date selectedD = format.parse(selectedDate + " 00:00:00");
			Date currentD = new Date();
			if (compareMode == 1) {
				return true;
			} else if (selectedD.getTime()  > currentD.getTime()) {
				//选择的点时间比当前时间大
				switch (compareMode) {
				case -1:
					flag = false;
					break;
				case 0:
					flag = true;
					break;
				default:
					flag = true;
					break;
				}
			} else {
				//选择的点时间比当前时间小
				switch (compareMode) {
				case -1:
					flag = true;
					break;
				case 0:
					flag = false;
					break;
				default:
					flag = true;
					break;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}
	
	/**
	 * 日期被改变时进行的操作
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		//初始化时间控件
		Calendar calendar = Calendar.getInstance();
		// Values come from the picker fields, not the callback arguments, which is why callers
		// pass null and zeros; seconds keep the current clock value but are not formatted.
		calendar.set(datePicker.getYear(),//获取当前设定的年
				datePicker.getMonth(),//获取当前设定的月份
				datePicker.getDayOfMonth(),//获取当前设定的日
				timePicker.getCurrentHour(),//获取当前设定的小时
				timePicker.getCurrentMinute());//获取当前设定的分钟

				 SimpleDateFormat format;
				 if(monthOnly) {
					 format = new SimpleDateFormat("yyyy-MM");
				 } else {
					 format = new SimpleDateFormat("yyyy-MM-dd");
				 }
				// Calendar months start at 0 and SimpleDateFormat prints them from 1, so picker
				// month index 4 with day 9 formats as "-05-09".
				selectedDate = format.format(calendar.getTime());
				 dialog.setTitle(selectedDate);

		
	}
	
	/**
	 * 将日期转换为Calendar类型
	 */
	private Calendar parseToCalendar(String date){
		//初始化日期
		Calendar calendar = Calendar.getInstance();
		// Must match what onDateChanged produces in the same mode, so a returned value can be fed
		// back as initialDate; if parsing fails, the calendar keeps the current date and time.
		SimpleDateFormat format = new SimpleDateFormat(monthOnly ? "yyyy-MM" : "yyyy-MM-dd");
		Date date2 = new Date();
		try {
			date2 = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date2);
		return calendar;
	}
}
