/*
 * Shows two HTML-formatted texts, read from the fragment arguments under the keys "gootAt" and
 * "staffDesc", and lets a tap on the image beside each one animate its text view between a
 * three-line height and the full height of its text. initData fills both text views and registers
 * the fragment as click listener on the two images, and onClick routes each tap to toggleExpand
 * with the matching text, view and image. toggleExpand measures both target heights with throwaway
 * TextViews from measureTextHeight and measureLinesHeight, picks the direction from the view's
 * current measured height, and drives the height and the image's rotation from one ValueAnimator.
 */
package com.lorletor.user.jujk.famousteam.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.util.AppUtils;

public class DocIntroFragment extends BaseFragment{
    @ViewId(R.id.iv_doc_intro)
    private ImageView ivDocIntro;
    @ViewId(R.id.tv_doc_intro)
    private TextView tvDocIntro;
    @ViewId(R.id.iv_doc_gootAt)
    private ImageView ivGoodAt;
    @ViewId(R.id.tv_doc_gootAt)
    private TextView tvGoodAt;
    @ViewId(R.id.sv_docIntro)
    private ScrollView scrollView;
    
    private Boolean goodAtExpanded=false,introExpanded=false;
    /**
     * The raw HTML strings are kept so that each toggle re-measures the full height from the
     * source text.
     */
    private String goodAtText,introText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_docintro;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Without arguments neither text is set and neither image gets a listener, so taps do
        // nothing.
        Bundle bundle=getArguments();
        if(bundle!=null){
            goodAtText=bundle.getString("gootAt","");
            introText=bundle.getString("staffDesc","");
            tvDocIntro.setText(Html.fromHtml(introText));
            tvGoodAt.setText(Html.fromHtml(goodAtText));
            ivDocIntro.setOnClickListener(this);
            ivGoodAt.setOnClickListener(this);
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_doc_gootAt:
                toggleExpand(goodAtText,tvGoodAt,scrollView,ivGoodAt,goodAtExpanded);
                break;
            case R.id.iv_doc_intro:
                toggleExpand(introText,tvDocIntro,scrollView,ivDocIntro,introExpanded);
                break;
        }
    }

    // Animates the text view between its three-line height and its full text height, rotating the indicator
    private void toggleExpand(String desc,final TextView textView,final ScrollView scrollView,final View indicator,Boolean expand){
        // This one LayoutParams object is changed on every animation frame and set back on the
        // view.
        final ViewGroup.LayoutParams layoutParams=textView.getLayoutParams();
        int beforeMeasurHeight=measureTextHeight(desc,textView);
        int initHeight=measureLinesHeight(3,textView);
        // The height from the last layout pass decides the direction, so it is read before the
        // height is reset below.
        int afterMeasurHeight=textView.getMeasuredHeight();
        // Text that fits in three lines is never animated and the tap has no effect; for example,
        // a full height of 100 against a three-line height of 120 skips everything.
        if(beforeMeasurHeight>initHeight){
            layoutParams.height=initHeight;
            textView.requestLayout();
            final int startHeight=afterMeasurHeight >= beforeMeasurHeight?beforeMeasurHeight:initHeight;
            final int endHeight=afterMeasurHeight >= beforeMeasurHeight?initHeight:beforeMeasurHeight;
            ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    // Lifting the line limit on each frame lets the layout height alone decide how
                    // much text shows.
                    textView.setMaxLines(Integer.MAX_VALUE);
                    layoutParams.height = animatedValue;
                    textView.setLayoutParams(layoutParams);
                    textView.requestLayout();
                    // Scrolling to the ScrollView's own height on each frame pulls the view toward
                    // the bottom while the text grows.
                    if (scrollView != null) scrollView.scrollTo(0, scrollView.getHeight());
                    int sdkVersion = Build.VERSION.SDK_INT;
                    try {
                        // View.setRotation exists only from API level 11, hence the version check.
                        if (sdkVersion >= 11) {
                            int range = Math.abs(startHeight - endHeight);
                            // Rotation runs from 0 at the shorter height to 180 at the taller,
                            // whichever way the animation goes; with start 120 and end 300, a
                            // frame value of 210 gives level 90 and rotation 90. Overshoot can
                            // push the value past its target, so rotation briefly leaves the 0 to
                            // 180 range.
                            int level = (animatedValue - Math.min(startHeight, endHeight));
                            int rotation = (range == 0) ? 180 : level * 180 / range;
                            indicator.setRotation(rotation);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Disabling the image while running stops a second tap from starting an
                    // overlapping animation on the same view.
                    indicator.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    indicator.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // With overshoot, the height briefly passes its target before settling, over 500 ms.
            animator.setInterpolator(new OvershootInterpolator(0.8f));
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Lays the HTML text out in a throwaway TextView at the real view's current width and returns
     * its height; text size, padding and line spacing are set here, not copied from the real view,
     * so the result only fits the real view while they agree.
     */
    public int measureTextHeight(String desc,TextView textView){
            TextView textView1=new TextView(context);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            textView1.setPadding(AppUtils.dpToPx(13),AppUtils.dpToPx(13),AppUtils.dpToPx(13),0);
            try{
                // If HTML parsing throws, the raw string is shown instead; a null desc becomes the
                // text "null" through the concatenation.
                textView1.setText(Html.fromHtml(""+desc));
            }catch (Exception e){
                e.printStackTrace();
                textView1.setText(desc);
            }
            textView1.setLineSpacing(AppUtils.dpToPx(2),1);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY);
            // AT_MOST 2000 px caps the result, so longer text expands only to 2000 px.
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST);
            textView1.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredHeight=textView1.getMeasuredHeight();
            return measuredHeight;
    }

    /**
     * Returns the height of a TextView fixed at the given line count, styled like
     * measureTextHeight so the two results compare; no text is needed because setLines sets the
     * height by line count, capped at 1000 px.
     */
    private int measureLinesHeight(int line,TextView textView){
            TextView textView1 = new TextView(AppUtils.getAppContext());
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView1.setLines(line);
            textView1.setMaxLines(line);
            textView1.setLineSpacing(AppUtils.dpToPx(2), 1);
            textView1.setPadding(AppUtils.dpToPx(13), AppUtils.dpToPx(13), AppUtils.dpToPx(13), 0);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
            textView1.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredHeight = textView1.getMeasuredHeight();
           return measuredHeight;
    }
}
