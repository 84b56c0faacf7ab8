/*
 * Keeps four local lookup tables (districts, observation types, scheme codes and user accounts) in
 * an SQLite file and hands their rows to callers as model lists. The empty methods wipe a table,
 * the fast insert methods refill it in one transaction, and the getters read rows back with bound
 * query arguments. Every getter opens the writable database and closes it before returning. Each
 * getter returns one of the list fields rather than a new list, so the next getter that uses the
 * same field clears the list a caller may still hold.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class InternalDatabase extends SQLiteOpenHelper {

    /**
     * Shared by every scheme_code getter. districts is likewise shared by getAllDistrict and
     * getDistrictName.
     */
    private ArrayList<Scheme_code_Model> schemeCodes = new ArrayList<>();
    /**
     * Filled and returned only by getType.
     */
    private ArrayList<Observation_type_Model> observationTypes = new ArrayList<>();
    private ArrayList<District_Model> districts = new ArrayList<>();
    /**
     * Filled and returned only by getUserDetail.
     */
    private ArrayList<UserDetailModel> userDetails = new ArrayList<>();

    public static final String DATABASE_NAME = "int_rwssfdb_db.db";

    public InternalDatabase(Context context) {
        // The schema version is 2, so a file created at version 1 is passed to onUpgrade on its
        // next open.
        super(context, DATABASE_NAME, null, 2);
    }

    /**
     * Every table uses IF NOT EXISTS, so onUpgrade can call this again after dropping the tables.
     * All code columns are VARCHAR, so lookups on them compare exact text, such as "05" against
     * "5".
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS district (id INTEGER PRIMARY KEY AUTOINCREMENT, district_name VARCHAR (128), district_code VARCHAR (128));");
        db.execSQL("CREATE TABLE IF NOT EXISTS observation_type (id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR (128));");
        db.execSQL("CREATE TABLE IF NOT EXISTS scheme_code (id INTEGER PRIMARY KEY AUTOINCREMENT, scheme_code VARCHAR (256), scheme_name VARCHAR (128), dyear VARCHAR (128), dcode VARCHAR (128));");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR (128), password VARCHAR (256), user_type VARCHAR (128), date_status VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper stores the new version only after this method returns, so
        // db.getVersion() still reads the old version here.
        switch (db.getVersion()) {

            // There is no break, so control falls through into case 2. Upgrading from version 1
            // therefore adds date_status and then drops and rebuilds all four tables, losing every
            // stored row.
            case 1:
                db.execSQL("ALTER TABLE user_detail ADD COLUMN " + "date_status VARCHAR;");
            // Dropping before onCreate matters because onCreate's IF NOT EXISTS would otherwise
            // keep the old table shapes.
            case 2:
                db.execSQL("DROP TABLE IF EXISTS district");
                db.execSQL("DROP TABLE IF EXISTS observation_type");
                db.execSQL("DROP TABLE IF EXISTS scheme_code");
                db.execSQL("DROP TABLE IF EXISTS user_detail");
                onCreate(db);
                break;
        }
    }

    /**
     * The where argument is one column name, not a full clause. For example, where "username" with
     * whereArg "ram" updates rows matching username=? bound to "ram".
     */
    public boolean updateTable(ContentValues data, String tableName, String where, String whereArg) {
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf on a null whereArg gives the text "null", so the update matches only rows
        // holding that literal text.
        int updated = db.update(tableName, data, where + "=?", new String[]{String.valueOf(whereArg)});
        db.close();
        // A true result means at least one row changed. When no row matches, update returns 0 and
        // the method returns false.
        return updated > 0;
    }

    //<editor-fold desc="FAST INSTERT">

    //fast insert Scheme Code table
    public void fastInsertSchemeCode(ContentValues[] data) {
        SQLiteDatabase db = this.getWritableDatabase();
        // InsertHelper compiles one insert statement for the table and reuses it for every row in
        // the loop.
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "scheme_code");

        // Column positions are looked up once, before the loop, and the same indexes are bound for
        // every row.
        int col_one = inserter.getColumnIndex("scheme_code");
        int col_two = inserter.getColumnIndex("scheme_name");
        int col_three = inserter.getColumnIndex("dyear");
        int col_four = inserter.getColumnIndex("dcode");

        // All rows go into one transaction, so the batch is written at once and either lands whole
        // or not at all.
        try {
            db.beginTransaction();
            for (ContentValues d : data) {
                inserter.prepareForInsert();
                // Each ContentValues must hold all four keys. A missing key makes get return null,
                // toString then throws, and the finally block ends the transaction without marking
                // it successful, which rolls back every row of this call. toString also stores
                // numbers as text.
                inserter.bind(col_one, d.get("scheme_code").toString());
                inserter.bind(col_two, d.get("scheme_name").toString());
                inserter.bind(col_three, d.get("dyear").toString());
                inserter.bind(col_four, d.get("dcode").toString());
                inserter.execute();
            }
            // This is reached only if every row was inserted. An empty array commits an empty
            // transaction and adds nothing.
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran. The inserter is
            // closed even when a row fails.
            db.endTransaction();
            inserter.close();
        }
    }

    //fast insert district table
    public void fastInsertAbbrDistrict(ContentValues[] data) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "district");

        int col_one = inserter.getColumnIndex("district_name");
        int col_two = inserter.getColumnIndex("district_code");

        try {
            db.beginTransaction();
            for (ContentValues d : data) {
                inserter.prepareForInsert();
                // Both district_name and district_code must be present in every item, or the whole
                // batch is rolled back as in fastInsertSchemeCode.
                inserter.bind(col_one, d.get("district_name").toString());
                inserter.bind(col_two, d.get("district_code").toString());
                inserter.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inserter.close();
        }
    }

    /**
     * Bulk insert for observation_type. It follows the same single-transaction pattern as the
     * other fast inserts, with one bound column.
     */
    public void fastInsertObsType(ContentValues[] data) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "observation_type");

        int col_one = inserter.getColumnIndex("type");

        try {
            db.beginTransaction();
            for (ContentValues d : data) {
                inserter.prepareForInsert();
                // The id column is not bound, so AUTOINCREMENT numbers the types in array order.
                // That order is what getType later sorts by.
                inserter.bind(col_one, d.get("type").toString());
                inserter.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inserter.close();
        }
    }

    /**
     * Stores only username and password; user_type and date_status stay null.
     * Each call appends a row, so calling it twice without emptyAccountDetail leaves two accounts.
     */
    public void addUserDetail(UserDetailModel data) {

        // Only username and password are written, so the other columns of the new row stay null.
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        contentValues.put("username", data.username);
        contentValues.put("password", data.password);

        db.insert("user_detail", null, contentValues);
        db.close();
    }
    //</editor-fold>

    //GET LIST DATA

    //GET ALL DISTRICT NAME
    public ArrayList<District_Model> getAllDistrict() {

        // Only district_name is selected, so each item has just district_name set.
        districts.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT district_name FROM district ORDER BY district_name ASC", null);

        // Both the count check and moveToFirst guard an empty table, which returns an empty list.
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    District_Model item = new District_Model();
                    item.district_name = c.getString(c.getColumnIndex("district_name"));
                    districts.add(item);
                }
                while (c.moveToNext());
            }
        }
        c.close();
        db.close();
        return districts;
    }

    //GET DISTRICT CODE BY  DISTRICT NAME
    public String getDistrictCode(String districtName) {

        // Returned unchanged when no row has this district name.
        String district_code = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT district_code FROM district where district_name=?",
                new String[]{String.valueOf(districtName)});
        if(c.getCount() != 0){
            if(c.moveToFirst()){
                // Every matching row overwrites district_code, so when a name appears twice, the
                // code of the last row the cursor returns wins.
                do{

                    district_code = c.getString(c.getColumnIndex("district_code"));
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return  district_code;
    }

    //GET DISTRICT NAME BY DISTRICT CODE
    public ArrayList<District_Model> getDistrictName(String districtCode) {

        // Reuses districts, so the list returned by getAllDistrict is cleared by this call.
        districts.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // Every column is selected, but only district_name is copied into each item.
        Cursor c = db.rawQuery("SELECT * FROM district WHERE district_code=? ORDER BY district_name ASC",
                new String[]{String.valueOf(districtCode)});

        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    District_Model item = new District_Model();
                    item.district_name = c.getString(c.getColumnIndex("district_name"));
                    districts.add(item);
                }
                while (c.moveToNext());
            }
        }
        c.close();
        db.close();
        return districts;
    }

    //GET ALL OBSERVATION TYPE
    public ArrayList<Observation_type_Model> getType(){

        observationTypes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // Sorting by id returns the types in the order they were inserted. After
        // emptyObservationType resets the sequence, ids start again at 1.
        Cursor c = db.rawQuery("SELECT * FROM observation_type ORDER BY id ASC", null);

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Observation_type_Model item = new Observation_type_Model();
                    item.id = c.getInt(c.getColumnIndex("id"));
                    item.type = c.getString(c.getColumnIndex("type"));
                    observationTypes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return observationTypes;
    }

    //GET LIST OF SCHEME CODE
    public ArrayList<Scheme_code_Model> getSchemeCode(){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // DISTINCT collapses repeated scheme codes into one item, and only the scheme_code field
        // is set.
        Cursor c = db.rawQuery("SELECT DISTINCT scheme_code FROM scheme_code ORDER BY scheme_code ASC", null);

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.scheme_code= c.getString(c.getColumnIndex("scheme_code"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET LIST OF SCHEME CODE BY THE DISTRICT CODE (DISTRICT CODE PADDED TO TWO DIGITS)
    public ArrayList<Scheme_code_Model> getSchemeCodeFromDist(String districtCode){

        // dcode holds text, so the district code is padded to two digits to match stored values.
        // For example, "5" becomes "05" and "12" stays "12". The input is expected without a
        // leading zero, because "05" parses to 5 and would become "005".
        String dcode;
        // A value that is not a whole number makes parseInt throw NumberFormatException before any
        // query runs.
        if (Integer.parseInt(districtCode) < 10){
            dcode = "0"+districtCode;
        }else {
            dcode = districtCode;
        }

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // Each item gets id, scheme_code and scheme_name. dyear and dcode are not copied.
        Cursor c = db.rawQuery("SELECT * FROM scheme_code WHERE dcode=?", new String[]{dcode});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.id = c.getInt(c.getColumnIndex("id"));
                    item.scheme_code = c.getString(c.getColumnIndex("scheme_code"));
                    item.scheme_name = c.getString(c.getColumnIndex("scheme_name"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET DISTRICT CODE OF A SCHEME CODE
    public ArrayList<Scheme_code_Model> getDcodeFromSchemeCode(String schemeCode){

        // Only id and dcode are filled in each item.
        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM scheme_code WHERE scheme_code=?",
                new String[]{String.valueOf(schemeCode)});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.id = c.getInt(c.getColumnIndex("id"));
                    item.dcode = c.getString(c.getColumnIndex("dcode"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET SCHEME CODES STARTING WITH THE GIVEN PREFIX
    public ArrayList<Scheme_code_Model> getSchemeCodeHighDist(String dcode){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // The argument is used as a prefix. For example, "12" becomes the pattern "12%" and
        // matches codes such as "1201". Any % or _ inside the argument also acts as a wildcard,
        // and SQLite LIKE ignores ASCII letter case.
        Cursor c = db.rawQuery("SELECT * FROM scheme_code where scheme_code LIKE ?", new String[]{dcode + "%"});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.id = c.getInt(c.getColumnIndex("id"));
                    item.scheme_code = c.getString(c.getColumnIndex("scheme_code"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET SCHEME CODE DETAIL FOR SYNC
    public ArrayList<Scheme_code_Model> getSchemeCodeSync(){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // Copies every column except id: scheme_code, scheme_name, dyear and dcode.
        Cursor c = db.rawQuery("SELECT * FROM scheme_code", null);

        // The id field of each item is left unset, because only the four data columns are read.
        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.scheme_code= c.getString(c.getColumnIndex("scheme_code"));
                    item.scheme_name= c.getString(c.getColumnIndex("scheme_name"));
                    item.dyear= c.getString(c.getColumnIndex("dyear"));
                    item.dcode= c.getString(c.getColumnIndex("dcode"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET LIST OF SCHEME CODE BY SCHEME-NAME
    public ArrayList<Scheme_code_Model> getSchemeCode(String schemeName){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // This overload filters by exact scheme name. DISTINCT means a code stored under that name
        // in several rows appears once.
        Cursor c = db.rawQuery("SELECT DISTINCT scheme_code FROM scheme_code WHERE scheme_name=? ORDER BY scheme_code ASC",
                new String[]{String.valueOf(schemeName)});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.scheme_code= c.getString(c.getColumnIndex("scheme_code"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET LIST OF SCHEME CODE BY SCHEME-NAME AND DYEAR
    public ArrayList<Scheme_code_Model> getSchemeCode(String schemeName, String dyear){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // Both scheme_name and dyear must match exactly, and each distinct code is returned once.
        Cursor c = db.rawQuery("SELECT DISTINCT scheme_code FROM scheme_code WHERE scheme_name=? and dyear=? ORDER BY scheme_code ASC",
                new String[]{String.valueOf(schemeName), String.valueOf(dyear)});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.scheme_code= c.getString(c.getColumnIndex("scheme_code"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET SCHEME-NAME BY SCHEME-CODE
    public ArrayList<Scheme_code_Model> getSchemeName(String schemeCode){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // A code shared by several rows yields one item per row, with names sorted in descending
        // text order.
        Cursor c = db.rawQuery("SELECT scheme_name FROM scheme_code WHERE scheme_code=? ORDER BY scheme_name DESC",
                new String[]{String.valueOf(schemeCode)});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.scheme_name= c.getString(c.getColumnIndex("scheme_name"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET DISTINCT SCHEME-NAME
    public ArrayList<Scheme_code_Model> getSchemeName(){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // Repeated names appear once, and each item has only scheme_name set.
        Cursor c = db.rawQuery("SELECT DISTINCT scheme_name FROM scheme_code ORDER BY scheme_name ASC", null);

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.scheme_name= c.getString(c.getColumnIndex("scheme_name"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET SCHEME-NAME BY "dyear" AND DISTRICT CODE
    public ArrayList<Scheme_code_Model> getSchemeNameFromDyear(String dyear, String dcode){

        schemeCodes.clear();

        SQLiteDatabase db = this.getWritableDatabase();
        // Each item carries id and scheme_name, and a name repeated in several rows is returned
        // once per row. dcode is matched as given, with no padding.
        Cursor c = db.rawQuery("SELECT * FROM scheme_code WHERE dyear=? AND dcode=? ORDER BY scheme_name ASC",
                new String[]{String.valueOf(dyear), String.valueOf(dcode)});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.id = c.getInt(c.getColumnIndex("id"));
                    item.scheme_name = c.getString(c.getColumnIndex("scheme_name"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET DISTINCT DYEAR
    public ArrayList<Scheme_code_Model> getDyear(){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // The order comes from insertion id, newest first, not from comparing the year text.
        Cursor c = db.rawQuery("SELECT DISTINCT dyear FROM scheme_code ORDER BY id DESC", null);

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.dyear= c.getString(c.getColumnIndex("dyear"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET DISTINCT DYEAR BY DISTRICT CODE
    public ArrayList<Scheme_code_Model> getDyearFromDcode(String dcode){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // dyear is text, so the descending sort compares characters. For example, "999" comes
        // before "1000".
        Cursor c = db.rawQuery("SELECT DISTINCT dyear FROM scheme_code WHERE dcode=? ORDER BY dyear DESC",
                new String[]{String.valueOf(dcode)});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    item.dyear= c.getString(c.getColumnIndex("dyear"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET SCHEME CODE BY DYEAR AND DISTRICT CODE
    public ArrayList<Scheme_code_Model> getSchemeCodeFromDyear(String dyear, String dcode){

        schemeCodes.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // Fills id and scheme_code. The dcode argument is used as given, without the
        // padding that getSchemeCodeFromDist applies.
        Cursor c = db.rawQuery("SELECT * FROM scheme_code WHERE dyear=? AND dcode=? ORDER BY scheme_code ASC",
                new String[]{String.valueOf(dyear), String.valueOf(dcode)});

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    Scheme_code_Model item = new Scheme_code_Model();
                    // scheme_name, dyear and dcode stay unset on these items.
                    item.id = c.getInt(c.getColumnIndex("id"));
                    item.scheme_code= c.getString(c.getColumnIndex("scheme_code"));
                    schemeCodes.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return schemeCodes;
    }

    //GET DETAIL OF USER (IN USER_DETAIL TABLE)
    public ArrayList<UserDetailModel> getUserDetail(){

        userDetails.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // Each item gets only username and password, so user_type and date_status are not
        // returned. One item is added per stored row.
        Cursor c = db.rawQuery("SELECT * FROM user_detail ", null);

        if(c.getCount() != 0){
            if (c.moveToFirst()){
                do{
                    UserDetailModel item = new UserDetailModel();
                    item.username = c.getString(c.getColumnIndex("username"));
                    item.password = c.getString(c.getColumnIndex("password"));
                    userDetails.add(item);
                }
                while(c.moveToNext());
            }
        }
        c.close();
        db.close();
        return userDetails;
    }

    //<editor-fold desc="EMPTY TABLES">
    public void emptyAbbrDistrict(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from district");
            // SQLite keeps the last AUTOINCREMENT value in sqlite_sequence. Deleting this table's
            // entry makes the next insert start again at id 1.
            db.execSQL("delete from sqlite_sequence where name='district'");
            db.close();
        } catch (Exception e){
            // A failure is only printed, so the caller gets no signal and the close call above is
            // skipped.
            e.printStackTrace();
        }
    }

    public void emptyObservationType(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from observation_type");
            db.execSQL("delete from sqlite_sequence where name='observation_type'");
            db.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both rows and the id counter are cleared, as in emptyAbbrDistrict, so fastInsertSchemeCode
     * numbers a fresh batch from 1.
     */
    public void emptySchemeCode(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from scheme_code");
            db.execSQL("delete from sqlite_sequence where name='scheme_code'");
            db.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void emptyAccountDetail(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Unlike the other empty methods, the sqlite_sequence entry is kept, so ids of later
            // accounts continue from the highest one used before.
            db.execSQL("delete from user_detail");
            db.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
//</editor-fold>

}
