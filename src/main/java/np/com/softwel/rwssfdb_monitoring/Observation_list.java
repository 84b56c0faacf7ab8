/*
 * Lists the observation records held by ExternalDatabase and lets the user add, edit or delete
 * them. onCreate reads the database name, scheme code, date and status from the launching intent
 * and loads the rows through getAllObservations. If there are none, it inserts a blank record.
 * Each insert or delete is followed by exportDB, which copies the app's database file to external
 * storage under RWSS/<dbName>, and by refreshRunnable, which clears and reloads observations and
 * redraws the list. A new record can be added only when the row at position 0 has a type, judged
 * from the label ListAdapter last drew for it. Edit opens the Observation activity with the chosen
 * record's fields as extras.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;

public class Observation_list extends AppCompatActivity {
    Button addButton;
    ListAdapter listAdapter;
    ExternalDatabase database;
    /**
     * Takes the values 0 and 1. The first back press shows a hint and sets it to 1; the second
     * sends the task to the background and resets it to 0.
     */
    int backPressCount = 0;
    Observation_Model currentModel;
    public ArrayList<Observation_Model> observations = new ArrayList<>();
    String newUuid, currentUuid;
    Long timeStamp;
    String deviceId, selectedUuid;
    String selectedObsId;
    ListView listView;
    Runnable refreshRunnable;
    SharedPreferences preferences;

    /**
     * Text last drawn for the row at position 0. The add button reads its first four characters,
     * and this default gives "Obse", so adding is refused until a row with a type has been drawn.
     */
    String firstItemLabel = "Observation";
    String dbName, schemeCode, status, date, recordUuid;
    /**
     * Read from the default preferences key "uploaded" on each row click. 0 offers Edit and
     * Delete, 1 offers Edit and Cancel, and any other value shows Edit alone with no message.
     */
    int uploadedStatus;

    // exports database from internal database to SDCard
    final void exportDB() {
        // Makes sure the target directory RWSS/<dbName> exists before the copy; the mkdirs result
        // is not checked.
        File sd = new File(Environment.getExternalStorageDirectory(), "RWSS/" + dbName);
        sd.mkdirs();

        // Environment.getExternalStorageDirectory() is the path of the SD card
        // Environment.getDataDirectory() is the path of the folder that we want to copy
        File currentDB = Environment.getDataDirectory();
        File backupDB = Environment.getExternalStorageDirectory();
        // Resolved under the data directory to reach the app's databases/rwssfdb_db.db. The copy
        // is named after dbName, so dbName "ward5" writes RWSS/ward5/ward5.db.
        String currentDBPath = "/data/np.com.softwel.rwssfdb_monitoring/databases/rwssfdb_db.db";
        String backUpDBPath = dbName + ".db";
        File currentDBFile = new File(currentDB, currentDBPath);
        File backupDBFile = new File(backupDB + "/RWSS/" + dbName + "/", backUpDBPath);
        // try-with-resources closes both channels. transferFrom from position 0 for the full
        // source size writes the whole file, and an IOException is only printed, not rethrown, so
        // callers continue.
        try (FileChannel source = new FileInputStream(currentDBFile).getChannel();
             FileChannel destination = new FileOutputStream(backupDBFile).getChannel()) {
            destination.transferFrom(source, 0, source.size());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets deviceId from the telephony service. It returns early, leaving deviceId unchanged, when
     * READ_PHONE_STATE is not granted on Android 6.0 and later.
     */
    public void doPermissionGrantedStuffs() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // if >= 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // if permission has not granted
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        deviceId = tm.getDeviceId();
        // falls back to the hardware serial when no device id is available
        if (deviceId == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = Build.getSerial();
            } else deviceId = Build.SERIAL;
        }
    }

    /**
     * Stored as the row view's tag so a recycled row reuses its label without calling findViewById
     * again.
     */
    private class ViewHolder {
        TextView label;
    }

    /**
     * Appends to observations without clearing it, so callers must clear first or rows appear
     * twice; refreshRunnable does so.
     */
    public void getAllObservations() {

        // Each row is copied into a fresh model carrying only id, uuid, type, scheme code and
        // date. Location, notes, rating and coordinates stay at their defaults in the list.
        ArrayList<Observation_Model> observationRows = database.getObservationList();

        for (int i = 0; i < observationRows.size(); i++) {
            int obs_id = observationRows.get(i).getObs_id();
            String uuid = observationRows.get(i).getUuid();
            String type = observationRows.get(i).getObservation_type();
            String scheme_code = observationRows.get(i).getScheme_code();
            String date = observationRows.get(i).getDate();
            // After the loop this holds the uuid of the last row.
            currentUuid = observationRows.get(i).getUuid();
            Observation_Model model = new Observation_Model();
            model.setObs_id(obs_id);
            model.setUuid(uuid);
            model.setObservation_type(type);
            model.setScheme_code(scheme_code);
            model.setDate(date);
            model.setUuid(currentUuid);
            observations.add(model);
        }
        // Setting the adapter again after each load makes the list redraw from observations.
        listView.setAdapter(listAdapter);
    }

    /**
     * Reads observations directly, so the count and labels follow whatever that list holds at draw
     * time.
     */
    class ListAdapter extends BaseAdapter {
        ViewHolder holder;
        LayoutInflater inflater;

        public ListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return observations.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the model; click handlers index observations
            // directly.
            return position;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when none is recycled; otherwise it takes the holder stored
            // in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_row_obslist, null);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.txtdisplaypname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are numbered from the end. With 3 observations, position 0 reads "Observation
            // 3" or "Obs 3 (Tap)", and position 2 reads "Observation 1" or "Obs 1 (Tap)". The
            // position 0 branch gives the same number as the general formula.
            if (observations.get(position).getObservation_type().trim().equals("")) {
                if (position == 0) {
                    holder.label.setText("Observation " + observations.size());
                } else {
                    holder.label.setText("Observation " + (observations.size() - position));
                }

            } else {
                holder.label.setText("Obs " + (observations.size() - position) + " (" + observations.get(position).getObservation_type().trim() + ")");
            }


            // Recorded while drawing, so firstItemLabel changes only when position 0 is actually
            // bound.
            if (position == 0) {
                firstItemLabel = holder.label.getText().toString();
            }
            // Set again on every bind so a recycled row acts on its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View element) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    uploadedStatus = preferences.getInt("uploaded", 0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Observation_list.this);
                    builder.setCancelable(true);
                    if (uploadedStatus == 0) {
                        builder.setMessage("Update / Delete Record");
                    } else if (uploadedStatus == 1) {
                        builder.setMessage("Update Record");
                    }
                    builder.setPositiveButton("Edit", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // String.valueOf turns a null field into the text "null" instead of
                            // throwing.
                            String const_type = String.valueOf(observations.get(position).getObservation_type());
                            selectedUuid = String.valueOf(observations.get(position).getUuid());  //selected observation uuid
                            recordUuid = String.valueOf(observations.get(position).getUuid());

                            selectedObsId = String.valueOf(observations.get(position).getObs_id());
                            String scheme_code = String.valueOf(observations.get(position).getScheme_code());  //selected scheme code
                            String schemeDate = String.valueOf(observations.get(position).getDate()); //selected observation date

                            // Opens the Observation activity with the record's uuid, id, type,
                            // scheme code and date, plus this screen's dbName and status.
                            Intent load_page = new Intent(Observation_list.this, Observation.class);
                            load_page.putExtra("dbname", dbName);
                            load_page.putExtra("const_type", const_type);
                            load_page.putExtra("uuid", selectedUuid);
                            load_page.putExtra("status", status);
                            load_page.putExtra("id", selectedObsId);
                            load_page.putExtra("scheme_code", scheme_code);
                            load_page.putExtra("date", schemeDate);

                            startActivity(load_page);


                        }
                    });
                    if (uploadedStatus == 0) {
                        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The uuid is read from observations when Delete is pressed. The
                                // removal is then exported and the list is reloaded.
                                selectedUuid = String.valueOf(observations.get(position).getUuid());  //get selected observation uuid

                                database.removeObservation(selectedUuid);
                                exportDB();
                                runOnUiThread(refreshRunnable);
                                Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (uploadedStatus == 1) {
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }


                    builder.show();
                }
            });


            return convertView;
        }

    }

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

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observation_list);
        database = new ExternalDatabase(getApplicationContext());

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Becomes the prefix of every new uuid made by generateNewUuid; the fixed default is used
        // when the preference is missing.
        deviceId = preferences.getString("imie", "00000000000000");
        Intent i = getIntent();
        dbName = i.getStringExtra("dbname");
        i.getStringExtra("uuid");

        schemeCode = i.getStringExtra("scheme_code");
        date = i.getStringExtra("date");
        status = i.getStringExtra("status");

        addButton = findViewById(R.id.add_obs);
        listAdapter = new ListAdapter(Observation_list.this);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list, a blank record is added at once. Otherwise one is added only
                // when the first row's label shows a type.
                if (observations.size() == 0) {

                    generateNewUuid(); //generate a new unique record id
                    currentModel = new Observation_Model();
                    currentModel.setUuid(newUuid);
                    currentModel.setScheme_code(schemeCode);

                    currentModel.setDate(date);

                    database.addObservationDetails(currentModel);
                    exportDB();
                    runOnUiThread(refreshRunnable);
                } else {

                    // A first row labelled "Obs 2 (Tap)" yields "Obs " and allows the add, while
                    // "Observation 2" yields "Obse" and shows the hint instead. Every label is
                    // longer than four characters, so substring does not fail.
                    if (firstItemLabel.substring(0, 4).equals("Obs ")) {
                        generateNewUuid(); //generate a new unique record id
                        currentModel = new Observation_Model();
                        currentModel.setUuid(newUuid);
                        currentModel.setScheme_code(schemeCode);
                        currentModel.setDate(date);
                        database.addObservationDetails(currentModel);
                        exportDB();
                        runOnUiThread(refreshRunnable);
                    } else {
                        Toast.makeText(Observation_list.this, "Please fill the previous observation before adding a new one", Toast.LENGTH_LONG).show();

                    }
                }

            }

        });

        listView = findViewById(R.id.listview);

        // Runs before refreshRunnable exists, so this first load fills observations from its
        // initial empty state.
        getAllObservations();

        refreshRunnable = new Runnable() {
            public void run() {

                observations.clear();
                getAllObservations();
                listAdapter.notifyDataSetChanged();
                listView.invalidateViews();
                listView.refreshDrawableState();
            }
        };
        // Ensures at least one record exists: an empty list gets a blank observation carrying the
        // intent's scheme code and date.
        if (observations.size() == 0) {

            generateNewUuid(); //generate a new unique record id
            currentModel = new Observation_Model();
            currentModel.setUuid(newUuid);
            currentModel.setScheme_code(schemeCode);

            currentModel.setDate(date);

            database.addObservationDetails(currentModel);
            exportDB();
            // onCreate runs on the UI thread, so runOnUiThread executes the refresh immediately.
            runOnUiThread(refreshRunnable);
        }


    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_search opens Home; any other item goes to the default handling.
        switch (item.getItemId()) {

            case R.id.action_search:
                Intent ii = new Intent(getApplicationContext(), Home.class);
                startActivity(ii);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With deviceId "abc" at 1234 ms it gives "abc_1234". Two calls in the same millisecond give
     * the same value.
     */
    public void generateNewUuid() {
        timeStamp = Calendar.getInstance().getTimeInMillis();
        newUuid = deviceId + "_" + timeStamp;

    }


}
