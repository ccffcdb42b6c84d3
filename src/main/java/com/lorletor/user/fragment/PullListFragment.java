/*
 * Wraps a pull-to-refresh list in a reusable fragment that forwards item taps and refresh gestures
 * to a ListActionListener set by the owner. An adapter can be passed before or after the list
 * exists: setAdapter2 and setAdapter3 store it and attach it at once when listView is ready, and
 * initData attaches a stored one. When a load ends, the owner calls onLoadComplete to stop the
 * refresh indicators, record whether more data remains and stamp the update time.
 */
package com.lorletor.user.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * <p>标题: 布局只有一个列表的界面模板</p>
 */
public class PullListFragment extends BaseFragment {
	@ViewId(R.id.plv_pulllist)
	private PullToRefreshListView plvList;

	@ViewId(R.id.default_page)
	protected UserDefaultPage defaultPageView;

	/**
	 * 适配器-本层只需要关心有列表数据变动
	 */
	private BaseAdapter adapter;

	/**
	 * 列表点击动作
	 */
	private ListActionListener listener;

	/**
	 * 列表
	 */
	private ListView listView;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_pulllist;
	}

	public interface ListActionListener {
		/**
		 * 点击某一项
		 */
		void onItemClick2(View view, int position);

		void onPullDown(PullToRefreshListView view);

		void onPullUp(PullToRefreshListView view);
	}

	@Override
	public void onClick(View view) {

	}

	public void setListener(ListActionListener listener) {
		this.listener = listener;
	}

	public void setAdapter2(BaseListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null)
			listView.setAdapter(adapter);
	}
	/**
	 * 传递
	 */
	public void setAdapter3(BaseAdapter adapter) {
		this.adapter = adapter;
		if (listView != null)
			listView.setAdapter(adapter);
	}

	@Override
	protected void initView() {
		// listView stays null until this runs, so before then the adapter setters only store their
		// adapter.
		listView = plvList.getRefreshableView();

		// Disables pull-up loading but enables loading on scroll and pull-down refresh.
		plvList.setPullLoadEnabled(false);
		plvList.setScrollLoadEnabled(true);
		plvList.setPullRefreshEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(view, position);
			}

		});
	}

	/**
	 * 列表点击回调
	 */
	protected void onItemClicked(View view, int position) {
		// Taps are dropped while no listener is set.
		if (listener != null)
			listener.onItemClick2(view, position);
	}

	@Override
	public void initData() {
		if (adapter != null && listView != null)
			listView.setAdapter(adapter);

		// 使用方在 onPullUp 中从头刷新，在 onPullDown 中加载下一页
		plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullDown(plvList);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullUp(plvList);
			}
		});
	}

	/**
	 * 加载下一页
	 */
	public void onPullDown(PullToRefreshListView view) {
		if (listener != null)
			listener.onPullDown(view);
	}

	/**
	 * 从头刷新
	 */
	public void onPullUp(PullToRefreshListView view) {
		if (listener != null)
			listener.onPullUp(view);
	}

	/**
	 * 刷新完成,标记是否还有更多数据
	 */
	public void onLoadComplete(boolean hasMoreData) {
		// Ends both refresh states whichever was running, sets whether more data remains and
		// stamps the current time; does nothing while plvList is null.
		if (plvList != null) {
			plvList.onPullDownRefreshComplete();
			plvList.onPullUpRefreshComplete();

			plvList.setHasMoreData(hasMoreData);
			updateLastUpdated(plvList);
		}
	}

	/**
	 * 更新刷新时间
	 */
	private void updateLastUpdated(PullToRefreshListView view) {
		view.setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
	}

	/**
	 * The pattern gives month-day hour:minute; used only for the last-updated label.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	private String formatTime(long time) {
		// A zero time gives an empty label; updateLastUpdated always passes the current time.
		return (0 == time ? "" : sdf.format(new Date(time)));
	}

	/**
	 * 返回内置对象
	 */
	public PullToRefreshListView getPullListView() {
		return plvList;
	}

	/**
	 * 返回内置对象
	 */
	public ListView getListView() {
		// Returns null until initView has run.
		return listView;
	}

	@Override
	protected boolean useEventBus() {
		return false;
	}
}
