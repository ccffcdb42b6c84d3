/*
 * Lets the user file a service complaint in three steps. initData fetches complaint types into the
 * type spinner, and each type selection fetches the objects that can be complained about into the
 * second spinner. The submit button then sends the type code, the object id and the trimmed text.
 * typeCodes and complainObjects hold the values behind the spinners' rows by index, and a counter
 * tags each object request so only the newest reply fills the list. The header's right text opens
 * the complaint record screen.
 */
package com.lorletor.user.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.mine.bean.ServiceComplainUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务投诉：选投诉类型和投诉对象，填写内容后提交；右上角查看投诉记录
 */
public class ServiceComplaintActivity extends BaseActivity {

	@ViewId(R.id.ActivityServiceComplaint_spType)
	private Spinner spType;
	@ViewId(R.id.ActivityServiceComplaint_spObject)
	private Spinner spObject;
	@ViewId(R.id.ActivityServiceComplaint_etContent)
	private EditText etContent;
	@ViewId(R.id.ActivityServiceComplaint_tvSubmit)
	private TextView tvSubmit;

	/**
	 * Type codes in the same order as the names shown in spType, so a spinner position indexes
	 * straight into this list.
	 */
	private List<String> typeCodes = new ArrayList<>();
	private List<ServiceComplainUser> complainObjects = new ArrayList<>();
	/**
	 * Incremented for each object request; a reply whose captured number no longer matches this
	 * value is stale and is dropped.
	 */
	private int complainObjectsRequestSeq;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_service_complaint;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.service_complaint));
		viewHeadBar.setRightTextView(getString(R.string.title_complaint_record));
		tvSubmit.setOnClickListener(this);
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadComplainObjects(typeCodes.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void initData() {
		UserRequests.getUserServiceComplainTypes(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if (!"SUCCESS".equals(flag)) {
					ToastUtil.show(desc);
					return;
				}
				// typeCodes is refilled in the same pass as typeNames so both stay index-aligned;
				// a parse error stops the loop but keeps whatever rows were already read.
				List<String> typeNames = new ArrayList<>();
				typeCodes.clear();
				try {
					JSONArray types = new JSONArray(result);
					for (int i = 0; i < types.length(); i++) {
						JSONObject type = types.optJSONObject(i);
						typeCodes.add(type.optString("compType"));
						typeNames.add(type.optString("compTypeName"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Setting a non-empty adapter makes the spinner select its first row, which fires
				// onItemSelected and loads that type's objects.
				spType.setAdapter(new ArrayAdapter<>(thisContext, android.R.layout.simple_spinner_dropdown_item, typeNames));
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		});
	}

	@Override
	protected void onClickRight() {
		Navigator.openServiceComplaintRecord(thisContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivityServiceComplaint_tvSubmit:
			submitComplaint();
			break;
		}
	}

	/**
	 * 该类型下可投诉的对象
	 */
	private void loadComplainObjects(String compType) {
		// Example: picking type A and then type B quickly gives seq 1 and 2; when A's reply
		// arrives, 1 differs from 2 and the reply is ignored.
		final int requestSeq = ++complainObjectsRequestSeq;
		complainObjects.clear();
		// The old objects are cleared at once, so a submit made while the request is pending finds
		// no object and is refused.
		spObject.setAdapter(null);
		UserRequests.getUserServiceByCompType(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if (requestSeq != complainObjectsRequestSeq) {
					return;
				}
				// Cleared again because only the newest reply may fill the list; on a non-SUCCESS
				// flag the spinner ends up empty.
				complainObjects.clear();
				if ("SUCCESS".equals(flag)) {
					List<ServiceComplainUser> list = JsonUtil.fromJson(result, new TypeReference<ArrayList<ServiceComplainUser>>() {
					});
					if (list != null) {
						complainObjects.addAll(list);
					}
				} else {
					ToastUtil.show(desc);
				}
				List<String> names = new ArrayList<>();
				for (ServiceComplainUser complainUser : complainObjects) {
					names.add(complainUser.getCompObjectName());
				}
				spObject.setAdapter(new ArrayAdapter<>(thisContext, android.R.layout.simple_spinner_dropdown_item, names));
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, userId, compType);
	}

	private void submitComplaint() {
		int typePosition = spType.getSelectedItemPosition();
		int objectPosition = spObject.getSelectedItemPosition();
		// getSelectedItemPosition is -1 when a spinner has no rows, so this check covers empty
		// lists as well as out-of-range positions.
		if (typePosition < 0 || typePosition >= typeCodes.size()
				|| objectPosition < 0 || objectPosition >= complainObjects.size()) {
			ToastUtil.show(getString(R.string.complaint_no_object));
			return;
		}
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(getString(R.string.complaint_empty));
			return;
		}
		// On success the record screen is opened and this one is finished; the object id is turned
		// into a string before it is sent.
		UserRequests.addUserServiceComplain(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if ("SUCCESS".equals(flag)) {
					ToastUtil.show(getString(R.string.complaint_success));
					Navigator.openServiceComplaintRecord(thisContext);
					finish();
				} else {
					ToastUtil.show(desc);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, userId, typeCodes.get(typePosition), "" + complainObjects.get(objectPosition).getCompObjectId(), content);
	}
}
