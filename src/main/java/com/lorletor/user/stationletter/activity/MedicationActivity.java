/*
 * Shows a read-only list of drugs passed in the intent extra "list", a serializable List of
 * `MedicneMsg.DrugListBean`. `init` sets up a vertical RecyclerView with dividers and turns off
 * pull-to-refresh. `initData` reads the list once and hands it to the inner adapter. Each row is
 * one InfoTextView that shows the drug name as its title and the usage text as its content.
 */
package com.lorletor.user.stationletter.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.UI.InfoTextView;
import com.lorletor.user.UI.SizedDividerDecoration;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.stationletter.model.MedicneMsg;

import java.util.List;

public class MedicationActivity extends BaseActivity {

    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    private MedicationAdapter adapter;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("");
        // The data comes only from the intent and is never reloaded, so swipe refresh is turned
        // off.
        swipeRefreshLayout.setEnabled(false);
        recyclerView.addItemDecoration(new SizedDividerDecoration(this, 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // Unchecked cast: the caller must put a Serializable List whose elements are
        // `DrugListBean`. Anything else fails here or at binding time.
        List<MedicneMsg.DrugListBean> list = (List<MedicneMsg.DrugListBean>) getIntent().getSerializableExtra("list");
        adapter = new MedicationAdapter(list);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds `data` by position. The item layout comes from `getItemLayoutId`, and holders come
     * from `createViewHolder`.
     */
    class MedicationAdapter extends BaseRecyclerAdapter<MedicneMsg.DrugListBean, MedicationAdapter.MedicationViewHolder> {

        public MedicationAdapter(List<MedicneMsg.DrugListBean> data) {
            super(data);
        }

        @Override
        public MedicationViewHolder createViewHolder(View view, int viewType) {
            return new MedicationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MedicationViewHolder holder, int position) {
            // Calls the base adapter's binding first, then fills in this row's text.
            super.onBindViewHolder(holder, position);
            // Builds the row from `drugName` and `drugUsageName`. `drugId` and `recipeDetId` are
            // not shown.
            final MedicneMsg.DrugListBean drugListBean = data.get(position);
            holder.textView.setTitle(drugListBean.drugName)
                    .setContent(drugListBean.drugUsageName)
                    .applyIndentedStyle();
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_medication;
        }

        class MedicationViewHolder extends RecyclerView.ViewHolder {

            InfoTextView textView;

            public MedicationViewHolder(View itemView) {
                super(itemView);
                // Looks up the InfoTextView once per holder, so binding does not search the view
                // tree again.
                textView = (InfoTextView) itemView.findViewById(R.id.tv_medication);
            }
        }
    }

}
