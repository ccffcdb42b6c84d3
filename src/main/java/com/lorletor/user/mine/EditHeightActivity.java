/*
 * Lets the user pick a height in whole centimetres, 1 to 250, on a wheel, and saves it to the
 * server in metres. init converts the stored metres to centimetres and positions the wheel, and
 * the wheel listener keeps height and the label in step. saveHeight sends the value; on a
 * "SUCCESS" code it updates the cached user and returns the centimetre value to the caller as the
 * "height" extra.
 */
package com.lorletor.user.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.record.view.WheelView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑身高
 */
public class EditHeightActivity extends BaseActivity {

    @ViewId(R.id.tv_save)

    private TextView tv_save;// 保存按钮
    @ViewId(R.id.tv_height)
    private TextView tv_height;

    private int height;

    private WheelView heightWheel;
    private List<String> heightItems = new ArrayList<String>();
    private TextView wheelLabel;
    @ViewId(R.id.ll_wheel)
    private LinearLayout ll_wheel;


    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_edit_height;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("");
        // The result defaults to cancelled so that backing out leaves the caller's height text
        // unchanged; only a successful save replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        // Stored metres become centimetres, for example "1.75" gives 175; a missing, empty or
        // unparsable value falls back to 170.
        if (userInfo.user.userHeight == null || "".equals(userInfo.user.userHeight)) {
            height = 170;
        } else {
            try {
                BigDecimal b = new BigDecimal(userInfo.user.userHeight);

                height = (int) b.multiply(new BigDecimal("100")).doubleValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                height = 170;
            }
        }
        tv_height.setText("" + height);

        setupWheel();

        tv_save.setOnClickListener(this);

    }

    private void setupWheel() {
        ll_wheel.removeAllViews();

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        heightWheel = new WheelView(thisContext, 18);
        heightWheel.setLayoutParams(params);

        // Items are "1" to "250", so a height h sits at list position h - 1; for example, 170 is
        // at position 169, which is what setSeletion receives.
        for (int i = 1; i < 251; i++) {
            heightItems.add("" + i);
        }

        heightWheel.setOffset(2);
        heightWheel.setItems(heightItems);
        heightWheel.setSeletion(height - 1);
        heightWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onWheelChanged(int index, String str) {
                // The chosen height is parsed from the item text itself, so it does not depend on
                // how the wheel numbers its positions.
                height = Integer.parseInt(str);
                tv_height.setText(str);
            }
        });

        wheelLabel = new TextView(thisContext);
        wheelLabel.setTextColor(getResources().getColor(R.color.gray_8f));
        wheelLabel.setTextSize(16);
        wheelLabel.setText("");
        wheelLabel.setPadding(AppUtils.dpToPx(10), 0, 0, 0);
        wheelLabel.setLayoutParams(params);
        wheelLabel.setGravity(Gravity.CENTER_VERTICAL);


        ll_wheel.addView(heightWheel);
        ll_wheel.addView(wheelLabel);

    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {

    }

    private void saveHeight() {

        ResponseCallback responseCallback = new ResponseCallback(thisContext) {

            @Override
            public void OnSucess(String body, String code, String msg) {
                if (!"SUCCESS".equals(code)) {
                    ToastUtil.show(msg);
                } else {
                    // Centimetres go back to metres by dividing by 100.0, so 175 becomes "1.75";
                    // the request below sends the same string as "height".
                    userInfo.user.userHeight = height / 100.0 + "";
                    UserInfoManager.setUserInfo(userInfo);
                    ToastUtil.show("");
                    Intent intent = new Intent();
                    // The caller receives whole centimetres ("175"), not the metre string stored
                    // in userInfo.
                    intent.putExtra("height", height + "");
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }

            @Override
            public void OnFail(String body, String code) {
                ToastUtil.show("");
            }
        };

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("height", (height / 100.0) + "");
        UserRequests.updateUserInfo(responseCallback, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveHeight();
                break;
            default:
                break;
        }
    }


}
