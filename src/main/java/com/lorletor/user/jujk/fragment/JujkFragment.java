/*
 * Builds the health centre screen as two 4-column grids of tiles, one for services and one for
 * health content. Each tile is a map holding a string resource id under "name", a drawable id
 * under "pic" and an "isOpen" flag. init fills both lists from the parallel arrays below. On its
 * first run it creates each adapter with a selection listener that opens a screen and records an
 * event; on later runs it only hands the fresh lists to the existing adapters. onResume and
 * onPause bracket the page for MobclickAgent page statistics.
 */
package com.lorletor.user.jujk.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.jujk.adapter.JujkListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JujkFragment extends BaseFragment{
	
	@ViewId(R.id.rv_jujk_service)
	private RecyclerView rvService;
	@ViewId(R.id.rv_jujk_health)
	private RecyclerView rvHealth;
	
	private JujkListAdapter serviceAdapter;
	private JujkListAdapter healthAdapter;
	
	/**
	 * Parallel to serviceNameIds: index i here is the icon for name i, so both arrays must keep
	 * the same order and length.
	 */
	private int serviceIcons[] = {
			R.drawable.icon_22,
			R.drawable.icon_23
	};
	
	private int serviceNameIds[] = {
			R.string.service_item,
			R.string.famous_docs
	};
	
	/**
	 * Parallel to healthNameIds, in the same order that the health listener's switch cases assume.
	 */
	private int healthIcons[] = {
			R.drawable.icon_24,
			R.drawable.icon_25,
			R.drawable.icon_26
	};
	
	private int healthNameIds[] = {
			R.string.health_edu,
			R.string.drug_store,
			R.string.nutrient_pools
	};
	
	@Override
	protected boolean getHasTitle() {
		return true;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void init() {
		viewHeadBar.reset();
		viewHeadBar.setTitle(R.string.title_healthCenter);
		
		List<Map<String,Integer>> serviceList= new ArrayList<Map<String,Integer>>();
		List<Map<String,Integer>> healthList= new ArrayList<Map<String,Integer>>();
		Map<String,Integer> map;
		try {			
			// The loop is bounded by the names array, so a shorter icon array throws inside the
			// try. The exception is only logged, and the list keeps the tiles added before it.
			int serviceSize =serviceNameIds.length;
			for (int i = 0; i < serviceSize; i++) {
				map =new HashMap<String, Integer>();
				map.put("name", serviceNameIds[i]);
				map.put("pic", serviceIcons[i]);
				map.put("isOpen", 1);
				serviceList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {			
			int healthSize =healthNameIds.length;
			for (int i = 0; i < healthSize; i++) {
				map =new HashMap<String, Integer>();
				map.put("name", healthNameIds[i]);
				map.put("pic", healthIcons[i]);
				// Only the second health tile (drug_store) gets an isOpen value of 2; every other
				// tile gets 1.
				if(i==1){
					map.put("isOpen", 2);
				}else{
					map.put("isOpen", 1);
				}
				map.put("type", 1);
				healthList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Listeners and layout managers are attached only once. If init runs again, the existing
		// adapters just receive the new lists through setData.
		if(serviceAdapter == null){
			serviceAdapter = new JujkListAdapter(mContext,serviceList);
			serviceAdapter.setSelectionListener(new SelectionListener(){
				@Override
				public void onSelect(int position) {
					// Positions follow serviceNameIds: 0 is service_item, which opens the shop
					// mall, and 1 is famous_docs, which opens the famous team.
					switch (position) {
					case 0:
						Navigator.openShopMall(mContext);
						ActionStats.collectEvent("1", "健康中心_服务项目");
						break;
						
					case 1:
						Navigator.openFamousTeam(mContext);
						ActionStats.collectEvent("1", "健康中心_名医团队");
						break;

					default:
						break;
					}
				}
				
			});
			// Four spans per row, so the two service tiles fill half a row and the three health
			// tiles fill three quarters of one.
			GridLayoutManager serviceManager = new GridLayoutManager(mContext, 4);
			rvService.setLayoutManager(serviceManager);
			rvService.setAdapter(serviceAdapter);
		}else{
			serviceAdapter.setData(serviceList);
		}
		
		
		if(healthAdapter == null){
			healthAdapter = new JujkListAdapter(mContext,healthList);
			healthAdapter.setSelectionListener(new SelectionListener(){
				@Override
				public void onSelect(int position) {
					// Positions follow healthNameIds. Position 1 (drug_store) has no case, so
					// tapping it does nothing here.
					switch (position) {
					case 0:
						Navigator.openHealthClassList(mContext);
						ActionStats.collectEvent("1", "健康中心_健康课堂");
						break;
						
					case 2:
						// The web page address is WEB_BASE_URL followed directly by userId, with
						// no separator added.
						String url=ApiConfig.WEB_BASE_URL+userId;
						Navigator.openWebView(mContext, url, "营养库");
						ActionStats.collectEvent("1", "健康中心_营养库");
						break;

					default:
						break;
					}
				}
				
			});
			GridLayoutManager healthManager = new GridLayoutManager(mContext, 4);
			rvHealth.setLayoutManager(healthManager);
			rvHealth.setAdapter(healthAdapter);
		}else{
			healthAdapter.setData(healthList);
		}
	}

	@Override
	protected void initData() {
	}
	
	@Override
	protected void onClickRight() {
		super.onClickRight();
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.fragment_jujk;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd so the two calls pair up.
		MobclickAgent.onPageStart("页面_健康中心");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("页面_健康中心");
	}
}
