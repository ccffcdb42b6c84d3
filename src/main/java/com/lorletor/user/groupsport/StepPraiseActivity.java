/*
 * Shows the users who liked one exercise record, chosen by the userExerciseId intent extra.
 * initData reads the extra, and every onResume fetches the list again through
 * HealthApi.getUserExerciseFavourList. The JSON reply is parsed into UserPraise items. The adapter
 * is created on the first reply and refilled on later ones, and the default page switches between
 * empty, error and content.
 */
package com.lorletor.user.groupsport;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.adapter.UserPraiseAdapter;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.groupsport.bean.UserPraise;

import java.util.List;

public class StepPraiseActivity extends BaseActivity {

    @ViewId(R.id.default_page)
    private UserDefaultPage userDefaultPage;
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    private UserPraiseAdapter adapter;//点赞adapter
    /**
     * Read from the "userExerciseId" intent extra; null if the extra is absent.
     */
    private String userExerciseId;


    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("赞我的朋友");
        // Pull-to-refresh is off, so the list reloads only when the screen resumes.
        swipeRefreshLayout.setEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        userDefaultPage.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {

            }
        });
        // Empty page shown when nobody has liked the record.
        userDefaultPage.setFirstEmptyPage(R.drawable.default_page_no_friend,"还没有人点赞过哦","","");
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        userExerciseId = getIntent().getStringExtra("userExerciseId");
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reloads the likes.
        HealthApi.getUserExerciseFavourList(new ResponseCallback(StepPraiseActivity.this) {
            @Override
            public void OnSucess(String data, String code, String msg) {

                // The anonymous TypeReference subclass keeps the List<UserPraise> element type for
                // the JSON parser.
                List<UserPraise> praiseList = JsonUtil.fromJson(data, new TypeReference<List<UserPraise>>() {
                });
                // The first reply creates and attaches the adapter; later replies reuse it through
                // replaceData.
                if (adapter == null){
                    adapter = new UserPraiseAdapter(praiseList);
                    recyclerView.setAdapter(adapter);
                }else {
                    adapter.replaceData(praiseList);
                }
                // A null or empty list shows the empty page over the list.
                if (praiseList == null || praiseList.size() < 1) {
                    userDefaultPage.showFirstEmptyPage();
                } else {
                    userDefaultPage.showContent();
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                // Every failure shows the error page, whatever the code.
                if ("4".equals(code)) {
                    userDefaultPage.showError();
                } else {
                    userDefaultPage.showError();
                }
            }
        }, userExerciseId);
    }
}
