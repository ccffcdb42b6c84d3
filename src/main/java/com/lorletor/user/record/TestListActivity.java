/*
 * Lists the user's test items and lets the user edit which ones to keep. In view mode, tapping a
 * row in the list opens MeasureActivity for that item's type. The right title button switches to
 * edit mode, where two grids show myItems and moreItems (base items the user lacks) and taps move
 * items between them. The three adapters share these two lists, so each change is followed by
 * notifyDataSetChanged. Tapping the button again saves myItems in its current order and reloads
 * them.
 */
package com.lorletor.user.record;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyGridView;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.record.adapter.TestItemGridAdapter;
import com.lorletor.user.record.adapter.TestItemListAdapter;
import com.lorletor.user.record.bean.TestItemBean;
import com.lorletor.user.record.util.KpiTypeUtil;

import java.util.ArrayList;

/**
 * 记录健康：列出用户的检测项，点击进入测量；编辑时可增删检测项(服务中的检测项不能删除)
 */
public class TestListActivity extends BaseActivity {

    @ViewId(R.id.lv_test)
    private ListView lv_test;
    @ViewId(R.id.sv_edit)
    private View sv_edit;
    @ViewId(R.id.gv_mine)
    private MyGridView gv_mine;
    @ViewId(R.id.gv_more)
    private MyGridView gv_more;

    /**
     * Backs both the list adapter and the "mine" grid adapter, so one change here shows in both
     * views once they are notified.
     */
    private ArrayList<TestItemBean> myItems = new ArrayList<TestItemBean>();
    /**
     * Filled only when edit mode starts, with base items whose kpiCode is not already in myItems.
     */
    private ArrayList<TestItemBean> moreItems = new ArrayList<TestItemBean>();
    private TestItemListAdapter listAdapter;
    private TestItemGridAdapter mineAdapter, moreAdapter;
    /**
     * Chooses what the right title button does: enter edit mode or save.
     */
    private boolean editing = false;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_test_list;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("记录健康");
        viewHeadBar.setRightTextView("编辑");
        listAdapter = new TestItemListAdapter(myItems, thisContext);
        lv_test.setAdapter(listAdapter);
        lv_test.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(thisContext, MeasureActivity.class);
                // The position indexes myItems directly because the list adapter is backed by it;
                // the item's kpiCode is mapped to a measurement type for MeasureActivity.
                intent.putExtra("type", KpiTypeUtil.getKpiType(myItems.get(position).kpiCode));
                startActivity(intent);
            }
        });
        mineAdapter = new TestItemGridAdapter(myItems, thisContext, 1);
        gv_mine.setAdapter(mineAdapter);
        gv_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TestItemBean bean = myItems.get(position);
                // Only items flagged "Y" are locked; any other value, null included, lets the item
                // be moved out.
                if ("Y".equals(bean.isService)) {
                    ToastUtil.show("服务中的检测项不能删除");
                    return;
                }
                // The removed item goes to the end of moreItems, and moving it back appends it to
                // the end of myItems, which changes its saved sort.
                myItems.remove(position);
                moreItems.add(bean);
                refreshGrids();
            }
        });
        moreAdapter = new TestItemGridAdapter(moreItems, thisContext, 2);
        gv_more.setAdapter(moreAdapter);
        gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // remove(position) returns the bean, so it moves from one list to the other in a
                // single step.
                myItems.add(moreItems.remove(position));
                refreshGrids();
            }
        });
    }

    @Override
    protected void initData() {
        loadMyItems();
    }

    /** 用户的检测项 */
    private void loadMyItems() {
        TestDataRequests.getUserTestRecoderHealthy(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                if (!"SUCCESS".equals(flag)) {
                    ToastUtil.show(TextUtils.isEmpty(desc) ? getString(R.string.net_error) : desc);
                    return;
                }
                // If parsing yields null, myItems is simply left empty.
                ArrayList<TestItemBean> items = JsonUtil.fromJson(result, new TypeReference<ArrayList<TestItemBean>>() {
                });
                myItems.clear();
                if (items != null) {
                    myItems.addAll(items);
                }
                // Only the list adapter is notified here; the grids are hidden in view mode and
                // refresh when edit mode starts.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, userId);
    }

    /** 全部基础检测项中用户还没有的 */
    private void loadMoreItems() {
        // The flag is not checked here; whatever parses as a list is filtered, and a null result
        // leaves moreItems empty.
        TestDataRequests.getUserHealthyBaseTest(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                ArrayList<TestItemBean> items = JsonUtil.fromJson(result, new TypeReference<ArrayList<TestItemBean>>() {
                });
                moreItems.clear();
                if (items != null) {
                    for (TestItemBean item : items) {
                        // Filtering uses myItems as it stands now, e.g. base items A, B, C with
                        // myItems holding B gives moreItems A, C.
                        if (!contains(myItems, item.kpiCode)) {
                            moreItems.add(item);
                        }
                    }
                }
                refreshGrids();
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, userId);
    }

    /**
     * Linear scan by kpiCode using TextUtils.equals, so two null codes also count as a match.
     */
    private static boolean contains(ArrayList<TestItemBean> items, String kpiCode) {
        for (TestItemBean item : items) {
            if (TextUtils.equals(item.kpiCode, kpiCode)) {
                return true;
            }
        }
        return false;
    }

    private void refreshGrids() {
        mineAdapter.notifyDataSetChanged();
        moreAdapter.notifyDataSetChanged();
    }

    /** 保存编辑后的检测项，按当前顺序排序 */
    private void saveItems() {
        // Each kept item is stamped with this user, the visible flag "Y" and its index as sort,
        // e.g. the third grid cell is saved with sort 2; items sitting in moreItems are not sent.
        for (int i = 0; i < myItems.size(); i++) {
            TestItemBean item = myItems.get(i);
            item.userId = userId;
            item.isShow = "Y";
            item.sort = i;
        }
        TestDataRequests.updateUserTestRelation(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                if ("SUCCESS".equals(flag)) {
                    // On success, leave edit mode and reload from the server so the list shows
                    // what was stored.
                    setEditing(false);
                    loadMyItems();
                } else {
                    ToastUtil.show(TextUtils.isEmpty(desc) ? getString(R.string.net_error) : desc);
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, myItems);
    }

    /**
     * Swaps the list for the edit scroll view (or back) and relabels the button, then notifies the
     * list so it redraws with any moves made while editing.
     */
    private void setEditing(boolean editing) {
        this.editing = editing;
        viewHeadBar.setRightTextView(editing ? "完成" : "编辑");
        lv_test.setVisibility(editing ? View.GONE : View.VISIBLE);
        sv_edit.setVisibility(editing ? View.VISIBLE : View.GONE);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onClickRight() {
        if (editing) {
            saveItems();
        } else {
            setEditing(true);
            // The grids redraw at once from the current myItems while moreItems is still loading.
            refreshGrids();
            loadMoreItems();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
