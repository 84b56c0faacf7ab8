/*
 * Runs the form for one observation, chosen by the uuid, scheme_code, dbname and status extras. It
 * loads the stored row into the form, fills the coordinates from GPS fixes, and lets the user
 * attach photos, a video and an audio clip. The add buttons refuse once three photos, one video or
 * one clip are listed. Media files go to RWSS/<dbname> on external storage, and their rows and the
 * observation row go through externalDb; after each write, exportDB copies the database file next
 * to them. audioFiles, imageFiles and videoFiles back three BaseAdapters, and the refresh
 * runnables rebuild them after every add or delete. openCamera and onActivityResult share
 * imageFileName and the static photoUri, so the name must be set before the camera starts.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Observation  extends CommonActivity {

    /**
     * Request code for the phone-state request. onRequestPermissionsResult acts only on this code
     * and calls doPermissionGrantedStuffs when the single result is a grant.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * This is the request code for the RECORD_AUDIO request in
     * requestRecordAudioPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 29;

    /**
     * externalDb receives every read and write of the observation row and the media rows here;
     * internalDb only supplies the type names for the spinner.
     */
    ExternalDatabase externalDb;
    InternalDatabase internalDb;
    Observation_Model observationModel;

    Spinner typeSpinner, ratingSpinner;
    EditText otherField;
    EditText notesField;
    ListView audioList;
    GridView imageGrid, videoGrid;


    Button audioToggle, imageToggle, videoToggle, addImageButton,  addVideoButton,  recordButton, stopButton, saveButton, locateButton;

    EditText latitudeField, longitudeField, elevationField,  locationField;

    /**
     * Filled by getObservationDetail in onCreate; setFormData reads only the first element.
     */
    ArrayList<Observation_Model> observations = new ArrayList<Observation_Model>();
    /**
     * Names in the order internalDb.getType returns them, so an index here is also a position in
     * the type spinner.
     */
    ArrayList<String> typeNames = new ArrayList<String>();

    /**
     * imei prefixes every media file name; it comes from the "imie" preference, or fourteen zeros
     * when that is unset. date is set by setFormData from the stored row and by each GPS fix, and
     * it is sent with every save and to Video_Record.
     */
    String imei, status, date, uuid, dbName;


    /**
     * The three names start as placeholders and are replaced by imei_timestamp names when media
     * are captured. The timestamp only goes down to the second (yyyyMMdd_HHmmss), so two captures
     * in the same second get the same name.
     */
    String  imageFileName = "no_image.jpg", videoFileName = "no_video.mp4", audioFileName = "no_audio.mp3", schemeCode, timestamp;
    /**
     * Request code passed with the camera intent and matched in onActivityResult.
     */
    int imageRequestCode = 1;
    /**
     * setFormData sets this to 1 when the stored type equals a spinner entry; 0 makes it fall back
     * to "Other".
     */
    int typeFound = 0;

    /**
     * Each flag says whether its list is shown; all start false because onCreate hides the three
     * lists.
     */
    boolean audioExpanded = false;
    boolean imageExpanded = false;
    boolean videoExpanded = false;
    /**
     * Replace mode 0 means a fresh timestamped name; any other value makes openCamera or openVideo
     * reuse replaceImageName or replaceVideoName. onActivityResult resets the image mode to 0 and
     * openVideo resets the video mode. audioStarted becomes 1 before the recorder is prepared and
     * is never cleared. audioActive is 1 only from a successful start until Stop, so the two are
     * both 1 only while a recording runs.
     */
    int imageReplaceMode = 0, videoReplaceMode = 0, audioStarted = 0, audioActive = 0;

    /**
     * The folder RWSS/<dbName> on external storage. The adapters resolve file names against it
     * when deleting, and openCamera and openVideo reassign the same path and create it.
     */
    File mediaDir;

    /**
     * selectedId holds, as text, the row id of the last media item tapped to play or delete.
     */
    String replaceImageName = "", replaceVideoName = "", selectedId;

    /**
     * audioFiles, imageFiles and videoFiles hold this uuid's rows of each type. Each backs the
     * adapter of the same type.
     */
    public ArrayList<File_Model> audioFiles = new ArrayList<>();

    public ArrayList<File_Model> imageFiles = new ArrayList<>();

    public ArrayList<File_Model> videoFiles = new ArrayList<>();

    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;

    protected LocationManager locationManager;
    /**
     * A single listener instance is used for every registration, so repeated Locate taps and
     * onResume replace the earlier registration instead of adding one, and onPause removes it with
     * one call.
     */
    LocationListener locationListener = new MyLocationListener();
    /**
     * The activity itself, kept so anonymous listeners and the inner classes can pass it where a
     * Context is needed.
     */
    final Context context = this;
    /**
     * Fix time in milliseconds since the epoch, taken from Location.getTime and formatted into
     * date for GPS fixes.
     */
    long fixTime;

    AudioAdapter audioAdapter;
    ImageAdapter imageAdapter;
    VideoAdapter videoAdapter;

    /**
     * Each runnable clears its list, reloads it through getAllData and notifies its adapter. They
     * are posted with runOnUiThread from callbacks already on the main thread, so each one runs at
     * once.
     */
    Runnable refreshAudio, refreshImages, refreshVideos;
    SharedPreferences prefs;

    /**
     * Static, so the Uri handed to the camera outlives a recreation of this activity in the same
     * process. onActivityResult reads the photo from this Uri, not from the result intent.
     */
    static Uri photoUri;

    /**
     * Non-null only between initialiseAudio and the Stop click; outputFile is the path it records
     * to.
     */
    private MediaRecorder myAudioRecorder;
    private String outputFile = null;

    /**
     * Handles the camera's return. It reads the photo from photoUri, processes it, and writes it
     * back as JPEG before storing or updating its row. It then copies the database and reloads the
     * image grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo=null, scaled;

        // Only the camera request is handled; a cancelled capture returns a code other than
        // RESULT_OK and adds no row.
        if (requestCode == imageRequestCode  &&  resultCode ==  RESULT_OK  ) {
             try {
                // getBitmap decodes the whole image at full size from the Uri the camera wrote to.
                photo = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Observation.photoUri);
                if(photo!=null) {

                    // The photo goes through scalePhoto, then setImageOrientation with the target
                    // file, and is then compressed to JPEG at quality 75 in memory.
                    scaled = scalePhoto(photo);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    File f = new File(mediaDir, imageFileName);
                    scaled = setImageOrientation(f,scaled);
                    scaled.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
                    File_Model info = new File_Model();
                    info.setFile_type("Image");
                    info.setUuid(uuid);

                    // In mode 0 the compressed bytes go to mediaDir/imageFileName, the same file
                    // openCamera gave the camera. createNewFile returns false when that file
                    // already exists, and the FileOutputStream then truncates and overwrites it.
                    if(imageReplaceMode==0) {
                        info.setFile_name(imageFileName);
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        fo.write(byteArrayOutputStream.toByteArray());
                        fo.close();
                        externalDb.addImage(info);
                    } else {
                        // Any other mode passes the row to updateImage instead of adding one, then
                        // returns to mode 0.
                        info.setFile_name(imageFileName);
                        externalDb.updateImage(info);
                        imageReplaceMode = 0;
                    }
                    // The database copy and the grid reload come only after the file and the row
                    // are written.
                    exportDB();
                    runOnUiThread(refreshImages);
                    Toast.makeText(context, "Image saved", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                }

            } catch (FileNotFoundException e) {
                // A failed read or write is only logged, with no toast; if it happens before
                // addImage or updateImage, no row is written.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observation);
        // One request with code 1 for all that are missing, and nothing waits for the answer.
        // onCreate carries on whether or not they are granted.
        requestMissingPermissions(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA);
        // Keeps the soft keyboard hidden when the screen opens; it appears only when a field is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The adapters must exist before getAllData, which attaches them to the views.
        audioAdapter = new AudioAdapter(this);
        imageAdapter = new ImageAdapter(this);
        videoAdapter = new VideoAdapter(this);

        // On a recreated activity, onActivityResult runs after onCreate and builds the image path
        // from this name, so it is restored here.
        if (savedInstanceState != null) {
            imageFileName = savedInstanceState.getString("imageFileName", imageFileName);
        }
        prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.imei = prefs.getString("imie","00000000000000");

        Intent intent = getIntent();
        // These four extras are passed on unchanged to Observation_list and Video_Record. uuid
        // also selects the observation row and filters the media rows, and a missing uuid matches
        // no media row.
        schemeCode = intent.getStringExtra("scheme_code");
        dbName = intent.getStringExtra("dbname");
        uuid = intent.getStringExtra("uuid");
        status = intent.getStringExtra("status");

        saveButton = findViewById(R.id.save);
        locateButton = findViewById(R.id.btnLocate);
        latitudeField = findViewById(R.id.txtLatitude);
        // The coordinate fields are read-only; only setFormData and MyLocationListener fill them.
        latitudeField.setEnabled(false);
        longitudeField = findViewById(R.id.txtLongitude);
        longitudeField.setEnabled(false);
        elevationField = findViewById(R.id.txtElevation);
        elevationField.setEnabled(false);
        locationField = findViewById(R.id.location);
        notesField = findViewById(R.id.observation_notes);

        recordButton = findViewById(R.id.btnRecord);
        stopButton = findViewById(R.id.btnStop);
        typeSpinner = findViewById(R.id.observation_type);
        ratingSpinner = findViewById(R.id.quality_rating);
        otherField = findViewById(R.id.txtOther);
        audioToggle = findViewById(R.id.btnShowHide1);
        imageToggle = findViewById(R.id.btnShowHide2);
        videoToggle = findViewById(R.id.btnShowHide3);

        addImageButton = findViewById(R.id.btnAdd2);
        addVideoButton = findViewById(R.id.btnAdd3);

        audioList = findViewById(R.id.listview1);
        imageGrid = findViewById(R.id.gridView1);
        videoGrid = findViewById(R.id.gridView2);

        // Hidden at start to match the expanded flags, which begin false.
        audioList.setVisibility(View.GONE);
        imageGrid.setVisibility(View.GONE);
        videoGrid.setVisibility(View.GONE);

        externalDb = new ExternalDatabase(getApplicationContext());
        internalDb = new InternalDatabase(getApplicationContext());


        // Must run before setFormData, which searches the spinner's entries for the stored type.
        loadSpinnerData();
        // Stop starts disabled, so it can be pressed only after a recorder has started.
        stopButton.setEnabled(false);

        observations = externalDb.getObservationDetail(uuid);
        // setFormData runs only when a row exists for this uuid. Otherwise the form keeps its
        // defaults, and the coordinate fields stay empty until a fix arrives.
        if (observations.size() > 0) {
            setFormData();
        }

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // For any item but "Other", the free-text field is disabled and emptied, so text
                // typed there is lost once another type is chosen.
                if (typeSpinner.getSelectedItem().toString().equals("Other") ) {
                    otherField.setEnabled(true);

                } else {
                    otherField.setEnabled(false);
                    otherField.setText("");
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        audioList.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Asking the parent chain not to intercept lets this list scroll by itself inside
                // an outer scrolling view. Returning false leaves the touch to the list's normal
                // handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        imageGrid.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        videoGrid.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The lists are still empty here, so getAllData can append without clearing; later reloads
        // go through the refresh runnables, which clear first.
        getAllData("Video", videoFiles);
        getAllData("Image", imageFiles);
        getAllData("Audio", audioFiles);


        refreshAudio = new Runnable() {
            public void run() {
                audioFiles.clear();
                getAllData("Audio", audioFiles);
                audioAdapter.notifyDataSetChanged();
                audioList.invalidateViews();
                audioList.refreshDrawableState();
            }
        };

        refreshImages = new Runnable() {
            public void run() {
                imageFiles.clear();
                getAllData("Image", imageFiles);
                imageAdapter.notifyDataSetChanged();
                imageGrid.invalidateViews();
                imageGrid.refreshDrawableState();
            }
        };

        refreshVideos = new Runnable() {
            public void run() {
                videoFiles.clear();
                getAllData("Video", videoFiles);
                videoAdapter.notifyDataSetChanged();
                videoGrid.invalidateViews();
                videoGrid.refreshDrawableState();
            }
        };

        // Each toggle switches its list between visible and gone, swaps the button background
        // between up2 and down2, and flips its flag to match.
        audioToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!audioExpanded) {
                    audioList.setVisibility(View.VISIBLE);
                    audioToggle.setBackgroundResource(R.drawable.up2);
                    audioExpanded = true;
                } else {
                    audioList.setVisibility(View.GONE);
                    audioToggle.setBackgroundResource(R.drawable.down2);
                    audioExpanded = false;
                }
            }
        });

        imageToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!imageExpanded) {
                    imageGrid.setVisibility(View.VISIBLE);
                    imageToggle.setBackgroundResource(R.drawable.up2);
                    imageExpanded = true;
                } else {
                    imageGrid.setVisibility(View.GONE);
                    imageToggle.setBackgroundResource(R.drawable.down2);
                    imageExpanded = false;
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Validation comes first because saveData parses the three coordinate fields as
                // doubles.
                if (checkValidation()) {
                    saveData();
                }
            }
        });

        videoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!videoExpanded) {
                    videoGrid.setVisibility(View.VISIBLE);
                    videoToggle.setBackgroundResource(R.drawable.up2);
                    videoExpanded = true;
                } else {
                    videoGrid.setVisibility(View.GONE);
                    videoToggle.setBackgroundResource(R.drawable.down2);
                    videoExpanded = false;
                }
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // One clip at most: when the list already holds one, recording is refused.
                if(audioAdapter.getCount() == 1) {
                    Toast.makeText(getApplicationContext(), "Maximum limit for audio has been reached", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // initialiseAudio makes a new recorder and file name for every recording;
                        // prepare and then start must follow in that order.
                        initialiseAudio();
                        audioStarted = 1;
                        myAudioRecorder.prepare();
                        myAudioRecorder.start();
                    } catch (IllegalStateException e) {
                        // On failure the method returns before the buttons change, so Record stays
                        // enabled and Stop disabled.
                        e.printStackTrace();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The buttons swap and audioActive turns 1 only after a successful start.
                    recordButton.setEnabled(false);
                    stopButton.setEnabled(true);
                    audioActive = 1;
                    Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_LONG).show();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // stop ends the recording, release frees the recorder, and null marks that none is
                // running.
                myAudioRecorder.stop();
                myAudioRecorder.release();
                myAudioRecorder = null;
                audioActive = 0;
                recordButton.setEnabled(true);
                stopButton.setEnabled(false);

                File_Model info = new File_Model();
                // The row takes the name initialiseAudio chose for this recording.
                info.setFile_name(audioFileName);
                info.setFile_type("Audio");
                info.setUuid(uuid);
                // Audio rows also go through addImage, told apart by the "Audio" type.
                externalDb.addImage(info);
                exportDB();
                Toast.makeText(getApplicationContext(), "Audio recorded successfully", Toast.LENGTH_LONG).show();
                runOnUiThread(refreshAudio);
            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Three photos at most.
                if(imageAdapter.getCount() == 3) {
                    Toast.makeText(getApplicationContext(), "Maximum limit for images has been reached", Toast.LENGTH_LONG).show();
                } else {
                    openCamera();
                }
            }
        });

        addVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Video capture is refused while a recording is running.
                if(audioStarted == 1 && audioActive == 1) {
                    Toast.makeText(getApplicationContext(), "Please stop the voice recording to take video.", Toast.LENGTH_SHORT).show();
                }
                else {
                    // One video at most.
                    if(videoAdapter.getCount() == 1) {
                        Toast.makeText(getApplicationContext(), "Maximum limit for video has been reached", Toast.LENGTH_LONG).show();
                    } else {
                        openVideo();
                    }
                }
            }
        });


        locateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                // Without either location permission the tap registers nothing.
                if ( ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {
                    // Every tap registers the same listener, with updates at most once a second and
                    // at least 1 m apart. The fields follow every later fix.
                    locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener );
                }
            }
        });

        // Set last in onCreate, so mediaDir is null before this line.
        mediaDir = new File(Environment.getExternalStorageDirectory(), "RWSS/" + dbName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locationManager stays null until Locate is first tapped, so before then pausing does
        // nothing. After that, GPS updates stop while the screen is not in front.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GPS follows again once Locate has been tapped.
        if (locationManager != null) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may still be writing this file when the activity is recreated.
        outState.putString("imageFileName", imageFileName);
    }

    private void initialiseAudio() {
        // The full path is RWSS/<dbName>/<imei>_<timestamp>.mp3 under external storage. The Play
        // button rebuilds the same path from the row's name.
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        audioFileName = imei + "_" + timestamp + ".mp3";

        outputFile = Environment.getExternalStorageDirectory() + "/RWSS/" + dbName + "/" + audioFileName;

        myAudioRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, all before prepare.
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myAudioRecorder.setOutputFile(outputFile);
    }

    private boolean checkValidation() {
        // Every check runs even after one has failed, so each Validation.hasText call is made on
        // every save. The result is true only if all checks pass.
        boolean ret = true;

        if (typeSpinner.getSelectedItem().toString().equals("Other")) {
            if (!Validation.hasText(otherField)) {
                ret = false;
            }
        }

        if (!Validation.hasText(latitudeField)) ret = false;
        if (!Validation.hasText(longitudeField)) ret = false;
        if (!Validation.hasText(elevationField)) ret = false;

        // setFormData writes a stored latitude of 0 back as "0.0" through Double.toString, so this
        // check catches a form that never got a real fix.
        if(latitudeField.getText().toString().equals("0.0")) {
            Toast.makeText(getApplicationContext(), "Please get your geoLocation co-ordinates.", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        if (!Validation.hasText(locationField)) ret = false;

        // Saving is refused while a recording is running.
        if(audioStarted == 1 && audioActive == 1) {
            Toast.makeText(getApplicationContext(), "Recording has not been stopped.", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        return ret;
    }

    private void loadSpinnerData() {
        typeNames.clear();
        // An empty result leaves the type spinner with no entries.
        ArrayList<Observation_type_Model> type = internalDb.getType();
        int typeCount = type.size();
        String typeName;
        if (typeCount > 0) {
            for (int i = 0; i < typeCount; i++) {
                typeName = type.get(i).getType();
                typeNames.add(typeName);
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, typeNames);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner.setAdapter(dataAdapter);
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A new timestamped name is made on every call, even in replace mode. imageFileName is set
        // before the camera starts because onActivityResult builds its path from it.
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        mediaDir= new File(Environment.getExternalStorageDirectory(), "RWSS/" + dbName);
        // mkdirs creates RWSS/<dbName> and any missing parents, and does nothing when the folder
        // already exists.
        mediaDir.mkdirs();
        imageFileName = imei + "_" + timestamp + ".jpg";
        File imgFile;
        if(imageReplaceMode == 0) {
            imgFile = new File(mediaDir, imageFileName);
        } else {
            imgFile = new File(mediaDir, replaceImageName);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
             photoUri = Uri.fromFile(imgFile);
             cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {

            photoUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imgFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // If no app can handle the capture intent, nothing starts and no message is shown.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, imageRequestCode);
        }

    }

    private void openVideo() {
        // saveData runs first: it writes the observation row, copies the database and starts
        // Observation_list. Video_Record is started after it.
        saveData();
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        mediaDir= new File(Environment.getExternalStorageDirectory(),"RWSS/" + dbName);
        mediaDir.mkdirs();
        Intent videoIntent = new Intent(this, Video_Record.class);
        // Mode 0 builds a new imei_timestamp name; any other mode reuses replaceVideoName and goes
        // back to 0. Video_Record gets both the full path and the bare name.
        if(videoReplaceMode == 0) {
            videoFileName = imei + "_" + timestamp + ".mp4";
            videoIntent.putExtra("videoPath", mediaDir + "/" + videoFileName);
            videoIntent.putExtra("v_name",videoFileName);
        } else {
            videoIntent.putExtra("videoPath", mediaDir + "/" + replaceVideoName);
            videoIntent.putExtra("v_name", replaceVideoName);
            videoReplaceMode = 0;
        }
        // The extras this screen received are passed on, together with the date taken from the row
        // or from the last fix.
        videoIntent.putExtra("dbname", dbName);
        videoIntent.putExtra("date", date);
        videoIntent.putExtra("scheme_code", schemeCode);
        videoIntent.putExtra("status", status);
        videoIntent.putExtra("uuid", uuid);
        startActivity(videoIntent);

    }

    /**
     * Both branches send the same request with code 0, so no rationale is shown. The answer
     * reaches onRequestPermissionsResult.
     */
    private  void requestReadPhoneStatePermission() {
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

        } else {

            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

            // MY_PERMISSIONS_REQUEST_READ_PHONE_STATE is an
            // app-defined int constant. The callback method gets the
            // result of the request.
        }
    }

    /**
     * Both branches send the same request with code 29.
     */
    private  void requestRecordAudioPermission() {
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST_RECORD_AUDIO);

        } else {

            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_REQUEST_RECORD_AUDIO);

            // MY_PERMISSIONS_REQUEST_RECORD_AUDIO is an
            // app-defined int constant. The callback method gets the
            // result of the request.
        }
    }

    private void saveData() {
        // Needs a selected item in both spinners and text that Double.parseDouble accepts in the
        // three coordinate fields; an empty field throws NumberFormatException. The Save button
        // checks these fields through checkValidation first.
        String type_field = typeSpinner.getSelectedItem().toString();

        // Choosing "Other" stores the free text in place of the word "Other". setFormData reverses
        // this by selecting "Other" when the stored type matches no entry.
        if (type_field.equals("Other")) {
            type_field = otherField.getText().toString();
        }
        String qrating = ratingSpinner.getSelectedItem().toString();
        String location = locationField.getText().toString();
        String notes = notesField.getText().toString();
        double latitude = Double.parseDouble(latitudeField.getText().toString());
        double longitude = Double.parseDouble(longitudeField.getText().toString());
        double elevation = Double.parseDouble(elevationField.getText().toString());

        observationModel = new Observation_Model();
        observationModel.setUuid(uuid);
        observationModel.setObservation_type(type_field);
        observationModel.setLocation(location);
        observationModel.setObservation_notes(notes);
        observationModel.setQuality_rating(qrating);
        observationModel.setLatitude(latitude);
        observationModel.setLongitude(longitude);
        observationModel.setElevation(elevation);
        // date comes from setFormData or from the last GPS fix, and it is null when neither has
        // run.
        observationModel.setDate(date);

        // The row goes to updateObservation, then the database file is copied out.
        externalDb.updateObservation(observationModel);
        exportDB();
        // Observation_list is started with the same extras; this activity is not finished, so it
        // stays on the back stack.
        Intent intent = new Intent(this, Observation_list.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("scheme_code", schemeCode);
        intent.putExtra("dbname", dbName);
        intent.putExtra("date", date);
        intent.putExtra("status", status);
        startActivity(intent);
        Toast.makeText(this,"Saved",Toast.LENGTH_LONG).show();
    }

    private void setFormData() {

        // Only the first row for the uuid is read.
        String type = observations.get(0).getObservation_type();
        String location = observations.get(0).getLocation();
        String notes = observations.get(0).getObservation_notes();
        String rating = observations.get(0).getQuality_rating();
        String latitude = Double.toString(observations.get(0).getLatitude());
        String longitude = Double.toString(observations.get(0).getLongitude());
        String elevation = Double.toString(observations.get(0).getElevation());
        date = observations.get(0).getDate();

        // Example: with entries [A, B, Other], a stored "B" stops the loop at position 1 with
        // typeFound 1. A stored "Q" matches nothing and leaves typeFound 0, so the branch below
        // selects position 2 and puts "Q" in the text field.
        for (int i = 0; i < typeSpinner.getCount(); i++) {
            typeFound = 0;
            if (typeSpinner.getItemAtPosition(i).equals(type)) {
                typeSpinner.setSelection(i);
                typeFound = 1;
                break;
            }
        }

        // An empty stored type selects the first entry.
        if (typeFound == 0 && type.equals("")) {
            typeSpinner.setSelection(0);
        } else if (typeFound == 0) {
            for (int i = 0; i < typeSpinner.getCount(); i++) {
                if (typeSpinner.getItemAtPosition(i).equals("Other")) {
                    typeSpinner.setSelection(i);
                    otherField.setText(type);
                }
            }
        }

        locationField.setText(location);
        notesField.setText(notes);
        // The rating is matched by its text; with no match, the spinner keeps its current
        // selection.
        for (int i = 0; i < ratingSpinner.getCount(); i++) {
            if (ratingSpinner.getItemAtPosition(i).toString().equals(rating)) {
                ratingSpinner.setSelection(i);
            }
        }
        // Double.toString gives "27.5" for 27.5 and "0.0" for 0; checkValidation treats a latitude
        // of "0.0" as no fix.
        latitudeField.setText(latitude);
        longitudeField.setText(longitude);
        elevationField.setText(elevation);

    }

    public boolean checkMockLocation(Context context, Location loc) {
        // From API 18, each fix reports whether it came from a mock provider. Earlier releases
        // only expose the global ALLOW_MOCK_LOCATION setting, and any value but "0" counts as
        // mocked, so every fix is refused while that setting is on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                loc.isFromMockProvider() : !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    public void doPermissionGrantedStuffs() {
        //Have an  object of TelephonyManager

        TelephonyManager tm =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // On API 23 and later nothing changes without READ_PHONE_STATE, and imei keeps the value
        // from the preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted

                return;

            }

        }
        // Fall back to the serial number when no IMEI is available
        this.imei = tm.getDeviceId();
        // The new value is kept only in this activity; it is not written back to the "imie"
        // preference.
        if(this.imei == null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.imei = Build.getSerial();
            } else {
                this.imei = Build.SERIAL;
            }
        }
    }

    /**
     * The holders cache a row's child views, so getView finds them through the tag on recycled
     * rows instead of looking them up again.
     */
    private class AudioViewHolder {
        TextView nameText;
        Button playButton;
    }

    private class ImageViewHolder {
        ImageView photo;
    }

    private class VideoViewHolder {
        ImageView photo;
    }

    /**
     * Appends to list without clearing it, so callers must clear first. Rows whose uuid differs
     * from this screen's are skipped. Each call also attaches the adapter for fileType, and any
     * type other than "Audio" or "Image" is treated as video.
     */
    public void getAllData(String fileType, ArrayList<File_Model> list) {
        ArrayList<File_Model> data = externalDb.getImage(fileType);

        for (int i = 0; i < data.size(); i++) {
            int id = data.get(i).getId();
            String file_name = data.get(i).getFile_name();
            String file_type = data.get(i).getFile_type();
            String rootId = data.get(i).getUuid();

            if(rootId.equals(uuid)) {
                // The list receives new copies of the four fields, not the fetched objects.
                File_Model model = new File_Model();

                model.setId(id);
                model.setFile_name(file_name);
                model.setFile_type(file_type);
                model.setUuid(rootId);

                list.add(model);
            }
        }
        if (fileType.equals("Audio")) {
           audioList.setAdapter(audioAdapter);
        } else if(fileType.equals("Image")) {
            imageGrid.setAdapter(imageAdapter);
        } else {
            videoGrid.setAdapter(videoAdapter);
        }
    }

    /**
     * Shows audio rows by name. Tapping a name offers to delete the row and its file, and the play
     * button plays the file.
     */
    class AudioAdapter extends BaseAdapter {
        LayoutInflater inflater;
        AudioViewHolder holder;

        public AudioAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return audioFiles.size();
        }

        /**
         * getItem and getItemId return the position itself; getView reads the rows from audioFiles
         * by position.
         */
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view gets a holder stored in its tag, and a recycled view reuses its own.
            // The adapter's holder field only points at the holder of the row being bound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.audio_item, null);
                holder = new AudioViewHolder();

                holder.nameText = convertView.findViewById(R.id.txtAudioname);
                holder.playButton = convertView.findViewById(R.id.btnPlay);

                convertView.setTag(holder);
            } else {
                holder = (AudioViewHolder) convertView.getTag();
            }

            holder.nameText.setText(audioFiles.get(position).getFile_name().trim());
            // The listeners are set again on every bind so that they capture this call's position.
            convertView.findViewById(R.id.txtAudioname).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Observation.this);
                    builder.setCancelable(true);
                    builder.setMessage("Delete Record ? ");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete removes the row by its id, then the file under mediaDir
                            // if it exists, copies the database and reloads the list.
                            selectedId = String.valueOf(audioFiles.get(position).getId());
                            String audioName = String.valueOf(audioFiles.get(position).getFile_name());

                            externalDb.removeImage(selectedId);

                            File fdelete = new File(mediaDir, audioName);
                            if (fdelete.exists()) {
                                fdelete.delete();
                            }

                            exportDB();
                            runOnUiThread(refreshAudio);
                            Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });

            convertView.findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPlayer mp;
                    // The path is built the same way initialiseAudio builds it.
                    String audioName = String.valueOf(audioFiles.get(position).getFile_name());
                    selectedId = String.valueOf(audioFiles.get(position).getId());
                    String audioPath = Environment.getExternalStorageDirectory() + "/RWSS/" + dbName + "/" + audioName;
                    // Each tap makes a new player, which is released when playback completes. If
                    // setDataSource or prepare fails, the player is released at once and nothing
                    // plays. prepare blocks until the file is ready.
                    mp = new MediaPlayer();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    try {
                        mp.setDataSource(audioPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mp.release();
                        return;
                    }
                    try {
                        mp.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mp.release();
                        return;
                    }
                    mp.start();
                    Toast.makeText(getApplicationContext(), "Playing audio", Toast.LENGTH_LONG).show();
                }
            });

            return convertView;
        }
    }

    /**
     * Shows the same fixed video icon for each video row. Tapping it offers to delete the row and
     * its file.
     */
    class VideoAdapter extends BaseAdapter {

        LayoutInflater inflater;
        VideoViewHolder holder;


        public VideoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return videoFiles.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_row_img, null);

                holder = new VideoViewHolder();
                holder.photo = convertView.findViewById(R.id.photo);

                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }

            holder.photo.setImageDrawable(getResources().getDrawable(R.drawable.video2));


            convertView.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Observation.this);

                    builder.setCancelable(true);
                    builder.setMessage("Delete Record ? ");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {


                                    selectedId = String.valueOf(videoFiles.get(position).getId());
                                    String videoName = String.valueOf(videoFiles.get(position).getFile_name());

                                    // Same delete sequence as for audio: the row by id, the file
                                    // under mediaDir, the database copy, then the reload.
                                    externalDb.removeImage(selectedId);

                                    File fdelete = new File(mediaDir,videoName);

                                    if (fdelete.exists()) {
                                        fdelete.delete();
                                    }

                                    exportDB();
                                    runOnUiThread(refreshVideos);
                                    Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();

                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Do nothing
                                }
                            });

                    builder.show();

                }
            });

            return convertView;
        }
    }
    /**
     * Shows a thumbnail decoded from each image file. Tapping it offers to delete the row and the
     * file.
     */
    class ImageAdapter extends BaseAdapter {

        LayoutInflater inflater;
        ImageViewHolder holder;


        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imageFiles.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_row_img, null);

                holder = new ImageViewHolder();
                holder.photo = convertView.findViewById(R.id.photo);

                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            //getting image name
            String imageName = imageFiles.get(position).getFile_name().trim();

            // The placeholder name "no_image.jpg" has no file, so decoding is skipped for it.
            if(!imageName.equals("no_image.jpg")) {
                //converting it to bitmap
                String imagePath = Environment.getExternalStorageDirectory() + "/" +"RWSS" + "/" + dbName + "/" + imageName;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 keeps every second pixel in each direction, so a 4000×3000 photo
                // decodes as 2000×1500, a quarter of the memory.
                options.inSampleSize = 2;

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                // decodeFile returns null for a missing or unreadable file, and the cell's
                // drawable is then left as it was.
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 0 , stream);
                    Drawable drawable= new BitmapDrawable(getResources(), bitmap);
                    //adding BitmapDrawable to our ImageView
                    holder.photo.setImageDrawable(drawable);
                }
            }

            convertView.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Observation.this);
                    builder.setCancelable(true);
                    builder.setMessage("Delete Record ? ");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    selectedId = String.valueOf(imageFiles.get(position).getId());
                                    String imageName = String.valueOf(imageFiles.get(position).getFile_name());

                                    // Same delete sequence as for the other media: the row, the
                                    // file, the database copy, then the reload.
                                    externalDb.removeImage(selectedId);

                                    File fdelete = new File(mediaDir,imageName);

                                    if (fdelete.exists()) {
                                        fdelete.delete();
                                    }

                                    exportDB();
                                    runOnUiThread(refreshImages);
                                    Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();

                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Do nothing
                                }
                            });

                    builder.show();
                }
            });




                return convertView;

        }
    }

    /**
     * Copies the app's rwssfdb_db.db, under its package folder in the system data directory, to
     * RWSS/<dbName>/<dbName>.db on external storage, replacing any earlier copy. Every add, update
     * and delete here calls it, so the copy follows the latest write.
     */
    final void exportDB() {

        //creating a directory in SD card
        File folder = new File(Environment.getExternalStorageDirectory(), "RWSS/" + dbName);
        // The folder must exist before the FileOutputStream for the copy can open.
        folder.mkdirs();


        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        String currentDBPath = "/data/" + "np.com.softwel.rwssfdb_monitoring" + "/databases/" + "rwssfdb_db.db";
        String backupDBPath = sd.toString() + "/RWSS/" + dbName + "/" + dbName + ".db";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(backupDBPath);


        // try-with-resources closes both channels. Any IOException, such as a missing source file,
        // is only logged, and the copy is not made.
        try (FileChannel source = new FileInputStream(currentDB).getChannel();
             FileChannel destination = new FileOutputStream(backupDB).getChannel()) {
            // transferFrom copies from position 0 up to the size the source has at this moment.
            destination.transferFrom(source, 0, source.size());

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 0, from requestReadPhoneStatePermission, is acted on. Results with
        // code 1 from the request in onCreate and 29 from the audio request pass through with no
        // action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // The request asked for one permission, so exactly one result is checked.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doPermissionGrantedStuffs();
                }

                return;
            }
        }
    }

    /**
     * Reads the device id at once when READ_PHONE_STATE is held. Otherwise it asks for the
     * permission, and doPermissionGrantedStuffs runs later from onRequestPermissionsResult if it
     * is granted.
     */
    public void loadIMEI() {
        // Check if we have read phone state permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
            // Read phone state permission is not granted. Request for the permission
            requestReadPhoneStatePermission();
        } else {
            // Read phone state permission is already been granted.
            doPermissionGrantedStuffs();

        }
    }


    /**
     * Receives fixes once Locate has registered it and fills the three coordinate fields and date
     * from each fix that is not mocked.
     */
    private class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {

            // A mocked fix leaves the form untouched and only shows a toast.
            if (!checkMockLocation(context, location)) {
                String latitudeValue =Double.toString( location.getLatitude() );
                String longitudeValue = Double.toString( location.getLongitude() );
                double elev = location.getAltitude();

                // Rounds the altitude to at most three decimals, so 1234.56789 becomes "1234.568".
                // The "##" integer part does not limit the digits before the point. US symbols keep
                // the text readable by parseDouble whatever the device's language.
                String truncatedString = new DecimalFormat("##.###", new DecimalFormatSymbols(Locale.US)).format(elev);
                // Parsing and printing again puts the text in Java's double form: "1234.568" stays
                // "1234.568", while a whole altitude such as 1300 formats as "1300" and ends as
                // "1300.0". DecimalFormat rounds half-even by default.
                double truncatedDouble = Double.parseDouble(truncatedString);

                String elevationValue = Double.toString(truncatedDouble);

                fixTime = location.getTime();

                latitudeField.setText(latitudeValue);
                longitudeField.setText(longitudeValue);
                elevationField.setText(elevationValue);

                // Only GPS fixes set date, from the fix time as yyyy/MM/dd HH:mm:ss in the
                // device's time zone; fixes from other providers clear it to "".
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date fixDate = new Date(fixTime);
                    date = format.format(fixDate);
                } else {
                    date = "";
                }


            } else {
                // If showing the toast throws BadTokenException, the exception is caught and a log
                // line is written instead.
                try {
                    Toast.makeText(context, "Fake GPS Location is not allowed", Toast.LENGTH_SHORT).show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("Mock Detected Exception", "Mock location is not allowed!");
                }
            }
        }


        public void onStatusChanged(String s, int i, Bundle b) {
        }

        /**
         * Runs when GPS is switched off while the listener is registered. The dialog can only be
         * closed with OK, which does nothing else.
         */
        public void onProviderDisabled(String s) {

            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(Observation.this);
            dialog.setTitle( "Alert!" );
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setCancelable( false );
            dialog.setMessage( "Please enable your location--\n> Go to Settings\n> Location Services\n> Enable (Access to my location) and (Use GPS satellites)." );
            dialog.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            } );
            dialog.show();

        }

        public void onProviderEnabled(String s) {
        }
    }



    /**
     * Checks WRITE_EXTERNAL_STORAGE on API 23 and later. When it is missing, the method requests
     * it alone with code 1 and returns false at once, without waiting for the answer;
     * onRequestPermissionsResult takes no action for code 1. Below API 23 it returns true, since
     * permissions are granted at install.
     */
    public boolean permissions()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return false;
            }
        }


        else{return true;}
    }

    /**
     * Same pattern for CAMERA: true when held or below API 23, otherwise a request with code 1 and
     * false.
     */
    public boolean permissionsCamera()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
                return false;
            }
        }


        else{return true;}
    }


    /**
     * Same pattern for RECORD_AUDIO. It uses code 1, not the code 29 of
     * requestRecordAudioPermission.
     */
    public boolean permissionsAudio()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},1);
                return false;
            }
        }


        else{return true;}
    }

    /**
     * INTERNET is a normal permission, granted at install when declared, so on API 23 and later
     * this check passes with no prompt if the manifest lists it.
     */
    public boolean permissionsInternet()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.INTERNET)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET},1);
                return false;
            }
        }


        else{return true;}
    }

    /**
     * Same pattern for ACCESS_FINE_LOCATION; the Locate button accepts either this or the coarse
     * permission.
     */
    public boolean permissionsLocation()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
                return false;
            }
        }


        else{return true;}
    }

    /**
     * Same pattern for ACCESS_COARSE_LOCATION.
     */
    public boolean permissionsCoarseLocation()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1);
                return false;
            }
        }


        else{return true;}
    }

    /**
     * ACCESS_NETWORK_STATE is also a normal permission granted at install when declared.
     */
    public boolean permissionsNetwork()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE},1);
                return false;
            }
        }


        else{return true;}
    }


    /**
     * Same pattern for READ_PHONE_STATE, but with code 1. Unlike requestReadPhoneStatePermission,
     * a grant here does not lead to doPermissionGrantedStuffs.
     */
    public boolean permissionsState()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},1);
                return false;
            }
        }


        else{return true;}
    }

    /**
     * ACCESS_WIFI_STATE is a normal permission too, so the request branch runs only when the
     * manifest does not declare it.
     */
    public boolean permissionsWifi()
    {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)== PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE},1);
                return false;
            }
        }


        else{return true;}
    }
}
