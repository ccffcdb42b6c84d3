/*
 * Shows a service's share link as a QR code, together with the product name and price, on a page
 * without a title bar. init reads the extras and colours the caption already in the layout.
 * initData draws a 260dp square QR code and fills the labels, and the close icon finishes the
 * activity.
 */
package com.lorletor.user.service;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.QRCode.QRCodeEncoder;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.AppUtils;

public class ServiceQRcodeActivity extends BaseActivity{

    @ViewId(R.id.acitvityServiceQRcode_iv_qrcode)
    private ImageView ivQRcode;
    @ViewId(R.id.acitvityServiceQRcode_tv_qrcode)
    private TextView tvQRCode;
    @ViewId(R.id.acitvityServiceQRcode_tv_productName)
    private TextView tvProductName;
    @ViewId(R.id.acitvityServiceQRcode_tv_productPrice)
    private TextView tvProductPrice;

    @ViewId(R.id.acitvityServiceQRcode_iv_close)
    private ImageView ivClose;

    /**
     * Set only when the intent has extras; otherwise these stay null and 0.
     */
    private String shareLink;//分享的链接
    private String productName;
    private double productPrice;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_service_qrcode;
    }

    @Override
    protected void init() {
        ivClose.setOnClickListener(this);

        Bundle bundle=getIntent().getExtras();
        if (bundle != null){
            shareLink = bundle.getString("shareLink");
            productName = bundle.getString("productName");
            productPrice = bundle.getDouble("productPrice");
        }
        CharSequence cs = tvQRCode.getText();
        // The first two characters get one colour and the rest the main colour; a 6-character
        // caption gets spans 0–2 and 2–6. Captions of two characters or fewer stay unstyled.
        if (cs != null && cs.length() > 2){
            SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
            ForegroundColorSpan myColor1 = new ForegroundColorSpan(getResources().getColor(R.color.red_f6));
            ForegroundColorSpan myColor2 = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
            ssb.setSpan(myColor1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//将第一个字体颜色置为红色
            ssb.setSpan(myColor2, 2, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//将之后的字体颜色置为主题色
            tvQRCode.setText(ssb);
        }

    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {
        // Both sides are 260dp converted to pixels, so the code stays square on any screen
        // density.
        ivQRcode.setImageBitmap(QRCodeEncoder.createQRCode(shareLink, AppUtils.dpToPx(260), AppUtils.dpToPx(260)));
        tvProductName.setText(productName);
        // A price of 0, which is also the value when none was passed, shows empty text. Otherwise
        // the double is shown as it converts to a string, so 12.5 shows "12.5" and 30 shows
        // "30.0".
        if (productPrice == 0){
            tvProductPrice.setText("");
        }else {
            tvProductPrice.setText(productPrice+"");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.acitvityServiceQRcode_iv_close://关闭
                finish();
                break;
        }
    }

}
