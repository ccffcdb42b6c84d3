/*
 * Hosts a chat screen whose session comes from the "oppositeName" intent extra. initData puts the
 * chat fragment into fl_chat and parses the session extension as PatientExtension. For classify 5,
 * the header shows the session nickname and hides the avatar strip. For any other value, it asks
 * the server for the user's service team, and loadTeam fills in the title, a horizontal doctor
 * list and up to three header avatars. Tapping the avatar strip swaps it for the list with a
 * slide-in animation, the close-list icon reverses that, and Back goes to the main screen before
 * the default back handling.
 */
package com.lorletor.user.msgcenter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.jujk.famousteam.adapter.TeamDocAdapter;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.lorletor.user.model.PatientExtension;
import com.lorletor.user.msgcenter.im.util.ChatFragmentFactory;
import com.ixrelor.imkit.entity.SessionItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MsgCenterActivity extends BaseActivity {

    private BaseFragment chatFragment;
    /**
     * The last team parsed from the server response; it stays null until a successful load.
     */
    private TeamDetail team;
    @ViewId(R.id.msgCenter_ivClose)
    private ImageView mIvClose;
    @ViewId(R.id.msgCenter_tvTitle)
    private TextView mTvTitle;
    @ViewId(R.id.msgCenter_llAvatarLayout)
    private LinearLayout mLlAvatarLayout;

    @ViewId(R.id.msgCenter_ivTopAvatarOne)
    private CircleImageView mIvTopAvatarOne;

    @ViewId(R.id.msgCenter_ivTopAvatarTwo)
    private CircleImageView mIvTopAvatarTwo;

    @ViewId(R.id.msgCenter_ivTopAvatarThree)
    private CircleImageView mIvTopAvatarThree;

    @ViewId(R.id.msgCenter_tvTotalCount)
    private TextView mTvTotalCount;

    @ViewId(R.id.rv_chatDocs)
    private RecyclerView rvTeamStaffs;
    /**
     * Created on the first successful load; later loads reuse it through setData.
     */
    private TeamDocAdapter teamStaffAdapter;
    @ViewId(R.id.msgCenter_ivCloseList)
    private ImageView mIvCloseList;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Both animations are loaded in init and replayed each time the list is opened or closed.
     */
    private Animation slideIn;
    private Animation slideOut;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_msgcenter;
    }

    @Override
    protected void init() {

        LinearLayoutManager llmStaffs = new LinearLayoutManager(thisContext);
        llmStaffs.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTeamStaffs.setLayoutManager(llmStaffs);
        imageLoader = ImageLoader.getInstance();
        displayOptions = LoaderOption
                .getOptions(R.drawable.user_icon);
        mIvClose.setOnClickListener(this);
        mIvCloseList.setOnClickListener(this);
        mLlAvatarLayout.setOnClickListener(this);
        slideIn = AnimationUtils.loadAnimation(this, R.anim.doc_list_in);
        slideOut = AnimationUtils.loadAnimation(this, R.anim.doc_list_out);
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {
        SessionItem sessionItem = SessionItem.creatSessionItem(getIntent()
                .getStringExtra("oppositeName"));
        chatFragment = ChatFragmentFactory.createFragment(thisContext,
                sessionItem);
        replaceShow(chatFragment, R.id.fl_chat, "ChatFragment");
        PatientExtension e = JSON.parseObject(sessionItem.getExtension(),
                PatientExtension.class);
        if (e.getClassify() == 5) {
            mTvTitle.setText(sessionItem.getNickName());
            mLlAvatarLayout.setVisibility(View.GONE);
        } else {
            HealthApi.getUserServiceTeamByUserId(new ResponseCallback(
                    thisContext) {
                @Override
                public void OnSucess(String json, String code, String message) {
                    // Only a "SUCCESS" code updates the header; failures leave the title and
                    // avatars as the layout defines them.
                    if ("SUCCESS".equals(code)) {
                        loadTeam(json);
                    }
                }

                @Override
                public void OnFail(String msg, String code) {

                }
            }, userId);

        }

    }

    private void loadTeam(String json) {
        team = JsonUtil.fromJson(json,
                new TypeReference<TeamDetail>() {
                });
        // A response that does not parse into a team leaves the header unchanged.
        if (team != null) {
            mTvTitle.setText(team.teamName);
            if (team.teamDocs != null) { // 展示列表时 teamStaffId 对应的医生排第一，其它医生按原来顺序排列
                final ArrayList<TeamDetail.TeamDoc> docs = team.teamDocs;
                int size = docs.size();
                // Moves the matching doctor to the front while keeping the others in order, and
                // size stays constant because each move removes one and adds one. Example: [A, B,
                // C] with C matching at i=2 becomes [C, A, B].
                for (int i = 0; i < size; i++) {
                    if (team.teamStaffId
                            .equals(docs.get(i).staffId)) {
                        docs.add(0, docs.remove(i));
                    }
                }
                if (teamStaffAdapter == null) { // 首次加载适配器
                    teamStaffAdapter = new TeamDocAdapter(thisContext, docs,
                            team, false);
                    rvTeamStaffs.setAdapter(teamStaffAdapter);
                    teamStaffAdapter
                            .setSelectionListener(new SelectionListener() {
                                @Override
                                public void onSelect(int position) {
                                    // Opens the detail page for the doctor at the tapped index of
                                    // docs and records a stats event.
                                    Navigator.openDoctorDetail(thisContext,
                                            docs.get(position).staffId);
                                    ActionStats.collectEvent("1", "聊天_显示医生团队_医生头像");
                                }
                            });
                } else {
                    // team.teamDocs is the same list object as docs, so the adapter gets the
                    // reordered list.
                    teamStaffAdapter.setData(team.teamDocs);
                }

                // Shows the total number of doctors, not just the number of avatars.
                mTvTotalCount.setText(size + ""); // 更新头部头像
                CircleImageView[] array = new CircleImageView[]{mIvTopAvatarOne,
                        mIvTopAvatarTwo, mIvTopAvatarThree};
                // With three or more doctors, the first three fill the slots and are made visible.
                // With two, slots 0 and 1 are loaded and slot 2 is hidden, while loaded slots keep
                // their current visibility.
                if (docs.size() >= 3) {
                    for (int j = 0; j < array.length; j++) {
                        loadAvatar(array[j], docs.get(j).imgUrl);
                        array[j].setVisibility(View.VISIBLE);
                    }
                } else {
                    for (int i = 0; i < docs.size(); i++) {
                        loadAvatar(array[i], docs.get(i).imgUrl);
                    }
                    for (int i = size; i < 3; i++) {
                        array[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void loadAvatar(ImageView iv, String url) {
        // Empty or malformed URLs fall back to the default user icon instead of calling the
        // loader.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            imageLoader.displayImage(url, iv,
                    displayOptions);
        } else {
            iv.setImageResource(R.drawable.user_icon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msgCenter_ivClose:
                this.finish();
                // Overrides the exit transition so the chat closes with its own animation.
                overridePendingTransition(R.anim.chat_activity_normal,
                        R.anim.chat_activity_close);

                break;
            case R.id.msgCenter_llAvatarLayout:
                // The list is made visible before slideIn starts so the animation is seen; closing
                // starts slideOut and then hides the list.
                mLlAvatarLayout.setVisibility(View.GONE);
                mIvCloseList.setVisibility(View.VISIBLE);
                rvTeamStaffs.setVisibility(View.VISIBLE);
                rvTeamStaffs.startAnimation(slideIn);

                ActionStats.collectEvent("1", "聊天_显示医生团队");
                break;
            case R.id.msgCenter_ivCloseList:
                mIvCloseList.setVisibility(View.GONE);
                mLlAvatarLayout.setVisibility(View.VISIBLE);
                rvTeamStaffs.startAnimation(slideOut);
                rvTeamStaffs.setVisibility(View.GONE);

                ActionStats.collectEvent("1", "聊天_隐藏医生团队");
                break;

            case R.id.btn_orderService:
                Navigator.openShopMall(thisContext);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Navigates to the main screen before super.onBackPressed finishes this activity.
        Navigator.returnToMain(this);
        super.onBackPressed();
    }
}
