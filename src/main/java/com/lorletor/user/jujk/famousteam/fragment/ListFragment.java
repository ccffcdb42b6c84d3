/*
 * Fills one ListView with either a staff member's teams or the services they provide, chosen by
 * the "type" argument: 0 requests teams for userId, 1 requests services for staffId, and any other
 * value requests nothing. initData stores the arguments and initListener builds both callbacks and
 * sends the request, so initData has to run first or type is still -1 and nothing is requested.
 * Each successful reply is parsed by loadTeams or loadServiceItems, which create the list's
 * adapter on the first reply and update it on later ones.
 */
package com.lorletor.user.jujk.famousteam.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.HttpCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.OrgTeamApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.jujk.famousteam.adapter.TeamAdapter;
import com.lorletor.user.jujk.famousteam.model.Team;
import com.lorletor.user.service.adapter.ServiceItemAdapter;
import com.lorletor.user.service.model.ServiceItem;

import java.util.ArrayList;

public class ListFragment extends BaseFragment {

    @ViewId(R.id.lv_list)
    private ListView lvLit;
    private HttpCallback teamCallback,serviceCallback;
    private int type=-1;
    private TeamAdapter teamAdapter;
    private ArrayList<Team> teams;

    private ServiceItemAdapter serviceAdapter;
    private String staffId,userId;

    /**
     * These are compile-time constants so they can serve as case labels; they must equal the
     * "type" values the fragment is started with.
     */
    public final int teamType=0, serviceType=1;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initListener() {
        teamCallback=new HttpCallback(context) {
            @Override
            public void OnSucess(String json, String msg, String code) {
                // Only a message of exactly "SUCCESS" loads data; other replies and failures leave
                // the list as it is.
                if("SUCCESS".equals(msg))
                    loadTeams(json);
            }

            @Override
            public void OnFail(String json, String msg) {

            }
        };

        serviceCallback=new HttpCallback(context) {
            @Override
            public void OnSucess(String json, String msg, String code) {
                if("SUCCESS".equals(msg)){
                   loadServiceItems(json);
                }
            }

            @Override
            public void OnFail(String json, String msg) {

            }
        };

        switch (type){
            case teamType:
                OrgTeamApi.getStaffTeams(teamCallback,userId);
                break;
            case serviceType:
                OrgTeamApi.getStaffProviderService(serviceCallback,staffId);
                break;
        }
    }

    private void loadServiceItems(String json) {
        try {
            ArrayList<ServiceItem> list = JsonUtil.fromJson(json, new TypeReference<ArrayList<ServiceItem>>() {
            });
            // A null or empty service list leaves the current adapter and rows untouched.
            if (list != null && list.size() > 0) {
                if (serviceAdapter == null) {
                    serviceAdapter = new ServiceItemAdapter(list, getActivity());
                    lvLit.setAdapter(serviceAdapter);
                } else {
                    serviceAdapter.updateDataSet(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTeams(String json){
        try {
            // The teams field is what the click listener indexes by position, so it must hold the
            // rows the adapter shows.
            teams= JsonUtil.fromJson(json, new TypeReference<ArrayList<Team>>() {
            });
            if(teamAdapter==null){
                teamAdapter=new TeamAdapter(teams,context);
                lvLit.setAdapter(teamAdapter);
            }else {
                teamAdapter.updateDataSet(teams);
            }
            // The listener is set again on every load and reads teams at click time, so it always
            // uses the latest list.
            lvLit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Team t=teams.get(position);
                    Navigator.openTeamDetail(context,t.teamId,t.orgName,t.teamName);
                }
            });
        }catch (Exception e){
            // Parse and adapter errors are printed and swallowed, leaving the previous rows in
            // place.
            e.printStackTrace();
        }
    }


    @Override
    protected void initData() {
        Bundle bundle=getArguments();
        if(bundle!=null){
            // A missing "type" keeps -1, which matches neither case in initListener.
            type=bundle.getInt("type",-1);
            staffId=bundle.getString("staffId","");
            userId=bundle.getString("userId","");
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
