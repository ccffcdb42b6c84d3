/*
 * Singleton store that writes event records to tb_record and reads them back as EventDao objects.
 * Each operation opens the writable database through the helper, does its work and closes it
 * again, with open and close guarded by AppConfig.LOCK, while synchronizing on the instance (also
 * done by the insertBatch thread) serializes whole operations. queryPending claims rows by setting
 * queryStatus to 1, markSent sets status to 1, deleteSent removes status-1 rows, and
 * resetQueryStatus returns chosen rows to queryStatus 0 so they can be claimed again. init must
 * run with a non-null context first, because openDatabase dereferences dbHelper.
 */
package com.talbetix.datacollector.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbetix.datacollector.ExceptionPrinter;
import com.talbetix.datacollector.base.AppConfig;
import com.talbetix.datacollector.bean.EventDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {
    
    private static EventStore instance;
    private EventDbHelper dbHelper;
    /**
     * A shared handle that openDatabase reassigns on every call and closeDatabase closes, so it is
     * only usable between those two calls within one operation.
     */
    private SQLiteDatabase database;
    private final Class ownerClass = EventStore.class;
    
    private EventStore() {}
    
    public static EventStore getInstance() {
        if (instance == null) {
            instance = new EventStore();
        }
        return instance;
    }
    
    /**
     * A null context is handed to ExceptionPrinter instead of being thrown, which leaves dbHelper
     * unset. Repeat calls keep the first helper.
     */
    public void init(Context context) {
        if (context == null) {
            new ExceptionPrinter(new IllegalArgumentException("context is null !"));
        } else {
            if (dbHelper == null) {
                dbHelper = new EventDbHelper(context);
            }
        }
    }
    
    private void openDatabase() {
        synchronized (AppConfig.LOCK) {
            // getWritableDatabase creates or upgrades the database on first use through
            // EventDbHelper's onCreate and onUpgrade.
            database = dbHelper.getWritableDatabase();
        }
    }
    
    private void closeDatabase() {
        synchronized (AppConfig.LOCK) {
            // The null and isOpen checks skip a handle that was never opened or is already closed.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }
    
    public synchronized void insert(EventDao record) throws Exception {
        openDatabase();
        // Only the eight data columns are written: _id comes from autoincrement, and status and
        // queryStatus default to 0, so every new row is unclaimed. otherParams is stored as its
        // JSON text, or as NULL.
        database.execSQL("insert into tb_record" +
              "(eventType, eventName,otherParams, phoneName, operationSystem, ip, appVersion,"
              + " collectTime) values(?,?,?,?,?,?,?,?)",
            new Object[]{record.getEventType(),
                record.getEventName(),
                record.getOtherParams() == null ? null : record.getOtherParams().toString(),
                record.getPhoneName(),
                record.getOperationSystem(), record.getIp(), record.getAppVersion(),
                record.getCollectTime()});
    
        closeDatabase();
    }
    

    /**
     * Returns at once for a null or empty list. Otherwise the rows are written on a new thread, so
     * this method returns before they are stored, and exceptions on that thread never reach the
     * caller.
     */
    public void insertBatch(final List<EventDao> recordList) throws Exception {
        if(recordList==null||recordList.size()==0){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the store instance makes the batch wait for, and then block, the
                // synchronized methods of this class.
                synchronized (EventStore.this) {
                int i ;
                openDatabase();
                // All rows share one transaction, so if any insert throws, endTransaction rolls
                // back every row of the batch.
                database.beginTransaction();
                try {
                    for (i = 0; i < recordList.size(); i++) {
                        EventDao record = recordList.get(i);
                        database.execSQL("insert into tb_record" +
                                        "(eventType, eventName,otherParams, phoneName, operationSystem, ip, "
                                        + "appVersion," +
                                        " collectTime) values(?,?,?,?,?,?,?,?)",
                                new Object[]{record.getEventType(),
                                        record.getEventName(),
                                        record.getOtherParams() == null ? null :
                                                record.getOtherParams().toString(),
                                        record.getPhoneName(),
                                        record.getOperationSystem(),
                                        record.getIp(), record.getAppVersion(),
                                        record.getCollectTime()});
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                closeDatabase();
                }
            }
        }).start();

    }
    
    public synchronized void deleteById(int id) throws Exception {
        openDatabase();
        database.delete("tb_record", "_id=?", new String[]{id + ""});
        closeDatabase();
    }
    
    public synchronized void deleteSent() throws Exception {
        openDatabase();
        database.execSQL("delete from tb_record where status = 1");
        closeDatabase();
    }
    
    public synchronized List<EventDao> queryAll() throws Exception {
       
        List<EventDao> result = new ArrayList<>();
        openDatabase();
        // Reads every row, whatever its status or queryStatus.
        Cursor cursor = database.rawQuery("select * from tb_record", new String[]{});
        // On an empty table the loop is skipped and an empty list is returned.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                EventDao record = new EventDao();
                record.set_id(
                    cursor.getInt(cursor.getColumnIndex("_id")));
                record.setEventType(cursor
                    .getString(cursor.getColumnIndex("eventType")));
                record.setEventName(cursor
                    .getString(cursor.getColumnIndex("eventName")));
                // NULL or empty text sets otherParams to null. Text that is not valid JSON is
                // printed and leaves otherParams at the record's default.
                try {
                    String paramsStr = cursor.getString(cursor.getColumnIndex("otherParams"));
                    if (paramsStr == null || "".equals(paramsStr)) {
                        record.setOtherParams(null);
                    } else {
                        record.setOtherParams(new JSONObject(paramsStr));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                record.setPhoneName(cursor
                    .getString(cursor.getColumnIndex("phoneName")));
                record.setOperationSystem(cursor.getString(cursor.getColumnIndex(
                    "operationSystem")));
                record.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                record.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
                // status and queryStatus are not copied into the record.
                record.setCollectTime(cursor.getLong(cursor.getColumnIndex("collectTime")));
                
                result.add(record);
                
                cursor.moveToNext();
            }
        }
        cursor.close();
        closeDatabase();
        return result;
    }


    public synchronized List<EventDao> queryPending(int num) throws Exception {
        List<EventDao> result = new ArrayList<>();
        openDatabase();
        // Selects up to num unclaimed rows, oldest collectTime first; for example, num 50 with 120
        // unclaimed rows returns the 50 earliest.
        Cursor cursor = database.rawQuery("select * from tb_record where queryStatus = 0 order by collectTime limit ?", new String[]{String.valueOf(num)});
        if (cursor.getCount() != 0) {
            // Claims rows picked by the same filter, order and limit by setting queryStatus to 1,
            // so the next call moves on to later rows. num is an int, so the concatenation inserts
            // only digits and a possible minus sign; in SQLite a negative limit means no limit,
            // which claims every unclaimed row.
            database.execSQL("update tb_record set queryStatus = 1 where queryStatus = 0 and _id " +
                    "in (select _id from tb_record where queryStatus = 0 order by collectTime limit " + num + "); ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                EventDao record = new EventDao();
                record.set_id(
                        cursor.getInt(cursor.getColumnIndex("_id")));
                record.setEventType(cursor
                        .getString(cursor.getColumnIndex("eventType")));
                record.setEventName(cursor
                        .getString(cursor.getColumnIndex("eventName")));
                try {
                    String paramsStr = cursor.getString(cursor.getColumnIndex("otherParams"));
                    if (paramsStr == null || "".equals(paramsStr)) {
                        record.setOtherParams(null);
                    } else {
                        record.setOtherParams(new JSONObject(paramsStr));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                record.setPhoneName(cursor
                        .getString(cursor.getColumnIndex("phoneName")));
                record.setOperationSystem(cursor.getString(cursor.getColumnIndex(
                        "operationSystem")));
                record.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                record.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
                record.setCollectTime(cursor.getLong(cursor.getColumnIndex("collectTime")));

                result.add(record);

                cursor.moveToNext();
            }
        }
        cursor.close();
        closeDatabase();
        return result;
    }
    
    /**
     * Counts every row, sent and unsent alike, and casts the long count to int.
     */
    public synchronized int count2() throws Exception {
        openDatabase();
        Cursor cursor = database.rawQuery("select count(*) from tb_record;", null);
        cursor.moveToFirst();
        int count = (int) cursor.getLong(0);
        cursor.close();
        closeDatabase();
        return count;
    }
    
    
    /**
     * Sets status to 1 for each record's _id in one transaction, so a failure partway through
     * rolls back all the updates. An empty list commits with no change, and a null list throws.
     */
    public synchronized void markSent(List<EventDao> doneList) throws Exception {
        openDatabase();
        database.beginTransaction();
        try {
            for (int i = 0; i < doneList.size(); i++) {
                int id = doneList.get(i).get_id();
                database.execSQL("update tb_record set status=1 where _id=?", new String[]{id + ""});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }

    public synchronized void resetQueryStatus(String ids) throws Exception {
        // ids is a comma-separated list of row ids; keep only digits and commas
        String safeIds = ids == null ? null : ids.replaceAll("[^0-9,]", "");
        openDatabase();
        // The filter turns "3, 7;x" into "3,7", giving in(3,7). A null ids gives in(null), which
        // matches no row, while input such as "1,,2" produces invalid SQL, and execSQL throws.
        database.execSQL("update tb_record set queryStatus = 0 where _id in(" + safeIds + ")");
        closeDatabase();
    }
}
