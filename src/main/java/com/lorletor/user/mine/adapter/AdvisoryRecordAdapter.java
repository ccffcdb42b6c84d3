/*
 * Binds AdRecord items into a RecyclerView list of advisory-service records on top of
 * BaseRecyclerAdapter. The base class gets the layout from getItemLayoutId and holders from
 * createViewHolder, which delegates to createHolder. bindItem casts the holder and item and
 * forwards to bindRecord, which first runs the base binding. It then fills the team, the service
 * period and the continue label, and routes taps to clickListener.
 */
package com.lorletor.user.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.AdRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 咨询服务记录列表适配器
 */
public class AdvisoryRecordAdapter extends BaseRecyclerAdapter {

	/**
	 * Day-level pattern, formatted with the device's default locale and time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public AdvisoryRecordAdapter(List datas) {
		super(datas);
	}

	@Override
	public void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
		bindRecord((AdvisoryRecordHolder)holder, (AdRecord) item, position);
	}
	
	public void bindRecord(AdvisoryRecordHolder holder, final AdRecord record, final int position) {
		super.bindItem(holder, record, position);
		
		holder.teamNameView.setText("服务团队：" + record.teamName);
		// Status 2 shows the current-service text instead of a range. Other statuses treat
		// beginTime and cancelTime as seconds, and multiplying by 1000L turns them into
		// milliseconds in long arithmetic so large second counts do not overflow int.
		holder.serviceTimeView.setText(record.status == 2 ? "当前服务" : (dateFormat.format(new Date(record.beginTime*1000L)) 
				+ "至" + dateFormat.format(new Date(record.cancelTime*1000L))));
		// The continue label appears only for records whose status is 2.
		holder.continueView.setVisibility(record.status == 2 ? View.VISIBLE : View.GONE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a listener is set; the record and position are those
				// captured at bind time.
				if (clickListener != null) {
					clickListener.onItemClick(record, position);
				}
			}
		});
	}

	@Override
	public int getItemLayoutId(int type) {
		return R.layout.item_advisory_record;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(View v, int type) {
		return createHolder(v, type);
	}

	public AdvisoryRecordHolder createHolder(View v, int type) {
		return new AdvisoryRecordHolder(v);
	}

	
	class AdvisoryRecordHolder extends RecyclerView.ViewHolder {
		TextView teamNameView;
		TextView serviceTimeView;
		TextView continueView;
		
		public AdvisoryRecordHolder(View itemView) {
			super(itemView);
			teamNameView = (TextView) itemView.findViewById(R.id.tv_team_name);
			serviceTimeView = (TextView) itemView.findViewById(R.id.tv_service_time);
			continueView = (TextView) itemView.findViewById(R.id.tv_countine);
		}
	}
}
