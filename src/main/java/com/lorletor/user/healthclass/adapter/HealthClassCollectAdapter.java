/*
 * Backs the saved-classes list with swipe rows whose right edge reveals a delete panel. The
 * adapter keeps its own copy of the beans: the constructor and setData copy the given list into
 * items, and getCount, getItem and fillValues all read that copy. generateView inflates a row, and
 * fillValues binds the bean at a position and wires delete. Delete asks the server to cancel the
 * favorite and removes the row locally on success.
 */
package com.lorletor.user.healthclass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.healthclass.bean.HealthClassBean;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HealthClassCollectAdapter extends BaseSwipeAdapter {
	
	/**
	 * Owned by the adapter; callers' lists are copied in, so changes made to them after
	 * construction or setData do not reach the rows.
	 */
	private List<HealthClassBean> items = new ArrayList<HealthClassBean>();
	private Context context;
	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;
	
	@Override
	public Object getItem(int position) {
		return getBeanAt(position);
	}
	
	
	public HealthClassCollectAdapter(List<HealthClassBean> items,Context context) {
		// A null or empty list leaves items empty rather than null.
		if(items!=null&&items.size()>0){
			this.items.addAll(items);
		}
		this.context=context;
		imageLoader = ImageLoader.getInstance();
		displayOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big, R.drawable.icon_default_order_big,
				R.drawable.icon_default_order_big);
	}
	

	public void setData(List items) {
		// A non-null list replaces the contents; a null list keeps the current rows but still
		// triggers a refresh.
		if (items != null && (this.items != null)) {
			this.items.clear();
			this.items.addAll(items);
		} else if (this.items == null){
			this.items = new ArrayList();
			if(items != null) {
				this.items.addAll(items);
			}
		} 
		notifyDataSetChanged();
	}


	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Tells the swipe base class which child of the row layout is the swipe container.
		return R.id.listItemHealthCollect_sl_swipelayout;
	}
	@Override
	public View generateView(int position, ViewGroup parent) {
		View view = View.inflate(context, R.layout.list_item_swipefavor, null);
		return view;
	}
	@Override
	public void fillValues(final int position, View view) {
		
		final HealthClassBean detailBean=getBeanAt(position);
		
		SwipeLayout swipeLayout=(SwipeLayout)view.findViewById(R.id.listItemHealthCollect_sl_swipelayout);
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		// PullOut slides the delete panel in from the right edge next to the content, and
		// setClickToClose lets a tap close an open row.
		swipeLayout.addDrag(SwipeLayout.DragEdge.Right,view.findViewById(R.id.listItemHealthclass_ll_delete));
		swipeLayout.setClickToClose(true);
    	
    	ImageView iv_img=(ImageView) view.findViewById(R.id.listItemHealthclass_iv_img);
    	TextView tv_title=(TextView) view.findViewById(R.id.listItemHealthclass_tv_title);
    	TextView tv_describe=(TextView) view.findViewById(R.id.listItemHealthclass_tv_describe);
    	TextView tv_date=(TextView) view.findViewById(R.id.listItemHealthclass_tv_date);
    	ImageView iv_boutique=(ImageView) view.findViewById(R.id.listItemHealthclass_iv_boutique);
    	LinearLayout ll_delete=(LinearLayout) view.findViewById(R.id.listItemHealthclass_ll_delete);
    	ImageView iv_recommend=(ImageView) view.findViewById(R.id.listItemHealthclass_iv_recommend);
    	
    	ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user is looked up at tap time; when no user is stored, the tap does nothing.
				UserInfo userInfo=UserInfoManager.getUserInfo();
				if(userInfo!=null){
					String userId=userInfo.user.userId+"";
					HealthApi.cancelCollect(new SimpleResponseCallback(context) {
						
						@Override
						protected void handleSuccess(String data, String hospitalName, String desc) {
							ToastUtil.show("");
							// position is the one captured when the row was bound, and the row is
							// removed only after the server confirms.
							items.remove(position);
							notifyDataSetChanged();
						}
					}, userId, detailBean.classId);
				}
			}
		});
    	
    	
    	imageLoader.displayImage(detailBean.classPic, iv_img, displayOptions);
    	tv_title.setText(detailBean.title);
    	tv_describe.setText(detailBean.paper);
    	tv_date.setText(detailBean.publishDate);
    	
    	if("".equals(detailBean.contentType)){
    		iv_boutique.setVisibility(View.VISIBLE);
    	}else{
    		iv_boutique.setVisibility(View.GONE);
    	}
    	
    	if("".equalsIgnoreCase(detailBean.topFlag)){
    		iv_recommend.setVisibility(View.VISIBLE);
    	}else{
    		iv_recommend.setVisibility(View.GONE);
    	}

	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		if (items != null && !items.isEmpty()) {
			return items.size();
		} else {
			return 0;
		}
	}
	
	public HealthClassBean getBeanAt(int position) {
		if (items == null) {
			return null;
		} else {
			HealthClassBean bean = items.get(position);
			return bean;
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a row is deleted.
		return position;
	}
}
