/*
 * Builds each friend row from a fresh inflation, ignoring convertView. It binds the avatar through
 * the shared image loader, then the name line and the phone line. The mode field decides whether
 * the unbind menu is shown and how much of the name line is written; setMode only affects rows
 * built afterwards. Clicks on the container and on the unbind area go to the listener given to
 * setListener, along with the row's position and bean.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.mine.bean.FriendBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendsAdapter extends BaseListAdapter<FriendBean> {

	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	// 0 shows relation, age and the unbind menu; 1 shows the name only
	private int mode = 0;

	public FriendsAdapter(List<FriendBean> datas, Context context) {
		super(datas, context);

		displayOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big, R.drawable.icon_default_order_big,
				R.drawable.icon_default_order_big);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// position and info are final so the click listeners below capture the values for this
		// row.
		final FriendBean info = datas.get(position);

		View view = View.inflate(mContext, R.layout.listview_my_friends, null);

		View llMenu = view.findViewById(R.id.ListViewMyFriends_llMenu);
		View llUnbind = view.findViewById(R.id.ListViewMyFriends_llUnbind);
		// In mode 1 the unbind listener is removed as well as hidden, so the area cannot forward
		// clicks.
		if (mode == 1) {
			llMenu.setVisibility(View.GONE);
			llUnbind.setOnClickListener(null);
		} else {
			llMenu.setVisibility(View.VISIBLE);
			llUnbind.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read when the click happens, so it may be set after the rows
					// are built. With no listener set, the click is ignored.
					if (null != listener) {
						listener.onUnbindClick(position, info);
					}
				}
			});
		}

		View llContainer = view.findViewById(R.id.ListViewMyFriends_llContainer);
		llContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onItemClick(position, info);
				}
			}
		});

		ImageView ivHead = (ImageView) view.findViewById(R.id.ListViewMyFriends_ivHead);
		imageLoader.displayImage(info.relationUserDet.img, ivHead, displayOptions);

		TextView tvName = (TextView) view.findViewById(R.id.ListViewMyFriends_tvName);
		// Mode 0 writes, for example, name A, relation 父亲 and age 60 as A(父亲/60岁). A mode other
		// than 0 or 1 shows the menu but sets no name.
		switch (mode) {
		case 0:
			tvName.setText(info.relationUserDet.userName + "(" + info.relativeName + "/" + info.relationUserDet.age
					+ "岁)");
			break;
		case 1:
			tvName.setText(info.relationUserDet.userName);
			break;
		}

		TextView tvPhone = (TextView) view.findViewById(R.id.ListViewMyFriends_tvPhone);
		tvPhone.setText("电话：" + info.relationUserDet.mobile);

		return view;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private FriendActionListener listener;

	public void setListener(FriendActionListener listener) {
		this.listener = listener;
	}

	public interface FriendActionListener {

		public void onUnbindClick(int position, FriendBean info);

		public void onItemClick(int position, FriendBean info);
	}
}
