/*
 * Renders an incoming event message in the chat list as a card and handles taps on it. setData
 * reads the message's JSON content through JsonUtil for its text and "type", then sets the link
 * text, the warning label, the icon and, for roundsAsk, a yes/no row. onClick reads the same type
 * again and passes the tap to one of the private helpers, which pull ids from the JSON and open a
 * web page, an activity or a Navigator screen. Several helpers act only for a given
 * AppConfig.clientType. A yes/no answer goes to HealthApi; on success the new status is written
 * back into the stored message and the card is redrawn.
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
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.record.HealthDetailActivity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.talbetix.imdemo.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same view and its click listeners serve every event type, so each setData call has to reset
 * whatever an earlier message of another type changed.
 */
public class MsgEventLeftView extends MsgBaseView {

    /**消息类型*/
    public static final String TYPE_FLUP = "surveyPush";
    /**
     * Each value is compared with the "type" field using equals, so spelling and case must match
     * the incoming JSON exactly. TYPE_HEALTH_PLAN_END and TYPE_HEALTH_PLAN_STOP appear in neither
     * switch below, so those messages get no link, no icon change and no tap action.
     */
    public static final String TYPE_CONTINUE_TEST = "continueTest";
    public static final String TYPE_ADJUST_VALUE = "adjustWarning";
    public static final String TYPE_DATA_WARN = "testResultPage";
    public static final String TYPE_PRESCRIBLE = "recipePage";
    public static final String TYPE_APPOINT_CANCEL = "appointCancel";
    public static final String TYPE_APPOINT_CHANGE = "appointChange";
    public static final String TYPE_APPOINT_REFUSE = "appointRefuse";
    public static final String TYPE_APPOINT_AGREE = "appointAgree";
    public static final String TYPE_APPOINT_APPLY = "applyAppoint";
    public static final String TYPE_SERVICE_COMMENTS = "serviceComments";
    public static final String TYPE_PRESCRIBLE_STOP = "stopRecipe";
    public static final String TYPE_INQUIRY_SEND = "inquirySend";
    public static final String TYPE_REVISIT_DOC = "tellVisitDoc";
    public static final String TYPE_HEALTH_REPORT = "healthyReportDetPage";
    public static final String TYPE_HEALTH_PLAN_SEND = "healthySubmit";
    public static final String TYPE_HEALTH_PLAN_END = "healthPlan";
    public static final String TYPE_HEALTH_PLAN_CHANGE = "healthyAdjust";
    public static final String TYPE_HEALTH_PLAN_SURE = "healthyExecute";
    public static final String TYPE_HEALTH_PLAN_STOP = "healthyStop";
    public static final String TYPE_UPDATE_INHOSPITAL = "sendCompleateDocMsg";
    public static final String TYPE_ASSESS_SEND = "assessPush";  //健康评估发送
    public static final String TYPE_ASSESS_UPDATE = "assessmentReport";  //健康评估报告
    public static final String TYPE_USER_CARE = "userCarePage";


    /**
     * The three rounds-form types: push and filled open the form on tap, while ask shows the
     * yes/no row in place of the icon and link.
     */
    public static final String TYPE_ROUND_PUSH = "roundsPush";  // 查房表
    public static final String TYPE_ROUND_ASK = "roundsAsk";  // 查房表
    public static final String TYPE_ROUND_FILLED = "roundsFilled";  // 查房表


    /**
     * Body of the card; a tap here is what dispatches by message type in onClick.
     */
    private RelativeLayout rlContent;
    private TextView tvDataWarn;
    TextView tvMsg;
    TextView tvGo;
    ImageView ivCard;
    /**
     * Row holding the yes and no buttons, made visible only for roundsAsk.
     */
    RelativeLayout rlSelect;
    TextView tvNo;
    TextView tvYes;
    public MsgEventLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    int getLayoutId() {
        return R.layout.item_msg_event_left;
    }

    @Override
    public void setupView() {
        super.setupView();
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        ivCard = (ImageView) view.findViewById(R.id.iv_card);
        tvGo = (TextView) view.findViewById(R.id.tv_go);
        tvDataWarn = (TextView) view.findViewById(R.id.tv_dataWarn);
        rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
        tvYes = (TextView)view.findViewById(R.id.tv_yes);
        tvNo = (TextView)view.findViewById(R.id.tv_no);
        rlSelect = (RelativeLayout)view.findViewById(R.id.rl_select);
        // The base class's name and avatar fields are filled from this subclass's layout.
        nickNameView = (TextView) view.findViewById(R.id.tv_name);
        avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);

        contentView = rlContent;
        // The link starts hidden; setData shows it only for types that have one.
        tvGo.setVisibility(GONE);


        // All three views share this listener, and onClick tells them apart by comparing the view
        // reference.
        rlContent.setOnClickListener(this);
        tvYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);

        // The icon starts visible. Only roundsAsk hides it, and setData shows it again for every
        // other type.
        ivCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void setData(MessageItem item) {
        super.setData(item);
        String content = item.getContent();
        String tempStr = JsonUtil.getString(content, "msg");
        tvMsg.setText(tempStr);
        String type=JsonUtil.getString(content, "type");
        // A switch on a null String throws NullPointerException, so everything below, both
        // switches included, sits under this check. When "type" is missing, the row, icon, warning
        // label and link all keep what an earlier message left on this view.
        if(type!=null){
            // The yes/no row is hidden and the icon shown first, and only roundsAsk changes them
            // further down.
            rlSelect.setVisibility(GONE);
            ivCard.setVisibility(View.VISIBLE);
            // The extra warning label belongs only to testResultPage messages.
            if (TYPE_DATA_WARN.equals(type)) {
                tvDataWarn.setVisibility(VISIBLE);
            } else {
                tvDataWarn.setVisibility(GONE);
            }
            // Picks the link text per type; types with no branch here fall to the final else,
            // which hides the link.
            if(TYPE_SERVICE_COMMENTS.equals(type)){
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("前往评价>>");
            }else if (TYPE_REVISIT_DOC.equals(type)) {
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("点此去约医生>>");
            }else if(TYPE_HEALTH_PLAN_SEND.equals(type)){
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("请点击查看>>");
            }else if(TYPE_HEALTH_PLAN_CHANGE.equals(type)){
                // healthyAdjust is given text but the link stays hidden, so nothing shows for it.
                tvGo.setVisibility(GONE);
                tvGo.setText("点击查看审核>>");
            }else if(TYPE_ASSESS_UPDATE.equals(type)){
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("点击查看>>");
            }else if(TYPE_ASSESS_SEND.equals(type)){
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("");

                String isJdxpg=JsonUtil.getString(content,"assessCode");
                String completed=JsonUtil.getString(content, "status");// 0 发送 1 完成 4 结束
                // If either field is missing, the fallback text below is used. When both are
                // present, "status" must be an integer string, because Integer.valueOf throws
                // otherwise. A code other than JDXPG or DCPG, or a status with no branch (DCPG
                // with 4, for example), leaves the link text empty.
                if(completed!=null&&isJdxpg!=null){
                    // Example: assessCode JDXPG with status "4" ends at the completed-assessment
                    // text, and DCPG with "1" shows the filled, tap-to-view text.
                    int com=Integer.valueOf(completed);
                    if(isJdxpg.equals("JDXPG")){
                        if(com==0){
                            tvGo.setText("去填写>>");
                        }else if(com==1){
                            tvGo.setText("待医生总结");
                        }else if(com==4){
                            tvGo.setText("已完成评估");
                        }
                    }else if(isJdxpg.equals("DCPG")){
                        if(com==0){
                            tvGo.setText("待填写");

                        }else if(com==1){
                            tvGo.setText("已填写，点击查看>>");
                        }
                    }
                }else{
                    tvGo.setText("待填写");
                }

            }else if(TYPE_ROUND_PUSH.equals(type)){
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("去填写>>");
            }else if(TYPE_ROUND_FILLED.equals(type)){
                tvGo.setVisibility(VISIBLE);
                tvGo.setText("已填写，点击查看>>");
            }else if(TYPE_ROUND_ASK.equals(type)){
                tvGo.setVisibility(View.GONE);
                ivCard.setVisibility(GONE);
                rlSelect.setVisibility(VISIBLE);
                String selectStatus = JsonUtil.getString(content, "status");
                // 0：没有选择 1 2 是选择状态
                if("1".equals(selectStatus)){
                    tvNo.setSelected(true);
                    tvYes.setSelected(false);
                }else if("2".equals(selectStatus)){
                    tvNo.setSelected(false);
                    tvYes.setSelected(true);
                }else{
                    tvNo.setSelected(false);
                    tvYes.setSelected(false);
                }

            }else {
                tvGo.setVisibility(GONE);
            }


            // Maps the type to a number used only to choose the icon. These numbers are separate
            // from those in onClick; for example appointCancel is 8 here and 7 there. Types not
            // listed stay at -1.
            int tempType = -1;
            switch (type) {
                case TYPE_CONTINUE_TEST:
                    tempType = 3;
                    break;
                case TYPE_INQUIRY_SEND:
                    tempType = 11;
                    break;
                case TYPE_ADJUST_VALUE:
                    tempType = 2;
                    break;
                case TYPE_FLUP:
                    tempType = 10;
                    break;
                case TYPE_DATA_WARN:
                    tempType = 1;
                    break;
                case TYPE_PRESCRIBLE:
                    tempType = 13;
                    break;
                case TYPE_APPOINT_CANCEL:
                    tempType = 8;
                    break;
                case TYPE_APPOINT_CHANGE:
                    tempType = 9;
                    break;
                case TYPE_APPOINT_REFUSE:
                    tempType = 7;
                    break;
                case TYPE_APPOINT_AGREE:
                    tempType = 6;
                    break;
                case TYPE_APPOINT_APPLY:
                    tempType = 5;
                    break;
                case TYPE_SERVICE_COMMENTS:
                    tempType = 0;
                    break;
                case TYPE_PRESCRIBLE_STOP:
                    tempType = 14;
                    break;
                case TYPE_REVISIT_DOC:
                    tempType = 4;
                    break;
                case TYPE_HEALTH_REPORT:
                    tempType =15;
                    break;
                case TYPE_HEALTH_PLAN_SEND:
                    tempType =16;
                    break;
                case TYPE_HEALTH_PLAN_CHANGE:
                    tempType = 17;
                    break;
                case TYPE_HEALTH_PLAN_SURE:
                    tempType =18;
                    break;
                case TYPE_UPDATE_INHOSPITAL:
                    tempType = 19;
                    break;
                case TYPE_ASSESS_UPDATE:
                    tempType = 21;
                    break;
                case TYPE_ASSESS_SEND:  //健康评估
                    tempType = 20;
                    break;
                case TYPE_USER_CARE:
                    tempType = 12;
                    break;

                case TYPE_ROUND_PUSH:  //查房表
                    tempType = 23;
                    break;
                case TYPE_ROUND_ASK:
                    tempType = 22;
                    break;
                case TYPE_ROUND_FILLED:
                    tempType = 24;
                    break;
            }
            // A code of -1, or any code without a case, leaves the image untouched, so the icon
            // keeps the image from whatever message this view showed last.
            switch (tempType){
                case 0:
                    ivCard.setImageResource(R.drawable.icon_card_evaluate);
                    break;
                case 10:
                    ivCard.setImageResource(R.drawable.icon_card_inpuiry);
                    break;
                case 11:
                    ivCard.setImageResource(R.drawable.icon_card_follow_up);
                    break;
                case 14:
                case 13:
                    ivCard.setImageResource(R.drawable.icon_card_prescription);
                    break;
                // Codes 1 to 4 are testResultPage, adjustWarning, continueTest and tellVisitDoc,
                // all given the warning icon; 5 to 9 are the five appointment types.
                case 1:
                case 2:
                case 3:
                case 4:
                    ivCard.setImageResource(R.drawable.icon_card_warning);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    ivCard.setImageResource(R.drawable.icon_card_appointment);
                    break;
                case 12:
                    ivCard.setImageResource(R.drawable.icon_card_care);
                    break;
                case 15:
                    ivCard.setImageResource(R.drawable.icon_card_report);
                    break;
                case 16:
                case 17:
                case 18:
                    ivCard.setImageResource(R.drawable.icon_card_health_plan);
                    break;
                case 19:
                    ivCard.setImageResource(R.drawable.icon_card_hospitalization_records);
                    break;
                case 20:
                case 21:
                    ivCard.setImageResource(R.drawable.icon_card_assess);
                    break;
                case 22:
                case 23:
                case 24:
                    ivCard.setImageResource(R.drawable.icon_card_chafangbiao);
                    break;
            }
        }
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The type is read again from the bound message instead of being kept from setData, so the
        // tap always acts on the message shown now.
        String content = messageItem.getContent();
        String type=JsonUtil.getString(content, "type");

        // Only taps on the card body dispatch by type; the yes and no buttons are handled in the
        // branches further down.
        if (v == rlContent) {
            if(type!=null){
                // Second type-to-code mapping, used only for the tap action. Its numbers differ
                // from setData's: here appointCancel is 7, appointRefuse 6 and appointAgree 8, so
                // cancel and refuse reach the default and do nothing, while agree and change open
                // the appointment.
                int tempType = -1;
                switch (type) {
                    case TYPE_CONTINUE_TEST:
                        tempType = 3;
                        break;
                    case TYPE_INQUIRY_SEND:
                        tempType = 11;
                        break;
                    case TYPE_ADJUST_VALUE:
                        tempType = 2;
                        break;
                    case TYPE_FLUP:
                        tempType = 10;
                        break;
                    case TYPE_DATA_WARN:
                        tempType = 1;
                        break;
                    case TYPE_PRESCRIBLE:
                        tempType = 13;
                        break;
                    case TYPE_APPOINT_CANCEL:
                        tempType = 7;
                        break;
                    case TYPE_APPOINT_CHANGE:
                        tempType = 9;
                        break;
                    case TYPE_APPOINT_REFUSE:
                        tempType = 6;
                        break;
                    case TYPE_APPOINT_AGREE:
                        tempType = 8;
                        break;
                    case TYPE_APPOINT_APPLY:
                        tempType = 5;
                        break;
                    case TYPE_SERVICE_COMMENTS:
                        tempType = 0;
                        break;
                    case TYPE_PRESCRIBLE_STOP:
                        tempType = 14;
                        break;
                    case TYPE_REVISIT_DOC:
                        tempType = 4;
                        break;
                    case TYPE_HEALTH_REPORT:
                        tempType =15;
                        break;
                    case TYPE_HEALTH_PLAN_SEND:
                        tempType =17;
                        break;
                    case TYPE_HEALTH_PLAN_CHANGE:
                        tempType = 18;
                        break;
                    case TYPE_HEALTH_PLAN_SURE:
                        tempType =19;
                        break;
                    case TYPE_UPDATE_INHOSPITAL:
                        tempType = 16;
                        break;
                    case TYPE_ASSESS_UPDATE:
                        tempType = 20;
                        break;
                    case TYPE_ASSESS_SEND:  //健康评估
                        tempType = 21;
                        break;
                    case TYPE_USER_CARE:
                        tempType = 12;
                        break;

                    case TYPE_ROUND_PUSH:  //查房表
                        tempType = 22;
                        break;
                    case TYPE_ROUND_ASK:
                        tempType = 24;
                        break;
                    case TYPE_ROUND_FILLED:
                        tempType = 23;
                        break;
                }
                // Codes 2, 3, 5 and 12 (adjustWarning, continueTest, applyAppoint, userCarePage)
                // and -1 do nothing on tap.
                switch (tempType){
                    case 0:
                        serviceComments(content);
                        break;
                    case 1:
                        dataWarn(content);
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        reVisitDoctor();
                        break;
                    case 5:
                        break;
                    case 8:
                    case 9:
                      dealAppoint(content);
                        break;
                    case 10:
                    case 11:
                        dealFlup(content);
                    break;
                    case 12:
                        break;
                    case 13:
                    case 14:
                        prescribeDetail(content);
                        break;
                    case 15:
                        // The report page needs healthyReportId; without it the tap is ignored.
                        // The id is appended to the base URL without encoding.
                        String healthRpId=JsonUtil.getString(content,"healthyReportId");
                        if(healthRpId!=null){
                            String url = ApiConfig.HEALTH_REPORT_URL+"healthyReportId="+healthRpId;
                            Navigator.openWebView(getContext(), url, "健康报告详情");
                        }
                        break;
                    case 16:
                        seeInHospitalData(content);
                        break;
                    case 17:
                    case 18:
                    case 19:
                        healthPlanDetail(content);
                        break;
                    case 20:
                    case 21:
                        aboutJDPG( content, type);
                        break;
                    case 22:   //查房表
                    case 23:   //查房表
                        // roundsPush opens the form with isPatient "0" and roundsFilled with "1";
                        // recordId and userId are passed on even when absent.
                        String recordId=JsonUtil.getString(content, "recordId");
                        String isPatient;
                        if(type.equals(TYPE_ROUND_PUSH)){
                            isPatient="0";
                        }else {
                        isPatient="1";
                        }
                        String userId=JsonUtil.getString(content, "userId");
                        Navigator.openRoomAssessment(getContext(),recordId,isPatient,userId,null);
                        break;
                    case 24:
                        // roundsAsk taps on the card body reach selectRound with v set to
                        // rlContent.
                        selectRound( content, v);

                        break;
                    default:
                        break;
                }
            }
        }else if (v == tvYes) {
            // The answer can only be sent while status is 0, meaning nothing has been chosen yet.
            // A missing "status" counts as 0.
            int status=JsonUtil.getInt(content, "status");
            if(status==0){
                chaFang(true);
            }
        }else if (v == tvNo) {
            // Same rule as the yes button, with false sent as the answer.
            int status=JsonUtil.getInt(content, "status");
            if(status==0){
                chaFang(false);

            }
        }
    }


    // 提交查房表的是/否反馈
    private void chaFang(final boolean isYes){

        // The item is captured now because this view may be bound to another message by the time
        // the response arrives. The callback then updates the captured message and redraws only if
        // that message is still the one shown.
        final MessageItem item = messageItem;
        String userId=JsonUtil.getString(messageItem.getContent(), "userId");
        String recordId=JsonUtil.getString(messageItem.getContent(), "recordId");

        // userId and recordId must be integer strings. Integer.valueOf runs while the arguments
        // are built, so a missing or non-numeric value throws here and no request is sent. The
        // answer travels as 1 for yes and 2 for no.
        HealthApi.feedBackPatientRounds(new ResponseCallback() {
            @Override
            public void OnSucess(String result, String code, String message) {
                // Any code other than SUCCESS leaves the message unchanged and only shows the
                // server's message, so the buttons stay active for another try.
                if (!"SUCCESS".equals(code)) {
                    ToastUtil.show(message);
                    return;
                }
                // 答复记入这条消息, 是/否随之标出, 不再重复提交
                try {
                    JSONObject json = new JSONObject(item.getContent());
                    // A non-zero status is what blocks later yes/no taps, since both button
                    // handlers send only while status reads 0.
                    json.put("status", isYes ? 1 : 2);
                    item.setContent(json.toString());
                    // The updated content is handed to MessageDao.saveMessage so the stored copy
                    // carries the new status, not just this item.
                    MessageDao.getInstance().saveMessage(item);
                    if (item == messageItem) {
                        setData(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String code, String message) {
                ToastUtil.show(message);
            }
        },Integer.valueOf(userId),Integer.valueOf( recordId),isYes?1:2,0,null);
    }


    /**
     * Runs for a tap on the body of a roundsAsk card and returns at once unless the status field
     * is exactly the string "0".
     */
    private void selectRound(String content, View v) {
        String selectStatus = JsonUtil.getString(content, "status");
        if (!TextUtils.equals(selectStatus, "0")){
            return;
        }
        if (v == tvYes) {
        } else if (v == tvNo) {
        }
    }

    /**
     * Opens the assessment screen for assessmentReport and assessPush messages. The status
     * defaults to "0" when absent, and assessCode and the template name are passed as read, null
     * included. assessmentReport sends its assessmentReportId and patientId; assessPush sends its
     * recordId as the report id and its userId in the slot where the other type sends patientId.
     */
    private void aboutJDPG(String content,String type) {

        if(type!=null){
            String isJdxpg=JsonUtil.getString(content,"assessCode");
            String completed=JsonUtil.getString(content, "status");// 0:待填写 1 完成 4:结束
            String surveyMoudleName=JsonUtil.getString(content, "surveyMoudleName");// 评估模板名称


            String reportId;
            if(completed==null){
               completed="0";
            }

            // Only those two types reach this method from onClick; any other type would open
            // nothing.
            switch (type){
                case TYPE_ASSESS_UPDATE:
                    reportId=JsonUtil.getString(content,"assessmentReportId");
                    String patientId=JsonUtil.getString(content,"patientId");
                    Navigator.openAssessment(getContext(), reportId, surveyMoudleName,patientId, completed,isJdxpg);
                    break;
                case TYPE_ASSESS_SEND:  //健康评估

                    reportId=JsonUtil.getString(content,"recordId");
                    String recordId=JsonUtil.getString(content,"userId");
                    Navigator.openAssessment(getContext(), reportId, surveyMoudleName, recordId, completed,isJdxpg);
                    break;
            }
        }
    }
    /**
     * Opens the document detail activity only when docuRegId, storageId, visitOrgTitle and
     * docuType are all non-empty; otherwise the tap does nothing.
     */
    private void seeInHospitalData(String content) {
        String docuRegId=JsonUtil.getString(content,"docuRegId");
        String storageId=JsonUtil.getString(content,"storageId");
        String visitOrgTitle=JsonUtil.getString(content,"visitOrgTitle");
        String docuType=JsonUtil.getString(content,"docuType");
        JsonUtil.getString(content,"userId");
        if(!TextUtils.isEmpty(docuRegId) && !TextUtils.isEmpty(storageId)&& !TextUtils.isEmpty(visitOrgTitle)&& !TextUtils.isEmpty(docuType)){
            Intent intent=new Intent(getContext(), HealthDetailActivity.class);
            intent.putExtra("docuType",docuType);
            // The extra keys are spelled docuRegID and storageID, with a capital ID, and the
            // receiving activity has to read them by those exact names.
            intent.putExtra("docuRegID",docuRegId);
            intent.putExtra("storageID",storageId);
            intent.putExtra("visitOrgTitle",visitOrgTitle);
            getContext().startActivity(intent);
        }
    }


    /**
     * Used for appointAgree and appointChange; an empty or missing appointId leaves the tap with
     * no effect.
     */
    private void dealAppoint(String content) {
        String id=JsonUtil.getString(content, "appointId");
        if(!TextUtils.isEmpty(id)){
            Navigator.openAppointDetail(getContext(),id);
        }
    }

    /**
     * Used for recipePage and stopRecipe. The id is appended directly to RECIPE_DETAIL_URL, with
     * no key or separator added here.
     */
    private void prescribeDetail(String content) {
        String userRecipeId=JsonUtil.getString(content, "userRecipeId");
        if(!TextUtils.isEmpty(userRecipeId)){
            String url = ApiConfig.RECIPE_DETAIL_URL+userRecipeId;
            Navigator.openWebView(getContext(), url, "建议详情");
        }
    }
    /**
     * Needs healthyPlanId, healthPlanName and userId; only null is checked, so an empty string
     * still builds the URL. The plan name also serves as the page title. Example: userId 12 and
     * plan 7 give the query part id=12&healthyPlanId=7.
     */
    private void healthPlanDetail(String content) {
        String planId=JsonUtil.getString(content,"healthyPlanId");
        String planName=JsonUtil.getString(content,"healthPlanName");
        String userId=JsonUtil.getString(content,"userId");
        if(planName!=null&&planId!=null&&userId!=null){
            String url=ApiConfig.HEALTH_PLAN_URL+"id="+userId+"&healthyPlanId="+planId;
            Navigator.openWebView(getContext(),url,planName);
        }


    }
    /**
     * Used for surveyPush and inquirySend, and only when AppConfig.clientType is 1. The query adds
     * recordId, userId and the sender's login name as toImGroupId, none of them URL-encoded; a
     * missing recordId or userId means no page opens.
     */
    private void dealFlup(String content) {
        if (1 == AppConfig.clientType) {
            String recordId=JsonUtil.getString(content, "recordId");
            String userId=JsonUtil.getString(content, "userId");
            if (userId!=null&&recordId!=null) {
                String url = ApiConfig.SURVEY_DETAIL_URL+"&recordId="+recordId+"&userId="+userId+"&toImGroupId="+messageItem.getFromLoginName();
                Navigator.openWebView(getContext(), url, "详情");
            }
        }
    }

    /**
     * Used for testResultPage, and only when clientType is 2. kpiCode and testDataId are required,
     * while the source code and source id are passed on even when null.
     */
    private void dataWarn(String content) {
        if (2 == AppConfig.clientType) {
            String kpiCode = JsonUtil.getString(content, "kpiCode");
            String testDataId = JsonUtil.getString(content, "testDataId");
            String sourceTestDataId = JsonUtil.getString(content, "sourceTestDataId");
            String sourceKpiCode = JsonUtil.getString(content, "sourceKpiCode");
            if (kpiCode != null&& testDataId!=null) {
                Navigator.openResultByTypeAndSub(getContext(), kpiCode, testDataId, sourceKpiCode, sourceTestDataId);
            }
        }
    }


    /**
     * Used for tellVisitDoc when clientType is 1. It asks the server for the user's appointment
     * staff count and picks one of three outcomes from the reply.
     */
    private void reVisitDoctor() {
        if (1 == AppConfig.clientType) {

            UserInfo info = UserInfoManager.getUserInfo();
            HealthApi.getUserAppointStaffCount(new ResponseCallback(getContext()) {
                @Override
                public void OnSucess(String result, String code, String message) {
                    // A reply whose code is not SUCCESS is dropped without any message.
                    boolean isSuccess = "SUCCESS".equals(code);
                    try {
                        if (isSuccess) {
                            JSONObject json = new JSONObject(result);
                            // Both fields default to -1 when missing, so a reply with neither
                            // field lands in the last branch and shows the notice popup.
                            int hasAdded = json.optInt("hasAdded", -1);
                            int totalCount = json.optInt("totalcount", -1);
                            // A totalcount above zero opens the apply screen directly; otherwise
                            // hasAdded decides. Example: totalcount 0 and hasAdded 2 open the
                            // service list with classify "5".
                            if (totalCount > 0) {
                                Intent intent = new Intent(getContext(), ApplyAppointActivity.class);
                                getContext().startActivity(intent);
                            } else if (totalCount <= 0 && hasAdded > 0) {
                                Navigator.openServiceListByClassify(getContext(), "5");
                            } else if (totalCount <= 0 && hasAdded <= 0) {
                                // The popup needs the view's context to be an Activity; if it is
                                // not, the cast throws and the catch below turns that into the
                                // load-failure toast.
                                com.lorletor.user.helper.NoticePopup popup = new com.lorletor.user.helper.NoticePopup((Activity) getContext(), "暂时无法预约，如需帮助，请联系您的健康顾问", "我知道了");
                                popup.showAtLocation(MsgEventLeftView.this, Gravity.CENTER, 0, 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtil.show(getContext().getString(R.string.data_load_fail));
                    }
                }
                @Override
                public void OnFail(String code, String message) {
                    ToastUtil.show(getContext().getString(R.string.data_load_fail));
                }
            },info.user.userId + "");
        }
    }

    /**
     * Used for serviceComments when clientType is 1; userServiceId is passed to the evaluate
     * screen as read, even if it is missing.
     */
    private void serviceComments(String content) {
        if (1 == AppConfig.clientType) {
            String id=JsonUtil.getString(content, "userServiceId");
            Navigator.openServiceEvaluate(getContext(),id);
        }
    }
}
