/*
 * Runs the app's home screen, which covers three jobs: daily attendance (a GPS fix plus a selfie
 * saved into the attendance table), syncing lookup data from the server, and uploading per-site
 * report folders. Attendance and report work share one working database file, which
 * importDBFromSdCard overwrites from a folder copy and exportDB copies back, so the dbName field
 * must name the right folder before either call. Syncing is a chain of AsyncTasks:
 * CheckConnectivityForSync, GetAbbrDistrict, GetSchemeCode, then GetObservationList, which sets
 * flag_synced to 1; each later task reuses the progress dialog the first one created. Uploading
 * runs zipFileAndUpload, CheckConnectivity, GetRegistrationDetail, UploadFile over FTP and then
 * CallApi, which on success renames a report folder with a U_ prefix or marks attendance as
 * uploaded. Setting the account runs CheckConnectivityForAccount and then GetUserDetail, which
 * stores the credentials and clears flag_synced.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in fields shared by the anonymous listeners and the inner AsyncTasks, so
 * a field set in one flow, dbName above all, is what every later import, export, zip or upload
 * step acts on.
 */
public class Home extends CommonActivity {
    UpdateApp updateTask;
    /**
     * latitude, longitude and elevation are filled either by the location listener or from a
     * stored attendance row; dateTime stays empty until a GPS fix supplies a time, and the selfie
     * and save handlers refuse to go on while it is empty.
     */
    String soCode, latitude, longitude, elevation, dateTime = "";
    /**
     * Kept in preferences under the key "imie"; onCreate swaps the stored default for a generated
     * UUID, and doPermissionGrantedStuffs may later overwrite the in-memory value.
     */
    String imei;
    EditText usernameInput, passwordInput,
            latitudeInput, longitudeInput, elevationInput, accuracyInput, dateInput;
    ImageView selfieView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Button attendanceButton;
    String imageFileName;
/**
 * Passed to requestLocationUpdates as the minimum gap between updates: 1 metre of movement and 1 *
 * 1000 = 1000 ms.
 */
private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1, // in Meters
        MINIMUM_TIME_BETWEEN_UPDATES = 1 * 1000;
    LocationManager locationManager;
    /**
     * One listener instance is kept so that removeUpdates in the attendance dialog's dismiss
     * listener unregisters the same object that locationmanager registered.
     */
    LocationListener locationListener = new MyLocationListener();
    /**
     * pDialog is created by CheckConnectivity and CheckConnectivityForAccount and dismissed by
     * whichever task comes next in the chain; pDialog_Ftp belongs to UploadFile and pDialog_update
     * to the update check and download.
     */
    private ProgressDialog pDialog_update, pDialog, pDialog_Ftp;
    private ProgressDialog dialog_call_api;
    /**
     * Created only in CheckConnectivityForSync.onPreExecute; GetAbbrDistrict, GetSchemeCode and
     * GetObservationList call setMessage and dismiss on it, so they must run after that task has
     * started.
     */
    private ProgressDialog dialogue_check;


    /**
     * Only compared in onActivityResult, where a result other than RESULT_OK under this code is
     * logged.
     */
    private static final int MY_REQUEST_CODE = 125;
    File imageFolder;
    /**
     * 0 means no report row has been tapped and 1 means dbName holds a tapped row's folder name;
     * tabForSync and tabForEdit reset it to 0 each time they open.
     */
    int selectedReportIndex;
    int initialDetailId;
    ExternalDatabase externalDb;
    AttendanceModel attendanceModel;
    InternalDatabase internalDb;
    /**
     * Request code for the camera intent; onActivityResult matches it to process the captured
     * selfie.
     */
    int imageRequestCode = 1;
    private static  final  String url_call_api = "http://server.example/service/sync_api";
    private static  final  String url_call_api_attendance = "http://server.example/service/attendance_api";

    private static final String url_getAppVersion = "http://server.example/service/check_version",
            url_getRegistrationInfo = "http://server.example/service/check_user",
            url_getSchemeCode = "http://server.example/service/get_scheme_code",
            url_getDistrict = "http://server.example/service/get_districts",
            url_getObservationType = "http://server.example/service/check_type_sync";

    JSONParser jsonParser = new JSONParser();
    String username, password, statusMessage = "";
    int currentAppVersion;
    boolean zipValid;
    /**
     * locating gates the location listener (1 lets it write the fields, 0 after a photo is taken),
     * uploadingAttendance picks the endpoint CallApi calls, and attendanceUploaded mirrors the
     * att_uploaded preference.
     */
    int checkStarted = 0, locating = 0, uploadingAttendance = 0, attendanceUploaded = 0;
    /**
     * getDataDirectory returns "/data", and new File("/data", this path) joins the two into
     * "/data/data/np.com.softwel.rwssfdb_monitoring/databases/rwssfdb_db.db", the same file
     * exportDB reads through its own copy of the path.
     */
    private static String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.rwssfdb_monitoring/databases/rwssfdb_db.db";
    /**
     * Every permission request in this class uses code 1, including the multi-permission request
     * in onCreate, so onRequestPermissionsResult cannot tell requests apart by code alone.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;


    Uri imageUri;
    /**
     * serverAppVersion comes from the version check and accountAppVersion from the user check;
     * both are compared with BuildConfig.VERSION_CODE.
     */
    int serverAppVersion, accountAppVersion;
    /**
     * attendanceUuid is written to the uuid column with the selfie; attendanceDate is the
     * yyyy/MM/dd part of the last saved attendance, persisted as attendance_date and compared
     * against each GPS fix's date.
     */
    String attendanceUuid, attendanceDate;
    ArrayList<AttendanceModel> attendanceList;

    String dbName;
    /**
     * Reused list that listOfFolders clears and refills on each call, and that tabLoadListViewData
     * then reads.
     */
    List<String> folderNames;
    TextView newSiteText, editSiteText, syncText, uploadText, mapText;
    ListView reportListView, uploadedListView;
    ArrayList<ReportListviewModel> notUploadedReports;
    ArrayList<ReportListviewModel> uploadedReports;
    String selectedReportName;
    TabHost reportTabHost;
    PackageManager packageManager;
    /**
     * Set to 1 only after GetObservationList succeeds and reset to 0 by a successful account
     * change or by accepting an update; New Site and Edit Site refuse to open while it is 0.
     */
    int isSynced;
    int backPressCount;


    /**
     * Field defaults are set here rather than in onCreate; zipResult starts at 0 and is forced to
     * -1 at the start of each zipFileAndUpload call.
     */
    public Home() {
        imageFileName = "";
        attendanceUuid = "";
        attendanceDate = "";
        imageUri = null;
        zipResult = 0;
        folderNames = new ArrayList<>();
        attendanceList = new ArrayList<>();
        isSynced = 0;
        backPressCount = 0;
    }

    /**
     * Receives GPS fixes while the attendance dialog is open and writes them both into the
     * dialog's fields and into the latitude, longitude, elevation and dateTime fields that
     * updateImage later stores.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // A mocked fix is rejected before any field is touched, so only real fixes can reach
            // the attendance row.
            if (!checkMockLocation(context, location)) {
                String lat = Double.toString(location.getLatitude());
                String longi = Double.toString(location.getLongitude());
                double accuracy = location.getAccuracy();
                // US symbols force a dot decimal separator so parseDouble can read the formatted
                // text in any device locale; "##.###" rounds to three decimals, so an accuracy of
                // 12.34567 becomes 12.346 and is shown as "12.346 m".
                DecimalFormat df1 = new DecimalFormat("##.###", new DecimalFormatSymbols(Locale.US));
                accuracy = Double.parseDouble(df1.format(accuracy));
                String accuracyValue = Double.toString(accuracy) + " m";
                double altitude = location.getAltitude();
                String elevationStr;
                // Altitude is rounded to two decimals the same way, so 1345.678 becomes "1345.68";
                // the "##" integer part does not cap how many integer digits are kept.
                DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                altitude = Double.parseDouble(df.format(altitude));
                elevationStr = Double.toString(altitude);
                // Writes happen only while locating is 1, which the location button sets and
                // onActivityResult clears, so fixes arriving after the selfie do not change the
                // values already saved with it.
                if (locating == 1) {
                    latitudeInput.setEnabled(false);
                    longitudeInput.setEnabled(false);
                    elevationInput.setEnabled(false);
                    accuracyInput.setEnabled(false);
                    latitudeInput.setText(lat);
                    latitude = lat;
                    longitudeInput.setText(longi);
                    longitude = longi;
                    elevationInput.setText(elevationStr);
                    elevation = elevationStr;
                    accuracyInput.setText(accuracyValue);
                    // The date and time come from the fix's own timestamp, and only for the GPS
                    // provider; any other provider clears dateTime, which blocks taking a selfie
                    // and saving.
                    if (location.getProvider().equals("gps")) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfOnlyDate = new SimpleDateFormat("yyyy/MM/dd");
                        Date now = new Date(location.getTime());
                        dateTime = sdfDate.format(now);
                        dateInput.setText(dateTime);
                        // When the fix falls on a different day from the last saved attendance,
                        // the selfie is reset to the placeholder with an empty content
                        // description, so the selfie handler opens the camera and Save demands a
                        // new photo.
                        if (!attendanceDate.equals(sdfOnlyDate.format(now))) {
                            selfieView.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_report_image));
                            selfieView.setContentDescription("");
                        }
                    } else {
                        dateTime = "";
                    }
                }
            } else {
                // Showing a toast can throw BadTokenException if the window is gone, so that case
                // is only logged.
                try {
                    Toast.makeText(context, "Fake GPS Location is not allowed", Toast.LENGTH_SHORT).show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("Mock Detected Exception", "Mock location is not allowed!");
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Toast.makeText(Home.this, "Please enable your location--\\n" +
                    "> Go to Settings\\n" +
                    "> Location Services\\n" +
                    "> Enable (Access to my location) and (Use GPS satellites).", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Plain OK-only alert shown when an activity-level connectivity check fails.
     */
    private void connectivityMessage() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
        alertDialog.setTitle("Error!!!");
        alertDialog.setMessage("No Internet Connection!!");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Only a grant arriving under code 1 with exactly one result goes on to read the device id;
     * onCreate's request for several permissions returns several results and is skipped, while
     * single-permission requests from the permissions helpers do pass and rely on
     * doPermissionGrantedStuffs rechecking READ_PHONE_STATE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doPermissionGrantedStuffs();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }


    /**
     * OK-only alert used wherever an action needs a stored username and none is set.
     */
    private void notset() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
        alertDialog.setTitle("Error!!");
        alertDialog.setMessage("Account Not Set");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * OK-only alert for a registration check that returned a code other than 1, 2 or 3.
     */
    private void unregistered() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
        alertDialog.setTitle("Error!!!");
        alertDialog.setMessage("Unregistered Device");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();

    }

    /**
     * OK-only alert for registration code 3.
     */
    private void incorrect() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
        alertDialog.setTitle("Error!!!");
        alertDialog.setMessage("Incorrect Username/Password");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();

    }
    /**
     * On API 18 and later the fix itself reports whether it came from a mock provider; on older
     * devices the system ALLOW_MOCK_LOCATION setting decides, so any value other than "0" marks
     * every fix as mocked.
     */
    public boolean checkMockLocation(Context ctx, Location currentLocation) {
        boolean isMocked = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMocked = currentLocation.isFromMockProvider();
        } else {
            isMocked = !android.provider.Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        }
        return isMocked;
    }

    /**
     * Returns without registering when neither fine nor coarse location is granted, so the
     * location button then does nothing visible; otherwise only the GPS provider is registered.
     */
    public void locationmanager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES,
                MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
    }

    /**
     * Set by zipFileAndUpload: -1 until the current zip attempt succeeds, otherwise the value
     * NewZipManager.zipFile returned, where 1 leads to validation and 0 goes straight to the
     * connectivity check.
     */
    private int zipResult;
    /**
     * Reset to 0 in UploadFile.onPreExecute and set to 1 only by the FTP completed callback;
     * UploadFile.onPostExecute uses it as the sole success signal.
     */
    int ftpCompleted =0;
    /**
     * The activity itself, captured once so listeners and inner tasks can build dialogs and toasts
     * without qualifying this.
     */
    final Context context = this;
    // for ftp library
    private static class FTPUtility {

        /**
         * Sets binary mode, connects and logs in; any exception during these steps is printed and
         * null returned, so the caller must check for null before uploading.
         */
        public static FTPClient connect(String host, String username, String password) {
            FTPClient client = new FTPClient();
            Log.d("FTP", "Connecting to " + host);
            try {
                client.setType(FTPClient.TYPE_BINARY);
                client.connect(host);
                client.login(username, password);
                return client;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lays out the screen, loads the stored account and flags, and wires the five home
        // actions; nothing network-bound starts here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);

        // permitAll lets the UI thread perform network and disk work, which
        // CheckAppUpdate.onPostExecute relies on when it fetches the server version directly on
        // the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        currentAppVersion = BuildConfig.VERSION_CODE;
        // Requests storage, audio, camera, location, network and Wi-Fi permissions together under
        // code 1; because several results come back, onRequestPermissionsResult does not treat
        // this as the phone-state grant.
        requestMissingPermissions(MY_PERMISSIONS_REQUEST_READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // so_code, username, attendance_date, att_uploaded and flag_synced are restored so the
        // click handlers below can gate on them without rereading preferences.
        soCode = prefs.getString("so_code", "");
        username = prefs.getString("username", "");
        attendanceDate = prefs.getString("attendance_date", "");
        attendanceUploaded = prefs.getInt("att_uploaded", 0);
        isSynced = prefs.getInt("flag_synced", 0);
        // The default argument marks that no id has been stored yet; in that case a random
        // upper-case UUID replaces it, and the same default is restored if generation throws,
        // before the value is written back under the same key.
        String storedImei = prefs.getString("imie", "00000000000000");
        imei = storedImei;

        if (storedImei == null || storedImei.equals("00000000000000")) {
            try {
                imei = generateUUID();
            } catch (Exception e) {
                e.printStackTrace();
                imei = "00000000000000";
            }
            prefsEditor = prefs.edit();
            prefsEditor.putString("imie", imei);
            prefsEditor.apply();
        }

        externalDb = new ExternalDatabase(context);
        internalDb = new InternalDatabase(context);

        attendanceButton = findViewById(R.id.btn_attendance);

        // Clears the file, initial detail and observation detail tables in the external database
        // before anything else, then, only for a logged-in user, loads the attendance copy into
        // the working database and opens the attendance dialog.
        attendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                externalDb.emptyFile();
                externalDb.emptyInitialDetail();
                externalDb.emptyObsDet();

                if (!username.equals("")) {

                    // dbName must be "attendance" before importDBFromSdCard; its first two
                    // characters are "at", not "U_", so the import copies attendance/attendance.db
                    // over the working database.
                    dbName = "attendance";
                    importDBFromSdCard();
                    final View attendance_layout = LayoutInflater.from(context).inflate(R.layout.attendance_layout, null);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(attendance_layout);
                    FloatingActionButton fab_location = attendance_layout.findViewById(R.id.fab_location);

                    latitudeInput = attendance_layout.findViewById(R.id.et_latitude);
                    longitudeInput = attendance_layout.findViewById(R.id.et_longitude);
                    elevationInput = attendance_layout.findViewById(R.id.et_elevation);
                    accuracyInput = attendance_layout.findViewById(R.id.et_accuracy);
                    dateInput = attendance_layout.findViewById(R.id.et_date);

                    selfieView = attendance_layout.findViewById(R.id.iv_selfie);

                    Button btn_new_attendance = attendance_layout.findViewById(R.id.btn_new_attendance);
                    // Starts a fresh record: empties the attendance table, takes a new UUID and
                    // blanks the fields and selfie, which is the only way to take a new fix
                    // because the location button refuses while latitude is filled.
                    btn_new_attendance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            externalDb.emptyAttendance();
                            try {
                                attendanceUuid = generateUUID();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            latitudeInput.setText("");
                            longitudeInput.setText("");
                            elevationInput.setText("");
                            accuracyInput.setText("");
                            selfieView.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_report_image));
                            selfieView.setContentDescription("");
                            dateInput.setText("");

                        }
                    });

                    Button ButtonSave = attendance_layout.findViewById(R.id.btn_save);
                    Button ButtonClose = attendance_layout.findViewById(R.id.btn_close);

                    builder.setCancelable(false);

                    // If the user already has a stored row, its first entry restores the fields
                    // and the selfie; otherwise a new UUID is made, the table emptied and
                    // attendanceUploaded reset in memory only, the att_uploaded preference being
                    // left as it was.
                    attendanceList = externalDb.getAttendance("username", username);
                    if (attendanceList.size() > 0) {

                        latitude = String.valueOf(attendanceList.get(0).getLatitude());
                        longitude = String.valueOf(attendanceList.get(0).getLongitude());
                        elevation = String.valueOf(attendanceList.get(0).getElevation());
                        dateTime = attendanceList.get(0).getDate_time();

                        latitudeInput.setText(String.valueOf(attendanceList.get(0).getLatitude()));
                        longitudeInput.setText(String.valueOf(attendanceList.get(0).getLongitude()));
                        elevationInput.setText(String.valueOf(attendanceList.get(0).getElevation()));
                        dateInput.setText(attendanceList.get(0).getDate_time());
                        // setImages sets the content description to "selfie_photo.jpg" when the
                        // stored bytes decode, which is how the selfie and Save handlers know a
                        // photo exists.
                        setImages("selfie_photo.jpg", attendanceList.get(0).getSelfie_photo());
                    } else {
                        try {
                            attendanceUuid = generateUUID();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        externalDb.emptyAttendance();
                        attendanceUploaded = 0;
                    }

                    final AlertDialog alertDialog = builder.create();
                    // Removing updates on dismiss stops GPS work whichever button closes the
                    // dialog.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (locationManager != null) {
                                locationManager.removeUpdates(locationListener);
                            }
                        }
                    });
                    alertDialog.show();
                    fab_location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Locating only starts on an empty latitude field, so a stored or
                            // fresh fix cannot be replaced without pressing New Attendance first.
                            if (latitudeInput.getText().toString().trim().equals("")) {
                                locating = 1;
                                locationmanager();
                            } else {
                                CommonActivity.alertMessage(context, "Please press 'New Attendance' to take another location.");
                            }
                        }
                    });
                    selfieView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The inner check tests dateTime first, so when both the fix and the
                            // date are missing the "Date is empty" message is shown.
                            if (latitudeInput.getText().toString().trim().equals("") || dateTime.equals("")) {
                                if (dateTime.equals("")) {
                                    CommonActivity.alertMessage(context, "Date is empty");

                                } else {
                                    CommonActivity.alertMessage(context, "Please wait for your GPS location to be fixed.");
                                }
                            } else {
                                // Copies the displayed values into the fields before the camera
                                // opens, because updateImage stores these fields alongside the
                                // photo.
                                latitude = latitudeInput.getText().toString().trim();
                                longitude = longitudeInput.getText().toString().trim();
                                elevation = elevationInput.getText().toString().trim();
                                dateTime = dateInput.getText().toString().trim();

                                // An empty content description means no photo yet, so the camera
                                // opens; otherwise the stored photo is shown with a Delete option.
                                if (selfieView.getContentDescription().toString().equals("")) {
                                    open("selfie_photo");
                                } else {
                                    showImage("selfie_photo");
                                }
                            }
                        }
                    });
                    ButtonSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks run in the order location, date, selfie, and only the first
                            // failing one is reported.
                            if (latitudeInput.getText().toString().trim().equals("") || selfieView.getContentDescription().equals("") || dateTime.equals("")) {
                                if (latitudeInput.getText().toString().trim().equals("")) {
                                    CommonActivity.alertMessage(context, "GPS location cannot be empty");
                                } else if (dateTime.equals("")) {
                                    CommonActivity.alertMessage(context, "Date cannot be empty");
                                } else {
                                    CommonActivity.alertMessage(context, "Please take your photo (selfie)");
                                }
                            } else {
                                ContentValues attendanceCV = new ContentValues();
                                attendanceCV.put("username", username);
                                attendanceCV.put("latitude", latitude);
                                attendanceCV.put("longitude", longitude);
                                attendanceCV.put("elevation", elevation);
                                attendanceCV.put("date_time", dateTime);
                                // The attendance row is updated by username; only when that
                                // succeeds is the date part saved and the working database copied
                                // to the attendance folder, yet the dialog is dismissed either
                                // way.
                                if (externalDb.updateTable(attendanceCV, "attendance", "username", username)) {

                                    dbName = "attendance";
                                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    prefsEditor = prefs.edit();
                                    // dateTime has the form yyyy/MM/dd HH:mm:ss, so splitting on
                                    // the space keeps the yyyy/MM/dd part that the location
                                    // listener compares against later fixes.
                                    attendanceDate = dateTime.split(" ")[0];
                                    prefsEditor.putString("attendance_date", attendanceDate);
                                    prefsEditor.apply();
                                    exportDB();
                                }
                                alertDialog.dismiss();
                            }
                        }
                    });

                    ButtonClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });


                } else {
                    CommonActivity.alertMessage(context, "Please login for attendance");
                }
            }
        });


        newSiteText = findViewById(R.id.txtNewSite);
        newSiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // New sites need both a stored username and a completed sync; an empty dbname
                // extra is passed to Initial_details.
                if (!username.equals("")) {
                    if (isSynced == 1) {
                        Intent intent = new Intent(Home.this, Initial_details.class);

                        intent.putExtra("dbname", "");
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                        alertDialog.setTitle("Warning!!!");
                        alertDialog.setMessage("You have not Synced from server.");
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    notset();
                }
            }
        });

        editSiteText = findViewById(R.id.txtEditSite);
        editSiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rereads the username from preferences, since the account dialog may have removed
                // it since onCreate.
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                username = prefs.getString("username", "");

                if (!username.equals("")) {
                    if (isSynced == 1) {
                        tabForEdit();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                        alertDialog.setTitle("Warning!!!");
                        alertDialog.setMessage("You have not Synced from server.");
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    notset();
                }
            }
        });

        uploadText = findViewById(R.id.txtUpload);
        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading also requires a stored username; tabForSync lists the report folders
                // to choose from.
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                username = prefs.getString("username", "");

                if (!username.equals("")) {
                    tabForSync();
                } else {
                    notset();
                }
            }
        });

        syncText = findViewById(R.id.txtSync);
        syncText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                alertDialog.setTitle("Alert!");
                alertDialog.setMessage("Are you sure you want to Sync?? It may take some time.");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // A new ExternalDatabase is opened before syncing starts; the chain then
                        // begins with the connectivity probe.
                        if (!username.equals("")) {
                            externalDb = new ExternalDatabase(getApplicationContext());
                            new CheckConnectivityForSync().execute();
                        } else {
                            notset();
                        }
                    }
                });


                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        mapText = findViewById(R.id.txtMap);
        mapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the map screen with no login or sync check.
                Intent intent = new Intent(Home.this, Google_Map.class);
                startActivity(intent);
            }
        });


    }


    /**
     * Handles three menu actions: setting the account, checking for an app update and uploading
     * the attendance record.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_set) {
            // The account dialog is prefilled with the stored username and password.
            final View setUserDetail = LayoutInflater.from(context).inflate(R.layout.user_detail, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(setUserDetail);
            usernameInput = setUserDetail.findViewById(R.id.username);
            passwordInput = setUserDetail.findViewById(R.id.password);

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String savedUsername = prefs.getString("username", "");
            String savedPassword = prefs.getString("password", "");
            usernameInput.setText(savedUsername);
            passwordInput.setText(savedPassword);

            builder.setCancelable(false)
                    .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The stored username and password are removed with commit before the
                            // input is checked, so pressing Set with an empty field leaves the
                            // account unset.
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            prefsEditor = prefs.edit();
                            prefsEditor.remove("username");
                            prefsEditor.remove("password");
                            prefsEditor.commit();

                            String usernameStr, passwordStr;
                            usernameStr = usernameInput.getText().toString().trim();
                            passwordStr = passwordInput.getText().toString().trim();

                            if (!usernameStr.equals("") && !passwordStr.equals("")) {
                                username = usernameStr;
                                password = passwordStr;
                                // The new credentials are held only in fields here; GetUserDetail
                                // writes them to preferences only when the server returns success
                                // code 1.
                                new CheckConnectivityForAccount().execute();
                            } else {
                                Toast.makeText(Home.this, "Username or Password is Empty", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;

        }

        if (id == R.id.action_update) {
            new CheckAppUpdate().execute();
        }
        if (id == R.id.action_upload_attendance) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Alert!!");
            alertDialog.setMessage("Are you sure you want to upload?");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dbName "attendance" makes CallApi mark att_uploaded on success instead of
                    // renaming a folder, and uploadingAttendance 1 makes it call the attendance
                    // endpoint.
                    dbName = "attendance";
                    uploadingAttendance = 1;
                    zipFileAndUpload(getFileFolder("attendance").toString());
                }
            });
            alertDialog.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Queues a download of the given URL into the public Downloads folder as rwssfdb.apk through
     * DownloadManager, not allowing roaming.
     */
    public  void downloadFile(String url){
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(false);
        request.setTitle("Demo");
        request.setDescription("Test desc.");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "rwssfdb.apk");
        dm.enqueue(request);
    }

    /**
     * First task of the sync chain: shows the shared sync dialog and probes the internet before
     * any data is fetched.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckConnectivityForSync extends AsyncTask<String, String, Boolean> {

        private void connectivityMessage() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
            alertDialog.setTitle("Error!!!");
            alertDialog.setMessage("No Internet Connection!!");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogue_check = new ProgressDialog(Home.this);
            dialogue_check.setMessage("Synchronizing Data.....");
            dialogue_check.setIndeterminate(false);
            dialogue_check.setCancelable(false);
            dialogue_check.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni != null) {
                    if (ni.isConnected()) {
                        try {
                            URL url = new URL(
                                    "http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            // A timeout of 0 means no connect timeout, so on a network that hangs
                            // this background call waits until the socket itself gives up.
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return new Boolean(true);
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return new Boolean(true);
                        }
                    }
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni != null) {
                    if (ni.isConnected()) {
                        try {
                            URL url = new URL(
                                    "http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return new Boolean(true);
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return new Boolean(true);
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the dialog is left open for GetAbbrDistrict, which updates its message;
            // only on failure is it dismissed here.
            if (result == true) {
                checkStarted = 1;
                new GetAbbrDistrict().execute();
            } else {
                dialogue_check.dismiss();
                connectivityMessage();
            }
        }
    }

    /**
     * Returns a random version 4 UUID in upper case, 36 characters with hyphens; used for the
     * device id and for each attendance record.
     */
    public String generateUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Lists only the directories directly under the root folder, inserting each at index 0 so the
     * result is the reverse of listFiles order; a missing or unreadable folder makes listFiles
     * return null and the list stays empty.
     */
    private List<String> listOfFolders() {
            String path = getFileFolder("").toString();
            File dir = new File(path);
            folderNames.clear();

            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });

            if (files != null && files.length > 0) {
                for (File inFile : files) {
                    String fileName = inFile.getName();
                    folderNames.add(0, fileName);
                }
            }

        return folderNames;
    }

    /**
     * Expects a millisecond epoch value as text; it is formatted as HH:mm:ss in the device's
     * default time zone, and non-digit text throws NumberFormatException.
     */
    public String getTimeFromTimestamp(String timeStamp) {
        long timestamp = Long.parseLong(timeStamp);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return df.format(new Date(timestamp));
    }

    /**
     * Same parsing as getTimeFromTimestamp but formatted as dd/MM/yyyy; the adapters use it to
     * show the date part of a report folder's trailing timestamp.
     */
    public String getDateTimeFromTimestamp(String timeStamp) {
        long timestamp = Long.parseLong(timeStamp);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(new Date(timestamp));
    }

    /**
     * Same probe as the sync check, but for the account dialog; on success it starts GetUserDetail
     * and leaves pDialog open for it to dismiss.
     */
    class CheckConnectivityForAccount extends AsyncTask<String, String, Boolean> {

        private void connectivityMessage() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
            alertDialog.setTitle("Error!!!");
            alertDialog.setMessage("No Internet Connection!!");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Home.this);
            pDialog.setMessage("Checking User.....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni != null) {
                    if (ni.isConnected()) {
                        try {
                            URL url = new URL(
                                    "http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return Boolean.TRUE;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return Boolean.TRUE;
                        }
                    }
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni != null) {
                    if (ni.isConnected()) {
                        try {
                            URL url = new URL(
                                    "http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return Boolean.TRUE;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return Boolean.TRUE;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // checkStarted is set on success before the user check begins.
            if (result == true) {
                checkStarted = 1;
                new GetUserDetail().execute();
            } else {
                pDialog.dismiss();
                connectivityMessage();
            }


        }
    }

    /**
     * Connectivity probe that starts the upload chain; it shows pDialog with its own message and
     * dismisses it on either result.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckConnectivity extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Home.this);
            pDialog.setMessage("Checking your internet connection....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni != null) {
                    if (ni.isConnected()) {
                        try {
                            URL url = new URL(
                                    "http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return new Boolean(true);
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return new Boolean(true);
                        }
                    }
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni != null) {
                    if (ni.isConnected()) {
                        try {
                            URL url = new URL(
                                    "http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return new Boolean(true);
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return new Boolean(true);
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == true) {
                pDialog.dismiss();
                checkStarted = 1;
                // The credentials sent for registration are reread from preferences, so the stored
                // account, not any unsaved dialog input, is what authorises the upload.
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                username = prefs.getString("username", "");
                password = prefs.getString("password", "");
                new GetRegistrationDetail().execute();
            } else {
                pDialog.dismiss();
                connectivityMessage();
            }
        }
    }

    /**
     * Verifies the account entered in the settings dialog against the registration service and
     * stores it only if the server accepts it.
     */
    class GetUserDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The username is sent under the "email" key that the registration service reads.
            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));

            final JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo,
                    "POST", params);
            // The response is handled in a Runnable posted to the UI thread so it can touch
            // preferences and dialogs; a null response makes json.toString throw, which lands in
            // the catch and shows the no-response alert.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Log.d("Single Record Details", json.toString());
                        int success = json.getInt("success");
                        // app_version is read before the success code, so a response without it
                        // goes to the catch whatever its code.
                        accountAppVersion = json.getInt("app_version");

                        // Code 1 stores username, password and so_code and resets flag_synced to
                        // 0, forcing a fresh sync before sites can be created or edited; codes 2
                        // and 3 and any other value remove the stored credentials and show their
                        // own message.
                        if (success == 1) {
                            soCode = json.getString("so_code");
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("username", username);
                            prefsEditor.putString("password", password);
                            prefsEditor.putString("so_code", soCode);
                            // The key is removed and committed first, then written again as 0 in a
                            // second batch, so the stored flag ends at 0 whether or not it
                            // existed.
                            prefsEditor.remove("flag_synced");
                            prefsEditor.commit();

                            prefsEditor.putInt("flag_synced", 0);
                            prefsEditor.apply();

                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "User Details set successfully", Toast.LENGTH_LONG).show();
                        } else if (success == 2) {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            prefsEditor = prefs.edit();
                            prefsEditor.remove("username");
                            prefsEditor.remove("password");
                            prefsEditor.commit();
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();
                        } else if (success == 3) {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            prefsEditor = prefs.edit();
                            prefsEditor.remove("username");
                            prefsEditor.remove("password");
                            prefsEditor.commit();
                            pDialog.dismiss();
                            incorrect();
                        } else {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            prefsEditor = prefs.edit();
                            prefsEditor.remove("username");
                            prefsEditor.remove("password");
                            prefsEditor.commit();
                            pDialog.dismiss();
                            unregistered();
                        }
                    } catch (Exception e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                        CommonActivity.alertMessage(context, "No Response from server");
                    }
                }
            });
            return null;
        }

        @Override
        protected void

        onPostExecute(String file_url) {
            // Only a warning: the account stays set even when the installed version code is lower
            // than the one the server reported.
            if (currentAppVersion < accountAppVersion) {
                AlertDialog.Builder alertdialogue = new AlertDialog.Builder(Home.this);
                alertdialogue.setTitle("Alert!!!");
                alertdialogue.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                alertdialogue.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertdialogue.show();
            }
        }

    }

    /**
     * First press only shows a toast and arms the counter; the next press, however much later,
     * sends the task to the background instead of finishing the activity and disarms it.
     */
    @Override
    public void onBackPressed() {

        if (backPressCount == 0) {
            Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
            backPressCount = 1;
        } else if (backPressCount == 1) {
            moveTaskToBack(true);
            backPressCount = 0;
        }
    }

    /**
     * Copies the working database into the folder named by dbName as dbName + ".db", creating the
     * folder with mkdir, which makes only one level so its parent must already exist.
     */
    private void exportDB() {
        File folder = getFileFolder(dbName);
        if (!folder.exists()) {
            folder.mkdir();
        }

        File sd = Environment.getDataDirectory();
        String dbFileName = dbName + ".db";
        // With the data directory "/data" as parent this resolves to the same file as
        // CURRENT_DB_PATH, so export reads exactly what importDBFromSdCard overwrites.
        String backupDBPath = "/data/np.com.softwel.rwssfdb_monitoring/databases/rwssfdb_db.db";
        File currentDB = new File(sd, backupDBPath);
        File backupDB = new File(folder, dbFileName);

        // Both channels are closed by try-with-resources; a failed copy is only printed, so
        // callers get no signal and the folder copy may be missing or partial.
        try (FileChannel src = new FileInputStream(currentDB).getChannel();
             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the working database with the copy kept in dbName's folder; it returns false when
     * external storage is not writable or when anything throws, including a dbName shorter than
     * two characters, which makes substring fail.
     */
    public boolean importDBFromSdCard() {
        boolean imported = false;
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                // Uploaded folders start with "U_"; for "U_abc" it uses U_abc/U_abc.db when that
                // exists and otherwise U_abc/abc.db, because renameFolder renames the folder
                // before the file and the second rename can fail on its own.
                if (dbName.substring(0, 2).equals("U_")) {
                    // uploaded folders may still hold the database under its old name
                    String dbFileName = getFile(dbName, dbName + ".db").exists() ? dbName + ".db" : dbName.substring(2) + ".db";
                    File currentDB = new File(data, CURRENT_DB_PATH);
                    File backupDB = getFile(dbName, dbFileName);
                    try (FileChannel src = new FileInputStream(backupDB).getChannel();
                         FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                } else {
                    String dbFileName = dbName + ".db";
                    File currentDB = new File(data, CURRENT_DB_PATH);
                    File backupDB = getFile(dbName, dbFileName);
                    try (FileChannel src = new FileInputStream(backupDB).getChannel();
                         FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
                imported = true;
            }
        } catch (Exception e) {
        }
        return imported;
    }

    /**
     * Marks a report as uploaded by renaming folder abc to U_abc and then abc.db inside it to
     * U_abc.db; names starting with any "U" and the attendance folder are left alone.
     */
    private boolean renameFolder() {
        boolean isUploaded = dbName.startsWith("U");
        boolean renamed = false;
        if (!isUploaded && !dbName.equals("attendance")) {
            File folder = getFileFolder(dbName);
            File uploadedFolder = getFileFolder("U_" + dbName);
            if (folder.exists()) {
                // The file rename is attempted only when the folder rename succeeded, and the
                // returned value is the result of the file rename in that case.
                renamed = folder.renameTo(uploadedFolder);
            }
            if (renamed) {
                File dbFile = getFile("U_" + dbName + "/", dbName + ".db");
                File uploadedDbFile = getFile("U_" + dbName, "U_" + dbName + ".db");
                if (uploadedFolder.exists()) {
                    renamed = dbFile.renameTo(uploadedDbFile);
                }
            }
        }
        return renamed;
    }


    /**
     * Clears the selfie by writing an empty string into the user's attendance row; the view is
     * reset to the placeholder only when that update succeeds.
     */
    private void deleteImage(String fileName) {
        ContentValues attendanceValues = new ContentValues();

        switch (fileName) {
            case "selfie_photo":
                attendanceValues.put("selfie_photo", "");
                break;
        }

        boolean update = externalDb.updateTable(attendanceValues, "attendance", "username", username);
        if (update) {
            switch (fileName) {

                case "selfie_photo":
                    selfieView.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_report_image));
                    selfieView.setContentDescription("");
            }
        }

    }

    /**
     * Shows the stored selfie full size with Cancel and Delete buttons; it reads the first element
     * of attendanceList, so that list must hold the user's row before this is called.
     */
    private void showImage(final String fileName) {
        View imageLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_full_image, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(imageLayout);
        ImageView viewImage = imageLayout.findViewById(R.id.iv_view_image);

        byte[] temp;
        switch (fileName) {
            case "selfie_photo":
                temp = attendanceList.get(0).getSelfie_photo();
                break;
            default:
                // Any other name falls back to the placeholder icon, recompressed to JPEG at
                // quality 40 so both branches yield bytes for the same decode step.
                Drawable img = getResources().getDrawable(android.R.drawable.ic_menu_report_image);
                Bitmap bitImg = ((BitmapDrawable) img).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitImg.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                temp = stream.toByteArray();
                break;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap theImage = BitmapFactory.decodeByteArray(temp, 0, temp.length);
        // Bytes that do not decode leave the dialog's image empty rather than failing.
        if (theImage != null) {
            Bitmap decodedUnitPhoto = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            Drawable d = new BitmapDrawable(getResources(), decodedUnitPhoto);
            Log.i("TakeImage",
                    "SizeInImageVideo: " + theImage.getByteCount());
            viewImage.setImageDrawable(d);
        }

        dialog.setCancelable(true);
        dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Delete clears the photo in the database and view; the toast is shown whether or not the
        // update succeeded.
        dialog.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteImage(fileName);
                Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * On Android O and later, if the app may not yet request package installs, opens the
     * unknown-sources settings page for this package under request code 2, which onActivityResult
     * handles.
     */
    public void doInstallAppProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            packageManager = getPackageManager();
            boolean haveInstallPermission = packageManager.canRequestPackageInstalls();
            if (!haveInstallPermission) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                startActivityForResult(intent, 2);
            }
        }
    }

    // Saves the captured image and the current location to the attendance table
    public void updateImage(String imageName, byte[] imageBytes) {
        // Only "selfie_photo.jpg" fills the values; any other name leaves them empty, which then
        // reaches the insert or update unchanged.
        attendanceModel = new AttendanceModel();
        ContentValues update_attendance_content_value = new ContentValues();

        switch (imageName) {
            case "selfie_photo.jpg":
                attendanceModel.setSelfie_photo(imageBytes);
                update_attendance_content_value.put("selfie_photo", attendanceModel.getSelfie_photo());
                update_attendance_content_value.put("latitude", latitude);
                update_attendance_content_value.put("longitude", longitude);
                update_attendance_content_value.put("elevation", elevation);
                update_attendance_content_value.put("date_time", dateTime);
                update_attendance_content_value.put("uuid", attendanceUuid);
                break;

        }
        // getRowCount counts the whole attendance table, so the first photo inserts a row carrying
        // the username and later photos update the user's row; the database copy is then exported
        // to the attendance folder.
        int rowCount = externalDb.getRowCount("attendance");

        if (rowCount == 0) {
            update_attendance_content_value.put("username", username);
            externalDb.insertTable(update_attendance_content_value, "attendance");
        } else {
            externalDb.updateTable(update_attendance_content_value, "attendance", "username", username);
        }
        dbName = "attendance";
        exportDB();
    }

    /**
     * Handles the camera result, the install-permission screen and the update flow, and for any
     * other outcome removes the temporary photo file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == imageRequestCode) {

            try {
                // Setting locating to 0 stops the listener from changing the coordinates that are
                // about to be saved with the photo.
                locating = 0;
                Bitmap bitmap = android.provider.MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), imageUri);
                if (bitmap != null) {
                    // Resize image
                    bitmap = scalePhoto(bitmap);
                    // Set and get image orientation
                    File file = getFile("", imageFileName);
                    bitmap = setImageOrientation(file, bitmap);
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.flush();
                        out.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        bitmap.recycle();
                    }
                    FileInputStream fis = new FileInputStream(file);
                    // The buffer is sized from the file channel's length so one read takes the
                    // whole recompressed file.
                    byte[] imagesBytes = new byte[(int) fis.getChannel().size()];
                    fis.read(imagesBytes);
                    fis.close();
                    // The bytes are saved into the attendance row first; the temporary file is
                    // then deleted and the photo shown from the bytes.
                    updateImage(imageFileName, imagesBytes);
                    if (file.exists()) {
                        file.delete();
                    }
                    setImages(imageFileName, imagesBytes);
                    // Reloads the user's attendance for the date part of dateTime so showImage
                    // reads the row that now holds the new photo.
                    attendanceList = externalDb.getAttendance("username", username, dateTime.split(" ")[0]);
                    Toast.makeText(context, "Image saved", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e1) {
                // A missing file only clears imageFileName; other I/O failures also delete any
                // partial file, clearing the name only if that delete succeeds.
                imageFileName = "";
                e1.printStackTrace();
            } catch (IOException e1) {
                File file = getFile("", imageFileName);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted == true) {
                        imageFileName = "";
                    }
                }

                e1.printStackTrace();
            }
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                packageManager.canRequestPackageInstalls();
            }
        } else if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.d("REQUEST TAG", "Update flow failed! Result code: " + resultCode);
            }
        } else {
            if (requestCode == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Toast.makeText(context, "Auto update feature will not work", Toast.LENGTH_LONG).show();
                }
            }
            File file = getFile("", imageFileName);
            if (file.exists()) {
                file.delete();
            }
            imageFileName = "";
        }
    }


    /**
     * Launches the camera to write into imageSetterId + ".jpg" in the root folder, creating that
     * folder first if needed.
     */
    public void open(String imageSetterId) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageFolder = getFileFolder("");
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        imageFileName = imageSetterId + ".jpg";
        File file = getFile("", imageFileName);

        // Up to Lollipop a plain file URI is passed; later versions get a FileProvider URI under
        // the package name + ".provider" authority with read and write grants, so the camera app
        // can write the file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            imageUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // If no app can handle the capture intent, nothing starts and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, imageRequestCode);
        }
    }

    /**
     * Shows decoded image bytes in the selfie view; an empty name, null bytes or bytes that fail
     * to decode leave the view as it was.
     */
    public void setImages(String fileName, byte[] image) {
        if (!fileName.equals("")) {
            if (image != null) {
                Bitmap image_bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                if (image_bmp != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    image_bmp.compress(Bitmap.CompressFormat.JPEG, 0, out);
                    Drawable d = new BitmapDrawable(getResources(), image_bmp);

                    switch (fileName) {
                        case "selfie_photo.jpg":
                            selfieView.setImageDrawable(d);
                            // The content description doubles as the "photo present" marker tested
                            // by the selfie and Save handlers.
                            selfieView.setContentDescription(fileName);
                            break;

                    }
                }
            }
        }
    }

    /**
     * Builds the upload dialog: two tabs listing not-uploaded and uploaded report folders, where
     * tapping a row selects that folder and Sync asks for confirmation before starting the upload.
     */
    public void tabForSync() {
        LayoutInflater inflater = LayoutInflater.from(Home.this.context);
        // TabHost.setup needs a LocalActivityManager when the tab host sits in an inflated view
        // rather than a TabActivity.
        LocalActivityManager lam = new LocalActivityManager(Home.this, true);
        View view1 = inflater.inflate(R.layout.tab_layout_for_sync, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(Home.this.context);

        dialog.setView(view1);
        reportListView = view1.findViewById(R.id.tab_report_listview);
        uploadedListView = view1.findViewById(R.id.u_tab_report_listview);

        tabLoadListViewData();

        NotUploadedListAdapter notUploadedAdapter = new NotUploadedListAdapter(Home.this, notUploadedReports);
        reportListView.setAdapter(notUploadedAdapter);

        UploadedListAdapter uploadedAdapter = new UploadedListAdapter(Home.this, uploadedReports);
        uploadedListView.setAdapter(uploadedAdapter);

        selectedReportIndex = 0;

        reportTabHost = view1.findViewById(R.id.report_tabhost);
        reportTabHost.setup(lam);



        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                TextView textView = view.findViewById(R.id.report_name);
                TextView backup_report_name = view.findViewById(R.id.backup_report_name);

                selectedReportName = textView.getText().toString();

                // The hidden backup_report_name view holds the full folder name, including any U_
                // prefix and the timestamp, and that full name is what becomes dbName.
                dbName = backup_report_name.getText().toString();
                selectedReportIndex = 1;


            }
        });

        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                TextView textView = view.findViewById(R.id.report_name);
                TextView backup_report_name = view.findViewById(R.id.backup_report_name);

                selectedReportName = textView.getText().toString();
                dbName = backup_report_name.getText().toString();
                selectedReportIndex = 1;
            }
        });


        TabHost.TabSpec tabSpec1 = reportTabHost.newTabSpec("Not Uploaded");
        tabSpec1.setContent(R.id.tab_report_listview);
        tabSpec1.setIndicator("Not Uploaded");
        reportTabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = reportTabHost.newTabSpec("Uploaded");
        tabSpec2.setContent(R.id.u_tab_report_listview);
        tabSpec2.setIndicator("Uploaded");
        reportTabHost.addTab(tabSpec2);


        dialog.setCancelable(false)
                .setPositiveButton("Sync", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                        alertDialog.setTitle("Alert!");
                        alertDialog.setMessage("Are you sure you want to Upload?");
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (selectedReportIndex == 0) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                                    alertDialog.setTitle("Warning!!!");
                                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                    alertDialog.setMessage("No report selected. Please select a report.");
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alertDialog.show();

                                } else if (selectedReportIndex == 1) {
                                    // The selected report's database is loaded into the working
                                    // file first; if that fails the upload stops here with a
                                    // message.
                                    if (!importDBFromSdCard()) {
                                        CommonActivity.alertMessage(context, "Could not open the selected report. Please try again.");
                                        return;
                                    }
                                    externalDb = new ExternalDatabase(getApplicationContext());
                                    // The username is written as the email of the first
                                    // initial-detail row; with no rows, initialDetailId keeps its
                                    // previous value, which is 0 until some row has been read.
                                    ArrayList<Initial_details_Model> initial_details_arrayList = externalDb.getInitialDetail_id();
                                    if(initial_details_arrayList.size() > 0){
                                        initialDetailId = initial_details_arrayList.get(0).getId();
                                    }
                                    Initial_details_Model initial_details_model = new Initial_details_Model();
                                    initial_details_model.email = username;
                                    initial_details_model.id = initialDetailId;
                                    externalDb.updateEmail(initial_details_model);

                                    // The edited database is copied back into the report folder
                                    // before zipping so the archive carries the email change.
                                    exportDB();
                                    uploadingAttendance = 0;
                                    zipFileAndUpload(getFileFolder(dbName).toString());
                                }


                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();


                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Same two-tab report picker as tabForSync, but Edit loads the selected folder's database and
     * opens Initial_details with that folder name.
     */
    public void tabForEdit() {
        LayoutInflater inflater = LayoutInflater.from(Home.this.context);
        LocalActivityManager lam = new LocalActivityManager(Home.this, true);
        View view1 = inflater.inflate(R.layout.tab_layout_for_sync, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(Home.this.context);


        dialog.setView(view1);

        reportListView = view1.findViewById(R.id.tab_report_listview);
        uploadedListView = view1.findViewById(R.id.u_tab_report_listview);


        tabLoadListViewData();

        NotUploadedListAdapter notUploadedAdapter = new NotUploadedListAdapter(Home.this, notUploadedReports);
        reportListView.setAdapter(notUploadedAdapter);

        UploadedListAdapter uploadedAdapter = new UploadedListAdapter(Home.this, uploadedReports);
        uploadedListView.setAdapter(uploadedAdapter);

        selectedReportIndex = 0;

        reportTabHost = view1.findViewById(R.id.report_tabhost);
        reportTabHost.setup(lam);


        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                TextView textView = view.findViewById(R.id.report_name);
                TextView backup_report_name = view.findViewById(R.id.backup_report_name);

                selectedReportName = textView.getText().toString();
                dbName = backup_report_name.getText().toString();
                selectedReportIndex = 1;


            }
        });

        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                TextView textView = view.findViewById(R.id.report_name);
                TextView backup_report_name = view.findViewById(R.id.backup_report_name);

                selectedReportName = textView.getText().toString();
                dbName = backup_report_name.getText().toString();
                selectedReportIndex = 1;
            }
        });


        TabHost.TabSpec tabSpec1 = reportTabHost.newTabSpec("Not Uploaded");
        tabSpec1.setContent(R.id.tab_report_listview);
        tabSpec1.setIndicator("Not Uploaded");
        reportTabHost.addTab(tabSpec1);


        TabHost.TabSpec tabSpec2 = reportTabHost.newTabSpec("Uploaded");
        tabSpec2.setContent(R.id.u_tab_report_listview);
        tabSpec2.setIndicator("Uploaded");
        reportTabHost.addTab(tabSpec2);


        dialog.setCancelable(false)
                .setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (selectedReportIndex == 0) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                            alertDialog.setTitle("Warning!!!!");
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.setMessage("No report selected. Please select a report.");
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();

                        } else if (selectedReportIndex == 1) {
                            // Initial_details is started only after the working database holds the
                            // selected report.
                            if (!importDBFromSdCard()) {
                                CommonActivity.alertMessage(context, "Could not open the selected report. Please try again.");
                                return;
                            }

                            Intent intent = new Intent(Home.this, Initial_details.class);
                            intent.putExtra("dbname", dbName);
                            startActivity(intent);
                        }


                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Rebuilds both report lists from the folder names: only names longer than 20 characters
     * count, those starting with "U_" go to the uploaded list and all others to the not-uploaded
     * list.
     */
    public void tabLoadListViewData() {
        notUploadedReports = new ArrayList<>();
        uploadedReports = new ArrayList<>();


        notUploadedReports.clear();
        uploadedReports.clear();

        externalDb = new ExternalDatabase(getApplicationContext());
        listOfFolders();

        if (folderNames != null) {
            for(int j = 0; j < folderNames.size(); j++){
                String reportName = folderNames.get(j);
                int size = reportName.length();

                // The length filter keeps short folders such as "attendance" (10 characters) out
                // of the lists; "SCHEME01_" followed by a 13-digit millisecond value is 22
                // characters and is listed.
                if (size > 20) {
                    ReportListviewModel reportListviewModel = new ReportListviewModel();
                    reportListviewModel.setReport_name(reportName);
                    String prefix = reportName.substring(0, 2);

                    if (prefix.equals("U_")) {
                        uploadedReports.add(reportListviewModel);
                    }

                    if (!prefix.equals("U_")) {
                        notUploadedReports.add(reportListviewModel);
                    }
                }
            }

        }


    }

    /**
     * Adapter for the Not Uploaded tab; each row shows the folder's name part, date and time while
     * keeping the full folder name in a hidden view.
     */
    public class NotUploadedListAdapter extends BaseAdapter {
        private ArrayList<ReportListviewModel> reports = new ArrayList<>();
        private LayoutInflater layoutInflater;
        String reportName;

        public NotUploadedListAdapter(Context context, ArrayList<ReportListviewModel> reports) {

            this.reports = reports;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        /**
         * getItem returns the position, not the model; the click handlers read the row's text
         * views instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: new rows are inflated and tagged with their holder,
            // recycled rows reuse it.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();


                holder.reportNameView = convertView.findViewById(R.id.report_name);
                holder.updateStatusView = convertView.findViewById(R.id.update_status);
                holder.updateTimeView = convertView.findViewById(R.id.update_time);
                holder.backupReportNameView = convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

                reportName = reports.get(position).getReport_name();
                // The last 13 characters must be a millisecond timestamp, so a name ending in
                // anything else throws when parsed.
                String timeStamp = reportName.substring(reportName.length()-13);
                String d = getDateTimeFromTimestamp(timeStamp);
                String t = getTimeFromTimestamp(timeStamp);

                // The visible name is everything before the first underscore; a name with no
                // underscore makes indexOf return -1 and substring(0, -1) throw.
                int delimiterIndex = reportName.indexOf("_");

                holder.backupReportNameView.setText(reportName);
                holder.reportNameView.setText(reportName.substring(0, delimiterIndex));
                holder.updateStatusView.setText(d);
                holder.updateTimeView.setText(t);

                // Each row drawn writes uploaded = 0 to preferences, so the value reflects
                // whichever adapter drew a row last.
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefsEditor = prefs.edit();
                prefsEditor.remove("uploaded");
                prefsEditor.commit();

                prefsEditor.putInt("uploaded", 0);
                prefsEditor.apply();




            return convertView;
        }

        class ViewHolder {

            TextView reportNameView;
            TextView updateStatusView;
            TextView updateTimeView;
            TextView backupReportNameView;

        }

    }

    /**
     * Adapter for the Uploaded tab; it differs from the other adapter in stripping the U_ prefix
     * before finding the name and in writing uploaded = 1.
     */
    public class UploadedListAdapter extends BaseAdapter {
        private ArrayList<ReportListviewModel> reports = new ArrayList<>();
        private LayoutInflater layoutInflater;
        String reportName;

        public UploadedListAdapter(Context context, ArrayList<ReportListviewModel> reports) {

            this.reports = reports;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();

                holder.reportNameView = convertView.findViewById(R.id.report_name);
                holder.updateStatusView = convertView.findViewById(R.id.update_status);
                holder.updateTimeView = convertView.findViewById(R.id.update_time);
                holder.backupReportNameView = convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            reportName = reports.get(position).getReport_name();
            String timeStamp = reportName.substring(reportName.length()-13);
            String d = getDateTimeFromTimestamp(timeStamp);
            String t = getTimeFromTimestamp(timeStamp);

            holder.backupReportNameView.setText(reportName);
            // Dropping the first two characters first means "U_SCHEME01_" plus a timestamp shows
            // as "SCHEME01" instead of "U".
            String name = reportName.substring(2);
            int delimiterIndex = name.indexOf("_");

            holder.reportNameView.setText(name.substring(0, delimiterIndex));
            holder.updateStatusView.setText(d);
            holder.updateTimeView.setText(t);

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();
            prefsEditor.remove("uploaded");
            prefsEditor.commit();

            prefsEditor.putInt("uploaded", 1);
            prefsEditor.apply();

            return convertView;
        }

        class ViewHolder {


            TextView reportNameView;
            TextView updateStatusView;
            TextView updateTimeView;
            TextView backupReportNameView;
        }

    }

    /**
     * Runs one ping to a fixed public address and treats exit code 0 as online; the call blocks
     * until ping exits, and an I/O failure or interruption counts as offline.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Both branches make the same request, so a rationale is never shown; the answer arrives in
     * onRequestPermissionsResult under code 1.
     */
    private void requestReadPhoneStatePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            // The callback method gets the result of the request.
        }
    }


    /**
     * With READ_PHONE_STATE held, replaces the in-memory imei with the telephony device id; the
     * preference written in onCreate is left unchanged.
     */
    public void doPermissionGrantedStuffs() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String IMEINumber = null;
        if (ContextCompat.checkSelfPermission(Home.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        IMEINumber = tm.getDeviceId();
        imei = IMEINumber;

    }

    /**
     * Reads the device id at once when READ_PHONE_STATE is held, otherwise requests it and lets
     * onRequestPermissionsResult finish the job.
     */
    public void loadIMEI() {
        if (ContextCompat.checkSelfPermission(Home.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }
    }

    /**
     * Below Android M it returns true because permissions are granted at install; from M it
     * returns true only if WRITE_EXTERNAL_STORAGE is already held, otherwise it starts a request
     * and returns false before the user answers.
     */
    public boolean permissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasWRITE_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check-then-request pattern for RECORD_AUDIO, also under code 1.
     */
    public boolean permissionsAudio() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasRECORD_AUDIO = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasRECORD_AUDIO == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    public boolean permissionsCamera() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasCAMERA = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCAMERA == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks and requests the same WRITE_EXTERNAL_STORAGE permission as permissions(), with the
     * same results.
     */
    public boolean permissionsExternal() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasWRITE_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fine location alone decides the result here, while locationmanager accepts either fine or
     * coarse location.
     */
    public boolean permissionsLocation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasACCESS_FINE_LOCATION = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    public boolean permissionsCoarseLocation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasACCESS_COARSE_LOCATION = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    public boolean permissionsNetwork() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasACCESS_NETWORK_STATE = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            if (hasACCESS_NETWORK_STATE == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    public boolean permissionsReadext() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasREAD_EXTERNAL_STORAGE = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasREAD_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    public boolean permissionsWifi() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasACCESS_WIFI_STATE = checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            if (hasACCESS_WIFI_STATE == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Last step of the sync chain: replaces the observation type lookup table and, on success,
     * sets flag_synced so sites can be created and edited.
     */
    @SuppressLint("StaticFieldLeak")
    class GetObservationList extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogue_check.setMessage("Fetching Observation list...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // statusMessage is cleared first so a server "message" can override the default text
            // chosen below.
            statusMessage = "";
            try {
                // Building Parameters
                List<NameValuePair> requestParams = new ArrayList<>();

                requestParams.add(new BasicNameValuePair("sql", "Request"));

                JSONObject json = jsonParser.makeHttpRequest(url_getObservationType, "GET", requestParams);

                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    int success = json.getInt("success");

                    if (json.has("message")) {
                        statusMessage = json.getString("message");
                    }
                    if (success == 1) {

                        JSONArray rows = json.getJSONArray("observation_type");
                        // The table is emptied before the batch insert, so a failure partway
                        // through parsing rows leaves it empty until the next sync.
                        internalDb.emptyObservationType();

                        ContentValues[] contentValuesArray = new ContentValues[rows.length()];

                        for (int i = 0; i < rows.length(); i++) {
                            // Storing data into Model Observation type
                            JSONObject all_data = rows.getJSONObject(i);
                            String item = all_data.getString("type");

                            Observation_type_Model observation_type_model = new Observation_type_Model();
                            observation_type_model.type = item;

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("type", observation_type_model.type);
                            contentValuesArray[i] = contentValues;


                        }

                        internalDb.fastInsertObsType(contentValuesArray);
                        if (statusMessage.equals("")) {
                            statusMessage = "Sync Complete ...";
                        }
                    } else {
                        if (statusMessage.equals("")) {
                            statusMessage = "Sync Failed Please try again.... Number Already Exists";
                        }
                        return false;
                    }

                    return true;
                } else {
                    statusMessage = "Something went wrong";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Sync Failed -- Error: " + e.toString();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both outcomes dismiss the dialog that CheckConnectivityForSync opened; only success
            // stores flag_synced = 1.
            if (result == true) {

                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefsEditor = prefs.edit();
                isSynced = 1;
                prefsEditor.putInt("flag_synced", isSynced);
                prefsEditor.apply();
                dialogue_check.dismiss();
                Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
            } else {
                dialogue_check.dismiss();
                Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Middle step of the sync chain: fetches the scheme codes for the stored user and so_code and
     * replaces the local scheme code table.
     */
    class GetSchemeCode extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialogue_check.setMessage("Fetching Scheme codes...");
        }

        @Override
        protected Integer doInBackground(String... params) {
            statusMessage = "";
            try {
                // Building Parameters
                List<NameValuePair> requestParams = new ArrayList<>();

                requestParams.add(new BasicNameValuePair("username", username));
                requestParams.add(new BasicNameValuePair("so_code", soCode));
                JSONObject json = jsonParser.makeHttpRequest(url_getSchemeCode, "GET", requestParams);

                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    int success = json.getInt("success");

                    if (success == 1) {
                        JSONArray rows = json.getJSONArray("result");

                        internalDb = new InternalDatabase(getApplicationContext());
                        internalDb.emptySchemeCode();

                        ContentValues[] contentValuesArray = new ContentValues[rows.length()];
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject all_data = rows.getJSONObject(i);
                            String scheme_code = all_data.getString("scheme_code");
                            String scheme_name = all_data.getString("scheme_name");

                            String dyear = all_data.getString("dyear");
                            String districtCode = all_data.getString("dcode");

                            // District codes below 10 are zero-padded to two digits, so "7" is
                            // stored as "07" while "12" stays as is.
                            if (Integer.parseInt(districtCode) < 10) {
                                districtCode = "0" + districtCode;
                            }


                            Scheme_code_Model scheme_code_model = new Scheme_code_Model();
                            scheme_code_model.scheme_code = scheme_code;
                            scheme_code_model.scheme_name = scheme_name;
                            scheme_code_model.dyear = dyear;
                            scheme_code_model.dcode = districtCode;

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("scheme_code", scheme_code_model.scheme_code);
                            contentValues.put("scheme_name", scheme_code_model.scheme_name);
                            contentValues.put("dyear", scheme_code_model.dyear);
                            contentValues.put("dcode", scheme_code_model.dcode);
                            contentValuesArray[i] = contentValues;
                        }
                            // All parsed rows are inserted in one batch after the table has been
                            // emptied.
                            internalDb.fastInsertSchemeCode(contentValuesArray);
                    } else {
                        // Any success code other than 1 is reported as an invalid account; a null
                        // response returns 0 without setting a message.
                        statusMessage = "Set Account Detail is Not valid";
                        return 0;
                    }


                    return 1;
                } else {
                    return 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Error: " + e.toString();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            // On success a new ExternalDatabase is opened before the observation list step;
            // otherwise the chain stops and the shared dialog is closed.
            if (result == 1) {
                externalDb = new ExternalDatabase(getApplicationContext());

                new GetObservationList().execute();
            } else {
                dialogue_check.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * First data step of the sync chain: replaces the district table with the server's district
     * names and codes.
     */
    class GetAbbrDistrict extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialogue_check.setMessage("Fetching Districts ...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            statusMessage = "";
            try {
                // Building Parameters
                List<NameValuePair> requestParams = new ArrayList<>();

                requestParams.add(new BasicNameValuePair("username", username));
                requestParams.add(new BasicNameValuePair("so_code", soCode));
                JSONObject json = jsonParser.makeHttpRequest(url_getDistrict, "GET", requestParams);

                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    // Code 1 stores the districts and continues the chain; code 2 reports the
                    // server message; other codes and a null response end the chain with whatever
                    // message was set.
                    int success = json.getInt("success");
                    String districtName, districtCode;
                    if (success == 1) {
                        JSONArray rows = json.getJSONArray("districts");

                        internalDb = new InternalDatabase(getApplicationContext());
                        internalDb.emptyAbbrDistrict();
                        ContentValues[] contentValuesArray = new ContentValues[rows.length()];
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject all_data = rows.getJSONObject(i);

                            districtName = all_data.getString("district_name");
                            districtCode = all_data.getString("dcode");

                            District_Model district_model = new District_Model();
                            district_model.district_name = districtName;
                            district_model.district_code = districtCode;

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("district_name", district_model.district_name);
                            contentValues.put("district_code", district_model.district_code);
                            contentValuesArray[i] = contentValues;

                        }
                        internalDb.fastInsertAbbrDistrict(contentValuesArray);
                        return true;
                    } else if (success == 2) {
                        statusMessage = json.getString("message");
                    }
                } else {
                    statusMessage = "Something went wrong";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Error: " + e.toString();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result == true) {
                new GetSchemeCode().execute();
            } else {
                dialogue_check.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Upload step after connectivity: checks the stored account with the registration service and,
     * on code 1, starts the FTP upload.
     */
    @SuppressLint("StaticFieldLeak")
    class GetRegistrationDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... args) {
            statusMessage = "";
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));

            // The response is handled on the UI thread; a null response throws on toString and is
            // reported as a failed upload.
            final JSONObject json = jsonParser.makeHttpRequest(url_getRegistrationInfo,
                    "POST", params);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Log.d("Single Record Details", json.toString());
                        int success = json.getInt("success");
                        int appVersion;

                        if (json.has("user_type")) {
                            json.getString("user_type");
                        }
                        if (json.has("observer_name")) {
                            json.getString("observer_name");
                        }
                        if (json.has("message")) {
                            statusMessage = json.getString("message");
                        }
                        if (success == 1) {
                            appVersion = json.getInt("app_version");


                            // An outdated app only shows a warning that must be acknowledged with
                            // OK, after which the upload goes on exactly as on the other path.
                            if (currentAppVersion < appVersion) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                                alertDialog.setTitle("Alert!");
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Attendance goes straight to the FTP upload; a report
                                        // folder first has its database reloaded, the username
                                        // written as email and the copy exported before the
                                        // upload.
                                        if(dbName.equals("attendance")){
                                            UploadFile uploadFile = new UploadFile();
                                            uploadFile.execute();
                                        }else{
                                            importDBFromSdCard();
                                            externalDb = new ExternalDatabase(getApplicationContext());
                                            ArrayList<Initial_details_Model> initial_details_arrayList = externalDb.getInitialDetail_id();
                                            if(initial_details_arrayList.size() > 0){
                                                initialDetailId = initial_details_arrayList.get(0).getId();
                                            }
                                            Initial_details_Model initial_details_model = new Initial_details_Model();
                                            initial_details_model.email = username;
                                            initial_details_model.id = initialDetailId;
                                            externalDb.updateEmail(initial_details_model);

                                            exportDB();
                                            UploadFile uploadFile = new UploadFile();
                                            uploadFile.execute();
                                        }
                                        dialog.dismiss();

                                    }
                                });
                                alertDialog.show();

                            } else {
                                if(dbName.equals("attendance")){
                                    UploadFile uploadFile = new UploadFile();
                                    uploadFile.execute();
                                }else{
                                    importDBFromSdCard();
                                    externalDb = new ExternalDatabase(getApplicationContext());
                                    ArrayList<Initial_details_Model> initial_details_arrayList = externalDb.getInitialDetail_id();
                                    if(initial_details_arrayList.size() > 0){
                                        initialDetailId = initial_details_arrayList.get(0).getId();
                                    }
                                    Initial_details_Model initial_details_model = new Initial_details_Model();
                                    initial_details_model.email = username;
                                    initial_details_model.id = initialDetailId;
                                    externalDb.updateEmail(initial_details_model);

                                    exportDB();
                                    UploadFile uploadFile = new UploadFile();
                                    uploadFile.execute();
                                }
                            }


                        } else if (success == 2) {
                            // Code 2 shows the server's message, or "Inactive Account" when none
                            // was sent; code 3 and other codes show the fixed alerts.
                            if (statusMessage.equals("")) {
                                statusMessage = "Inactive Account";
                            }
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();

                        } else if (success == 3) {
                            incorrect();

                        } else {
                            unregistered();

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonActivity.alertMessage(context, "Upload Failed. Please try again");
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
        }

    }


    /**
     * Sends the archive for dbName over FTP while showing percentage progress, then hands off to
     * CallApi only if the transfer reported completion.
     */
    @SuppressLint("StaticFieldLeak")
    private class UploadFile extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            ftpCompleted = 0;
            pDialog_Ftp = new ProgressDialog(context);
            pDialog_Ftp.setMessage("Uploading");
            pDialog_Ftp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog_Ftp.setCancelable(false);
            pDialog_Ftp.show();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            FTPClient client = null;

            getFile("", dbName + ".zip");
            try {
                // A null client means connection or login failed; the upload is skipped and
                // ftpCompleted stays 0, which onPostExecute reports as a failure.
                client = FTPUtility.connect("server.example", "FTP_USERNAME", "FTP_PASSWORD");

                if (client != null) {
                    try {
                        // The file to send is dbName + ".zip", the name the server is later told
                        // in CallApi.
                        File f = getFile("", dbName + ".zip");

                        final long fileSize = f.length();
                        Log.d("FTPSync", "File Size: " + fileSize);

                        client.upload(f, new FTPDataTransferListener() {

                            int transferredBytes = 0;

                            @Override
                            public void transferred(int arg0) {
                                transferredBytes += arg0;
                                // Progress is the cumulative byte count as a percentage of the
                                // file size, so 512000 bytes sent of 2048000 publishes 25.
                                publishProgress((int) ((transferredBytes * 100.0F) / fileSize));
                                Log.d("FTP", "Progress: " + transferredBytes);
                            }

                            @Override
                            public void started() {
                                Log.d("FTP", "TRANSFER-STATUS: File transfer started...");
                            }

                            @Override
                            public void failed() {
                                Log.d("FTP", "TRANSFER-STATUS: File transfer failed...");
                            }

                            @Override
                            public void completed() {
                                Log.d("FTP", "TRANSFER-STATUS: File transfer completed...");
                                // This flag, not the task's return value, is what onPostExecute
                                // tests.
                                ftpCompleted = 1;
                            }

                            @Override
                            public void aborted() {
                                Log.d("FTP", "TRANSFER-STATUS: File transfer aborted...");
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The client is disconnected in finally whether the upload succeeded, failed or
                // threw.
                if (client != null) {
                    try {
                        client.disconnect(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            int x = progress[0];

            // Values of 100 or more are ignored, so the bar stops at the last value below 100 and
            // the dialog is closed in onPostExecute.
            if (x < 100) {
                pDialog_Ftp.setProgress(x);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pDialog_Ftp.dismiss();

            // doInBackground returns null, so the Boolean argument is never used here and
            // ftpCompleted decides between CallApi and the failure alert.
            if (ftpCompleted == 1) {
                pDialog_Ftp.dismiss();
                new CallApi().execute();
            } else {
                pDialog_Ftp.dismiss();
                CommonActivity.alertMessage(context, "Upload Failed. Please try again");
            }
        }
    }


    /**
     * Final upload step: tells the server which archive was uploaded so it can process it, then
     * records the upload locally.
     */
    @SuppressLint("StaticFieldLeak")
    class CallApi extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog_call_api = new ProgressDialog(context);
            dialog_call_api.setMessage("Syncronizing.......");
            dialog_call_api.setIndeterminate(true);
            dialog_call_api.setCancelable(false);
            dialog_call_api.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            statusMessage = "";
            String zipFileName;

            // The file name sent matches the archive UploadFile sent, dbName + ".zip".
            zipFileName = dbName + ".zip";
            JSONObject json;
            try {
                // Building Parameters
                List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

                requestParams.add(new BasicNameValuePair("username", username));
                requestParams.add(new BasicNameValuePair("file_name", zipFileName));

                // uploadingAttendance 1, set only by the attendance menu action, selects the
                // attendance endpoint; 0 selects the report endpoint.
                if(uploadingAttendance == 0){
                    json = jsonParser.makeHttpRequest(url_call_api, "GET", requestParams);

                }else{
                    json = jsonParser.makeHttpRequest(url_call_api_attendance, "GET", requestParams);

                }
                if (json != null) {
                    Log.d("Single Record Details", json.toString());
                    int success = json.getInt("success");

                    if (json.has("message")) {
                        statusMessage = json.getString("message");
                    }
                    if (success == 1) {
                        return true;
                    } else {
                        return false;
                    }
                }else{
                    statusMessage = "No Response from server";
                }


            } catch (Exception e) {
                e.printStackTrace();
                statusMessage = "Error: "+ e.getMessage();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {


            // uploadingAttendance is reset on both outcomes so the next upload starts from the
            // report endpoint.
            if (result == true) {
                uploadingAttendance = 0;
                dialog_call_api.dismiss();

                // Attendance is recorded as uploaded in preferences; a report folder is renamed
                // with the U_ prefix, which moves it to the Uploaded tab next time the lists load.
                if(dbName.equals("attendance")){

                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefsEditor = prefs.edit();
                    attendanceUploaded = 1;
                    prefsEditor.putInt("att_uploaded", attendanceUploaded);
                    prefsEditor.apply();
                }else{
                    renameFolder();
                }


                if (statusMessage.equals("")) {
                    statusMessage = "File Upload Completed";
                }

                CommonActivity.alertMessage(context, statusMessage);

            } else {
                uploadingAttendance = 0;
                dialog_call_api.dismiss();
                if (statusMessage.equals("")) {
                    statusMessage = "Uploaded but failed to sync";
                }
                CommonActivity.alertMessage(context, statusMessage);
            }

        }
    }

    /**
     * Zips the folder at inputPath into inputPath + ".zip", checks the archive and starts the
     * upload chain with CheckConnectivity.
     */
    public void zipFileAndUpload(String inputPath) {

        // -1 until this call's zip is made, so no earlier result is uploaded
        zipResult = -1;
        // This part is for zipping
        if (new File(inputPath).exists()) {
            NewZipManager zm = new NewZipManager();
            try {
                zipResult = zm.zipFile(inputPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // zipValid is refreshed only when zipping returned 1, and it is only read in that same
            // case.
            if (zipResult == 1) {
                zipValid = zm.isValid(inputPath + ".zip");
            }
        }

        if (zipResult == 1) {
            if (zipValid == false) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                alertDialog.setTitle("Error!");
                alertDialog.setMessage("Zip file is corrupted, Please try to sync again");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            } else {
                Log.d("Home", "Zipped Successfully");
                new CheckConnectivity().execute();
            }

        } else if(zipResult == 0) {
            new CheckConnectivity().execute();
        } else {
            CommonActivity.alertMessage(context, "Upload Failed. Please try again");
        }
    }


    /**
     * Opens an output stream for rwssfdb.apk in Downloads: on Android Q and later through a new
     * MediaStore Downloads entry with the APK MIME type, on older versions by deleting any
     * existing file and creating it anew; null is returned if the stream cannot be opened.
     */
    public FileOutputStream saveFile() {
        FileOutputStream fileOutputStream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();

            String fileName = "rwssfdb.apk";

            String mimeType = "application/vnd.android.package-archive";

            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);


            Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            File fileDelete = new File(imageUri.getPath());
            String fileDeleteName = "";

            if (fileDelete.exists()) {
                fileDeleteName = fileDelete.getName();
                resolver.delete(imageUri, MediaStore.MediaColumns._ID + "= ?", new String[]{fileDeleteName});
            }


            try {
                // openOutputStream returns an OutputStream, which is cast to FileOutputStream to
                // match the method's return type.
                fileOutputStream = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String imagePathFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            File file = new File(imagePathFolder, "rwssfdb.apk");
            if (file.exists()) {
                file.delete();
            }

            try {
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return fileOutputStream;
    }

    /**
     * Probes connectivity like the other checks, then asks the server for the current version code
     * and offers to download the update when it differs.
     */
    @SuppressLint("StaticFieldLeak")
    class CheckAppUpdate extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog_update = new ProgressDialog(Home.this);
            pDialog_update.setMessage("Checking your internet connection.....");
            pDialog_update.setIndeterminate(false);
            pDialog_update.setCancelable(false);
            pDialog_update.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni != null) {
                    if (ni.isConnected()) {
                        try {
                            URL url = new URL(
                                    "http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return new Boolean(true);
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return new Boolean(true);
                        }
                    }
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni != null) {
                    if (ni.isConnected()) {
                        try {
                            URL url = new URL(
                                    "http://www.google.com.np");
                            HttpURLConnection urlc = (HttpURLConnection) url
                                    .openConnection();
                            urlc.setConnectTimeout(0);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200) {
                                return new Boolean(true);
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            return new Boolean(true);
                        }
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == true) {
                checkStarted = 1;
                pDialog_update.setMessage("Checking for updates.....");
                try {
                    // Building Parameters
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    // This request runs inside onPostExecute on the UI thread, which the
                    // StrictMode policy set in onCreate permits.
                    JSONObject json = jsonParser.makeHttpRequest(url_getAppVersion,
                            "GET", params);

                    if (json == null) {
                        pDialog_update.dismiss();
                        CommonActivity.alertMessage(context, "No Response from server");
                        return;
                    }
                    Log.d("Single Record Details", json.toString());
                    // If parsing fails, serverAppVersion keeps its previous value, 0 on first use,
                    // which differs from the installed version code and so still offers the
                    // update.
                    serverAppVersion = json.getInt("app_version");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any difference counts as an update, so a server version lower than the installed
                // one also triggers the prompt.
                if (serverAppVersion != currentAppVersion) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
                    alertDialog.setTitle("Update for the app is available");
                    alertDialog.setMessage("Do you want to update your RWSSFDB app?? It may take some time.");


                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            prefsEditor = prefs.edit();
                            // Accepting an update resets flag_synced to 0, so the user must sync
                            // again before creating or editing sites.
                            isSynced = 0;
                            prefsEditor.putInt("flag_synced", isSynced);
                            prefsEditor.apply();
                            pDialog_update.setMessage("Downloading update....");
                            updateTask = new UpdateApp();
                            updateTask.setContext(getApplicationContext());
                            updateTask.execute("http://server.example/app_update/rwssfdb.apk");

                        }
                    });
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            pDialog_update.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    pDialog_update.dismiss();
                    Toast.makeText(Home.this, "No Update Available", Toast.LENGTH_LONG).show();
                }

            } else {

                pDialog_update.dismiss();
                connectivityMessage();
            }
        }
    }

    /**
     * Downloads the APK from the given URL into the stream from saveFile, then closes the update
     * dialog and calls installFile.
     */
    @SuppressLint("StaticFieldLeak")
    class UpdateApp extends AsyncTask<String, Void, Void> {
        private Context context;

        public void setContext(Context appContext) {
            context = appContext;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);
                c.connect();
                FileOutputStream stream = saveFile();
                InputStream is = c.getInputStream();
                int read = 0;
                byte[] bytes = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1; a null stream from saveFile
                // throws here and ends in the catch, which closes the dialog and logs the error.
                while ((read = is.read(bytes)) != -1) {
                    stream.write(bytes, 0, read);

                }
                stream.close();
                is.close();
                pDialog_update.dismiss();
                installFile();

            } catch (Exception e) {
                pDialog_update.dismiss();
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
            }

            return null;
        }
    }

    /**
     * Installs the downloaded rwssfdb.apk from the public Downloads folder, but only when
     * isSignedLikeThisApp accepts it.
     */
    public void installFile() {


        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        File file = new File(dirPath, "rwssfdb.apk");
        if (!isSignedLikeThisApp(file)) {
            Log.e("UpdateAPP", "Downloaded package does not match the installed app");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;

        // From Android N a FileProvider URI with a read grant is used, since plain file URIs
        // cannot be shared with the installer there; older versions take the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".provider", file);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
    }

    /**
     * Accepts the APK only when it parses, carries at least one signature, names this app's
     * package and has a signature array equal element by element and in the same order to the
     * installed app's; any failure returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
