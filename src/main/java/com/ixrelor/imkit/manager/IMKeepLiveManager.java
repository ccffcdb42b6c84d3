/*
 * Keeps the process alive with a keep-alive activity and a started FregroundService, both gated by
 * a stored boolean flag. doOnStart turns the flag on and starts the service. startKeepLiveActivity
 * launches the activity only while the flag is on and no activity is registered. reset turns the
 * flag off and finishes the registered activity.
 */
package com.ixrelor.imkit.manager;

import android.content.Intent;

import com.ixrelor.imkit.activity.IMKeepLiveActivity;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.service.FregroundService;
import com.ixrelor.imkit.util.IMUtil;

/**
 * 进程保活的管理
 * 
 * 1.前台可开启一个保活Activity
 * 2.后台开启一个Service
 */
public class IMKeepLiveManager extends BaseManager{

	private static IMKeepLiveManager instance;
	public static final int fregroundPushId = 1;
	private IMKeepLiveActivity keepLiveActivity;

	/**
	 * Created lazily under the class lock, so all callers share one instance and the activity it
	 * holds.
	 */
	public static synchronized IMKeepLiveManager getInstance(){
		if(instance==null){
			instance = new IMKeepLiveManager();
		}
		return instance;
	}
	
	private IMKeepLiveManager(){
		
	}
	
	public void setKeepLiveActivity(IMKeepLiveActivity keepLiveActivity){
		this.keepLiveActivity = keepLiveActivity;
	}
	
	public void startKeepLiveActivity(){
		// The flag defaults to true, so the activity can launch before the flag has ever been
		// stored.
		if(IMUtil.getInstance().getBooleanValue("key_boolean_keep_live", true)){
			if(keepLiveActivity==null){
				Intent intent = new Intent(IMKitApplication.getContext(),IMKeepLiveActivity.class);
				// Needed because the launch uses the application context rather than an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				IMKitApplication.getContext().startActivity(intent);	
			}
		}
	}
	
	public void finishKeepLiveActivity(){
		if(keepLiveActivity!=null){
			keepLiveActivity.finish();
			keepLiveActivity = null;
		}
	}
	


	@Override
	public void doOnStart() {
		IMUtil.getInstance().saveValue("key_boolean_keep_live", true);
		//啟動后台服務
		IMKitApplication.getContext().startService(new Intent(IMKitApplication.getContext(),FregroundService.class));
	}

	@Override
	public void reset() {
		// The flag is cleared before the activity is finished, so a later startKeepLiveActivity
		// call does not relaunch it.
		IMUtil.getInstance().saveValue("key_boolean_keep_live", false);
		TLog.i("keepLive reset").save();
		finishKeepLiveActivity();
	}
}
