/*
 * Shows weight-change rankings for two periods, each in its own RecyclerView, as the two pages of
 * a ViewPager linked to a tab bar. Every onResume sends one request per period, and each response
 * replaces that page's adapter. A single shared UserDefaultPage shows either an empty notice or
 * the content for the current page, decided from that page's adapter item count. That state is
 * checked again after each response and on each page change. Tab taps move the pager and page
 * changes move the tab indicator, which keeps the two in step.
 */
package com.lorletor.user.groupsport;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.AvatarView;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.groupsport.bean.UserWeight;
import com.lorletor.user.widget.CommonTabLayout;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WeightPkActivity extends BaseActivity implements CommonTabLayout.OnTabSelectListener {

    @ViewId(R.id.iv_back)
    ImageView ivBack;
    @ViewId(R.id.view_tab)
    CommonTabLayout tabLayout;
    @ViewId(R.id.view_pager)
    ViewPager viewPager;

    @ViewId(R.id.default_page)
    private UserDefaultPage userDefaultPage;

    /**
     * Both lists are created once in initPages and kept for the activity's life; the pager adds
     * and removes these same instances rather than building new pages.
     */
    RecyclerView recyclerView30Days;

    RecyclerView recyclerView15Days;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_weight_pk;
    }

    @Override
    protected void init() {
        // ivBack is the only view this activity registers with itself, so onClick treats every
        // click as a back press.
        ivBack.setOnClickListener(this);
        initTabs();
        initPages();
    }

    private void initPages() {
        // The empty notice is set up once here and only shown or hidden later by showPageState.
        userDefaultPage.setFirstEmptyPage(R.drawable.ic_weigth_default, "成为第一个变瘦的人吧",
                "", "");
        WeightPagerAdapter weightPagerAdapter = new WeightPagerAdapter();
        // Both lists must exist before the pager gets its adapter, because instantiateItem adds
        // them straight into the container.
        recyclerView30Days = new RecyclerView(thisContext);
        recyclerView30Days.setLayoutManager(new LinearLayoutManager(thisContext));

        recyclerView15Days = new RecyclerView(thisContext);
        recyclerView15Days.setLayoutManager(new LinearLayoutManager(thisContext));

        viewPager.setAdapter(weightPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab indicator on the swiped-to page and updates the shared empty page
                // for it.
                tabLayout.setCurrentTab(position);
                showPageState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Until a page's response has arrived its adapter is null and nothing changes, so the default
     * page keeps its previous state. For example, on page 1 with a 15-day list of 0 items the
     * empty notice is shown; with 5 items the content is shown.
     */
    private void showPageState(int position) {
        if (position == 0) {
            if (recyclerView30Days.getAdapter() != null) {
                if (recyclerView30Days.getAdapter().getItemCount() == 0) {
                    userDefaultPage.showFirstEmptyPage();
                } else {
                    userDefaultPage.showContent();
                }
            }
        } else if (position == 1) {
            if (recyclerView15Days.getAdapter() != null) {
                if (recyclerView15Days.getAdapter().getItemCount() == 0) {
                    userDefaultPage.showFirstEmptyPage();
                } else {
                    userDefaultPage.showContent();
                }
            }

        }
    }

    private void initTabs() {
        // Tab order must match the pager: title 0 goes with recyclerView30Days at page 0 and title
        // 1 with recyclerView15Days at page 1.
        final String[] tabs = {"近30天瘦身结果", "近15天瘦身结果"};
        int tabNormalColor = Color.parseColor("#333333");
        int tabGrayColor = Color.parseColor("#999999");
        int tabGreenColor = Color.parseColor("#31c9ba");
        ArrayList<CommonTabLayout.TabEntity> fragments = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the loop index, so each anonymous entity returns its own title.
            final int tabIndex = i;
            fragments.add(new CommonTabLayout.TabEntity() {
                @Override
                public String getTabTitle() {
                    return tabs[tabIndex];
                }
            });
        }

        tabLayout.setIndicatorColor(tabGreenColor);
        tabLayout.setTextSelectColor(tabNormalColor);
        tabLayout.setTextsize(16);
        tabLayout.setTextUnselectColor(tabGrayColor);

        tabLayout.setUnderlineColor(tabGrayColor);
        tabLayout.setUnderlineHeight(1);
        // Indicator width and height are converted from dp to pixels for the current screen
        // density.
        tabLayout.setIndicatorWidth(TTDensityUtil.dip2px(this, 100));
        tabLayout.setIndicatorHeight(TTDensityUtil.dip2px(this, 2));

        tabLayout.setTabData(fragments);
        tabLayout.setOnTabSelectListener(this);
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both rankings on every resume, replacing both adapters.
        loadRankings();
    }

    private void loadRankings() {
        // Two independent requests, one per period. Either may finish first, and each only touches
        // its own list, then the shown tab's empty page.
        HealthApi.getUserExerciseTZPKList(new ResponseCallback() {
            @Override
            public void OnSucess(String obj, String rawData, String url) {
                // A null body leaves the existing adapter in place. Otherwise the "list" value is
                // parsed into UserWeight entries in the order the server sent them.
                if (obj != null) {
                    String json = JsonUtil.getString(obj, "list");
                    List<UserWeight> userWeightList = JsonUtil.fromJson(json, new TypeReference<List<UserWeight>>() {
                    });
                    // A new adapter each time means showPageState reads this response's count. It
                    // checks the page being viewed, which may be the other list.
                    recyclerView30Days.setAdapter(new UserWeightAdapter(userWeightList));
                    showPageState(viewPager.getCurrentItem());
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                // Failure only shows a toast; the list and the empty page keep their previous
                // state.
                ToastUtil.show(msg);
            }
        }, userId, "30");

        HealthApi.getUserExerciseTZPKList(new ResponseCallback() {
            @Override
            public void OnSucess(String obj, String rawData, String url) {
                if (obj != null) {
                    String json = JsonUtil.getString(obj, "list");
                    List<UserWeight> userWeightList = JsonUtil.fromJson(json, new TypeReference<List<UserWeight>>() {
                    });
                    recyclerView15Days.setAdapter(new UserWeightAdapter(userWeightList));
                    showPageState(viewPager.getCurrentItem());
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(msg);
            }
        }, userId, "15");
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onTabSelected(int position) {
        // Tab position and page index are the same number because both have the same two entries
        // in the same order.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Exactly two pages, each being the prebuilt RecyclerView itself, so isViewFromObject compares
     * identity.
     */
    class WeightPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view is needed because the same instance is added again when the page
            // is instantiated later.
            container.removeView(((View) object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = null;
            if (position == 0) {
                container.addView(recyclerView30Days);
                object = recyclerView30Days;
            } else {
                container.addView(recyclerView15Days);
                object = recyclerView15Days;
            }
            return object;
        }
    }

    /**
     * Positions follow the list order, so position 0 is ranked first.
     */
    class UserWeightAdapter extends RecyclerView.Adapter {
        private List<UserWeight> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((UserWeightViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public UserWeightAdapter(List<UserWeight> items) {
            this.items = items;
        }

        public UserWeightViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_user_weight, parent, false);
            return new UserWeightViewHolder(itemView);
        }

        public void bindItemView(UserWeightViewHolder holder, int position) {
            UserWeight item = items.get(position);
            holder.avatar.setAvatar(item.userName, UserRequests.getUserImageDesc(item.userId + ""));
            holder.userNameText.setText(item.userName);
            // Only the first row gets a different text color; every other row uses the same dark
            // color.
            holder.stepCountText.setTextColor(position == 0 ? 0xffff9c37 : 0xff333333);
            holder.stepCountText.setText(item.dValue + "kg");
            // Positions 0 to 2 show medal icons and hide the rank text; from position 3 on, the
            // 1-based rank is shown, so position 3 shows "4". Each branch sets both views'
            // visibility because holders are reused for other positions.
            switch (position) {
                case 0:
                    holder.medalIcon.setVisibility(View.VISIBLE);
                    holder.rangeText.setVisibility(View.GONE);
                    holder.medalIcon.setImageResource(R.drawable.ic_jin);
                    break;
                case 1:
                    holder.medalIcon.setVisibility(View.VISIBLE);
                    holder.rangeText.setVisibility(View.GONE);
                    holder.medalIcon.setImageResource(R.drawable.ic_yinpai);
                    break;
                case 2:
                    holder.medalIcon.setVisibility(View.VISIBLE);
                    holder.rangeText.setVisibility(View.GONE);
                    holder.medalIcon.setImageResource(R.drawable.ic_tong);
                    break;
                default:
                    holder.medalIcon.setVisibility(View.GONE);
                    holder.rangeText.setVisibility(View.VISIBLE);
                    holder.rangeText.setText("" + (position + 1));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, which shows the empty page.
            return items == null ? 0 : items.size();
        }

        class UserWeightViewHolder extends RecyclerView.ViewHolder {
            ImageView medalIcon;
            TextView rangeText;
            AvatarView avatar;
            TextView userNameText;
            TextView stepCountText;

            /**
             * Child views are looked up once when the holder is created, and binding only reuses
             * them.
             */
            public UserWeightViewHolder(View itemView) {
                super(itemView);
                medalIcon = (ImageView) itemView.findViewById(R.id.iv_medals);
                rangeText = (TextView) itemView.findViewById(R.id.tv_range);
                avatar = (AvatarView) itemView.findViewById(R.id.iv_avatar);
                userNameText = (TextView) itemView.findViewById(R.id.tv_username);
                stepCountText = (TextView) itemView.findViewById(R.id.tv_step_count);
            }
        }
    }
}
