/*
 * Shows a payment popup with the current user's name, a service name, an amount and a QR code, and
 * closes itself when the close icon is tapped. The constructor inflates the layout and binds the
 * views, so setPayInfo must run after construction and before the window is shown. setPayInfo
 * returns the same window, so it can be chained straight into a show call.
 */
package com.lorletor.user.service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.QRCode.QRCodeEncoder;
import com.lorletor.user.R;
import com.lorletor.user.UI.AnchoredPopupWindow;
import com.lorletor.user.common.util.UserInfoFileStore;

public class PayPopupWindow extends AnchoredPopupWindow {

    ImageView closeView;
    TextView nameView;
    TextView serviceNameView;
    TextView moneyView;
    ImageView qrCodeView;

    public PayPopupWindow(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.window_pay,null);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        serviceNameView = (TextView) view.findViewById(R.id.tv_service_name);
        moneyView = (TextView) view.findViewById(R.id.tv_money);
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qr_code);

        closeView = (ImageView) view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    public PayPopupWindow setPayInfo(String servicename, String money,String qrCodeUrl) {
        // The user name is read from stored user info on every call rather than passed in, so it
        // shows whatever is stored at that moment.
        nameView.setText(UserInfoFileStore.loadUserInfo(activity).user.userName);
        serviceNameView.setText(servicename);
        moneyView.setText(""+money);
        // The QR bitmap is built from the URL at 1000 by 1000 pixels on the calling thread, before
        // the popup is displayed.
        qrCodeView.setImageBitmap(QRCodeEncoder.createQRCode(qrCodeUrl, 1000, 1000));
        return this;
    }

}
