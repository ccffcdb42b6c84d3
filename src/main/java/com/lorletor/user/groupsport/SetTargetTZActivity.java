/*
 * Walks through three steps on a single Rule picker: current height, current weight, then target
 * weight. onRuleChanged stores each picked value in the field for the current step, and onResume
 * redraws the head image, label, button text and picker for that step. btnNext moves forward and
 * ivBack moves back, both by changing step and calling onResume directly. The last step sends
 * height in metres, weight and target weight through HealthApi.addUserExerTZAim and leaves the
 * screen on success. A dialog appears when the target is above the current weight.
 */
package com.lorletor.user.groupsport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.groupsport.rule.Rule;

public class SetTargetTZActivity extends BaseActivity implements Rule.OnRuleChangedListener {

    @ViewId(R.id.tv_value)
    TextView tvValue;
    @ViewId(R.id.rule)
    Rule rule;
    @ViewId(R.id.iv_head)
    ImageView ivHead;
    @ViewId(R.id.tv_text)
    TextView tvText;
    @ViewId(R.id.btn_next)
    Button btnNext;
    @ViewId(R.id.iv_back)
    ImageView ivBack;
    /**
     * 0 is height, 1 is weight, any higher value is the target page; 3 is set only when the data
     * is sent.
     */
    int step = 0;
    float height;
    float weight;
    float targetWeight;
    AlertDialog confirmDialog;
    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_set_target_tz;
    }

    @Override
    protected void init() {
        // Starting picker setup; onResume sets the range and position again for each step.
        rule.setRange(200, 1);
        rule.setAccuracy(0.1f);
        rule.scrollToValue(50);

        rule.setOnRuleChangedListener(this);
        btnNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Built once and reused; the isShowing check in onRuleChanged keeps it from opening twice.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您已经到达理想体重，无需瘦身了！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Returns the picker to the current weight, which does not trigger the dialog
                // because the check uses a strict greater-than.
                rule.scrollToValue(weight);
                dialog.dismiss();
            }
        });
        confirmDialog = builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called both by the system and directly from onClick, so it must redraw the whole page
        // from step alone.
        if (step == 0) {
            ivHead.setImageResource(R.drawable.ic_one);
            tvText.setText("当前身高");
            btnNext.setText("下一步");
            rule.setRange(250, 1);
            // A height of 0 means none has been picked yet, so the picker starts at 160.
            if (height != 0)
                rule.scrollToValue(height);
            else
                rule.scrollToValue(160);
        } else if (step == 1) {
            ivHead.setImageResource(R.drawable.ic_two);
            tvText.setText("当前体重");
            btnNext.setText("下一步");
            rule.setRange(200, 1);
            if (weight != 0)
                rule.scrollToValue(weight);
            else
                rule.scrollToValue(50);
        } else {
            tvText.setText("设置理想体重");
            ivHead.setImageResource(R.drawable.ic_three);
            btnNext.setText("完成");
            rule.setRange(200, 1);
            // Starts the target at no more than the current weight: weight 72 starts at 50, and
            // weight 45 starts at 45.
            rule.scrollToValue(Math.min(50, weight));
        }
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == btnNext) {
            if (step == 0) {
                step = 1;
                onResume();
            } else if (step == 1) {
                step = 2;
                onResume();
            } else {
                step = 3;
                // Height is picked in centimetres and sent in metres: 172 becomes 1.72.
                HealthApi.addUserExerTZAim(new ResponseCallback() {
                    @Override
                    public void OnSucess(String data, String code, String msg) {
                        // On success the screen is left as if Back were pressed.
                        onBackPressed();
                    }

                    @Override
                    public void OnFail(String code, String msg) {
                        ToastUtil.show(msg);
                    }
                }, userId, (height / 100.0), weight, targetWeight);
            }
        } else if (v == ivBack) {
            if (step == 0) {
                onBackPressed();
            } else if (step == 1) {
                step = 0;
                // Clearing weight makes the weight step fall back to 50 kg on the way forward
                // again.
                weight = 0;
                onResume();
            } else {
                // Going back from the target page keeps weight, so the weight step shows the value
                // already picked.
                step = 1;onResume();
            }
        }
    }

    @Override
    public void onRuleChanged(float value) {
        if (step == 0) {
            tvValue.setText(value + "cm");
            height = value;
        } else if (step == 1) {
            tvValue.setText(value + "kg");
            weight = value;
        } else {
            tvValue.setText(value + "kg");
            targetWeight = value;
            // A target equal to the current weight is accepted; only a higher one opens the
            // dialog.
            if (targetWeight > weight && !confirmDialog.isShowing())
                confirmDialog.show();
        }
    }
}
