/*
 * Shows the user's recorded mood as four radio buttons and lets the user record one only while
 * none is recorded. loadMood fetches the mood and related notes through
 * HealthPlanApi.getUserMentality, stores them in moodBean and calls showMood. showMood either
 * unlocks the buttons with a listener that submits the choice, or checks the stored mood and locks
 * them. A successful submitMood calls loadMood again, so the returned mood makes the group
 * read-only. Errors from both requests are shown as a toast, falling back to the net_error string
 * when the server message is empty.
 */
package com.lorletor.user.healthcenter.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.PlanActivity;
import com.lorletor.user.healthcenter.adapter.NoteAdapter;
import com.lorletor.user.healthcenter.bean.MoodBean;
import com.lorletor.user.healthcenter.bean.MoodItemBean;
import com.lorletor.user.jujk.healthEducation.Note;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodFragment extends BaseFragment {
    @ViewId(R.id.rg_mood)
    private RadioGroup rg_mood;
    @ViewId(R.id.rb_mood1)
    private RadioButton rb_mood1;
    @ViewId(R.id.rb_mood2)
    private RadioButton rb_mood2;
    @ViewId(R.id.rb_mood3)
    private RadioButton rb_mood3;
    @ViewId(R.id.rb_mood4)
    private RadioButton rb_mood4;
    @ViewId(R.id.lv_related_read)
    private ListView lv_related_read;
    @ViewId(R.id.tv_read_more)
    private TextView tv_read_more;

    /**
     * Rebuilt on every successful load; holds the user's mood, which is null when none is
     * recorded, and the related notes list.
     */
    private MoodBean moodBean;

    private NoteAdapter noteAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mood;
    }

    @Override
    protected void initView() {
        tv_read_more.setOnClickListener(this);
        // The mood is fetched once here; loadData is empty, so only a successful submit triggers
        // another load.
        loadMood();

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected boolean isLazy() {
        return false;
    }

    private void loadMood() {
        HealthPlanApi.getUserMentality(new ResponseCallback(mContext) {
            @Override
            public void OnSucess(String response, String code, String message) {
                if (code.equals("SUCCESS")) {
                    try {
                        JSONObject json = new JSONObject(response);
                        moodBean = new MoodBean();
                        moodBean.userMood = JsonUtil.fromJson(json.optString("userMood"), new TypeReference<MoodItemBean>() {
                        });
                        // A missing "notes" array becomes an empty list, so code reading
                        // moodBean.notes does not meet null in that case.
                        moodBean.notes = json.optJSONArray("notes") == null ? new ArrayList<Note>() : JsonUtil.fromJson(json.optJSONArray("notes").toString(), new TypeReference<ArrayList<Note>>() {
                        });
                        showMood();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.show(getResources().getString(R.string.net_error));
                    } else {
                        ToastUtil.show(message);
                    }
                }
            }

            @Override
            public void OnFail(String code, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.show(getResources().getString(R.string.net_error));
                } else {
                    ToastUtil.show(message);
                }
            }
        }, userId);
        // The related-reading list is filled by the hosting PlanActivity with the "MENTALITY"
        // category, independently of the mood response; under any other activity this step is
        // skipped.
        if (getActivity() instanceof PlanActivity) {
            ((PlanActivity)getActivity()).loadHealthClasses("MENTALITY",lv_related_read);
        }
    }

    private void showMood() {
        // With no mood recorded, every button is clickable and a change in the group submits the
        // choice.
        if (moodBean.userMood == null) {
            rb_mood1.setClickable(true);
            rb_mood2.setClickable(true);
            rb_mood3.setClickable(true);
            rb_mood4.setClickable(true);
            rg_mood.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each button maps to a value from 1 to 4; a checked id matching none of them
                    // leaves tag at 0, which is still submitted.
                    int tag = 0;
                    switch (checkedId) {
                        case R.id.rb_mood1:
                            tag = 1;
                            break;
                        case R.id.rb_mood2:
                            tag = 2;
                            break;
                        case R.id.rb_mood3:
                            tag = 3;
                            break;
                        case R.id.rb_mood4:
                            tag = 4;
                            break;
                    }
                    submitMood(tag);
                }
            });
        } else {
            // The listener is removed before check() below; otherwise checking the stored mood
            // would fire it and submit the mood again.
            rg_mood.setOnCheckedChangeListener(null);
            // moodType 1 to 4 checks the matching button; any other value leaves the group as it
            // was, and the buttons are still locked below.
            switch (moodBean.userMood.moodType) {
                case 1:
                    rg_mood.check(R.id.rb_mood1);
                    break;
                case 2:
                    rg_mood.check(R.id.rb_mood2);
                    break;
                case 3:
                    rg_mood.check(R.id.rb_mood3);
                    break;
                case 4:
                    rg_mood.check(R.id.rb_mood4);
                    break;
            }
            rb_mood1.setClickable(false);
            rb_mood2.setClickable(false);
            rb_mood3.setClickable(false);
            rb_mood4.setClickable(false);
        }
    }

    private void showNotes() {
        if (noteAdapter == null) {
            noteAdapter = new NoteAdapter(moodBean.notes, mContext);
            lv_related_read.setAdapter(noteAdapter);
            lv_related_read.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
                    Navigator.openEduDetail(mContext, moodBean.notes.get(position));

                }
            });
        } else {
            noteAdapter.updateDataSet(moodBean.notes);
        }
    }

    private void submitMood(int tag) {
        HealthPlanApi.addUserMoodRecord(new ResponseCallback(mContext) {
            @Override
            public void OnSucess(String response, String code, String message) {
                if (code.equals("SUCCESS")) {
                    // After a mood is recorded the data is reloaded, and once the server returns
                    // that mood, showMood takes the locked branch.
                    loadMood();
                } else {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.show(getResources().getString(R.string.net_error));
                    } else {
                        ToastUtil.show(message);
                    }
                }
            }

            @Override
            public void OnFail(String code, String message) {
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.show(getResources().getString(R.string.net_error));
                } else {
                    ToastUtil.show(message);
                }
            }
        }, userId, tag);
    }

    @Override
    public void onClick(View v) {
        // Only tv_read_more uses this fragment as its click listener, so this is the only case
        // handled.
        switch (v.getId()) {
            case R.id.tv_read_more:
                Navigator.openHealthClassList(mContext);
                break;
        }
    }
}
