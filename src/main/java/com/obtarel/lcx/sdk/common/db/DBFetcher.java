/*
 * Every method reaches the database through db(), which builds one SQLiteOpenHelper on the
 * application context from CommonCapabilities and rebuilds it when that context changes. insert
 * writes an entity's JSON under its class name and id, replacing any row with that key. query,
 * queryAll, delete and deleteAll select rows by class name alone or by class name and id, and
 * JsonUtil turns the stored JSON back into objects. All public methods and db() are static
 * synchronized, so calls run one at a time.
 */
package com.obtarel.lcx.sdk.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A small persistent store of entities: one SQLite row per entity, keyed by its class and its int
 * id (the field "id", else the first int field whose name ends in "Id"), holding its gson JSON.
 */
public final class DBFetcher {
    /**
     * The one table, named the same way in onCreate and in every query.
     */
    private static final String TABLE = "entity";
    /**
     * Selection strings whose placeholders bind the class name first and the id second, as a
     * string.
     */
    private static final String WHERE_CLASS = "cls = ?";
    private static final String WHERE_ROW = "cls = ? AND id = ?";

    /**
     * The helper is cached together with the context it was built on, and db() compares that
     * context by identity.
     */
    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;

    private DBFetcher() {
    }

    private static synchronized SQLiteDatabase db() {
        Context context = CommonCapabilities.getInstance().getContext().getApplicationContext();
        // A new helper is made on the first call and whenever the application context differs from
        // the cached one.
        if (sHelper == null || sHelperContext != context) {
            sHelperContext = context;
            sHelper = new SQLiteOpenHelper(context, "lcx_entities.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The composite key (cls, id) makes a second insert of the same class and id
                    // conflict, which insert resolves by replacing the row.
                    db.execSQL("CREATE TABLE " + TABLE + " (cls TEXT NOT NULL, id INTEGER NOT NULL, json TEXT NOT NULL, PRIMARY KEY (cls, id))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // On the first call this creates the file and runs onCreate.
        return sHelper.getWritableDatabase();
    }

    /**
     * Only fields declared on the entity's own class are checked, not inherited ones.
     */
    private static int idOf(Object entity) throws IllegalAccessException {
        Field idField = null;
        for (Field field : entity.getClass().getDeclaredFields()) {
            // A field named "id" wins wherever it appears, while an "Id"-suffixed field is taken
            // only if none was picked yet: with fields userId then id, id is used; with userId and
            // orderId, userId.
            if (field.getType() == int.class && (field.getName().equals("id")
                    || (idField == null && field.getName().endsWith("Id")))) {
                idField = field;
            }
        }
        if (idField == null) {
            throw new IllegalArgumentException("No int id field in " + entity.getClass().getName());
        }
        // Needed because the id field is usually private.
        idField.setAccessible(true);
        return idField.getInt(entity);
    }

    /**
     * Stores the entity, replacing a stored one of the same class and id.
     */
    public static synchronized boolean insert(Object entity) {
        try {
            ContentValues values = new ContentValues();
            values.put("cls", entity.getClass().getName());
            values.put("id", idOf(entity));
            values.put("json", JsonUtil.toJSONString(entity));
            return db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            LCXLog.e("DB insert failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns null when no row matches. Unlike insert, errors here propagate to the caller, and
     * the cursor is closed by try-with-resources.
     */
    public static synchronized <T> T query(Class<T> cls, int id) {
        try (Cursor cursor = db().query(TABLE, new String[]{"json"}, WHERE_ROW,
                new String[]{cls.getName(), String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? JsonUtil.toObject(cursor.getString(0), cls) : null;
        }
    }

    /**
     * Every stored entity of the class, in id order; an empty list when there is none.
     */
    public static synchronized <T> List<T> queryAll(Class<T> cls) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE, new String[]{"json"}, WHERE_CLASS,
                new String[]{cls.getName()}, null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(JsonUtil.toObject(cursor.getString(0), cls));
            }
        }
        return list;
    }

    public static synchronized boolean delete(Class<?> cls, int id) {
        // True only when a row was actually removed.
        return db().delete(TABLE, WHERE_ROW, new String[]{cls.getName(), String.valueOf(id)}) > 0;
    }

    public static synchronized boolean deleteAll(Class<?> cls) {
        // False when the class had no stored rows.
        return db().delete(TABLE, WHERE_CLASS, new String[]{cls.getName()}) > 0;
    }
}
