/*
 * Shows a one-week strip of days that pages sideways by week, with a title for the selected date
 * and a label for the month. Page 50 of 100 is the week containing baseDate, so page p shows days
 * offset (p − 50) × 7 from that week, and column c (0–6) is the weekday Calendar numbers c + 1,
 * Sunday first. The selection is kept in selectedPosition as page + column(1–7)/10. getSelectDate,
 * getSelectDateString, isAfterToday and each DayAdapter decode it against the same baseDate and
 * firstWeekday. DayPagerAdapter builds one DateGridView per page and records it in pageViews so
 * that clicks can redraw the neighbouring pages.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.user.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 日历视图
 */
public class CalendarView extends FrameLayout {
    private TextView titleView;
    private TextView monthView;
    private ViewPager pager;
    private Date baseDate = new Date();
    /**
     * Pages 0–99 with 50 as the current week give about 50 weeks either side; the literal 50 used
     * throughout assumes this centre.
     */
    private final int pageCount = 100;
    private View.OnClickListener dateSelectListener;
    /**
     * Calendar.DAY_OF_WEEK of baseDate, 1 for Sunday to 7 for Saturday; subtracting it and adding
     * 1 turns a column index into a day offset from baseDate.
     */
    private int firstWeekday;
    /**
     * Selected day encoded as page + column/10 with column 1–7, e.g. 51.3 is the Tuesday of the
     * week after the current one. It is built from a double, so readers round with setScale(1)
     * before taking the fraction.
     */
    private BigDecimal selectedPosition;
    /**
     * Live grids keyed by page index, added in instantiateItem and removed in destroyItem, so only
     * pages the ViewPager currently holds can be found here.
     */
    private HashMap<Integer, DateGridView> pageViews = new HashMap<>();

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_calendar, this);

        // 获取当天星期
        firstWeekday = getDayOfWeek(baseDate);
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new DayPagerAdapter());
        // The page is set before selectedPosition and the labels are computed, because all of them
        // read getCurrentItem; the resulting selection is today, e.g. firstWeekday 4 (Wednesday)
        // gives 50.4, which decodes to offset 0. The page listener is added further down, so this
        // first move doesn't run its month-colour check.
        pager.setCurrentItem(50);
        // 当前选择
        selectedPosition = new BigDecimal(pager.getCurrentItem() + firstWeekday / 10.0);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getSelectDate());
        monthView = (TextView) findViewById(R.id.tv_month);
        monthView.setText(getMonth());
        findViewById(R.id.tv_today).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToToday();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The label shows the month of the page's Sunday column, and stays white only when
                // that Sunday is today or later; e.g. current week with today a Wednesday: 0·7 − 4
                // + 1 = −3, so the label turns grey.
                monthView.setText(getMonth());
                // 早于今天的变灰
                if ((pager.getCurrentItem() - 50) * 7  - firstWeekday + 1 >= 0) {
                    monthView.setTextColor(Color.WHITE);
                }else {
                    monthView.setTextColor(Color.parseColor("#66ffffff"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setOnDateSelectListener(OnClickListener listener) {
        this.dateSelectListener = listener;
    }

    /**
     * Only moves the reference date and weekday; selectedPosition, the labels and the current page
     * are left as they are, and grids show the new dates when their cells are next bound.
     */
    public void resetBaseDate() {
        baseDate = new Date();
        firstWeekday = getDayOfWeek(baseDate);
    }

    /**
     * Animates back to page 50, reselects today from firstWeekday, then redraws the current page
     * and both neighbours so any highlight on them is replaced. The listener receives a null view
     * here, unlike a cell click.
     */
    public void scrollToToday() {
        pager.setCurrentItem(50, true);
        selectedPosition = new BigDecimal(pager.getCurrentItem() + firstWeekday / 10.0);
        titleView.setText(getSelectDate());
        pageViews.get(pager.getCurrentItem()).refreshDays();
        pageViews.get(pager.getCurrentItem() - 1).refreshDays();
        pageViews.get(pager.getCurrentItem() + 1).refreshDays();
        if (dateSelectListener != null) {
            dateSelectListener.onClick(null);
        }
    }

    class DayPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh grid whose adapter is fixed to this position; registering it
            // lets clicks and scrollToToday reach it later.
            DateGridView grid = new DateGridView(getContext());
            grid.setPageOffset(position);
            container.addView(grid);
            pageViews.put(position, grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the grid recorded for this position rather than the passed object; they are
            // the same view because instantiateItem returned it.
            container.removeView(pageViews.get(position));
            pageViews.remove(position);
        }

    }
    class DateGridView extends GridView implements AdapterView.OnItemClickListener {
        private DayAdapter adapter;

        public DateGridView(Context context) {
            super(context);
            initGrid();
        }

        public DateGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initGrid();
        }

        /**
         * 初始化参数
         */
        private void initGrid() {
            // Seven columns holding seven cells make each page exactly one row, one week; the
            // transparent selector hides the default press highlight, since selection is drawn by
            // DayAdapter instead.
            setNumColumns(7);
            setSelector(new ColorDrawable(0));
            setOnItemClickListener(this);
        }

        /**
         * 设置适配器
         * @param offset ViewPager当前item
         */
        public void setPageOffset(int offset) {
            // A new adapter per call, so the page's week offset is fixed for that adapter's life.
            adapter = new DayAdapter(offset);
            setAdapter(adapter);
        }

        /**
         * 刷新
         */
        public void refreshDays() {
            adapter.notifyDataSetChanged();
        }

        /**
         * 点击条目
         * @param parent AdapterView
         * @param view 点击的条目视图
         * @param position 点击的位置
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 所选位置: 页码 + 星期列(1-7) / 10
            selectedPosition = new BigDecimal(pager.getCurrentItem() +
                    (position + 1) / 10.0);
            // Position is 0-based, so the +1 above keeps the column as 1–7 in the tenths digit;
            // e.g. clicking position 2 on page 52 stores 52.3.
            titleView.setText(getSelectDate());
            // This page and its neighbours are redrawn so that a highlight left on a previously
            // selected adjacent page is cleared.
            adapter.notifyDataSetChanged();
            // 首页和末页没有相邻页
            DateGridView previousPage = pageViews.get(pager.getCurrentItem() - 1);
            if (previousPage != null) {
                previousPage.refreshDays();
            }
            DateGridView nextPage = pageViews.get(pager.getCurrentItem() + 1);
            if (nextPage != null) {
                nextPage.refreshDays();
            }
            if (dateSelectListener != null) {
                dateSelectListener.onClick(view);
            }
        }

        /**
         * 一周当天日期视图的适配器
         */
        class DayAdapter extends BaseAdapter {
            private int pageOffset;

            public DayAdapter(int offset) {
                // Week offset from the current week: page 50 → 0, page 49 → −1.
                pageOffset = offset - 50;
            }

            @Override
            public int getCount() {
                // One cell per weekday.
                return 7;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView;
                // A new cell is a RelativeLayout holding a centred 30dp TextView stored as the
                // tag, so recycled cells get their TextView back through getTag.
                if (convertView == null) {
                    convertView = new RelativeLayout(getContext());
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
                    textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(15);
                    ((RelativeLayout)convertView).addView(textView);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.
                            getLayoutParams();
                    params.width = dpToPx(30);
                    params.height = dpToPx(30);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    convertView.setTag(textView);
                }else {
                    textView = (TextView) convertView.getTag();
                }
                // Day offset from baseDate; e.g. pageOffset 1, position 0, firstWeekday 4 gives 7
                // + 0 − 4 + 1 = 4, the Sunday four days after a Wednesday, and 0 marks baseDate
                // itself.
                int date = pageOffset * 7 + position - firstWeekday + 1;
                textView.setText(formatDayOfMonth(baseDate, date));
                textView.setTextColor(Color.WHITE);
                // 早于今天的日期变灰
                if (date < 0) {
                    textView.setTextColor(Color.parseColor("#66ffffff"));
                }else {
                    textView.setTextColor(Color.WHITE);
                }
                // 当前位置
                int selectedBase = selectedPosition.intValue() - (pageOffset + 50);
                // 是否点中当前页
                if (selectedBase == 0) {
                    // Only on the selected page: the rounded tenths digit minus 1 is the 0-based
                    // column; e.g. 52.3 → 0.3·10 − 1 = 2, so position 2 gets the grey circle and
                    // teal text, overriding the colour set above.
                    int selectedPage =
                            (int)(selectedPosition.setScale(1, BigDecimal.ROUND_HALF_UP).
                                    subtract(new BigDecimal(selectedPosition.intValue())).
                                    doubleValue() * 10 - 1);
                    if (selectedPage == position) {
                        textView.setBackgroundResource(R.drawable.bg_circle_gray);
                        textView.setTextColor(Color.parseColor("#31C9BA"));
                    }else {
                        // Unselected cells give offset 0 (baseDate) the white circle and clear the
                        // background on the rest, which recycled cells need because they may still
                        // carry a circle.
                        if (date == 0) {
                            // 当天
                            textView.setBackgroundResource(R.drawable.bg_circle_white);
                        }else {
                            // 其他
                            textView.setBackgroundDrawable(null);
                        }
                    }
                }else {
                    if (date == 0) {
                        // 当天
                        textView.setBackgroundResource(R.drawable.bg_circle_white);
                    }else {
                        // 其他
                        textView.setBackgroundDrawable(null);
                    }
                }

                return convertView;
            }
        }
    }

    /**
     * 将dp值转换为px值
     *
     * @param dp dp值
     * @return px值
     */
    public int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to nearest: 30dp at density 1.33 gives 39.9 + 0.5 →
        // 40px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取基准日期偏移若干天后是当月第几天
     * @param baseDate 基准日期
     * @param offset 偏移天数
     * @return 当月第几天
     */
    private String formatDayOfMonth(Date baseDate, int offset) {
        // Calendar.add rolls across month and year ends; parsing the "dd" result back through
        // Integer drops the leading zero, so "05" becomes "5".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(baseDate);
        calendar.add(Calendar.DATE, offset);
        SimpleDateFormat format = new SimpleDateFormat("dd");
        return Integer.valueOf(format.format(calendar.getTime())).toString();
    }

    /**
     * 获取所选时间
     * @return yyyy年MM月dd日
     */
    private String getSelectDate() {
        // The integer part is the page and the rounded tenths digit the 1-based column; e.g. 51.1
        // with firstWeekday 4 gives (51 − 50)·7 − (4 − 1) = 4 days after baseDate.
        int basePage = selectedPosition.intValue();
        // 当前所选天偏移量
        int selectedPageOffset = (int)(selectedPosition.
                setScale(1, BigDecimal.ROUND_HALF_UP).
                subtract(new BigDecimal(basePage)).
                doubleValue() * 10);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(baseDate);
        int date = (basePage - 50) * 7 - (firstWeekday - selectedPageOffset);
        calendar.add(Calendar.DATE, date);
        // Calendar.MONTH is 0-based, hence the + 1.
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) +
                "月" + calendar.get(Calendar.DATE) + "日";
    }


    /**
     * 获取所选时间
     * @return yyyy-MM-dd
     */
    public String getSelectDateString() {
        // Same decoding as getSelectDate, formatted by SimpleDateFormat as year-month-day with
        // zero padding.
        int basePage = selectedPosition.intValue();
        // 当前所选天偏移量
        int selectedPageOffset = (int)(selectedPosition.
                setScale(1, BigDecimal.ROUND_HALF_UP).
                subtract(new BigDecimal(basePage)).
                doubleValue() * 10);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(baseDate);
        int date = (basePage - 50) * 7 - (firstWeekday - selectedPageOffset);
        calendar.add(Calendar.DATE, date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    public boolean isAfterToday() {
        // Page is the integer part and the column at most .7, so a later day always encodes to a
        // larger value; today itself returns false.
        return selectedPosition.doubleValue() > 50 + firstWeekday / 10.0;
    }

    /**
     * 获取当前月份
     * @return 月份
     */
    private String getMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(baseDate);
        // Month of the current page's Sunday column, so a week spanning two months shows the
        // earlier month.
        int date = (pager.getCurrentItem() - 50) * 7 - firstWeekday + 1;
        calendar.add(Calendar.DATE, date);
        return calendar.get(Calendar.MONTH) + 1 + "月";
    }

    private int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 1 (Sunday) to 7 (Saturday), whatever the locale's first day of the week.
        return calendar.get(Calendar.DAY_OF_WEEK);
   }
}
