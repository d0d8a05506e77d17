/*
 * Sets up greenDAO for the app database at schema version 1, which has only USER_MESSAGE. The
 * constructor registers UserMessageDao's config, and newSession builds DaoSessions from that
 * shared config map. OpenHelper creates the table when a new database file is opened.
 */
package com.welvivik.driverapp.dao.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Opens the app's database (schema version 1: the USER_MESSAGE table) and makes sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and the open helper, which compares it with the version stored in
     * the database file.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserMessageDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means the same row loaded twice in one session returns the same
        // UserMessage object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only for a new database, where the table
            // cannot exist yet.
            UserMessageDao.createTable(db, false);
        }
    }
}
