/*
 * Binds one PatientServerDet to a list row. The constructor gets the shared ImageLoader and the
 * display options once per holder. bind runs each time the row is reused and fills the picture,
 * the name and the remaining-use text. That text is picked from remainNum, maxNum and subClassify,
 * and falls back to the in-service label when remainNum is empty or cannot be parsed.
 */
package com.lorletor.user.mine.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.helper.BaseViewHolder;
import com.lorletor.user.service.model.PatientServerDet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

class ServiceItemHolder extends BaseViewHolder<PatientServerDet> {
	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;

	public ServiceItemHolder(View root) {
		super(root);
		imageLoader = ImageLoader.getInstance();
		// LoaderOption builds these options from R.drawable.user_icon, and they are applied only
		// to images loaded by URL.
		displayOptions = LoaderOption.getOptions(R.drawable.user_icon);
	}

	@Override
	public void bind(PatientServerDet data) {
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The child views are looked up again on every bind rather than kept on the holder.
		ImageView ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
		TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
		TextView tvRemTime = (TextView) itemView.findViewById(R.id.tv_remtime);
		// A null or empty imgUrl skips the network load and shows the local icon_user_01 drawable
		// instead.
		if (!TextUtils.isEmpty(data.imgUrl)) {
			imageLoader.displayImage(data.imgUrl, ivPic, displayOptions);
		} else {
			ivPic.setImageResource(R.drawable.icon_user_01);
		}
		// Appending "" means a null name is shown as the text "null" instead of passing null to
		// setText.
		tvName.setText(data.childProductName + "");
		// An empty or null remainNum skips all parsing and shows the in-service label.
		if (TextUtils.isEmpty(data.remainNum)){
			tvRemTime.setText("服务中");
		}else{
			try {
				// maxNum "0" means the service has no usage limit
				if("0".equals(data.maxNum)){
					// When maxNum is "0", a subClassify of "0" clears the text, and any other
					// value shows the unlimited label.
					if("0".equals(data.subClassify)){
						tvRemTime.setText("");
					}else{
						tvRemTime.setText("不限次数");
					}
				}else{
					// For example, remainNum "3" shows the remaining-count label with 3. A
					// non-numeric value such as "3.5" throws NumberFormatException, which is
					// handled below.
					tvRemTime.setText("剩"+Integer.parseInt(data.remainNum) + "次");
				}
			}catch(Exception e){
				e.printStackTrace();

				// Any exception from the branch above, including a parse failure, falls back to
				// the in-service label.
				tvRemTime.setText("服务中");
			}

		}


	}
}
