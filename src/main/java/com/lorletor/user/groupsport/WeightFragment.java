/*
 * Shows a user's weight dashboard: a horizontal chart of weight records, a summary row (current
 * value, change since last time, the b15dayTz change and a target), and up to four health-class
 * articles. Each onResume attaches the chart's row touch listener and calls loadData, which sends
 * three independent requests; each callback fills only its own fields and views. The chart's
 * position 0 is a blank spacer, so a chart position is always one more than its record index, and
 * selectedPosition keeps that 1-based value across reloads. Taps on the target row use the numbers
 * stored by the summary callback to choose which screen to open.
 */
package com.lorletor.user.groupsport;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.bean.DiagramDataBean;
import com.lorletor.user.healthclass.bean.HealthClassBean;
import com.lorletor.user.record.util.DensityUtil;
import com.ixrelor.imkit.ui.RecyclerTouchListener;
import com.ixrelor.imkit.util.TTDensityUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightFragment extends BaseFragment {

    @ViewId(R.id.rel_read)
    RelativeLayout relRead;
    @ViewId(R.id.item1)
    View item1;
    @ViewId(R.id.item2)
    View item2;
    @ViewId(R.id.item3)
    View item3;
    @ViewId(R.id.item4)
    View item4;

    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;

    @ViewId(R.id.rel_lxTX)
    RelativeLayout relLXTZ;
    @ViewId(R.id.tv_go_pk)
    TextView tvGoPK;

    @ViewId(R.id.tv_nowTZ)
    TextView tvNowTZ;
    @ViewId(R.id.tv_lastTZ)
    TextView tvLastTZ;
    @ViewId(R.id.tv_aimTZ)
    TextView tvAimValue;
    @ViewId(R.id.tv_b15)
    TextView tvB15;
    @ViewId(R.id.iv_last)
    ImageView ivLast;
    @ViewId(R.id.iv_b15)
    ImageView ivB15;

    @ViewId(R.id.tv_unit1)
    TextView tvUnit1;
    @ViewId(R.id.tv_unit2)
    TextView tvUnit2;
    @ViewId(R.id.tv_unit3)
    TextView tvUnit3;

    @ViewId(R.id.tv_date)
    TextView tvData;
    private DiagramDataBean diagramData;
    private ArrayList<HealthClassBean> healthClasses;
    private DiagramAdapter diagramAdapter;
    private RecyclerTouchListener rowTouchListener;

    /**
     * Adapter position of the highlighted bar, not a record index: the record is at
     * selectedPosition - 1 because position 0 is the spacer. Starting at 1 selects the first
     * record.
     */
    private int selectedPosition = 1;
    /**
     * Month and day only, each two digits, followed by the literal characters in the pattern; used
     * for the date label under the chart.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    /**
     * hasAim and the three doubles below are written only by the summary callback and read only in
     * onClick, so until that callback succeeds they keep their defaults of false and 0.
     */
    private boolean hasAim = false;
    private double initValue;
    private double currentWeight;
    private double aimWeight;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weight;
    }

    @Override
    protected void initViews() {
        relLXTZ.setOnClickListener(this);
        tvGoPK.setOnClickListener(this);
        // reverseLayout is true, so position 0 (the spacer) sits at the right-hand edge and later
        // records extend towards the left.
        recyclerView.setLayoutManager
                (new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        // Created once here but added in onResume and removed in onPause, so the listener is
        // registered only while the fragment is resumed and never twice.
        rowTouchListener = new RecyclerTouchListener(getActivity(), recyclerView);
        rowTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // Position 0 is the spacer with no record, so taps on it are ignored. Tapping
                // position 3 stores 3, rebinds every row so only that one shows as selected, and
                // shows the start day of record index 2.
                if (position != 0) {
                    selectedPosition = position;
                    diagramAdapter.notifyDataSetChanged();
                    // Rows exist only after the diagram callback has assigned diagramData and set
                    // the adapter, so the field is filled by the time a row can be tapped.
                    DiagramDataBean.DiagramData diagramData = WeightFragment.this.diagramData.getData().get(selectedPosition - 1);
                    String date = dateFormat.format(diagramData.getStartday());
                    tvData.setText(date);
                }
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });


    }

    @Override
    protected void initData() {

    }

    /**
     * The three requests have no order between them and do not depend on each other. Each OnFail
     * is empty, so a failed request leaves whatever the views already show.
     */
    protected void loadData() {
        HealthPlanApi.getDiagramData(new ResponseCallback() {
            @Override
            public void OnSucess(String obj, String rawData, String url) {
                // An empty body returns early, keeping the previous chart, date and diagramData.
                if (obj == null || obj.isEmpty()) {
                    return;
                }
                // Replaces the field that both the adapter and the row click handler read.
                diagramData = TTJSONUtil.convertJsonToCommonObj(obj, DiagramDataBean.class);
                if (diagramData.getData() != null && diagramData.getData().size() > 0) {
                    // Keeps the previous selection when it still fits the new list. With
                    // selectedPosition 5 and only 3 records, 5 > 3 resets it to 1; with 3 records
                    // and selectedPosition 3 it stays, since index 2 is the last record.
                    if (selectedPosition > diagramData.getData().size()) {
                        selectedPosition = 1;
                    }
                    DiagramDataBean.DiagramData diagramData = WeightFragment.this.diagramData.getData().get(selectedPosition - 1);
                    String date = dateFormat.format(diagramData.getStartday());
                    tvData.setText(date);
                    // A new adapter on each load makes every row rebind against the new data; it
                    // is also stored so the click handler can call notifyDataSetChanged on it.
                    recyclerView.setAdapter(diagramAdapter = new DiagramAdapter());
                } else {
                    // Only the date label is cleared here; the adapter is not replaced.
                    tvData.setText("");
                }
            }

            @Override
            public void OnFail(String code, String msg) {

            }
        }, "TZ", "dtime", userId, 1, 100);

        HealthApi.getTZMainDiagramData(new ResponseCallback() {
            @Override
            public void OnSucess(String obj, String rawData, String url) {
                String nowTZ = JsonUtil.getString(obj, "nowTz");
                String lastTZ = JsonUtil.getString(obj, "lastTimeTz");
                String b15TZ = JsonUtil.getString(obj, "b15dayTz");
                String aimTZ = JsonUtil.getString(obj, "aimValue");
                // With no current value the unit label is hidden so that only "--" shows.
                if (nowTZ.isEmpty()) {
                    tvUnit1.setVisibility(View.GONE);
                    tvNowTZ.setText("--");
                } else {
                    tvUnit1.setVisibility(View.VISIBLE);
                    tvNowTZ.setText(nowTZ);
                }

                // The change is rounded to one decimal half-up and its sign is shown by the arrow
                // icon rather than a minus sign. "-1.25" becomes -1.3 and is shown as "1.3" with
                // the reduce icon. The sign test uses the unrounded value, so "0.04" shows "0.0"
                // with the increase icon, and only an exact 0 hides the icon.
                if (lastTZ != null && !lastTZ.isEmpty()) {
                    tvUnit2.setVisibility(View.VISIBLE);
                    Double value = Double.valueOf(lastTZ);
                    double dValue = BigDecimal.valueOf(value).setScale
                            (1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (value > 0) {
                        tvLastTZ.setText("" + dValue);
                        ivLast.setVisibility(View.VISIBLE);
                        ivLast.setImageResource(R.drawable.ic_increase);
                    } else if (value < 0) {
                        tvLastTZ.setText("" + Math.abs(dValue));
                        ivLast.setVisibility(View.VISIBLE);
                        ivLast.setImageResource(R.drawable.ic_reduce);
                    } else {
                        tvLastTZ.setText("" + dValue);
                        ivLast.setVisibility(View.GONE);
                    }
                } else {
                    tvLastTZ.setText("--");
                    ivLast.setVisibility(View.GONE);
                    tvUnit2.setVisibility(View.GONE);
                }

                // Same rounding and arrow rules as the previous block, applied to b15dayTz and its
                // own unit label and icon.
                if (b15TZ != null && !b15TZ.isEmpty()) {
                    tvUnit3.setVisibility(View.VISIBLE);
                    Double value = Double.valueOf(b15TZ);
                    double dValue = BigDecimal.valueOf(value).setScale
                            (1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (value > 0) {
                        tvB15.setText("" + dValue);
                        ivB15.setVisibility(View.VISIBLE);
                        ivB15.setImageResource(R.drawable.ic_increase);
                    } else if (value < 0) {
                        tvB15.setText("" + Math.abs(dValue));
                        ivB15.setVisibility(View.VISIBLE);
                        ivB15.setImageResource(R.drawable.ic_reduce);
                    } else {
                        tvB15.setText("" + dValue);
                        ivB15.setVisibility(View.GONE);
                    }
                } else {
                    tvB15.setText("--");
                    ivB15.setVisibility(View.GONE);
                    tvUnit3.setVisibility(View.GONE);
                }

                // The numbers for the target screen are stored only when a target exists.
                // initValue is updated only when its key yields a non-null string, and
                // currentWeight only when nowTZ is non-empty; otherwise both keep their earlier
                // values.
                if (aimTZ != null && !aimTZ.isEmpty()) {
                    aimWeight = Double.valueOf(aimTZ);
                    tvAimValue.setText(aimTZ + "kg");
                    hasAim = true;
                    String initValue1 = JsonUtil.getString(obj, "initValue");
                    if (initValue1 != null) {
                        initValue = Double.valueOf(initValue1);
                    }
                    if (!nowTZ.isEmpty()) {
                        currentWeight = Double.valueOf(nowTZ);
                    }
                } else {
                    // Without a target the label shows a prompt, and hasAim = false makes onClick
                    // open the set-target screen instead.
                    tvAimValue.setText("去制定");
                    hasAim = false;
                }


            }

            @Override
            public void OnFail(String code, String msg) {

            }
        }, userId);


        HealthApi.findClassDetailListByTypeCode(new ResponseCallback() {
            @Override
            public void OnSucess(String obj, String rawData, String url) {
                try {
                    JSONObject object = new JSONObject(obj);

                    JSONArray jsonArray = object.optJSONArray("list");
                    healthClasses = JsonUtil.fromJson(jsonArray.toString(), new TypeReference<ArrayList<HealthClassBean>>() {
                    });
                    // A null or empty list hides the whole reading section and skips binding.
                    if ((healthClasses == null) || (healthClasses.size() == 0) ) {
                        relRead.setVisibility(View.GONE);
                        return;
                    }
                    relRead.setVisibility(View.VISIBLE);

                    // Slots 2 to 4 are hidden first and then shown one per extra article, so at
                    // most four are displayed and any further articles are ignored. With 2
                    // articles, item1 and item2 are shown and item3 and item4 stay hidden.
                    item2.setVisibility(View.GONE);
                    item3.setVisibility(View.GONE);
                    item4.setVisibility(View.GONE);
                    HealthClassBean classBean = healthClasses.get(0);
                    bindClassItem(item1, classBean);
                    if (healthClasses.size() > 1) {
                        item2.setVisibility(View.VISIBLE);
                        classBean = healthClasses.get(1);
                        bindClassItem(item2, classBean);
                    }
                    if (healthClasses.size() > 2) {
                        item3.setVisibility(View.VISIBLE);
                        classBean = healthClasses.get(2);
                        bindClassItem(item3, classBean);
                    }
                    if (healthClasses.size() > 3) {
                        item4.setVisibility(View.VISIBLE);
                        classBean = healthClasses.get(3);
                        bindClassItem(item4, classBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String code, String msg) {

            }
        }, userId);
    }

    /**
     * Fills one article slot through its child view ids and makes the whole slot open that
     * article's detail screen by classId.
     */
    private void bindClassItem(View item, final HealthClassBean classBean) {
        ImageView imageView = (ImageView) item.findViewById(R.id.image);
        TextView titleView = (TextView) item.findViewById(R.id.tv_title);
        TextView dateView = (TextView) item.findViewById(R.id.tv_date);
        TextView readView = (TextView) item.findViewById(R.id.tv_read);
        readView.setText("" + classBean.readTotal);

        RequestManager request = Glide.with(getActivity());
        // The placeholder is set before the Glide load, so a slot bound again does not keep its
        // old picture while the new one loads; thumbnail(0.5f) first shows a half-size version of
        // the same picture.
        imageView.setImageResource(R.drawable.im_default_max_image);
        request.load(classBean.classPic).thumbnail(0.5f).into(imageView);
        titleView.setText(classBean.title);
        dateView.setText(classBean.publishDate);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openHealthClassDetail(getContext(),classBean.classId);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause. loadData runs on every resume, so returning to the
        // fragment refreshes all three sections.
        recyclerView.addOnItemTouchListener(rowTouchListener);
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.removeOnItemTouchListener(rowTouchListener);
    }

    /**
     * One blank spacer at position 0, then one WeightView per record. It holds no copy of the data
     * and reads the fragment's diagramData and selectedPosition each time it binds.
     */
    class DiagramAdapter extends RecyclerView.Adapter {
        private final int typeHeader = 1;
        private final int typeItem = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((DiagramViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public DiagramViewHolder createItemView(ViewGroup parent, int viewType) {
            DiagramViewHolder viewHolder;
            if (viewType == typeHeader) {
                // Blank leading spacer, half of the screen width minus 45dp
                int width = (DensityUtil.getScreenWidth(parent.getContext()) - TTDensityUtil.dip2px(parent.getContext(), 45)) / 2;
                // Integer arithmetic: on a 1080 px wide screen where 45 dp is 135 px, the spacer
                // is (1080 - 135) / 2 = 472 px wide. The height argument -1 is MATCH_PARENT.
                View header = new View(parent.getContext());
                header.setLayoutParams(new AbsListView.LayoutParams(width,
                        -1));
                viewHolder = new DiagramViewHolder(header, viewType);
            } else {
                viewHolder = new DiagramViewHolder(
                        new WeightView(parent.getContext(), null), viewType);
            }
            return viewHolder;
        }

        public void bindItemView(DiagramViewHolder holder, int position) {
            // The spacer has nothing to bind.
            if (getItemViewType(position) == typeItem) {
                // Passes the record index (position - 1), and marks as selected only the row whose
                // position equals selectedPosition.
                holder.weightView.setData(diagramData, position - 1);
                holder.weightView.setSelected(position == selectedPosition);
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the spacer: 3 records give 4 rows, an empty list gives only the
            // spacer, and a null list gives no rows.
            return diagramData.getData() == null ? 0 : diagramData.getData().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the spacer; every later position is a record.
            return position >= 1 ? typeItem :
                    typeHeader;
        }

        class DiagramViewHolder extends RecyclerView.ViewHolder {

            WeightView weightView;

            public DiagramViewHolder(View itemView, int type) {
                super(itemView);
                // weightView is assigned only for record rows and stays null for the spacer, which
                // bindItemView never touches.
                if (type == typeItem) {
                    weightView = (WeightView) itemView;
                }

            }
        }
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // With a target, the values from the last successful summary response are passed on;
        // without one, the set-target screen opens.
        if (v == relLXTZ) {
            if (hasAim) {
                Navigator.openTargetTz(getActivity(), initValue, currentWeight, aimWeight);
            } else {
                Navigator.openSetTargetTz(getActivity());
            }
        } else if (v == tvGoPK) {
            Navigator.openWeightPk(getActivity());
        }

    }
}
