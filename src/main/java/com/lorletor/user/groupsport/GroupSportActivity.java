/*
 * Hosts a two-tab screen whose tabs and swipeable pages stay in step: selecting a tab moves the
 * ViewPager, and swiping the pager marks the matching tab. init wires the back button, then builds
 * the tabs, then attaches the pager adapter and its listener. This order means the tab data exists
 * before any page change calls setCurrentTab. Page 0 shows RunStepFragment and page 1 shows
 * WeightFragment.
 */
package com.lorletor.user.groupsport;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.widget.CommonTabLayout;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.util.ArrayList;

public class GroupSportActivity extends BaseActivity implements CommonTabLayout.OnTabSelectListener
{

    @ViewId(R.id.view_tab)
    CommonTabLayout tabLayout;
    @ViewId(R.id.view_pager)
    ViewPager viewPager;
    @ViewId(R.id.iv_back)
    ImageView ivBack;

    @Override
    protected int getContainerLayoutId()
    {
        return R.layout.activity_group_sport;
    }

    @Override
    protected boolean getHasTitle()
    {
        return false;
    }

    @Override
    protected void init()
    {
        ivBack.setOnClickListener(this);
        setupTabs();
        setupViewPager();
    }

    @Override
    protected void initData()
    {
    }

    @Override
    public void onClick(View v)
    {
        if (v == ivBack)
        {
            // Only the back arrow is handled here; it goes through onBackPressed.
            onBackPressed();
        }
    }


    private void setupViewPager()
    {
        viewPager.setAdapter(new GroupSportPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                tabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });
    }

    private void setupTabs()
    {
        // Tabs and pages are linked only by index, so this order must match
        // GroupSportPagerAdapter: tab 0 pairs with RunStepFragment and tab 1 with WeightFragment.
        final String[] titles = new String[]{"步数", "体重"};
        int selectColor = Color.parseColor("#FFFFFF");
        // The same white with an alpha byte, used for unselected titles and the underline so they
        // look dimmer than the selected tab.
        int unSelectColor = Color.parseColor("#55FFFFFF");

        ArrayList<CommonTabLayout.TabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < titles.length; i++)
        {
            // A final copy of i lets each anonymous TabEntity return its own title.
            final int fa = i;
            CommonTabLayout.TabEntity tabEntity = new CommonTabLayout.TabEntity()
            {
                @Override
                public String getTabTitle()
                {
                    return titles[fa];
                }
            };
            tabEntities.add(tabEntity);
        }
        tabLayout.setIndicatorColor(selectColor);
        tabLayout.setTextSelectColor(selectColor);
        tabLayout.setTextsize(15);
        tabLayout.setTextUnselectColor(unSelectColor);
        tabLayout.setUnderlineColor(unSelectColor);
        tabLayout.setUnderlineHeight(2);
        tabLayout.setIndicatorWidth(TTDensityUtil.dip2px(this, 60));
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
    }

    @Override
    public void onTabSelected(int position)
    {
        // Completes the tab-to-page direction; onPageSelected in setupViewPager handles the
        // reverse.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselected(int position)
    {
    }

    public class GroupSportPagerAdapter extends FragmentPagerAdapter
    {

        public GroupSportPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            // Any index other than 0 gives WeightFragment. FragmentPagerAdapter calls getItem only
            // when it has no fragment yet for that position.
            return i == 0 ? new RunStepFragment() : new WeightFragment();
        }

        @Override
        public int getCount()
        {
            // Fixed at 2 to match the two tab titles.
            return 2;
        }
    }

}
