/*
 * Shows the user's saved health classes in a swipeable list and fetches them again each time the
 * screen resumes. onResume calls loadCollectList, whose callback parses the "list" array into
 * healthClassList and hands it to bindList. bindList builds the adapter on the first load and
 * pushes new data into it afterwards, then switches the default page between its empty state and
 * the content. A failed request shows the empty state, and tapping a row opens the detail screen
 * for that row's classId.
 */
package com.lorletor.user.healthclass.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthclass.adapter.HealthClassCollectAdapter;
import com.lorletor.user.healthclass.bean.HealthClassBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthClassCollectActivity extends BaseActivity {
   
	@ViewId(R.id.default_page)
	private UserDefaultPage defaultPageView;

	@ViewId(R.id.ActivityHealthCollect_lv_listView)
	private ListView listView;
	
	
	private HealthClassCollectAdapter adapter;
   
	/**
	 * Replaced as a whole on every successful load; the row click handler reads from this field,
	 * not from the adapter's own copy of the beans.
	 */
	private ArrayList<HealthClassBean> healthClassList; 
	
	@Override
    protected int getContainerLayoutId() {
        return R.layout.activity_health_class_collect;
    }

    @Override
    protected void init() {
    	viewHeadBar.setTitle("");
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
    	// Configures the empty state once here; bindList and OnFail only show it and do not
    	// configure it.
    	defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_collection, "\u4ec0\u4e48\u90fd\u6ca1\u6709\u6536\u85cf\u8fc7", "", "");
    }

    @Override
    public void onClick(View v) {

    }
    
    private void loadCollectList(){
    	// The result arrives in a callback, so healthClassList is not updated when this call
    	// returns.
    	HealthApi.getMcClassUserFavorList(new ResponseCallback(thisContext) {

			@Override
			public void OnSucess(String result,String hospitalName, String desc) {
			
				try {
					JSONObject jsonObject=new JSONObject(result);
					// optJSONArray returns null when "list" is missing or not an array; that null
					// is passed on to JsonUtil rather than replaced with an empty array.
					JSONArray jsonArray=jsonObject.optJSONArray("list");
					
					healthClassList = JsonUtil.fromJson(jsonArray == null ? null : jsonArray.toString(), new TypeReference<ArrayList<HealthClassBean>>() {
					});
					bindList();
				} catch (JSONException e) {
					// A malformed response is only logged, so the list and the page state keep
					// whatever the previous load left.
					e.printStackTrace();
				}	
			}
			
			@Override
			public void OnFail(String erro, String code) {
				defaultPageView.showFirstEmptyPage();
			}
			
		}, userId);
    }
    
    private void bindList(){
    	// The click listener is registered only once, together with the adapter; it reads
    	// healthClassList at tap time, so it sees each later replacement of the list.
    	if(adapter==null){
    		adapter = new HealthClassCollectAdapter(healthClassList, thisContext);
    		listView.setAdapter(adapter);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
				Navigator.openHealthClassDetail(thisContext, healthClassList.get(position).classId);
				}
			});
    	}else{
    		
    		adapter.setData(healthClassList);
    	}
    	
    	// Both a null list and an empty list show the empty page.
    	if(healthClassList == null || healthClassList.size() < 1) {
			defaultPageView.showFirstEmptyPage();
		} else {
			defaultPageView.showContent();
		}
		
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloading on every resume rather than once in initData means classes removed from
    	// favorites on the detail screen are gone when the user comes back.
    	loadCollectList();
    }
    
}
