/*
 * Shows today's step ranking for the current user and lets them like or unlike other users' rows.
 * Each onResume fetches the ranking list, creates the StepAdapter on the first result and
 * refreshes it later, and copies the user's own row into the header views. A like tap flips the
 * row locally, waits a second on a worker thread, then sends the add or cancel request from the UI
 * thread. A successful request refetches the list through onResume, and a failed one toggles the
 * row back. initData also binds StepService and polls it through Messengers for the live step
 * count until onDestroy.
 */
package com.lorletor.user.groupsport;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.adapter.StepAdapter;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.groupsport.bean.UserStep;
import com.lorletor.user.step.StepService;

import java.util.List;

/**
 * 群运动@ 步数
 */
public class RunStepActivity extends BaseActivity
{
    @ViewId(R.id.iv_back)
    private ImageView mIvBack;
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.tv_today_range)
    private TextView mTvTodayRange;
    @ViewId(R.id.tv_today_praise)
    private TextView mTvTodayPraise;
    @ViewId(R.id.tv_today_step)
    private TextView mTvTodayStep;

    private StepAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * userExerciseId of the user's own row from the last list load; it is passed to the praise
     * page and stays null until a loaded list contains this user.
     */
    private String currentExerciseId;

    @Override
    protected int getContainerLayoutId()
    {
        return R.layout.activity_group_step_pk;
    }

    @Override
    protected boolean getHasTitle()
    {
        return false;
    }

    @Override
    protected void init()
    {


        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void initData()
    {
        mIvBack.setOnClickListener(this);
        mTvTodayPraise.setOnClickListener(this);
        HealthPlanApi.syncStepExercise();
        // Binding starts the step polling, because onServiceConnected sends the first request.
        bindStepService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the praise page refetches the list; likeCallback
        // and unlikeCallback also call onResume directly to refetch after a successful request.
        HealthApi.getUserExercisePKList(new ResponseCallback()
        {

            @Override
            public void OnSucess(final String s, String s1, String s2) {
                // A null result goes into the adapter unchanged and is skipped by the header loop
                // below.
                List<UserStep> steps = JsonUtil.fromJson(s, new TypeReference<List<UserStep>>(){});

                // The click listener is attached only with the first adapter; later loads just
                // pass the new list to setSteps.
                if (adapter == null)
                {
                    adapter = new StepAdapter(steps, RunStepActivity.this);
                    recyclerView.setAdapter(adapter);
                    adapter.setListener(new BaseRecyclerAdapter.OnItemClickListener<UserStep>()
                    {
                        @Override
                        public void onItemClick(final UserStep step, final int position)
                        {
                            // 点赞
                            if (TextUtils.equals(step.userId + "", userId))
                            {
                                // A tap on the user's own row opens the praise page instead of
                                // liking it.
                                Navigator.openStepPraise(RunStepActivity.this, currentExerciseId);
                            }
                            else
                            {
                                // showProgress reuses one dialog, and its text depends on whether
                                // the row is currently liked.
                                showProgress(step.favoured == 0 ? "点赞中......" : "取消点赞中......");

                                // Both callbacks share this one field. Each request sets it
                                // back to its own row before its failure is handled.
                                clickedPosition = position;
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The request waits one second off the UI thread, then
                                            // the state change and the request run back on the UI
                                            // thread. If the sleep is interrupted, no request is
                                            // sent and the dialog is dismissed.
                                            Thread.sleep(1000);
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // The row changes before the server answers:
                                                    // favoured flips between 0 and 1, and favourCount
                                                    // moves by one, so 4 becomes 5 on a like. On
                                                    // failure, the callback asks the adapter's
                                                    // toggleFavour to flip the same position again.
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

                // Stops with return at the first row whose userId matches. The rank shown is the
                // index plus one, so the third row reads as rank 3. If no row matches, the header
                // keeps its previous text.
                if(steps != null)
                {
                    for (int i = 0; i < steps.size(); i++ )
                    {
                        UserStep step = steps.get(i);
                        if (TextUtils.equals(step.userId + "", userId))
                        {
                            mTvTodayStep.setText(step.stepCount+"");
                            mTvTodayRange.setText("当前排名第"+(i+1)+"名");
                            mTvTodayPraise.setText(step.favourCount+"");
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

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_today_praise:
                // Also reached by tapping the header like count; before any list has loaded,
                // currentExerciseId is still null.
                Navigator.openStepPraise(this, currentExerciseId);
            default:
                break;
        }
    }

    /**
     * On success the list is refetched rather than relying on the local flip. On failure the
     * second argument is shown as a toast and the row at clickedPosition is toggled back.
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
     * Wraps a shared callback so its failure handler sees the position of the request that failed,
     * not the latest tap. For example, tap row 2 and then row 5; if row 2's request fails,
     * clickedPosition is reset to 2 before toggleFavour runs. Success passes straight through.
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
    // 计步服务
    private Messenger serviceMessenger;

    /**
     * Polling loop with the step service. A what-1 reply shows the "step" int from its data and
     * schedules what 2 one second later. The what-2 case sends a what-0 request carrying
     * replyMessenger, and the service's answer returns here. Created on the main thread with no
     * Looper argument, so setText runs on that thread.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    mTvTodayStep.setText(msg.getData().getInt("step") + "");
                    messageHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 2:
                    Message getStep = Message.obtain(null, 0);
                    getStep.replyTo = replyMessenger;
                    try
                    {
                        serviceMessenger.send(getStep);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Given to the service as replyTo on each request, so its answers reach messageHandler.
     */
    private Messenger replyMessenger = new Messenger(messageHandler);

    ServiceConnection stepServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {

            try
            {
                // serviceMessenger is null until this point, so the what-2 case depends on the
                // connection already being made; the first request goes out immediately.
                serviceMessenger = new Messenger(iBinder);
                Message getStep = Message.obtain(null, 0);
                getStep.replyTo = replyMessenger;
                serviceMessenger.send(getStep);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    };

    private void bindStepService()
    {
        Intent intent = new Intent(this, StepService.class);
        bindService(intent, stepServiceConnection, BIND_AUTO_CREATE);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy.
        startService(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the pending follow-up request so the loop does not send to the service after
        // unbinding.
        messageHandler.removeMessages(2);
        unbindService(stepServiceConnection);
    }



    public void showProgress(String msg)
    {

        if (progressDialog == null)
        {
            // ProgressDialog.show creates and displays the dialog in one call; it is cancelable,
            // so the user can close it with back.
            progressDialog = ProgressDialog.show(this, "", msg);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
        }
        // A later call changes the message only if the dialog is hidden; a visible dialog keeps
        // its old text.
        if (!progressDialog.isShowing())
        {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }

    }

    public void dismissProgress()
    {
        // Does nothing until showProgress has created the dialog.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
}
