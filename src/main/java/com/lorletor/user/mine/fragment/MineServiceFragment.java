/*
 * Shows the patient's purchased services. loadData sends the classify list built in initViews, and
 * a SUCCESS reply goes to showServices. showServices splits the parsed list into value-added
 * entries (classify "5"), which feed the list adapter, and one main service. showMainService draws
 * the main service into the header views, and showServiceItems puts its items in a four-column
 * grid. The default page switches between content, empty, network-error and error states, and its
 * retry action calls loadData again.
 */
package com.lorletor.user.mine.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.uimodule.view.defaultPage.DefaultPageActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.mine.adapter.AddedServiceAdapter;
import com.lorletor.user.mine.adapter.MineServiceAdapter;
import com.lorletor.user.service.model.PatientServerDet;
import com.lorletor.user.service.model.PatientService;

import java.util.ArrayList;

import org.json.JSONArray;

public class MineServiceFragment extends BaseFragment {

	@ViewId(R.id.ll_added_service)
	private LinearLayout llAddedService;
	@ViewId(R.id.ll_mine_service)
	private LinearLayout llMineServices;
	@ViewId(R.id.tv_serviceStatus)
	TextView tvServiceStatus;
	@ViewId(R.id.tv_mine_servicename)
	private TextView tvServiceName;
	@ViewId(R.id.tv_mine_deadtime)
	private TextView tvDeadTime;
	@ViewId(R.id.tv_mine_provider)
	private TextView tvProvider;
	@ViewId(R.id.tv_upService)
	private TextView tvUpService;
	@ViewId(R.id.mlv_value_added_service)
	private MyListView mlvValueAddedService;
	@ViewId(R.id.tv_more_service)
	private TextView tvMoreService;
	@ViewId(R.id.rv_service_items)
	private RecyclerView rvServiceItems;
	@ViewId(R.id.default_page)
	private UserDefaultPage defaultPageView;
	private JSONArray serviceClassifies;
	private ResponseCallback requestCallback;
	private ArrayList<PatientService> services = new ArrayList<>();
	private ArrayList<PatientService> valueAddedServices = new ArrayList<>();
	/**
	 * First non-value-added entry of the last parsed non-empty list, or null; it is kept across
	 * failed or non-SUCCESS responses.
	 */
	private PatientService mainService;
	@Override
	protected int getLayoutId() {
		return R.layout.layout_myservice;
	}
	@Override
	protected boolean isCacheEnabled() {
		return false;
	}
	@Override
	protected void initViews() {
		tvMoreService.setOnClickListener(this);
		// Built once here and reused by every loadData call, including retries from the error
		// page.
		serviceClassifies = new JSONArray();
		serviceClassifies.put("2");
		serviceClassifies.put("6");
		// On the empty state the action button opens the shop mall; on the error state the retry
		// reruns loadData.
		defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_service,"您还没订购过服务哦","","订购服务");
		defaultPageView.setActionListener(new DefaultPageActionListener() {

			@Override
			public void onAction() {

				Navigator.openShopMall(getActivity());
			}
		});
		defaultPageView.setBadActionListener(new BadActionListener() {
			@Override
			public void onBadAction() {
				loadData();
			}
		});
	}
	@Override
	protected void loadData() {
		requestCallback = new ResponseCallback(context) {
			@Override
			public void OnSucess(String data, String type, String extra) {
				// Only a SUCCESS type is parsed. Any other type leaves the page as it is, except
				// that a main service from an earlier load is drawn again.
				if("SUCCESS".equals(type)){
					showServices(data);
				}else if(mainService != null){
					showMainService(mainService);
				}
			}
			
			@Override
			public void OnFail(String type, String data) {
				// Type "4" selects the network-error page; every other failure shows the generic
				// error page.
				if ("4".equals(type)){
					defaultPageView.showNetworkError();
				}
				else
					defaultPageView.showError();
			}
		};
		ServiceApi.getMyUserServices(requestCallback, serviceClassifies);
	}
	private void showServices(String data){
		try {
			// The parsed list replaces the field; a null result or an empty list leads to the
			// first-empty page.
			services = JsonUtil.fromJson(data,new TypeReference<ArrayList<PatientService>>(){});
            if(services!=null&&services.size()>0){
				defaultPageView.showContent();
				// Reset so the main service is chosen from this response only.
				mainService = null;
                valueAddedServices.clear();
                for (int i=0;i<services.size();i++){
                    PatientService model = services.get(i);
                    // Entries with classify "5" go to the value-added list, and of the rest only
                    // the first becomes the main service. Example: classifies "3","5","4" make the
                    // "3" entry the main service and leave one value-added entry, so the "4" entry
                    // is not shown. A null classify throws here and ends in the error page through
                    // the catch.
                    if(model.classify.equals("5")){//增值服务
                        valueAddedServices.add(model);
                    }else if(mainService==null){
						mainService = model;
					}
                }
				// With only value-added entries, the main block is hidden.
				if(mainService!=null){
					showMainService(mainService);
					llMineServices.setVisibility(View.VISIBLE);
				}else{
					llMineServices.setVisibility(View.GONE);
				}
                if(valueAddedServices!=null&&valueAddedServices.size()>0)
                {
                    llAddedService.setVisibility(View.VISIBLE);
                    AddedServiceAdapter adapter = new AddedServiceAdapter(valueAddedServices,context);
                    mlvValueAddedService.setAdapter(adapter);
                }else
                {
                    llAddedService.setVisibility(View.GONE);
                }
			}else {
				defaultPageView.showFirstEmptyPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			defaultPageView.showError();
		}
	}
	private void showMainService(final PatientService service){
		if(service!=null){
			tvServiceName.setText(service.productName+"");//设置服务名称
			//设置服务期限
			tvDeadTime.setText("服务期限："+ DateUtils3.getDatePart(service.beginTime+"")+"-"+DateUtils3.getDatePart(service.endTime + ""));
			//设置  服务者
			if (!TextUtils.isEmpty(service.orgName)) {
				// Example: orgName "A" and provider "B" give "服务者：A/B"; a null or empty orgName
				// gives only "服务者：B".
				tvProvider.setText("服务者：" + service.orgName + "/" + service.provider);
			}else {
				tvProvider.setText("服务者：" + service.provider);
			}
			//控制查看团队详情的Button 是否显示
			if("3".equals(service.classify)||"4".equals(service.classify)){
				// The team-detail button appears only for classify "3" or "4" with a non-empty
				// provideTeamId; its listener is replaced on each call.
				if(service.provideTeamId!=null&&!service.provideTeamId.equals("")){
					tvUpService.setVisibility(View.VISIBLE);
					tvUpService.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Navigator.openTeamDetailWithMore(context,service.provideTeamId,true);
						}
					});
				}else {
					tvUpService.setVisibility(View.GONE);
				}
			}else{
				tvUpService.setVisibility(View.GONE);
			}
			//设置服务状态
			int resId = 0;
			if(TextUtils.isEmpty(service.status)){
				tvServiceStatus.setVisibility(View.GONE);
			}else {
				tvServiceStatus.setVisibility(View.VISIBLE);
				// status is first mapped to an index and the index then to a drawable: "1"→3,
				// "2"→1, "3"→2, "4"→0, "6"→4. Example: status "2" gives index 1 and
				// icon_myservice_order4. Any other status gives -1, which matches no case below,
				// so the view stays visible with its previous background.
				switch (service.status) {
					case "1":
						resId = 3;
						break;
					case "2":
						resId = 1;
						break;
					case "3":
						resId = 2;
						break;
					case "4":
						resId = 0;
						break;
					case "6":
						resId = 4;
						break;
					default:
						resId = -1;
						break;
				}
				switch (resId){
					case 0:
						tvServiceStatus.setBackgroundResource(R.drawable.icon_myservice_order2);
						break;
					case 1:
						tvServiceStatus.setBackgroundResource(R.drawable.icon_myservice_order4);
						break;
					case 2:
						tvServiceStatus.setBackgroundResource(R.drawable.icon_myservice_order5);
						break;
					case 3:
						tvServiceStatus.setBackgroundResource(R.drawable.icon_myservice_order3);
						break;
					case 4:
						tvServiceStatus.setBackgroundResource(R.drawable.img_fp);
						break;
				}
			}
			// Called even when the list is null; showServiceItems then leaves the grid unchanged.
			showServiceItems(service.patientServerDets);
		}
	}
	/**
	 * Fills the grid with four items per row and opens the sub-service detail for the tapped
	 * position. A null or empty list leaves the current adapter in place, so items from an earlier
	 * main service remain.
	 */
	protected void showServiceItems(final ArrayList<PatientServerDet> items) {
		if (items != null && items.size() > 0) {
			GridLayoutManager manager = new GridLayoutManager(context, 4);
			manager.setOrientation(GridLayoutManager.VERTICAL);
			rvServiceItems.setLayoutManager(manager);
			MineServiceAdapter adapter = new MineServiceAdapter(context, items);
			adapter.setSelectionListener(new SelectionListener() {
				@Override
				public void onSelect(int index) {
					Navigator.openSubServiceDetail(context,items.get(index).serviceDetId);
				}
			});
			rvServiceItems.setAdapter(adapter);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the more-service text registers this fragment as its listener in initViews; other
		// ids fall through.
		switch (v.getId()) {
			case R.id.tv_more_service:
				Navigator.openShopMall(context);
				break;
            default:
                break;
		}
	}

}
