/*
 * Collects the opening details of a monitoring report: district, fiscal year, scheme code and
 * name, a GPS-derived date and a test-data flag. onCreate fills the spinners from InternalDatabase
 * and wires listeners that keep scheme code and name in step. It then either locks the form to a
 * report read from ExternalDatabase, when the "dbname" extra is non-empty, or clears
 * ExternalDatabase's tables and starts GPS. The GPS listener sets the date field, adDate and
 * databaseName, and checkValidation blocks saving until the date field has text. Saving writes the
 * details row, copies the database file to external storage and opens Observation_list.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Initial_details extends AppCompatActivity {
	Spinner districtSpinner;
	String selectedDistrict;
	Spinner dyearSpinner;
	String selectedDyear;
	Spinner schemeCodeSpinner;
	Spinner schemeNameSpinner;
	CheckBox testDataCheckBox;
	static EditText dateField;
	Initial_details_Model detailsModel;
	ExternalDatabase externalDatabase;
	InternalDatabase internalDatabase;
	ArrayList<String> districtList = new ArrayList<String>();
	ArrayList<String> schemeCodeList = new ArrayList<String>();
	ArrayList<String> schemeNameList = new ArrayList<String>();
	ArrayList<String> dyearList = new ArrayList<String>();
	Button saveButton;
	SharedPreferences preferences;
	Long timeMillis;
	String username;
	String databaseName;
	MyLocationListener locationListener = new MyLocationListener();
	protected LocationManager locationManager;
	String imei;
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
	String selectedSchemeCode = "";
	String selectedSchemeName = "";
	long gpsTime;
	/**
	 * gpsDate holds the date, a tab and the time, as shown in dateField; adDate holds only
	 * "yyyy-MM-dd", which convertDateToBsAndCompare slices at fixed positions. adDate stays ""
	 * until a GPS fix or setFormData fills it.
	 */
	String gpsDate = "";
	String adDate = "";
	String districtCode;
	Boolean testData = false;
	/**
	 * 0 means no warning has been shown yet, and 1 means the next back press sends the task to the
	 * back.
	 */
	int backPressCount = 0;
	final Context activityContext = this;
	/**
	 * Set in onCreate; save_details appends it after an underscore to build the form id.
	 */
	int formCode = 0;
	/**
	 * Empty while the form is new. It holds the "dbname" extra in edit mode and, after a first
	 * save, the generated name, so the district listener and save_details can tell the two modes
	 * apart.
	 */
	String existingDbName = "";

	/**
	 * The checks run in order and stop at the first failure, so only one toast appears; an empty
	 * date field means no GPS fix has arrived yet for a new form.
	 */
	private boolean checkValidation() {
		boolean value = true;
		if (!Validation.hasText(dateField)) {
			Toast.makeText(Initial_details.this, "Please wait the GPS date is being fetched.", Toast.LENGTH_LONG).show();
			value = false;
		} else if (Validation.getSelectedItemPosition(schemeCodeSpinner) == false) {
			Toast.makeText(Initial_details.this, "No scheme codes belonging to the selected district. ", Toast.LENGTH_LONG).show();
			value = false;
		} else if (Validation.getSelectedItemPosition(schemeNameSpinner) == false) {
			Toast.makeText(Initial_details.this, "No scheme Name belonging to the selected district. ", Toast.LENGTH_LONG).show();
			value = false;
		}
		return value;
	}

	/**
	 * Copies the database file at the fixed path under the data directory to
	 * RWSS/<databaseName>/<databaseName>.db on external storage. mkdirs must run first because
	 * FileOutputStream does not create missing folders. The copy is named by databaseName as it is
	 * at call time, and an IOException is only printed, so the caller still goes on.
	 */
	private void exportDB() {
		File path = new File(Environment.getExternalStorageDirectory(),"RWSS/"+databaseName);
		path.mkdirs();
		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();
		String currentDBPath = "/data/np.com.softwel.rwssfdb_monitoring/databases/rwssfdb_db.db";
		String backupDBPath = databaseName+".db";
		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd + "/RWSS/"+databaseName+"/", backupDBPath);
		try (FileChannel source = new FileInputStream(currentDB).getChannel();
			 FileChannel destination = new FileOutputStream(backupDB).getChannel()) {
			// One transferFrom call copies the whole source from position 0, and FileOutputStream
			// has already truncated any earlier file with the same name.
			destination.transferFrom(source, 0, source.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// district list loading from database to spinner option

	private void loadDistrict() {
		// Appends to districtList without clearing it, so it relies on being called once, as
		// onCreate does; the list order sets the positions that setFormData matches by text.
		ArrayList<District_Model> districts = internalDatabase.getAllDistrict();
		if (districts.size() > 0){
			for (int i = 0; i < districts.size(); i++) {
				String districtName = districts.get(i).getDistrict_name();
				districtList.add(districtName);
			}
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Initial_details.this,
				android.R.layout.simple_spinner_item, districtList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_bg);
		districtSpinner.setAdapter(spinnerArrayAdapter);
	}

	// dyear list loading from database to spinner option
	private void loadDyear() {
		dyearList.clear();
		ArrayList<Scheme_code_Model> schemes = internalDatabase.getDyear();
		if (schemes.size() > 0) {
			for (int i = 0; i < schemes.size(); i++) {
				String dYear = schemes.get(i).getDyear();
				// Rows whose year is the literal text "null" are left out of the spinner.
				if (!dYear.equals("null")) {
					dyearList.add(dYear);
				}
			}
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Initial_details.this,
				android.R.layout.simple_spinner_item, dyearList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_bg);
		dyearSpinner.setAdapter(spinnerArrayAdapter);
		// Matches the spinner to adDate if it is already set; during onCreate adDate is still "",
		// so this call does nothing then.
		convertDateToBsAndCompare();
	}

	// scheme code list loading from database to spinner option
	private void loadSchemeCode() {
		// Lists every scheme code, whatever the district. For a new form the district listener
		// replaces this list once it fires, while in edit mode the full list stays so setFormData
		// can find the stored code.
		schemeCodeList.clear();
		ArrayList<Scheme_code_Model> schemes = internalDatabase.getSchemeCode();
		if (schemes.size() > 0) {
			for (int i = 0; i < schemes.size(); i++) {
				String schemeCode = schemes.get(i).getScheme_code();
				schemeCodeList.add(schemeCode);
			}
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Initial_details.this,
				android.R.layout.simple_spinner_item, schemeCodeList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_bg);
		schemeCodeSpinner.setAdapter(spinnerArrayAdapter);
	}

	// scheme name list loading from database to spinner option
	private void loadSchemeName() {
		// Unfiltered like the code list, and kept in edit mode for the same reason.
		schemeNameList.clear();
		ArrayList<Scheme_code_Model> schemes = internalDatabase.getSchemeName();
		if (schemes.size() > 0) {
			for (int i = 0; i < schemes.size(); i++) {
				String schemeName = schemes.get(i).getScheme_name();
				schemeNameList.add(schemeName);
			}
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Initial_details.this,
				android.R.layout.simple_spinner_item, schemeNameList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_bg);
		schemeNameSpinner.setAdapter(spinnerArrayAdapter);
	}

	// scheme list loading from database according to the district selected.
	private void loadSchemesAccDistrict(String districtCode) {
		// Both lists are rebuilt from the same rows in the same order, so position i in the code
		// spinner and position i in the name spinner describe the same scheme.
		schemeCodeList.clear();
		schemeNameList.clear();

		ArrayList<Scheme_code_Model> schemes = internalDatabase.getSchemeCodeFromDist(districtCode);
		if (schemes.size() > 0) {
			for (int i = 0; i < schemes.size(); i++) {
				String schemeCode = schemes.get(i).getScheme_code();
				schemeCodeList.add(schemeCode);
				String schemeName = schemes.get(i).getScheme_name();
				schemeNameList.add(schemeName);
			}
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, schemeCodeList);
		spinnerArrayAdapter
				.setDropDownViewResource(R.layout.spinner_bg);
		schemeCodeSpinner.setAdapter(spinnerArrayAdapter);

		ArrayAdapter<String> schemeNamespinnerArrayAdapter = new ArrayAdapter<String>(
				Initial_details.this, android.R.layout.simple_spinner_item, schemeNameList);
		schemeNamespinnerArrayAdapter
				.setDropDownViewResource(R.layout.spinner_bg);
		schemeNameSpinner.setAdapter(schemeNamespinnerArrayAdapter);
	}

	/**
	 * Requests READ_PHONE_STATE with request code 0 whether or not a rationale would be shown.
	 */
	private void requestReadPhoneStatePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
		}
	}

	/**
	 * Fills and disables every field from ExternalDatabase's initial-detail rows. Each row
	 * overwrites the previous one, so with several rows the last one decides. Spinners are matched
	 * by exact text, and a value that no entry matches leaves that spinner's current selection.
	 * The name is selected before the code, and the scheme listeners then bring the pair into
	 * line.
	 */
	private void setFormData() {
		ArrayList<Initial_details_Model> detailsModelArrayList = externalDatabase.getInitialDetail();
		for (int i = 0; i < detailsModelArrayList.size(); i++) {
			String district = detailsModelArrayList.get(i).getDistrict();
			String dYear = detailsModelArrayList.get(i).getDyear();
			String schemeCode = detailsModelArrayList.get(i).getScheme_code();
			String schemeName = detailsModelArrayList.get(i).getScheme_name();
			String initialDate = detailsModelArrayList.get(i).getDate();
			if (detailsModelArrayList.get(i).getIstestdata()) {
				testDataCheckBox.setChecked(true);
				testDataCheckBox.setEnabled(false);
			} else {
				testDataCheckBox.setChecked(false);
				testDataCheckBox.setEnabled(false);
			}
			// Saved dates start with "yyyy-MM-dd" followed by a tab and the time, so the first ten
			// characters give the plain date; shorter text leaves adDate unchanged.
			if (initialDate.length() >= 10) {
				adDate = initialDate.substring(0, 10);
			}
			dateField.setText(initialDate);
			dateField.setEnabled(false);

			for (int spinnerPosition = 0; spinnerPosition < districtSpinner.getCount(); spinnerPosition++) {
				if (districtSpinner.getItemAtPosition(spinnerPosition).toString().equals(district)) {
					districtSpinner.setSelection(spinnerPosition);
				}
			}
			districtSpinner.setEnabled(false);

			for (int spinnerPosition = 0; spinnerPosition < schemeNameSpinner.getCount(); spinnerPosition++) {
				if (schemeNameSpinner.getItemAtPosition(spinnerPosition).toString().equals(schemeName)) {
					schemeNameSpinner.setSelection(spinnerPosition);
				}
			}
			schemeNameSpinner.setEnabled(false);

			for (int spinnerPosition = 0; spinnerPosition < schemeCodeSpinner.getCount(); spinnerPosition++) {
				if (schemeCodeSpinner.getItemAtPosition(spinnerPosition).toString().equals(schemeCode)) {
					schemeCodeSpinner.setSelection(spinnerPosition);
				}
			}
			schemeCodeSpinner.setEnabled(false);

			for (int spinnerPosition = 0; spinnerPosition < dyearSpinner.getCount(); spinnerPosition++) {
				if (dyearSpinner.getItemAtPosition(spinnerPosition).toString().equals(dYear)) {
					dyearSpinner.setSelection(spinnerPosition);
				}
			}
			dyearSpinner.setEnabled(false);
		}
	}

	/**
	 * Returns true for a mock fix. From API 18 the Location reports this itself; on older versions
	 * the ALLOW_MOCK_LOCATION setting is read, and any value other than "0" counts as mock.
	 */
	public boolean checkMockLocation(Context context, Location mockLocation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return mockLocation.isFromMockProvider();
		} else {
			return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
		}
	}

	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			// Only non-mock fixes from the "gps" provider change state. Each one overwrites the
			// date field, adDate and databaseName, so all three follow the latest fix until
			// updates are removed.
			if (!checkMockLocation(activityContext, loc)) {
				if (loc.getProvider().equals("gps")) {
					gpsTime = loc.getTime();
					gpsDate = parseDate(new Date(gpsTime), 0);
					adDate = parseDate(new Date(gpsTime), 1);
					dateField.setText(gpsDate);
					convertDateToBsAndCompare();
					// For example, imei "X" and fix time 5000 give "X_5000"; save_details later
					// puts the scheme code in front.
					databaseName = imei + "_" + gpsTime;
				}
			} else {
				// If the toast cannot be shown, the BadTokenException is logged instead of
				// escaping the listener.
				try {
					Toast.makeText(activityContext, "Fake GPS Location is not allowed", Toast.LENGTH_SHORT).show();
				} catch (WindowManager.BadTokenException e) {
					Log.e("Mock Detected Exception", "Mock location is not allowed!");
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(
					activityContext,
					"Please enable your location--\n> Go to Settings\n> Location Services\n> Enable (Access to my location) and (Use GPS satellites)."
					, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Converts adDate with DateConversion.toBS and reads the result's first four characters as a
	 * year and characters 5–7 as a month. For months 1 to 4, it compares each entry's text after
	 * index 5 with the year minus its first digit, so a year "wxyz" must match "xyz". For later
	 * months, it compares the entry's first four characters with the whole year. The loop does not
	 * stop at a match, so the last matching entry is selected.
	 */
	public void convertDateToBsAndCompare() {
		if (!adDate.equals("")) {
			// adDate must be "yyyy-MM-dd" in ASCII digits, which parseDate's Locale.US format
			// gives.
			int year = Integer.parseInt(adDate.substring(0, 4));
			int month = Integer.parseInt(adDate.substring(5, 7));
			int day = Integer.parseInt(adDate.substring(8, 10));
			DateConversion dateConversion = new DateConversion();
			String bsDate = dateConversion.toBS(year, month, day);
			String bsDyear = bsDate.substring(0, 4);
			String bsMonth = bsDate.substring(5, 7);
			for (int spinnerPosition = 0; spinnerPosition < dyearSpinner.getCount(); spinnerPosition++) {
				if (Integer.parseInt(bsMonth) <= 4) {
					String secondHalf = dyearSpinner.getItemAtPosition(spinnerPosition).toString().substring(5);
					String fromBs = bsDyear.substring(1);
					if (secondHalf.equals(fromBs)) {
						dyearSpinner.setSelection(spinnerPosition);
					}
				} else if (Integer.parseInt(bsMonth) > 4) {
					String firstHalf = dyearSpinner.getItemAtPosition(spinnerPosition).toString().substring(0, 4);
					if (firstHalf.equals(bsDyear)) {
						dyearSpinner.setSelection(spinnerPosition);
					}
				}
			}
		}
	}

	/**
	 * On API 23 and above it returns without changes unless READ_PHONE_STATE is granted; otherwise
	 * it fills imei from Build.SERIAL only when imei is still null.
	 */
	public void doPermissionGrantedStuffs() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (imei == null) {
			imei = Build.SERIAL;
		}
	}

	/**
	 * Requests GPS updates with a 1000 ms minimum interval and a 1 m minimum distance. It returns
	 * silently only when fine and coarse location are both denied. locationManager is assigned
	 * before that check, so onResume retries even after a denial.
	 */
	public void locationmanager() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Check Permissions Now
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat
				.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES,
				MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
				locationListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops fixes while the activity is hidden; onResume starts them again for a new form.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a new form has started GPS.
		if (locationManager != null) {
			locationmanager();
		}
	}

	@Override
	public void onBackPressed() {
		// The first press only warns. The second sends the task to the back rather than finishing
		// the activity and resets the count. The warning never expires, so the next press after it
		// always goes to the back.
		if (backPressCount == 0) {
			Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_LONG).show();
			backPressCount = 1;
		} else if (backPressCount == 1) {
			moveTaskToBack(true);
			backPressCount = 0;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial);

		formCode = 13;

		//Database instance creation
		externalDatabase = new ExternalDatabase(getApplicationContext());
		internalDatabase = new InternalDatabase(getApplicationContext());

		//SharedPreferences instance init
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		//get user data saved in SharedPreferences to object (username,password,imie)
		username = preferences.getString("username", "");
		// imei opens databaseName in the GPS listener; the default applies when nothing is stored
		// under "imie".
		imei = preferences.getString("imie", "00000000000000");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//Calling the views
		testDataCheckBox = findViewById(R.id.chk_testdata);
		dateField = findViewById(R.id.date);
		districtSpinner = findViewById(R.id.district);
		dyearSpinner = findViewById(R.id.d_year);
		schemeCodeSpinner = findViewById(R.id.scheme_code);
		schemeNameSpinner = findViewById(R.id.scheme_name);

		// The spinners must be filled before the next line reads the district; with an empty
		// district table, getSelectedItem would return null there.
		loadDistrict();
		loadDyear();
		loadSchemeCode();
		loadSchemeName();

		selectedDistrict = districtSpinner.getSelectedItem().toString();
		districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedDistrict = districtSpinner.getSelectedItem().toString();
				// In edit mode the scheme lists stay unfiltered so setFormData's selections are
				// not replaced. The listener first fires after layout, when existingDbName already
				// holds the intent extra.
				if (existingDbName.equals("")) {
					districtCode = internalDatabase.getDistrictCode(selectedDistrict);
					loadSchemesAccDistrict(districtCode);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		dyearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedDyear = dyearSpinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		schemeCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSchemeCode = schemeCodeSpinner.getSelectedItem().toString();
				ArrayList<Scheme_code_Model> schemeNames = internalDatabase.getSchemeName(selectedSchemeCode);
				// Selecting a code looks up its first matching name and selects it only when it
				// differs from the cached selectedSchemeName. The name listener does the same in
				// reverse, and these checks stop the two from re-selecting each other without end.
				// get(0) needs at least one row for the code.
				if (!selectedSchemeName.equals(schemeNames.get(0).getScheme_name())) {
					selectedSchemeName = schemeNames.get(0).getScheme_name();
					for (int spinnerPosition = 0; spinnerPosition < schemeNameSpinner.getCount(); spinnerPosition++) {
						if (schemeNameSpinner.getItemAtPosition(spinnerPosition).toString().equals(selectedSchemeName)) {
							schemeNameSpinner.setSelection(spinnerPosition);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		schemeNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSchemeName = schemeNameSpinner.getSelectedItem().toString();
				ArrayList<Scheme_code_Model> schemeCodes = internalDatabase.getSchemeCode(selectedSchemeName);
				if (!selectedSchemeCode.equals(schemeCodes.get(0).getScheme_code())) {
					selectedSchemeCode = schemeCodes.get(0).getScheme_code();
					for (int spinnerPosition = 0; spinnerPosition < schemeCodeSpinner.getCount(); spinnerPosition++) {
						if (schemeCodeSpinner.getItemAtPosition(spinnerPosition).toString().equals(selectedSchemeCode)) {
							schemeCodeSpinner.setSelection(spinnerPosition);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		saveButton = findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkValidation()){
					save_details();
				}
			}
		});

		dateField.addTextChangedListener(new TextWatcher() {
			// not used
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Validation.hasText(dateField);
			}
		});
		// Callers must pass "dbname": an empty string for a new report, or a report name to edit
		// one.
		existingDbName = getIntent().getStringExtra("dbname");

		if (!existingDbName.equals("")) {
			setFormData();
		} else {
			locationmanager();
			// A new report starts from empty ExternalDatabase tables with the auto-increment
			// reset, so rows from an earlier report do not carry over.
			if (externalDatabase.checkDataBase()) {
				externalDatabase.emptyObsDet();
				externalDatabase.emptyFile();
				externalDatabase.emptyInitialDetail();
				externalDatabase.resetAutoIncr();
			}
		}
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		ActionBar actionBar = getActionBar();
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Opens Home and finishes this activity.
			case R.id.action_search:
				// search action
				Intent intent = new Intent(getApplicationContext(), Home.class);
				startActivity(intent);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * A which of 0 gives "yyyy-MM-dd", a tab and "HH:mm" for display and storage; any other value
	 * gives "yyyy-MM-dd" only. Locale.US keeps the digits ASCII for later fixed-index parsing.
	 */
	public String parseDate(Date date, int which) {
		String newDate;
		if (which == 0) {
			final String DATE_FORMAT_NOW = "yyyy-MM-dd" + "\t" + "HH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
			newDate = sdf.format(date);
		} else {
			final String DATE_FORMAT_NOW = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
			newDate = sdf.format(date);
		}
		return newDate;
	}

	// stores the field data into a model object for insertion in database.
	public void save_details() {
		if (testDataCheckBox.isChecked()) {
			testData = true;
		} else {
			testData = false;
		}
		String dyear = dyearSpinner.getSelectedItem().toString();
		String schemeCode = schemeCodeSpinner.getSelectedItem().toString().trim();
		String date = dateField.getText().toString();
		String schemeName = schemeNameSpinner.getSelectedItem().toString();
		selectedDistrict = districtSpinner.getSelectedItem().toString();
		externalDatabase = new ExternalDatabase(getApplicationContext());
		detailsModel = new Initial_details_Model();
		detailsModel.setDyear(dyear);
		detailsModel.setScheme_code(schemeCode);
		detailsModel.setDate(date);
		// Uses databaseName before the scheme prefix below is added: "X_5000" gives form id
		// "X_5000_13".
		detailsModel.setForm_id(databaseName + "_"+formCode);
		detailsModel.setScheme_name(schemeName);
		detailsModel.setUsername(username);
		detailsModel.setDistrict(selectedDistrict);
		detailsModel.setIstestdata(testData);

		Intent intent = new Intent(this, Observation_list.class);

		if (!existingDbName.equals("")) {
			databaseName = existingDbName;
			intent.putExtra("status", "edit");
		} else {
			// Underscores in the scheme code become hyphens before it prefixes the name, so code
			// "A_1" with databaseName "X_5000" gives "A-1_X_5000".
			String scmCode = schemeCode.replaceAll("_", "-");
			externalDatabase.addInitialDetails(detailsModel);
			databaseName = scmCode + "_" + databaseName;
			intent.putExtra("status", "new");
			// From now on this form is that report: saving again adds no second row or prefix.
			existingDbName = databaseName;
		}
		internalDatabase.emptyAccountDetail();
		// Runs after databaseName has its final value, which names both the export folder and the
		// exported file.
		exportDB();

		Toast.makeText(Initial_details.this, "Data Saved Successfully!", Toast.LENGTH_LONG).show();

		intent.putExtra("scheme_code", schemeCode);
		intent.putExtra("dbname", databaseName);
		intent.putExtra("date", date);
		startActivity(intent);
	}

	/**
	 * Sets databaseName to the current time in milliseconds, as text.
	 */
	public void generateDatabaseName() {
		timeMillis = Calendar.getInstance().getTimeInMillis();
		databaseName = Long.toString(timeMillis);
	}
}
