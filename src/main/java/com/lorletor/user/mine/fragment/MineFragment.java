package com.lorletor.user.mine.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.RequestCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.SizedDividerDecoration;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.mine.adapter.MineAdapter;
import com.lorletor.user.mine.adapter.MineServiceAdapter;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.service.model.PatientServerDet;
import com.ixrelor.imkit.consts.IMConst;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {

	@ViewId(R.id.tv_setting)
	private TextView       tvSetting;
	@ViewId(R.id.rv_mine)
	private RecyclerView   rvMine;
	@ViewId(R.id.rv_other)
	private RecyclerView   rvOhter;
	@ViewId(R.id.ci_icon)
	private ImageView      ivIcon;
	@ViewId(R.id.iv_mine_bell)
	private ImageView      ivMsg;
	@ViewId(R.id.tv_nickname)
	private TextView       tvNickName;
	@ViewId(R.id.rv_service_items)
	private RecyclerView   rvServiceItems;
	@ViewId(R.id.ll_mine_service)
	private LinearLayout   llService;
	@ViewId(R.id.ll_mine_NoOrder)
	private LinearLayout   llNoOrder;
	@ViewId(R.id.rl_myservice)
	private RelativeLayout rlMyService;
	@ViewId(R.id.tv_mine_OrderService)
	private TextView       tvOrderService;
	@ViewId(R.id.ll_serviceDets)
	private LinearLayout   llServiceDets;
	@ViewId(R.id.tv_mine_servicename)
	private TextView       tvServiceName;
	@ViewId(R.id.tv_mine_deadtime)
	private TextView       tvDeadTime;
	@ViewId(R.id.rl_mine_servicemore)
	private RelativeLayout rlMore;
	@ViewId(R.id.rl_myservice)
	private RelativeLayout rl_myservice;

	private JSONArray tags;

	private RequestCallback userCheckCallback;
	private RequestCallback serviceCallback;
	private RequestCallback privilegeCallback;

	private MineAdapter mineAdapter, otherAdapter;
	private DisplayImageOptions imageOptions;
	private ImageLoader         imageLoader;

	private ArrayList<PatientServerDet> serviceDetails;

	@Override
	protected boolean isLazyLoadEnabled() {
		return false;
	}

	private int[] mainIcons   = {R.drawable.icon_user_05, R.drawable.icon_user_06, R.drawable.icon_user_07, R.drawable.icon_user_08, R.drawable.icon_user_09, R.drawable.icon_user_10, R.drawable.icon_user_11, R.drawable.icon_user_12};
	private int[] mainTitles  = {R.string.my_record, R.string.my_appoint, R.string.my_order, R.string.my_device, R.string.my_friends, R.string.my_focus, R.string.my_collect, R.string.my_patientId};
	private int[] otherIcons  = {R.drawable.icon_user_13, R.drawable.icon_user_14, R.drawable.icon_user_15, R.drawable.icon_user_14};
	private int[] otherTitles = {R.string.about_us, R.string.feedback, R.string.custom_service, R.string.service_complaint};

	private boolean hasService = false;

    private static final int REQUEST_CODE_USER_INFO = 1;


	@Override
	protected void initListeners() {

		userCheckCallback = new RequestCallback() {

			@Override
			public void OnSucess(String msg, String version, String url) {
				boolean hasUnReadMsg = HealthApi.hasUnreadMessages(msg);
				updateMessageBell(hasUnReadMsg);
			}

			@Override
			public void OnFail(String code, String msg) {
				updateMessageBell(false);
			}
		};

		serviceCallback = new RequestCallback(context) {
			@Override
			public void OnSucess(String msg, String code, String requestCode) {
				if ("SUCCESS".equals(code)) {
					updateServiceInfo(msg);
				}
			}

			@Override
			public void OnFail(String code, String msg) {

			}
		};


		privilegeCallback = new RequestCallback() {

			@Override
			public void OnSucess(String msg, String code, String requestCode) {
				boolean result = "SUCCESS".equals(code);
				JSONObject json;
				try {
					if (result) {
						json = new JSONObject(msg);
						userInfo.hasService = json.optString("hasService");
						if ("".equals(userInfo.hasService)) {
							ServiceApi.getMyUserServiceSummary(serviceCallback, userId);
						} else if ("".equals(userInfo.hasService)) {
							showNoOrder();
						}
						json = json.optJSONObject("privilege");
						if (json != null) {
							userInfo.userPermission.YZ   = json.optString("");
							userInfo.userPermission.JKBG = json.optString("");
							userInfo.userPermission.JKDA = json.optString("");
							userInfo.userPermission.JKJH = json.optString("");
							userInfo.userPermission.TWZX = json.optString("");
						}
						Date nowDate = new Date();
						userInfo.userPermission.lastRefreshTime = nowDate.getTime();
						UserInfoManager.setUserInfo(userInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void OnFail(String code, String msg) {

			}
		};

		IMMessageManager.getInstance().setOnIMMessageListener(new OnIMMessageListener() {
			@Override
			public void onStatusChanged(String state) {

			}

			@Override
			public void onSession(List<SessionItem> sessions) {

				for (SessionItem session : sessions) {
					if (session.getOppositeName().equals(IMConst.SESSION_SYS)) {
						if (session.getUnread() > 0) {
							updateMessageBell(true);
						} else {
							updateMessageBell(false);
						}
						break;
					}
				}

			}

			@Override
			public void onMessage(MessageItem data) {

			}

			@Override
			public void onMessageCallBack(MessageItem data, int status) {

			}
		});
	}


	@Override
	protected void initData() {

		tags = new JSONArray();
		tags.put("2");

		List<Map<String, Integer>> mainList = new ArrayList<>();
		List<Map<String, Integer>> otherList = new ArrayList<>();

		try {
			for (int i = 0, length = mainTitles.length; i < length; i++) {
				Map<String, Integer> map = new HashMap<>();
				map.put("name", mainTitles[i]);
				map.put("", mainIcons[i]);
				map.put("type", 0);
				if (i == 6 || i == 7) {
					map.put("isOpen", 2);
				} else {
					map.put("isOpen", 1);
				}

				mainList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			for (int i = 0, length = otherTitles.length; i < length; i++) {
				// the last entry is only shown while the user has a service
				if (i == otherTitles.length - 1 && !hasService) {
					continue;
				}
				Map<String, Integer> map = new HashMap<>();
				map.put("name", otherTitles[i]);
				map.put("", otherIcons[i]);
				map.put("type", 1);
				map.put("isOpen", 1);
				otherList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mineAdapter == null) {
			mineAdapter = new MineAdapter(context, mainList);
			mineAdapter.setSelectionListener(new SelectionListener() {
				@Override
				public void onSelect(int position) {
					switch (position) {
						case 0:
							UserInfo info = UserInfoManager.getUserInfo();
							if (info != null && info.user != null) {
								Navigator.openHealthRecord(context, info.user.userId + "");
							}else{
								Navigator.openHealthRecord(context, "");

							}
							ActionStats.collectEvent("1", "我的_我的档案");
							break;
						case 1:
							Navigator.openAppointment(context);
							ActionStats.collectEvent("1", "我的_我的预约");
							break;
						case 2:
							Navigator.openMyOrderList(context);
							ActionStats.collectEvent("1", "我的_我的订单");
							break;
						case 3:
							Navigator.openMyDevices(context);
							ActionStats.collectEvent("1", "我的_我的设备");
							break;
						case 4:
							Navigator.openMyFriends(context);
							ActionStats.collectEvent("1", "我的_我的亲友");
							break;
						case 5:
							Navigator.openMyFocus(context);
							ActionStats.collectEvent("1", "我的_我的关注");
							break;
					}
				}
			});

			GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
			rvMine.setLayoutManager(gridLayoutManager);
			rvMine.addItemDecoration(new SizedDividerDecoration(getContext(), 0, 2, getResources().getColor(R.color.gray_eb)));
			rvMine.setAdapter(mineAdapter);
		} else {
			mineAdapter.setData(mainList);
		}

		if (otherAdapter == null) {
			otherAdapter = new MineAdapter(context, otherList);
			otherAdapter.setSelectionListener(new SelectionListener() {
				@Override
				public void onSelect(int position) {
					switch (position) {

						case 0:
							Navigator.openAboutUs(context);
							ActionStats.collectEvent("1", "我的_关于我们");

							break;
						case 1:
							Navigator.openAdvice(context);
							ActionStats.collectEvent("1", "我的_意见反馈");

							break;
						case 2:
							Navigator.openService(context);
							ActionStats.collectEvent("1", "我的_在线客服");

							break;
						case 3:
							Navigator.openServiceComplaint(context);
							ActionStats.collectEvent("1", "我的_服务投诉");
							break;
					}
				}
			});

			GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
			rvOhter.setLayoutManager(gridLayoutManager);
			rvOhter.addItemDecoration(new SizedDividerDecoration(getContext(), 0, 2, ContextCompat.getColor(getContext(), R.color.gray_eb)));
			rvOhter.setAdapter(otherAdapter);
		} else {
			otherAdapter.setData(otherList);
		}

		imageOptions = LoaderOption.getOptions(R.drawable.user_icon, R.drawable.user_icon,
				R.drawable.user_icon);

		imageLoader = ImageLoader.getInstance();

		refreshUserInfo();


		ivIcon.setOnClickListener(this);
		rl_myservice.setOnClickListener(this);
		llServiceDets.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		ivMsg.setOnClickListener(this);


	}

	private void showNoOrder() {
		llService.setVisibility(View.GONE);
		llNoOrder.setVisibility(View.VISIBLE);
		tvOrderService.setOnClickListener(this);
	}

	private void updateServiceInfo(String msg) {
		try {
			if (TextUtils.isEmpty(msg)) {
				showNoOrder();
				hasService = false;
				initData();
			} else {


				JSONObject json = new JSONObject(msg);
				String productName = json.optString("productName");
				String deadTime = json.optString("endTime");

				if(TextUtils.isEmpty(productName)){
					tvServiceName.setVisibility(View.GONE);
					tvDeadTime.setVisibility(View.GONE);
				}else {
					tvServiceName.setText(productName);
					tvDeadTime.setText("" + deadTime);
				}

				String strDets = json.optString("serviceDets");

				if (strDets != null) {
					serviceDetails = JsonUtil.fromJson(strDets, new TypeReference<ArrayList<PatientServerDet>>() {
					});
				}

				if (serviceDetails != null && serviceDetails.size() > 0) {
					llService.setVisibility(View.VISIBLE);
					llNoOrder.setVisibility(View.GONE);
					showServiceItems(serviceDetails);
					hasService = true;
				} else {
					showNoOrder();
				}

				initData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showServiceItems(ArrayList<PatientServerDet> serviceDetails) {
		if (serviceDetails!=null&&serviceDetails.size()>0){
			GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
			gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
			rvServiceItems.setLayoutManager(gridLayoutManager);

			ArrayList<PatientServerDet> serviceList = new ArrayList<PatientServerDet>();

			if (serviceDetails != null) {
				llServiceDets.setVisibility(View.VISIBLE);
				// at most four service items are shown
				if (serviceDetails.size() > 4) {
					serviceList.add(serviceDetails.get(0));
					serviceList.add(serviceDetails.get(1));
					serviceList.add(serviceDetails.get(2));
					serviceList.add(serviceDetails.get(3));

					rvServiceItems.setAdapter(new MineServiceAdapter(context, serviceList));
				} else {
					rvServiceItems.setAdapter(new MineServiceAdapter(context, serviceDetails));
				}
			} else {
				llServiceDets.setVisibility(View.GONE);
			}

		}
	}

	private void refreshUserInfo() {
		if (userInfo != null && userInfo.user != null) {
			if (userInfo.user.imgUrl != null && !"".equals(userInfo.user.imgUrl)) {
				imageLoader.displayImage(userInfo.user.imgUrl, ivIcon, imageOptions);
			} else {
				ivIcon.setImageResource(R.drawable.user_icon);
			}

			if (!TextUtils.isEmpty(userInfo.user.userName)) {
				if (IdCardUtil.isValidIdCard(userInfo.user.userName)) {
					tvNickName.setText(userInfo.imNickName);
				} else {
					tvNickName.setText(userInfo.user.userName);
				}
			} else {
				tvNickName.setText(userInfo.imNickName);
			}
		} else {
			ToastUtil.show("");
			Navigator.backToLogin(getActivity());
		}
	}


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_setting:
				Navigator.openSetting(context);
				ActionStats.collectEvent("1", "");
				break;
			case R.id.ci_icon:
                Navigator.openDetailInfoForResult(getActivity(),REQUEST_CODE_USER_INFO);
                ActionStats.collectEvent("1", "我的_个人信息");

				break;
			case R.id.iv_mine_bell:
				IMMessageManager.getInstance().readMessageAndUpdateSession(IMConst.SESSION_SYS);
				Navigator.openMailMsg(getActivity());
				break;
			case R.id.rl_myservice:
				Navigator.openMyServiceHistory(context, true);

				ActionStats.collectEvent("1", "我的_历史订购");
				break;
			case R.id.tv_mine_OrderService:
				Navigator.openShopMall(context);
				break;
			case R.id.ll_serviceDets:
				Navigator.openMyService(context);

				ActionStats.collectEvent("1", "我的_我的服务");
				break;
		}
	}

	private void updateMessageBell(boolean hasUnReadMsg) {
		if (hasUnReadMsg) {
			ivMsg.setImageResource(R.drawable.icon_bell_h);
		} else {
			ivMsg.setImageResource(R.drawable.icon_bell_m);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			userInfo = UserInfoManager.getUserInfo();
			refreshUserInfo();
			ServiceApi.getMyUserServiceSummary(serviceCallback, userId);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		userInfo = UserInfoManager.getUserInfo();
		if (userInfo != null) {
			imageLoader.displayImage(userInfo.user.imgUrl, ivIcon, imageOptions);
		}
		refreshUserInfo();

		ServiceApi.getMyUserServiceSummary(serviceCallback, userId);
		ServiceApi.checkUserIsOrderService(privilegeCallback);
		HealthApi.getDefaultMsgByPageCount(userCheckCallback, userId);


		MobclickAgent.onPageStart("");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("");
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_USER_INFO:
                userInfo = UserInfoManager.getUserInfo();
                if (userInfo != null) {
                    imageLoader.displayImage(userInfo.user.imgUrl, ivIcon, imageOptions);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
