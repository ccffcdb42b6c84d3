/*
 * Renders health-related in-app letters in a RecyclerView, with one adapter instance showing one
 * category of message chosen by the MESSAGE_TYPE passed in. Each bind reads the inherited
 * currentMsg, pulls fields out of its msgContent JSON, and rebuilds the row in a
 * TypedMessageViewHolder. It then sets a click action that opens a page, a web view or a listener
 * callback. Because holders are recycled, each bind resets header visibility, footer visibility,
 * padding, the child views of contentLayout and the row click listener, so nothing from an earlier
 * row carries over. The style helpers at the end come in pairs (resetItemStyle or applyTopSpacing,
 * hideFooter or showFooter), and each bind calls one of each.
 */
package com.lorletor.user.adapter.satationLetter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.UI.InfoTextView;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.stationletter.model.LetterMsg;
import com.lorletor.user.stationletter.model.MedicneMsg;
import com.lorletor.user.stationletter.model.ReviewMsg;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class HealthMsgAdapter extends LetterAdapter {
    /**
     * Fixed at construction and never changed, so every row in one adapter goes through the same
     * branch of onBindViewHolder.
     */
    private MESSAGE_TYPE messageType;

    public HealthMsgAdapter(Context mContext, List<LetterMsg> mList, MESSAGE_TYPE messageType) {
        super(mContext, mList);
        this.messageType = messageType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The base binding runs first, and only after it do the branches below read currentMsg and
        // context, which this class inherits rather than declares.
        super.onBindViewHolder(holder, position);
        switch (messageType) {
            case invite_message:
                bindAppointMsg((TypedMessageViewHolder) holder);
                break;
            case health_clock:
                // Health-clock messages carry their own sub-type in the JSON. A missing or empty
                // "type" is treated as a health test, and any other unknown value binds nothing
                // beyond the base class.
                String type = JsonUtil.getString(currentMsg.msgContent, "type");
                if (TextUtils.isEmpty(type)) {
                    bindHealthTestMsg((TypedMessageViewHolder) holder);
                    break;
                }
                switch (type) {
                    case "healthTest":
                        bindHealthTestMsg((TypedMessageViewHolder) holder);
                        break;
                    case "drugPush":
                        bindMedicineMsg((TypedMessageViewHolder) holder);
                        break;
                    case "reviewPush":
                        bindReviewMsg((TypedMessageViewHolder) holder);
                        break;
                    default:
                }
                break;
            case health_plan:
                bindHealthPlanMsg((TypedMessageViewHolder) holder);
                break;
            case health_assess:
                bindHealthAssessMsg((TypedMessageViewHolder) holder);
                break;
            case health_report:
                bindHealthReportMsg((TypedMessageViewHolder) holder);
                break;
            default:
                break;
        }
    }

    private void bindReviewMsg(TypedMessageViewHolder typedHolder) {
        ReviewMsg reviewMsg = TTJSONUtil.convertJsonToCommonObj(currentMsg.msgContent, ReviewMsg.class);
        String indecesNames = "";
        // Joins the index names one per line, for example ["A", "B"] gives "A\nB\n".
        for (String name : reviewMsg.indecesNames) {
            indecesNames += name + "\n";
        }
        // Drops the trailing newline, so "A\nB\n" (length 4) becomes "A\nB". An empty list leaves
        // "" and takes substring(0, 0).
        indecesNames = indecesNames.substring(0, indecesNames.length() > 0 ? indecesNames.length() - 1 : 0);
        // Header style: shows the type row and divider with 15dp of top padding above the content,
        // and hides the footer.
        applyTopSpacing(typedHolder);
        hideFooter(typedHolder);
        typedHolder.iconView.setImageResource(R.drawable.ic_fucha);
        typedHolder.typeView.setText(reviewMsg.msgTitle);//消息类型
        typedHolder.contentView.setText(reviewMsg.msg);
        typedHolder.doView.setVisibility(View.VISIBLE);
        typedHolder.doView.setText("约专家");//action动作
        // The footer is already hidden by hideFooter; this sets it again on the same view.
        typedHolder.noteDetailLayout.setVisibility(View.GONE);
        typedHolder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        // Clears the info views a recycled holder got from its last bind. Without this, every
        // rebind would append more rows.
        typedHolder.contentLayout.removeAllViews();
        InfoTextView itemView = new InfoTextView(context);
        itemView.setTitle("复查项目").setContent(indecesNames).applyDefaultStyle();
        InfoTextView timeView = new InfoTextView(context);
        timeView.setTitle("复查时间").setContent(reviewMsg.reviewTime).applyDefaultStyle();
        typedHolder.contentLayout.addView(itemView);
        typedHolder.contentLayout.addView(timeView);
        // Review rows have no tap action, so any listener left by an earlier bind of this holder
        // is removed.
        typedHolder.itemView.setOnClickListener(null);
    }

    private void bindMedicineMsg(TypedMessageViewHolder typedHolder) {
        // Declared final so the click listener can hand its drug list to Navigator.
        final MedicneMsg medicneMsg = TTJSONUtil.convertJsonToCommonObj(currentMsg.msgContent, MedicneMsg.class);
        applyTopSpacing(typedHolder);
        showFooter(typedHolder);
        typedHolder.iconView.setImageResource(R.drawable.ic_yongyao);
        typedHolder.typeView.setText(medicneMsg.msgTitle);//消息类型
        typedHolder.contentView.setText(medicneMsg.msg);
        // The action button is hidden for medicine rows; the footer text "用药说明" is shown instead.
        typedHolder.doView.setVisibility(View.GONE);
        typedHolder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        typedHolder.detailView.setText("用药说明");
        typedHolder.detailView.setTextColor(0xFF31C9BA);
        typedHolder.contentLayout.removeAllViews();
        InfoTextView itemView = new InfoTextView(context);
        String names = "";
        for (MedicneMsg.DrugListBean drugListBean : medicneMsg.drugList) {
            names += drugListBean.drugName + "\n";
        }
        // Same trailing-newline trim as in bindReviewMsg.
        names = names.substring(0, names.length() > 0 ? names.length() - 1 : 0);
        // The joined drug names go into the title of the info view, not its content, with a fixed
        // content colour.
        itemView.setContentColor(0xFF333333).setTitle(names).applyDefaultStyle();
        typedHolder.contentLayout.addView(itemView);
        typedHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMedication(context, medicneMsg.drugList);
            }
        });
    }

    private void bindHealthTestMsg(TypedMessageViewHolder typedHolder) {
        applyTopSpacing(typedHolder);
        hideFooter(typedHolder);
        final String msgContentJson = currentMsg.msgContent;
        // Read once at bind time and kept final so the listener uses this row's code even after
        // the holder is rebound.
        final String kpiTypeCode = JsonUtil.getString(msgContentJson, "kpiCode");
        String title = JsonUtil.getString(msgContentJson, "msgTitle");
        String kpiMsg = JsonUtil.getString(msgContentJson, "msg");
        String kpiTitle = JsonUtil.getString(msgContentJson, "kpiTitle");
        typedHolder.iconView.setImageResource(R.drawable.ic_jiance);
        typedHolder.typeView.setText(title);//消息类型
        typedHolder.contentView.setText(kpiMsg);//消息类内容
        typedHolder.doView.setVisibility(View.VISIBLE);
        typedHolder.doView.setText("记录健康");//action动作
        typedHolder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        typedHolder.contentLayout.removeAllViews();
        InfoTextView itemView = new InfoTextView(context);
        itemView.setTitle("监测项目").setContent(kpiTitle).applyDefaultStyle();
        typedHolder.contentLayout.addView(itemView);
        typedHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MeasureActivity.class);
                // The raw kpiCode is converted with KpiTypeUtil before it goes into
                // the "type" extra.
                intent.putExtra("type", KpiTypeUtil.getKpiType(kpiTypeCode));
                context.startActivity(intent);
            }
        });
    }

    //健康计划
    private void bindHealthPlanMsg(TypedMessageViewHolder typedHolder) {
        // Card style: hides the type header and divider and removes content padding, the opposite
        // of applyTopSpacing.
        resetItemStyle(typedHolder);
        showFooter(typedHolder);
        final String msgContentJson = currentMsg.msgContent;
        String title = JsonUtil.getString(msgContentJson, "msgTitle");
        String msgContent = JsonUtil.getString(msgContentJson, "msg");
        String planName = JsonUtil.getString(msgContentJson, "healthPlanName");
        String planType = JsonUtil.getString(msgContentJson, "type");
        String beginTime = JsonUtil.getString(msgContentJson, "begintime");
        String endTime = JsonUtil.getString(msgContentJson, "endtime");

        typedHolder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        typedHolder.detailView.setText("查看详情");
        typedHolder.detailView.setTextColor(0xFF000000);
        typedHolder.contentLayout.removeAllViews();
        InfoTextView itemView = new InfoTextView(context);
        // Adds a suffix to the title based on the plan event type. For example, title "X" with
        // "healthyAdjust" becomes "X被调整". Other types leave the title unchanged.
        if (TextUtils.equals(planType, "healthyAdjust")) {//计划被调整
            title += "被调整";
        } else if (TextUtils.equals(planType, "healthySubmit")) {
            title += "制定";
        } else if (TextUtils.equals(planType, "healthyStop")) {
            title += "到期";
        }
        itemView.setTitle(title).setContent(msgContent).applyCardStyle();
        InfoTextView planNameItem = new InfoTextView(context);
        // A second, title-only line lists the plan name and its begin–end period in smaller grey
        // text.
        planNameItem.setContentColor(0xFF999999).setContentSize(14).setTitle("计划名称：" + planName + "\n执行周期：" + beginTime + " - " + endTime).showTitleOnly();
        typedHolder.contentLayout.addView(itemView);
        typedHolder.contentLayout.addView(planNameItem);
        typedHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read from the captured JSON only when the row is tapped. The null
                // check skips the web view when any of the three is absent, but empty strings
                // still pass.
                String healthyPlanId = JsonUtil.getString(msgContentJson, "healthyPlanId");
                String healthPlanName = JsonUtil.getString(msgContentJson, "healthPlanName");
                String userId = JsonUtil.getString(msgContentJson, "userId");
                if (healthPlanName != null && healthyPlanId != null && userId != null) {
                    //单独的页面，网页版
                    String requestUrl = ApiConfig.healthyPlanUrl + "id=" + userId + "&healthyPlanId=" + healthyPlanId;
                    Navigator.openWebView(context, requestUrl, healthPlanName);
                }
            }
        });

    }

    //健康评估
    private void bindHealthAssessMsg(TypedMessageViewHolder typedHolder) {
        resetItemStyle(typedHolder);
        showFooter(typedHolder);
        final String msgContentJson = currentMsg.msgContent;
        String title = JsonUtil.getString(msgContentJson, "msgTitle");
        String msgContent = JsonUtil.getString(msgContentJson, "msg");
        typedHolder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        typedHolder.detailView.setText("查看详情");
        typedHolder.detailView.setTextColor(0xFF000000);
        typedHolder.contentLayout.removeAllViews();
        InfoTextView itemView = new InfoTextView(context);
        itemView.setTitle(title).setContent(msgContent).applyCardStyle();
        typedHolder.contentLayout.addView(itemView);
        // Assessment rows delegate the tap to the inherited clickListener, passing the raw JSON
        // and a fixed index of 0 rather than the adapter position. With no listener set, the tap
        // does nothing.
        typedHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(msgContentJson, 0);
                }
            }
        });
    }

    //健康报告
    private void bindHealthReportMsg(TypedMessageViewHolder typedHolder) {
        // Every field is final so the listener below reads this row's values.
        final String msgContent = JsonUtil.getString(currentMsg.msgContent, "msg");
        final String type = JsonUtil.getString(currentMsg.msgContent, "type");
        final String healthyReportId = JsonUtil.getString(currentMsg.msgContent, "healthyReportId");
        final String msgTitle = JsonUtil.getString(currentMsg.msgContent, "msgTitle");
        final String jumpUrl = JsonUtil.getString(currentMsg.msgContent, "jumpUrl");
        resetItemStyle(typedHolder);
        showFooter(typedHolder);
        typedHolder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        typedHolder.detailView.setText("查看详情");
        typedHolder.detailView.setTextColor(0xFF000000);
        typedHolder.contentLayout.removeAllViews();
        InfoTextView healthView = new InfoTextView(context);
        // Only "dietDetailPage" reports use their own msgTitle, and only when it is present. All
        // others, and diet reports without a title, get the fixed "健康报告已发送" title.
        if ("dietDetailPage".equals(type)) {
            if (msgTitle == null) {
                healthView.setTitle("健康报告已发送").setContent(msgContent).applyCardStyle();
            } else {
                healthView.setTitle(msgTitle).setContent(msgContent).applyCardStyle();
            }
        } else {
            healthView.setTitle("健康报告已发送").setContent(msgContent).applyCardStyle();
        }
        typedHolder.contentLayout.addView(healthView);
        typedHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click branches mirror the title choice: diet pages open jumpUrl directly.
                // Other reports open the report URL built from healthyReportId, or do nothing when
                // that id is empty.
                if ("dietDetailPage".equals(type)) {
                    //type=dietDetailPage 跳转链接jumpUrl
                    Navigator.openWebView(context, jumpUrl, msgTitle);
                } else if (!TextUtils.isEmpty(healthyReportId)) {
                    String requestUrl = ApiConfig.healthyReportUrl + "healthyReportId=" + healthyReportId;
                    Navigator.openWebView(context, requestUrl, "健康报告详情");
                }

            }
        });
    }

    //预约通知
    private void bindAppointMsg(TypedMessageViewHolder typedHolder) {
        resetItemStyle(typedHolder);
        showFooter(typedHolder);
        final String msgContentJson = currentMsg.msgContent;
        String appointTitle = JsonUtil.getString(msgContentJson, "msgTitle");
        String appointMsg = JsonUtil.getString(msgContentJson, "msg");
        // The appointment id is read at bind time; the listener opens the detail page only when it
        // is non-empty.
        final String appointId = JsonUtil.getString(msgContentJson, "appointId");

        typedHolder.timeView.setText(DateUtils3.formatSmartTime(currentMsg.createTimestamp));
        typedHolder.detailView.setText("查看详情");
        typedHolder.detailView.setTextColor(0xFF000000);
        typedHolder.contentLayout.removeAllViews();
        InfoTextView appointItem = new InfoTextView(context);
        appointItem.setTitle(appointTitle).setContent(appointMsg).applyCardStyle();
        typedHolder.contentLayout.addView(appointItem);
        typedHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(appointId)) {
                    Navigator.openAppointDetail(context, appointId);
                }
            }
        });
    }

    /**
     * All view types share one holder class. This matches getItemLayoutId, which ignores viewType,
     * and it makes the TypedMessageViewHolder casts in onBindViewHolder hold.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new TypedMessageViewHolder(itemView);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_msg_zhannei_type;
    }

    /**
     * Sets all three of header visibility, divider visibility and padding, so a holder last styled
     * by applyTopSpacing is fully overwritten.
     */
    public void resetItemStyle(TypedMessageViewHolder typedHolder) {
        typedHolder.typeLayout.setVisibility(View.GONE);
        typedHolder.lineView.setVisibility(View.GONE);
        typedHolder.contentLayout.setPadding(0, 0, 0, 0);
    }

    public void applyTopSpacing(TypedMessageViewHolder typedHolder) {
        // Converts 15dp to pixels for the current screen density.
        int padding = dpToPx(15f);
        typedHolder.typeLayout.setVisibility(View.VISIBLE);
        typedHolder.lineView.setVisibility(View.VISIBLE);
        typedHolder.contentLayout.setPadding(0, padding, 0, 0);
    }

    /**
     * Each bind method calls either this or showFooter, so footer visibility is decided on every
     * bind.
     */
    public void hideFooter(TypedMessageViewHolder typedHolder) {
        typedHolder.noteDetailLayout.setVisibility(View.GONE);
    }

    public void showFooter(TypedMessageViewHolder typedHolder) {
        typedHolder.noteDetailLayout.setVisibility(View.VISIBLE);
    }

}
