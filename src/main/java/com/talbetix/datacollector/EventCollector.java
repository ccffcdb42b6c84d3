/*
 * Builds events, stores them in the EventStore, and uploads pending events in batches through
 * EventUploader. init must run before anything else, since it sets the store, app version, network
 * type and preferences used by every other method. The submitIf… methods decide whether to upload,
 * and uploadBatch reads pending rows and passes each batch to onBatchReady. The uploader then
 * reports back to onSubmitSuccess, which marks sent rows, deletes them and records the submit
 * time, or to onSubmitFailure, which resets the query status of the rows that failed.
 */
package com.talbetix.datacollector;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbetix.datacollector.base.AppConfig;
import com.talbetix.datacollector.base.CollectSetting;
import com.talbetix.datacollector.bean.EventDao;
import com.talbetix.datacollector.storage.EventBatchListener;
import com.talbetix.datacollector.storage.EventStore;
import com.talbetix.datacollector.upload.EventUploader;
import com.talbetix.datacollector.upload.UploadCallback;
import com.talbetix.datacollector.util.DeviceInfo;
import com.talbetix.datacollector.util.PrefsUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 采集，上传，存库，操作的类
 */
public class EventCollector implements EventBatchListener, UploadCallback {
    private EventStore dbManager;
    private static EventCollector instance;
    private SharedPreferences prefs;

    /**
     * The uploader reference is fetched once, when the singleton is constructed.
     */
    private EventUploader uploader = EventUploader.getInstance();

    /**
     * Overwritten by uploadBatch each time it runs, based on networkType.
     */
    private int batchSize = 100;

    private String appVersion;

    /**
     * Read once in init, so later network changes do not alter batch sizes until init runs again.
     */
    private int networkType;
    /**
     * Set by submitWithListener and kept afterwards, so later uploads from any path also pass this
     * callback to the uploader.
     */
    private UploadCallback listener;


    private EventCollector() {
    }

    public static EventCollector getInstance() {
        if (instance == null)
            instance = new EventCollector();
        return instance;
    }

    /**
     * do some init
     */
    public void init(EventStore dbManager, Context context) {
        this.dbManager = dbManager;
        appVersion = DeviceInfo.getAppVersion(context);
        networkType = DeviceInfo.getNetworkType(context);
        prefs = context.getSharedPreferences("dataCollector", Context.MODE_PRIVATE);
    }

    /**
     * save eventType and eventName and other Params
     */
    public void saveEvent(String eventType, String eventName, Map<String, Object> params) {
        EventDao dao = new EventDao();
        dao.setEventType(eventType);
        dao.setEventName(eventName);
        if (params != null) {
            JSONObject otherParams = new JSONObject();
            // Each entry is put into a JSONObject; an entry whose key is not a String or whose
            // value JSONObject rejects is printed and skipped, and the rest are still kept.
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                try {
                    otherParams.put((String) entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dao.setOtherParams(otherParams);
        }
        dao.setPhoneName(DeviceInfo.getPhoneName());
        dao.setOperationSystem(DeviceInfo.getOperationSystem());
        dao.setIp(DeviceInfo.getIp());
        // A null or empty version is stored as "unKnow", so every event row has a non-empty app
        // version.
        if (appVersion == null || "".equals(appVersion))
            appVersion = "unKnow";
        dao.setAppVersion(appVersion);
        dao.setCollectTime(System.currentTimeMillis());

        try {
            // Insert failures are only printed; the event is lost, but the count check below still
            // runs.
            dbManager.insert(dao);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With submit type 1, every saved event triggers a count check, so uploads start as soon
        // as the threshold is reached.
        if (CollectSetting.getInstance().getSubmitType() == 1)
            submitIfCountReached();
    }


    /**
     * 同步方式提交数据
     */
    public void submitAll() {
        uploadBatch(countPending());
    }

    /**
     * 异步方式提交数据，并且根据提交结果回调服务器返回的状态码，外部接口使用
     */
    public void submitWithListener(final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener is assigned on the worker thread just before uploading, and stays
                // in the shared field for later uploads.
                listener = callback;
                uploadBatch(countPending());
            }
        }).start();
    }

    /**
     * 提交达到设定条数后，提交
     */
    public void submitIfCountReached() {
        int count = countPending();
        int mSubmitCount = CollectSetting.getInstance().getSubmitCount();
        if (count >= mSubmitCount) {
            // Only the threshold amount is requested; for example 120 pending with a submit count
            // of 50 calls uploadBatch(50), and since 50 does not exceed any batch size,
            // uploadBatch reads all pending rows with queryAll.
            uploadBatch(mSubmitCount);
        }
    }

    /**
     * 提交达到设定字节大小后，提交
     */
    public void submitIfSizeReached(Context context) {
        File db = context.getDatabasePath(AppConfig.DB_NAME);
        if (db.exists()) {
            long sizeOnDisk = db.length();
            int submitSize = CollectSetting.getInstance().getSubmitSize();
            // submitSize is taken as kilobytes; for example a value of 200 needs a database file
            // of at least 204,800 bytes.
            if (sizeOnDisk >= 1024 * submitSize) {
                uploadBatch(countPending());
            }
        }
    }


    /**
     * 定时提交
     */
    public void submitIfTimeReached(Context context) {
        long lastTime = PrefsUtil.getLong2(context, "submitTime");
        // A stored time of 0 is treated as "never submitted", so all pending events are uploaded
        // right away.
        if (lastTime == 0) {
            uploadBatch(countPending());
        } else {
            long currTime = System.currentTimeMillis();
            long diff = currTime - lastTime;
            long submitTimeStep = CollectSetting.getInstance().getSubmitTimeStep();
            if (diff >= submitTimeStep) {
                uploadBatch(countPending());
            }
        }
    }


    private void uploadBatch(int pendingCount) {
        int socketLimit;
        // Each networkType value sets its own batch size and socket timeout, and unknown values
        // use 100 and 60; the timeout is applied globally before any query.
        switch (networkType) {
            case 0:
                batchSize = 500;
                socketLimit = 40;
                break;

            case 1:
                batchSize = 50;
                socketLimit = 100;
                break;

            case 2:
                batchSize = 100;
                socketLimit = 60;
                break;

            case 3:
                batchSize = 500;
                socketLimit = 40;
                break;

            default:
                batchSize = 100;
                socketLimit = 60;
        }
        CollectSetting.setSocketTimeOut(socketLimit);
        try {
            if (pendingCount > batchSize) {
                // Steps through the count in batch-size strides; for example 250 pending with
                // batches of 100 runs for index 0, 100 and 200, so three batches are queried.
                for (int index = 0; index <= pendingCount; index += batchSize) {
                    List<EventDao> dataList = dbManager.queryPending(batchSize);
                    onBatchReady(dataList);
                }
            } else {
                // When everything fits in one batch, all rows are read at once instead of a
                // limited pending query.
                List<EventDao> dataList = dbManager.queryAll();
                onBatchReady(dataList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int countPending() {
        int count = 0;
        try {
            // Any store error leaves the count at 0, so callers see nothing to upload.
            count = dbManager.count2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }



    @Override
    public void onBatchReady(List<EventDao> dataList) {
        // Null or empty batches are skipped, so no upload or listener change happens for them.
        if (dataList != null && dataList.size() != 0) {
            uploader.upload(dataList, listener);
            // Registers this collector for the success and failure callbacks, which are handled
            // below.
            uploader.setListener(this);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onSubmitSuccess(List<EventDao> uploadedEvents) {
        try {
            // The rows are marked as sent and the sent rows are deleted, so they are not queried
            // again; the submit time is written only if both steps succeed.
            dbManager.markSent(uploadedEvents);
            dbManager.deleteSent();
            prefs.edit().putLong("submitTime", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubmitFailure(List<EventDao> uploadEvents) {
        StringBuilder cancelList = new StringBuilder();
        // Expects a non-empty list, because the last element is read directly; ids 3, 4 and 5 give
        // "3,4,5", with no trailing comma.
        for (int i = 0; i < uploadEvents.size() - 1; i++) {
            cancelList.append(uploadEvents.get(i).get_id() + ",");
        }
        cancelList.append(uploadEvents.get(uploadEvents.size() - 1).get_id());//last _id don't append ","
        try {
            // The store resets the status of exactly the ids in this comma-separated string.
            dbManager.resetQueryStatus(cancelList.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
