package com.welvivik.driverapp.dao;

import android.app.Application;

import com.welvivik.driverapp.dao.db.DaoMaster;
import com.welvivik.driverapp.dao.db.DaoSession;
import com.welvivik.driverapp.framework.base.MyAppliation;

/**
 * Base of the app's stores: gives them the greenDAO session on the app database
 * ("driverapp.db"), opened once per application.
 */
public class BaseDao {
    private static final String DB_NAME = "driverapp.db";
    private static DaoSession daoSession;
    private static Application sessionOwner;

    public BaseDao() {
    }

    protected static synchronized DaoSession getDaoSession() {
        Application application = MyAppliation.getApplication();
        if (daoSession == null || sessionOwner != application) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(application, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            sessionOwner = application;
        }
        return daoSession;
    }

    /**
     * Frees what this store holds; the shared session stays open for the other stores.
     */
    public void release() {
    }
}
