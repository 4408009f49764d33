/*
 * Keeps the server properties in a one-row SQLite table behind a lazy singleton.
 * insertAppProperties swaps the row, and loadAppProperties parses it back into a PropertiesObj.
 * Utils.preInitiate must have run before the first getInstance, because the context is taken from
 * it only then.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the last properties that the server sent, in one SQLite table. */
public class ServerConfigStorage extends SQLiteOpenHelper {

    /**
     * DorlebexSDKTest clears this table through the same literal name.
     */
    private static final String TABLE = "app_properties";
    private static ServerConfigStorage sInstance;

    private ServerConfigStorage(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would leave the existing table
        // as it is.
        super(context, "dorlebex_server_config.db", null, 1);
    }

    public static synchronized ServerConfigStorage getInstance() {
        if (sInstance == null) {
            sInstance = new ServerConfigStorage(Utils.getAppContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (properties TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertAppProperties(PropertiesObj properties) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("properties", properties.toString());
        db.beginTransaction();
        try {
            // Delete and insert share one transaction, so readers never see an empty table in
            // between; an exception before setTransactionSuccessful rolls the delete back.
            db.delete(TABLE, null, null);
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized PropertiesObj loadAppProperties() {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"properties"}, null, null, null, null, null)) {
            // With at most one row, moveToLast lands on the stored properties; an empty table or
            // text that isn't valid JSON gives null.
            return cursor.moveToLast() ? new PropertiesObj(new JSONObject(cursor.getString(0))) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
