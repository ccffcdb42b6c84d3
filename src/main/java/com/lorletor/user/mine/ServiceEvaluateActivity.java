/*
 * Collects a star score for each evaluation target, plus optional text and tags, and posts them
 * for a user service. Without a msgId extra the form loads at once. With one, the earlier
 * evaluation is fetched first: if it has an evaluateId it is shown read-only with the submit
 * button hidden, otherwise the empty form loads. targets and ratingBars are filled together by
 * showTargets and read together by submitEvaluate.
 */
package com.lorletor.user.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.mine.bean.CategoriesBean;
import com.lorletor.user.mine.bean.EvaluateInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务评价：给各评价对象打分，可点选评价标签，填写评价后提交。
 * 从消息进入（带 msgId）且已评价过时，只显示原来的评价。
 */
public class ServiceEvaluateActivity extends BaseActivity {

	@ViewId(R.id.ActivityServiceEvaluate_llTarget)
	private LinearLayout llTarget;
	@ViewId(R.id.ActivityServiceEvaluate_llTag)
	private LinearLayout llTag;
	@ViewId(R.id.ActivityServiceEvaluate_etContent)
	private EditText etContent;
	@ViewId(R.id.ActivityServiceEvaluate_tvSubmit)
	private TextView tvSubmit;

	private String userServiceId;
	private String msgId;
	/**
	 * Kept index-aligned with ratingBars: entry i is the target whose score is read from bar i.
	 */
	private List<CategoriesBean> targets = new ArrayList<>();
	private List<RatingBar> ratingBars = new ArrayList<>();

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_service_evaluate;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.title_service_evaluate));
		userServiceId = getIntent().getStringExtra("key_user_service_id");
		msgId = getIntent().getStringExtra("msgId");
		tvSubmit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (TextUtils.isEmpty(msgId)) {
			loadTargets();
			return;
		}
		// A failed flag, a null parse result or an empty evaluateId all fall back to a fresh form.
		UserRequests.getUserServiceEvaluate(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				EvaluateInfoBean evaluate = "SUCCESS".equals(flag) ? JsonUtil.fromJson(result, EvaluateInfoBean.class) : null;
				if (evaluate != null && !TextUtils.isEmpty(evaluate.getEvaluateId())) {
					showEvaluated(evaluate);
				} else {
					loadTargets();
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, msgId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivityServiceEvaluate_tvSubmit:
			submitEvaluate();
			break;
		}
	}

	private void loadTargets() {
		// Targets and tags are requested side by side; their replies may arrive in either order,
		// since each fills its own container.
		UserRequests.listEvaluateScoreTarget(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if (!"SUCCESS".equals(flag)) {
					ToastUtil.show(desc);
					return;
				}
				List<CategoriesBean> list = JsonUtil.fromJson(result, new TypeReference<ArrayList<CategoriesBean>>() {
				});
				showTargets(list, true);
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		});
		// Tags are optional: a failed flag or failed request leaves the tag row empty without any
		// message.
		UserRequests.listEvaluateTag(new ResponseCallback() {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if ("SUCCESS".equals(flag)) {
					showTags(result);
				}
			}

			@Override
			public void OnFail(String code, String msg) {

			}
		});
	}

	private void showTargets(List<CategoriesBean> list, boolean editable) {
		// Everything is cleared first so loading again never doubles rows, and a null list leaves
		// the area empty.
		targets.clear();
		ratingBars.clear();
		llTarget.removeAllViews();
		if (list == null) {
			return;
		}
		for (CategoriesBean target : list) {
			View item = LayoutInflater.from(thisContext).inflate(R.layout.item_evaluate_target, llTarget, false);
			((TextView) item.findViewById(R.id.ItemEvaluateTarget_tvName)).setText(target.getName());
			RatingBar ratingBar = (RatingBar) item.findViewById(R.id.ItemEvaluateTarget_rbScore);
			ratingBar.setRating(target.getScore());
			// In read-only mode the bar becomes an indicator and cannot be changed by touch.
			ratingBar.setIsIndicator(!editable);
			llTarget.addView(item);
			targets.add(target);
			ratingBars.add(ratingBar);
		}
	}

	/**
	 * 评价标签，点一下加到评价内容里
	 */
	private void showTags(String result) {
		llTag.removeAllViews();
		try {
			JSONArray tags = new JSONArray(result);
			for (int i = 0; i < tags.length(); i++) {
				final String tag = tags.optString(i);
				TextView tagView = (TextView) LayoutInflater.from(thisContext).inflate(R.layout.item_evaluate_tag, llTag, false);
				tagView.setText(tag);
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap appends, so tapping tag X twice gives "X X " in the box.
						etContent.append(tag + " ");
					}
				});
				llTag.addView(tagView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showEvaluated(EvaluateInfoBean evaluate) {
		showTargets(evaluate.getEvaluateTarget(), false);
		etContent.setText(evaluate.getRemariks());
		etContent.setEnabled(false);
		tvSubmit.setVisibility(View.GONE);
	}

	private void submitEvaluate() {
		JSONObject evaluateTarget = new JSONObject();
		try {
			for (int i = 0; i < targets.size(); i++) {
				// The rating is cast down to an int, so 3.5 stars are sent as 3 and half a star
				// counts as 0.
				int score = (int) ratingBars.get(i).getRating();
				// The first target left below one star stops the submit, and the message names
				// that target.
				if (score < 1) {
					ToastUtil.show(getString(R.string.evaluate_score_empty, targets.get(i).getName()));
					return;
				}
				// Scores are keyed by target code, so two targets give an object like {codeA: 4,
				// codeB: 5}.
				evaluateTarget.put(targets.get(i).getCode(), score);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// msgId is sent as well; it is null when the screen was not opened with one.
		UserRequests.addUserServiceEvaluate(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if ("SUCCESS".equals(flag)) {
					ToastUtil.show(getString(R.string.evaluate_success));
					finish();
				} else {
					ToastUtil.show(desc);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, userServiceId, evaluateTarget, etContent.getText().toString().trim(), msgId);
	}
}
