/*
 * Shows a health task list as a header row followed by one row per task, and routes taps on a task
 * to a popup, a review-completion request or the task screen. The header shows two counts taken
 * from the task bean, and each later adapter position maps to one entry of its data list, shifted
 * by one. Each row's look and click behaviour depend on the item's status code, on the
 * adapter-wide notStarted flag and on whether the row falls within the first timedLimit rows.
 * Confirming a review updates the item in place and then redraws the whole list.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.healthcenter.bean.HealthyTaskBean;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.popup.TaskAdvancePopup;
import com.lorletor.user.task.TaskRouter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HealthyTaskAdapter extends RecyclerView.Adapter<HealthyTaskAdapter.TaskViewHolder>{

	private String userId;
	/**
	 * When true, every task row shows the "not started" badge and opens the advance popup on tap,
	 * whatever its own status.
	 */
	private boolean notStarted;
	/**
	 * Count of task rows, counted from position 1, that show a clock time instead of the all-day
	 * label.
	 */
	private int timedLimit;
	/**
	 * Reads the full timestamp in excTime so that displayFormat can turn it into month, day and
	 * time.
	 */
	private SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat displayFormat = new SimpleDateFormat("MM月dd日 HH:mm");
	/**
	 * Formats today's date for the review-completion request.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private HealthyTaskBean taskBean;
	
	/**
	 * View type of adapter position 0; every other position is ITEM_TYPE.
	 */
	private final int HEAD_TYPE = 0;
	private final int ITEM_TYPE = 1;
	
	public HealthyTaskAdapter(HealthyTaskBean taskBean, boolean notStarted, int timedLimit, String userId) {
		super();
		this.notStarted = notStarted;
		this.timedLimit = timedLimit;
		this.userId = userId;
		this.taskBean = taskBean;
	}

	@Override
	public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TaskViewHolder holder = null;
		// The header counts are set here, when the view is created, not when it is bound. A later
		// change to taskBean's counts does not show until a new header view is created.
		if(viewType == HEAD_TYPE){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_head, parent, false);
			TextView tvTaskNum = (TextView)view.findViewById(R.id.tv_task_num);
			TextView tvCompletedNum = (TextView)view.findViewById(R.id.tv_completed_num);
			tvTaskNum.setText(taskBean.taskCount);
			tvCompletedNum.setText(taskBean.alertExecute);
			holder = new TaskViewHolder(view);
		}else{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_task, parent, false);
			holder = new TaskViewHolder(view);
		}
		
		return holder;
	}

	@Override
	public void onBindViewHolder(final TaskViewHolder holder, final int position) {
		final Context context = holder.itemView.getContext();
		
		if(getItemViewType(position) != HEAD_TYPE){
			// position 0 is the header row
			final TaskItem item = taskBean.data.get(position - 1);
			
			holder.name.setText(item.title);
			holder.status.setText(item.statusName);
			
			// Nutrition, mood and medicine tasks get a fixed prompt line; any other code shows the
			// task's own content text.
			switch (item.code) {
			case "NUTRITION":
				holder.content.setText("合理饮食很重要");
				break;
			case "MENTALITY":
				holder.content.setText("你今天心情如何?");
				break;
			case "DRUGS":
				holder.content.setText("今天别忘记吃药哦");
				break;

			default:
				holder.content.setText(item.taskCon);
				break;
			}
						
			// Status "3" marks the row overdue: the time turns red and the time-status label is
			// shown.
			holder.setOverdue(item.status.equals("3"));
			
			
			// Rows 1 to timedLimit carry a clock time. For example, with timedLimit 2 the first
			// two tasks show a time like "08:30", taken from after the space in displayFormat. The
			// rest show "全天". If excTime fails to parse, the time text is cleared.
			if(position <= timedLimit){
				//有时间
				holder.time.setText("");
				try {
					Date date = fullFormat.parse(item.excTime);
					String dateStr = displayFormat.format(date);
					if(dateStr!= null && dateStr.contains(" ")){
						holder.time.setText(dateStr.split(" ")[1]);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else {
				holder.time.setText("全天");
			}
			
			// The badge is made visible again because a recycled holder may come from a status "C"
			// row, which hides it.
			holder.status.setVisibility(View.VISIBLE);
			if(notStarted){
				holder.status.setBackgroundResource(R.drawable.shape_66green_radius_13);
				holder.status.setTextColor(Color.parseColor("#6631c9ba"));
				holder.status.setText("未开始");
			}else{
				// For status "0" and "1" only the colours change, and the badge keeps the
				// statusName set above. Status "2" and "3" replace that text.
				if(item.status.equals("0")){
					holder.status.setBackgroundResource(R.drawable.shape_66green_radius_13);
					holder.status.setTextColor(Color.parseColor("#6631c9ba"));
				}else if(item.status.equals("1")){
					holder.status.setBackgroundResource(R.drawable.shape_green_radius_13);
					holder.status.setTextColor(Color.parseColor("#31c9ba"));
				}else if(item.status.equals("2")){
					holder.status.setBackgroundResource(R.drawable.shape_gray_radius_13);
					holder.status.setText("已完成");
					holder.status.setTextColor(Color.parseColor("#999999"));
				}else if(item.status.equals("3")){
					holder.status.setBackgroundResource(R.drawable.shape_green_radius_13);
					holder.status.setTextColor(Color.parseColor("#31c9ba"));
					if (TextUtils.equals(item.kpiCode,"XD")){
						holder.status.setText("已过期");
					}else {
						holder.status.setText("待记录");
					}

				} else if (item.status.equals("C")) {
					holder.status.setVisibility(View.GONE);
				}
			}
			
			// Taps are checked in this order: an expired "XD" task shows a warning popup; a status
			// "0" task, or any task when notStarted is set, shows the advance popup; an unfinished
			// "REVIEW" task asks for confirmation. Every other tap goes to TaskRouter.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.equals(item.kpiCode,"XD") && TextUtils.equals(item.status,"3")){
						TaskAdvancePopup popup = new TaskAdvancePopup(context,R.drawable.ic_guoqi,"无法测试，该任务必须在有效时间段内完成");
						popup.showAtLocation(v,Gravity.CENTER,0,0);
					} else {
						if(TextUtils.equals(item.status, "0") || notStarted){
							TaskAdvancePopup popup = new TaskAdvancePopup(context);
							popup.showAtLocation(v,Gravity.CENTER,0,0);
						}else{
							if (TextUtils.equals(item.code,"REVIEW") && !item.status.equals("2")){
								TaskAdvancePopup popup = new TaskAdvancePopup(context, R.drawable.ic_task_fucha, "亲,请及时复查哦!"+item.taskCon, "已复查", "待会就去", new TaskAdvancePopup.OnTodoClickListener() {
									@Override
									public void onTodoClick() {
										HealthApi.completedUserReview(new ResponseCallback() {
											@Override
											public void OnSucess(String clsName, String methodName, String data) {
												// Marks the item done in place so that the rebind
												// triggered by notifyDataSetChanged shows the grey
												// completed badge.
												item.status = "2";
												notifyDataSetChanged();
											}

											@Override
											public void OnFail(String task_type, String errMsg) {
												ToastUtil.show(errMsg);
											}
										},userId,dateFormat.format(System.currentTimeMillis()));
									}
								});
								popup.showAtLocation(v,Gravity.CENTER,0,0);
							}else {
								TaskRouter.dispatchTask(context, item, userId);
							}
						}
					}
				}
			});
		}
	
		
	}

	@Override
	public int getItemCount() {
		// One extra position for the header, so an empty data list still yields one row.
		return taskBean.data.size()+1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? HEAD_TYPE : ITEM_TYPE;
	}
	
	/**
	 * Also used for the header. Its fields are read only when an item row is bound.
	 */
	class TaskViewHolder extends RecyclerView.ViewHolder{
		TextView time;
		TextView timeStatus;
		TextView name;
		TextView content;
		TextView status;
		
		public TaskViewHolder(View itemView) {
			super(itemView);
			time = (TextView) itemView.findViewById(R.id.tv_time);
			timeStatus = (TextView) itemView.findViewById(R.id.tv_time_status);
			name = (TextView) itemView.findViewById(R.id.tv_name);
			content = (TextView) itemView.findViewById(R.id.tv_content);
			status = (TextView) itemView.findViewById(R.id.tv_status);
		}
		
		 /**
		  * Switches a row between overdue styling (red time, time-status shown) and normal styling
		  * (green time, time-status gone).
		  */
		 public void setOverdue(boolean linght){
			 if(linght){
				 time.setTextColor(Color.parseColor("#f25555"));
				 timeStatus.setVisibility(View.VISIBLE);
			 }else{
				 time.setTextColor(Color.parseColor("#31c9ba"));
				 timeStatus.setVisibility(View.GONE);
			 }
		 }
	}
	
}
