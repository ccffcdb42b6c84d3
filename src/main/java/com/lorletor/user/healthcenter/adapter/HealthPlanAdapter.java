/*
 * Turns a JSON array of per-indicator measurement histories into a RecyclerView list: one header
 * row, then one row per recognised indicator code. The constructor parses the JSON once and, for
 * each code, picks a builder. The builder takes the newest reading for the row's summary texts and
 * turns the whole history into chart points in oldest-first order. The constructor then sets a
 * fixed or data-derived axis range and a title. getItemViewType decides whether each position is
 * the header, a chart row or a prompt to take a first measurement, and bindViewHolder fills the
 * matching layout. Adapter positions are offset by one from the items list because of the header.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.user.R;
import com.lorletor.user.UI.HealthChartView;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.healthcenter.HealthChartDetailActivity;
import com.lorletor.user.healthcenter.bean.HealthPlanBean;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthPlanAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType and used by inflateViewHolder to choose a layout;
     * getItemViewType only produces these three values.
     */
    private final int TYPE_PLAN = 0;
    private final int TYPE_EMPTY = 1;
    private final int TYPE_HEAD = 2;

    /**
     * Filled in the constructor and not changed afterwards; the entry at index k is shown at
     * adapter position k + 1.
     */
    private List<PlanPoint> items = new ArrayList<>();

    /**
     * Codes not listed in the switch are skipped, so the list can hold fewer entries than the JSON
     * array; recognised entries keep the JSON order.
     */
    public HealthPlanAdapter(String json) {
        List<HealthPlanBean> datas = TTJSONUtil.convertJsonToObj(json, new TypeReference<List<HealthPlanBean>>() {
        });
        for (int i = 0; i < datas.size(); i++) {
            HealthPlanBean healthPlanBean = datas.get(i);
            // Each case follows the same pattern: build the item, copy the code (no builder sets
            // it), then set the chart's y-axis range and the title. The range is fixed for every
            // indicator except weight and peak flow, which derive theirs from the readings.
            switch (healthPlanBean.getKpiCode()) {
                case "XL":// 心率
                    PlanPoint plan_xl = buildPlanItem(healthPlanBean);
                    plan_xl.kpiCode = healthPlanBean.getKpiCode();
                    plan_xl.minValue = 60;
                    plan_xl.maxValue = 150;
                    plan_xl.title = "心率";
                    items.add(plan_xl);
                    break;

                case "HX":// 呼吸
                    PlanPoint plan_hx = buildPlanItem(healthPlanBean);
                    plan_hx.kpiCode = healthPlanBean.getKpiCode();
                    plan_hx.minValue = 12;
                    plan_hx.maxValue = 20;
                    plan_hx.title = "呼吸";
                    items.add(plan_hx);
                    break;

                case "OXY":// 血氧
                    PlanPoint plan_oxy = buildPlanItem(healthPlanBean);
                    plan_oxy.kpiCode = healthPlanBean.getKpiCode();
                    plan_oxy.minValue = 90;
                    plan_oxy.maxValue = 100;
                    plan_oxy.title = "血氧";
                    items.add(plan_oxy);
                    break;

                case "TZ":// 体重
                    PlanPoint plan_tz = buildPlanItem(healthPlanBean);
                    plan_tz.kpiCode = healthPlanBean.getKpiCode();

                    // Weight has no fixed range. The axis spans the lowest to highest highValue,
                    // padded by 5 on each side, e.g. readings 58, 60 and 62 give 53 to 67. With no
                    // readings both values stay 0, giving -5 to 5.
                    float min = 0;
                    float max = 0;
                    for (int j = 0; j < plan_tz.points.size(); j++) {
                        HealthChartView.DataPoint p = plan_tz.points.get(j);
                        if (j == 0) {
                            min = p.highValue;
                            max = p.highValue;
                        } else {
                            min = Math.min(min, p.highValue);
                            max = Math.max(max, p.highValue);
                        }
                    }
                    plan_tz.minValue = min - 5;
                    plan_tz.maxValue = max + 5;
                    plan_tz.title = "体重";

                    // time is set only when at least one reading exists, in "MM-dd HH:mm" form;
                    // keeping the first five characters leaves just the MM-dd part and drops the
                    // clock time.
                    if (plan_tz.time != null) {
                        plan_tz.time = plan_tz.time.substring(0, 5);
                    }

                    items.add(plan_tz);
                    break;

                case "NL":// 尿量
                    // Urine volume and blood pressure carry paired values, so they use their own
                    // builders, which fill both highValue and lowValue.
                    PlanPoint plan_nl = buildNlItem(healthPlanBean.getData());
                    plan_nl.kpiCode = healthPlanBean.getKpiCode();
                    plan_nl.minValue = 500;
                    plan_nl.maxValue = 1000;
                    plan_nl.title = "尿量";
                    items.add(plan_nl);
                    break;

                case "XY":// 血压
                    PlanPoint plan_xy = buildBloodPressureItem(healthPlanBean.getData());
                    plan_xy.kpiCode = healthPlanBean.getKpiCode();
                    plan_xy.minValue = 60;
                    plan_xy.maxValue = 200;
                    plan_xy.title = "血压";
                    items.add(plan_xy);
                    break;

                case "XT":// 血糖
                    PlanPoint plan_xt = buildPlanItem(healthPlanBean);
                    plan_xt.kpiCode = healthPlanBean.getKpiCode();
                    plan_xt.minValue = 3;
                    plan_xt.maxValue = 8;
                    plan_xt.title = "血糖";
                    items.add(plan_xt);
                    break;

                case "TEM":// 体温
                    PlanPoint plan_tem = buildPlanItem(healthPlanBean);
                    plan_tem.kpiCode = healthPlanBean.getKpiCode();
                    plan_tem.minValue = 36;
                    plan_tem.maxValue = 40;
                    plan_tem.title = "体温";
                    items.add(plan_tem);
                    break;

                case "FLSZ":// 峰流速值
                    PlanPoint plan_flsz = buildPlanItem(healthPlanBean);
                    plan_flsz.kpiCode = healthPlanBean.getKpiCode();

                    // Same min/max scan as weight but padded by 100, e.g. readings 300 and 420
                    // give an axis from 200 to 520.
                    float minFlsz = 0;
                    float maxFlsz = 0;
                    for (int j = 0; j < plan_flsz.points.size(); j++) {
                        HealthChartView.DataPoint p = plan_flsz.points.get(j);
                        if (j == 0) {
                            minFlsz = p.highValue;
                            maxFlsz = p.highValue;
                        } else {
                            minFlsz = Math.min(minFlsz, p.highValue);
                            maxFlsz = Math.max(maxFlsz, p.highValue);
                        }
                    }
                    plan_flsz.minValue = minFlsz - 100;
                    plan_flsz.maxValue = maxFlsz + 100;
                    plan_flsz.title = "峰流速值";
                    // buildPlanItem set viewType to 0; this overrides it so the chart receives
                    // type 3 for this indicator, matching the legend on the viewType field.
                    plan_flsz.viewType = 3;
                    items.add(plan_flsz);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder, the only place holders are created here,
        // always returns a HealthPlanViewHolder.
        bindViewHolder((HealthPlanViewHolder) holder, position);
    }

    /**
     * Any viewType other than the three known ones falls back to the measurement-prompt layout.
     * Layouts are inflated with attachToRoot false, because RecyclerView attaches item views
     * itself.
     */
    public HealthPlanViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        HealthPlanViewHolder holder;
        if (viewType == TYPE_HEAD) {
            View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_head, parent, false);
            holder = new HealthPlanViewHolder(headView);
        } else if (viewType == TYPE_PLAN) {
            View planView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_plan, parent, false);
            holder = new HealthPlanViewHolder(planView);
        } else if (viewType == TYPE_EMPTY) {
            View goView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_go, parent, false);
            holder = new HealthPlanViewHolder(goView);
        } else {
            View goView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_go, parent, false);
            holder = new HealthPlanViewHolder(goView);
        }
        return holder;
    }

    /**
     * The header row at position 0 matches neither branch and gets no binding. For chart and
     * prompt rows, the item index is position - 1 because of the header.
     */
    public void bindViewHolder(final HealthPlanViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_PLAN) {
            final PlanPoint point = items.get(position - 1);
            holder.chartView.setData(point.points, point.viewType, point.minValue, point.maxValue);
            holder.name.setText(point.title);
            // Status 0 gets one colour and every other value a second one. Urine volume then
            // overrides both with a fixed third colour, so its result text never reflects status.
            if (point.status == 0) {
                holder.status.setTextColor(Color.parseColor("#31C9BA"));
            } else {
                holder.status.setTextColor(Color.parseColor("#FF9C37"));
            }
            if (point.kpiCode.equals("NL")) {
                holder.status.setTextColor(Color.parseColor("#999999"));
            }
            holder.status.setText(point.testResult);
            holder.time.setText(point.time);
            holder.unit.setText(point.unit);
            holder.value.setText(point.value);

            // Each bind sets a new listener, replacing the one left on this recycled view by an
            // earlier binding. The detail screen receives the raw indicator code under the "type"
            // extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.itemView.getContext(), HealthChartDetailActivity.class);
                    intent.putExtra("type", point.kpiCode);
                    holder.itemView.getContext().startActivity(intent);
                }
            });

        } else if (type == TYPE_EMPTY) {
            final PlanPoint point = items.get(position - 1);
            holder.name.setText(point.title);
            holder.content.setText("你还没有测过一次" + point.title + "哦！");
            // Unlike the chart row, this passes the measure screen the code mapped through
            // KpiTypeUtil, not the raw code.
            holder.goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.goButton.getContext(), MeasureActivity.class);
                    intent.putExtra("type", KpiTypeUtil.getKpiType(point.kpiCode));
                    holder.goButton.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The header adds one slot, so with no recognised indicators the list still shows just the
        // header.
        return items == null ? 1 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. Any other row is a prompt when its history is null or
        // empty. buildPlanItem leaves an empty list when there is no data, while the blood
        // pressure and urine builders leave points null.
        int type = TYPE_PLAN;
        if (position == 0) {
            type = TYPE_HEAD;
        } else {
            PlanPoint point = items.get(position - 1);
            if (point.points == null || point.points.size() == 0) {
                type = TYPE_EMPTY;
            }
        }
        return type;
    }

    /**
     * One holder class serves all three layouts. Fields whose id is absent from the inflated
     * layout are null, so each branch of bindViewHolder touches only the fields its own layout
     * has.
     */
    class HealthPlanViewHolder extends RecyclerView.ViewHolder {
        HealthChartView chartView;
        TextView name;
        TextView time;
        TextView value;
        TextView status;
        TextView unit;

        TextView content;
        TextView goButton;

        public HealthPlanViewHolder(View itemView) {
            super(itemView);
            chartView = (HealthChartView) itemView.findViewById(R.id.health_chart_view);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            value = (TextView) itemView.findViewById(R.id.tv_value);
            status = (TextView) itemView.findViewById(R.id.tv_status);
            unit = (TextView) itemView.findViewById(R.id.tv_unit);

            content = (TextView) itemView.findViewById(R.id.tv_content);
            goButton = (TextView) itemView.findViewById(R.id.tv_go);
        }
    }

    /**
     * Summary of one indicator: the newest reading's display texts, plus its full history as chart
     * points and the y-axis range passed to the chart.
     */
    class PlanPoint {
        String kpiCode;
        String testResult;
        String time;
        int status;
        String value;
        String unit;

        String title;

        List<HealthChartView.DataPoint> points;
        int viewType;// 0:单值 1:血压 2:尿量 3:峰流速值
        float minValue;
        float maxValue;
    }

    /**
     * Readings are taken as newest first: element 0 supplies the unit, result text, time, status
     * and value shown in the row. Each reading is inserted at index 0, which reverses the order so
     * the chart runs oldest to newest, e.g. readings [C, B, A] become points [A, B, C]. A
     * testValue that is not a number makes Float.valueOf throw, which aborts the constructor.
     */
    private PlanPoint buildPlanItem(HealthPlanBean healthPlanBean) {
        List<HealthPlanBean.OnePointData> points = healthPlanBean.getData();
        String code = healthPlanBean.getKpiCode();
        PlanPoint planPoint = new PlanPoint();
        planPoint.viewType = 0;
        planPoint.points = new ArrayList<>();

        if (points.size() != 0) {
            HealthPlanBean.OnePointData latestData = points.get(0);
            planPoint.unit = latestData.unit;
            planPoint.testResult = latestData.testResult;
            planPoint.time = DateUtils3.formatWithPattern(latestData.time, "MM-dd HH:mm");
            planPoint.status = latestData.status;
            planPoint.value = latestData.testValue;

            for (HealthPlanBean.OnePointData in : points) {
                HealthChartView.DataPoint out = new HealthChartView.DataPoint();
                out.highValue = Float.valueOf(in.testValue);
                out.state = in.status;
                // Peak flow points carry the reading's timeStage in state instead of its status.
                if ("FLSZ".equals(code)) {
                    out.state = in.timeStage;// 峰流速值用timeStage
                }
                planPoint.points.add(0, out);
            }
        }
        return planPoint;
    }

    /**
     * Same newest-first handling as buildPlanItem, but each point holds ssy as highValue and szy
     * as lowValue, and the row value is "ssy/szy", e.g. 120 and 80 give "120/80". With no
     * readings, points stays null, which getItemViewType treats as empty.
     */
    private PlanPoint buildBloodPressureItem(List<HealthPlanBean.OnePointData> points) {
        PlanPoint planPoint = new PlanPoint();
        planPoint.viewType = 1;

        if (points.size() != 0) {
            HealthPlanBean.OnePointData latestData = points.get(0);
            planPoint.unit = latestData.unit;
            planPoint.testResult = latestData.testResult;
            planPoint.time = DateUtils3.formatWithPattern(latestData.time, "MM-dd HH:mm");
            planPoint.status = latestData.status;
            planPoint.value = latestData.ssy + "/" + latestData.szy;

            planPoint.points = new ArrayList<>();
            for (HealthPlanBean.OnePointData in : points) {
                HealthChartView.DataPoint out = new HealthChartView.DataPoint();
                out.highValue = Float.valueOf(in.ssy);
                out.lowValue = Float.valueOf(in.szy);
                out.state = in.status;
                planPoint.points.add(0, out);
            }
        }
        return planPoint;
    }

    /**
     * Each reading holds a list of one or two entries, told apart by whether their kpiCode
     * contains "DAY". The row's time is the raw time string minus its first five characters.
     * points stays null when there are no readings or the newest reading has no list.
     */
    private PlanPoint buildNlItem(List<HealthPlanBean.OnePointData> points) {
        PlanPoint planPoint = new PlanPoint();
        planPoint.viewType = 2;

        if (points.size() != 0) {
            HealthPlanBean.OnePointData latestData = points.get(0);
            planPoint.time = latestData.time.substring(5);
            if (latestData.list != null) {
                HealthPlanBean.NL nl = latestData.list.get(0);
                planPoint.unit = nl.unit;
                // With one entry, its value is shown and the result is 日 for a DAY code, otherwise
                // 夜. With two entries the value is always ordered day/night whatever the list
                // order, e.g. a night entry of 400 followed by a day entry of 600 gives "600/400".
                // Any other list size leaves value and result unset.
                if (latestData.list.size() == 1) {
                    planPoint.value = nl.testValue;
                    if (nl.kpiCode.contains("DAY")) {
                        planPoint.testResult = "日";
                    } else {
                        planPoint.testResult = "夜";
                    }
                } else if (latestData.list.size() == 2) {
                    if (nl.kpiCode.contains("DAY")) {
                        planPoint.value = nl.testValue + "/" + latestData.list.get(1).testValue;//日/夜
                    } else {
                        planPoint.value = latestData.list.get(1).testValue + "/" + nl.testValue;//日/夜
                    }
                    planPoint.testResult = "日/夜";
                }
                planPoint.points = new ArrayList<>();
                // For two-entry readings the chart keeps the day value in highValue and the night
                // value in lowValue. A single entry always goes to highValue, day or night.
                // Readings whose list is null or of another size still add a point with default
                // values, so the point count matches the reading count.
                for (HealthPlanBean.OnePointData data : points) {
                    HealthChartView.DataPoint out = new HealthChartView.DataPoint();
                    if (data.list != null && data.list.size() == 1) {
                        out.highValue = Float.valueOf(data.list.get(0).testValue);
                    } else if (data.list != null && data.list.size() == 2) {
                        HealthPlanBean.NL nlDay = data.list.get(0);
                        HealthPlanBean.NL nlNight = data.list.get(1);
                        if (nlDay.kpiCode.contains("DAY")) {
                            out.highValue = Float.valueOf(nlDay.testValue);
                            out.lowValue = Float.valueOf(nlNight.testValue);
                        } else {
                            out.highValue = Float.valueOf(nlNight.testValue);
                            out.lowValue = Float.valueOf(nlDay.testValue);
                        }
                    }
                    planPoint.points.add(0, out);
                }
            }
        }
        return planPoint;
    }
}
