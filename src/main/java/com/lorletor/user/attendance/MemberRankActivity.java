/*
 * Displays a fixed table of eight member levels in a vertical RecyclerView. initData builds one
 * map per level, holding a name, a points range and a drawable name, and hands the list to
 * MemberRankAdapter.
 */
package com.lorletor.user.attendance;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.attendance.adapter.MemberRankAdapter;
import com.lorletor.user.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberRankActivity extends BaseActivity {

    @ViewId(R.id.activityMemberRank_recycleView)
    private RecyclerView recyclerView;

    /**
     * Loop bound in initData. It must not exceed the length of rankNames or rankIntervals, both of
     * which hold eight entries.
     */
    private final int levelCount = 8;
    private String[] rankNames = {"普通", "铁牌", "铜牌", "银牌", "金牌", "铂金", "钻石", "皇冠"};
    private String[] rankIntervals = {"0-500", "501-1000", "1001-3000", "3001-6000", "6001-10000", "10001-20000", "20001-40000", "40000+"};

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_member_rank;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("会员等级说明");
        LinearLayoutManager layoutManager = new LinearLayoutManager(thisContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {

        // Each row is a map with the keys "rank", "interval" and "img", the keys the adapter
        // reads.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        for (int i = 0; i < levelCount; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("rank",rankNames[i]);
            map.put("interval",rankIntervals[i]);
            // Stores a drawable name, not a resource id: row 0 gets "lv1_icon" and row 7 gets
            // "lv8_icon".
            map.put("img","lv" + (i + 1) + "_icon");
            list.add(map);
        }

        MemberRankAdapter adapter = new MemberRankAdapter(thisContext,list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }
}
