/*
 * Stores attendance records in a local SQLite file and reads them back as AttendanceModel objects.
 * onCreate builds the single attendance table, and onUpgrade drops and rebuilds it. getAttendance,
 * insertTable, updateTable and getRowCount each open the database, do one operation and close it
 * again, so no connection is kept between calls. insertTable and updateTable take any table name
 * and ready-made ContentValues, and report success as a boolean.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AttendanceDatabase   extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "att_rwssfdb_db.db";
    private ArrayList<Scheme_code_Model> schemeCodes = new ArrayList<>();
    private ArrayList<Observation_type_Model> observationTypes = new ArrayList<>();
    private ArrayList<District_Model> districts = new ArrayList<>();
    private ArrayList<UserDetailModel> userDetails = new ArrayList<>();

    public AttendanceDatabase( Context context) {
        // The schema version is 1, and raising it runs onUpgrade, which deletes every stored
        // attendance row.
        super(context, DATABASE_NAME, null, 1);
    }

    public ArrayList<AttendanceModel> getAttendance(String where_filed,String where_filed_value,String date) {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The column name is put straight into the SQL text, so it must name a real column of
        // attendance, while the value is bound. The date is matched as a prefix, so a day string
        // matches every date_time that starts with it, whatever the time part.
        Cursor cursor =  db.rawQuery("SELECT * FROM attendance where "+where_filed+"=? AND date_time LIKE ?",
                new String[]{String.valueOf(where_filed_value), date + "%"});
        // When no row matches, the empty list is returned, never null.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel model = new AttendanceModel();
                    // Columns are found by name, so column order does not matter. id is not read,
                    // so each returned model keeps id 0 and an empty uuid.
                    model.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    model.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    model.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    model.setElevation(cursor.getDouble(cursor.getColumnIndex("elevation")));
                    model.setSelfie_photo(cursor.getBlob(cursor.getColumnIndex("selfie_photo")));
                    model.setDate_time(cursor.getString(cursor.getColumnIndex("date_time")));
                    attendanceList.add(model);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return attendanceList;
    }

    public int getRowCount(String table_name) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, and it is narrowed to int here.
        count = (int) DatabaseUtils.queryNumEntries(db, table_name);
        db.close();
        return count;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The selfie is kept in the row as a BLOB. date_time is free text, which getAttendance
        // compares with LIKE.
        db.execSQL("CREATE TABLE IF NOT EXISTS attendance (id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR (128), " +
                "latitude REAL (50), longitude REAL (50), elevation REAL (50), selfie_photo BLOB, date_time VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old rows are not migrated: the table is dropped and then rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS attendance");
        onCreate(db);
    }
    public boolean insertTable(ContentValues values, String table_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so only a positive id
        // counts as success.
        long responseId= db.insert(table_name, null,  values);
        db.close();
        return responseId>0;
    }

    public boolean updateTable(ContentValues values, String table_name, String primary_key_field, String primary_key_value) {
        SQLiteDatabase db = this.getWritableDatabase();
        // update returns the number of rows changed, so the result is true only when at least one
        // row had that key value.
        long responseId = db.update(table_name, values, primary_key_field + "=?",
                new String[]{String.valueOf(primary_key_value)});
        db.close();
        return responseId > 0;
    }
}
