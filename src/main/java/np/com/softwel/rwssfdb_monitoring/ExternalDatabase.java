/*
 * Keeps the app's local SQLite store of monitoring forms, observations, attached files and
 * attendance records, creating four tables in onCreate and migrating them by stored version in
 * onUpgrade. Most public methods open their own connection through the helper, run one insert,
 * update, delete or query, and close it again before returning. The row-list readers walk a cursor
 * from first to last row and copy each column into a model object. The file, initial-detail and
 * observation readers refill shared list fields rather than building new lists. The empty and
 * reset methods clear rows and AUTOINCREMENT counters so that numbering can start over.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.util.ArrayList;

public class ExternalDatabase extends SQLiteOpenHelper {

    // Database Version
    private  final static int DATABASE_VERSION =2;
    public static final String DATABASE_NAME = "rwssfdb_db.db";
    /**
     * Read only by checkDataBase, which adds a further prefix to this path before opening it.
     */
    private static String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.rwssfdb_monitoring/databases/"+DATABASE_NAME;

    /**
     * Shared result lists: getImage, getInitialDetail, getInitialDetail_id and the three
     * observation readers clear and refill these and return the same instance. A list returned
     * earlier therefore changes on the next call to any method that shares it.
     */
    private ArrayList<File_Model> files = new ArrayList<File_Model>();
    private ArrayList<Initial_details_Model> initialDetails = new ArrayList<Initial_details_Model>();
    private ArrayList<Observation_Model> observations = new ArrayList<Observation_Model>();



    /**
     * The name and DATABASE_VERSION passed here decide which file the helper opens and when its
     * callbacks run: a new database triggers onCreate, and a stored version below 2 triggers
     * onUpgrade on the first getWritableDatabase or getReadableDatabase call.
     */
    public ExternalDatabase(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * The table name is joined straight into the SQL, so it must be a plain table name. IF EXISTS
     * makes a missing table a no-op rather than an error.
     */
    public void DropTableIfExists(String tablename) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + tablename);
        db.close();

    }

    /**
     * file_id is left out, so AUTOINCREMENT assigns it. The row id returned by insert is not used.
     */
    public void addImage(File_Model file) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("uuid", file.uuid);
        values.put("file_name", file.fileName);
        values.put("file_type", file.fileType);

        db.insert("file", null, values);
        db.close(); // Closing database connection
    }

    /**
     * ini_id comes from AUTOINCREMENT. ContentValues stores the istestdata boolean as SQLite
     * integer 1 or 0, and getInitialDetail turns it back into a boolean with > 0.
     */
    public void addInitialDetails(Initial_details_Model details) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("dyear", details.dyear);
        values.put("scheme_code", details.schemeCode);
        values.put("date", details.date);
        values.put("form_id", details.formId);
        values.put("scheme_name", details.schemeName);
        values.put("email",details.email);
        values.put("district",details.district);
        values.put("istestdata",details.istestdata);

        db.insert("initial_detail", null, values);
        db.close(); // Closing database connection

    }



    /**
     * Several observation rows may share one uuid; getObservationDetail, updateObservation and
     * removeObservation all select rows by that column.
     */
    public void addObservationDetails(Observation_Model observation) {

        final ContentValues values = new ContentValues();

        SQLiteDatabase db = this.getWritableDatabase();
        values.put("scheme_code", observation.scheme_code);
        values.put("date", observation.date);
        values.put("uuid", observation.uuid);
        values.put("observation_type", observation.observation_type);
        values.put("location", observation.location);
        values.put("observation_notes", observation.observation_notes);
        values.put("quality_rating", observation.quality_rating);
        values.put("latitude", observation.latitude);
        values.put("longitude", observation.longitude);
        values.put("elevation", observation.elevation);

        db.insert("observation_detail", null, values);
        db.close(); // Closing database connection

    }



    /**
     * Returns true only when the file at the built path opens read-only. A SQLiteException from a
     * missing or unreadable file is caught and leaves checkDB null, which yields false. A
     * successful open is closed at once, so nothing stays open.
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = "/data/" + CURRENT_DB_PATH;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {

            // database does't exist
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Deletes every attendance row and then that table's sqlite_sequence entry, so the next
     * AUTOINCREMENT id starts from 1 again. Any exception is printed and the remaining steps are
     * skipped.
     */
    public void emptyAttendance() {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from attendance");
            db.execSQL("delete from sqlite_sequence where name='attendance'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same two-step clear as emptyAttendance, applied to the file table.
     */
    public void emptyFile() {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from file");
            db.execSQL("delete from sqlite_sequence where name='file'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-step clear as emptyAttendance, applied to initial_detail.
     */
    public void emptyInitialDetail() {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from initial_detail");
            db.execSQL("delete from sqlite_sequence where name='initial_detail'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-step clear as emptyAttendance, applied to observation_detail.
     */
    public void emptyObsDet() {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from observation_detail");
            db.execSQL("delete from sqlite_sequence where name='observation_detail'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns attendance rows whose column fieldname equals field and whose date_time starts with
     * datetime. The appended % turns LIKE into a prefix match, so a datetime of "2" matches every
     * date_time beginning with 2. fieldname is placed into the SQL as is, so it must be a column
     * of attendance. Each call returns a new list, which is empty when nothing matches.
     */
    public ArrayList<AttendanceModel> getAttendance(String fieldname,String field,String datetime) {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM attendance where " + fieldname+"=? AND date_time LIKE ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(field), datetime + "%"});


        // The count check and moveToFirst both guard the empty case: with no rows the loop body
        // never runs and the empty list is returned.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel attendanceModel = new AttendanceModel();
                    attendanceModel.username=cursor.getString(cursor.getColumnIndex("username"));
                    attendanceModel.latitude=cursor.getDouble(cursor.getColumnIndex("latitude"));
                    attendanceModel.longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
                    attendanceModel.elevation=cursor.getDouble(cursor.getColumnIndex("elevation"));
                    attendanceModel.selfie_photo=cursor.getBlob(cursor.getColumnIndex("selfie_photo"));

                    attendanceModel.date_time=cursor.getString(cursor.getColumnIndex("date_time"));
                    attendanceModel.uuid=cursor.getString(cursor.getColumnIndex("uuid"));

                    attendanceList.add(attendanceModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return attendanceList;

    }

    /**
     * Returns the file rows of one file_type, highest file_id first. The result is the shared
     * files field, cleared at the start, so repeated calls return the same object with new
     * contents.
     */
    public ArrayList<File_Model> getImage(String type) {

        files.clear();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM file where file_type=?"
                + " ORDER BY " + "file_id" + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    File_Model file = new File_Model();

                    file.id = cursor.getInt(cursor.getColumnIndex("file_id"));
                    file.setFile_name(cursor.getString(cursor
                            .getColumnIndex("file_name")));
                    file.setFile_type(cursor.getString(cursor
                            .getColumnIndex("file_type")));
                    file.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    files.add(file);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return files;
    }

    /**
     * Reads every initial_detail row, highest ini_id first, into the shared initialDetails list.
     * The email column is not read here.
     */
    public ArrayList<Initial_details_Model> getInitialDetail() {
        initialDetails.clear();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM initial_detail ORDER BY ini_id DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Initial_details_Model details = new Initial_details_Model();
                    details.id = cursor.getInt(cursor.getColumnIndex("ini_id"));
                    details.schemeCode = (cursor.getString(cursor.getColumnIndex("scheme_code")));
                    details.dyear = cursor.getString(cursor.getColumnIndex("dyear"));
                    details.date = cursor.getString(cursor.getColumnIndex("date"));
                    details.formId = cursor.getString(cursor.getColumnIndex("form_id"));
                    details.schemeName = cursor.getString(cursor.getColumnIndex("scheme_name"));
                    details.district = cursor.getString(cursor.getColumnIndex("district"));
                    // istestdata is stored as an integer, and > 0 maps 1 to true and 0 to false.
                    details.istestdata = cursor.getInt(cursor.getColumnIndex("istestdata"))>0;

                    initialDetails.add(details);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return initialDetails;
    }


    /**
     * A lighter form of getInitialDetail that fills only id on each model. It shares the same
     * list, so calling either method replaces the other's earlier result.
     */
    public ArrayList<Initial_details_Model> getInitialDetail_id() {
        initialDetails.clear();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM initial_detail ORDER BY ini_id DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Initial_details_Model details = new Initial_details_Model();
                    details.id = cursor.getInt(cursor.getColumnIndex("ini_id"));

                    initialDetails.add(details);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return initialDetails;
    }




    /**
     * Returns every observation with the given uuid, highest obs_id first, in the shared
     * observations list. String.valueOf turns a null uuid into the text "null", which then matches
     * only a stored value of that text.
     */
    public ArrayList<Observation_Model> getObservationDetail(String uuid) {
        observations.clear();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM observation_detail WHERE uuid=?"
                + " ORDER BY obs_id DESC";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Observation_Model observation = new Observation_Model();

                    observation.obs_id = cursor.getInt(cursor.getColumnIndex("obs_id"));
                    observation.observation_type = cursor.getString(cursor.getColumnIndex("observation_type"));
                    observation.location = cursor.getString(cursor.getColumnIndex("location"));
                    observation.scheme_code = cursor.getString(cursor.getColumnIndex("scheme_code"));
                    observation.date = cursor.getString(cursor.getColumnIndex("date"));
                    observation.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    observation.elevation = cursor.getDouble(cursor.getColumnIndex("elevation"));
                    observation.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    observation.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    observation.observation_notes = cursor.getString(cursor.getColumnIndex("observation_notes"));
                    observation.quality_rating = cursor.getString(cursor.getColumnIndex("quality_rating"));
                    observations.add(observation);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return observations;
    }


    /**
     * Copies the same columns as getObservationDetail, but across all uuids, highest obs_id first,
     * into the shared observations list.
     */
    public ArrayList<Observation_Model> getObservationForMap() {
        observations.clear();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM observation_detail ORDER BY obs_id DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Observation_Model observation = new Observation_Model();

                    observation.obs_id = cursor.getInt(cursor.getColumnIndex("obs_id"));
                    observation.observation_type = cursor.getString(cursor.getColumnIndex("observation_type"));
                    observation.location = cursor.getString(cursor.getColumnIndex("location"));
                    observation.scheme_code = cursor.getString(cursor.getColumnIndex("scheme_code"));
                    observation.date = cursor.getString(cursor.getColumnIndex("date"));
                    observation.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    observation.elevation = cursor.getDouble(cursor.getColumnIndex("elevation"));
                    observation.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    observation.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    observation.observation_notes = cursor.getString(cursor.getColumnIndex("observation_notes"));
                    observation.quality_rating = cursor.getString(cursor.getColumnIndex("quality_rating"));
                    observations.add(observation);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return observations;
    }

    /**
     * Returns all observations with only obs_id, uuid, observation_type, scheme_code and date
     * filled. It shares the observations list with the two readers above.
     */
    public ArrayList<Observation_Model> getObservationList() {
        observations.clear();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM observation_detail ORDER BY obs_id DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Observation_Model observation = new Observation_Model();

                    observation.obs_id = cursor.getInt(cursor.getColumnIndex("obs_id"));
                    observation.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    observation.observation_type = cursor.getString(cursor.getColumnIndex("observation_type"));
                    observation.scheme_code = cursor.getString(cursor.getColumnIndex("scheme_code"));
                    observation.date = cursor.getString(cursor.getColumnIndex("date"));
                    observations.add(observation);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return observations;
    }

    /**
     * queryNumEntries counts the rows and returns a long. The cast to int keeps the exact value
     * for any count below 2^31.
     */
    public int getRowCount(String tablename) {

        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, tablename);
        db.close();
        return (int) count;

    }

    /**
     * Generic insert into any table. db.insert returns the new row id, or -1 on failure, so the
     * result is true only for a positive id: a returned 7 gives true and -1 gives false.
     */
    public boolean insertTable(ContentValues values, String tablename) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Inserting Row
        long insert = db.insert(tablename, null, values);
        db.close();
        return insert > 0;
    }

    /**
     * Runs when the helper opens a database whose stored version is 0, and again from onUpgrade
     * after its drops. IF NOT EXISTS keeps a run from failing on tables that already exist. SQLite
     * applies type affinity only, so sizes such as VARCHAR (128) and REAL (50) are not enforced.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String observation_detail = "CREATE TABLE IF NOT EXISTS observation_detail " +
                "(obs_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uuid VARCHAR (128), " +
                "scheme_code VARCHAR (128), " +
                "date VARCHAR (128), " +
                "observation_type VARCHAR (128), " +
                "location VARCHAR (128), " +
                "observation_notes VARCHAR (128), " +
                "quality_rating VARCHAR (128), " +
                "latitude REAL (50), " +
                "longitude REAL (50), " +
                "elevation REAL (50)" +
                ");";

        String file = "CREATE TABLE IF NOT EXISTS file " +
                "(file_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uuid VARCHAR (128), " +
                "file_name VARCHAR (256), " +
                "file_type VARCHAR (128)" +
                ");";

        String initial_detail = "CREATE TABLE IF NOT EXISTS initial_detail " +
                "(ini_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "form_id VARCHAR (128), " +
                "district VARCHAR (256), " +
                "dyear VARCHAR (128), " +
                "scheme_code VARCHAR (128), " +
                "scheme_name VARCHAR (128), " +
                " date VARCHAR (128), " +
                "email VARCHAR (1024), " +
                " istestdata BOOLEAN);";

        String attendance = "CREATE TABLE IF NOT EXISTS attendance"
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR (128), "
                + "latitude REAL (50), "
                + "longitude REAL (50), "
                + "elevation REAL (50), "
                + "selfie_photo BLOB, date_time VARCHAR, uuid VARCHAR"
                + ");";


        // The four tables have no foreign keys between them, so the order of creation has no
        // effect.
        db.execSQL(observation_detail);
        db.execSQL(file);
        db.execSQL(initial_detail);
        db.execSQL(attendance);
    }



    /**
     * Branches on db.getVersion(), which still holds the old stored version while the helper runs
     * an upgrade. From version 1, only the attendance table is added and existing data is kept.
     * From version 2, every table is dropped and rebuilt through onCreate, which loses all stored
     * rows. Any other version matches no case and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (db.getVersion()) {

            case 1:
                db.execSQL("CREATE TABLE IF NOT EXISTS attendance"
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR (128), "
                        + "latitude REAL (50), "
                        + "longitude REAL (50), "
                        + "elevation REAL (50), "
                        + "selfie_photo BLOB, date_time VARCHAR, uuid VARCHAR"
                        + ");");
                break;
                case 2:
                    db.execSQL("DROP TABLE IF EXISTS file");
                    db.execSQL("DROP TABLE IF EXISTS observation_detail");
                    db.execSQL("DROP TABLE IF EXISTS initial_detail");
                    db.execSQL("DROP TABLE IF EXISTS initial_detail");
                    db.execSQL("DROP TABLE IF EXISTS attendance");

                    onCreate(db);

                break;

        }

    }

    /**
     * Deletes the file row whose file_id equals the given text. An id with no matching row deletes
     * nothing, and any exception is printed rather than thrown.
     */
    public void removeImage(String file_id) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("file", "file_id=?", new String[]{file_id});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every observation row with this uuid, since uuid is not unique in
     * observation_detail.
     */
    public void removeObservation(String uuid) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("observation_detail", "uuid=?", new String[]{uuid});

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Clears the AUTOINCREMENT counters of three tables without deleting their rows. SQLite still
     * picks a new id above the largest existing one, so ids restart at 1 only for tables that are
     * already empty. The attendance counter is not touched here.
     */
    public void resetAutoIncr() {

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'observation_detail'");
            db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'initial_detail'");
            db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'file'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Changes only the email column of the matching row; every other column keeps its stored
     * value.
     */
    public void updateEmail(Initial_details_Model details) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("email", details.email);

        // details.id is an int, so the clause reads for example ini_id=5. An id of 0 matches no row,
        // because AUTOINCREMENT never assigns 0.
        db.update("initial_detail", values, "ini_id"
                + "=" + details.id, null);

        db.close(); // Closing database connection
    }


    /**
     * Overwrites the type, name and uuid of the file row whose id is file.id. An id of 0, the
     * model's default, matches no row because AUTOINCREMENT starts at 1.
     */
    public void updateImage(File_Model file) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("file_type", file.fileType);
        values.put("file_name", file.fileName);
        values.put("uuid", file.uuid);

        db.update("file", values, "file_id=?", new String[]{String.valueOf(file.id)});

        db.close(); // Closing database connection
    }

    /**
     * Updates five columns of the row with details.id. dyear, email and istestdata are left
     * unchanged, and email is set separately by updateEmail.
     */
    public void updateInitialDetail(Initial_details_Model details) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("scheme_code", details.schemeCode);
        values.put("date", details.date);
        values.put("form_id", details.formId);
        values.put("district", details.district);
        values.put("scheme_name", details.schemeName);

        db.update("initial_detail", values, "ini_id"
                + "=" + details.id, null);
        db.close(); // Closing database connection
    }

    /**
     * Rows are matched by uuid, so every observation sharing that uuid receives the same values.
     * scheme_code and uuid themselves are not changed.
     */
    public void updateObservation(Observation_Model observation) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("observation_type", observation.observation_type);
        values.put("location", observation.location);
        values.put("observation_notes", observation.observation_notes);
        values.put("quality_rating", observation.quality_rating);
        values.put("latitude", observation.latitude);
        values.put("longitude", observation.longitude);
        values.put("elevation", observation.elevation);
        values.put("date", observation.date);

        db.update("observation_detail", values, "uuid "
                + "=?", new String[]{String.valueOf(observation.uuid)});
        db.close(); // Closing database connection
    }

    /**
     * Generic update. field_name is joined into the WHERE clause as a column name, while
     * field_value is bound as a parameter. The result is true when at least one row changed, so 2
     * updated rows give true and 0 gives false.
     */
    public boolean updateTable(ContentValues values, String tablename, String field_name, String field_value) {

        SQLiteDatabase db = this.getWritableDatabase();

        long updated = db.update(tablename, values, field_name + "=?", new String[]{String.valueOf(field_value)});
        db.close();
        return updated > 0;

    }

    /**
     * Uses the same row mapping as the three-argument getAttendance, but matches fieldname exactly
     * and applies no date_time filter.
     */
    public ArrayList<AttendanceModel> getAttendance(String fieldname,String field) {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM attendance where " + fieldname
                + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(field)});


        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel attendanceModel = new AttendanceModel();
                    attendanceModel.username=cursor.getString(cursor.getColumnIndex("username"));
                    attendanceModel.latitude=cursor.getDouble(cursor.getColumnIndex("latitude"));
                    attendanceModel.longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
                    attendanceModel.elevation=cursor.getDouble(cursor.getColumnIndex("elevation"));
                    attendanceModel.selfie_photo=cursor.getBlob(cursor.getColumnIndex("selfie_photo"));

                    attendanceModel.date_time=cursor.getString(cursor.getColumnIndex("date_time"));
                    attendanceModel.uuid=cursor.getString(cursor.getColumnIndex("uuid"));

                    attendanceList.add(attendanceModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return attendanceList;


    }


}
