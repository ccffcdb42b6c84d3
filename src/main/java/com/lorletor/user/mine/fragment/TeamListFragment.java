/*
 * Lists teams fetched page by page through OrgTeamApi.getFavoriteTeamList. initListeners sets up
 * the empty and error pages, reads an optional userId argument, wires the pull and item-click
 * handlers, builds the shared callback and starts the first load. loadTeams sends loadedCount as
 * the offset. parseTeams appends each page to teams, then updates loadedCount and the has-more
 * flag from the server's count. refreshAdapter pushes the list to the adapter.
 */
package com.lorletor.user.mine.fragment;

import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.R;
import com.lorletor.user.common.api.OrgTeamApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.fragment.PullListFragment;
import com.lorletor.user.jujk.famousteam.adapter.TeamAdapter;
import com.lorletor.user.jujk.famousteam.model.Team;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamListFragment extends PullListFragment {
	private ResponseCallback requestCallback;
	private TeamAdapter teamAdapter;
	/**
	 * Backing list shared with the adapter; it is created on the first load and cleared, not
	 * replaced, on refresh.
	 */
	private ArrayList<Team> teams;
	/**
	 * Offset for the next request, equal to the number of teams held after the last parse; reset
	 * to 0 on refresh.
	 */
	private int loadedCount = 0;

	private String userId;

	@Override
	public void initListeners() {

		super.initListeners();

		defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_focus,"什么都没有关注过","","");
		defaultPageView.setBadActionListener(new BadActionListener() {
			@Override
			public void onBadAction() {
				loadTeams(true);
			}
		});


		Bundle bundle = getArguments();
		if (bundle != null) {
			userId = bundle.getString("userId", null);
		}
		
		// Pulling down calls loadTeams(false), which keeps the list and requests from loadedCount.
		// Pulling up calls loadTeams(true), which clears the list and starts from offset 0.
		setListener(new ListActionListener() {
			
			
			@Override
			public void onPullDown(PullToRefreshListView pullFromBottomListView) {
				loadTeams(false);
				
			}
			
			@Override
			public void onPullUp(PullToRefreshListView pullFromBottomListView) {
				loadTeams(true);
				
			}
			
			@Override
			public void onItemClick2(View view, int position) {				
				// position indexes teams directly, so the list view and teams must keep the same
				// order.
				Team team = teams.get(position);
				Navigator.openTeamDetail(context, team.teamId, team.orgName, team.teamName);

			}
		});



		requestCallback = new ResponseCallback(context) {
			@Override
			public void OnSucess(String data, String code, String extra) {
				// A non-SUCCESS code is ignored, leaving the list and page unchanged.
				if ("SUCCESS".equals(code)) {
					parseTeams(data);
				}
			}
			
			@Override
			public void OnFail(String type, String data) {
				if("4".equals(type)){
					defaultPageView.showNetworkError();
				}else{
					defaultPageView.showError();
				}
				
			}
		};

		loadTeams(true);
	}

	private void parseTeams(String data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			// count is the server's total; 0 or a missing key shows the empty page and stops
			// further paging.
			int count = jsonObj.optInt("count");
			if (count == 0) {
				getPullListView().setHasMoreData(false);
				defaultPageView.showFirstEmptyPage();
			} else {
				defaultPageView.showContent();
				JSONArray array = jsonObj.optJSONArray("list");
				if (array != null && array.length() > 0) {

					if (teams == null) {
						teams = new ArrayList<Team>();
					}

					ArrayList<Team> subList = JsonUtil.fromJson(array.toString(),
							new TypeReference<ArrayList<Team>>() {
					});

					teams.addAll(subList);
				}

				if(teams == null){
					loadedCount = 0;
				}else{
					loadedCount = teams.size();
				}

				// Example: count 25 with 20 teams held enables more loading; with 25 held, paging
				// stops.
				if (count > teams.size()) {
					getPullListView().setHasMoreData(true);
				} else {
					getPullListView().setHasMoreData(false);
				}
			}

			// Runs for the empty case too, so the adapter exists even with no teams.
			refreshAdapter();
		} catch (Exception e) {
			// Parse errors are logged and the load error page is shown.
			e.printStackTrace();
			defaultPageView.showError();
		}
	}

	private void refreshAdapter() {
		if (teamAdapter == null) {
			teamAdapter = new TeamAdapter(teams, context);
			getListView().setAdapter(teamAdapter);
		} else {
			teamAdapter.updateDataSet(teams);
		}
	}

	private void loadTeams(boolean refresh) {

		if (refresh) {
			loadedCount = 0;//只管刷新操作
			if (teams == null) {
				teams = new ArrayList<Team>();
			} else {
				// Clearing the shared list and notifying the adapter empties the view before the
				// new page arrives.
				teams.clear();
				if (teamAdapter != null) {
					teamAdapter.updateDataSet(teams);
				}
			}
		}

		// A userId from the arguments takes priority over the logged-in user's id.
		if (userId == null) {
			OrgTeamApi.getFavoriteTeamList(requestCallback, super.userId, loadedCount);
		} else {
			OrgTeamApi.getFavoriteTeamList(requestCallback, userId, loadedCount);
		}



	}

}
