/*
 * Lists relatives with their avatar, name and phone, inflating a new row on every call. A type
 * flag chooses between two modes: a full mode with an unbind menu plus relation and age text, and
 * a name-only mode with the menu hidden. Taps on the unbind area and on the row are passed, with
 * the position and bean, to an optional listener.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.mine.bean.FriendBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的亲友
 */
public class MyFriendsAdapter extends BAdapter<FriendBean> {
	/**
	 * Any value other than 1 shows the menu, but only 0 and 1 set the name text.
	 */
	private int type = 0;// 0：显示解绑菜单及关系、年龄；1：隐藏菜单，只显示姓名
	private DisplayImageOptions options = LoaderOption.getOptions(R.drawable.icon_default_order_big,
			R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private OnClickMenuListener onClickMenuListener;

	public MyFriendsAdapter(List<FriendBean> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// position and bean are final so the click listeners below can capture them.
		final FriendBean bean = datas.get(position);

		View view = View.inflate(mContext, R.layout.listview_my_friends, null);

		View llMenu = view.findViewById(R.id.ListViewMyFriends_llMenu);
		View llUnbind = view.findViewById(R.id.ListViewMyFriends_llUnbind);

		if (type == 1) {
			llMenu.setVisibility(View.GONE);
			// Removing the listener keeps the hidden unbind area from reacting to taps.
			llUnbind.setOnClickListener(null);
		} else {
			llMenu.setVisibility(View.VISIBLE);
			llUnbind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after rows are bound.
					if (onClickMenuListener != null) {
						onClickMenuListener.onClickUbBind(position, bean);
					}
				}
			});
		}

		View llContainer = view.findViewById(R.id.ListViewMyFriends_llContainer);
		llContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickMenuListener != null) {
					onClickMenuListener.onClickItem(position, bean);
				}
			}
		});

		ImageView ivHead = (ImageView) view.findViewById(R.id.ListViewMyFriends_ivHead);

		imageLoader.displayImage(bean.relationUserDet.img, ivHead, options);

		TextView tvName = (TextView) view.findViewById(R.id.ListViewMyFriends_tvName);
		switch (type) {
		case 0:
			
			// For example, userName "A", relativeName "father" and age 60 give "A(father/60岁)".
			tvName.setText(bean.relationUserDet.userName + "(" + bean.relativeName + "/" + bean.relationUserDet.age
					+ "岁)");
			break;
		case 1:
			tvName.setText(bean.relationUserDet.userName);
			break;
		}
		

		TextView tvPhone = (TextView) view.findViewById(R.id.ListViewMyFriends_tvPhone);
		tvPhone.setText("电话：" + bean.relationUserDet.mobile);

		return view;
	}

	/**
	 * 0：显示解绑菜单及关系、年龄|1：隐藏菜单，只显示姓名
	 */
	public void setType(int type) {
		// Only stores the mode; rows already shown change when getView runs for them again.
		this.type = type;
	}

	/**
	 * 设置菜单监听
	 */
	public void setOnClickMenuListener(OnClickMenuListener onClickMenuListener) {
		this.onClickMenuListener = onClickMenuListener;
	}

	public interface OnClickMenuListener {
		void onClickUbBind(int position, FriendBean bean);

		void onClickItem(int position, FriendBean bean);
	}
}
