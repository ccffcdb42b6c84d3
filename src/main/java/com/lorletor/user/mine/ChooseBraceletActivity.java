/*
 * Shows a one-entry list of wristband brands; tapping a row opens the bind page with that row's
 * type key, then finishes this activity so going back skips it.
 */
package com.lorletor.user.mine;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.mine.adapter.BraceletBrandAdapter;
import com.lorletor.user.mine.bean.BraceletBrandBean;

import java.util.ArrayList;

public class ChooseBraceletActivity extends BaseActivity {
    @ViewId(R.id.lv_bracelet)
    private ListView lv_bracelet;
    private BraceletBrandAdapter brandAdapter;
    private ArrayList<BraceletBrandBean> brands;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_choose_bracelet;
    }

    @Override
    protected void init() {

        viewHeadBar.setTitle("手环");

        brands = new ArrayList<>();
        // The third argument is the type key passed on by the tap; BindBraceletActivity's
        // startSearch acts only on "iwown".
        brands.add(new BraceletBrandBean("埃微手环", "icon_bracelet", "iwown"));

        brandAdapter = new BraceletBrandAdapter(brands, thisContext);
        lv_bracelet.setAdapter(brandAdapter);

        lv_bracelet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes brands directly, the same list given to brandAdapter.
                Navigator.openBindBracelet(thisContext, brands.get(position).type);
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
