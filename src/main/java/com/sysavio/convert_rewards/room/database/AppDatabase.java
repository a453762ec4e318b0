/*
 * Holds one process-wide database, named InAppBilling, built on first request and exposing the
 * billing DAO; clearInstance drops that reference so the next getInstance builds a new one.
 */
package com.sysavio.convert_rewards.room.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.sysavio.convert_rewards.room.dao.BillingDao;

public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public static AppDatabase getInstance(Context c){
        if (instance == null){
            instance = Room.databaseBuilder(c, AppDatabase.class, "InAppBilling").build();
        }
        return instance;
    }
    public abstract BillingDao billingDao();

    public static void clearInstance(){
        instance = null;
    }
}
