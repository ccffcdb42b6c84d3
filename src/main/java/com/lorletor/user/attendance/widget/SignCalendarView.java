/*
 * Builds a sign-in calendar as a vertical LinearLayout with four parts stacked in order: a title
 * row, a Sunday-first week header, a ViewPager of seven-column RecyclerView grids, and a tip line
 * that starts hidden. For a given date, computeMonthInfo works out the day count, the weekday of
 * the first and last day, and the number of week rows. DayGridAdapter uses those figures to turn
 * grid positions into day numbers, and DayViewHolder draws each day from an optional map holding
 * "signed" and "giftNum". Callers push month data in through showMonth or loadMonth. An optional
 * OnCalendarChangeListener receives arrow clicks, day clicks and page selections.
 */
package com.lorletor.user.attendance.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.Injector;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.helper.SelectionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 日期控件
 */
public class SignCalendarView extends LinearLayout {


    private ViewPager viewPager;
    /**
     * Parses the "year-month" strings built in onPageSelected; SimpleDateFormat keeps parse state,
     * and this instance is only used from view callbacks.
     */
    private SimpleDateFormat monthFormat;
    private Paint strokePaint;
    /**
     * Padding in dp, converted with AppUtils.dpToPx and applied to all four sides.
     */
    private int padding = 20;
    /**
     * One grid per pager page; the page index doubles as the zero-based month index in
     * onPageSelected and loadMonth.
     */
    private ArrayList<RecyclerView> dayViews;
    /**
     * With one page, showMonth folds every month onto index 0 through its modulo, and ViewPager
     * clamps setCurrentItem to the last page.
     */
    private final int pageCount = 1;// 页数


    /**
     * May be null; every call site checks it before calling.
     */
    private OnCalendarChangeListener changeListener;
    private TextView titleView;// 标题
    private TextView integralTipView;// 积分提示
    /**
     * Sunday first, matching the offset DayGridAdapter derives from Calendar.DAY_OF_WEEK, where
     * Sunday is 1.
     */
    private String[] weekNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};//周标题


    public SignCalendarView(Context context) {
        this(context, null);

    }

    public SignCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);

    }

    public SignCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All children are built here, so dayViews is filled before any caller can reach showMonth
        // or loadMonth.
        initViews();

    }

    /**
     * Children are added in on-screen order (title, week header, day pager, tip), because
     * LinearLayout stacks them in the order addView is called.
     */
    private void initViews() {
        monthFormat = new SimpleDateFormat("yyyy-MM");
        setOrientation(VERTICAL);
        setPadding(AppUtils.dpToPx(padding), AppUtils.dpToPx(padding), AppUtils.dpToPx(padding), AppUtils.dpToPx(padding));
        setBackgroundResource(R.drawable.signcalendar_bg);

        initPaint();
        initTitle();
        initWeekHeader();
        initPager();
        initIntegralTip();
    }


    private void initPaint() {
        //初始化画笔
        strokePaint = new Paint();
        // 设置画笔模式为描边
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
    }

    /**
     * The right arrow only forwards clicks to the listener. The centre text starts as today's full
     * date and is replaced by year and month once a page is selected.
     */
    private void initTitle() {
        //标题
        View titleView = View.inflate(getContext(), R.layout.signcalendar_title, null);
        final View rightArrow = titleView.findViewById(R.id.calendar_right);
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListener != null) {
                    changeListener.onRightArrowClick(rightArrow);
                }
            }
        });
        // The local titleView is the inflated row; this.titleView is the centre TextView inside
        // it, which onPageSelected later overwrites.
        this.titleView = (TextView) titleView.findViewById(R.id.calendar_tv_center);
        this.titleView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));

        LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(45));
        titleView.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5));
        addView(titleView, titleParams);
    }

    /**
     * Seven cells with width 0 and weight 1 under weightSum 7 get equal widths, so each label
     * lines up with one column of the 7-span day grid.
     */
    private void initWeekHeader() {
        //周标题
        LinearLayout weekHeader = new LinearLayout(getContext());

        LayoutParams weekParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(45));
        weekHeader.setBackgroundResource(R.drawable.signcalendar_bgweek);
        weekHeader.setWeightSum(7);
        weekHeader.setOrientation(HORIZONTAL);
        weekHeader.setGravity(Gravity.CENTER);
        for (int i = 0; i < weekNames.length; i++) {
            TextView tvWeek = new TextView(getContext());
            LinearLayout.LayoutParams weekTVParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            weekTVParams.gravity = Gravity.CENTER;
            tvWeek.setGravity(Gravity.CENTER);
            tvWeek.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tvWeek.setTextColor(getResources().getColor(R.color.white));
            tvWeek.getPaint().setFakeBoldText(true);
            tvWeek.setText(weekNames[i]);
            weekTVParams.weight = 1;
            weekHeader.addView(tvWeek, weekTVParams);
        }
        addView(weekHeader, weekParams);


    }


    /**
     * The pager height is fixed at 300dp. Each page uses a vertical 7-span GridLayoutManager, so
     * the grid position modulo 7 is the weekday column.
     */
    private void initPager() {
        //滑动的Pager
        viewPager = new ViewPager(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(300));

        dayViews = new ArrayList<>();//月份数
        for (int i = 0; i < pageCount; i++) {

            RecyclerView view = new RecyclerView(getContext());
            view.setBackgroundResource(R.drawable.signcalendar_bgday);
            view.setLayoutManager(new GridLayoutManager(getContext(), 7, LinearLayoutManager.VERTICAL, false));
            dayViews.add(view);
        }


        DayPagerAdapter adapter = new DayPagerAdapter(dayViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is treated as a zero-based month of the current year: position 2 in
                // year Y builds "Y-3", which monthFormat parses to the first day of that month.
                RecyclerView dayView = dayViews.get(position);
                Date currentTime = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(currentTime);
                String month = c.get(Calendar.YEAR) + "-" + (position + 1);
                String monthText = c.get(Calendar.YEAR) + "年" + (position + 1) + "月";
                titleView.setText(monthText);

                try {
                    Date date = monthFormat.parse(month);
                    // The grid is reloaded with null day data, which clears any sign marks, before
                    // the listener is told which grid and month were shown.
                    loadMonth(dayView, date, null);
                    if (changeListener != null) {

                        changeListener.onMonthShown(dayView, position);
                    }

                } catch (ParseException e) {
                    // On a parse failure the title has already changed, but the grid is not
                    // reloaded and the listener is not called.
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        addView(viewPager, params);

    }

    /**
     * Starts empty and GONE, so it takes no space until setIntegralType(2) shows it.
     */
    private void initIntegralTip() {
        integralTipView = new TextView(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        params.topMargin = AppUtils.dpToPx(10);
        integralTipView.setGravity(Gravity.LEFT);
        integralTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        integralTipView.setTextColor(getResources().getColor(R.color.white));
        integralTipView.setText("");
        integralTipView.setVisibility(GONE);
        addView(integralTipView, params);

    }

    /**
     * Type 1 clears and hides the tip, and type 2 shows the fixed rule text; any other value
     * leaves the tip as it was.
     */
    public void setIntegralType(int type) {
        switch (type) {
            case 1:
                integralTipView.setText("");
                integralTipView.setVisibility(GONE);
                break;
            case 2:
                integralTipView.setText("注：提交记录健康一次10分，每日上限10分，连续记录7天另加20分，14天另加30分，21天另加40分，28天另加50分.");
                integralTipView.setVisibility(VISIBLE);
                break;

            default:
                break;
        }
    }


    /**
     * Replaces the grid's adapter with a fresh DayGridAdapter built from computeMonthInfo and the
     * optional per-day map keyed by day string. It then scrolls the pager to the page index equal
     * to date's zero-based month.
     */
    public void loadMonth(RecyclerView dayView, final Date date, HashMap<String, Object> dayData) {
        HashMap<String, Integer> monthInfo = computeMonthInfo(date);
        DayGridAdapter adapter = new DayGridAdapter(getContext(), monthInfo, dayData);
        adapter.setDayClickListener(new SelectionListener() {
            @Override
            public void onSelect(int day) {
                if (changeListener != null) {
                    // date.getMonth() is zero-based while day is one-based, so January 5 is
                    // reported as (0, 5).
                    changeListener.onDateClick(date.getMonth(), day);
                }
            }
        });
        dayView.setAdapter(adapter);

        if (viewPager != null) {
            viewPager.setCurrentItem(date.getMonth(), true);
        }

        invalidate();
    }

    /**
     * Picks the grid for startDate's zero-based month and wraps with modulo when the month is past
     * the page count; with one page, March (2) gives 2 % 1 = 0. dayViews always holds pageCount
     * grids, so the divisor is not zero.
     */
    public void showMonth(Date startDate,HashMap<String, Object> dayData) {
        int currentPage = startDate.getMonth();
        if(currentPage>=dayViews.size()){
            int index=currentPage%dayViews.size();
            RecyclerView dayView = dayViews.get(index);
            loadMonth(dayView,startDate,dayData);

        } else{
            RecyclerView dayView = dayViews.get(currentPage);
            loadMonth(dayView,startDate,dayData);
        }

    }

    /**
     * Returns the four keys DayGridAdapter reads: dayNumOfMon; startDayOfWeek and endDayOfWeek as
     * Calendar values (1 = Sunday … 7 = Saturday); and monRows, the number of Sunday-first week
     * rows the month touches.
     */
    private HashMap<String, Integer> computeMonthInfo(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        HashMap<String, Integer> monthData = new HashMap<>();
        int month = c.get(Calendar.MONTH);
        int dayNumOfMon = DateUtils3.getDaysInMonth(date);
        monthData.put("dayNumOfMon", dayNumOfMon);

        int year = c.get(Calendar.YEAR);
        // 本月第一天
        c.set(year, month, 1);
        int startDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        monthData.put("startDayOfWeek", startDayOfWeek);


        // WEEK_OF_YEAR is counted with Sunday-first weeks here, matching the grid.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setMinimalDaysInFirstWeek(1);
        // With minimal days set to 1, the week holding the 1st always counts as a week. For
        // example, a 31-day month starting on a Saturday in week w ends on a Monday in week w+5,
        // giving 6 rows.
        int startWeek = c.get(Calendar.WEEK_OF_YEAR);
        // 本月最后一天
        c.set(year, month, dayNumOfMon);
        monthData.put("endDayOfWeek", c.get(Calendar.DAY_OF_WEEK));
        int endWeek = c.get(Calendar.WEEK_OF_YEAR);

        // 12月最后一周已算入下一年的第一周
        if (endWeek == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER) {
            // The last days of December can fall in week 1 of the next year. Forcing 53 keeps
            // endWeek above startWeek: if December 1 is in week 49, rows become 53 - 49 + 1 = 5.
            endWeek = 53;
        }
        // monRows sets the grid size, because getItemCount returns monRows * 7.
        int monRows = endWeek - startWeek + 1;
        monthData.put("monRows", monRows);

        return monthData;
    }

    /**
     * Replaces any earlier listener; passing null turns off all callbacks.
     */
    public void setOnChangeLisenter(OnCalendarChangeListener lisenter) {
        this.changeListener = lisenter;
    }

    /**
     * onDateClick receives a zero-based month and a one-based day. onMonthShown fires after a page
     * is selected and its grid has been reloaded without day data.
     */
    public interface OnCalendarChangeListener {
        void onRightArrowClick(View v);

        void onDateClick(int month, int day);

        void onMonthShown(RecyclerView dayView, int month);
    }


    /**
     * Serves the prebuilt grids. instantiateItem attaches the existing RecyclerView and returns it
     * as the page key, which is why isViewFromObject compares by identity. destroyItem only
     * detaches the grid, so the same one can be added again.
     */
    class DayPagerAdapter extends PagerAdapter {

        ArrayList<RecyclerView> views;

        public DayPagerAdapter(ArrayList<RecyclerView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView view = views.get(position);
            ViewPager.LayoutParams p = new ViewPager.LayoutParams();
            p.width = ViewPager.LayoutParams.MATCH_PARENT;
            // WRAP_CONTENT height sits inside the pager's fixed 300dp height.
            p.height = ViewPager.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(p);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }
    }


    class DayViewHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.signCalendar_day_ivBottom)
        private ImageView ivBottom;

        @ViewId(R.id.signCalendar_day_ivTop)
        private ImageView ivTop;
        @ViewId(R.id.signCalendar_day_top)
        private TextView tvTop;
        @ViewId(R.id.signCalendar_day_bottom)
        private TextView tvBottom;
        private View rootView;

        public DayViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            if (itemView != null) {
                Injector.inject(this, itemView);
            }
        }


        /**
         * day -1 marks a padding cell, made INVISIBLE so it still holds its grid slot. With data,
         * "signed" is unboxed as a boolean and "giftNum" as an int. A missing key or wrong type
         * throws inside the try, and the exception is printed. The finally block still renders
         * with whatever was assigned before the failure, starting from false and 0.
         */
        public void bindDay(int day, HashMap<String, Object> data) {
            if (day == -1) {
                rootView.setVisibility(INVISIBLE);
            } else {
                rootView.setVisibility(VISIBLE);
                if (data != null) {
                    boolean signed = false;
                    int giftNum = 0;
                    try {
                        signed = (boolean) data.get("signed");
                        giftNum = (int) data.get("giftNum");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Signed days show a check icon under a gray_3 number; unsigned days show
                        // a gray_9 number over an empty bottom text.
                        if (signed) {
                            tvTop.setTextColor(getResources().getColor(R.color.gray_3));
                            tvBottom.setVisibility(GONE);
                            ivBottom.setVisibility(VISIBLE);
                            ivBottom.setImageResource(R.drawable.check_icon);

                        } else {
                            tvTop.setTextColor(getResources().getColor(R.color.gray_9));
                            ivBottom.setVisibility(GONE);
                            tvBottom.setVisibility(VISIBLE);

                            tvBottom.setText("");
                        }

                        // A gift hides the number and shows a gift icon, the active one when
                        // signed. Unsigned gift days show the amount below instead, so giftNum 20
                        // shows "+20".
                        if (giftNum > 0) {
                            tvTop.setVisibility(GONE);

                            ivTop.setVisibility(VISIBLE);
                            if (signed) {
                                ivTop.setImageResource(R.drawable.present_icon_active);

                            } else {
                                ivTop.setImageResource(R.drawable.present_icon);
                                ivBottom.setVisibility(GONE);
                                tvBottom.setText("+" + giftNum);
                            }

                        } else {

                            tvTop.setVisibility(VISIBLE);
                            ivTop.setVisibility(GONE);

                            tvTop.setText("" + day);
                        }
                    }



                } else {
                    // Without data the cell shows only the number. The bottom text is INVISIBLE
                    // rather than GONE, so it keeps its space.
                    tvTop.setText("" + day);
                    tvTop.setTextColor(getResources().getColor(R.color.gray_9));
                    tvTop.setVisibility(VISIBLE);
                    ivTop.setVisibility(GONE);
                    tvBottom.setVisibility(INVISIBLE);
                    ivBottom.setVisibility(GONE);
                }


            }
        }
    }


    /**
     * Lays out startOffset blank cells, then days 1 to dayCount, then blanks up to rowCount * 7. A
     * month starting on a Wednesday (4) has startOffset 3, so position 3 is day 1 and position 33
     * is day 31.
     */
    class DayGridAdapter extends RecyclerView.Adapter<DayViewHolder> {

        private HashMap<String, Object> dayData;

        private Context context;
        private Integer startOffset;
        private Integer dayCount;
        private Integer rowCount;

        private SelectionListener dayClickListener;



        public DayGridAdapter(Context context, HashMap<String, Integer> monthInfo, HashMap<String, Object> dayData) {
            this.context = context;
            dayCount = monthInfo.get("dayNumOfMon");
            startOffset = monthInfo.get("startDayOfWeek");
            // monthInfo must hold all three keys; computeMonthInfo always puts them, and a missing
            // one would fail when the value is unboxed.
            startOffset -= 1;
            rowCount = monthInfo.get("monRows");
            this.dayData = dayData;
        }

        public void setDayClickListener(SelectionListener listener) {
            dayClickListener = listener;
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item root's layout_* attributes from XML are not
            // applied and the layout manager's defaults are used.
            View view = inflate(context, R.layout.signcalendar_day, null);
            return new DayViewHolder(view);
        }




        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {

            if (position < startOffset || position >= (startOffset + dayCount)) {
                holder.bindDay(-1, null);
            } else {
                final int day = position - startOffset + 1;
                if (dayData != null) {
                    // dayData is keyed by the day number as a string, such as "5", and each value
                    // must be a HashMap holding the keys bindDay reads.
                    Object data = dayData.get(day + "");
                    if (data != null) {
                        holder.bindDay(day, (HashMap) data);
                    } else {
                        holder.bindDay(day, null);
                    }
                } else {
                    holder.bindDay(day, null);
                }

                // Only real days get a new listener. Padding cells are INVISIBLE, which stops them
                // from receiving taps even if a recycled holder kept an older listener.
                holder.rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dayClickListener != null) {
                            dayClickListener.onSelect(day);
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // The grid always covers whole weeks, so 6 rows give 42 cells.
            return rowCount * 7;
        }


    }



}
