/*
 * Shows the health suggestion from the user's LiveBean, while the related-reading list is filled
 * by the host PlanActivity and the read-more link opens the full health class list. initData
 * settles which userId to use, then loadLive starts both loads, and showSuggest writes the text
 * once the reply is parsed into liveBean.
 */
package com.lorletor.user.healthcenter.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.PlanActivity;
import com.lorletor.user.healthcenter.adapter.NoteAdapter;
import com.lorletor.user.healthcenter.bean.LiveBean;
import com.lorletor.user.helper.SimpleResponseCallback;

public class LiveFragment extends BaseFragment {

    @ViewId(R.id.tv_suggest)
    private TextView tv_suggest;
    @ViewId(R.id.lv_related_read)
    private ListView lv_related_read;
    @ViewId(R.id.tv_read_more)
    private TextView tv_read_more;

    private LiveBean liveBean;

    private NoteAdapter noteAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    protected void initData() {
        String patientId = "";
        // A non-empty userId argument replaces the inherited userId so the fragment can show
        // another user's data; a missing bundle or an empty value keeps the inherited one.
        if (null != getArguments()) {
            patientId = getArguments().getString("userId");
        }
        if (null != patientId && !patientId.equals("")) {
            userId = patientId;
        }
        tv_read_more.setOnClickListener(this);
        loadLive();
    }

    /**
     * 加载健康建议和相关阅读
     */
    private void loadLive() {
        HealthPlanApi.getUserLive(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String json, String message, String err) {
                liveBean = JsonUtil.fromJson(json, new TypeReference<LiveBean>() {
                });
                showSuggest();
            }
        }, userId);
        // The reading list is loaded, under the LIVE key, only when the host is PlanActivity; in
        // any other activity the list stays empty.
        if (getActivity() instanceof PlanActivity) {
            ((PlanActivity) getActivity()).loadHealthClasses("LIVE", lv_related_read);
        }
    }

    /**
     * 展示健康建议
     */
    private void showSuggest() {
        // Any level of the reply may be missing, so the text is set only when the suggestion
        // exists; otherwise tv_suggest keeps its layout text.
        if (null != liveBean && null != liveBean.target && null != liveBean.target.suggest) {
            tv_suggest.setText(liveBean.target.suggest);
        }
    }

    /**
     * 初始化健康教育列表
     */
    private void setupNotesList() {
        // The adapter and the item click listener are created once, and later calls only swap the
        // data set. Clicks read from liveBean.notes, so that list has to match what the adapter
        // shows.
        if (null == noteAdapter) {
            noteAdapter = new NoteAdapter(liveBean.notes, context);
            lv_related_read.setAdapter(noteAdapter);
            lv_related_read.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Navigator.openEduDetail(context, liveBean.notes.get(position));
                }
            });
        } else {
            noteAdapter.updateDataSet(liveBean.notes);
        }
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_read_more:
                Navigator.openHealthClassList(context);
                break;
        }
    }
}
