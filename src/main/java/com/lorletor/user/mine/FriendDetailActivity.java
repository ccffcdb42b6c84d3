/*
 * Shows the detail screen for one relative. It takes the chosen FriendBean and the list of
 * followed relatives from the launching intent, puts the relative's user name in the title, and
 * loads a tab fragment into fl_friend. Each radio tab creates a fresh fragment and passes it the
 * current selectedFriend under "bean". Tapping the title opens a popup list built from
 * myConcernList; picking an entry changes selectedFriend and the title, then hands the new friend
 * to the fragment already on screen through bindFriend. selectedFriend is shared by tab switching
 * and popup picks, so a tab opened after a pick receives the newly picked relative.
 */
package com.lorletor.user.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.mine.adapter.PopTimeAdapter;
import com.lorletor.user.mine.bean.FriendBean;
import com.lorletor.user.mine.fragment.BaseFriendItemFragment;
import com.lorletor.user.mine.fragment.FriendDrugFragment;
import com.lorletor.user.mine.fragment.FriendFollowUpFragment;
import com.lorletor.user.mine.fragment.FriendLifeFragment;
import com.lorletor.user.mine.fragment.FriendTestFragment;

import java.util.ArrayList;

/** 亲友详情 */
public class FriendDetailActivity extends BaseActivity {
	
	@ViewId(R.id.iv_head_back)
	private ImageView	iv_head_back;
	@ViewId(R.id.ll_title)
    private LinearLayout ll_title;
	@ViewId(R.id.rg_label)
	private RadioGroup	rg_label;
	@ViewId(R.id.rl_pop)
    private RelativeLayout rl_pop;
	@ViewId(R.id.lv_pop)
    private ListView lv_pop;
	@ViewId(R.id.tv_title)
    private TextView tv_title;

	/**
	 * Relative whose data is shown. It starts as the intent's "bean" extra and is replaced by
	 * popup picks.
	 */
	private FriendBean selectedFriend;
	/**
	 * Backs the popup list; a popup position is used directly as an index into this list.
	 */
	private ArrayList<FriendBean> myConcernList;
	private PopTimeAdapter popAdapter;

	/**
	 * Fragment now shown in fl_friend; popup picks are pushed to it rather than replacing it.
	 */
	private BaseFriendItemFragment currentFragment;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_friend_detail;
	}

	@Override
	protected void init() {

		// Both extras must be present: getSerializableExtra returns null for a missing key, and
		// the title lookup just below then throws a NullPointerException.
		selectedFriend = (FriendBean) getIntent().getSerializableExtra("bean");
		myConcernList = (ArrayList<FriendBean>) getIntent().getSerializableExtra("myConcern");
		tv_title.setText(selectedFriend.relationUserDet.userName);

		iv_head_back.setOnClickListener(this);
		ll_title.setOnClickListener(this);
		rl_pop.setOnClickListener(this);
		
		// The test fragment is shown first, before any tab change is reported.
		currentFragment = new FriendTestFragment();
		// 封装数据
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", selectedFriend);
		currentFragment.setArguments(bundle);
		// 装载fragment
		fragmentManager.beginTransaction().replace(R.id.fl_friend, currentFragment).commit();

		// Every tab change builds a new fragment instance, so a fragment's state does not survive
		// switching away and back.
		rg_label.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_test:
					currentFragment = new FriendTestFragment();
					break;
				case R.id.rb_follow_up:
					currentFragment = new FriendFollowUpFragment();
					break;
				case R.id.rb_drug:
					currentFragment = new FriendDrugFragment();
					break;
				case R.id.rb_life:
					currentFragment = new FriendLifeFragment();
					break;
				}
				// 封装数据
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", selectedFriend);
				currentFragment.setArguments(bundle);
				// 装载fragment
				fragmentManager.beginTransaction().replace(R.id.fl_friend, currentFragment).commit();
			}
		});
	}

	@Override
	protected boolean getHasTitle() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_back:
			finish();
			break;
		case R.id.ll_title:
			this.rl_pop.setVisibility(View.VISIBLE);
			// Adapter and item listener are set up on the first title tap only; later taps just
			// show the popup again.
			if(this.popAdapter == null){
				popAdapter = new PopTimeAdapter(myConcernList, thisContext);
				this.lv_pop.setAdapter(popAdapter);
				lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Indexing myConcernList by position works because the adapter was built
						// from this same list.
						selectedFriend = myConcernList.get(position);
						tv_title.setText(selectedFriend.relationUserDet.userName);
						rl_pop.setVisibility(View.GONE);
						// The current fragment is rebound to the new relative instead of being
						// replaced, so the active tab stays selected.
						currentFragment.bindFriend(selectedFriend);
					}
				});
			}
			break;
		// A tap on the popup's backdrop container hides the list without changing the selection.
		case R.id.rl_pop:
            this.rl_pop.setVisibility(View.GONE);
            break;
		}
	}

	@Override
	protected void initData() {
		
	}


}
