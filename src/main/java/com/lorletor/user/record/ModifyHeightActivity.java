/*
 * Lets the user pick a height in centimetres from a scroll picker and returns it in the height_cm
 * result extra. The starting value comes from the incoming height_cm extra, and each picker change
 * updates the label and the pending result, so leaving by Save or by back returns the latest pick.
 */
package com.lorletor.user.record;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.record.view.PickValueView;

/**
 * 修改身高
 */
public class ModifyHeightActivity extends BaseActivity {
	
	@ViewId(R.id.tv_save)
	private TextView tvSave;
	
	@ViewId(R.id.writeWeight_pickHeight)
	private PickValueView mPickHeight;
	@ViewId(R.id.tv_height)
	private TextView tvHeight;
	
	private Integer[] heightOptions;
	private final int minHeight = 20;
	private final int maxHeight = 250;
	
	private int currentHeight = 160; // 当前身高
	private Intent resultIntent;	//返回的结果

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_modify_height;
	}

	@Override
	protected void init() {
		resultIntent = new Intent();
		viewHeadBar.setTitle("个人信息");
		tvSave.setOnClickListener(this);
		
		int mHeight = getIntent().getIntExtra("height_cm", -1);
		// Accepts 1 through 250; a missing extra (-1) or an out-of-range value keeps the default
		// of 160.
		if(mHeight > 0 && mHeight < maxHeight+1){
			currentHeight = mHeight;
		}
		tvHeight.setText("" + currentHeight);
		resultIntent.putExtra("height_cm", currentHeight);
		// Result code 0 is the value of Activity.RESULT_CANCELED; the result is set before any
		// pick, so an unchanged height is still returned.
		thisContext.setResult(0, resultIntent);
		
		//设置PickView刻度
		heightOptions = new Integer[maxHeight-minHeight+1];
		for(int i=0;i<heightOptions.length;i++){
			heightOptions[i] = minHeight + i;
		}
		mPickHeight.setSingleData(heightOptions, currentHeight);
		
		mPickHeight.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
			@Override
			public void onSelected(PickValueView pickValueView, Object left,
					Object middle, Object right) {
				// In single-data mode the chosen value arrives as the left argument.
				currentHeight = (Integer)left;
				tvHeight.setText("" + currentHeight);
				resultIntent.putExtra("height_cm", currentHeight);
				thisContext.setResult(0, resultIntent);
			}
		});
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save: //保存
			thisContext.finish();
			break;

		default:
			break;
		}
	}

}
