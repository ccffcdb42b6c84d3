/*
 * Creates and versions the SQLite database that holds the tb_record event table, with its name and
 * version taken from AppConfig.
 */
package com.talbetix.datacollector.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbetix.datacollector.base.AppConfig;

public class EventDbHelper extends SQLiteOpenHelper {
    
    public EventDbHelper(Context context) {
        super(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops tb_record and recreates it, discarding every stored row
        // instead of migrating it.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS tb_record");
            createTable(db);
        }
    }
    
    private void createTable(SQLiteDatabase db) {
        // status and queryStatus both start at 0. EventStore's markSent sets status to 1, and
        // queryPending sets queryStatus to 1 on the rows it returns.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_record(_id integer primary key autoincrement, " +
          "eventType varchar(20), eventName varchar(30), otherParams varchar(300), " +
          "phoneName varchar(20), operationSystem varchar(30),ip varchar(30)," +
          "appVersion varchar(30), collectTime long,status integer default 0,queryStatus integer default 0)");
    }
}
