/*
 * Maps UserMessage to the USER_MESSAGE table for greenDAO. Each Properties ordinal is also the
 * column's position in CREATE TABLE, its cursor offset in readEntity, and, plus one, its bind
 * index in bindValues, so all four must change together. A null id lets SQLite assign the key, and
 * updateKeyAfterInsert writes it back onto the entity.
 */
package com.welvivik.driverapp.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welvivik.driverapp.dao.beans.UserMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to the USER_MESSAGE table (written by hand: no generator in this build). The
 * column order is the order of the Properties ordinals.
 */
public class UserMessageDao extends AbstractDao<UserMessage, Long> {

    public static final String TABLENAME = "USER_MESSAGE";

    /**
     * Each Property gives ordinal, Java type, field name, primary-key flag and column name; Id is
     * the only key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Extra = new Property(4, String.class, "extra", false, "EXTRA");
        public final static Property MessageCode = new Property(5, int.class, "messageCode", false, "MESSAGE_CODE");
        public final static Property SevTime = new Property(6, long.class, "sevTime", false, "SEV_TIME");
        public final static Property HasRead = new Property(7, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property CreatedDate = new Property(8, long.class, "createdDate", false, "CREATED_DATE");
    }

    public UserMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The four text columns accept NULL, while the columns for primitive fields are NOT NULL
        // and always receive a value from bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER_ID\" TEXT," +
                "\"TITLE\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"EXTRA\" TEXT," +
                "\"MESSAGE_CODE\" INTEGER NOT NULL ," +
                "\"SEV_TIME\" INTEGER NOT NULL ," +
                "\"HAS_READ\" INTEGER NOT NULL ," +
                "\"CREATED_DATE\" INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, UserMessage entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values, so a
        // null title leaves index 3 NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unbound id stays NULL, and on insert SQLite then assigns the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getUserId());
        bindString(stmt, 3, entity.getTitle());
        bindString(stmt, 4, entity.getContent());
        bindString(stmt, 5, entity.getExtra());
        stmt.bindLong(6, entity.getMessageCode());
        stmt.bindLong(7, entity.getSevTime());
        // Booleans are stored as 1 or 0.
        stmt.bindLong(8, entity.getHasRead() ? 1L : 0L);
        stmt.bindLong(9, entity.getCreatedDate());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserMessage entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Array positions 0 to 3 map to bind indexes 2 to 5 through i + 2, for example extra at i
        // = 3 binds at index 5.
        String[] texts = {entity.getUserId(), entity.getTitle(), entity.getContent(), entity.getExtra()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        stmt.bindLong(6, entity.getMessageCode());
        stmt.bindLong(7, entity.getSevTime());
        stmt.bindLong(8, entity.getHasRead() ? 1L : 0L);
        stmt.bindLong(9, entity.getCreatedDate());
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column, so offset points straight at _id.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected UserMessage readEntity(Cursor cursor, int offset) {
        UserMessage entity = new UserMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UserMessage entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExtra(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // NOT NULL columns are read without null checks.
        entity.setMessageCode(cursor.getInt(offset + 5));
        entity.setSevTime(cursor.getLong(offset + 6));
        // Any nonzero value reads as true.
        entity.setHasRead(cursor.getShort(offset + 7) != 0);
        entity.setCreatedDate(cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(UserMessage entity, long rowId) {
        // The rowid from the insert becomes the entity's id, so later updates and deletes can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserMessage entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(UserMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Lets greenDAO update stored entities in place by key.
        return true;
    }
}
