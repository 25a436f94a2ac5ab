package app.analytics.session.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store of what the analytics core keeps: events and sessions waiting for a report, stored
 * payloads, and the report envelopes built from them.
 */
public class DataStore extends SQLiteOpenHelper {
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_PAYLOAD = 2;
    public static final int TYPE_REPORT = 3;

    public static DataStore instance;

    private DataStore(Context context) {
        super(context, "analytics_store.db", null, 1);
    }

    public static synchronized DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, body TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS records");
        onCreate(db);
    }

    /** Stores one record; returns its row id, or -1 when it could not be written. */
    public long insert(String ident, String body, int type) {
        ContentValues values = new ContentValues();
        values.put("ident", ident);
        values.put("body", body);
        values.put("type", type);
        return getWritableDatabase().insert("records", null, values);
    }

    /** The records of one type, oldest first, each as {"id", "ident", "body"}. */
    public JSONArray read(int type) throws JSONException {
        JSONArray rows = new JSONArray();
        try (Cursor cursor = getReadableDatabase().query("records", new String[]{"_id", "ident", "body"},
                "type = ?", new String[]{String.valueOf(type)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.put(new JSONObject().put("id", cursor.getLong(0))
                        .put("ident", cursor.getString(1)).put("body", cursor.getString(2)));
            }
        }
        return rows;
    }

    /** Removes the records with the given row ids. */
    public void remove(JSONArray ids) {
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < ids.length(); i++) {
            db.delete("records", "_id = ?", new String[]{String.valueOf(ids.optLong(i))});
        }
    }
}
