/*
 * Shows each SymptomBean name in a symptom_list_item row with either an add or a delete button.
 * The mode passed to the constructor picks the button once for the whole list. A click on the
 * visible button calls onAdd or onDelete with the row's position. Both methods are empty here, so
 * any action comes from a subclass overriding them.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.SymptomBean;

import java.util.List;

public class SymptomAdapter extends BaseListAdapter<SymptomBean> {

	// 0: add mode, 1: delete mode
	private int mode;

	public SymptomAdapter(List<SymptomBean> datas, Context mContext, int mode) {
		super(datas, mContext);
		this.mode = mode;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SymptomBean bean = datas.get(position);
		// A new row is inflated on every call and convertView is ignored, so no listener is
		// carried over from another position.
		View v = View.inflate(mContext, R.layout.symptom_list_item, null);

		TextView text = (TextView) v.findViewById(R.id.tv_symptom_name);
		text.setText(bean.name);

		LinearLayout delete = (LinearLayout) v.findViewById(R.id.ll_delete);
		LinearLayout add = (LinearLayout) v.findViewById(R.id.ll_add);

		// Only one button is shown and given a listener; a mode other than 0 or 1 leaves both
		// buttons as the layout defines them and wires no click.
		switch (mode) {
		case 0:
			add.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The final position parameter is captured, so the click reports the row this
					// view was built for.
					onAdd(position);
				}
			});
			break;
		case 1:
			add.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onDelete(position);
				}
			});
			break;

		default:
			break;
		}

		return v;
	}

	public void onDelete(int position) {

	}

	public void onAdd(int position) {

	}
}
