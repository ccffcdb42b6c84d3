/*
 * Draws a sign-in card: a sign button, a text with the sign count, the current month, and a
 * one-row grid of eight day cells starting at a first day derived from the sign count. setSignData
 * computes that first day from the sign count and the server date, fills the text, sizes a spacer
 * and installs a fresh DayAdapter. setSigned switches the button to its signed behaviour, and
 * showGain plays the reward animation. Button clicks, day clicks and the end of the reward
 * animation are forwarded to the single OnInnerItemClickListener, if one is set.
 */
package com.lorletor.user.attendance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.Injector;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.StyleableRes;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.helper.SelectionListener;

import java.util.Calendar;
import java.util.Date;

/**
 * 签到界面
 */
public class SignView extends RelativeLayout {

    /**
     * Serves both as the grid's column count and as the adapter's item count, so the eight day
     * cells always fill exactly one row.
     */
    private final int SPAN_COUNT = 8;

    private Button btnSign;
    private RecyclerView rvDay;
    private TextView tvSignDay;
    private TextView tvMonth;
    private TextView tvGain;
    private View monthLeft;

    private int month = -1;
    public final int TYPE_SIGN = 1;
    public final int TYPE_RECORD = 2;
    /**
     * Chooses which string setSignData shows, TYPE_SIGN or TYPE_RECORD, and is read from the
     * layout attributes.
     */
    private int type;

    private boolean showButton;

    private OnInnerItemClickListener listener;

    public int getType() {
        return type;
    }

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.styleable.SignView);
        // Index 0 of the SignView styleable controls the button and index 1 the type; without
        // attributes the button shows and the type is TYPE_SIGN.
        showButton = a.getBoolean(0, true);
        type = a.getInt(1, 1);
        a.recycle();
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.signview, this);
        btnSign = (Button) findViewById(R.id.signview_btn_sign);
        if (!showButton) btnSign.setVisibility(View.GONE);
        btnSign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSignClick(btnSign, false);
            }
        });

        rvDay = (RecyclerView) findViewById(R.id.signview_rv_day);
        GridLayoutManager gm = new GridLayoutManager(getContext(), SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        rvDay.setLayoutManager(gm);

        tvMonth = (TextView) findViewById(R.id.signview_tv_mon);
        monthLeft = findViewById(R.id.signview_monthLeft);

        //获取当前月
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        // Calendar months are zero-based, hence the + 1; the label follows the device clock, not
        // the server date.
        month = instance.get(Calendar.MONTH) + 1;
        tvMonth.setText(month + "月");

        tvSignDay = (TextView) findViewById(R.id.signview_tv_signday);

        // The gain label is added last, centered over the inflated layout, and stays hidden until
        // showGain.
        tvGain = new TextView(getContext());
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        tvGain.setTextColor(getResources().getColor(R.color.white));
        tvGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvGain.setText("+5");
        tvGain.setVisibility(GONE);
        this.addView(tvGain, centerParams);
    }

    public void showGain(int gainNum) {
        tvGain.setVisibility(VISIBLE);
        tvGain.setText("+" + gainNum);
        final AnimationSet set = new AnimationSet(true);

        // Moves the label up by 40% of the parent's height while it fades out over the same two
        // seconds.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -0.4f);
        translate.setDuration(2000);
        translate.setFillAfter(true);
        set.addAnimation(translate);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(2000);
        alpha.setFillAfter(true);
        set.addAnimation(alpha);

        Rotate3dAnimation rotate = new Rotate3dAnimation(
                Rotate3dAnimation.AXIS_X, 0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        // One repeat makes the flip run twice, 2 x 1000 ms, so it ends together with the
        // two-second rise and fade of the gain label.
        rotate.setRepeatCount(1);
        rotate.setDuration(1000);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btnSign.setText("");
                // The gain animation is started from the flip's start callback so that both begin
                // together.
                tvGain.startAnimation(set);
                btnSign.setTextColor(getContext().getResources().getColor(R.color.white));
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // clearAnimation drops the label's filled-after end state. The button text and
                // color then show the signed state, and the listener is told the animation is
                // over.
                tvGain.setVisibility(GONE);
                tvGain.clearAnimation();
                btnSign.setText("已签到");
                btnSign.setTextColor(getContext().getResources().getColor(R.color.main_color));

                if (listener != null) {
                    listener.onSignFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btnSign.startAnimation(rotate);
    }

    /**
     * 根据用户的签到日期,计算出签到第一天的日期
     *
     * @return Date
     */

    private Date calcDate(int signCount, Date serverDate) {
        Calendar pivot = Calendar.getInstance();
        pivot.setTime(serverDate);

        // The server date is compared with yesterday on the device, not today, so a server date of
        // today or yesterday counts as current.
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        int pivotMonth = pivot.get(Calendar.MONTH);
        int todayMonth = yesterday.get(Calendar.MONTH);
        int pivotDay = pivot.get(Calendar.DAY_OF_MONTH);
        int today = yesterday.get(Calendar.DAY_OF_MONTH);

        //服务器的日期早于昨天, 使用手机日期
        if (pivot.get(Calendar.YEAR) < yesterday.get(Calendar.YEAR)
                || (pivot.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && (pivotMonth < todayMonth
                || (pivotMonth == todayMonth && pivotDay < today)))) {
            return new Date();
        }


        // Steps back to the start of the current seven-day run. signCount 10 gives mod 3 and a
        // first day two days before the server date. 14 gives 7 and a first day six days before. 0
        // gives the day after the server date.
        int mod = signCount % 7;
        if (signCount > 0 && mod == 0) {
            mod = 7;
        }
        pivot.add(Calendar.DAY_OF_MONTH, 1 - mod);
        return pivot.getTime();
    }

    /**
     * 设置签到数据
     *
     * @param serverDate 服务器日期
     * @param signCount  用户签到天数
     */

    public void setSignData(int signCount, Date serverDate, int maxCount) {
        String signString = "";
        switch (type) {
            case TYPE_SIGN:
                signString = getResources().getString(R.string.signview_signtext, signCount, maxCount);
                break;
            case TYPE_RECORD:
                signString = getResources().getString(R.string.signview_recordtext, signCount, maxCount);
                break;
        }
        tvSignDay.setText(signString);

        Date firstDay = calcDate(signCount, serverDate);
        Calendar c = Calendar.getInstance();
        c.setTime(firstDay);
        // Counts the days between the first day and today by day of year, e.g. 98 and 100 give 2;
        // the result is used as the spacer's weight.
        int x = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);

        // monthLeft gets zero width and a weight, so its share of the row's width grows with that
        // day distance.
        android.widget.LinearLayout.LayoutParams lparam = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lparam.weight = x;
        monthLeft.setLayoutParams(lparam);

        // A new adapter is built on every call, so the grid always reflects the latest sign count
        // and server date.
        DayAdapter adapter = new DayAdapter(firstDay, serverDate);
        adapter.setOnDayClickListener(new SelectionListener() {
            @Override
            public void onSelect(int position) {
                // Day clicks reach the outer listener with the cell position, 0 to 7, and a null
                // date.
                if (listener != null)
                    listener.onDayClick(position, null);
            }
        });
        rvDay.setAdapter(adapter);
        invalidate();
    }

    public void setSigned() {
        btnSign.setText("已签到");

        // Replacing the click listener is what makes later sign clicks report isSigned as true;
        // the button stays clickable.
        btnSign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSignClick(btnSign, true);
            }
        });
        invalidate();
    }

    public void setOnInnerItemClickListener(OnInnerItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Lays out eight consecutive days from startDate. Cells up to endDate, the server date, are
     * marked with a dot, and position 6, the seventh cell, shows a gift instead of a number.
     */
    class DayAdapter extends RecyclerView.Adapter<DayViewHolder> {

        private Date endDate;
        private Date startDate;
        private Date extraDate;
        private int startDay;

        private SelectionListener listener;


        public DayAdapter(Date startDate, Date intervalEnd) {
            this.startDate = startDate;
            this.endDate = intervalEnd;
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);
            startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Wraps past the end of startDate's month: starting on the 30th of a 31-day month,
         * position 3 gives 33, and 33 % 31 = 2.
         */
        private int wrapDay(int day) {
            int daysInMonth = DateUtils3.getDaysInMonth(startDate);
            if (day > daysInMonth)
                return day % daysInMonth;
            return day;
        }

        /**
         * Adds day to startDate and checks that the result is on or before endDate in the same
         * calendar year; the int locals named startDate shadow the field.
         */
        private boolean isValidDay(int day) {
            Calendar c = Calendar.getInstance();
            c.setTime(this.startDate);
            c.add(Calendar.DAY_OF_MONTH, day);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(this.endDate);
            int startMonth = c.get(Calendar.MONTH);
            int lastMonth = endCal.get(Calendar.MONTH);
            int startDate = c.get(Calendar.DAY_OF_MONTH);
            int lastDate = endCal.get(Calendar.DAY_OF_MONTH);
            int startYear = c.get(Calendar.YEAR);
            int endYear = endCal.get(Calendar.YEAR);
            return startYear == endYear && (startMonth == lastMonth && startDate <= lastDate || (startMonth < lastMonth));
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflate(getContext(), R.layout.signview_day, null);
            DayViewHolder holder = new DayViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, final int position) {
            holder.bind(wrapDay(startDay + position),
                    isValidDay(position), position == 6);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onSelect(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return SPAN_COUNT;
        }

        public void setOnDayClickListener(SelectionListener listener) {
            this.listener = listener;
        }
    }

    class DayViewHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.signviewDay_tv_day)
        private TextView tvDay;
        @ViewId(R.id.signviewDay_iv_gift)
        private ImageView ivGift;
        @ViewId(R.id.signviewDay_dot)
        private View dot;

        public DayViewHolder(View itemView) {
            super(itemView);
            // bind dereferences the @ViewId fields, so Injector.inject has to fill them here; with
            // a null itemView they stay null.
            if (itemView != null)
                Injector.inject(this, itemView);
        }

        public void bind(int day, boolean isValid, boolean isGift) {

            // INVISIBLE rather than GONE keeps the dot's space, so valid and invalid cells keep
            // the same layout.
            if (isValid) dot.setVisibility(View.VISIBLE);
            else dot.setVisibility(View.INVISIBLE);

            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    AppUtils.dpToPx(5), AppUtils.dpToPx(5));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Gift cells hide the number and push the dot down by 5 dp. Both branches set every
            // view's visibility, so a recycled holder does not keep its previous state.
            if (isGift) {
                params.topMargin = AppUtils.dpToPx(5);
                dot.setLayoutParams(params);
                tvDay.setVisibility(View.GONE);
                ivGift.setVisibility(View.VISIBLE);
                ivGift.setImageResource(R.drawable.present_icon_white);
            } else {
                params.topMargin = 0;
                dot.setLayoutParams(params);
                tvDay.setVisibility(View.VISIBLE);
                ivGift.setVisibility(View.GONE);
                tvDay.setText("" + day);
            }
        }
    }

    public interface OnInnerItemClickListener {
        /**
         * day receives the adapter position rather than a day of month, and date is null from this
         * view.
         */
        void onDayClick(int day, Date date);

        /**
         * isSigned is false until setSigned replaces the button's click listener.
         */
        void onSignClick(View v, boolean isSigned);

        /**
         * Called when the button flip started by showGain ends.
         */
        void onSignFinished();
    }
}
