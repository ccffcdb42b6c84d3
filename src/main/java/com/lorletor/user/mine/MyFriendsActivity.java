/*
 * Shows two lists of relatives from one server response: people the user follows (myConcern) and
 * people following the user (payAttentionToMe). loadFriends fetches the whole FriendsBean on every
 * resume, on retry from the error page and after a delete; showFriendList then picks the list for
 * selectedTab, feeds the single shared adapter, and switches between content and that tab's empty
 * page. A tab change reloads only when that tab's list has not been fetched yet. Item taps open
 * the relative's detail, and unbind taps delete the relation in the direction of the current tab.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.mine.adapter.FriendsAdapter;
import com.lorletor.user.mine.bean.FriendBean;
import com.lorletor.user.mine.bean.FriendsBean;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.uimodule.view.defaultPage.DefaultPageActionListener;

import java.util.ArrayList;

public class MyFriendsActivity extends BaseActivity {

	@ViewId(R.id.default_page)
	private UserDefaultPage	defaultPageView;
	@ViewId(R.id.ActivityMyFriends_radioGroup)
	private RadioGroup		radioGroup;
	@ViewId(R.id.ActivityMyFriends_listView)
	private ListView		listView;

	private FriendsAdapter	friendAdapter;
	/**
	 * 0 selects myConcern and 1 selects payAttentionToMe; showFriendList and deleteFriend both
	 * branch on it.
	 */
	private int				selectedTab		= 0;

	/**
	 * Last parsed server response, null until the first successful load.
	 */
	private FriendsBean		friendsBean;

	@Override
	protected void init() {
		viewHeadBar.setTitle("");
		viewHeadBar.setRightTextView("");

		// The first empty page belongs to tab 0 and the second to tab 1.
		defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_friend, "您还没有添加过亲友哦", "", "");
		defaultPageView.setSecondEmptyPage(R.drawable.default_page_no_friend, "还没有人关注过你哦", "", "");

		// The empty page's action does the same as the header's right button: open add-relative
		// and log the event.
		defaultPageView.setActionListener(new DefaultPageActionListener() {
			@Override
			public void onAction() {
				Navigator.openAddFriend(MyFriendsActivity.this);
				ActionStats.collectEvent("1", "我的_我的亲友_添加亲友");
			}
		});

		defaultPageView.setBadActionListener(new BadActionListener() {
			@Override
			public void onBadAction() {
				loadFriends();
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.ActivityMyFriends_rbMyConcern:
					selectedTab = 0;
					// The cached response is reused when it holds this tab's list, so switching
					// tabs usually needs no request.
					if (friendsBean == null || friendsBean.myConcern == null) {
						loadFriends();
					} else {
						showFriendList();
					}
					break;
				case R.id.ActivityMyFriends_rbConcernMy:
					selectedTab = 1;
					if (friendsBean == null || friendsBean.payAttentionToMe == null) {
						loadFriends();
					} else {
						showFriendList();
					}
					break;
				}
			}
		});

	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_my_friends;

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取并显示列表
		loadFriends();
	}

	@Override
	protected void onClickRight() {
		super.onClickRight();

		Navigator.openAddFriend(this);
		ActionStats.collectEvent("1", "我的_我的亲友_添加亲友");
	}

	private void loadFriends() {
		// 服务器
		HealthApi.getUserRelativeFriendList(new SimpleResponseCallback(thisContext) {
			@Override
			protected void handleSuccess(String response, String code, String msg) {
				// The whole response is replaced, so both tabs are refreshed by this one request.
				friendsBean = JsonUtil.fromJson(response, new TypeReference<FriendsBean>() {
				});
				showFriendList();
			}
			
			@Override
            public void OnFail(String code, String msg) {
                // Code "4" shows the network error page; any other failure shows the generic error
                // page. Both offer retry through the bad-action listener.
                if (code == "4") {
                    defaultPageView.showNetworkError();
                } else {
                    defaultPageView.showError();
                }
            }
		}, userId);
	}

	private void deleteFriend(final FriendBean bean) {
		SimpleResponseCallback simpleResponseCallback = new SimpleResponseCallback(thisContext) {
			@Override
			protected void handleSuccess(String response, String code, String msg) {
				ToastUtil.show("");
				loadFriends();
			}
		};
		// The two user ids swap places by tab: tab 0 passes the current user first and the
		// relative second, tab 1 the reverse. On success a toast is shown and the lists are
		// reloaded.
		switch (selectedTab) {
		case 0:
			HealthApi.deleteRelative(simpleResponseCallback, userId, bean.relationUserDet.userId);
			break;
		case 1:
			HealthApi.deleteRelative(simpleResponseCallback, bean.relationUserDet.userId, userId);
			break;
		}
	}

	@Override
	protected void initData() {

	}

	private void showFriendList() {
		// Tabs 0 and 1 replace this empty list with the cached one, which may itself be null.
		ArrayList<FriendBean> list = new ArrayList<>();
		switch (selectedTab) {
		case 0:
			list = friendsBean.myConcern;
			break;
		case 1:
			list = friendsBean.payAttentionToMe;
			break;
		}

		// Only one adapter is ever created; later calls swap its data, so the listener is
		// registered once.
		if (friendAdapter == null) {
			friendAdapter = new FriendsAdapter(list, thisContext);
			listView.setAdapter(friendAdapter);

			friendAdapter.setListener(new FriendsAdapter.FriendActionListener() {
				@Override
				public void onItemClick(int position, FriendBean bean) {
					// The detail screen always gets myConcern, whichever tab was tapped, so its
					// popup lists followed relatives.
					Navigator.openFriendDetail(thisContext, bean, friendsBean.myConcern);
				}

				@Override
				public void onUnbindClick(int position, FriendBean bean) {
					deleteFriend(bean);
				}
			});
		} else {
			friendAdapter.updateDataSet(list);
		}

		// A null or empty list shows the empty page for the current tab instead of the list.
		if (list == null || list.size() < 1) {
			if (selectedTab == 0) {
				defaultPageView.showFirstEmptyPage();
			} else {
				defaultPageView.showSecondEmptyPage();
			}
		} else {
			defaultPageView.showContent();
		}
	}
}
