/*
 * Anchored popup that previews the first of a list of care messages in a DoctorCareView, with a
 * "more" text that leads to the mail detail screen. showCares binds the preview and then reports
 * every message in the list as read in one batch call. Dismissing the popup, by the close image or
 * by the more link, also stops audio playback.
 */
package com.lorletor.user.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.UI.AnchoredPopupWindow;
import com.lorletor.user.UI.DoctorCareView;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.model.Care;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;

import java.util.ArrayList;
import java.util.List;

public class DoctorCarePopup extends AnchoredPopupWindow {

    private DoctorCareView careView;
    private TextView moreText;
    private ImageView closeButton;
    /**
     * Kept for binding the preview and for getting the audio player in dismiss.
     */
    private Activity activity2;

    public DoctorCarePopup(Activity activity) {
        super(activity);

        activity2 = activity;



        View view = LayoutInflater.from(activity).inflate(R.layout.pop_doctor_care, null);
        setContentView(view);
        moreText = (TextView) view.findViewById(R.id.tv_more);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        careView = (DoctorCareView) view.findViewById(R.id.view_doctor_care);
    }

    /**
     * cares must be non-null. An empty list binds nothing but still sets the more listener, and
     * markCaresRead then skips the server call.
     */
    public void showCares(List<Care> cares) {
        if (cares.size() > 1) {
            careView.bindCare(activity2, cares.get(0));
            moreText.setText("" + cares.size() + "");
        } else if (cares.size() == 1) {
            careView.bindCare(activity2, cares.get(0));
            moreText.setText("");
        }
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMMessageManager.getInstance().readMessageAndUpdateSession("");
                Navigator.openMailInfoDetail(view.getContext(), "", 1);
                DoctorCarePopup.this.dismiss();
            }
        });

        // Every passed message is marked read, not only the first one shown in the preview.
        markCaresRead(cares);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Also runs when the more text is tapped, so navigating away stops audio too.
        AudioRecordPlayUtil.getInstance(null, activity2).stopPlaying();
    }

    public void markCaresRead(List<Care> cares) {
        if (cares != null && cares.size() > 0) {
            List<String> careIds = new ArrayList<>();
            // Example: three cares give a list of their three careId values in order, sent in a
            // single batch request.
            for (int i = 0; i < cares.size(); i++) {
                careIds.add(cares.get(i).careId);
            }
            HealthApi.batchMarkCareReaded(careIds);
        }
    }
}
