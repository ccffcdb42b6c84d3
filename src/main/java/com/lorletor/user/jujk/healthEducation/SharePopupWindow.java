/*
 * Popup that shares an article to the user's service team chat group or is cancelled. Building it
 * starts a two-step lookup: first the service team for the current IM uid, then that team's IM
 * group id, which is stored in chatGroupId. A group tap sends the article as a news message to
 * that single group once the id is known; otherwise it starts the lookup again. shareListener
 * turns the send reply into a toast.
 */
package com.lorletor.user.jujk.healthEducation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.AnchoredPopupWindow;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends AnchoredPopupWindow implements View.OnClickListener{
	private TextView groupView,cancelView;
	
	public SharePopupWindow(Activity context) {
		super(context);
		this.context = context;
		initCallbacks();
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
		setContentView(contentView);
		
		groupView = (TextView) contentView.findViewById(R.id.tv_group);
		cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
		
		groupView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		// Fired at construction, before setArticle is called. The article is needed only later,
		// when the send happens.
		HealthApi.getUserServiceTeamByUserId(teamDetailCallback, IMUtil.getInstance().getUid());
	}
	
	private Context context;
	public void setArticle(ArticlesEntity article) {
		this.article = article;
	}
	
	private ArticlesEntity article;
	
	public void onClick(View view){
		if(view == cancelView){
			dismiss();
		}else if(view == groupView){
			// Until the lookup chain succeeds, a tap only restarts it and the popup stays open, so
			// the user must tap again once the id arrives.
			if(chatGroupId == null){
				HealthApi.getUserServiceTeamByUserId(teamDetailCallback, IMUtil.getInstance().getUid());
			} else {
				List<String> toList = new ArrayList<String>();
				toList.add(chatGroupId);
				// Sends whatever setArticle last supplied, to a list holding just the one group
				// id.
				IMNewApi.getInstance().sendNewsMsg(shareListener, IMUtil.getInstance().getUid(), toList, article);
				dismiss();
			}
		}
	}
	
	private String chatGroupId;
	ResponseCallback chatGroupCallback;

	ResponseCallback teamDetailCallback;

	/**
	 * The constructor calls this after assigning context, so the lookups show their loading dialog
	 * on the activity.
	 */
	private void initCallbacks() {
	chatGroupCallback = new ResponseCallback(context) {
		@Override
		public void OnSucess(String result, String code, String msg) {

			if ("SUCCESS".equals(code) && !TextUtils.isEmpty(result)) {
				// A non-empty result body is itself the group id.
				chatGroupId = result;
			} else {
				ToastUtil.show("您当前还没有聊天组");
			}
		}

		@Override
		public void OnFail(String code, String msg) {
			ToastUtil.show("服务器错误");
		}
	};

	teamDetailCallback = new ResponseCallback(context) {
		@Override
		public void OnSucess(String result, String code, String msg) {

			if ("SUCCESS".equals(code)) {
				TeamDetail app = JsonUtil.fromJson(result,
						new TypeReference<TeamDetail>() {
						});
				// If the reply cannot be parsed into a TeamDetail, the chain stops here with no
				// toast and chatGroupId stays null.
				if (app != null) {
					HealthApi.getUserTeamImGroupId(chatGroupCallback, app.teamId
							+ "", IMUtil.getInstance().getUid());
				}
			} else {
				ToastUtil.show("您当前还没有聊天组");
			}
		}

		@Override
		public void OnFail(String code, String msg) {
			ToastUtil.show("服务器错误");
		}
	};
	}

	OnResponseListener shareListener = new OnResponseListener() {

		@Override
		public void onResponse(Object object, String requestId,
				boolean isCacheData) {
			// The raw response is converted into a BasePOJO, whose success flag picks either the
			// fixed success toast or the server's message.
			BasePOJO basePOJO = TTJSONUtil.convertJsonToCommonObj(
					object.toString(), BasePOJO.class);

			if (basePOJO.isResultSuccess()) {
				ToastUtil.show("分享成功");
			} else {
				ToastUtil.show(basePOJO.getMessage());
			}

		}

		@Override
		public boolean isDisable() {
			return false;

		}
	};
}
