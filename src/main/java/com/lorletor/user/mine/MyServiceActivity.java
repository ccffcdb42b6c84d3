/*
 * Shows the user's service orders as two tabs, current and history, by swapping a lazily created
 * fragment into one container whenever a RadioGroup button is checked. The history tab is
 * preselected when the launching intent carries a true "history" extra, read in init and used in
 * initData. Loading data also asks the server whether the user has a service, copies the returned
 * privilege fields and a refresh timestamp into the cached user info, and shows or hides the head
 * bar's right icon to match. Tapping that icon opens the service complaint screen and records a
 * stats event.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.mine.fragment.HistoryServiceFragment;
import com.lorletor.user.mine.fragment.MineServiceFragment;
import com.lorletor.user.model.UserInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceActivity extends BaseActivity{
    /**
     * Each fragment is built on first use and then reused, so switching tabs back and forth does
     * not recreate it.
     */
    private MineServiceFragment mineFragment;
    private HistoryServiceFragment historyFragment;
    /**
     * Defaults to false when the intent has no "history" extra, so the current-orders tab is
     * shown.
     */
    private boolean showHistory;
    @ViewId(R.id.rg_order)
    private RadioGroup rgOrder;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_myservice;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(getString(R.string.title_myservice));
        // The right icon is only set up here; whether it stays visible is decided later by
        // refreshServiceState from the server's answer.
        viewHeadBar.setRightImageView(R.drawable.me_ic_ts);
        viewHeadBar.initRightView();
        showHistory = getIntent().getBooleanExtra("history", false);

        // Checking a button, whether by tap or by the rgOrder.check call in initData, puts the
        // matching fragment into the bottom container; ids other than the two tab buttons are
        // ignored.
        rgOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_nowOrder:
                        if (mineFragment == null) {
                            mineFragment = new MineServiceFragment();
                        }
                        replaceShow(mineFragment, R.id.activityMyService_fl_bottom);
                        break;
                    case R.id.rb_historyOrder:
                        if (historyFragment == null) {
                            historyFragment = new HistoryServiceFragment();
                        }
                        replaceShow(historyFragment, R.id.activityMyService_fl_bottom);
                        break;
                }
            }
        });
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // The service-state request runs asynchronously and does not delay showing the first tab.
        refreshServiceState();
        if(showHistory){
            // check() fires the listener registered in init, which creates and shows the history
            // fragment, so init's listener must be in place before this runs.
            rgOrder.check(R.id.rb_historyOrder);
        }else{
            if(mineFragment == null){
                mineFragment = new MineServiceFragment();
            }
            replaceShow(mineFragment, R.id.activityMyService_fl_bottom);
        }
    }

    /**
     * Refreshes the cached user's service flag and privileges and updates the head bar icon from
     * them.
     */
    private void refreshServiceState() {
        ServiceApi.checkUserIsOrderService(new ResponseCallback() {
            @Override
            public void OnSucess(String data, String status, String msg) {
                // Only a "SUCCESS" status is acted on; any other status, and the empty OnFail,
                // leave the cached user info and head bar as they were.
                if ("SUCCESS".equals(status)) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        UserInfo userInfo = UserInfoManager.getUserInfo();
                        userInfo.hasService = jo.optString("hasService");
                        JSONObject joStatus = jo.optJSONObject("privilege");
                        // When "privilege" is absent the previous permission values stay, but
                        // lastRefreshTime below is still stamped.
                        if (joStatus != null) {
                            userInfo.userPermission.YZ    = joStatus.optString("YZ");
                            userInfo.userPermission.JKBG  = joStatus.optString("JKBG");
                            userInfo.userPermission.JKDA  = joStatus.optString("JKDA");
                            userInfo.userPermission.JKJH  = joStatus.optString("JKJH");
                            userInfo.userPermission.TWZX  = joStatus.optString("TWZX");
                        }
                        Date date = new Date();
                        userInfo.userPermission.lastRefreshTime = date.getTime();//当前时间毫秒数
                        UserInfoManager.setUserInfo(userInfo);

                        //更新头部服务状态
                        if (userInfo != null) {
                            // Only the exact value "Y" shows the icon; anything else, including
                            // the empty string optString returns for a missing key, hides it.
                            if ("Y".equals(userInfo.hasService)) {
                                viewHeadBar.showRightView();
                            } else {
                                viewHeadBar.hideRightView();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnFail(String errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onClickRight() {
        super.onClickRight();
        Navigator.openServiceComplaint(this);
        // Records a stats event with category "1" each time the complaint screen is opened from
        // the head bar.
        ActionStats.collectEvent("1", "我的_服务投诉");
    }
}
