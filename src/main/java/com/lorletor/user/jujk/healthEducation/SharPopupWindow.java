/*
 * Shares a news article into the chat group of the current user's team from a popup. On
 * construction it asks the server for the user's team and then for that team's chat group id,
 * which is kept in mTo. Tapping the group entry sends the article given to setNews to that single
 * group and closes the popup, and tapping cancel just closes it. Until the group id has arrived,
 * tapping the group entry restarts the lookup instead of sending.
 */
package com.lorletor.user.jujk.healthEducation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.BaseFullSreenPopWindow;
import com.lorletor.user.common.http.OtherHttpUtils;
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

/**
 * 类描述：分享消息时选择聊天组的选择器
 */
public class SharPopupWindow extends BaseFullSreenPopWindow implements View.OnClickListener {
    private TextView tvGroup; //所属团队聊天群
    private TextView tvCancle; //取消
    private Context context; //上下文环境
    private ArticlesEntity news; //新闻实体
    private String mTo = null; //目的地组id

    public SharPopupWindow(Activity activity) {
        super(activity);
        context = activity;
        initListeners();

        // 绑定布局
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.pop_share, null);
        setContentView(contentView);
        tvGroup = (TextView) contentView.findViewById(R.id.tv_group);
        tvCancle = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvGroup.setOnClickListener(this);
        tvCancle.setOnClickListener(this);

        // The lookup starts as soon as the popup is built, so the group id can be ready before the
        // user taps.
        OtherHttpUtils.getTeamInService(teamListener, IMUtil.getInstance().getUid());
    }

    /**
     * 设置所要分享的新闻
     *
     * @param news 所要分享的新闻
     */
    public void setNews(ArticlesEntity news) {
        this.news = news;
    }

    @Override
    public void onClick(View v) {
        if (v == tvCancle) {
            dismiss();
        } else if (v == tvGroup) {
            // mTo stays null while either lookup has failed or not yet finished; each tap then
            // starts the chain again, so several taps can start several lookups.
            if (mTo == null) {
                OtherHttpUtils.getTeamInService(teamListener, IMUtil.getInstance().getUid());
            } else {
                // sendNewsMsg takes a list of recipients; here it holds just the one group id.
                List<String> to = new ArrayList<>();
                to.add(mTo);
                IMNewApi.getInstance().sendNewsMsg(onResponseListener, IMUtil.getInstance().getUid(), to, news);
                dismiss();
            }
        }
    }

    /**
     * Handles the team lookup and, on success, chains to the group id lookup.
     */
    HttpListener teamListener;

    HttpListener groupListener;

    /**
     * The constructor calls this after assigning context, so both listeners already exist when the
     * constructor starts the lookup.
     */
    private void initListeners() {
        teamListener = new HttpListener(context) {

        @Override
        public void OnSucess(String result, String retCode, String retMessage) {
            // A code other than SUCCESS, a null parse, or OnFail stops the chain silently, leaving
            // mTo null.
            if ("SUCCESS".equals(retCode)) {
                // 获取的数据
                TeamDetail teamDetail = JsonUtil.fromJson(result, new TypeReference<TeamDetail>() {
                });
                if (teamDetail != null) {
                    // teamId is turned into a String by concatenation for the request.
                    OtherHttpUtils.getUserTeamImGroupId(groupListener, teamDetail.teamId + "", IMUtil.getInstance().getUid());
                }
            }
        }

        @Override
        public void OnFail(String retCode, String retMessage) {
        }

        };

        groupListener = new HttpListener(context) {

        @Override
        public void OnSucess(String result, String retCode, String retMessage) {
            // A successful reply whose body is empty still counts as having no group.
            if ("SUCCESS".equals(retCode) && !TextUtils.isEmpty(result)) {
                mTo = result;
            } else {
                ToastUtil.show("您当前还没有聊天组");
            }
        }

        @Override
        public void OnFail(String retCode, String retMessage) {
            ToastUtil.show("服务器错误");
        }

        };
    }

    /**
     * Reports the send result: the reply is parsed as a BasePOJO, and either a success toast or
     * the server's message is shown.
     */
    OnResponseListener onResponseListener = new OnResponseListener() {

        @Override
        public void onResponse(Object response, String errorMsg, boolean isSuccessful) {
            BasePOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(), BasePOJO.class);
            if (pojo.isResultSuccess()) {
                ToastUtil.show("分享成功");
            } else {
                ToastUtil.show(pojo.getMessage());
            }
        }

        @Override
        public boolean isDisable() {
            return false;
        }

    };

}
