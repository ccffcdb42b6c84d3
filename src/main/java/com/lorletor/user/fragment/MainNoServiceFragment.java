/*
 * Builds the home screen for a user without a service package: a title, a grid of recommended test
 * targets, an ad carousel with indicator dots, shortcut buttons, and a bell that shows whether
 * there are unread system messages. Each time the fragment resumes or is shown again, it rereads
 * the user info, fetches targets and ads through HealthApi, and asks the host MainActivity to
 * refresh its tabs. Targets and ads arrive in asynchronous callbacks that fill the targets, adList
 * and adViews fields. The grid, the pager and their click listeners then read those fields. The
 * bell is set once from the IM session list in initView and again whenever onSession delivers
 * sessions.
 */
package com.lorletor.user.fragment;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.QRCode.CaptureActivity;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyGridView;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.adapter.TargetAdapter;
import com.lorletor.user.appoint.ApplyAppointActivity;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.model.ADBean;
import com.lorletor.user.model.TargetBean;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.TestListActivity;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.report.ReportActivity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNoServiceFragment extends BaseFragment implements OnIMMessageListener {

    @ViewId(R.id.tv_title)
    private TextView tv_title;
    @ViewId(R.id.iv_qr_code)
    private ImageView iv_qr_code;
    @ViewId(R.id.tv_report)
    private TextView tv_report;
    @ViewId(R.id.tv_record)
    private TextView tv_record;
    @ViewId(R.id.ll_record)
    private LinearLayout ll_record;
    @ViewId(R.id.tv_dating)
    private TextView tv_dating;
    @ViewId(R.id.tv_ask)
    private TextView tv_ask;
    @ViewId(R.id.mgv_target)
    private MyGridView mgv_target;
    @ViewId(R.id.vp_main)
    private ViewPager vp_main;
    @ViewId(R.id.rg_dot)
    private RadioGroup rg_dot;// 广告栏小白点
    @ViewId(R.id.iv_bell)
    private ImageView ivBell;

    /**
     * Parsed ads from the last successful response; set to null when the response has no ads, and
     * left unchanged when parsing fails.
     */
    private ArrayList<ADBean> adList;
    /**
     * Filtered targets; the grid adapter and its click listener share this list, so a grid
     * position indexes it directly.
     */
    private ArrayList<TargetBean> targets;
    /**
     * Pager pages, one ImageView per ad or a single placeholder; rebuilt by showAds and reset to
     * null on an empty ad response.
     */
    private ArrayList<View> adViews;

    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    @Override
	protected int getLayoutId() {
		return R.layout.fragment_main_no_service;
	}

	/*
	 * 初始化布局
	 * 
	 * @see com.lorletor.user.base.BaseFragment#initView()
	 */
    @Override
    protected void initView() {
		// 运行环境: 0 测试, 1 正式, 2 仿真
		switch (1) {
		// The switch selector is the literal 1, so this branch sets the title.
		case 1:
			tv_title.setText("健康管理平台");
			break;
		case 0:
			tv_title.setText("健康管理平台(测试)");
			break;
		case 2:
			tv_title.setText("健康管理平台(仿真)");
			break;

		default:
			tv_title.setText("健康管理平台(未知)");
			break;
		}
        // Passes no_service for all three image slots of the loader options used by every ad image
        // in showAds.
        displayOptions = LoaderOption.getOptions(R.drawable.no_service, R.drawable.no_service, R.drawable.no_service);
        imageLoader = ImageLoader.getInstance();
        // All shortcut views route to this fragment's onClick, which branches on the view id.
        tv_report.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        ll_record.setOnClickListener(this);
        tv_dating.setOnClickListener(this);
        tv_ask.setOnClickListener(this);
        ivBell.setOnClickListener(this);
        iv_qr_code.setOnClickListener(this);

        // 查看消息中心有无新消息
        if(!TextUtils.isEmpty(IMUtil.getInstance().getStringValue("key_uid"))){
            // Runs only when the IM layer has a stored uid; the first session whose opposite name
            // is PUSH@SYS decides the bell icon, and if no session matches, the icon is left
            // unchanged.
            List<SessionItem> list = IMMessageManager.getInstance().getSession();
			for (SessionItem item : list) {
				if (item.getOppositeName().equals("PUSH@SYS")) {// 必须是系统消息
					if (item.getUnread() > 0)
						updateBellIcon(true);
					else
						updateBellIcon(false);
					// Only the first system session counts; later sessions are not examined.
					break;
				}
			}
		}
    }

    /**
     * 刷新数据
     */
    protected void refreshData() {
        //获取推荐的目标信息
        loadTargets();
        //获取广告信息
        loadAds();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the transition to visible triggers a refresh; hiding the fragment does nothing.
        if (!hidden) {
            // userInfo is reread first, so the permission check in onClick and the tab refresh see
            // the current service state.
            userInfo = UserInfoManager.getUserInfo();// 更新用户数据,主要更新服务状态
            // 刷新
            refreshData();
            //刷新HomeActivity下面的FragmentTab
            ((MainActivity) activity).refreshHasService();
        }
    }

    @Override
    public void onResume() {
        // Same refresh as onHiddenChanged; the cast requires the host activity to be a
        // MainActivity.
        super.onResume();
        userInfo = UserInfoManager.getUserInfo();// 更新用户数据,主要更新服务状态
        refreshData();
        //刷新HomeActivity下面的FragmentTab
        ((MainActivity) activity).refreshHasService();
    }

    /**
     * Puts a new MainBottomFragment into the bottom container through the activity's fragment
     * manager, replacing whatever was there.
     */
    @Override
    protected void initData() {
    	//切换Bottom
    	getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainNoServiceFragment_fl_bottom, new MainBottomFragment())
    			.commit();
    }

    @Override
	protected boolean useEventBus() {
		return false;
	}

    /**
     * 加载目标
     */
    private void loadTargets() {
        // Requests the dashboard targets for userId; on success the JSON array replaces targets
        // and the grid is rebuilt from it.
        HealthApi.getUserTestTargetByDashboard(new SimpleResponseCallback() {

            @Override
            protected void handleSuccess(String response, String msg, String num) {
                targets = JsonUtil.fromJson(response, new TypeReference<ArrayList<TargetBean>>() {

                });
                showTargets();
            }
        }, userId);
    }

    /**
     * 显示目标
     */
    private void showTargets() {

    	//过滤掉目标值为空和目标值上限值为空的数据
		Iterator<TargetBean> it = targets.iterator();
		// Drops entries with a null or empty targetValue, then those with a null or empty
		// targetMaxValue, removing through the iterator so the list can shrink during the loop;
		// for example, four targets where one lacks targetMaxValue leave three.
		while (it.hasNext()) {
			TargetBean x = it.next();
			if ((x.targetValue == null) || "".equals(x.targetValue)) {
				it.remove();
			} else {
				if ((x.targetMaxValue == null) || "".equals(x.targetMaxValue)) {
					it.remove();
				}
			}
		}

		// 这里根据返回的数据个数,动态的设置列数,目前只支持3
		if (targets.size() > 3) {
			// Columns equal the target count capped at 3: five targets give 3 columns wrapping to
			// two rows, two targets give 2 columns, and an empty list sets 0.
			mgv_target.setNumColumns(3);
		} else {
			mgv_target.setNumColumns(targets.size());
		}
		// The adapter receives the already filtered list, so its positions match those used by the
		// click listener below.
		TargetAdapter adapter = new TargetAdapter(targets, activity);
		mgv_target.setAdapter(adapter);
		mgv_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TargetBean targetBean = targets.get(position);
				// Targets without rootKpiCode ignore taps; otherwise MeasureActivity opens with
				// the type KpiTypeUtil derives from that code, and the tap is logged with the sub
				// KPI name.
				if (targetBean.rootKpiCode != null) {
					Intent intent = new Intent(MainNoServiceFragment.this.activity,MeasureActivity.class);
					intent.putExtra("type",KpiTypeUtil.getKpiType(targetBean.rootKpiCode));
					MainNoServiceFragment.this.startActivity(intent);
					
					//统计
					ActionStats.collectEvent("1","首页_测" + targetBean.subKpiName);

				}
			}
		});
    }

    /**
     * 加载广告
     */
    private void loadAds() {
        // Fetches ad content for the home page tag; the ads sit in the response object's "ad"
        // array.
        HealthApi.getAdContents(new SimpleResponseCallback() {

            @Override
            protected void handleSuccess(String response, String msg, String num) {
                try {
                    JSONArray jsonArray = new JSONObject(response).optJSONArray("ad");
                    // A missing or empty array clears all ad state, hides the dots and leaves a
                    // single ad_default page.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        adList = JsonUtil.fromJson(jsonArray.toString(), new TypeReference<ArrayList<ADBean>>() {
                        });
                        showAds();
                    } else {
                        adList = null;
                        adViews = null;
                        rg_dot.removeAllViews();
                        rg_dot.setVisibility(View.GONE);
                        setupAdPager(R.drawable.ad_default);
                    }
                } catch (JSONException e) {
                    // On malformed JSON, adList keeps its previous value and showAds rebuilds from
                    // it; if it is null, the pager ends with one no_service page.
                    e.printStackTrace();
                    showAds();
                }
            }

            // adViews is not touched here, so existing ad pages stay after a failed request; the
            // ad_default placeholder appears only when there are no pages.
            @Override
            public void OnFail(String msg, String dialog) {
                //http请求失败显示默认图
                setupAdPager(R.drawable.ad_default);
            }
        }, AppConfig.homePageTag);
    }

    /**
     * 显示广告
     */
    private void showAds() {

        // Each call starts from a fresh page list and an empty dot group, so repeated refreshes
        // don't pile up pages or dots.
        adViews = new ArrayList<View>();
        rg_dot.removeAllViews();

        // Dots are shown only with two or more ads; with one ad or none they are hidden.
        if (adList != null && adList.size() > 1) {
            rg_dot.setVisibility(View.VISIBLE);
        } else {
            rg_dot.setVisibility(View.GONE);
        }

        // 设置广告数据和白点
        for (int i = 0; adList != null && i < adList.size(); i++) {
            // 设置小白点布局的关键代码
            RadioButton imageView = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radio_button_dot, null);
            // Each dot is 6dp square with 2dp left and right margins, converted to pixels by
            // AppUtils.dpToPx.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(AppUtils.dpToPx(6), AppUtils.dpToPx(6));
            layoutParams.setMargins(AppUtils.dpToPx(2), 0, AppUtils.dpToPx(2), 0);
            imageView.setLayoutParams(layoutParams);
            // The dot's id equals its index, which lets onPageSelected check the matching dot with
            // rg_dot.check(position).
            imageView.setId(i);
            // The first dot starts checked, to match the pager opening on page 0.
            if (i == 0) {
                imageView.setChecked(true);
            }
            rg_dot.addView(imageView);

            ImageView imageViewAd = (ImageView) LayoutInflater.from(activity).inflate(R.layout.ad_item, null);
            imageLoader.displayImage(adList.get(i).imgUrlBig, imageViewAd, displayOptions);
            // A final copy of the loop index is needed for capture by the anonymous listener.
            final int position = i;
            imageViewAd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onAdClick(position);
                }
            });
            adViews.add(imageViewAd);
        }
        // With ads present, the no_service image is not used; it becomes the single placeholder
        // only when adList was null or empty.
        setupAdPager(R.drawable.no_service);
    }

    /**
     * 设置广告栏
     */
    private void setupAdPager(@DrawableRes int imgResId) {

        // adViews can be null here after an empty ad response, so it is created before use.
        if (adViews == null)
            adViews = new ArrayList<View>();

        // With no pages, one placeholder showing imgResId is added so the pager always has at
        // least one item; its click goes to onAdClick(0).
        if (adViews.size() < 1) {
            final ImageView imageViewAd = (ImageView) LayoutInflater.from(activity).inflate(R.layout.ad_item, null);
            imageViewAd.setImageResource(imgResId);
            imageViewAd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onAdClick(0);
                }
            });
            adViews.add(imageViewAd);
        }

        // A new adapter is built on every call and replaces the previous one along with the page
        // listener.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(adViews);
        vp_main.setAdapter(pagerAdapter);

        vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Relies on dot ids equalling page indexes as set in showAds; with the placeholder
                // page the dot group is hidden.
                rg_dot.check(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 广告点击
     *
     * @param position 广告位
     */
    private void onAdClick(int position) {
        // Every ad position, including the placeholder, logs the same event and opens the shop
        // mall.
        ActionStats.collectEvent("1", "首页_站内信");
        Navigator.openShopMall(activity);
    }

    /**
     * Handles the shortcut views registered in initView; each branch opens its target and logs an
     * action event, with type "2" for the scanner and "1" for the rest.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_qr_code:
                startActivity(new Intent(activity, CaptureActivity.class));
                ActionStats.collectEvent("2", "首页_扫一扫");
                break;
            case R.id.tv_report:
                startActivity(new Intent(activity, ReportActivity.class));
                ActionStats.collectEvent("1", "首页_健康报告");
                break;
            case R.id.tv_record:
                Navigator.openHealthRecord(activity, userId);
                ActionStats.collectEvent("1", "首页_健康档案");
                break;
            case R.id.ll_record:
                // The flag defaults to true, so the first tap shows the guidance screen and clears
                // the flag; later taps open TestListActivity.
                if (PrefsUtils.getBoolean("isFirstGuidance", true)) {
                    Navigator.openGuidance(getContext(), "mainActivity");
                    PrefsUtils.putBoolean("isFirstGuidance", false);

                } else {
                    startActivity(new Intent(activity, TestListActivity.class));
                }
                ActionStats.collectEvent("1", "首页_记录健康");
                break;
            case R.id.tv_dating:
                // Uses userInfo as refreshed in onResume or onHiddenChanged; when
                // userPermission.getYZ() is false, a prompt to order a service package appears
                // instead.
                if(userInfo.userPermission.getYZ()){
                	startActivity(new Intent(activity, ApplyAppointActivity.class));
                }else{
                	//请先订购服务套餐
                	showOrderPrompt();
                }
                ActionStats.collectEvent("1", "首页_约专家");
                break;
            case R.id.tv_ask:
                ((MainActivity) activity).showMsgCenter();
                ActionStats.collectEvent("1", "首页_问医生");
                break;
            case R.id.iv_bell:
                // Marks the PUSH@SYS session read before opening the mail message screen.
                IMMessageManager.getInstance().readMessageAndUpdateSession("PUSH@SYS");
                Navigator.openMailMsg(getActivity());
                ActionStats.collectEvent("1", "首页_站内信");
                break;
        }
    }

	/**
	 * 显示购物订购服务套餐的提示
	 */
	private void showOrderPrompt() {
		// Focusable full-screen popup anchored on the target grid; taps on ll_root, cancel or
		// confirm dismiss it.
		final PopupWindow popupWindow = new PopupWindow(mgv_target,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.black_alpha8));
		View contentView = View.inflate(activity,	R.layout.item_not_order_service, null);
		popupWindow.setContentView(contentView);

		TextView tv_pop_hint = (TextView) contentView.findViewById(R.id.tv_pop_hint);
		TextView iv_pop_cancel = (TextView) contentView.findViewById(R.id.iv_pop_cancel);
		TextView iv_pop_sure = (TextView) contentView.findViewById(R.id.iv_pop_sure);
		
		LinearLayout ll_root = (LinearLayout)contentView.findViewById(R.id.ll_root);

		// 确定购买
		iv_pop_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm opens the shop mall, then closes the popup.
				Navigator.openShopMall(activity);
				popupWindow.dismiss();
			}
		});
		
		// 取消购买
		iv_pop_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		ll_root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		tv_pop_hint.setText("请先订购服务套餐！");
		popupWindow.showAtLocation(mgv_target, Gravity.CENTER, 0, 0);
	}
    
    /**
     * Pager adapter over a fixed list of page views, where each page's key object is the view
     * itself.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        // 界面列表
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list and can be attached again.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the stored view into the container and returns that same view as the page
            // key.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself.
            return view == object;
        }
    }

    /**
     * Status changes, single messages and send results are not handled; only session updates drive
     * the bell.
     */
    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onSession(List<SessionItem> list) {
        // Same rule as initView: the first PUSH@SYS session sets the bell by its unread count, and
        // other sessions are ignored.
        for (SessionItem item : list) {
            if (item.getOppositeName().equals("PUSH@SYS")) {// 必须是系统消息
                if (item.getUnread() > 0)
                    updateBellIcon(true);
                else
                    updateBellIcon(false);
                break;
            }
        }
    }

    @Override
    public void onMessage(MessageItem item) {

    }

    @Override
    public void onMessageCallBack(MessageItem item, int sendStatus) {

    }

    private void updateBellIcon(boolean hasUnreadMsg) {
        // me_ic_ytz marks unread system messages; me_ic_tz is shown otherwise.
        if (hasUnreadMsg)
            ivBell.setImageResource(R.drawable.me_ic_ytz);
        else
            ivBell.setImageResource(R.drawable.me_ic_tz);
    }

}
