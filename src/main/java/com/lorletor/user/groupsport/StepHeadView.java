/*
 * Header view that fills in today's step count, rank and like count for the signed-in user from a
 * list of UserStep entries. setData finds that user's entry and also keeps its userExerciseId.
 * Tapping either step text opens the step record, and tapping the like count opens the praise list
 * for the saved userExerciseId, so setData has to find the user first for that id to be set.
 */
package com.lorletor.user.groupsport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoFileStore;
import com.lorletor.user.groupsport.bean.UserStep;

import java.util.List;

public class StepHeadView extends FrameLayout implements View.OnClickListener {

    private TextView stepView;//步数记录
    private TextView todayPraiseView;//点赞
    private TextView todayStepView;//当天步数
    private TextView todayRangeView;//今日排名

    /**
     * Stays null until setData finds the signed-in user in the list.
     */
    private String userExerciseId;


    public StepHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_step_head, this);
        todayStepView = (TextView)findViewById(R.id.tv_today_step);
        todayPraiseView = (TextView) findViewById(R.id.tv_today_praise);
        todayRangeView = (TextView) findViewById(R.id.tv_today_range);
        stepView = (TextView)findViewById(R.id.tv_step);
        todayPraiseView.setOnClickListener(this);
        todayStepView.setOnClickListener(this);
        stepView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both step texts fall through to the same step record screen.
            case R.id.tv_today_step : // 点击今日步数
            case R.id.tv_step: //步数记录
                Navigator.openStepRecord(getContext());
                break;
            case R.id.tv_today_praise: //点赞
                Navigator.openStepPraise(getContext(),userExerciseId);
                break;
            default:
                break;
        }
    }

    public void setData(List<UserStep> userSteps) {
        if (userSteps != null){
            // The signed-in user's id is loaded from the stored user info on every call.
            int selfId = UserInfoFileStore.loadUserInfo(getContext()).user.userId;
            for (int i = 0; i < userSteps.size(); i++) {
                UserStep step = userSteps.get(i);
                // Compares both ids as strings, so they match whatever their numeric types are.
                if (TextUtils.equals(""+step.userId,""+selfId)){
                    todayStepView.setText(step.stepCount+"");
                    // Rank is the list position plus one, so the list order sets the rank: the
                    // third entry shows 第3名.
                    todayRangeView.setText("当前排名第"+(i+1)+"名");
                    todayPraiseView.setText("点赞"+step.favourCount);
                    userExerciseId = step.userExerciseId;
                    // Stops at the first match; if the user is not in the list, all views keep
                    // their earlier text.
                    break;
                }
            }
        }

    }
}
