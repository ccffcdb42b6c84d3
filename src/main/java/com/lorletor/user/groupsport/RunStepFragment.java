/*
 * Shows the step ranking list in a pager page and lets the user like or unlike other users' rows.
 * It follows the same flow as RunStepActivity, without the header views or the step service. Each
 * onResume fetches the list, builds the StepAdapter and its click listener on the first result and
 * swaps data later, and remembers the user's own userExerciseId for the praise page. A like tap
 * flips the row locally, waits a second on a worker thread, and sends the request on the UI
 * thread. It then refetches on success or toggles the row back on failure.
 */
package com.lorletor.user.groupsport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.adapter.StepAdapter;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.groupsport.bean.UserStep;

import java.util.List;

public class RunStepFragment extends BaseFragment
{
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;


    private StepAdapter adapter;
    private ProgressDialog progressDialog;

    private String currentExerciseId;

    @Override
    protected int getLayoutId()
    {
        // This is the same layout that RunStepActivity loads.
        return R.layout.activity_group_step_pk;
    }

    @Override
    protected void initViews()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initData()
    {
        // Syncing is requested once when data is initialised; the list itself loads in onResume.
        HealthPlanApi.syncStepExercise();
    }

    @Override
    protected boolean isCacheEnabled()
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume and again from the like callbacks after a successful request, so the
        // list reflects the server's state.
        HealthApi.getUserExercisePKList(new ResponseCallback()
        {

            @Override
            public void OnSucess(final String s, String s1, String s2) {
                List<UserStep> steps = JsonUtil.fromJson(s, new TypeReference<List<UserStep>>(){});

                // The listener is attached only on the first load; later loads reuse it and only
                // replace the data.
                if (adapter == null)
                {
                    adapter = new StepAdapter(steps, getActivity());
                    recyclerView.setAdapter(adapter);
                    adapter.setListener(new BaseRecyclerAdapter.OnItemClickListener<UserStep>()
                    {
                        @Override
                        public void onItemClick(final UserStep step, final int position)
                        {
                            // 点赞
                            if (TextUtils.equals(step.userId + "", userId))
                            {
                                // Opens the praise page for the stored exercise id, which stays
                                // null until a load finds this user's row.
                                Navigator.openStepPraise(getActivity(), currentExerciseId);
                            }
                            else
                            {
                                // The dialog text depends on whether the row is currently liked.
                                showProgress(step.favoured == 0 ? "点赞中......" : "取消点赞中......");

                                // One field serves both callbacks. Each request sets it back to
                                // its own row before its failure is handled.
                                clickedPosition = position;
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The fragment may be detached after the one-second
                                            // wait; getActivity() then returns null, and the
                                            // request is skipped.
                                            Thread.sleep(1000);
                                            Activity activity = getActivity();
                                            if (activity == null)
                                            {
                                                return;
                                            }
                                            activity.runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // Local state changes first, so favourCount 4
                                                    // becomes 5 on a like; the failure path asks the
                                                    // adapter to toggle that position back.
                                                    if (step.favoured == 0)
                                                    {
                                                        step.favoured = 1;
                                                        step.favourCount = step.favourCount + 1;
                                                        HealthApi.addUserExerciseFavour(atPosition(likeCallback, position), step.userExerciseId, userId);
                                                    }
                                                    else
                                                    {
                                                        step.favoured = 0;
                                                        step.favourCount = step.favourCount - 1;
                                                        HealthApi.cancelUserExerciseFavour(atPosition(unlikeCallback, position), step.userExerciseId, userId);
                                                    }

                                                }
                                            });
                                        }
                                        catch (InterruptedException e)
                                        {
                                            // An interrupted wait sends no request and only closes
                                            // the dialog.
                                            e.printStackTrace();
                                            dismissProgress();
                                        }
                                    }
                                }).start();
                            }
                        }
                    });

                } else
                {
                    adapter.setSteps(steps);
                }

                if(steps != null)
                {
                    // Stops at the first row whose userId matches; if none does, currentExerciseId
                    // keeps its earlier value.
                    for (int i = 0; i < steps.size(); i++ )
                    {
                        UserStep step = steps.get(i);
                        if (TextUtils.equals(step.userId + "", userId))
                        {
                            currentExerciseId = step.userExerciseId;
                            return;
                        }

                    }
                }
            }

            @Override
            public void OnFail(String s, String s1)
            {

            }
        }, userId);
    }

    /**
     * Success refetches the list through onResume. Failure shows the second argument as a toast
     * and toggles the failed row, whose index atPosition has just restored.
     */
    private ResponseCallback likeCallback = new ResponseCallback() {
        @Override
        public void OnSucess(String s, String s1, String s2)
        {
           dismissProgress();
            onResume();
        }

        @Override
        public void OnFail(String s, String s1) {
            dismissProgress();
            ToastUtil.show(s1);
            adapter.toggleFavour(clickedPosition);

        }
    };

    private int clickedPosition;

    private ResponseCallback unlikeCallback = new ResponseCallback() {
        @Override
        public void OnSucess(String s, String s1, String s2)
        {
            dismissProgress();
            onResume();
        }

        @Override
        public void OnFail(String s, String s1) {
            dismissProgress();
            ToastUtil.show(s1);
            adapter.toggleFavour(clickedPosition);

        }
    };

    /**
     * Returns a wrapper that writes the request's own position into clickedPosition on failure
     * before delegating, so two overlapping taps each revert their own row. Success is passed
     * through unchanged.
     */
    private ResponseCallback atPosition(final ResponseCallback callback, final int position)
    {
        return new ResponseCallback()
        {
            @Override
            public void OnSucess(String s, String s1, String s2)
            {
                callback.OnSucess(s, s1, s2);
            }

            @Override
            public void OnFail(String s, String s1)
            {
                clickedPosition = position;
                callback.OnFail(s, s1);
            }
        };
    }


    public void showProgress(String msg)
    {

        if (progressDialog == null)
        {
            // The dialog is created once with the host activity as context; later calls re-show it
            // with a new message only when it is hidden.
            progressDialog = ProgressDialog.show(getActivity(), "", msg);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing())
        {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }

    }

    public void dismissProgress()
    {
        // Has no effect until showProgress has created the dialog.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

}
