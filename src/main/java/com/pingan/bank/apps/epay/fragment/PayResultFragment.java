/*
 * Shows the outcome of a payment held in a PayResult passed through the fragment arguments, and
 * returns that outcome to the host activity. onCreate reads the PayResult and requires it.
 * onCreateView builds the whole layout in code: a status icon, a status line, a failure reason and
 * a centred button row. onActivityCreated then gives the buttons their backgrounds from drawables
 * declared in the BaseFragment hierarchy. Status "01" selects the success icon and, when the
 * confirm button is tapped, sends copied result data back with the activity result; any other
 * status selects the failure icon and a plain result code.
 */
package com.pingan.bank.apps.epay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.bank.apps.epay.BundleHandler;
import com.pingan.bank.apps.epay.model.PayResult;
import com.pingan.bank.apps.epay.model.PayResultData;
import com.pingan.bank.apps.epay.util.DensityUtil;
import com.pingan.bank.apps.epay.util.TextViewStyler;
import com.pingan.bank.libs.net.PAVolley;
import com.pingan.bank.libs.volley.VolleyLog;

import java.io.IOException;
import java.io.InputStream;

public class PayResultFragment extends BaseFragment {

    /**
     * Captured in onCreate and read only there.
     */
    private Bundle bundleArgs;
    /**
     * Set once in onCreate and read by onCreateView and the confirm click handler; onCreate throws
     * rather than leave it null.
     */
    private PayResult payResult;
    /**
     * Both buttons are created in onCreateView and styled later in onActivityCreated, so they are
     * kept as fields instead of locals.
     */
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Shared by every newInstance call, so all callers receive the same fragment object.
     */
    private static PayResultFragment instance;

    private PayResultFragment() {
    }

    /**
     * Creates the shared instance on first use and replaces its arguments when args is non-null. A
     * null args keeps whatever arguments the instance already had, so onCreate may read a
     * PayResult supplied by an earlier call.
     */
    public static PayResultFragment newInstance(Bundle args) {
        if (instance == null) {
            instance = new PayResultFragment();
        }

        if (args != null) {
            instance.setArguments(args);
        }

        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement BundleHandler or this cast throws ClassCastException;
        // the handler is stored before super.onAttach runs.
        epayHelper = (BundleHandler) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundleArgs = getArguments();

        // Precondition: the arguments must carry a PayResult under "pay_result_data". Null
        // arguments, a missing key or a null value all end in the exception below, so the view
        // code can use payResult without null checks.
        if (bundleArgs != null && bundleArgs.containsKey("pay_result_data")) {
            payResult = (PayResult) bundleArgs.getSerializable("pay_result_data");
        }

        if (payResult == null) {
            throw new IllegalArgumentException("PayResult is NULL!!!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = new LinearLayout(getActivity());

        // Vertical column holding the icon, status, reason and button row; it is the only child of
        // rootView.
        final LinearLayout layoutResult = new LinearLayout(getActivity());
        layoutResult.setOrientation(LinearLayout.VERTICAL);
        // This one params object (full width, wrapped height) is also passed when adding the
        // status and reason views below.
        android.widget.LinearLayout.LayoutParams layoutResultParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutResult.setLayoutParams(layoutResultParams);

        // LinearLayout for Pay Result
        final ImageView iconView = new ImageView(getActivity());
        iconView.setScaleType(ScaleType.FIT_CENTER);
        iconView.setAdjustViewBounds(true);
        // Declared outside the try so finally can close whichever asset was opened; the assignment
        // inside each createFromStream call records the stream.
        InputStream iconStream = null;
        try {
            // Only status "01" counts as success here; every other value, including null, gets the
            // failure icon.
            if ("01".equalsIgnoreCase(payResult.getStatus())) {
                iconView.setImageDrawable(Drawable.createFromStream(iconStream = getResources()
                        .getAssets().open(
                                "images/icon_result_suc.png"),
                        "src"));
            } else {
                iconView.setImageDrawable(Drawable.createFromStream(iconStream = getResources()
                        .getAssets()
                        .open("images/icon_result_failed.png"),
                        "src"));
            }
            // Added inside the try, so if either asset fails to open, the IOException skips this
            // line and the column starts with the status text and no icon. The icon is 50 dp tall,
            // converted to pixels for the current screen.
            layoutResult.addView(iconView, new android.view.ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(getActivity(), 50.0F)));
        } catch (IOException e) {
            // Ignore it.
        } finally {
            if (iconStream != null) {
                try {
                    iconStream.close();
                } catch (IOException e) {
                    // Ignore it.
                }
            }
        }

        final TextView statusView = new TextView(getActivity());

        statusView.setText("交易状态: " + payResult.getStatusText());

        TextViewStyler.applyTextStyle(statusView, 16);

        statusView.setEllipsize(TextUtils.TruncateAt.END);

        // Tapping toggles between a single line and the full text.
        statusView.setSingleLine(true);

        statusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works from the current line count: when collapsed the count is 1, so single-line
                // mode is switched off and the text wraps. When expanded over several lines the
                // count is above 1, so single-line mode returns. Text that fits on one line stays
                // as it is.
                statusView.setSingleLine(statusView.getLineCount() > 1);
            }
        });

        statusView.setGravity(Gravity.CENTER);

        layoutResult.addView(statusView, layoutResultParams);

        final TextView reasonView = new TextView(getActivity());

        // The reason line is shown only for status "02"; "01" and any other value hide it with
        // GONE, which also removes its space from the column.
        if ("02".equalsIgnoreCase(payResult.getStatus())) {
            reasonView.setVisibility(View.VISIBLE);
        } else {
            reasonView.setVisibility(View.GONE);
        }

        // The text is set even when the view is hidden; phone numbers in the message become
        // tappable through the PHONE_NUMBERS auto-link mask.
        reasonView.setText("失败原因: " + payResult.getMsg());
        reasonView.setAutoLinkMask(Linkify.PHONE_NUMBERS);

        TextViewStyler.applyTextStyle(reasonView, 16);
        reasonView.setGravity(Gravity.CENTER);

        layoutResult.addView(reasonView, layoutResultParams);

        // Built but not added to the layout.
        final TextView contactView = new TextView(getActivity());

        contactView.setText("如有其他疑问请拨打示例网客服电话 4000-000-000咨询。");
        contactView.setAutoLinkMask(Linkify.PHONE_NUMBERS);

        TextViewStyler.applyTextStyle(contactView, 16);
        contactView.setGravity(Gravity.CENTER);

        // LinearLayout for buttons
        LinearLayout btnLayout = new LinearLayout(getActivity());
        btnLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);

        confirmButton = new Button(getActivity());
        confirmButton.setText("完成");
        confirmButton.setTextColor(Color.parseColor("#FFFFFF"));
        confirmButton.setGravity(Gravity.CENTER);

        // Width 0 with weight 1 lets the row divide its width by weight; both buttons share this
        // params object.
        android.widget.LinearLayout.LayoutParams btnParams = new android.widget.LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);
        confirmButton.setLayoutParams(btnParams);

        cancelButton = new Button(getActivity());
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor("#FFFFFF"));
        cancelButton.setGravity(Gravity.CENTER);

        cancelButton.setLayoutParams(btnParams);
        // Hidden by default and never made visible in this class, so the row normally shows only
        // the confirm button between the two spacers. Its click calls onReload.
        cancelButton.setVisibility(View.GONE);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onReload();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The success path copies each field of the PayResult into a new PayResultData.
                // The pay time goes into setDate, while paydate goes into setPaydate.
                if ("01".equalsIgnoreCase(payResult.getStatus())) {
                    PayResultData data = new PayResultData();
                    data.setStatus(payResult.getStatus());
                    data.setAmount(payResult.getAmount());
                    data.setCurrency(payResult.getCurrency());
                    data.setCharge(payResult.getCharge());
                    data.setDate(payResult.getPaytime());
                    data.setMasterId(payResult.getMasterId());
                    data.setObjectName(payResult.getObjectName());
                    data.setOrderId(payResult.getOrderId());
                    data.setPaydate(payResult.getPaydate());
                    data.setRemark(payResult.getRemark());
                    data.setValidtime(payResult.getValidtime());

                    Intent data2 = new Intent();
                    data2.setData(Uri.parse("epay://result/ok/"));
                    data2.putExtra("pay_result_data_back", data);

                    getActivity().setResult(4101, data2);
                } else {
                    getActivity().setResult(4097);
                }
                getActivity().finish();
            }
        });

        // Just a trick to center the two buttons.
        android.widget.LinearLayout.LayoutParams layoutLeftAndRightParams = new android.widget.LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 0.2f);

        // Left button.
        Button leftDummy = new Button(getActivity());
        // A transparent background keeps the spacer invisible while it still takes its weighted
        // share of the row.
        leftDummy.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        leftDummy.setLayoutParams(layoutLeftAndRightParams);

        // Right button.
        Button rightDummy = new Button(getActivity());
        rightDummy.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        rightDummy.setLayoutParams(layoutLeftAndRightParams);

        // With cancel gone the weights sum to 0.2 + 1 + 0.2 = 1.4, so confirm takes 1/1.4, about
        // 71% of the width, with about 14% blank on each side. If cancel were visible the sum
        // would be 2.4 and each real button would get about 42%.
        btnLayout.addView(leftDummy);
        btnLayout.addView(cancelButton);
        btnLayout.addView(confirmButton);
        btnLayout.addView(rightDummy);

        confirmButton.setTypeface(Typeface.DEFAULT_BOLD);
        cancelButton.setTypeface(Typeface.DEFAULT_BOLD);

        layoutResult.addView(btnLayout);
        // Centres the column's children; rootView is also set to centre, so the column sits in the
        // middle of the screen.
        layoutResult.setGravity(Gravity.CENTER);

        ((LinearLayout) rootView).setGravity(Gravity.CENTER);
        ((LinearLayout) rootView).addView(layoutResult);

        return rootView;
    }

    /**
     * The annotation covers setBackground, which is only reached on API 16 (JELLY_BEAN) and above;
     * older devices use setBackgroundDrawable instead.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The buttons exist only after onCreateView has run, and the null checks skip styling when
        // no view was built.
        if (confirmButton != null) {
            // Repeats the white text colour already set in onCreateView.
            confirmButton.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                confirmButton.setBackground(primaryDrawable);
            } else {
                confirmButton.setBackgroundDrawable(primaryDrawable);
            }
        }

        if (cancelButton != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cancelButton.setBackground(secondaryDrawable);
            } else {
                cancelButton.setBackgroundDrawable(secondaryDrawable);
            }
        }
    }

    /**
     * Called by the cancel button. It passes a null tag to PAVolley.cancelAll, then finishes the
     * activity without setting a result here. Any exception, such as a NullPointerException when
     * getActivity returns null after detach, is only logged.
     */
    @Override
    public void onReload() {
        try {
            PAVolley.cancelAll((Object) null);
            getActivity().finish();
        } catch (Exception e) {
            VolleyLog.e("Back Error: %s", e.getMessage());
        }
    }
}
