/*
 * Shows a full-screen popup that pages through a list of care messages in a ViewPager with a
 * circle indicator, using one inflated page per message. Callers pass the messages to bindCares,
 * which builds every page view up front into pageViews. The inline PagerAdapter only adds and
 * removes those prebuilt views. Turning to a page stops any audio that is playing and reports that
 * message as read, and closing the window also stops audio. bindCares and the adapter share the
 * loading flag so that a rebind discards the old pages.
 */
package com.lorletor.user.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorletor.user.R;
import com.lorletor.user.UI.CircleCrop;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.VoicePlayHelper;
import com.lorletor.user.model.Care;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生问您
 */
public class DoctorAskPopup extends PopupWindow {

    private View contentView;
    private TextView titleText;
    private TextView closeText;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    private Context context;

    /**
     * Own copy of the bound messages; index i matches page i in pageViews, which onPageSelected
     * relies on when it looks up the selected message.
     */
    private List<Care> cares = new ArrayList<>();
    /**
     * Prebuilt page views, one per entry in cares, in the same order, served to the pager by the
     * adapter.
     */
    private List<View> pageViews = new ArrayList<>();

    private AudioRecordPlayUtil audioPlayer;

    /**
     * True only between the two notifyDataSetChanged calls in bindCares, so the adapter reports
     * every old page as POSITION_NONE and the pager drops it.
     */
    private boolean loading = false;

    public DoctorAskPopup(Context context) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_doctor_ask, null);
        audioPlayer = AudioRecordPlayUtil.getInstance(null, context);
        initWindow();
        initViews();
    }

    private void initViews() {
        titleText = (TextView) contentView.findViewById(R.id.PopupDoctorAsk_tvTitle);
        closeText = (TextView) contentView.findViewById(R.id.PopupDoctorAsk_tvClose);
        viewPager = (ViewPager) contentView.findViewById(R.id.PopupDoctorAsk_viewPager);
        indicator = (CirclePageIndicator) contentView.findViewById(R.id.PopupDoctorAsk_indicator);

        // adapter is a field initializer, so it already exists here even though it is declared
        // lower in the class.
        viewPager.setAdapter(adapter);

        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Stops audio from the previous page so a voice message does not keep playing
                // after the user swipes away.
                AudioRecordPlayUtil.getInstance(null, context).stopPlaying();
                Care care = cares.get(position);
                // The isRead flag guards the server call, so each message is reported at most once
                // per bind even when the user swipes back and forth.
                if (!care.isRead) {
                    care.isRead = true;
                    HealthApi.markCareReaded(care.careId);
                }
            }
        };
        indicator.setOnPageChangeListener(pageListener);
        viewPager.setOnPageChangeListener(pageListener);
        indicator.setViewPager(viewPager);

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initWindow() {
        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xdd000000));
    }

    public void bindCares(List<Care> cares) {
        int count = (cares != null) ? cares.size() : 0;
        titleText.setText(context.getResources().getString(R.string.main_doctor_ask_num, count));

        // Detaches the old pages from the pager before the lists are cleared, since the adapter
        // can no longer find them by position afterwards.
        viewPager.removeAllViews();
        this.cares.clear();
        pageViews.clear();

        // With pageViews empty and loading set, this notify makes the pager count zero pages and
        // destroy every existing item.
        loading = true;
        adapter.notifyDataSetChanged();

        // A null or empty list leaves cares empty, so the loop builds nothing and the pager shows
        // no pages while the title shows a count of 0.
        if (cares != null && cares.size() > 0) {
            this.cares.addAll(cares);
        }

        for (Care care : this.cares) {
            View pageView = LayoutInflater.from(context).inflate(R.layout.viewpager_doctor_ask, null);
            ImageView headImage = (ImageView) pageView.findViewById(R.id.ViewPagerDoctorAsk_ivHead);
            TextView nameText = (TextView) pageView.findViewById(R.id.ViewPagerDoctorAsk_tvName);
            TextView positionText = (TextView) pageView.findViewById(R.id.ViewPagerDoctorAsk_tvPosition);
            TextView contentText = (TextView) pageView.findViewById(R.id.ViewPagerDoctorAsk_tvContent);
            TextView voiceText = (TextView) pageView.findViewById(R.id.ViewPagerDoctorAsk_tvVoice);
            ProgressBar progressBar = (ProgressBar) pageView.findViewById(R.id.progressBar);
            RelativeLayout voiceLayout = (RelativeLayout) pageView.findViewById(R.id.rl_voice);
            ScrollView scrollView = (ScrollView) pageView.findViewById(R.id.scrollview_text);
            View view = pageView.findViewById(R.id.view);


            RequestManager requestManager = Glide.with(context);
            // With no image URL the bundled doctor head drawable is loaded; otherwise the URL is
            // loaded with that drawable as the error fallback. Both paths crop the head to a
            // circle.
            if (TextUtils.isEmpty(care.imgUrl)) {
                requestManager.load(Integer.valueOf(R.drawable.icon_doctor_head_80))
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(context)}).into(headImage);
            } else {
                requestManager.load(care.imgUrl).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(context)})
                        .error(R.drawable.icon_doctor_head_80).into(headImage);
            }

            nameText.setText(care.carerName);
            positionText.setText(care.carerTypeName);
            // A message with voice shows the voice row with the progress bar visible and the text
            // hidden, and VoicePlayHelper.loadVoice receives both views; without voice the whole
            // row is hidden.
            if (!TextUtils.isEmpty(care.voice)) {
                voiceLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                voiceText.setVisibility(View.GONE);
                VoicePlayHelper.loadVoice(care.voice, progressBar, voiceText);
            }else {
                progressBar.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.GONE);

            }

            if (TextUtils.isEmpty(care.careCon)){
                scrollView.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
            }else {
                scrollView.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(care.careCon);
            }

            // The separator view appears only when a message has both voice and text; voice only
            // or text only hides it.
            if (!TextUtils.isEmpty(care.voice) && !TextUtils.isEmpty(care.careCon)){
                view.setVisibility(View.VISIBLE);
            }else {
                view.setVisibility(View.GONE);
            }


            pageViews.add(pageView);
        }

        // The second notify, with loading cleared, lets the pager build its pages from the new
        // pageViews.
        loading = false;
        adapter.notifyDataSetChanged();
    }

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Bounds check because bindCares clears pageViews before the pager destroys its old
            // items, so position can lie past the end of the list.
            if (pageViews.size() > position) {
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return loading ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page object is the prebuilt view itself, which is why isViewFromObject compares
            // by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops audio on close, through the same singleton player that page changes stop.
        if (context != null) {
            AudioRecordPlayUtil.getInstance(null, context).stopPlaying();
        }
    }
}
