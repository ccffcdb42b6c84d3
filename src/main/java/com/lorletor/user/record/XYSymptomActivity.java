/*
 * Lets the user search symptoms for an indicator code and build a selection that is handed back to
 * the calling screen. init reads the code and any earlier selection from the intent, shows that
 * selection and runs a first search with an empty keyword. Searches from the keyboard's search
 * action or the search icon store the keyword and fetch matches asynchronously. Two SymptomAdapter
 * instances share the selectedSymptoms field: adding from the results appends an entry unless its
 * id is already present, and deleting from the selection removes an entry by position. The 完成
 * button returns the selection with result code 0; any other exit leaves code 1.
 */
package com.lorletor.user.record;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.adapter.SymptomAdapter;
import com.lorletor.user.record.bean.SymptomBean;

import java.util.ArrayList;

/**
 * 症状搜索
 * 
 */
public class XYSymptomActivity extends BaseActivity {

	@ViewId(R.id.activityXYSymptom_et_key)
	private EditText etKey;
	@ViewId(R.id.activityXYSymptom_iv_search)
	private ImageView ivSearch;
	@ViewId(R.id.activityXYSymptom_mlv_selected)
	private MyListView mlvSelected;
	@ViewId(R.id.activityXYSymptom_mlv_symptom)
	private MyListView mlvSymptom;
	@ViewId(R.id.activityXYSymptom_tv_search_title)
	private TextView tvSearchTitle;
	private ArrayList<SymptomBean> symptomList;// 症状列表
	private ArrayList<SymptomBean> selectedSymptoms;// 已选症状列表
	private SymptomAdapter symptomAdapter;
	private SymptomAdapter selectedAdapter;
	private String keyword = "";// 搜索关键字
	private String kpiCode;// 指标编号

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_xysymptom;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle("选择症状");
		viewHeadBar.setRightTextView("完成");
		// The default result is set first so that leaving by any other path reports code 1 with no
		// list. onClickRight overwrites it.
		setResult(1, new Intent());
		kpiCode = getIntent().getStringExtra("kpiCode");
		// The caller's list becomes the working list. A missing extra yields null, which is
		// replaced with an empty list below before the first refresh.
		selectedSymptoms = (ArrayList<SymptomBean>) getIntent()
				.getSerializableExtra("selectedList");
		etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = etKey.getText().toString().trim();
					searchSymptoms();
				}
				// Returning false lets the editor also run its default handling of the action.
				return false;
			}
		});
		ivSearch.setOnClickListener(this);
		if (selectedSymptoms == null) {
			selectedSymptoms = new ArrayList<SymptomBean>();
		}
		refreshSelectedList();
		// The first search sends an empty keyword, so the title reads "常见症状:".
		searchSymptoms();
	}

	@Override
	protected void initData() {
	}

	/**
	 * 刷新已选中列表
	 */
	private void refreshSelectedList() {
		if (keyword != null && keyword.length() > 0) {
			tvSearchTitle.setText("搜索结果:");
		} else {
			tvSearchTitle.setText("常见症状:");
		}
		// The adapter is built once, with 1 as its third argument, and reused. Later calls push
		// the same list object through updateDataSet.
		if (selectedAdapter == null) {
			selectedAdapter = new SymptomAdapter(selectedSymptoms, thisContext,
					1) {
				@Override
				public void onDelete(int position) {
					// The entry is removed by its position in the selected list and the view is
					// redrawn.
					selectedSymptoms.remove(position);
					refreshSelectedList();
				}
			};
			mlvSelected.setAdapter(selectedAdapter);
		} else {
			selectedAdapter.updateDataSet(selectedSymptoms);
		}
	}

	/**
	 * 搜索症状
	 */
	private void searchSymptoms() {
		HealthDataApi.getXySymptoms(new SimpleResponseCallback() {

			@Override
			protected void handleSuccess(String response, String path,
					String result) {
				// Each response replaces symptomList as a whole.
				symptomList = JsonUtil.fromJson(response,
						new TypeReference<ArrayList<SymptomBean>>() {
						});
				refreshSymptomList();
			}
		}, keyword, kpiCode);
	}

	private void refreshSymptomList() {
		if (keyword != null && keyword.length() > 0) {
			tvSearchTitle.setText("搜索结果:");
		} else {
			tvSearchTitle.setText("常见症状:");
		}
		if (symptomAdapter == null) {
			symptomAdapter = new SymptomAdapter(symptomList, thisContext, 0) {

				@Override
				public void onAdd(int position) {
					// The item is read from the symptomList field when the click happens, so the
					// position refers to the latest results.
					SymptomBean item = symptomList.get(position);
					// 遍历判断这条症状是否已在已选列表中，已添加过则提示
					for (int i = 0; i < selectedSymptoms.size(); i++) {
						// Entries are matched by id only. Adding an id already in the selection
						// shows the toast and leaves the list unchanged.
						if (item.id.equals(selectedSymptoms.get(i).id)) {
							ToastUtil.show("您已添加过该症状");
							return;
						}
					}
					selectedSymptoms.add(item);
					refreshSelectedList();
				}
			};
			mlvSymptom.setAdapter(symptomAdapter);
		} else {
			symptomAdapter.updateDataSet(symptomList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activityXYSymptom_iv_search:
			keyword = etKey.getText().toString().trim();
			// This is the same path as the keyboard search action, and it also hides the soft
			// keyboard.
			searchSymptoms();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(etKey.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClickRight() {
		Intent intent = new Intent();
		// The ArrayList travels as a Serializable extra. Code 0 tells the caller a selection was
		// confirmed.
		intent.putExtra("selectedList", selectedSymptoms);
		setResult(0, intent);
		finish();
	}
}
