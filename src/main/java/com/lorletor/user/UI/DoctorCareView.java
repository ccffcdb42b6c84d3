/*
 * Compound view for one care record. The constructor inflates a fixed layout into itself and keeps
 * references to its parts. bindCare fills these parts from a Care and hides each section (text,
 * image row, voice row) that the record lacks. bindCare rebuilds the image row and resets the
 * voice row on every call, so the same view can be bound again to another record.
 */
package com.lorletor.user.UI;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.VoicePlayHelper;
import com.lorletor.user.model.Care;
import com.lorletor.user.widget.ImgPreviewView;

/**
 * 医生关怀内容：文字、图片（点击看大图）和语音
 */
public class DoctorCareView extends LinearLayout {

    private TextView contentText;
    private LinearLayout imageLayout;
    private View voiceLayout;
    private ProgressBar progressBar;
    private TextView voiceText;

    public DoctorCareView(Context context) {
        this(context, null);
    }

    public DoctorCareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated into this LinearLayout, so the findViewById lookups below search these
        // children.
        inflate(context, R.layout.view_doctor_care, this);
        contentText = (TextView) findViewById(R.id.tv_care_content);
        imageLayout = (LinearLayout) findViewById(R.id.ll_care_images);
        voiceLayout = findViewById(R.id.rl_care_voice);
        progressBar = (ProgressBar) findViewById(R.id.pb_care_voice);
        voiceText = (TextView) findViewById(R.id.tv_care_voice);
    }

    public void bindCare(Activity activity, Care care) {
        contentText.setText(care.careCon);
        contentText.setVisibility(TextUtils.isEmpty(care.careCon) ? GONE : VISIBLE);

        // Old thumbnails are removed first so that binding again does not add to the previous
        // record's images.
        imageLayout.removeAllViews();
        // A null image list counts as zero images, which hides the row.
        int count = care.careImg == null ? 0 : care.careImg.size();
        for (int i = 0; i < count; i++) {
            ImgPreviewView preview = new ImgPreviewView(activity, null);
            preview.bind(null, care.careImg, i, null, activity);
            imageLayout.addView(preview);
        }
        imageLayout.setVisibility(count > 0 ? VISIBLE : GONE);

        if (TextUtils.isEmpty(care.voice)) {
            voiceLayout.setVisibility(GONE);
        } else {
            voiceLayout.setVisibility(VISIBLE);
            // The spinner is shown and the text hidden before both views are passed to
            // VoicePlayHelper.loadVoice.
            progressBar.setVisibility(VISIBLE);
            voiceText.setVisibility(GONE);
            VoicePlayHelper.loadVoice(care.voice, progressBar, voiceText);
        }
    }
}
