/*
 * Draws a full ECG waveform, received through the intent, as a vertical stack of MultiEcgView
 * strips of 600 samples each, below text fields for rate, RR, QRS, time and symptoms. init reads
 * all the extras and fills the text views, then calls addAllSegments. addAllSegments runs
 * addEcgSegment once for each strip index, and each call plots its slice of waveData into a new
 * view appended to ll_img.
 */
package com.lorletor.user.record;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.record.view.MultiEcgView;

public class EcgViewActivity extends BaseActivity {

    private static final int DISPLAY_MODE = 1;

    private ImageView backButton;

    private TextView rrText;
    private TextView xlText;
    private TextView qrsText;
    private TextView resultText;
    private TextView timeText;

    private String testId;
    private String time;

    private int rr;
    private int qrs;
    private int rate;
    private int hz;

    private String[] symptoms;
    private short[] waveData;

    private MultiEcgView topEcgView;
    @ViewId(R.id.ll_img)
    private LinearLayout ll_img;
    private MultiEcgView middleEcgView;
    private MultiEcgView bottomEcgView;

    /**
     * Sets the number of samples per strip. Both the strip count and each strip's height are
     * derived from it.
     */
    private int segmentLength = 600;

    private void addEcgSegment(int index) {

        MultiEcgView multiEcgView = new MultiEcgView(thisContext);

        // 获得屏幕分辨率，控制Manager尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // 计算View尺寸，初始化
        int eLineWidth = height * 380 / 640;
        // The height grows with the samples per strip and shrinks as the sampling rate rises. With
        // screen height 1920 and hz 250, the width is 1140 and the height is 1140*5*600/2000 =
        // 1710.
        int eLineHeight = eLineWidth * 5 * segmentLength / (hz * 2 * 4);
        multiEcgView.setupWithChannels(eLineHeight,
                eLineWidth, true, DISPLAY_MODE, hz);

        // The last strip may be short. For example, 1500 samples give index 2 the range 1200 to
        // 1499 instead of running to 1799.
        if ((index+1)*segmentLength > waveData.length) {
            for (int a = index*segmentLength; a < waveData.length; a++) {
                multiEcgView.plotSample(0, waveData[a]);
            }
        } else {
            for (int a = index*segmentLength; a < (index + 1) * segmentLength; a++) {
                multiEcgView.plotSample(0, waveData[a]);
            }
        }
        ll_img.addView(multiEcgView);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void init() {
        testId = getIntent().getStringExtra("testId");
        waveData = getIntent().getShortArrayExtra("data");
        symptoms = getIntent().getStringArrayExtra("results");

        time = getIntent().getStringExtra("time");
        rr = getIntent().getIntExtra("RR", 0);
        qrs = getIntent().getIntExtra("QRS", 0);
        rate = getIntent().getIntExtra("rate", 0);
        // 250 applies when the extra is absent, which is what EcgResultActivity sends for a rate
        // of zero or less.
        hz = getIntent().getIntExtra("hz", 250);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        xlText = (TextView) findViewById(R.id.tv_xl);
        xlText.setText(rate + "");

        rrText = (TextView) findViewById(R.id.tv_rr);
        rrText.setText(rr + "");

        qrsText = (TextView) findViewById(R.id.tv_qrs);
        qrsText.setText(qrs + "");

        timeText = (TextView) findViewById(R.id.tv_time);
        timeText.setText(time);

        resultText = (TextView) findViewById(R.id.tv_result);
        String symptom = "";
        // Symptoms are joined here with no separator, unlike the one-per-line list on the result
        // screen.
        for (int a = 0; a < symptoms.length; a++) {
            symptom += symptoms[a];
        }
        resultText.setText(symptom);

        addAllSegments();
    }

    private void addAllSegments() {
        // Rounds up so a partial tail gets its own strip. 1500 samples make two full strips plus
        // one, three in all; exactly 1200 make two.
        int count = waveData.length / segmentLength;
        if (waveData.length % segmentLength > 0) {
            count++;
        }
        for (int a = 0; a < count; a++) {
            addEcgSegment(a);
        }
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_ecg_view;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

}
