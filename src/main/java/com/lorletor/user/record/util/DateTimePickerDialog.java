/*
 * Shows an AlertDialog with date and 24-hour time pickers and writes the picked moment into a
 * TextView as "yyyy-MM-dd HH:mm:ss". showDialog inflates the layout and seeds both pickers from
 * initialDate via parseToCalendar. It then builds the dialog and calls onDateChanged, which
 * formats the picker values into selectedDate and the title; each later date or time change does
 * the same. On confirm, isValidDate compares selectedDate with now under compareMode, and
 * reflection on the dialog's mShowing field keeps the dialog open when the check fails.
 */
package com.lorletor.user.record.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
 * 日期时间选择
 */
public class DateTimePickerDialog implements DatePicker.OnDateChangedListener,TimePicker.OnTimeChangedListener{
	
	private DatePicker datePicker;
	private AlertDialog dialog;
	private TimePicker timePicker;
	
	private Activity activity;
	private String initialDate;
	/**
	 * -1 rejects picks later than now, 0 rejects picks at or before now, and other values accept
	 * every pick.
	 */
	private int compareMode = -1;

	private String selectedDate;///选择的时间
	
	
	public DateTimePickerDialog(Activity activity,String initialDate) {
		this.activity = activity;
		this.initialDate = initialDate;
	}
	
	public DateTimePickerDialog(Activity activity,String initialDate, 
			int compareMode){
		this.activity = activity;
		this.initialDate = initialDate;
		this.compareMode = compareMode;
	}
	
	//初始化日期
	public void initDateTimeValues(final DatePicker datePicker,
			final TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();
		// Without an initial value both pickers start at the current date and time; the built
		// string only serves as the first title.
		if (initialDate== null || "".equals(initialDate)) {
			initialDate = calendar.get(calendar.YEAR)
					+"-"
					+calendar.get(calendar.MONTH)
					+"-"
					+calendar.get(calendar.DATE);
		}else {
			//当初始化值不为空的时候，初始化日期设定为初始值  
			calendar = parseToCalendar(initialDate);
		}
		
		//初始化日期显示
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		
		//初始化时间
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		// Hour and minute come from the parsed value; an initial value without a time part fails
		// to parse, so the pickers then start at the current time.
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
	
	/**
	 * 日期选择对话框
	 * @param textView 指定输入框
	 */
	public AlertDialog showDialog(final TextView textView){
		//初始化日期物体，确定日期
		LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().
				inflate(R.layout.layout_time_picker, null);
		
		datePicker = (DatePicker)linearLayout.findViewById(R.id.date_picker);
		timePicker = (TimePicker)linearLayout.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		
		//初始化
		initDateTimeValues(datePicker,timePicker);
		// Registered only after initDateTimeValues has set hour and minute, so those calls cannot
		// reach onDateChanged while dialog is still null.
		timePicker.setOnTimeChangedListener(this);
		
		 dialog = new AlertDialog.Builder(activity)
				.setTitle(initialDate)
				.setView(linearLayout)
				.setPositiveButton("设置", 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, 
									int which) {
								if (isValidDate()) {
									// textView is used without a null check, so showDialog needs a
									// non-null view.
									textView.setText(selectedDate);
									try {
										// The field is looked up on the superclass of the dialog's
										// runtime class; a failure is only printed and leaves the
										// close behaviour unchanged.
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
									// Only modes -1 and 0 can fail validation, so only they get a
									// message.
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
		// Must follow show so that dialog is assigned; it fills selectedDate and the title from
		// the pickers before any user input.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}
	
	/**
	 * 判断所选日期是否合法
	 */
	protected boolean isValidDate(){
		// Default true, so a parse failure counts as valid.
		boolean flag = true;
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", 
					Locale.getDefault());
			// selectedDate is written with this same pattern and zeroed seconds, so it parses back
			// exactly and the comparison is to the minute; in mode 0, picking the current minute
			// gives a time earlier than now and is rejected.
			Date selectedD = format.parse(selectedDate);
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
		// Reads the picker fields, not the callback arguments, so callers can pass null and zeros;
		// the sixth argument zeroes the seconds.
		calendar.set(datePicker.getYear(),//获取当前设定的年
				datePicker.getMonth(),//获取当前设定的月份
				datePicker.getDayOfMonth(),//获取当前设定的日
				timePicker.getCurrentHour(),//获取当前设定的小时
				timePicker.getCurrentMinute(),//获取当前设定的分钟
				0);
		
				 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						 Locale.getDefault());
				selectedDate = format.format(calendar.getTime());
				 dialog.setTitle(selectedDate);

		
	}
	
	/**
	 * 将日期转换为Calendar类型
	 */
	private Calendar parseToCalendar(String date){
		//初始化日期
		Calendar calendar = Calendar.getInstance();
		// Same pattern as onDateChanged output, so a previously selected value can be passed back
		// in as initialDate.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
				Locale.getDefault());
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
