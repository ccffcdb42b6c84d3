/*
 * Fills one row of an added-services list per PatientService. Each call inflates a fresh row and
 * fills it from the service and from the first entry of its patientServerDets: name, remaining
 * uses, icon, service period, provider and a continue-buy label. A status badge background is then
 * picked from the service's status code. Tapping the row opens the sub-service detail for that
 * entry's serviceDetId. Tapping the continue-buy label opens the service web page with the
 * service's upId and the entry's productName and subClassify. When patientServerDets is null or
 * empty, only the status badge is set and no click listeners are attached.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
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
import com.lorletor.user.service.model.PatientServerDet;
import com.lorletor.user.service.model.PatientService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AddedServiceAdapter extends BaseListAdapter<PatientService>{
	
	/**
	 * Shared ImageLoader singleton used for every row's icon.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options built by LoaderOption from the user_icon drawable, created once per adapter.
	 */
	private DisplayImageOptions displayOptions = LoaderOption.getOptions(R.drawable.user_icon);
	
	public AddedServiceAdapter(List<PatientService> datas, Context context) {
		super(datas, context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PatientService service = datas.get(position);
		// A new row is inflated on every call and convertView is not reused, so no state from an
		// earlier row carries over into this one.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_added_service, null);
		
		TextView tv_service_status = (TextView) view.findViewById(R.id.listItemAddedService_tv_service_status);
		TextView tv_name = (TextView) view.findViewById(R.id.listItemAddedService_tv_name);
		TextView tv_remtime = (TextView) view.findViewById(R.id.listItemAddedService_tv_remtime);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.listItemAddedService_iv_icon);
		TextView tv_countinue_buy = (TextView) view.findViewById(R.id.listItemAddedService_tv_continuebuy);
		TextView tv_deadline = (TextView) view.findViewById(R.id.listItemAddedService_tv_deadline);
		TextView tv_doctor = (TextView) view.findViewById(R.id.listItemAddedService_tv_doctor);
		
		if (service.patientServerDets != null && service.patientServerDets.size() > 0) {
			// Only the first detail entry drives the row; any further entries are not read here.
			final PatientServerDet det = service.patientServerDets.get(0);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Navigator.openSubServiceDetail(mContext, det.serviceDetId);
				}
			});
			tv_name.setText(service.productName);

            // A maxNum of "0" means unlimited and shows the unlimited-count text. Otherwise
            // remainNum is shown, so remainNum "3" becomes "剩3次".
            if ("0".equals(det.maxNum)) {
                tv_remtime.setText("不限次数");
            } else {
                tv_remtime.setText("剩" + det.remainNum + "次");
            }
			// A null or empty imgUrl shows icon_user_01 directly instead of starting a load.
			if(!TextUtils.isEmpty(det.imgUrl)){
				imageLoader.displayImage(det.imgUrl, iv_icon, displayOptions);
			}else{
				iv_icon.setImageResource(R.drawable.icon_user_01);
			}
            // Both times are concatenated with "" into strings before DateUtils3.toChineseDate
            // formats them, and the two results are joined with "-".
            tv_deadline.setText("服务期限："+DateUtils3.toChineseDate(service.beginTime+"")+"-"+DateUtils3.toChineseDate(service.endTime+""));
            tv_doctor.setText("服务者："+service.provider);
            // subClassify "0" always shows continue-buy whatever the status. For other values it
            // is hidden only when status is "2" and remainNum is not "0", so status "2" with
            // remainNum "0" still shows it.
            if("0".equals(det.subClassify)){
            	tv_countinue_buy.setVisibility(View.VISIBLE);
            }else{
                // 状态为2且剩余次数不为0时隐藏续购
                if("2".equals(service.status)&&!"0".equals(det.remainNum)){
                    tv_countinue_buy.setVisibility(View.GONE);
                }else{
                    tv_countinue_buy.setVisibility(View.VISIBLE);
                }
            }
			tv_countinue_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Navigator.openServiceWebUrl(mContext,service.upId,det.productName,det.subClassify);
				}
			});
		}
		
		// Codes "1", "2", "3", "4" and "6" each select a badge drawable. Any other non-empty code,
		// such as "5", keeps the layout's default background and stays visible, while a null or
		// empty status hides the badge.
		if(!TextUtils.isEmpty(service.status)) {
			switch (service.status) {
				case "1":
					tv_service_status.setBackgroundResource(R.drawable.icon_myservice_order3);
					break;
				case "2":
					tv_service_status.setBackgroundResource(R.drawable.icon_myservice_order4);
					break;
				case "3":
					tv_service_status.setBackgroundResource(R.drawable.icon_myservice_order5);
					break;
				case "4":
					tv_service_status.setBackgroundResource(R.drawable.icon_myservice_order2);
					break;
                case "6":
                    tv_service_status.setBackgroundResource(R.drawable.img_fp);
                    break;
			}
		}else{
			tv_service_status.setVisibility(View.GONE);
		}
        return view;
	}

}
