/*
 * Shows a Google map where the user can drop a red marker at their latest GPS fix, titled with its
 * reverse-geocoded address, and plot stored observations from ExternalDatabase as azure markers.
 * onCreate opens the database and asks for the map asynchronously. onMapReady keeps the map and
 * wires both buttons. The location button registers the GPS listener, which writes the latitude,
 * longitude and accuracy fields that later clicks read. The load button reads observations, builds
 * coordinates on a worker thread and posts marker drawing back to the UI thread, while onPause and
 * onResume stop and restart GPS updates.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Google_Map extends AppCompatActivity implements OnMapReadyCallback {

    // initializing map literal
    private GoogleMap googleMap;

    Button myLocationButton, loadObservationsButton;

    /**
     * Holds the last red marker so the next accepted or rejected fix can remove it before anything
     * else is shown.
     */
    Marker currentMarker;

    /**
     * Both option objects are reused for every marker; each addMarker call takes whatever
     * position, icon and title were set just before it.
     */
    MarkerOptions locationMarkerOptions = new MarkerOptions();
    MarkerOptions options = new MarkerOptions();
    /**
     * Filled on the worker thread of the load button and then read on the UI thread in the posted
     * Runnable.
     */
    ArrayList<LatLng> latlngs = new ArrayList<>();
    ArrayList<Observation_Model> observations = new ArrayList<>();
    private ProgressDialog pDialog;
    protected LocationManager locationManager;
    /**
     * One shared instance, so the same object handed to requestLocationUpdates can be passed to
     * removeUpdates in onPause.
     */
    LocationListener locationListener = new MyLocationListener();
    boolean noObservations = false;
    /**
     * Written only by MyLocationListener and read by the location button; all start at 0.0, so
     * clicks before the first fix fail the positive-coordinate test and do nothing.
     */
    double latitude, longitude, accuracy;
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // in Meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in Milliseconds
    ExternalDatabase database;

    /**
     * getMapAsync later calls onMapReady on this activity; once googleMap is set, later calls from
     * onResume do nothing.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            SupportMapFragment mapFrag =
                    (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
            mapFrag.getMapAsync(this);
        }
    }

    /*
    * Initialize map at the current location.
    * Move camera to that point
    * add a new marker
    * */
    private void initilizeMapWithMyLocation() {
        LatLng myloc = new LatLng(latitude, longitude);

        String latlngToString = myloc.toString();
        // Takes the text between the parentheses of LatLng.toString, e.g. "lat/lng:
        // (27.7,85.3333)" gives "27.7,85.3333", which the split turns back into the two numbers
        // passed to the geocoder.
        String splitStringToLatlng = latlngToString.substring(latlngToString.indexOf("(") + 1
                , latlngToString.indexOf(")"));

        String[] latLONG = splitStringToLatlng.split(",");

        // used to translate latitude and longitude to address on the fly
        String address = "";
        // Asks for at most one result in English; the lookup runs on the calling thread, here the
        // UI thread.
        Geocoder geoCoder = new Geocoder(Google_Map.this, Locale.ENGLISH);

        try {
            List<Address> addressList = geoCoder.getFromLocation(
                    Double.parseDouble(latLONG[0]), Double.parseDouble(latLONG[1]), 1);

            if (null != addressList && !addressList.isEmpty()) {
                // get the first and the most accurate address
                Address returnedAddress = addressList.get(0);

                // This appends the retrieved address lines to the marker title
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    address += returnedAddress.getAddressLine(i);
                }
            } else {
                address = "No address";
            }
        } catch (IOException e) {
            // On an IOException the address stays empty, but the camera still moves and the marker
            // is still added with an empty title.
            e.printStackTrace();
        }

        // move camera to the marked location
        googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(myloc, 16));

        locationMarkerOptions.position(myloc);
        locationMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).title(address);
        currentMarker = googleMap.addMarker(locationMarkerOptions);

    }

    /**
     * Returns without registering when neither location permission is granted, though
     * locationManager is already set, so onResume will try again. Otherwise GPS fixes are
     * delivered at most every 1000 ms and only after at least 1 m of movement.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void locationmanager() {

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                MINIMUM_TIME_BETWEEN_UPDATES,
                MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
                locationListener
        );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google__map);

        database = new ExternalDatabase(getApplicationContext());

        try {
            initilizeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_google__map, menu);
        return true;
    }

    /**
     * When neither location permission is granted it returns before storing the map or wiring the
     * buttons, so googleMap stays null and both buttons have no click handlers.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        // to check if the app has access to the GPS
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);

        // My location setting
        map.getUiSettings().setMyLocationButtonEnabled(true);



        // This moves map to Kathmandu, Nepal first appears on the map
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(27.7, 85.3333), 13));


        // Stored only after the permission check and the initial camera move; from here the map is
        // usable by the button handlers.
        googleMap = map;


        if (googleMap == null) {
            Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        }


        // code for handling the myLocation listener
        myLocationButton = findViewById(R.id.myLocation);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                 // Each click registers the same GPS listener again. Updates arrive later, so the
                 // values checked below come from earlier fixes, not from this request.
                 locationmanager();
                // A fix is used only if it is accurate to 25 m or better and both coordinates are
                // strictly positive, e.g. 27.7, 85.33 at 12 m adds a marker. Either coordinate
                // negative removes the marker and shows a toast; a zero coordinate or poor
                // accuracy with non-negative values does nothing.
                if (accuracy <= 25.0 && latitude > 0.0 && longitude > 0.0) {

                    if (currentMarker != null) {
                        currentMarker.remove();
                    }

                    // onClick already runs on the UI thread, so runOnUiThread executes the
                    // Runnable immediately.
                    Google_Map.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initilizeMapWithMyLocation();
                        }
                    });
                } else if (latitude < 0 || longitude < 0) {
                    if (currentMarker != null) {
                        currentMarker.remove();
                    }


                    Toast.makeText(getApplicationContext(), "Cannot display location below 0\u00B0 ", Toast.LENGTH_LONG).show();

                }
            }
        });

        // Code for handling the load observation points button
        loadObservationsButton = findViewById(R.id.loadObsPts);
            loadObservationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not cancelable by the user; only the worker thread below dismisses it, on
                    // both the success and the exception path.
                    final ProgressDialog ringProgress = ProgressDialog.show(Google_Map.this, "",
                            "Loading your Observations\nPlease Wait...", false, false);

                    latlngs.clear();
                    // The query runs on the UI thread before the worker starts; nameOfOBS is sized
                    // to the result so the indexes of names and coordinates match.
                    observations = database.getObservationForMap();
                    String nameOfOBS[] = new String[observations.size()];
                    if (observations.size() == 0) {
                        Toast.makeText(getApplicationContext(),
                                "No observation points to show", Toast.LENGTH_LONG).show();
                    }

                    // This thread is for filling the latlng model array with the latitude longitude values
                    Thread pointLoader = new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            int i = 0;
                            try {
                                for (i=0;i<observations.size();i++) {
                                    latlngs.add(new LatLng(observations.get(i).getLatitude(), observations.get(i).getLongitude()));
                                    nameOfOBS[i] = observations.get(i).getObservation_type();
                                    // With a single row, the flag is true only when its type is
                                    // the empty string; with several rows each pass sets it false,
                                    // so every point is drawn.
                                    if (observations.size() == 1 && nameOfOBS[i].equals("")) {
                                        noObservations = true;
                                    } else {
                                        noObservations = false;
                                    }
                                }
                                Google_Map.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (noObservations) {
                                            Toast.makeText(Google_Map.this, "No observation points to show", Toast.LENGTH_LONG).show();
                                        } else {
                                            // This counter runs in step with nameOfOBS and also
                                            // advances for skipped points, so each title stays
                                            // with its own coordinates.
                                            int i = 0;
                                            for (LatLng ll : latlngs) {
                                                // Points with both coordinates exactly zero are
                                                // skipped. The camera moves to each drawn point in
                                                // turn, so it ends on the last one.
                                                if (ll.latitude != 0 || ll.longitude != 0) {
                                                    map.moveCamera(CameraUpdateFactory
                                                            .newLatLngZoom(ll, 16));

                                                    options.position(ll);
                                                    // Azure sets observation markers apart from the
                                                    // red current-location marker.
                                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).title(nameOfOBS[i]);
                                                    map.addMarker(options);
                                                }
                                                i++;
                                            }
                                        }
                                    }
                                });

                                // Dismissed right after the drawing Runnable is posted, which can
                                // be before the markers appear.
                                if (ringProgress.isShowing()) {
                                    ringProgress.dismiss();
                                }

                            } catch (Exception e) {
                                if (ringProgress.isShowing()) {
                                    ringProgress.dismiss();
                                }
                                e.printStackTrace();
                            }
                        }
                    };
                    // The thread is started only after its Runnable and the dialog exist; the
                    // click handler returns at once.
                    pointLoader.start();
                }
            });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; any other item goes to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the map again only if onMapReady has not yet stored it.
        initilizeMap();
        // GPS follows again once my location has been asked for.
        if (locationManager != null) {
            locationmanager();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationManager != null) {
            // Stops GPS delivery while paused; locationManager is null until the location button
            // has been clicked, so nothing needs removing before that.
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Runs on the main thread because no looper is given when registering, so the fields it writes
     * are read on the same thread as the click handlers.
     */
    private class MyLocationListener implements LocationListener {

        /*When there is a change in coordinates then this class function saves the
        * latitude, longitude and accuracy values accordingly
        * */
        public void onLocationChanged(Location location) {

            longitude = location.getLongitude();
            latitude = location.getLatitude();
            accuracy = location.getAccuracy();
        }

        /**
         * Shows a dialog that cannot be dismissed by tapping outside; its OK button only closes it
         * and does not open any settings screen.
         */
        public void onProviderDisabled(String provider) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Google_Map.this);
            alertDialogBuilder.setTitle("Alert!");
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setMessage("Please enable your location--\n" +
                    "> Go to Settings\n> Location Services\n> Enable (Access to my location) and " +
                    "(Use GPS satellites).");
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            alertDialogBuilder.show();

        }

        /**
         * Nothing happens when the provider comes back; fixes simply resume through
         * onLocationChanged while the listener is registered.
         */
        public void onProviderEnabled(String provider) {


        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
