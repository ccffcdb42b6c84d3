/*
 * Shows one team's detail page and lets the user follow or unfollow it. init reads the team id,
 * names and a showMore flag from the launching intent and builds two callbacks; initData then
 * sends the team-detail request and the follow-state check. A successful detail response is parsed
 * into TeamDetail and fills the title bar, the HTML intro, a horizontal staff row with the leader
 * moved first, and the services list. Tapping the intro arrow animates the intro between a
 * three-line height and its full measured height. The right title button toggles following, and
 * the followed flag is shared between the follow check and that toggle.
 */
package com.lorletor.user.jujk.famousteam;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.OrgTeamApi;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.jujk.famousteam.adapter.TeamDocAdapter;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.lorletor.user.service.adapter.ServiceItemAdapter;

import java.util.ArrayList;

/**
 * 名医团队
 *
 */
public class TeamDetailActivity extends BaseActivity {


    /**
     * Parsed detail from the server. The intro arrow only gets its click listener once this is
     * set, so onClick can read teamDesc from it.
     */
    private TeamDetail teamDetail;
    @ViewId(R.id.srollView)
    private ScrollView scrollView;
    @ViewId(R.id.tv_teamDoc_intro)
    private TextView tvIntro;
    @ViewId(R.id.iv_intro_more)
    private ImageView ivIntroMore;
    @ViewId(R.id.rv_TeamStaffs)
    private RecyclerView rvTeamStaffs;
    @ViewId(R.id.ll_teamDoc_services)
    private LinearLayout llServices;
    @ViewId(R.id.lv_teamServices)
    private ListView lvTeamServices;

    @ViewId(R.id.tv_more_team)
    private TextView tvMoreTeam;

    private TeamDocAdapter docAdapter;
    private ServiceItemAdapter serviceAdapter;
    //获取团队信息回调
    private com.lorletor.core.common.http.ResponseCallback detailCallback;
    /**
     * Both callbacks are built in init and passed to the requests in initData, so init has to run
     * before initData.
     */
    private SimpleResponseCallback attentionCallback;
    private String teamId;
    private String teamName;
    private String orgName;
    /**
     * True while the intro is at full height. toggleIntro reads it to pick the animation direction
     * and flips it before the animation starts.
     */
    private boolean introExpanded = false;

    /**
     * Follow state shared by two callbacks: the follow-check callback only ever sets it true, and
     * the title-button toggle flips it after each successful request.
     */
    private boolean followed = false;
    /**
     * Taken from the intent's showMore extra; decides whether the link to the full team list is
     * visible.
     */
    private boolean showMore = false;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_teamdet;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // Both requests are issued here without waiting on each other: the detail fills the page
        // and the check sets the follow state.
        OrgTeamApi.getOrgTeamByTeamId(detailCallback, teamId);
        OrgTeamApi.checkUserFavorType3(attentionCallback, userId, teamId);
    }

    @Override
    protected void init() {
        showMore = getIntent().getBooleanExtra("showMore", false);

        // The intent's team and organisation names let the title bar show something before the
        // detail response replaces them.
        teamId = getIntent().getStringExtra("teamId");
        teamName = getIntent().getStringExtra("teamName");
        orgName = getIntent().getStringExtra("orgName");

        if (showMore) {
            tvMoreTeam.setVisibility(View.VISIBLE);
        } else {
            tvMoreTeam.setVisibility(View.GONE);
        }
        tvMoreTeam.setOnClickListener(this);

        viewHeadBar.setTitles(teamName, orgName);
        viewHeadBar.setRightButton("", R.drawable.icon_35);

        // Staff members scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thisContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTeamStaffs.setLayoutManager(linearLayoutManager);
        tvIntro.setFocusable(true);
        tvIntro.setFocusableInTouchMode(true);
        tvIntro.requestLayout();

        detailCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String response, String code, String msg) {
                // Only a SUCCESS code binds the response; any other code or a failure leaves the
                // page unchanged.
                if ("SUCCESS".equals(code)) {
                    bindTeamDetail(response);
                }
            }

            @Override
            public void OnFail(String code, String message) {

            }
        };
        attentionCallback = new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String data, String code, String msg) {
                // The data is read as a count. Any value of 1 or more marks the team as followed,
                // while 0, empty data or a non-numeric string leave followed false.
                if(!TextUtils.isEmpty(data)){
                    try {
                        int followed = Integer.parseInt(data);
                        if(followed>=1){
                            viewHeadBar.setRightButton("", R.drawable.icon_35);
                            TeamDetailActivity.this.followed=true;

                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    private void bindTeamDetail(String response) {
        teamDetail = JsonUtil.fromJson(response, new TypeReference<TeamDetail>() {
        });
        // If parsing yields null, nothing on the page changes.
        if (teamDetail != null) {
            // The intent names are applied first and are then replaced by the server's team and
            // organisation names.
            viewHeadBar.setTitles(teamName, orgName);
            ivIntroMore.setOnClickListener(this);

            viewHeadBar.setTitles(teamDetail.teamName, teamDetail.orgName);

            if (!TextUtils.isEmpty(teamDetail.teamDesc)) {
                // Html.fromHtml turns the description markup into text. Concatenating it with an
                // empty string keeps only the characters, so any styling from the markup is
                // dropped.
                tvIntro.setText("" + Html.fromHtml(teamDetail.teamDesc));
            }

            if (teamDetail.teamDocs != null) {
                final ArrayList<TeamDetail.TeamDoc> docs = teamDetail.teamDocs;
                int size = docs.size();
                // Moves the team leader to the front of the list. Example: with [A, B, L, C] and L
                // as leader, i = 2 gives [L, A, B, C]. The other entries keep their order, and the
                // loop goes on with C at index 3.
                for (int i = 0; i < size; i++) {
                    //交换位置
                    if (teamDetail.teamStaffId.equals(docs.get(i).staffId)) {
                        docs.add(0, docs.remove(i));
                    }
                }

                // The adapter is created on the first response only; later responses just pass the
                // reordered list to setData.
                if (docAdapter == null) {
                    docAdapter = new TeamDocAdapter(thisContext, docs, teamDetail,true);
                    rvTeamStaffs.setAdapter(docAdapter);
                    docAdapter.setSelectionListener(new SelectionListener() {
                        @Override
                        public void onSelect(int i) {
                            Navigator.openDoctorDetail(thisContext, docs.get(i).staffId);
                        }
                    });
                } else {
                    docAdapter.setData(teamDetail.teamDocs);
                }
            }

            // The services block is made visible only when the team has at least one service.
            if(teamDetail.teamServices!=null&&teamDetail.teamServices.size()!=0){
                llServices.setVisibility(View.VISIBLE);

                if(serviceAdapter==null){
                    serviceAdapter=new ServiceItemAdapter(teamDetail.teamServices,thisContext);
                    lvTeamServices.setAdapter(serviceAdapter);
                }else{
                    serviceAdapter.updateDataSet(teamDetail.teamServices);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The activity itself is the listener for both the more-teams link and the intro arrow.
        switch (v.getId()) {
            case R.id.tv_more_team://更多团队
                Navigator.openFamousTeam(thisContext);
                break;
            case R.id.iv_intro_more:
                toggleIntro(teamDetail.teamDesc);
                break;
        }
    }

    /**
     * Toggles following of this team. The request sent depends on the current followed flag, and
     * the flag flips only when the server answers SUCCESS, so a failed request leaves the state
     * unchanged.
     */
    @Override
    protected void onClickRight() {
        //关注按钮
        com.lorletor.core.common.http.ResponseCallback callback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String code, String message) {
                if ("SUCCESS".equals(code)) {
                    if(followed){
                        viewHeadBar.setRightButton("", R.drawable.icon_35);
                        followed=false;
                        ToastUtil.show("");
                    }else{
                        viewHeadBar.setRightButton("", R.drawable.icon_35);
                        followed=true;
                        ToastUtil.show("");
                    }

                } else {
                    ToastUtil.show(message);
                }
            }

            @Override
            public void OnFail(String code, String message) {
                ToastUtil.show(message);
            }
        };
        // If the team is already followed, the flagged favour request is sent with an empty flag;
        // otherwise the plain add request is sent.
        if (followed) {
            UserRequests.addUserFavorTypeThreeWithFlag(callback, userId, teamId, "");
        } else {
            UserRequests.addUserFavorTypeThree(callback, userId, teamId);
        }
    }

    /**
     * 自由切换简介文字的展开动画
     *
     * @param content 要显示的简介内容
     */
    private void toggleIntro(String content) {
        // Compares the intro's full measured height with the height of three lines. If the text
        // fits in three lines, the tap does nothing. Otherwise the view's height is animated
        // between the two heights over 500 ms, and the arrow rotates in step.
        final ViewGroup.LayoutParams layoutParams = tvIntro
                .getLayoutParams();
        int fullHeight = measureTextHeight(content);
        final int startHeight;
        final int endHeight;
        int collapsedHeight = measureLinesHeight(3);//最多显示的行数
        if (fullHeight > collapsedHeight) {
            // The view is first snapped to three lines; the animator then sets the height on every
            // frame, starting from startHeight.
            layoutParams.height = collapsedHeight;//默认不展开
            tvIntro.requestLayout();//更新缩为3行的简介
            // An expanded intro shrinks from full height to three lines, and a collapsed one grows
            // from three lines to full height. The flag is flipped right away, so it already holds
            // the target state while the animation runs.
            if (introExpanded) {
                startHeight = fullHeight;
                endHeight = collapsedHeight;
            } else {
                startHeight = collapsedHeight;
                endHeight = fullHeight;
            }
            introExpanded = !introExpanded;
            ValueAnimator heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);//属性动画
            final int finalTo = endHeight;
            final int finalFrom = startHeight;
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    // Lifts any line limit so that a max-lines setting does not cut off the text
                    // while the view grows.
                    tvIntro.setMaxLines(Integer.MAX_VALUE);

                    layoutParams.height = value.intValue();
                    tvIntro.setLayoutParams(layoutParams);
                    tvIntro.requestLayout();
                    // Maps the current height to an arrow angle, from 0 at three lines to 180 at
                    // full height. Example: going from 100 to 300 px, a frame value of 200 gives
                    // (200 - 100) * 180 / 200 = 90 degrees. The overshoot interpolator can carry
                    // the value past its end, so the angle briefly leaves that range.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            int dx = Math.abs(finalFrom - finalTo);
                            int value2 = value.intValue() - Math.min(finalFrom, finalTo);
                            int degree = dx == 0 ? 180 : value2 * 180 / dx;

                            ivIntroMore.setRotation(degree);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            heightAnimator.addListener(new ValueAnimator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    // The arrow is disabled while the animation runs, so taps cannot start a
                    // second, overlapping animation; it is enabled again when the animation ends.
                    ivIntroMore.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    ivIntroMore.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });

            // A tension of 0.8 makes the height go slightly past its target before it settles.
            OvershootInterpolator interpolator = new OvershootInterpolator(0.8f);//属性动画的插值器
            heightAnimator.setInterpolator(interpolator);
            heightAnimator.setDuration(500);
            heightAnimator.start();
        }
    }

    /**
     * Measures how tall the intro would be with all of str shown, using an off-screen TextView
     * with 12 dip text, 13 dp padding on the left, top and right, and 2 dp of extra line spacing,
     * the same settings measureLinesHeight uses. The plain text of the rendered HTML is measured,
     * falling back to the raw string if rendering throws.
     */
    public int measureTextHeight(String str) {
        final TextView text = new TextView(thisContext);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setPadding(AppUtils.dpToPx(13), AppUtils.dpToPx(13), AppUtils.dpToPx(13), 0);
        try {
            String content = "" + str;
            Spanned sp = Html.fromHtml(content);
            text.setText("" + sp);
        } catch (Exception e) {
            e.printStackTrace();
            text.setText(str);
        }
        text.setLineSpacing(AppUtils.dpToPx(2), 1.0F);
        // The width is fixed to the intro's current width so that lines wrap the same way, and the
        // measured height is capped at 2000 px.
        int ww = MeasureSpec.makeMeasureSpec(tvIntro.getWidth(), MeasureSpec.EXACTLY);
        int wh = MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST);
        text.measure(ww, wh);
        return text.getMeasuredHeight();
    }

    /**
     * Returns the height of exactly that many lines with the same text size, spacing and padding
     * as measureTextHeight, so the two heights compare like for like. setLines fixes the line
     * count even though the view has no text, and the height is capped at 1000 px.
     */
    private int measureLinesHeight(int lines) {
        TextView text = new TextView(AppUtils.getAppContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setLines(lines);
        text.setMaxLines(lines);
        text.setLineSpacing(AppUtils.dpToPx(2), 1.0f);
        text.setPadding(AppUtils.dpToPx(13), AppUtils.dpToPx(13), AppUtils.dpToPx(13), 0);
        int ww = MeasureSpec.makeMeasureSpec(tvIntro.getWidth(), MeasureSpec.EXACTLY);//如果不写 tvIntro的宽度无法计算
        int wh = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        text.measure(ww, wh);
        return text.getMeasuredHeight();
    }


}
