/*
 * Single-field input screen that returns one value to its caller. init reads the item name,
 * current value, data type and unit from the Intent, then sets the title, hint, input type and
 * prefilled text. It presets the result to 1 with no data, so leaving without confirming reports
 * 1. Confirming with non-blank text returns 0 with the "msgValue" extra and finishes; blank text
 * only shows a toast.
 */
package com.lorletor.user.service;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;

public class FillMsgActivity extends BaseActivity {
	@ViewId(R.id.tv_sure)
	private TextView tv_sure;
	@ViewId(R.id.et_input)
	private EditText et_input;

	/**
	 * Starts at 1 and becomes 0 only when a value is confirmed.
	 */
	private int resultCode = 1;
	private Context context;
	private String itemName;
	private String inputValue;
	private String dataType;
	private String unitName ;

	/**
	 * activity 点击实现
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_sure:
				// Trimming makes whitespace-only input count as empty.
				String inputStr = et_input.getText().toString().trim();
				if(inputStr != null && !inputStr.equals("")){
					resultCode = 0;
					Intent intent = new Intent();
					intent.putExtra("msgValue", inputStr);
					// Success is reported with code 0, not RESULT_OK, so the caller has to test
					// for 0.
					setResult(resultCode, intent);
					finish();
				}else{
					Toast.makeText(context, "请输入所需信息。", Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void init() {
		context = this;
		itemName = getIntent().getStringExtra("msgItemName");
		inputValue = getIntent().getStringExtra("msgValue");  // 记录进入页面后的信息
		dataType = getIntent().getStringExtra("msgItemDataType"); // 数据类型
		unitName = getIntent().getStringExtra("unitName"); //  单位

		// With a unit, the hint is the unit followed by ")"; without one, the hint is emptied.
		if(!TextUtils.isEmpty(unitName)){
			et_input.setHint(""+unitName+")");
		}else{
			et_input.setHint("");
		}

		//  限制输入框数据类型
		if(dataType.equals("1")){
			// Type "1" gets a number keyboard, "4" below gets plain text, and "2" or any other
			// value keeps the layout's input type. dataType must be present in the Intent, because
			// equals is called on it directly.
			et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(dataType.equals("2")){
		}else if(dataType.equals("4")){
			et_input.setInputType(InputType.TYPE_CLASS_TEXT);
		}


		// Preset result, so the back button returns 1 with no Intent.
		setResult(resultCode);

		viewHeadBar.setTitle(itemName);
		et_input.setText(inputValue);
		// Places the cursor after the prefilled text.
		Selection.setSelection(et_input.getText(), et_input.getText().length());
		tv_sure.setOnClickListener(this);
	}

	/**
	 * 加载页面布局
	 */
	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_fill_msg;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {

	}
}
