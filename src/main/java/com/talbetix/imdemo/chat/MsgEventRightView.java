/*
 * Renders a chat event card from a JSON message body and routes taps on that card to the matching
 * detail screen. setData reads the "msg" and "type" fields, sets the text, the small data-warning
 * label, an optional action label and an icon chosen by type. onClick parses the bound message's
 * content again and hands it to a private helper per type. Each helper pulls ids from the JSON and
 * opens a web page, an activity or an assessment screen, or asks the server how many staff the
 * user can book. setupView must run before setData and onClick, because both use the view fields
 * it looks up.
 */
package com.talbetix.imdemo.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.appoint.ApplyAppointActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.NoticePopup;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.record.HealthDetailActivity;
import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imdemo.view.RoundImageView;

import org.json.JSONObject;

/**
 * Binds one message at a time, and keeps no parsed state between setData and onClick, so a click
 * always reflects the message that is bound at that moment.
 */
public class MsgEventRightView extends MsgBaseView {

    /**
     * Values of the JSON "type" field: setData uses them to pick the icon and action label, and
     * onClick uses them to pick the destination, so a new type usually needs a case in both
     * switches.
     */
    public static final String TYPE_DATA_WARN = "testResultPage";//测量数据点进详情页面
    public static final String TYPE_CONTINUE_TEST = "continueTest";// 继续测量
    public static final String TYPE_ADJUST_VALUE = "adjustWarning";//调整指标
    public static final String TYPE_REVISIT_DOC = "tellVisitDoc";//复诊提醒
    public static final String TYPE_APPOINT_APPLY = "applyAppoint";//预约通知
    public static final String TYPE_APPOINT_AGREE = "appointAgree";//预约同意
    public static final String TYPE_APPOINT_REFUSE = "appointRefuse";//预约拒绝
    public static final String TYPE_APPOINT_CANCEL = "appointCancel";//预约取消
    public static final String TYPE_APPOINT_CHANGE = "appointChange";//预约变更
    public static final String TYPE_USER_CARE = "userCarePage";//指标管理
    public static final String TYPE_FLUP = "surveyPush";//随访推送
    public static final String TYPE_PRESCRIBLE = "recipePage";//用药建议
    public static final String TYPE_PRESCRIBLE_STOP = "stopRecipe";//停止用药
    public static final String TYPE_HEALTH_REPORT = "healthyReportDetPage";//健康报告
    public static final String TYPE_HEALTH_PLAN_SEND = "healthySubmit";//医生已发新健康计划
    public static final String TYPE_HEALTH_PLAN_CHANGE = "healthyAdjust";//健康计划变更通知
    public static final String TYPE_HEALTH_PLAN_END = "healthPlan";//健康计划执行情况通知
    public static final String TYPE_HEALTH_PLAN_STOP = "healthyStop";//健康计划停止通知
    public static final String TYPE_HEALTH_PLAN_SURE = "healthyExecute";//健康计划执行中通知
    public static final String TYPE_SERVICE_COMMENTS = "serviceComments";//评价服务
    public static final String TYPE_UPDATE_INHOSPITAL = "sendCompleateDocMsg";//完善住院资料
    public static final String TYPE_ASSESS_UPDATE = "assessmentReport";//结肠评估更新，跳转到结肠评估结果
    public static final String TYPE_ASSESS_SEND = "assessPush";//结肠评估推送，调转到结肠评估填写问卷
    /**
     * Visible only for TYPE_DATA_WARN cards; every other non-null type hides it again.
     */
    private TextView tvDataWarn;
    /**
     * tvGo is the action label under the message; its text and visibility depend on type and, for
     * assessment pushes, on status.
     */
    TextView tvMsg, tvGo;
    private RelativeLayout rlContent;
    ImageView ivCard;

    public MsgEventRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    int getLayoutId() {
        return R.layout.item_msg_event_right;
    }


    @Override
    public void setupView() {
        super.setupView();
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        ivCard = (ImageView) view.findViewById(R.id.iv_card);
        tvGo = (TextView) view.findViewById(R.id.tv_go);
        tvDataWarn = (TextView) view.findViewById(R.id.tv_dataWarn);
        rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
        // Assigns the inherited name, avatar and content view fields to this layout's views, with
        // the whole card container used as the content view.
        nickNameView = (TextView) view.findViewById(R.id.tv_name);
        avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
        contentView = rlContent;
        // Hidden until setData finds a type that has an action label.
        tvGo.setVisibility(GONE);
        // Only the card container is wired here; onClick compares the clicked view against
        // rlContent before it dispatches.
        rlContent.setOnClickListener(this);
    }


    @Override
    public void setData(MessageItem messageItem) {
        super.setData(messageItem);

        // Content is a JSON string, and each field is read from it by key; type is null-checked
        // before any type-dependent view is touched.
        String content = messageItem.getContent();

        String msg = JsonUtil.getString(content, "msg");
        tvMsg.setText(msg);
        String type = JsonUtil.getString(content, "type");
        // With no type, the warning label, action label and icon keep whatever state they already
        // had.
        if (type != null) {
            if (TYPE_DATA_WARN.equals(type)) {
                tvDataWarn.setVisibility(VISIBLE);
            } else {
                tvDataWarn.setVisibility(GONE);
            }
            // Checked in order and at most one branch runs; for example "tellVisitDoc" shows the
            // book-a-doctor label, and any type not listed hides the label.
            if (TYPE_SERVICE_COMMENTS.equals(type)) {
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("前往评价>>");
            } else if(TYPE_REVISIT_DOC.equals(type)) {
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("点此去约医生>>");
            } else if (TYPE_HEALTH_PLAN_SEND.equals(type)) {
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("请点击查看>>");
            } else if(TYPE_HEALTH_PLAN_CHANGE.equals(type)) {
                tvGo.setVisibility(GONE);
                tvGo.setText("点击查看审核>>");
            } else if (TYPE_ASSESS_UPDATE.equals(type)){
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("点击查看>>");
            } else if (TYPE_ASSESS_SEND.equals(type)){
                // For assessment pushes the label depends on assessCode and on the numeric status,
                // and a pair that is not matched below keeps the label's previous text.
                tvGo.setVisibility(VISIBLE);
                String assessCode = JsonUtil.getString(content,"assessCode");
                String status = JsonUtil.getString(content,"status");
                if(status != null && assessCode != null){
                    // Example: assessCode "JDXPG" with status "1" gives tt 1 and the
                    // awaiting-doctor-summary label, while "DCPG" with status "1" gives the
                    // filled-in, tap-to-view label.
                    int tt = Integer.valueOf(status);
                    if(assessCode.equals("JDXPG")){
                        if(tt == 0){
                            tvGo.setText("去填写>>");
                        }else if(tt == 1){
                            tvGo.setText("待医生总结");
                        }else if(tt == 4){
                            tvGo.setText("已完成评估");
                        }
                    }else if(assessCode.equals("DCPG")){
                        if(tt == 0){
                            tvGo.setText("待填写");
                        }else if(tt == 1){
                            tvGo.setText("已填写，点击查看>>");
                        }
                    }

                }else{
                    // When status or assessCode is missing, the to-be-filled label is shown.
                    tvGo.setText("待填写");
                }
            } else {
                tvGo.setVisibility(GONE);
            }
            // Picks the card icon by type; types without a case here, such as healthPlan or
            // healthyStop, leave the icon unchanged.
            switch(type){
                case TYPE_HEALTH_PLAN_SURE:
                case TYPE_HEALTH_PLAN_CHANGE:
                case TYPE_HEALTH_PLAN_SEND:
                    ivCard.setImageResource(R.drawable.icon_card_health_plan);
                    break;
                case TYPE_ASSESS_SEND:
                    ivCard.setImageResource(R.drawable.icon_card_assess);
                    break;
                case TYPE_ASSESS_UPDATE:
                    ivCard.setImageResource(R.drawable.icon_card_assess);
                    break;
                case TYPE_DATA_WARN:
                case TYPE_ADJUST_VALUE:
                case TYPE_CONTINUE_TEST:
                case TYPE_REVISIT_DOC:
                    ivCard.setImageResource(R.drawable.icon_card_warning);
                    break;
                // This literal equals TYPE_SERVICE_COMMENTS.
                case "serviceComments":
                    ivCard.setImageResource(R.drawable.icon_card_evaluate);
                    break;
                case TYPE_APPOINT_APPLY:
                case TYPE_APPOINT_CHANGE:
                case TYPE_APPOINT_CANCEL:
                case TYPE_APPOINT_REFUSE:
                case TYPE_APPOINT_AGREE:
                    ivCard.setImageResource(R.drawable.icon_card_appointment);
                    break;
                case TYPE_FLUP:
                    ivCard.setImageResource(R.drawable.icon_card_follow_up);
                    break;
                case TYPE_USER_CARE:
                    ivCard.setImageResource(R.drawable.icon_card_care);
                    break;
                case TYPE_PRESCRIBLE:
                case TYPE_PRESCRIBLE_STOP:
                    ivCard.setImageResource(R.drawable.icon_card_prescription);
                    break;
                case TYPE_HEALTH_REPORT:
                    ivCard.setImageResource(R.drawable.icon_card_report);
                    break;
                case TYPE_UPDATE_INHOSPITAL:
                    ivCard.setImageResource(R.drawable.icon_card_hospitalization_records);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, and then only taps on the card container with a non-null
        // type are dispatched; types with no case, such as applyAppoint, appointCancel or
        // userCarePage, do nothing.
        super.onClick(v);
        String content = messageItem.getContent();
        String type = JsonUtil.getString(content, "type");
        if (v == rlContent&&type != null) {
            switch (type) {
                case TYPE_DATA_WARN:
                    dataWarn(content);
                    break;
                case TYPE_APPOINT_AGREE:
                case TYPE_APPOINT_CHANGE:
                    dealAppoint(content);
                    break;
                case TYPE_REVISIT_DOC:
                    reVisitDoctor();
                    break;
                case TYPE_FLUP:
                    dealFlup(content);
                    break;
                case TYPE_PRESCRIBLE:
                case TYPE_PRESCRIBLE_STOP:
                    prescribeDetail(content);
                    break;
                case TYPE_HEALTH_REPORT:
                    // Example: healthyReportId "42" opens healthyReportUrl followed by
                    // "healthyReportId=42"; without an id nothing opens.
                    String healthyReportId = JsonUtil.getString(content, "healthyReportId");
                    if(healthyReportId != null){
                        String healthyReportUrl = ApiConfig.healthyReportUrl+"healthyReportId="+healthyReportId;
                        Navigator.openWebView(getContext(),healthyReportUrl,"健康报告详情");
                    }
                    break;
                case TYPE_HEALTH_PLAN_SEND:
                case TYPE_HEALTH_PLAN_CHANGE:
                case TYPE_HEALTH_PLAN_SURE:
                    healthPlanDetail(content);
                    break;
                case TYPE_SERVICE_COMMENTS:
                    serviceComments(content);
                    break;
                case TYPE_UPDATE_INHOSPITAL:
                    seeInHospitalData(content);
                    break;
                case TYPE_ASSESS_UPDATE:
                case TYPE_ASSESS_SEND:
                    aboutJDPG(content,type);
                    break;
            }
        }
    }

    /**
     * Both assessment types open the same screen but read their ids under different keys:
     * assessmentReport uses assessmentReportId and patientId, while assessPush uses recordId and
     * userId.
     */
    private void aboutJDPG(String content,String type) {
        if(type != null) {
            String assessCode = JsonUtil.getString(content,"assessCode");
            String status = JsonUtil.getString(content,"status");
            // Read under the key exactly as spelled here, so the sender's JSON must use the same
            // spelling.
            String surveyModuleName = JsonUtil.getString(content,"surveyMoudleName");
            // A missing status is passed on as "0".
            if(status == null)status = "0";
            switch (type) {
                case TYPE_ASSESS_UPDATE:
                    String reportId = JsonUtil.getString(content,"assessmentReportId");
                    String userId = JsonUtil.getString(content,"patientId");
                    Navigator.openAssessment(getContext(), reportId, surveyModuleName, userId, status,assessCode);
                    break;
                case TYPE_ASSESS_SEND:
                    reportId = JsonUtil.getString(content,"recordId");
                    userId = JsonUtil.getString(content,"userId");
                    Navigator.openAssessment(getContext(),reportId,surveyModuleName,userId,status,assessCode);
                    break;
            }
        }
    }

    private void seeInHospitalData(String content) {
        String docuRegID = JsonUtil.getString(content, "docuRegId");
        String storageId = JsonUtil.getString(content, "storageId");
        String visitOrgTitle = JsonUtil.getString(content, "visitOrgTitle");
        String docutype = JsonUtil.getString(content,"docuType");
        String userId = JsonUtil.getString(content,"userId");
        // All four values must be non-empty, or nothing opens; userId is read but not passed on.
        if(!TextUtils.isEmpty(docuRegID)&&!TextUtils.isEmpty(storageId)&&!TextUtils.isEmpty(visitOrgTitle)&&!TextUtils.isEmpty(docutype)){
            Intent intent = new Intent(getContext(), HealthDetailActivity.class);
            // These extra names, including the capitalised "docuRegID" and "storageID", are what
            // HealthDetailActivity receives, so they must stay in step with that activity rather
            // than with the JSON keys.
            intent.putExtra("docuType",docutype);
            intent.putExtra("docuRegID",docuRegID);
            intent.putExtra("storageID",storageId);
            intent.putExtra("visitOrgTitle",visitOrgTitle);
            getContext().startActivity(intent);
        }
    }

    private void dealAppoint(String content) {
        String appointId = JsonUtil.getString(content, "appointId");
        // A null or empty appointId opens nothing.
        if (!TextUtils.isEmpty(appointId)) {
            Navigator.openAppointDetail(getContext(), appointId);
        }
    }

    private void prescribeDetail(String content) {
        String userRecipeId = JsonUtil.getString(content, "userRecipeId");
        if (!TextUtils.isEmpty(userRecipeId)) {
            // The recipe id is appended directly to recipeDetailUrl with no parameter name.
            String url = ApiConfig.recipeDetailUrl+userRecipeId;
            Navigator.openWebView(getContext(), url, "用药建议详情");
        }
    }


    private void healthPlanDetail(String content) {
        String healthyPlanId = JsonUtil.getString(content, "healthyPlanId");
        // healthPlanName is used as the title of the web page.
        String textDataId = JsonUtil.getString(content, "healthPlanName");
        String userId = JsonUtil.getString(content, "userId");
        if (textDataId != null && healthyPlanId != null && userId!= null) {
            // Example: userId "7" and healthyPlanId "3" give healthPlanDetailUrl followed by
            // "id=7&healthyPlanId=3".
            String url = ApiConfig.healthPlanDetailUrl+"id="+userId+"&healthyPlanId="+healthyPlanId;
            Navigator.openWebView(getContext(), url, textDataId);
        }
    }


    private void dealFlup(String content) {
        // Runs only when AppConfig.clientType is 1; recordId and userId are appended as further
        // query parameters, each with a leading ampersand.
        if (1 == AppConfig.clientType) {
            String recordId = JsonUtil.getString(content, "recordId");
            String userId = JsonUtil.getString(content, "userId");
            if(userId != null && recordId != null){
                String url = ApiConfig.flupDetailUrl+"&recordId="+recordId+"&userId="+userId;
                Navigator.openWebView(getContext(),url,"详情");
            }
        }
    }

    private void dataWarn(String content) {
        // Runs only when AppConfig.clientType is 2; kpiCode and testDataId are required, while the
        // source code and source id are passed through even when null.
        if (2 == AppConfig.clientType) {
            String kpiCode = JsonUtil.getString(content, "kpiCode");
            String textDataId = JsonUtil.getString(content, "testDataId");
            String subKpiCode = JsonUtil.getString(content,"sourceKpiCode");
            String subDataId = JsonUtil.getString(content,"sourceTestDataId");
            if (kpiCode != null && textDataId != null)
                Navigator.openResultByTypeAndSub(getContext(), kpiCode, textDataId,subKpiCode,subDataId);
        }
    }

    /**
     * Runs only when clientType is 1. It asks the server for the user's appointable staff and
     * branches on the reply: totalcount above 0 opens the appointment form; otherwise hasAdded
     * above 0 opens the service list for classify "5"; otherwise a notice popup is shown. Example:
     * {"totalcount":0,"hasAdded":2} opens the service list.
     */
    private void reVisitDoctor() {
        if (1 == AppConfig.clientType) {
            UserInfo userInfo = UserInfoManager.getUserInfo();
            // The logged-in user's id is converted to a string and sent as the request's second
            // argument.
            HealthApi.getUserAppointStaffCount(new ResponseCallback(getContext()) {
                @Override
                public void OnSucess(String data, String code, String msg) {
                    // A reply whose code is not "SUCCESS" does nothing visible.
                    boolean success = "SUCCESS".equals(code);
                    try {
                        if (success) {
                            JSONObject jsonObject = new JSONObject(data);
                            int hasAdded = jsonObject.optInt("hasAdded", -1);
                            // Missing keys default to -1, so a reply with neither field falls
                            // through to the popup.
                            int totalCount = jsonObject.optInt("totalcount", -1);
                            if (totalCount > 0) {
                                Intent intent = new Intent(getContext(), ApplyAppointActivity.class);
                                getContext().startActivity(intent);
                            } else if (totalCount <= 0 && hasAdded > 0) {
                                Navigator.openServiceListByClassify(getContext(), "5");
                            } else if (totalCount <= 0 && hasAdded <= 0) {
                                // The cast requires this view to sit in an Activity context; the
                                // popup is centred over this card.
                                NoticePopup noticePopup = new NoticePopup((Activity) getContext(), "暂时无法预约，如需帮助，请联系您的健康顾问", "我知道了");
                                noticePopup.showAtLocation(MsgEventRightView.this, Gravity.CENTER, 0, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply body that cannot be parsed as JSON shows the load-failure toast
                        // instead of navigating.
                        ToastUtil.show(getContext().getString(R.string.data_load_fail));
                    }
                }

                @Override
                public void OnFail(String errorMsg, String code) {
                    // Network or server failures show the same load-failure toast.
                    ToastUtil.show(getContext().getString(R.string.data_load_fail));
                }
            }, userInfo.user.userId + "");
        }
    }

    private void serviceComments(String content) {
        if (1 == AppConfig.clientType) {
            // The userServiceId value is passed to the evaluation screen without a null check.
            String userId = JsonUtil.getString(content, "userServiceId");
            Navigator.openServiceEvaluate(getContext(), userId);
        }
    }
}
