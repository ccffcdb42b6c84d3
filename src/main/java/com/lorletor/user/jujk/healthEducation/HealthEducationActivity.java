/*
 * Shows a paged list of health notes for the "typeCode" extra inside a PullListFragment. initData
 * requests the first page. onPullUp resets offset to 0 and marks a refresh, while onPullDown asks
 * for the next page at the current offset. All replies reach handleNoteResponse, which replaces or
 * appends notes, moves offset to the number of notes held, tells the fragment whether more remain
 * and refreshes the adapter.
 */
package com.lorletor.user.jujk.healthEducation;

import android.view.View;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.fragment.PullListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthEducationActivity extends BaseActivity {

	private PullListFragment pullListFragment;


	@Override
	public void onClick(View v) {
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_health_education;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle("健康课堂");

		typeCode = getIntent().getStringExtra("typeCode");
		// Must be created before the pull listener or initData can fire a request. Replies whose
		// code is not SUCCESS, and failures, are ignored, so the list stays as it was.
		noteCallback = new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String code, String msg) {
				if ("SUCCESS".equals(code)) {
					handleNoteResponse(result);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
			}
		};

		pullListFragment = new PullListFragment();
		pullListFragment.setListener(new PullListFragment.ListActionListener() {

			@Override
			public void onPullUp(PullToRefreshListView listView) {
				isRefresh = true;
				offset = 0;
				HealthApi.getMcNotes(noteCallback, userId, offset, PAGE_SIZE,
						typeCode);
			}

			@Override
			public void onItemClick2(View view, int position) {
			}

			@Override
			public void onPullDown(PullToRefreshListView listView) {
				isRefresh = false;
				HealthApi.getMcNotes(noteCallback, userId, offset, PAGE_SIZE,
						typeCode);

			}
		});

		replaceShow(pullListFragment, R.id.fl_edu_main);

	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

   /**
    * Stays empty when there is no userInfo, and requests are then sent with an empty user id.
    */
   private String userId = "";
	@Override
	protected void initData() {
		if(userInfo != null){
			userId = userInfo.user.userId+"";
		}
		
		// The first request uses the current offset (0 on a new instance) and whatever isRefresh
		// holds.
		HealthApi.getMcNotes(noteCallback, userId, offset, PAGE_SIZE, typeCode);

	}
    protected String TAG = "HealthEducationActivity";
	protected void handleNoteResponse(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int count = jsonObject.optInt("count");
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {

				ArrayList<Note> lists = JsonParser.parseList(
						jsonArray.toString(), Note.class);

				if (lists != null) {
					// A refresh replaces the whole list. Otherwise the page is appended, so each
					// load-more reply must start where the last one ended.
					if (isRefresh) {
						notes.clear();
						notes.addAll(lists);
					} else {
						notes.addAll(lists);
					}
				}
				// Example: count 25. After the first page of 10, offset becomes 10 and 25 > 10
				// reports more. After the third page, size 25 makes it report none.
				offset = notes.size();

				if (count > notes.size()) {
					pullListFragment.onLoadComplete(true);
				} else {
					pullListFragment.onLoadComplete(false);
				}
				updateAdapter();
			} else {
				// A missing or empty list leaves notes and the adapter untouched, even on a
				// refresh, and still reports that more can load.
				pullListFragment.onLoadComplete(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private NoteAdapter noteAdapter;
	private void updateAdapter() {
		// The adapter is created and attached on the first reply; later replies pass the same
		// notes list back to it.
		if (noteAdapter == null) {
			noteAdapter = new NoteAdapter(notes, thisContext);
			pullListFragment.setAdapter2(noteAdapter);
		} else {
			noteAdapter.updateDataSet(notes);
		}
	}

	private String typeCode;
	/**
	 * Static, so the value is shared by every instance of this activity and carries over from the
	 * last one used.
	 */
	private static boolean isRefresh = true;

	private static final int PAGE_SIZE = 10;

	ArrayList<Note> notes = new ArrayList<Note>();

	private int offset = 0;
	private ResponseCallback noteCallback;
}
