/*
 * Shows a user's step history for a day, week or month period as a horizontal strip of bar
 * columns, a summary header and four stat rows. Each tab selection sets periodType and calls
 * initData. initData fetches the list from HealthApi, resets the selection to the first column and
 * refreshes the summary. When a snapped scroll settles, the centered column becomes
 * selectedPosition. Both adapters and the header then read diagrams.get(selectedPosition - 2),
 * because adapter positions are shifted by two leading spacers.
 */
package com.lorletor.user.groupsport;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.groupsport.bean.StepDiagram;
import com.lorletor.user.record.util.DensityUtil;
import com.lorletor.user.widget.CommonTabLayout;
import com.ixrelor.imkit.util.TTDensityUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StepRecordActivity extends BaseActivity
{

    @ViewId(R.id.iv_back)
    ImageView ivBack;

    @ViewId(R.id.lv_data)
    RecyclerView recyclerViewData;

    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;

    @ViewId(R.id.view_tab)
    CommonTabLayout tabLayout;

    @ViewId(R.id.tv_date)
    TextView tvDate;

    @ViewId(R.id.tv_km)
    TextView tvDistance;

    @ViewId(R.id.tv_step_count)
    TextView tvStepCount;

    @ViewId(R.id.tv_kll)
    TextView tvKll;

    private StepDiagramAdapter diagramAdapter;

    /**
     * Null until the first successful load and replaced whole on each load; every reader indexes
     * it with selectedPosition - 2.
     */
    private List<StepDiagram> diagrams;

    /**
     * Adapter position of the highlighted column, not a list index; 2 is the first diagram because
     * positions 0 and 1 are spacers.
     */
    private int selectedPosition = 2;

    /**
     * Period key sent to HealthApi and to the date formatter; the tab listener sets it to "day",
     * "weak" or "month".
     */
    private String periodType = "day";

    private StepDataAdapter dataAdapter;


    @Override
    protected int getContainerLayoutId()
    {
        return R.layout.activity_setp_record;
    }

    @Override
    protected boolean getHasTitle()
    {
        return false;
    }

    @Override
    protected void init()
    {
        setupTabs();

        // Reverse layout puts position 0, and so the first diagram, at the right edge, with later
        // list entries extending to the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(thisContext, LinearLayoutManager.HORIZONTAL, true));
        recyclerViewData.setLayoutManager(
            new LinearLayoutManager(thisContext, LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(diagramAdapter = new StepDiagramAdapter());
        recyclerViewData.setAdapter(dataAdapter = new StepDataAdapter());


        ivBack.setOnClickListener(this);

        // Snapping settles the strip on column boundaries; each item is one fifth of the screen
        // wide, so five fit and the middle fully visible one sits in the center.
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // If a partly visible item comes before the fully visible ones, the strip is
                    // not aligned on a boundary, so the selection is left as it was.
                    if (firstCompletelyVisibleItemPosition != layoutManager.findFirstVisibleItemPosition())
                    {
                        return;
                    }
                    // the item in the middle of the fully visible range becomes the selected one
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // For example, fully visible positions 4 to 8 give 6, which shows
                    // diagrams.get(4).
                    selectedPosition = (firstCompletelyVisibleItemPosition + lastCompletelyVisibleItemPosition) / 2;
                    // Rebinds every column so both the old and the new selected bar repaint;
                    // refreshSummary then updates the header and the stat rows.
                    diagramAdapter.notifyDataSetChanged();

                    refreshSummary();
                }
            }
        });

    }

    private void refreshSummary()
    {
        // Does nothing until a non-empty list is loaded. Otherwise selectedPosition must be at
        // least 2 and inside the diagram range.
        if (diagrams == null || diagrams.isEmpty())
        {
            return;
        }
        StepDiagram stepDiagram = diagrams.get(selectedPosition - 2);

        // Position 2 makes formatDate return a fixed label instead of a date.
        String dateString = StepRecordItemView.formatDate(stepDiagram, selectedPosition, periodType);

        // For any week but the first column, the header shows a range: the week's start from
        // upTimeStamp and the date seven days later, such as 03.01-03.08.
        if ("weak".equals(periodType) && selectedPosition != 2)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(stepDiagram.getUpTimeStamp());
            calendar.add(Calendar.DAY_OF_YEAR, 7);
            dateString = dateString + "-" + new SimpleDateFormat("MM.dd").format(calendar.getTime());
        }

        tvDate.setText(dateString + "，步行记录");
        tvStepCount.setText(stepDiagram.getStepCount() + "");
        tvDistance.setText(StepCalculator.getDistanceKm(stepDiagram) + "");
        tvKll.setText(StepCalculator.getCalories(stepDiagram));

        // The stat rows read the same selected diagram, so they must be rebound here too.
        dataAdapter.notifyDataSetChanged();
    }

    private void setupTabs()
    {
        // Tab order matters: onTabSelected maps index 0, 1 and 2 to the day, week and month keys.
        final String[] titles = new String[3];
        titles[0] = "日";
        titles[1] = "周";
        titles[2] = "月";

        int color = Color.parseColor("#FFFFFF");
        int secondColor = Color.parseColor("#55FFFFFF");

        ArrayList<CommonTabLayout.TabEntity> tabs = new ArrayList<>();
        for (int i = 0; i < titles.length; i++)
        {
            // Copied to a final local so the anonymous TabEntity can capture it.
            final int s = i;
            tabs.add(new CommonTabLayout.TabEntity()
            {
                @Override
                public String getTabTitle()
                {
                    return titles[s];
                }
            });
        }

        tabLayout.setIndicatorColor(color);
        tabLayout.setTextSelectColor(color);
        tabLayout.setTextsize(15);
        tabLayout.setTextUnselectColor(secondColor);
        tabLayout.setUnderlineColor(secondColor);
        tabLayout.setUnderlineHeight(2);
        // Indicator width is 60dp converted to pixels for this screen.
        tabLayout.setIndicatorWidth(TTDensityUtil.dip2px(this, 60));

        tabLayout.setTabData(tabs);

        tabLayout.setOnTabSelectListener(new CommonTabLayout.OnTabSelectListener()
        {
            @Override
            public void onTabSelected(int position)
            {
                if (position == 0)
                {
                    periodType = "day";
                }
                else if (position == 1)
                {
                    periodType = "weak";
                }
                else if (position == 2)
                {
                    periodType = "month";
                }

                // Each newly selected tab reloads from the server with the new period key.
                initData();
            }

            // Tapping the current tab again neither reloads nor changes anything.
            @Override
            public void onTabReselected(int position)
            {

            }
        });
    }

    @Override
    protected void initData()
    {
        // Requests step data for userId and the current periodType; the response's list field
        // holds the diagrams.
        HealthApi.getStepDiagramData(new ResponseCallback()
        {
            @Override
            public void OnSucess(String response, String message, String code)
            {
                String listString = JsonUtil.getString(response, "list");
                diagrams = TTJSONUtil.convertJsonToObj(listString, new TypeReference<List<StepDiagram>>()
                {
                });
                diagramAdapter.notifyDataSetChanged();

                // Scroll back to position 0 and reset the selection before refreshSummary, which
                // indexes diagrams with selectedPosition.
                recyclerView.smoothScrollToPosition(0);
                selectedPosition = 2;

                refreshSummary();
            }

            @Override
            public void OnFail(String message, String code)
            {
                // On failure only the error code is shown, and the previous diagrams stay in
                // place.
                ToastUtil.show(code);
            }
        }, userId, periodType);
    }

    @Override
    public void onClick(View v)
    {
        if (v == ivBack)
        {
            onBackPressed();
        }
    }

    /**
     * Column strip: adapter position p shows diagrams.get(p - 2), with spacer items at both ends.
     */
    public class StepDiagramAdapter extends RecyclerView.Adapter
    {
        private final int diagramType = 2;
        private final int spacerType = 1;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        public DiagramViewHolder createHolder(ViewGroup parent, int viewType)
        {
            DiagramViewHolder holder;
            if (viewType == spacerType)
            {
                // Uses the same one-fifth width as StepRecordItemView, so spacer and column slots
                // line up with the snap positions.
                int width = DensityUtil.getScreenWidth(parent.getContext()) / 5;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.MATCH_PARENT);
                View view = new View(parent.getContext());
                view.setLayoutParams(params);

                holder = new DiagramViewHolder(view, viewType);
            }
            else
            {
                StepRecordItemView view = new StepRecordItemView(parent.getContext(), null);
                holder = new DiagramViewHolder(view, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindHolder((DiagramViewHolder)holder, position);
        }

        public void bindHolder(DiagramViewHolder holder, int position)
        {
            if (getItemViewType(position) == diagramType)
            {
                // Selection is decided at bind time, so notifyDataSetChanged is needed after
                // selectedPosition changes.
                if (position == selectedPosition)
                {
                    holder.recordItem.setSelected(true);
                }
                else
                {
                    holder.recordItem.setSelected(false);
                }

                holder.recordItem.bind(diagrams.get(position - 2), position, periodType);
            }
        }

        // two empty spacer items at each end keep the first and last diagram centerable
        @Override
        public int getItemViewType(int position)
        {
            // With 3 diagrams there are 7 positions: 0, 1, 5 and 6 are spacers, and 2 to 4 are
            // columns.
            if (position < 2 || position >= getItemCount() - 2)
            {
                return spacerType;
            }
            return diagramType;
        }

        @Override
        public int getItemCount()
        {
            // No items before the first load; after it, four spacers plus one per diagram, so an
            // empty list still yields 4 spacers and no column.
            return diagrams == null ? 0 : diagrams.size() + 4;
        }


        class DiagramViewHolder extends RecyclerView.ViewHolder
        {
            StepRecordItemView recordItem;

            public DiagramViewHolder(View itemView, int viewType)
            {
                super(itemView);

                // Spacer holders keep recordItem null; bindHolder checks the view type before
                // using it.
                if (viewType == diagramType)
                {
                    recordItem = (StepRecordItemView)itemView;
                }
            }
        }
    }

    /**
     * Four fixed stat rows, all computed from the diagram at selectedPosition.
     */
    public class StepDataAdapter extends RecyclerView.Adapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        public DataViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_step_data, parent, false);
            DataViewHolder holder = new DataViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindHolder((DataViewHolder)holder, position);
        }

        public void bindHolder(DataViewHolder holder, int position)
        {
            // Before the first load, or with an empty list, the rows keep the layout's defaults.
            if (diagrams != null && !diagrams.isEmpty())
            {
                // Uses the same index mapping as the column strip, so selectedPosition must lie
                // inside the loaded range.
                StepDiagram diagram = diagrams.get(selectedPosition - 2);

                if (position == 0)
                {
                    holder.icon.setImageResource(R.drawable.img_qiyou);
                    holder.title.setText("节省汽油");
                    holder.content.setText(StepCalculator.getWeightLoss(diagram) + "升");
                }
                else if (position == 1)
                {
                    holder.icon.setImageResource(R.drawable.img_reliang);
                    holder.title.setText("消耗热量");
                    holder.content.setText(StepCalculator.getCalories(diagram));
                }
                else if (position == 2)
                {
                    holder.icon.setImageResource(R.drawable.img_shuaizhi);
                    holder.title.setText("累计甩脂");
                    // Unlike the other rows, the fat-burn text also depends on periodType.
                    holder.content.setText(StepCalculator.getFatBurnText(diagram, periodType));
                }
                else if (position == 3)
                {
                    holder.icon.setImageResource(R.drawable.img_zan);
                    holder.title.setText("收获的赞");
                    holder.content.setText(diagram.getFavourCount() + "个赞");
                }
            }

        }

        @Override
        public int getItemCount()
        {
            // Row count is fixed; bindHolder fills positions 0 to 3 only.
            return 4;
        }


        class DataViewHolder extends RecyclerView.ViewHolder
        {
            TextView title;
            TextView content;
            ImageView icon;

            public DataViewHolder(View itemView)
            {
                super(itemView);

                icon = (ImageView)itemView.findViewById(R.id.img_color);
                title = (TextView)itemView.findViewById(R.id.tv_name);
                content = (TextView)itemView.findViewById(R.id.tv_content);
            }
        }
    }
}
