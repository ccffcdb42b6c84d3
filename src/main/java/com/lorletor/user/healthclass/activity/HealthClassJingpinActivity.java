/*
 * Shows a paged list of featured health classes with pull-down refresh and more loading on scroll.
 * loadData requests pageSize items starting at loadedCount and appends the page to
 * healthClassList. It then recomputes loadedCount from the list size and compares it with the
 * server's count to decide whether more pages exist, and bindList creates or updates the adapter.
 * A pull down resets the offset and empties the list before loading, so the next request starts
 * again at zero. setHasMore closes both refresh indicators and stamps the last-updated label.
 */
package com.lorletor.user.healthclass.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthclass.adapter.HealthClassAdapter;
import com.lorletor.user.healthclass.bean.HealthClassBean;
import com.lorletor.user.helper.SimpleResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthClassJingpinActivity extends BaseActivity {
   
	@ViewId(R.id.plv_healthclass)
	private PullToRefreshListView plv_healthclass;
	
	private HealthClassAdapter adapter;
	private ListView listView;
	
	private ArrayList<HealthClassBean> healthClassList;
	
	  private SimpleDateFormat dateFormat = new SimpleDateFormat("");
	  /**
	   * Offset for the next request: after each successful load it equals healthClassList.size(),
	   * and a pull down resets it to 0.
	   */
	  private int loadedCount = 0;
	  private final int pageSize = 20;
	  /**
	   * Total reported by the server under "count"; a missing count reads as 0, which turns
	   * further loading off.
	   */
	  private int totalCount = 0;
	
   
	@Override
    protected int getContainerLayoutId() {
        return R.layout.activity_health_class_jingpin;
    }

    @Override
    protected void init() {
    	viewHeadBar.setTitle("");
    	listView = plv_healthclass.getRefreshableView();
    	// Further pages are triggered by scrolling, not by pulling up; pulling down refreshes from
    	// the start.
    	plv_healthclass.setPullLoadEnabled(false);
    	plv_healthclass.setScrollLoadEnabled(true);
    	plv_healthclass.setPullRefreshEnabled(true);
    	
    	plv_healthclass.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadedCount = 0;
				if (healthClassList != null) {
				healthClassList.clear();
	    		}
				try {
					if (adapter != null) {
						// The adapter learns of the cleared list right away, so old rows vanish
						// before the new first page arrives; exceptions here are only logged.
						adapter.updateDataSet(healthClassList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
    	
    }
    

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
    	loadData();
    }
    
    private void loadData(){
    	HealthApi.findFineClassList(new SimpleResponseCallback() {
			@Override

			protected void handleSuccess(String data, String hospitalName, String desc) {
				try {
				
					JSONObject jsonObject=new JSONObject(data);
					JSONArray jsonArray=jsonObject.optJSONArray("list");
					totalCount = jsonObject.optInt("count");
					// 每页接在已加载的列表后面，下拉刷新时列表已清空
					ArrayList<HealthClassBean> pageList=JsonUtil.fromJson(jsonArray == null ? null : jsonArray.toString(), new TypeReference<ArrayList<HealthClassBean>>() {
					});
					
					if (healthClassList == null) {
						healthClassList = new ArrayList<HealthClassBean>();
					}
					if (pageList != null) {
						healthClassList.addAll(pageList);
					}
					
					loadedCount = healthClassList.size();
					// Example: with count 45 and pages of 20, loads end at 20, 40 and 45 items;
					// the third leaves loadedCount equal to totalCount and turns loading off.
					if(loadedCount < totalCount) {
						setHasMore(true);
					} else {
						setHasMore(false);
					}
					
					bindList();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				
			}
		}, loadedCount, pageSize);
    }
    
    private void bindList(){
    	if(adapter==null){
    		adapter = new HealthClassAdapter(healthClassList, thisContext);
    		listView.setAdapter(adapter);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
				// The click reads healthClassList at tap time, and that list holds every page
				// loaded so far.
				Navigator.openHealthClassDetail(thisContext, healthClassList.get(position).classId);
				}
			});
    	}else{
    		adapter.updateDataSet(healthClassList);
    	}

		
    }
    
    @Override
    public void onClick(View v) {

    }
    
    public void setHasMore(boolean hasMore) {
		if (plv_healthclass == null)
			return;
		// Both indicators are closed, whichever direction triggered the load.
		plv_healthclass.onPullDownRefreshComplete();
		plv_healthclass.onPullUpRefreshComplete();
		plv_healthclass.setHasMoreData(hasMore);
		updateLastUpdated(plv_healthclass);
	}
    
    private void updateLastUpdated(final PullToRefreshListView listView) {
		listView.setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
	}
    
    private String formatTime(long currentTimeMillis) {
		// A zero timestamp gives an empty label instead of a formatted epoch date.
		if (0L == currentTimeMillis)
			return "";
		return dateFormat.format(new Date(currentTimeMillis));
	}
    
}
