/*
 * Fills one grid cell for a PatientServerDet. Its image comes from the shared ImageLoader with
 * placeholder options, or a fixed icon when the URL is empty. It also shows the child product name
 * and either a remaining count or an in-service label.
 */
package com.lorletor.user.mine.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.ViewHolder;
import com.lorletor.user.service.model.PatientServerDet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class ServiceHolder extends ViewHolder<PatientServerDet> {
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options = LoaderOption.getOptions(R.drawable.user_icon);

	public ServiceHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void setData(PatientServerDet data) {

		// Views are looked up on each setData call, not cached in the holder.
		ImageView ivPic= (ImageView) itemView.findViewById(R.id.iv_pic);
		TextView tvName= (TextView) itemView.findViewById(R.id.tv_name);
		TextView tvrem= (TextView) itemView.findViewById(R.id.tv_remtime);
		if (!TextUtils.isEmpty(data.imgUrl)) {
			imageLoader.displayImage(data.imgUrl, ivPic, options);
		} else {
			ivPic.setImageResource(R.drawable.icon_user_01);
		}

		tvName.setText(""+data.childProductName);

		// Empty or null remainNum shows the in-service label.
		if(TextUtils.isEmpty(data.remainNum)){
			tvrem.setText("服务中");
		}else{
			try {
				// "3" shows "剩3次". A non-numeric value such as "x" throws, is caught, and falls
				// back to the in-service label.
				int remNum = Integer.parseInt(data.remainNum);
				tvrem.setText("剩" + remNum + "次");
			}catch (Exception e){
				e.printStackTrace();
				tvrem.setText("服务中");
			}
		}
	}

}
