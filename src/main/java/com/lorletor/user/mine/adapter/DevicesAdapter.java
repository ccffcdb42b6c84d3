/*
 * Shows one row per measuring device, choosing between an add-device prompt and a type-and-name
 * label depending on whether the device already has a name. The device type code selects the
 * Chinese type word in both cases. The isChangeable flag decides whether a named device shows the
 * change button. The icon comes from the device's own icon id. Rows are recycled through a
 * ViewHolder stored as the view's tag, so text color and both visibilities are set explicitly in
 * each branch.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.Devices;

import java.util.List;

public class DevicesAdapter extends BaseListAdapter<Devices>{

    public DevicesAdapter(List<Devices> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a null convertView is inflated; a recycled view is expected to carry the ViewHolder
        // tag set here.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_mydevices, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_devices_name);
            holder.changeView = (TextView) convertView.findViewById(R.id.tv_devices_change);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_mydevices_arrow);
            holder.iconView = (ImageView) convertView.findViewById(R.id.tv_devices_icon);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_mydevices_item);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Devices devices = getItem(position);
        // An empty or null name means no device is bound yet. The row then shows an add prompt in
        // the lighter gray, and the arrow replaces the change button.
        if (TextUtils.isEmpty(devices.deviceName)) {
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.gray_9));
            // The seven codes XT, XY, XD, XZ, XYang, TZ and TEM are matched exactly and
            // case-sensitively. Any other code leaves the name text untouched here.
            if ("XT".equals(devices.deviceType)) {
                holder.nameView.setText("添加血糖仪");
            } else if ("XY".equals(devices.deviceType)) {
                holder.nameView.setText("添加血压计");
            }else if ("XD".equals(devices.deviceType)) {
                holder.nameView.setText("添加心电仪");
            }else if ("XZ".equals(devices.deviceType)) {
                holder.nameView.setText("添加血脂仪");
            }else if ("XYang".equals(devices.deviceType)) {
                holder.nameView.setText("添加血氧仪");
            }else if ("TZ".equals(devices.deviceType)) {
                holder.nameView.setText("添加体重仪");
            }else if ("TEM".equals(devices.deviceType)) {
                holder.nameView.setText("添加体温仪");
            }
            holder.changeView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        }else{
            // Bound devices use the darker gray and prefix the name with the type word and a
            // full-width colon; for example, type XY with name A1 gives 血压计：A1.
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.gray_53));
            if ("XT".equals(devices.deviceType)) {
                holder.nameView.setText("血糖仪：" + devices.deviceName);
            } else if ("XY".equals(devices.deviceType)) {
                holder.nameView.setText("血压计：" + devices.deviceName);
            }else if ("XD".equals(devices.deviceType)) {
                holder.nameView.setText("心电仪：" + devices.deviceName);
            }else if ("XZ".equals(devices.deviceType)) {
                holder.nameView.setText("血脂仪：" + devices.deviceName);
            }else if ("XYang".equals(devices.deviceType)) {
                holder.nameView.setText("血氧仪：" + devices.deviceName);
            }else if ("TZ".equals(devices.deviceType)) {
                holder.nameView.setText("体重仪：" + devices.deviceName);
            }else if ("TEM".equals(devices.deviceType)) {
                holder.nameView.setText("体温仪：" + devices.deviceName);
            }
            // Named devices never show the arrow; only a changeable one shows the change button.
            if (devices.isChangeable) {
                holder.changeView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
            }else{
                holder.changeView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
            }
        }
        // -1 means there is no icon for this device; the image view is then cleared.
        int iconId = devices.getIconId();
        if (iconId != -1) {
            holder.iconView.setImageResource(iconId);
        } else {
            holder.iconView.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Holds the row's views so getView looks them up once per inflated row instead of on every
     * bind.
     */
    class ViewHolder {
        public TextView nameView;
        public TextView changeView;
        public ImageView arrowView;
        public ImageView iconView;
        public LinearLayout itemLayout;
    }
}
