/*
 * Shows a full-screen confirmation popup for a care record. It reads the record id and message
 * from a JSON string, shows the message, and asks the user to pick yes or no with two radio
 * buttons. The radio listener records the choice, and the OK button submits only once a choice
 * exists. submit sends the feedback for the current user and record. On a SUCCESS flag it opens a
 * web page for a yes answer, or a DoctorCareDetailPopup over the activity for a no answer.
 */
package com.lorletor.user.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;

public class DoctorCareConfirmPopup extends PopupWindow implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    private View contentView;
    private ImageView cancelButton;
    private Button okButton;
    private RadioButton yesButton;
    private RadioButton noButton;
    private RadioGroup radioGroup;
    private TextView contentText;
    private String params;
    private int recordId;
    private String msg;
    private int userId;
    private Activity activity;

    /**
     * hasChoice stays false until a radio button is checked; isYes has meaning only once hasChoice
     * is true.
     */
    private Boolean hasChoice = false;
    private Boolean isYes = false;



    public DoctorCareConfirmPopup(Activity activity,String params){

        super(activity);

        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_doctor_care,null);
        cancelButton = (ImageView)contentView.findViewById(R.id.iv_cancel);
        contentText = (TextView)contentView.findViewById(R.id.tv_content);
        radioGroup = (RadioGroup)contentView.findViewById(R.id.radioGroup);
        yesButton = (RadioButton)contentView.findViewById(R.id.rbt_yes);
        noButton = (RadioButton)contentView.findViewById(R.id.rbt_no);
        okButton = (Button)contentView.findViewById(R.id.btn_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        this.params = params;

        initWindow();
        bindData();

    }

    private void bindData(){

        // params must be JSON with recordId and msg fields, and UserInfoManager must already hold
        // a user, because getUserInfo().user is read without a check.
        recordId = JsonUtil.getInt(params,"recordId");
        msg = JsonUtil.getString(params,"msg");
        userId = UserInfoManager.getUserInfo().user.userId;
        contentText.setText(msg);

    }

    public void setContent(String content){
        contentText.setText(content);
    }

    private void initWindow(){
        setContentView(this.contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x88000000));

        // Each button gets its own Drawable from a separate getDrawable call. setCompoundDrawables
        // draws with the bounds exactly as given, so both are set to 50 by 50 first.
        Drawable yes_drawable = ContextCompat.getDrawable(activity, R.drawable.check_yes_no);
        Drawable no_drawable = ContextCompat.getDrawable(activity, R.drawable.check_yes_no);
        yes_drawable.setBounds( 0 , 0 , 50 , 50);
        no_drawable.setBounds(0,0,50,50);
        yesButton.setCompoundDrawables(yes_drawable,null,null,null);
        noButton.setCompoundDrawables(no_drawable,null,null,null);
    }

    @Override
    public void onClick(View view) {
        if(view == cancelButton){
            dismiss();
        }else if (view == okButton){
            // Without a choice the popup stays open and only shows a toast.
            if(hasChoice){
                submit();
                // The popup closes right after the request starts rather than in the callback, so
                // the callback works from the stored activity and content view. A failed request
                // only shows a toast.
                dismiss();
            }else {
                ToastUtil.show("");
            }

        }
    }

    private void submit(){
        HealthApi.feedBackPatientRounds(new ResponseCallback() {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                if (!"SUCCESS".equals(flag)) {
                    ToastUtil.show(desc);
                    return;
                }
                if (isYes){
                    // Example: recordId 12 and userId 7 append "&recordId=12&userId=7" to
                    // ApiConfig.CARE_RECORD_URL.
                    String url = ApiConfig.CARE_RECORD_URL + "&recordId=" + recordId + "&userId=" + userId;
                    Navigator.openWebView(contentView.getContext(),url,"");
                }else {
                    DoctorCareDetailPopup popup = new DoctorCareDetailPopup(activity);
                    popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,0,0);
                }

            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(msg);
            }
        },userId,recordId,isYes?1:2,0,null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Check events for any other id leave both flags unchanged.
        switch (checkedId){
            case R.id.rbt_yes:
                hasChoice = true;
                isYes = true;
                break;
            case R.id.rbt_no:
                hasChoice = true;
                isYes = false;
                break;
        }
    }
}
