/*
 * Lists a patient's purchased services in two row shapes, chosen by the classify field. Rows whose
 * classify is not "5" show the product name, service period, provider and a status badge. They
 * also show a nested four-column grid of the service's detail entries, which opens the matching
 * sub-service detail when an entry is selected. Rows with classify "5" describe only the first
 * detail entry: name, icon, remaining uses, period, provider, and a continue-buy action that opens
 * the service web page. Each call inflates a fresh view, so nothing bound for one row carries into
 * another.
 */
package com.lorletor.user.mine.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.service.model.PatientServerDet;
import com.lorletor.user.service.model.PatientService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter extends BaseListAdapter<PatientService> {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ServicesAdapter(List<PatientService> datas, Activity context) {
        super(datas, context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = LoaderOption.getOptions(R.drawable.user_icon);
    }

    /**
     * Called only when the list has entries. Each row gets its own grid manager and
     * MineServiceAdapter over the same list, and the selected position indexes straight back into
     * details to find serviceDetId.
     */
    private void bindServiceItems(RecyclerView GridView, final ArrayList<PatientServerDet> details) {

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        GridView.setLayoutManager(layoutManager);

        MineServiceAdapter adapter = new MineServiceAdapter(mContext, details);
        adapter.setSelectionListener(new SelectionListener() {

            @Override
            public void onSelect(int position) {
                Navigator.openSubServiceDetail(mContext, details.get(position).serviceDetId);
            }
        });
        GridView.setAdapter(adapter);
    }

    /**
     * Only groups the looked-up views within one getView call. It is never stored as a tag, so
     * each row looks its views up again.
     */
    class ViewHolder {
        public TextView deadTimeView;
        public TextView providerView;
        public TextView serviceNameView;
        public RecyclerView itemsView;

        public TextView statusView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PatientService info = this.getItem(position);
        View view = null;
        // Any classify other than "5", including null, takes the grid layout, because the constant
        // is the receiver of equals.
        if (!"5".equals(info.classify)) {
            view = View.inflate(mContext, R.layout.item_myservice, null);

            ViewHolder holder = new ViewHolder();
            holder.deadTimeView = (TextView) view.findViewById(R.id.tv_mine_deadtime);
            holder.providerView = (TextView) view.findViewById(R.id.tv_mine_provider);
            holder.serviceNameView = (TextView) view.findViewById(R.id.tv_mine_servicename);
            holder.itemsView = (RecyclerView) view.findViewById(R.id.rv_service_items);
            holder.statusView = (TextView) view.findViewById(R.id.tv_serviceStatus);

            // With no detail entries the nested grid gets no adapter and stays empty.
            if (null != info.patientServerDets && info.patientServerDets.size() > 0) {
                bindServiceItems(holder.itemsView, info.patientServerDets);
            }

            // Status codes map to badges as follows: 4 to order2, 2 to order4, 3 to order1 and 1
            // to order3. An unknown non-empty code keeps the layout's own background, and an empty
            // code hides the badge.
            String statusStr = info.status;
            if (TextUtils.isEmpty(statusStr)) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                if ("4".equals(statusStr)) {
                    holder.statusView.setBackgroundResource(R.drawable.icon_myservice_order2);
                } else if ("2".equals(statusStr)) {
                    holder.statusView.setBackgroundResource(R.drawable.icon_myservice_order4);
                } else if ("3".equals(statusStr)) {
                    holder.statusView.setBackgroundResource(R.drawable.icon_myservice_order1);
                } else if ("1".equals(statusStr)) {
                    holder.statusView.setBackgroundResource(R.drawable.icon_myservice_order3);
                }
            }

            // Concatenating with "" prints a null product name as the text null instead of
            // throwing.
            holder.serviceNameView.setText("" + info.productName);
            // beginTime and endTime are turned into strings before DateUtils3.getDatePart, and the
            // two parts are joined with a hyphen after the 服务期限 label.
            holder.deadTimeView.setText("服务期限：" + DateUtils3.getDatePart("" + info.beginTime) + "-" + DateUtils3.getDatePart("" + info.endTime));

            // With an organisation name the provider line reads organisation/provider, for example
            // 服务者：A/B; otherwise it shows just the provider.
            if (!TextUtils.isEmpty(info.orgName))
                holder.providerView.setText("服务者：" + info.orgName + "" + "/" + "" + info.provider);
            else
                holder.providerView.setText("服务者：" + info.provider);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_added_service, null);
            // 服务状态
            TextView tv_service_status = (TextView) view.findViewById(R.id.listItemAddedService_tv_service_status);
            TextView tv_name = (TextView) view.findViewById(R.id.listItemAddedService_tv_name);
            TextView tv_remtime = (TextView) view.findViewById(R.id.listItemAddedService_tv_remtime);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.listItemAddedService_iv_icon);
            TextView tv_continuebuy = (TextView) view.findViewById(R.id.listItemAddedService_tv_continuebuy);
            TextView tv_deadline = (TextView) view.findViewById(R.id.listItemAddedService_tv_deadline);
            TextView tv_doctor = (TextView) view.findViewById(R.id.listItemAddedService_tv_doctor);

            // Only the first detail entry is shown. With no entries, the row keeps the layout's
            // defaults, gets no click handling, and only the status badge below is bound.
            if (null != info.patientServerDets && info.patientServerDets.size() > 0) {
                final PatientServerDet serverDet = info.patientServerDets.get(0);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Navigator.openSubServiceDetail(mContext, serverDet.serviceDetId);
                    }
                });
                // subClassify "0" hides the status, period, provider, remaining-uses and
                // continue-buy views. Any other value shows them all before the checks below
                // adjust them.
                if ("0".equals(serverDet.subClassify)) {
                    tv_service_status.setVisibility(View.GONE);
                    tv_deadline.setVisibility(View.GONE);
                    tv_doctor.setVisibility(View.GONE);
                    tv_remtime.setVisibility(View.GONE);
                    tv_continuebuy.setVisibility(View.GONE);
                } else {
                    tv_service_status.setVisibility(View.VISIBLE);
                    tv_deadline.setVisibility(View.VISIBLE);
                    tv_doctor.setVisibility(View.VISIBLE);
                    tv_remtime.setVisibility(View.VISIBLE);
                    tv_continuebuy.setVisibility(View.VISIBLE);
                }
                tv_name.setText(serverDet.childProductName);
                // maxNum "0" means the count is unlimited and shows 不限次数. Otherwise the remaining
                // count is shown as 剩N次; for example, remainNum 3 gives 剩3次.
                if ("0".equals(serverDet.maxNum))
                    tv_remtime.setText("不限次数");
                else
                    tv_remtime.setText("剩" + serverDet.remainNum + "次");
                if (!TextUtils.isEmpty(serverDet.imgUrl)) {
                    imageLoader.displayImage(serverDet.imgUrl, iv_icon, displayOptions);
                } else {
                    iv_icon.setImageResource(R.drawable.icon_user_01);
                }
                tv_deadline.setText("服务期限：" + DateUtils3.getDatePart("" + info.beginTime) + "-" + DateUtils3.getDatePart("" + info.endTime));
                tv_doctor.setText("服务者：" + info.provider);
                // Continue-buy is hidden for status "2" while uses remain. For example, status "2"
                // with remainNum "3" hides it, but remainNum "0" or any other status shows it
                // again, unless subClassify is "0".
                if ("2".equals(info.status) && !"0".equals(serverDet.remainNum)) {
                    tv_continuebuy.setVisibility(View.GONE);
                } else if (!"0".equals(serverDet.subClassify)) {
                    tv_continuebuy.setVisibility(View.VISIBLE);
                }
                tv_continuebuy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This branch only runs for classify "5", so the four-argument call that
                        // also passes subClassify is the one reached, as long as the field keeps
                        // that value.
                        if ("5".equals(info.classify)) {
                            Navigator.openServiceWebUrl(mContext, info.upId, serverDet.productName, serverDet.subClassify);
                        } else {
                            Navigator.openServiceWebUrl(mContext, info.upId, serverDet.productName);
                        }
                    }
                });
            }

            // 绑定服务状态
            if (TextUtils.isEmpty(info.status)) {
                // An empty status hides the badge even after the block above made it visible for a
                // subClassify other than "0".
                tv_service_status.setVisibility(View.GONE);
            } else {
                // For subClassify "0" the badge was already hidden above, so a non-empty status
                // only changes the background of a hidden view. Codes map to the same drawables as
                // in the grid branch.
                switch (info.status) {
                    case "4":
                        tv_service_status.setBackgroundResource(R.drawable.icon_myservice_order2);
                        break;
                    case "2":
                        tv_service_status.setBackgroundResource(R.drawable.icon_myservice_order4);
                        break;
                    case "3":
                        tv_service_status.setBackgroundResource(R.drawable.icon_myservice_order1);
                        break;
                    case "1":
                        tv_service_status.setBackgroundResource(R.drawable.icon_myservice_order3);
                        break;
                    default:
                        break;
                }
            }
        }
        return view;
    }

}
