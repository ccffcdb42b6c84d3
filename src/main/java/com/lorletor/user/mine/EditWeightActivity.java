/*
 * Lets the user choose a weight with one decimal digit on two wheels, a whole part from 1 to 300
 * and tenths from .0 to .9, and saves it as text. init splits the stored weight into integerPart
 * and decimalPart, and the wheel listeners rebuild weightText from both. saveWeight sends
 * weightText; on a "SUCCESS" code the cached user and the "weight" result extra receive that same
 * text.
 */
package com.lorletor.user.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑体重
 */
public class EditWeightActivity extends BaseActivity {
    @ViewId(R.id.tv_save)
    private TextView tv_save;
    @ViewId(R.id.tv_weight)
    private TextView tv_weight;

    private WheelView integerWheel;
    private WheelView decimalWheel;
    private TextView wheelLabel;
    private int integerPart;
    private int decimalPart;
    private List<String> integerItems = new ArrayList<String>();
    private List<String> decimalItems = new ArrayList<String>();
    /**
     * Once init has run, this holds integerPart + "." + decimalPart; it is the exact string sent
     * to the server and stored in userInfo.
     */
    private String weightText;
    @ViewId(R.id.ll_wheel)
    private LinearLayout ll_wheel;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_edit_weight;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("");
        // The result starts as cancelled, so leaving without a successful save leaves the caller's
        // weight text as it was.
        setResult(Activity.RESULT_CANCELED);
        // With no stored weight, the default is 50.0.
        if (TextUtils.isEmpty(userInfo.user.userWeight)) {
            integerPart = 50;
            decimalPart = 0;
        } else {
            weightText = userInfo.user.userWeight;
            // A value with a point is split there: "62.5" gives 62 and 5, and a fraction starting
            // with "0", such as "62.05", gives 0. Without a point, as in "62", the whole value is
            // parsed and the fraction is 0. An unparsable whole part falls back to 50.
            if (weightText.contains(".")) {
                try {
                    integerPart = Integer.parseInt(weightText.split("\\.")[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    integerPart = 50;
                }

                try {
                    decimalPart = weightText.split("\\.")[1].startsWith("0") ? 0 : Integer.parseInt(weightText.split("\\.")[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    decimalPart = 0;
                }
            } else {
                try {
                    integerPart = Integer.parseInt(weightText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    integerPart = 50;
                }
                decimalPart = 0;
            }
        }
        // Rebuilt from the parsed parts, so the label and any later save use this form; for
        // example, a stored "62" is shown as "62.0".
        weightText = integerPart + "." + decimalPart;
        tv_weight.setText(weightText);

        setupWheels();

        tv_save.setOnClickListener(this);
    }

    private void setupWheels() {
        ll_wheel.removeAllViews();

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        integerWheel = new WheelView(thisContext, 18);
        integerWheel.setLayoutParams(params);
        decimalWheel = new WheelView(thisContext, 18);
        decimalWheel.setLayoutParams(params);

        // Whole-part items are "1" to "300", so value n sits at position n - 1; tenths items ".0"
        // to ".9" sit at positions equal to their digit. This is why the selections below use
        // integerPart - 1 and decimalPart.
        for (int i = 1; i < 301; i++) {
            integerItems.add("" + i);
        }

        for (int i = 0; i < 10; i++) {
            decimalItems.add("." + i);
        }

        integerWheel.setOffset(2);
        integerWheel.setItems(integerItems);
        integerWheel.setSeletion(integerPart - 1);
        integerWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onWheelChanged(int index, String str) {
                // Unlike the height wheel, these listeners turn the reported index into the value,
                // subtracting 1 here and 2 for tenths, so both depend on how WheelView numbers
                // positions with the offset of 2.
                integerPart = index - 1;
                weightText = integerPart + "." + decimalPart;
                tv_weight.setText(weightText);

            }
        });

        decimalWheel.setOffset(2);
        decimalWheel.setItems(decimalItems);
        decimalWheel.setSeletion(decimalPart);
        decimalWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onWheelChanged(int index, String str) {
                decimalPart = index - 2;
                weightText = integerPart + "." + decimalPart;
                tv_weight.setText(weightText);
            }
        });

        wheelLabel = new TextView(thisContext);
        wheelLabel.setTextColor(getResources().getColor(R.color.gray_8f));
        wheelLabel.setTextSize(16);
        wheelLabel.setText("");
        wheelLabel.setPadding(AppUtils.dpToPx(10), 0, 0, 0);

        wheelLabel.setLayoutParams(params);
        wheelLabel.setGravity(Gravity.CENTER_VERTICAL);


        ll_wheel.addView(integerWheel);
        ll_wheel.addView(decimalWheel);
        ll_wheel.addView(wheelLabel);

    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {

    }

    private void saveWeight() {

        ResponseCallback responseCallback = new ResponseCallback(thisContext) {

            @Override
            public void OnSucess(String body, String code, String msg) {
                if (!"SUCCESS".equals(code)) {
                    ToastUtil.show(msg);
                } else {
                    // The saved weight is the same text that was sent, such as "62.5", and it is
                    // returned unchanged as the "weight" extra.
                    userInfo.user.userWeight = weightText;
                    UserInfoManager.setUserInfo(userInfo);
                    ToastUtil.show("");
                    Intent intent = new Intent();
                    intent.putExtra("weight", userInfo.user.userWeight );
                    setResult(Activity.RESULT_OK, intent);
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
        // weightText goes to the server as is, with one digit after the point.
        params.put("weight", weightText);
        UserRequests.updateUserInfo(responseCallback, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveWeight();
                break;
            default:
                break;
        }
    }


}
