/*
 * Shows a full-screen popup with a white background that only displays the popup_doctor_caredetail
 * layout and closes when its back image is tapped. DoctorCareConfirmPopup opens it over its
 * activity after a "no" answer is accepted by the server.
 */
package com.lorletor.user.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorletor.user.R;

public class DoctorCareDetailPopup extends PopupWindow implements View.OnClickListener{

    View contentView;
    ImageView backButton;

    public DoctorCareDetailPopup(Context context){
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_doctor_caredetail, null);
        backButton = (ImageView)contentView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        setupWindow();

    }

    private void setupWindow(){
        setContentView(this.contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // An opaque white background, unlike the translucent ones in the other popups, so the
        // screen beneath is fully covered.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            dismiss();
        }
    }
}
