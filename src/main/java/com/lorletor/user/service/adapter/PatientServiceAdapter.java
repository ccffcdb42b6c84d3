/*
 * Lists a user's services as expandable rows. Tapping a row's title expands or collapses its list
 * of detail rows, and the arrow rotates with it. Each PatientService's isClosed flag holds the
 * open state across getView calls. Details come embedded in the item or, on first expand, from
 * getServiceDets; they are then cached on the item, fillDetailRows draws them, and
 * expandOrCollapse animates the arrow and the detail height and flips isClosed.
 */
package com.lorletor.user.service.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.user.R;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.record.util.ViewUtils;
import com.lorletor.user.service.model.PatientServerDet;
import com.lorletor.user.service.model.PatientService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 用户服务列表，点击标题展开或收起服务明细
 */
public class PatientServiceAdapter extends BaseListAdapter<PatientService>{

    private final float closedAngle = 0f ;
    private final float openAngle = 180f;
    private final int animDuration = 500;
    /**
     * Parses the raw beginTime and endTime strings; a value that does not match makes getView skip
     * the deadline text.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Output pattern for the displayed begin and end dates.
     */
    private final SimpleDateFormat priceFormat = new SimpleDateFormat("");

    /**
     * Rotates from 0 to -180 degrees about the arrow's centre. With fill-after set, the arrow
     * stays at the end angle. There is a single instance for all rows, so its listener is replaced
     * on every expandOrCollapse call.
     */
    private RotateAnimation collapseAnimation = new RotateAnimation(0, closedAngle
            - openAngle, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Mirror of the collapse rotation, from 0 to +180 degrees.
     */
    private RotateAnimation expandAnimation = new RotateAnimation(0,openAngle
            - closedAngle, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);


     /**
      * Maps service.status codes "1" to "4" to labels; any other code gives null, and getView then
      * hides the status view.
      */
     private  HashMap<String,String> statusMap;
    public PatientServiceAdapter(List<PatientService> datas,
			Activity mContext) {
		super(datas, mContext);
        collapseAnimation.setFillAfter(true);
        collapseAnimation.setDuration(animDuration);
        expandAnimation.setFillAfter(true);
        expandAnimation.setDuration(animDuration);
        statusMap = new HashMap<>();
        statusMap.put("1","");
        statusMap.put("2","");
        statusMap.put("3","");
        statusMap.put("4","");
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the switch icon is tagged with its position so
		// expandOrCollapse can check that the holder still belongs to that item.
		View view = View.inflate(mContext, R.layout.item_patientserver, null);
		ViewHolder holder = new ViewHolder();
		holder.deadlineView = (TextView) view.findViewById(R.id.tv_patientserver_deadline);
		holder.providerView = (TextView) view.findViewById(R.id.tv_patientserver_privoder);
		holder.proNameView = (TextView) view.findViewById(R.id.tv_patientserver_proname);
        holder.switchView = (ImageView) view.findViewById(R.id.iv_patientserver_switch);
        holder.detailLayout = (LinearLayout) view.findViewById(R.id.ll_patientserver_detail);
        holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_patientserver_title);
        holder.statusView = (TextView) view.findViewById(R.id.tv_patientserver_status);

		view.setTag(holder);
        holder.switchView.setTag(position);
        PatientService service = getItem(position);
        // Detail rows are drawn only for items that are open and already have details; closed
        // items keep an empty detail layout.
        if (service.patientServerDets!=null&&service.patientServerDets.size()>0&&!datas.get(position).isClosed){
            fillDetailRows(holder,service.patientServerDets,position);
        }

        String statusText = statusMap.get(service.status);
        if (TextUtils.isEmpty(statusText)){
            holder.statusView.setVisibility(View.GONE);
        }else{
            holder.statusView.setText(statusText);
        }

        holder.proNameView.setText(""+ service.productName);

        try {
            Date bt = timeFormat.parse(""+service.beginTime);
            Date et = timeFormat.parse(""+service.endTime);
            // The deadline shows the begin and end dates joined by "-", and it is set only when
            // both times parse.
            holder.deadlineView.setText(""+ priceFormat.format(bt) + "-" + priceFormat.format(et));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // With an organization name the text is "org/provider", for example "Clinic/Dr Lee";
        // otherwise only the provider is shown.
        if (!(TextUtils.isEmpty(service.orgName))){//如果机构名不为空
            holder.providerView.setText(""+ service.orgName+"/"+service.provider);
        }else{
            holder.providerView.setText(""+service.provider);
        }

      bindToggleClick(holder,position);

		return view;
	}

    /**
     * Clears the layout first so that repeated expands do not duplicate rows. Then it adds one row
     * per detail, with the separator hidden on the first row only. A row shows remaining and total
     * counts when both are non-empty, and a status text otherwise.
     */
    private void fillDetailRows(ViewHolder holder, ArrayList<PatientServerDet> dets, int position) {
        int itemCount = dets.size();
        holder.detailLayout.removeAllViews();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                View itemView = View.inflate(mContext, R.layout.item_patientservice_det,null);
                holder.detailLayout.addView(itemView);
                if (i == 0){
                    itemView.findViewById(R.id.serveritem_line).setVisibility(View.GONE);
                }else{
                    itemView.findViewById(R.id.serveritem_line).setVisibility(View.VISIBLE);
                }
                PatientServerDet childServiceItem = dets.get(i);

                TextView proName = (TextView) itemView
                        .findViewById(R.id.tv_serveritem_proname);
                TextView proStatus = (TextView) itemView
                        .findViewById(R.id.tv_serveritem_prostatus);
                proName.setText(""+ childServiceItem.childProductName);
                if (!TextUtils.isEmpty(childServiceItem.maxNum) && !TextUtils.isEmpty(childServiceItem.remainNum)) {
                    proStatus.setText(Html.fromHtml("<font size='11sp' color='#8f8f8f'>\u5269\u4f59\uff1a</font><font size='13sp' color='#2da4fb'>"
                            + childServiceItem.remainNum + "</font><font size='11sp' color='#8f8f8f'>&nbsp;\u6b21/\u603b\uff1a"
                            + childServiceItem.maxNum + "\u6b21</font>"));
                } else {
                    proStatus.setText(""+getStatusText(childServiceItem.status));
                }

            }
        }
    }
    
    /**
     * Only digit-only strings are parsed; codes 0 to 3 and any other number each pick a label.
     * Parse failures are caught and fall through to the final return, for example "99999999999",
     * which overflows int.
     */
    private CharSequence getStatusText(String statusString) {
        try{
            if (TextUtils.isDigitsOnly(statusString)) {
                int status = Integer.parseInt(statusString);
                switch (status) {
                    case 0:
                        return "";
                    case 1:
                        return "";
                    case 2:
                        return "";
                    case 3:
                        return "";
                    default:
                        return "";
                }
            } else {
                return "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Called only for closed items. Cached details are drawn and expanded at once; otherwise they
     * are fetched, and a failed fetch is ignored, so the item stays closed. The size check skips
     * positions that are no longer in the list.
     */
    private void toggleItem(final int position, final ViewHolder holder) {
        if (datas.size() > position) {
            if (datas.get(position).patientServerDets != null && datas.get(position).patientServerDets.size() > 0) {
                fillDetailRows(holder, datas.get(position).patientServerDets,position);
                expandOrCollapse(position, holder);
            } else {
                ResponseCallback callback = new ResponseCallback((Activity) mContext) {
                    @Override
                    public void OnSucess(String data, String message, String extra) {
                        loadDetailsFromJson(data, position, holder);
                    }

                    @Override
                    public void OnFail(String errorCode, String failurInfo) {
                    }
                };
                ServiceApi.getServiceDets(callback, ""+datas.get(position).userServiceId);
            }
        }
    }

    /**
     * Stores the parsed details on the item so later expands skip the request. An empty or
     * unparsable response leaves the item closed.
     */
    protected void loadDetailsFromJson(String data, int position, ViewHolder holder) {
        if (!TextUtils.isEmpty(data)) {
            ArrayList<PatientServerDet> items = JsonParser.parseList(data, PatientServerDet.class);
            if (items != null && items.size()> 0) {
                datas.get(position).patientServerDets = items;
                fillDetailRows(holder,items, position);
                expandOrCollapse(position, holder);
            }
        }
    }


	class ViewHolder {
		public TextView deadlineView;
		public TextView providerView;
		public TextView detailView;
		public  TextView priceView;
		public TextView proNameView;
        public TextView statusView;
        public LinearLayout detailLayout;
        public LinearLayout titleLayout;
		public ImageView switchView;
	}

    private void bindToggleClick(final ViewHolder holder, final int position) {
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A closed item goes through toggleItem, which makes sure details exist before
                // expanding; an open item collapses directly.
                if (datas.get(position).isClosed) {
                    toggleItem(position, holder);
                } else {
                    expandOrCollapse(position, holder);
                }
            }
        });
    }

    /**
     * Steps the group's layout height from startHeight to endHeight over animDuration, applying
     * each frame's value through setGroupHeight.
     */
    private void animateHeight(final ViewGroup group, int startHeight, int endHeight ) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                setGroupHeight(group,value);
            }

            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                int startInt = startValue;
                return (int) ((endValue - startInt) * fraction + startInt);
            }
        });
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Changes the existing layout params in place; requestLayout is needed because changing the
     * height alone does not re-lay out the view.
     */
    private void setGroupHeight(ViewGroup group, int height) {
        ViewGroup.LayoutParams lp = group.getLayoutParams();
        lp.height = height;
        group.requestLayout();
    }

    private void expandOrCollapse(int position, ViewHolder holder) {
        // The listener gets the state before the flip below, and it is set on both shared
        // animations because either one may start.
        ArrowAnimationListener listener = new ArrowAnimationListener(holder.titleLayout, holder.switchView, datas.get(position).isClosed,mContext);
        collapseAnimation.setAnimationListener(listener);
        expandAnimation.setAnimationListener(listener);
        int height = ViewUtils.measureHeight(holder.detailLayout);
        // The arrow is animated only while the holder's tag still matches this position; otherwise
        // any running rotation is cleared. For example, for a closed item whose measured detail
        // height is 240, the arrow turns 0 to 180, the height grows 0 to 240 and isClosed becomes
        // false.
        if (position == (Integer)holder.switchView.getTag()){
            if (datas.get(position).isClosed) {
                holder.switchView.startAnimation(expandAnimation);
                animateHeight(holder.detailLayout,0, height);
                datas.get(position).isClosed = false;
            } else {
                holder.switchView.startAnimation(collapseAnimation);
                animateHeight(holder.detailLayout,height, 0);
                datas.get(position).isClosed = true;
            }
        }else{
            holder.switchView.clearAnimation();
        }
    }

}
