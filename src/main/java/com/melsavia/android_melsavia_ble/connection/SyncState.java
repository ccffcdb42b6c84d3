/*
 * Singleton state machine for history sync, driven by its callers in this order: setSyncState to
 * start reading the summary, prepareSyncInfo to clear the staged ranges, the set* calls to fill
 * them, applySyncInfo to copy them into ends and done, then checkSyncInfo or finishSyncInfo, and
 * finally one onDay call per received record until all three categories are done. Every method is
 * synchronized on the single instance, so callers on different threads see consistent state.
 */
package com.melsavia.android_melsavia_ble.connection;

/**
 * 手环历史数据的同步进度。
 * 状态：0 未同步；1 正在读取存储数据概要 (0x08/0x29)；2 没有要同步的数据或已全部收到；3 正在按概要接收记录。
 * 概要给出运动 (0x28)、心率明细 (0x51)、心率 (0x53) 三类记录的条数与起止序号，收到某类的结束序号即该类完成。
 */
public class SyncState {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DATA_INFO = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_RECORDS = 3;

    private static SyncState instance;

    private int syncState = STATE_IDLE;
    /**
     * Set by onCurrentDataReceived and cleared by updateCurrentDataInfo, but only while the state
     * is STATE_DATA_INFO.
     */
    private boolean currentDataReceived = false;

    // 概要中读到、尚未生效的范围
    private int sportStart, sportRange, sportEnd;
    private int heartRateDetailStart, heartRateDetailRange, heartRateDetailEnd;
    private int heartRateDataStart, heartRateDataRange, heartRateDataEnd;

    // 生效的同步计划：各类的结束序号与是否完成
    private int[] ends = new int[3];
    /**
     * Index 0 is sport, 1 is heart-rate detail and 2 is heart-rate data. ends and the type
     * argument of onDay use the same order.
     */
    private boolean[] done = new boolean[3];

    public static synchronized SyncState getInstance() {
        if (instance == null) {
            instance = new SyncState();
        }
        return instance;
    }

    public synchronized boolean isSyncing() {
        return syncState == STATE_DATA_INFO || syncState == STATE_RECORDS;
    }

    public synchronized boolean isSyncDataInfo() {
        return syncState == STATE_DATA_INFO;
    }

    public synchronized void setSyncState(int state) {
        syncState = state;
    }

    public synchronized void onCurrentDataReceived() {
        currentDataReceived = true;
    }

    /**
     * 在读取概要时收到了当前数据 (0x29)，概要随后以 0x08 到达
     */
    public synchronized void updateCurrentDataInfo() {
        // In any other state the flag stays set, so a current-data packet seen before the summary
        // read still counts once that read starts.
        if (currentDataReceived && syncState == STATE_DATA_INFO) {
            currentDataReceived = false;
        }
    }

    public synchronized void prepareSyncInfo() {
        // Zeroes all nine staged values, so a category the summary never sets reads as range 0 and
        // applySyncInfo marks it done.
        sportStart = sportRange = sportEnd = 0;
        heartRateDetailStart = heartRateDetailRange = heartRateDetailEnd = 0;
        heartRateDataStart = heartRateDataRange = heartRateDataEnd = 0;
    }

    public synchronized void setSportStart(int start) {
        sportStart = start;
    }

    public synchronized void setSportRange(int range) {
        sportRange = range;
    }

    public synchronized void setSportEnd(int end) {
        sportEnd = end;
    }

    public synchronized void setHeartRateDetailStart(int start) {
        heartRateDetailStart = start;
    }

    public synchronized void setHeartRateDetailRange(int range) {
        heartRateDetailRange = range;
    }

    public synchronized void setHeartRateDetailEnd(int end) {
        heartRateDetailEnd = end;
    }

    public synchronized void setHeartRateDataStart(int start) {
        heartRateDataStart = start;
    }

    public synchronized void setHeartRateDataRange(int range) {
        heartRateDataRange = range;
    }

    public synchronized void setHeartRateDataEnd(int end) {
        heartRateDataEnd = end;
    }

    /**
     * 让概要中的范围生效：条数为 0 的类别视为已完成
     */
    public synchronized void applySyncInfo() {
        // Example: sportRange 5 and sportEnd 12 with both heart-rate ranges at 0 give ends[0] = 12
        // and done = {false, true, true}. Sync then finishes when sport day 12 arrives.
        ends[0] = sportEnd;
        ends[1] = heartRateDetailEnd;
        ends[2] = heartRateDataEnd;
        done[0] = sportRange == 0;
        done[1] = heartRateDetailRange == 0;
        done[2] = heartRateDataRange == 0;
    }

    /**
     * 三类都没有记录时同步结束
     */
    public synchronized void checkSyncInfo() {
        // Changes the state only when nothing is pending; otherwise it leaves the state for
        // finishSyncInfo to advance.
        if (done[0] && done[1] && done[2]) {
            syncState = STATE_DONE;
        }
    }

    /**
     * 概要读取结束，开始接收记录
     */
    public synchronized void finishSyncInfo() {
        // The guard keeps a sync that checkSyncInfo already marked done, or one that was reset,
        // from moving to STATE_RECORDS.
        if (syncState == STATE_DATA_INFO) {
            syncState = STATE_RECORDS;
        }
    }

    public synchronized void onSportDay(int dayIndex, boolean empty) {
        onDay(0, dayIndex);
    }

    public synchronized void onHeartRateDetailDay(int dayIndex, boolean empty) {
        onDay(1, dayIndex);
    }

    public synchronized void onHeartRateDataDay(int dayIndex, boolean empty) {
        onDay(2, dayIndex);
    }

    private void onDay(int type, int dayIndex) {
        // Records that arrive before finishSyncInfo or after completion are ignored.
        if (syncState != STATE_RECORDS) {
            return;
        }
        // A category completes only on an exact match with its end index. One whose last record
        // never arrives with that index stays pending.
        if (dayIndex == ends[type]) {
            done[type] = true;
        }
        // Checked after every record, so the last category to reach its end index ends the sync.
        if (done[0] && done[1] && done[2]) {
            syncState = STATE_DONE;
        }
    }
}
