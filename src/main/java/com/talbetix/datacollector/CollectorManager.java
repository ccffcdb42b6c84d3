/*
 * Serves as the entry point of the data collector: it must be started once with a Context before
 * events can be saved or sent. startWork prepares the EventStore and the EventCollector, then runs
 * the submit check chosen by CollectSetting's submit type. The collect and submit calls forward to
 * the shared EventCollector. If they are called before startWork, they print a
 * NullPointerException through ExceptionPrinter instead of throwing, and the event or upload is
 * dropped.
 */
package com.talbetix.datacollector;

import android.content.Context;

import com.talbetix.datacollector.base.CollectSetting;
import com.talbetix.datacollector.storage.EventStore;
import com.talbetix.datacollector.upload.UploadCallback;

import java.util.Map;

/**
 * 本类是数据收集的管理类，包括将数据存入到本地，和提交到服务器
 */
public class CollectorManager {
    private EventStore mDbManager;
    private EventCollector mCollector;
    private static CollectorManager mInstance;
    /**
     * Set to true only after a successful startWork; it is never reset.
     */
    private boolean isStartWork = false;

    private CollectorManager() {
    }

    /**
     * Lazy singleton with no locking; the first caller creates the instance.
     */
    public static CollectorManager getInstance() {
        if (mInstance == null)
            mInstance = new CollectorManager();
        return mInstance;
    }

    /**
     * 开始工作,根据配置开启相应的定时器或者提交方式
     *
     * @param context 上下文
     */
    public void startWork(Context context) {
        if (context != null) {
            mDbManager = EventStore.getInstance();//init db
            mDbManager.init(context);
            mCollector = EventCollector.getInstance();
            mCollector.init(mDbManager, context);
            // Submit types 0 to 3 pick a time, count, size or immediate upload. Any other value
            // runs no submit check, but the manager is still marked as started.
            switch (CollectSetting.getInstance().getSubmitType()) {
                case 0:
                    mCollector.submitIfTimeReached(context);
                    break;
                case 1:
                    mCollector.submitIfCountReached();
                    break;
                case 2:
                    mCollector.submitIfSizeReached(context);
                    break;
                case 3:
                    mCollector.submitAll();
                    break;
            }
            isStartWork = true;
        } else {
            // A null context is only reported: nothing is initialised, and later calls still hit
            // the not-started path.
            new ExceptionPrinter(new IllegalArgumentException("context is null"));
        }
    }

    /**
     * 收集事件
     *
     * @param eventType 事件类型
     * @param eventName 事件名
     */
    public void onCollect(String eventType, String eventName) {
        // Same as the three-argument form with no parameters, so the stored event gets no extra
        // params object.
        onCollect(eventType, eventName, null);
    }

    /**
     * 收集事件，并存入本地数据库
     *
     * @param eventType 事件类型名(自定义)
     * @param eventName 事件名称(自定义)
     * @param params    事件中包含的参数(若干个)
     */
    public void onCollect(String eventType, String eventName, Map<String, Object> params) {
        // mCollector is only set in startWork, so a null value here means startWork has not run
        // with a valid context.
        if (mCollector != null)
            mCollector.saveEvent(eventType, eventName, params);
        else
            new ExceptionPrinter(new NullPointerException("did you call the method startWork() before you call onCollect() ?"));
    }


    /**
     * 提交数据
     */
    public void submitData() {
        if (mCollector != null)
            mCollector.submitAll();
        else {
            new ExceptionPrinter(new NullPointerException("did you call the method startWork() before you call submitData() ?"));
        }
    }

    /**
     * 是否开始工作
     */
    public boolean getWorkStatus() {
        return isStartWork;
    }

    /**
     * @param callback 提交接口，返回提交结果用于提示用户（访问网络需要在子线程中）
     */
    public void submitData(UploadCallback callback) {
        // Delegates to submitWithListener, which uploads on a new thread, so the callback may be
        // called off the caller's thread.
        if (mCollector != null)
            mCollector.submitWithListener(callback);
        else {
            new ExceptionPrinter(new NullPointerException("did you call the method startWork() before you call submitData() ?"));
        }
    }

    /**
     * 获取对应配置
     */
    public static CollectSetting getSetting() {
        return CollectSetting.getInstance();
    }
}
