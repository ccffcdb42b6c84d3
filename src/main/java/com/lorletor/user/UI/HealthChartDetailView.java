/*
 * Draws a horizontally scrolling chart of health measurements. Each data entry gets a column view
 * in chartList, a date label in dateList below it, and there are eleven y-axis labels in axisList.
 * All of them read the shared diagramData and the chartType that setData picks from a code.
 * setData must run before any scrolling, binding or drawing that reads diagramData. appendData
 * grows the same list and refreshes all three adapters. The chart and date lists use reversed
 * horizontal layouts and mirror each other's scrolling. Reaching the last chart position fires
 * loadMoreListener once until resetLoading clears the flag. A long press on a column opens a
 * shared popup with that entry's values, units, results and formatted time. When there are fewer
 * than seven entries, the low positions are left empty so that seven slots exist.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.healthcenter.bean.DiagramDataBean;
import com.lorletor.user.record.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HealthChartDetailView extends FrameLayout {
    /**
     * Holds one ChartPointView per slot. Its layout is horizontal and reversed, so position 0 sits
     * at the right edge and higher positions lie further left.
     */
    private RecyclerView chartList;
    private RecyclerView dateList;
    private RecyclerView axisList;
    /**
     * Shared by every adapter, the popup and the draw code. setData replaces it and appendData
     * adds to its list. Most readers use it without a null check, so setData has to come first.
     */
    private DiagramDataBean diagramData;
    private LoadMoreListener loadMoreListener;
    /**
     * Set only in setData. If a code matches no branch, the previous value stays. The initial 0
     * matches no drawing or axis branch, so nothing is plotted and the axis labels stay blank.
     */
    private int chartType; // 1 血压 2 尿 3 心率 4 体重 5 血糖 6 血氧 7 体温 8 呼吸 9 分类数值
    public static final int TYPE_BLOOD_PRESSURE = 1;
    public static final int TYPE_URINE = 2;
    public static final int TYPE_HEART_RATE = 3;
    public static final int TYPE_WEIGHT = 4;
    public static final int TYPE_BLOOD_SUGAR = 5;
    public static final int TYPE_BLOOD_OXYGEN = 6;
    public static final int TYPE_TEMPERATURE = 7;
    public static final int TYPE_RESPIRATION = 8;
    public static final int TYPE_TIME_STAGE = 9;
    /**
     * Becomes true when a load is requested and is cleared only by resetLoading. Until then, later
     * scrolls to the end do not fire the listener again.
     */
    private boolean loadingMore;

    /**
     * The two Faint colours use the same RGB as the normal and abnormal colours with alpha 0x50.
     * They are used for the line joining the two blood-pressure points.
     */
    private int colorAbnormal = Color.parseColor("#FF9C37");
    private int colorNormal = Color.parseColor("#31C9BA");
    private int colorGrid = Color.parseColor("#DFDFDF");
    private int colorAbnormalFaint = Color.parseColor("#50FF9C37");
    private int colorNormalFaint = Color.parseColor("#5031C9BA");
    private int colorDaySeries = Color.parseColor("#67c5f6");
    private int colorNightSeries = Color.parseColor("#0f6ba8");
    private LinearLayout dateHeader;
    private TextView monthText;
    private TextView dayText;
    private TextView yearText;
    /**
     * Compared against "dtime", "davg", "wavg" and "mavg". It decides which date parts are shown,
     * how the axis separator is drawn and how the popup time is formatted.
     */
    private String dateMode;
    private String chartCode;
    /**
     * While true, the end-of-list check in chartList's scroll listener never calls the listener.
     */
    private boolean noMoreData;

    private DetailPopup detailPopup;
    /**
     * An overlay added after the inflated layout, so the FrameLayout draws it above the lists. It
     * starts GONE and setData makes it visible for code "XT".
     */
    private ReferenceLineView referenceLine;

    /**
     * Draws only the three blood-sugar threshold labels at x = 20dp. Their heights come from the
     * outer valueToY, and it draws nothing for other chart types.
     */
    public class ReferenceLineView extends View {
        /**
         * These strings must match the float literals passed to valueToY in onDraw and in
         * ChartPointView.drawGrid. If one changes, the others must change with it, or a label
         * drifts away from its line.
         */
        String valueHigh = "7.8";
        String valueMid = "6.1";
        String valueLow = "3.9";
        Paint textPaint = new Paint();
        private int textColorDark = Color.parseColor("#333333");
        private int textColorLight = Color.parseColor("#999999");


        public ReferenceLineView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

            textPaint.setTextSize(AppUtils.dpToPx(12));
            textPaint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (chartType == TYPE_BLOOD_SUGAR) {
                int textHeight;

                // drawText takes a baseline y, so half of a 13dp text height is added. This puts
                // the baseline below the threshold line and roughly centres the text on it.
                textHeight = AppUtils.dpToPx(13);
                textPaint.setColor(textColorLight);
                // valueToY scales by chartList's measured height and diagramData's max. Until
                // setData has run and chartList has been measured, these positions have nothing to
                // be based on.
                canvas.drawText(valueHigh, AppUtils.dpToPx(20), textHeight / 2 + valueToY(7.8f), textPaint);
                canvas.drawText(valueMid, AppUtils.dpToPx(20), textHeight / 2 + valueToY(6.1f), textPaint);
                canvas.drawText(valueLow, AppUtils.dpToPx(20), textHeight / 2 + valueToY(3.9f), textPaint);

            }
        }

    }

    public HealthChartDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The three lists and the header all come from this layout. The ids below must exist in
        // it, or the casts and the calls that follow fail.
        LayoutInflater.from(context).inflate(R.layout.view_health_chart_detail, this);
        chartList = (RecyclerView) findViewById(R.id.recyclerview);
        dateList = (RecyclerView) findViewById(R.id.recyclerview2);
        axisList = (RecyclerView) findViewById(R.id.recyclerview3);
        dateHeader = (LinearLayout) findViewById(R.id.ll_title);
        dayText = (TextView) dateHeader.findViewById(R.id.tv_day);
        monthText = (TextView) dateHeader.findViewById(R.id.tv_month);
        yearText = (TextView) dateHeader.findViewById(R.id.tv_year);

        // Created here rather than inflated, and added last, so it draws on top of the lists.
        referenceLine = new ReferenceLineView(getContext(), null);
        addView(referenceLine);
        referenceLine.setVisibility(GONE);

        // Because the layouts are reversed, position 0 starts at the right edge of both horizontal
        // lists. The vertical axis list puts position 0 at the bottom, so its lowest label sits
        // lowest.
        chartList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        dateList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        axisList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));


        // Only the two horizontal lists are linked. axisList scrolls vertically and holds a fixed
        // eleven labels.
        syncScroll(chartList, dateList);
        // One popup serves every column, so showing it for one column replaces what another column
        // showed.
        detailPopup = new DetailPopup(context);

        // Keeps the floating date header in step with the first date column
        dateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This runs on every scroll step of dateList, including steps forwarded from
                // chartList by syncScroll.
                super.onScrolled(recyclerView, dx, dy);

                // The header starts fully opaque. It fades only while the leftmost visible column
                // is partly scrolled out past the list's left edge.
                int alpha = 255;

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // In the reversed layout, the last visible position is the leftmost column on
                // screen. The header shows the date of that column.
                int last = manager.findLastVisibleItemPosition();
                // With seven or more entries, last is always below size. So the header is hidden
                // only when there are fewer than seven entries and the leftmost visible slot is
                // past the entry count.
                if (last >= diagramData.getData().size()) {
                    dateHeader.setVisibility(GONE);
                } else {
                    dateHeader.setVisibility(VISIBLE);
                    if ("mavg".equals(dateMode)) {
                        dayText.setVisibility(GONE);
                    } else {
                        dayText.setVisibility(VISIBLE);
                    }

                    int first = manager.findFirstVisibleItemPosition();
                    // In "dtime" mode, when the column to the right of the leftmost one (position
                    // last - 1) is not flagged first, the header is pinned at the list's left edge
                    // at full opacity and shows the leftmost entry's date.
                    if ("dtime".equals(dateMode) && diagramData.getData().get(last - 1).getFirst() != 1) {

                        long time = diagramData.getData().get(last).getStartday();
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(time);
                        dayText.setText(c.get(Calendar.DAY_OF_MONTH) + "");
                        monthText.setText((c.get(Calendar.MONTH) + 1) + "月");
                        yearText.setText(c.get(Calendar.YEAR) + "年");

                        int left = dateList.getLeft();
                        // layout() moves the header directly without a layout request. A later
                        // layout pass of the parent places it again by its layout params.
                        dateHeader.layout(left, dateHeader.getTop(), left + dateHeader.getWidth(), dateHeader.getBottom());
                        dateHeader.setAlpha(1);
                    } else {

                        int right;

                        // This takes the child for position last, assuming children are held in
                        // position order starting at first. Its right edge tells how much of the
                        // leftmost column is still on screen.
                        right = manager.getChildAt(last - first).getRight();
                        int itemWidth = getItemWidth();
                        int offset = 0;
                        // Worked example: itemWidth 100 and right 40 give offset -60 and alpha 255
                        // * 40 / 100 = 102. The header moves 60 px left of dateList's left and is
                        // drawn at 0.4 opacity.
                        if (right < itemWidth) {
                            offset = right - itemWidth;
                            alpha = 255 * (offset + itemWidth) / itemWidth;
                        }

                        // The date text changes only when the column edge is within 10 px of
                        // either end, or beyond it. While the header is sliding and fading in
                        // between, it keeps the text it already shows.
                        if (right <= 10 || right >= itemWidth - 10) {
                            long time = diagramData.getData().get(last).getStartday();
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(time);
                            dayText.setText(c.get(Calendar.DAY_OF_MONTH) + "");
                            monthText.setText((c.get(Calendar.MONTH) + 1) + "月");
                            yearText.setText(c.get(Calendar.YEAR) + "年");
                        }
                        int left = dateHeader.getLeft();
                        // The header is laid out again only when offset differs from its current
                        // left.
                        if (offset != left) {
                            Log.d("onScrolled", offset + "");
                            dateHeader.layout(dateList.getLeft() + offset, dateHeader.getTop(), offset + dateHeader.getWidth() + dateList.getLeft(), dateHeader.getBottom());
                            dateHeader.setAlpha(alpha / 255f);
                        }
                    }

                }
            }
        });

        chartList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This listener only requests more data. Scroll syncing with dateList is added
                // separately in syncScroll.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int count = manager.getItemCount();
                int last = manager.findLastVisibleItemPosition();

                // Pre-incrementing turns the last visible index into a count. With 30 items and
                // last visible index 29, 30 <= 30 fires the request. loadingMore is set before the
                // call, so scroll events raised during the callback do not fire it a second time.
                if (!noMoreData && !loadingMore && count <= ++last) {
                    loadingMore = true;
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * The only place that clears loadingMore. Callers must invoke it after a load ends, whether or
     * not it succeeded, or no further load is ever requested.
     */
    public void resetLoading() {
        loadingMore = false;
    }

    /**
     * true stops further load requests, and false allows them again on the next scroll to the end.
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Each list forwards its scroll deltas to the other, but only while the source itself is not
     * idle. A forwarded scrollBy leaves the target idle, so the target's own listener ignores it
     * and the scroll does not bounce back.
     */
    private void syncScroll(RecyclerView view, RecyclerView view2) {
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    view2.scrollBy(dx, dy);
                }
            }
        });

        view2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    view.scrollBy(dx, dy);
                }
            }
        });
    }

    /**
     * Stores the data and both codes, maps the code to a chart type, then gives all three lists
     * fresh adapters. Every holder is therefore created and sized again.
     */
    public void setData(DiagramDataBean data, String chartCode, String dateMode) {
        this.diagramData = data;
        this.chartCode = chartCode;
        this.dateMode = dateMode;
        if ("XY".equals(chartCode)) { // 血压
            chartType = TYPE_BLOOD_PRESSURE;
        } else if ("XL".equals(chartCode)) { // 心率
            chartType = TYPE_HEART_RATE;
        } else if ("TZ".equals(chartCode)) { // 体重
            chartType = TYPE_WEIGHT;
        } else if ("OXY".equals(chartCode)) { // 血氧
            chartType = TYPE_BLOOD_OXYGEN;
        } else if ("TEM".equals(chartCode)) { // 体温
            chartType = TYPE_TEMPERATURE;
        } else if ("NL".equals(chartCode)) { // 尿
            chartType = TYPE_URINE;
        } else if ("HX".equals(chartCode)) { // 呼吸
            chartType = TYPE_RESPIRATION;
        } else if ("XT".equals(chartCode)) { // 血糖
            chartType = TYPE_BLOOD_SUGAR;
            // Shows the threshold overlay and redraws it, because its label heights depend on the
            // new data's max.
            referenceLine.setVisibility(VISIBLE);
            referenceLine.invalidate();
        } else if ("HX".equals(chartCode)) { // 呼吸
            chartType = TYPE_RESPIRATION;
        } else if ("FLSZ".equals(chartCode)) {//分类数值
            chartType = TYPE_TIME_STAGE;
        }

        // New adapters drop the old holders. createHolder then reads getItemWidth and
        // getItemHeight again, and each ChartPointView builds a new grid background.
        chartList.setAdapter(new ChartAdapter());
        dateList.setAdapter(new TimeAxisAdapter());
        axisList.setAdapter(new YAxisAdapter());
    }

    /**
     * Appends to the list held inside diagramData, so setData must have run and that list must
     * accept addAll. The three notifications rebind every slot. loadingMore is not cleared here,
     * so the caller still has to call resetLoading.
     */
    public void appendData(List<DiagramDataBean.DiagramData> data) {
        diagramData.getData().addAll(data);
        chartList.getAdapter().notifyDataSetChanged();
        dateList.getAdapter().notifyDataSetChanged();
        axisList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Date labels under the chart columns. It uses the same position-to-entry mapping and item
     * count as ChartAdapter, so each label shares its position with its column.
     */
    class TimeAxisAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TimeHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TimeHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_time, parent, false);
            int itemWidth = getItemWidth();
            // Width is one-seventh of the usable screen width to match the chart columns, and
            // height wraps the label texts.
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
            return new TimeHolder(view);
        }

        /**
         * Passes the entry at position + 1 (the next column to the left) together with the entry
         * at this position. The labels can then show only the date parts that change between the
         * two.
         */
        public void bindHolder(TimeHolder holder, int position) {
            List<DiagramDataBean.DiagramData> list = diagramData.getData();
            if (list.size() < 7) {
                // Worked example: with 3 entries, start is 4. Positions 0 to 3 are empty, and
                // positions 4, 5 and 6 show entries 0, 1 and 2. Position 6 is the final slot, so
                // it gets no next entry.
                int start = 7 - list.size();
                if (position >= start) {
                    if (position < getItemCount() - 1) {
                        holder.bindDates(list.get(position + 1 - start), list.get(position - start));
                    } else {
                        holder.bindDates(null, list.get(position - start));
                    }
                } else {
                    holder.bindDates(null, null);
                }
            } else {
                if (position < getItemCount() - 1) {
                    holder.bindDates(list.get(position + 1), list.get(position));
                } else {
                    holder.bindDates(null, list.get(position));
                }
            }
        }

        @Override
        public int getItemCount() {
            // There are always at least seven slots, so a short list still fills the screen width.
            // The count is 7 before setData runs.
            return Math.max(7, diagramData == null ? 0 : diagramData.getData().size());
        }

        class TimeHolder extends RecyclerView.ViewHolder {
            TextView dayView;
            TextView monthView;
            TextView yearView;

            public TimeHolder(View view) {
                super(view);
                dayView = (TextView) view.findViewById(R.id.tv_day);
                monthView = (TextView) view.findViewById(R.id.tv_month);
                yearView = (TextView) view.findViewById(R.id.tv_year);
            }

            /**
             * A null entry hides all three texts. Otherwise, when a next entry exists, every part
             * starts hidden and each is shown again only where its rule below allows.
             */
            public void bindDates(DiagramDataBean.DiagramData next, DiagramDataBean.DiagramData diagramData) {

                if (diagramData == null) {
                    dayView.setVisibility(GONE);
                    monthView.setVisibility(GONE);
                    yearView.setVisibility(GONE);
                } else {

                    long time = diagramData.getStartday();
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(time);
                    if (next != null) {
                        dayView.setVisibility(GONE);
                        monthView.setVisibility(GONE);
                        yearView.setVisibility(GONE);

                        long nextTime = next.getStartday();
                        Calendar nextCalendar = Calendar.getInstance();
                        nextCalendar.setTimeInMillis(nextTime);
                        // In "dtime" mode, only entries flagged first show a day. Month and year
                        // appear only when they differ from the next column's. For example, an
                        // entry in month 3 next to one in month 2 shows its day and "3月".
                        if (!"dtime".equals(dateMode) || diagramData.getFirst() == 1) {
                            dayView.setVisibility(VISIBLE);
                            if (c.get(Calendar.MONTH) - nextCalendar.get(Calendar.MONTH) != 0) {
                                monthView.setVisibility(VISIBLE);
                            }
                            // A change of year shows both the year and the month, even when the
                            // month numbers happen to match.
                            if (c.get(Calendar.YEAR) - nextCalendar.get(Calendar.YEAR) != 0) {
                                yearView.setVisibility(VISIBLE);
                                monthView.setVisibility(VISIBLE);
                            }
                        }
                    }
                    // Month-average mode never shows a day, whatever the rules above decided.
                    if ("mavg".equals(dateMode)) {
                        dayView.setVisibility(GONE);
                    }
                    // The texts are set even when hidden, so the views always hold this entry's
                    // date.
                    dayView.setText(c.get(Calendar.DAY_OF_MONTH) + "");
                    monthView.setText((c.get(Calendar.MONTH) + 1) + "月");
                    yearView.setText(c.get(Calendar.YEAR) + "年");
                }
            }
        }

    }


    /**
     * One ChartPointView per slot. Positions map to entries the same way as in TimeAxisAdapter, so
     * a column lines up with its date label.
     */
    class ChartAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ChartHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);
        }

        public ChartHolder createHolder(ViewGroup parent, int viewType) {
            // No layout params are set here. The width comes from ChartPointView.onMeasure, which
            // falls back to getItemWidth when the spec is not exact.
            return new ChartHolder(new ChartPointView(parent.getContext()));
        }

        public void bindHolder(ChartHolder holder, int position) {
            List<DiagramDataBean.DiagramData> list = diagramData.getData();
            if (diagramData != null) {
                if (list.size() < 7) {
                    int start = 7 - list.size();
                    if (position >= start) {
                        holder.chartView.setData(list.get(position - start));
                    } else {
                        // A null entry still gets an axis line and a grid background, but no
                        // series is drawn.
                        holder.chartView.setData((DiagramDataBean.DiagramData) null);
                    }
                } else {
                    holder.chartView.setData(list.get(position));
                }

            }
        }

        @Override
        public int getItemCount() {
            // At least seven slots, and seven before any data is set.
            return diagramData != null ? Math.max(diagramData.getData().size(), 7) : 7;
        }

        class ChartHolder extends RecyclerView.ViewHolder {
            ChartPointView chartView;

            public ChartHolder(View view) {
                super(view);
                chartView = (ChartPointView) view;
            }
        }
    }

    /**
     * Eleven y-axis labels. The vertical reversed layout puts position 0 at the bottom. Each chart
     * type uses the same range here as ChartPointView.toY, so labels and points share a scale.
     */
    class YAxisAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((YAxisHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public YAxisHolder createHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // The height is read once per holder from chartList's current measured height. Later
            // size changes of chartList do not resize existing labels.
            int itemHeight = getItemHeight();
            view.setLayoutParams(new AbsListView.LayoutParams(AppUtils.dpToPx(35), itemHeight));
            view.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // Text sits bottom-right with 5dp of right padding, so each number rests against the
            // bottom of its cell next to the chart.
            view.setPadding(0, 0, AppUtils.dpToPx(5), 0);
            view.setTextSize(12);
            view.setTextColor(Color.parseColor("#999999"));
            return new YAxisHolder(view);
        }

        public void bindHolder(YAxisHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            // Labels step by getCellHeight. For example, a max of 150 gives a step of 20, so the
            // labels run 0, 20, …, 200, and toY maps 220 to the top of a column.
            if (chartType == TYPE_BLOOD_PRESSURE || chartType == TYPE_HEART_RATE || chartType == TYPE_WEIGHT || chartType == TYPE_TIME_STAGE) {
                if (position != 0) {
                    view.setText((position * getCellHeight()) + "");
                } else {
                    view.setText("0");
                }
            } else if (chartType == TYPE_BLOOD_OXYGEN) {
                // Worked example: max 98 and min 90 give scale (10 / 11) + 1 = 1 and min 88, so
                // the labels run 88 to 98. With max 100 and min 95, min 93 plus 10 reaches 103, so
                // min becomes 90 and the labels run 90 to 100.
                int max = (int) diagramData.getMax();
                int min = (int) diagramData.getMin();
                int scale = ((max - min + 2) / 11) + 1;
                min -= 2;
                // Pin the top label to 100 when the shifted range would exceed it
                if (min + scale * 10 >= 100 || min <= 0) {
                    min = 100 - scale * 10;
                }

                view.setText((scale * position + min) + "");
            } else if (chartType == TYPE_TEMPERATURE) {
                // A fixed scale: the labels run 34 to 44, while toY maps 34 to 45 over the whole
                // column height.
                int min = 34;
                int scale = 1;

                view.setText((scale * position + min) + "");

            } else if (chartType == TYPE_URINE) {
                if (position != 0) {
                    // A fixed step of 200, so the labels run 0 to 2000. This matches toY's full
                    // range of 2200.
                    view.setText((position * 200) + "");
                } else {
                    view.setText("0");
                }

            } else if (chartType == TYPE_RESPIRATION) {
                // The data range is widened by 5 on each side and split into 11 steps. For
                // example, max 20 and min 12 become 25 and 7, so the scale is 18 / 11 + 1 = 2 and
                // the labels run 7, 9, …, 27.
                int c = 11;
                int max = (int) diagramData.getMax();
                int min = (int) diagramData.getMin();
                max = max + 5;
                min = min - 5;
                int scale = (max - min) / c + 1;
                view.setText((scale * position + min) + "");
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at eleven to match the eleven cells used by getItemHeight, drawGrid and toY.
            return 11;
        }

        class YAxisHolder extends RecyclerView.ViewHolder {
            public YAxisHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * A card popup with up to three value rows plus a time. The primary row is always filled. The
     * second and third rows appear only for blood sugar and time-stage entries that have enough
     * points.
     */
    class DetailPopup extends PopupWindow {
        private final RelativeLayout contentLayout;
        private TextView tertiaryUnitText;
        private View contentView;
        private TextView primaryValueText;
        private TextView secondaryValueText;
        private TextView tertiaryValueText;
        private TextView primaryResultText;
        private TextView secondaryResultText;
        private TextView tertiaryResultText;
        private TextView primaryUnitText;
        private TextView secondaryUnitText;
        private TextView primaryTimeText;

        public DetailPopup(Context context) {
            super(context);
            // Wrap-content size, focusable, with a transparent background drawable. The card's
            // look comes from contentLayout's background, chosen per placement in showDetail.
            setWidth(LayoutParams.WRAP_CONTENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_chart_card, null);
            contentLayout = (RelativeLayout) contentView.findViewById(R.id.rel_content);
            primaryValueText = (TextView) contentView.findViewById(R.id.tv_test_value);
            primaryResultText = (TextView) contentView.findViewById(R.id.tv_test_result);
            primaryTimeText = (TextView) contentView.findViewById(R.id.tv_time);
            primaryUnitText = (TextView) contentView.findViewById(R.id.tv_unit);

            secondaryValueText = (TextView) contentView.findViewById(R.id.tv_test_value1);
            secondaryResultText = (TextView) contentView.findViewById(R.id.tv_test_result1);
            secondaryUnitText = (TextView) contentView.findViewById(R.id.tv_unit1);

            tertiaryValueText = (TextView) contentView.findViewById(R.id.tv_test_value2);
            tertiaryResultText = (TextView) contentView.findViewById(R.id.tv_test_result2);
            tertiaryUnitText = (TextView) contentView.findViewById(R.id.tv_unit2);
            setContentView(contentView);
        }

        /**
         * Every call first hides the second and third rows and shows the primary result, so
         * nothing from a previous entry stays visible. Nothing is shown for a null entry, or for a
         * blood-pressure or urine entry with fewer than two points.
         */
        public void showDetail(View view, DiagramDataBean.DiagramData data) {
            secondaryResultText.setVisibility(GONE);
            secondaryUnitText.setVisibility(GONE);
            secondaryValueText.setVisibility(GONE);

            tertiaryResultText.setVisibility(GONE);
            tertiaryUnitText.setVisibility(GONE);
            tertiaryValueText.setVisibility(GONE);
            primaryResultText.setVisibility(VISIBLE);
            if (data != null && !((chartType == TYPE_BLOOD_PRESSURE || chartType == TYPE_URINE)
                    && data.getDataList().size() < 2)) {
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                // Compares the column's screen x against chartList's left and right bounds. The
                // popup appears only while at least half the column lies inside both.
                int left = location[0] - chartList.getLeft();
                int right = chartList.getRight() - location[0] - view.getWidth();

                int width = AppUtils.dpToPx(200);
                if (left > -(view.getWidth() / 2) && right > -(view.getWidth() / 2)) {
                    // This highlight is cleared when ChartPointView's handler sets a transparent
                    // background. The next draw then restores the grid background.
                    view.setBackgroundColor(Color.parseColor("#EBFEFC"));
                    // The card is assumed to be 200dp wide. Near the right edge, the popup's left
                    // is set so the column centre falls about 10/11 of the way across it. Near the
                    // left edge, the centre falls about 1/11 across. Otherwise the card is centred
                    // on the column. The top is always 100 px below the column's top.
                    if (right < width / 2) {
                        contentLayout.setBackgroundResource(R.drawable.img_right);
                        showAtLocation(view, Gravity.TOP | Gravity.LEFT,
                                location[0] + (view.getWidth() / 2) - (int) (width * 0.90909094f), location[1] + 100);
                    } else if (left < width / 2) {
                        contentLayout.setBackgroundResource(R.drawable.img_left);
                        showAtLocation(view, Gravity.TOP | Gravity.LEFT,
                                location[0] + (view.getWidth() / 2) - (int) (width * 0.09090909f), location[1] + 100);
                    } else {
                        contentLayout.setBackgroundResource(R.drawable.img_center);
                        showAtLocation(view, Gravity.TOP | Gravity.LEFT,
                                location[0] - (width / 2) + (view.getWidth() / 2), location[1] + 100);
                    }

                }

                String value = "";
                String value1 = "";
                String unit = "";
                String value2 = "";
                String result = "";
                String result1 = "";
                String result2 = "";
                String time = "";

                // Most types use only this first point, and the time below always comes from its
                // timestamp.
                DiagramDataBean.PointData data1 = data.getDataList().get(0);

                // The systolic value is the point whose subKpiCode is "SSY", in either order. If
                // neither point matches, both values stay 0 and the text reads "0/0".
                if (chartType == TYPE_BLOOD_PRESSURE) {
                    DiagramDataBean.PointData data2 = data.getDataList().get(1);
                    unit = "mmHg";
                    int systolic = 0;
                    int diastolic = 0;
                    if ("SSY".equals(data1.getSubKpiCode())) {
                        systolic = (int) data1.getTestValue();
                        diastolic = (int) data2.getTestValue();
                    } else if ("SSY".equals(data2.getSubKpiCode())) {
                        systolic = (int) data2.getTestValue();
                        diastolic = (int) data1.getTestValue();
                    }
                    value = "" + systolic + "/" + diastolic;

                } else if (chartType == TYPE_URINE) {
                    DiagramDataBean.PointData data2 = data.getDataList().get(1);
                    unit = "ml";
                    float day = 0;
                    float night = 0;
                    if ("NL_SUB_DAY".equals(data1.getSubKpiCode())) {
                        day = data1.getTestValue();
                        night = data2.getTestValue();
                    } else if ("NL_SUB_NIGHT".equals(data1.getSubKpiCode())) {
                        day = data2.getTestValue();
                        night = data1.getTestValue();
                    }
                    if (day != 0 && night == 0) {
                        value = "" + (int) day;
                        result = "日";
                    } else if (night != 0 && day == 0) {
                        value = "" + (int) night;
                        result = "夜";
                    } else if (night != 0 && day != 0) {
                        value = "" + (int) day + "/" + (int) night;
                        result = "日/夜";
                    }

                } else if (chartType == TYPE_BLOOD_SUGAR) {

                    unit = "mmol/L";

                    value = "" + data1.getTestValue();
                    result = data1.getTestResult();
                    if (!data1.getTestTimeName().isEmpty()) {
                        result += "(" + data1.getTestTimeName() + ")";
                    }
                    if (data.getDataList().size() == 2) {
                        DiagramDataBean.PointData data2 = data.getDataList().get(1);
                        value1 = "" + data2.getTestValue();
                        result1 = data2.getTestResult();
                        if (!data2.getTestTimeName().isEmpty()) {
                            result1 += "(" + data2.getTestTimeName() + ")";
                        }
                        secondaryValueText.setVisibility(VISIBLE);
                        secondaryResultText.setVisibility(VISIBLE);
                        secondaryUnitText.setVisibility(VISIBLE);
                    }
                } else if (chartType == TYPE_TIME_STAGE) {

                    unit = "L/min";

                    if (data1.getTimeStage() == 0) {
                        value = "早：" + (int) data1.getTestValue();
                    } else if (data1.getTimeStage() == 1) {
                        value = "晚：" + (int) data1.getTestValue();
                    } else if (data1.getTimeStage() == 2) {
                        value = "其他：" + (int) data1.getTestValue();
                    }
                    // The latest point goes to the primary row, earlier ones move down
                    if (data.getDataList().size() >= 2) {
                        // Traced for points A, B and C: the primary row ends as C, the secondary
                        // as A and the tertiary as B. Result texts are hidden in every row except
                        // the primary, and the primary is hidden too once there are two or more
                        // points.
                        DiagramDataBean.PointData data2 = data.getDataList().get(1);
                        value1 = value;
                        if (data2.getTimeStage() == 0) {
                            value = "早：" + (int) data2.getTestValue();
                        } else if (data2.getTimeStage() == 1) {
                            value = "晚：" + (int) data2.getTestValue();
                        } else if (data2.getTimeStage() == 2) {
                            value = "其他：" + (int) data2.getTestValue();
                        } else {
                            value = "";
                        }

                        result1 = data2.getTestResult();
                        if (!data2.getTestTimeName().isEmpty()) {
                            result1 += "(" + data2.getTestTimeName() + ")";
                        }
                        primaryResultText.setVisibility(GONE);
                        secondaryValueText.setVisibility(VISIBLE);
                        secondaryResultText.setVisibility(GONE);
                        secondaryUnitText.setVisibility(VISIBLE);
                    }
                    if (data.getDataList().size() >= 3) {
                        DiagramDataBean.PointData data2 = data.getDataList().get(2);
                        value2 = value;
                        if (data2.getTimeStage() == 0) {
                            value = "早：" + (int) data2.getTestValue();
                        } else if (data2.getTimeStage() == 1) {
                            value = "晚：" + (int) data2.getTestValue();
                        } else if (data2.getTimeStage() == 2) {
                            value = "其他：" + (int) data2.getTestValue();
                        } else {
                            value = "";
                        }
                        result2 = data2.getTestResult();
                        if (!data2.getTestTimeName().isEmpty()) {
                            result2 += "(" + data2.getTestTimeName() + ")";
                        }
                        tertiaryValueText.setVisibility(VISIBLE);
                        tertiaryResultText.setVisibility(GONE);
                        tertiaryUnitText.setVisibility(VISIBLE);
                    }

                } else if (chartType == TYPE_HEART_RATE) {

                    unit = "次/分";

                    value = "" + (int) data1.getTestValue();

                } else if (chartType == TYPE_WEIGHT) {

                    unit = "kg";
                    value = "" + data1.getTestValue();
                } else if (chartType == TYPE_BLOOD_OXYGEN) {

                    unit = "%";

                    value = "" + (int) data1.getTestValue();
                } else if (chartType == TYPE_TEMPERATURE) {

                    unit = "";
                    value = "" + data1.getTestValue() + "℃";


                } else if (chartType == TYPE_RESPIRATION) {
                    unit = "次/分";
                    value = "" + (int) data1.getTestValue();
                }
                // Urine and blood sugar built their own result above. Every other type takes the
                // first point's result, which for time stage overwrites nothing.
                if (!(chartType == TYPE_URINE || chartType == TYPE_BLOOD_SUGAR)) {
                    result = data1.getTestResult();
                }


                // Averaged entries get a count suffix. For example, a count of 3 appends
                // "(连续3次平均值)".
                if (data.getTestCount() > 1) {
                    result += "(连续" + data.getTestCount() + "次平均值)";
                }
                // A date-and-time format is the default. Urine in "dtime" mode drops the time. If
                // dateMode matches no branch, the time text stays empty.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                if ("dtime".equals(dateMode)) {
                    if(chartType == TYPE_URINE) {
                         dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    }
                    time = dateFormat.format(new Date(data1.getTimeStamp()));
                } else if ("davg".equals(dateMode)) {
                    dateFormat = new SimpleDateFormat("yyyy年MM月dd日平均值");
                    time = dateFormat.format(new Date(data1.getTimeStamp()));
                } else if ("wavg".equals(dateMode)) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(data1.getTimeStamp());
                    int month = c.get(Calendar.MONTH) + 1;
                    time = c.get(Calendar.YEAR) + "年" + month + "月" + c.get(Calendar.DAY_OF_MONTH)
                            + "日";
                    // The end date is the start plus 6 days. A smaller day of month means the
                    // month rolled over, so the month is written again. Example: 28 January gives
                    // "-2月3日" and 3 January gives "-9日".
                    int start = c.get(Calendar.DAY_OF_MONTH);
                    c.add(Calendar.DAY_OF_MONTH, 6);
                    if (c.get(Calendar.DAY_OF_MONTH) < start) {
                        time += "-" + (c.get(Calendar.MONTH) + 1) + "月" + (c.get(Calendar.DAY_OF_MONTH)) + "日平均值";
                    } else {
                        time += "-" + (c.get(Calendar.DAY_OF_MONTH)) + "日平均值";
                    }
                } else if ("mavg".equals(dateMode)) {
                    dateFormat = new SimpleDateFormat("yyyy年MM月平均值");
                    time = dateFormat.format(new Date(data1.getTimeStamp()));
                }

                // The texts are set after showAtLocation, so the open popup shows them as they
                // change.
                primaryValueText.setText(value);
                primaryUnitText.setText(unit);
                primaryResultText.setText(result);
                primaryTimeText.setText(time);

                // The second and third row texts are written whenever the point list is long
                // enough. Whether those rows are visible was decided per type above, and all rows
                // share one unit.
                if (data.getDataList().size() >= 2) {
                    secondaryValueText.setText(value1);
                    secondaryResultText.setText(result1);
                    secondaryUnitText.setText(unit);
                }
                if (data.getDataList().size() >= 3) {
                    tertiaryValueText.setText(value2);
                    tertiaryResultText.setText(result2);
                    tertiaryUnitText.setText(unit);
                }
            }
        }
    }

    /**
     * Worked example: on a 1080 px screen where 39dp is 117 px, (1080 - 117) / 7 gives 137 px.
     * Integer division drops the rest.
     */
    private int getItemWidth() {
        return (DensityUtil.getScreenWidth(getContext()) - AppUtils.dpToPx(39)) / 7;
    }

    /**
     * Height of one axis label cell: chartList's measured height minus 65dp, split into eleven. It
     * is 0 or less before chartList is measured.
     */
    private int getItemHeight() {
        int padHeight = AppUtils.dpToPx(65);
        int vCount = 11;
        return (chartList.getMeasuredHeight() - padHeight) / (vCount);
    }

    /**
     * The step per grid cell, rounded down to tens and then raised by 10. A max of 150 gives 20,
     * and any max below 110 gives 10. It is never below 10, so toY's range of step * 11 is never
     * zero.
     */
    private int getCellHeight() {
        int itemHeight = (int) diagramData.getMax();
        return (itemHeight / 11 / 10) * 10 + 10;
    }

    /**
     * One chart column. It draws its left axis line and its entry's series on each draw, and its
     * grid comes from a bitmap background built once. Its touch handling shows the shared popup
     * after a 200 ms hold and hides it on release or cancel.
     */
    class ChartPointView extends AppCompatImageButton {
        private int viewWidth;
        private int viewHeight;
        /**
         * This field shadows the outer one. Unqualified diagramData in this class is this column's
         * entry, while HealthChartDetailView.this.diagramData is the whole data set.
         */
        private DiagramDataBean.DiagramData diagramData;
        private Drawable cachedBackground;
        private Path path = new Path();
        private Paint linePaint = new Paint();
        private Paint pointPaint = new Paint();
        /**
         * Dashes are 5 px on and 5 px off, starting at phase 1. The grid always uses this effect,
         * and the axis line uses it for non-first "dtime" entries.
         */
        private PathEffect dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);


        /**
         * A flagIdle message shows the popup for this column, and a flagActive message hides it
         * and clears the highlight.
         */
        final int flagIdle = 0;
        final int flagActive = 1;
        /**
         * Bound to the main looper, so delayed messages touch the popup and the views on the UI
         * thread.
         */
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case flagIdle:
                        // Removing other pending flagIdle messages stops a delayed show and an
                        // immediate show from ACTION_MOVE from both running. The isShowing check
                        // keeps an open popup from being shown again.
                        removeMessages(flagIdle);
                        if (!detailPopup.isShowing()) {
                            pressed = true;
                            detailPopup.showDetail(ChartPointView.this, diagramData);
                        }

                        break;
                    case flagActive:
                        // Drops a show that has not fired yet. A release within 200 ms of the
                        // press therefore never opens the popup.
                        removeMessages(flagIdle);
                        pressed = false;
                        setBackgroundColor(Color.TRANSPARENT);
                        detailPopup.dismiss();
                        break;
                }
            }
        };

        float downX, moveX;
        float downY, moveY;
        long downTime, moveTime;

        /**
         * True while this column's popup is up. onDraw then leaves the highlight background in
         * place instead of restoring the grid bitmap.
         */
        boolean pressed = false;


        public ChartPointView(Context context) {
            super(context);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            pointPaint.setAntiAlias(true);
            pointPaint.setStyle(Paint.Style.FILL);
            pointPaint.setColor(colorAbnormal);
        }


        public void setData(DiagramDataBean.DiagramData data) {
            diagramData = data;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN returns true so the view receives the rest of the gesture, and schedules a show
            // after 200 ms. When the list takes over a drag, the column receives ACTION_CANCEL,
            // which hides the popup and cancels the pending show.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    handler.sendEmptyMessageDelayed(flagIdle, 200);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    handler.sendEmptyMessage(flagActive);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();
                    moveY = event.getY();
                    // Drops any hide message that has not yet been handled, so a move after a
                    // quick show does not close it.
                    handler.removeMessages(flagActive);
                    moveTime = System.currentTimeMillis();
                    if (!pressed) {
                        // Once pressed is true it is not tested again. A later ACTION_UP or
                        // ACTION_CANCEL clears it through flagActive.
                        pressed = isTap(downX, downY, moveX, moveY, downTime, moveTime);
                    }

                    if (pressed && !detailPopup.isShowing()) {
                        handler.sendEmptyMessage(flagIdle);
                    }
                    break;

                default:
                    // Actions not handled above fall through to the default button handling.
                    return super.onTouchEvent(event);


            }

            return true;
        }

        /**
         * A hold counts when the finger has moved at most 100 px on each axis and at least 200 ms
         * have passed. For example, 30 px after 250 ms passes, but 150 px or 150 ms fails.
         */
        boolean isTap(float downX, float downY, float moveX, float moveY, long downTime, long moveTime) {
            float dx = Math.abs(moveX - downX);
            float dy = Math.abs(moveY - downY);
            return dx <= 100 && dy <= 100 && (moveTime - downTime) >= 200;
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // viewWidth and viewHeight, rather than getWidth and getHeight, feed all the series
            // drawing. Width takes the spec size when exact and otherwise getItemWidth. Height
            // always takes the spec size, whatever its mode.
            int modeW = MeasureSpec.getMode(widthMeasureSpec);
            int sizeW = MeasureSpec.getSize(widthMeasureSpec);

            int modeH = MeasureSpec.getMode(heightMeasureSpec);
            int sizeH = MeasureSpec.getSize(heightMeasureSpec);
            if (modeW == MeasureSpec.EXACTLY) {
                viewWidth = sizeW;
            } else {
                viewWidth = getItemWidth();
            }
            if (modeH == MeasureSpec.EXACTLY) {
                viewHeight = sizeH;
            } else {
                viewHeight = sizeH;
            }
            setMeasuredDimension(viewWidth, viewHeight);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The axis line and the series are drawn over the background. drawAxisLine changes
            // linePaint, so drawChart sets it again first.
            super.onDraw(canvas);
            drawAxisLine(canvas);
            drawChart(canvas);
            if (!pressed) {
                // The bitmap is built once per view from its measured size and reused across
                // rebinds. Setting the same drawable again returns early in View, so this does not
                // cause repeated redraws.
                if (cachedBackground == null) {
                    cachedBackground = buildBackground();
                }
                setBackgroundDrawable(cachedBackground);
            }
        }

        private void drawChart(Canvas canvas) {

            // With no data set there is nothing to scale against, so only the axis line is drawn.
            if (HealthChartDetailView.this.diagramData == null || HealthChartDetailView.this.diagramData.getData() == null) {
                return;
            }

            linePaint.setColor(colorNormal);
            linePaint.setStrokeWidth(3);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.STROKE);

            if (chartType == TYPE_HEART_RATE || chartType == TYPE_WEIGHT || chartType == TYPE_BLOOD_OXYGEN
                    || chartType == TYPE_TEMPERATURE || chartType == TYPE_RESPIRATION) {
                drawSinglePoint(canvas);
            } else if (chartType == TYPE_BLOOD_PRESSURE) {
                drawBloodPressure(canvas);
            } else if (chartType == TYPE_URINE) {
                drawDayNightBars(canvas);
            } else if (chartType == TYPE_BLOOD_SUGAR) {
                drawSugarPoints(canvas);
            } else if (chartType == TYPE_TIME_STAGE) {
                drawTimeStagePoints(canvas);
            }
        }

        /**
         * Draws a vertical line down this column's left edge. It is solid and 4 px wide, except in
         * "dtime" mode for an entry not flagged first, or for no entry at all, where it is dashed
         * and 2 px wide.
         */
        private void drawAxisLine(Canvas canvas) {
            path.reset();
            linePaint.setColor(colorGrid);
            linePaint.setStyle(Paint.Style.STROKE);
            if (!"dtime".equals(dateMode) || (diagramData != null && diagramData.getFirst() == 1)) {
                linePaint.setStrokeWidth(4);
                linePaint.setPathEffect(null);
            } else {
                linePaint.setStrokeWidth(2);
                linePaint.setPathEffect(dashEffect);
            }
            path.moveTo(0, 0);
            path.lineTo(0, viewHeight);
            canvas.drawPath(path, linePaint);
        }

        /**
         * Drawn only into the background bitmap. Other types get ten dashed lines at multiples of
         * height / 11, leaving the top and bottom edges bare. Blood sugar instead gets three
         * dashed lines at its thresholds, in the normal colour.
         */
        private void drawGrid(Canvas canvas) {
            path.reset();
            linePaint.setStrokeWidth(2);
            linePaint.setColor(colorGrid);
            linePaint.setPathEffect(dashEffect);
            linePaint.setStyle(Paint.Style.STROKE);
            if (chartType != TYPE_BLOOD_SUGAR) {
                int line = this.getHeight() / 11;
                for (int pos = 0; pos < 10; pos++) {
                    path.moveTo(0, (pos + 1) * line);
                    path.lineTo(viewWidth, (pos + 1) * line);
                }
                canvas.drawPath(path, linePaint);
            } else {
                linePaint.setColor(colorNormal);

                int low = valueToY(3.9f);
                path.moveTo(0, low);
                path.lineTo(viewWidth, low);

                int normal = valueToY(6.1f);
                path.moveTo(0, normal);
                path.lineTo(viewWidth, normal);

                int high = valueToY(7.8f);
                path.moveTo(0, high);
                path.lineTo(viewWidth, high);
                canvas.drawPath(path, linePaint);
            }

        }

        public Drawable buildBackground() {
            // createBitmap needs a non-zero measured size, which is why this is called from onDraw
            // after the view has been measured.
            Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // PaintFlagsDrawFilter(0, …) clears no flags and adds anti-aliasing and bitmap
            // filtering to every paint drawn on this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawGrid(canvas);
            BitmapDrawable result = new BitmapDrawable(getContext().getResources(), bitmap);
            return result;
        }

        private void drawDayNightBars(Canvas canvas) {
            // Both sub-values are needed, so any count other than two draws nothing.
            if (diagramData == null || diagramData.getDataList().size() != 2) {
                return;
            }
            DiagramDataBean.PointData data = diagramData.getDataList().get(0);
            DiagramDataBean.PointData data2 = diagramData.getDataList().get(1);
            float day = 0f;
            float night = 0f;
            if ("NL_SUB_DAY".equals(data.getSubKpiCode())) {
                day = data.getTestValue();
                night = data2.getTestValue();
            } else if ("NL_SUB_NIGHT".equals(data.getSubKpiCode())) {
                day = data2.getTestValue();
                night = data.getTestValue();
            }
            // For example, with a 1100 px column, a value of 1100 maps to y = 550, so that bar
            // rises to half height.
            float dayValue = toY(day);
            float nightValue = toY(night);
            linePaint.setStrokeWidth(5);
            linePaint.setColor(colorDaySeries);
            // The day bar stands 10 px left of centre and the night bar 5 px right of it. Each
            // runs from the bottom up to its value.
            canvas.drawLine(viewWidth / 2 - 10, viewHeight, viewWidth / 2 - 10, dayValue, linePaint);
            linePaint.setColor(colorNightSeries);
            canvas.drawLine(viewWidth / 2 + 5, viewHeight, viewWidth / 2 + 5, nightValue, linePaint);
        }

        private void drawSugarPoints(Canvas canvas) {
            if (diagramData == null) {
                return;
            }
            float value;
            DiagramDataBean.PointData data;
            List<DiagramDataBean.PointData> list = diagramData.getDataList();
            // Every point in the column is drawn at the same x. A filled circle of radius 10 gets
            // a white centre of radius 5, which leaves a ring.
            for(int position = 0; position < list.size(); position++) {
                data = diagramData.getDataList().get(position);
                value = toY(data.getTestValue());
                // Any positive status counts as abnormal and gets the orange colour.
                if (data.getStatus() > 0) {
                    pointPaint.setColor(colorAbnormal);
                }else {
                    pointPaint.setColor(colorNormal);
                }

                canvas.drawCircle(viewWidth / 2, value, 10, pointPaint);
                pointPaint.setColor(Color.WHITE);
                canvas.drawCircle(viewWidth / 2, value, 5, pointPaint);
            }
        }
        private void drawTimeStagePoints(Canvas canvas) {
            if (diagramData == null) {
                return;
            }
            float value;
            DiagramDataBean.PointData data;
            List<DiagramDataBean.PointData> list = diagramData.getDataList();
            for(int position = 0; position < list.size(); position++) {
                data = diagramData.getDataList().get(position);
                value = toY(data.getTestValue());
                // Stage 0 and stage 1 get their own colours. Any other stage uses the grid grey.
                if (data.getTimeStage() == 0) {
                    pointPaint.setColor(colorDaySeries);
                } else if (data.getTimeStage() == 1){
                    pointPaint.setColor(colorNightSeries);
                }else {
                    pointPaint.setColor(colorGrid);
                }
                canvas.drawCircle(viewWidth / 2, value, 10, pointPaint);
                pointPaint.setColor(Color.WHITE);
                canvas.drawCircle(viewWidth / 2, value, 5, pointPaint);
                // Only status 1 gets the marker. Other non-zero statuses do not.
                if (data.getStatus()==1) {
                    drawMarker(canvas,viewWidth / 2, value);
                }
            }
        }

        /**
         * Fills a downward triangle 20 px wide whose tip is 15 px above the point, just clear of
         * the radius-10 circle. It leaves linePaint in FILL style, which drawChart sets back to
         * STROKE on the next draw.
         */
        private void drawMarker(Canvas canvas,float hor, float vert) {
            path.reset();
            linePaint.setColor(colorAbnormal);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.FILL);
            path.moveTo(hor-10, vert-25);
            path.lineTo(hor, vert-15);
            path.lineTo(hor+10, vert-25);
            path.close();
            canvas.drawPath(path, linePaint);
        }
        private void drawSinglePoint(Canvas canvas) {
            // This applies to single-value types, and any count other than one point draws
            // nothing.
            if (diagramData == null || diagramData.getDataList().size() != 1) {
                return;
            }
            DiagramDataBean.PointData data = diagramData.getDataList().get(0);
            float value = toY(data.getTestValue());
            if (data.getStatus() > 0) {
                pointPaint.setColor(colorAbnormal);
            } else {
                pointPaint.setColor(colorNormal);
            }

            canvas.drawCircle(viewWidth / 2, value, 10, pointPaint);
            pointPaint.setColor(Color.WHITE);
            canvas.drawCircle(viewWidth / 2, value, 5, pointPaint);
        }

        private void drawBloodPressure(Canvas canvas) {
            if (diagramData == null || diagramData.getDataList().size() < 2) {
                return;
            }
            DiagramDataBean.PointData data = diagramData.getDataList().get(0);
            DiagramDataBean.PointData data2 = diagramData.getDataList().get(1);
            float systolic = 0f;
            float diastolic = 0f;
            // The systolic value is the point coded "SSY", in either order. If neither matches,
            // both values stay 0 and both circles sit at the bottom.
            if ("SSY".equals(data.getSubKpiCode())) {
                systolic = data.getTestValue();
                diastolic = data2.getTestValue();
            } else if ("SSY".equals(data2.getSubKpiCode())) {
                systolic = data2.getTestValue();
                diastolic = data.getTestValue();
            }
            float jia = toY(systolic);
            float yi = toY(diastolic);
            // Only the first point's status decides whether the whole pair is drawn as abnormal.
            if (data.getStatus() > 0) {
                linePaint.setColor(colorAbnormalFaint);
                pointPaint.setColor(colorAbnormal);
            } else {
                linePaint.setColor(colorNormalFaint);
                pointPaint.setColor(colorNormal);
            }
            // The joining line is drawn before the circles, so its ends are covered by them.
            canvas.drawLine(viewWidth / 2, yi, viewWidth/ 2, jia, linePaint);
            canvas.drawCircle(viewWidth / 2, jia, 10, pointPaint);
            canvas.drawCircle(viewWidth / 2, yi, 10, pointPaint);

            pointPaint.setColor(Color.WHITE);
            canvas.drawCircle(viewWidth / 2, jia, 5, pointPaint);
            canvas.drawCircle(viewWidth / 2, yi, 5, pointPaint);

        }

        // Maps a measured value to a y position inside this column
        private float toY(float value) {
            // For an unmatched type, or before data is set, y stays 0, which is the top of the
            // column.
            float y = 0f;
            if (HealthChartDetailView.this.diagramData != null) {
                if (chartType == TYPE_BLOOD_PRESSURE || chartType == TYPE_HEART_RATE || chartType == TYPE_WEIGHT
                        || chartType == TYPE_TIME_STAGE) {
                    int min = 0;
                    int max;
                    int itemCount = 11;

                    // Worked example: a max of 150 gives a step of 20, so max is 220. A value of
                    // 110 then lands at half of viewHeight.
                    max = getCellHeight() * itemCount;
                    y = viewHeight - (value - min) / (max - min) * viewHeight;

                } else if (chartType == TYPE_URINE) {

                    // Values from 0 to 2200 span the full column, so 1100 lands at half height.
                    int max = 200 * 11;
                    // This is the same scale as the urine axis labels, which step by 200.
                    int min = 0;
                    y = viewHeight - (value - min) * viewHeight / (max - min);
                } else if (chartType == TYPE_BLOOD_SUGAR) {
                    y = valueToY(value);
                } else if (chartType == TYPE_BLOOD_OXYGEN) {
                    int max = (int) HealthChartDetailView.this.diagramData.getMax();
                    int min = (int) HealthChartDetailView.this.diagramData.getMin();
                    // This is the same range rule as the oxygen axis labels. Unpinned, max 98 and
                    // min 90 give min 88 and bottom 99, so 93 sits 5/11 up the column. Pinned, max
                    // 100 and min 95 give min 90 and bottom 101.
                    int scale = ((max - min + 2) / 11) + 1;
                    min = min - 2;
                    int bottom;
                    if (min + scale * 10 >= 100 || min <= 0) {
                        min = 100 - scale * 10;
                        bottom = scale + 100;
                    } else {
                        bottom = scale * 11 + min;
                    }
                    y = viewHeight - (value - min) * viewHeight / (bottom - min);
                } else if (chartType == TYPE_TEMPERATURE) {
                    // Values from 34 to 45 fill the column, so 39.5 lands at half height.
                    int max = 45;
                    int min = 34;
                    y = viewHeight - (value - min) * viewHeight / (max - min);
                } else if (chartType == TYPE_RESPIRATION) {
                    int c = 11;
                    int max = (int) HealthChartDetailView.this.diagramData.getMax();
                    int min = (int) HealthChartDetailView.this.diagramData.getMin();
                    max = max + 5;
                    min = min - 5;
                    // Worked example: max 20 and min 12 give min 7, scale 2 and bottom 29, so a
                    // value of 18 sits at half height.
                    int scale = (max - min) / c + 1;
                    int bottom = scale * c + min;
                    y = viewHeight - (value - min) * viewHeight / (bottom - min);
                }
            }
            return y;
        }
    }

    /**
     * Scales from 0 to the data's max plus 5, over chartList's measured height. Worked example:
     * max 10 and height 600 put 7.8 at 600 - 600 * 7.8 / 15 = 288. Column points, grid lines and
     * overlay labels all use this one scale.
     */
    private int valueToY(float value) {
        int max = (int) diagramData.getMax() + 5;
        int min = 0;
        int height = chartList.getMeasuredHeight();
        return (int) (height - height * (value - min) / (max - min));
    }

    /**
     * Called at most once per resetLoading, and only while noMoreData is false.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
