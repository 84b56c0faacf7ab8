/*
 * Before each test, setUpPhone empties the sdcard and ftp folders under target and links the
 * phone-style data path to Robolectric's data directory. It also grants every requested
 * permission, brings Wi-Fi up and mobile down, runs AsyncTasks in line and starts a fresh head
 * office server; tearDownPhone stops that server. The static helpers drive the main looper,
 * dialogs, GPS readings and listener counts. The instance helpers act as a camera app for the test
 * classes that extend this one.
 */
package np.com.softwel.rwssfdb_monitoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import stub.HeadOfficeServer;

/**
 * Plays the phone around the app: one external storage folder for the whole run (the app keeps
 * paths to it in statics), the app's data dir at /data/data/&lt;package&gt; as on a phone, every
 * permission granted, a connected Wi-Fi network, AsyncTasks run in line, and the head office stub.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {
    /**
     * Serves as both the external storage and the public directories, so Downloads and the RWSS
     * report folders all land under it.
     */
    static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();
    static final Path FTP_ROOT = Paths.get("target", "ftp-received").toAbsolutePath();
    /**
     * The same absolute path Video_Record.exportDB reads the database from; the symlink created
     * below makes it reach the app's real data directory.
     */
    static final Path APP_DATA = Paths.get("/data/data/np.com.softwel.rwssfdb_monitoring");

    Application app;
    HeadOfficeServer server;

    @Before
    public void setUpPhone() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // Clearing both folders first keeps files from an earlier test, which reuses the same
        // paths, out of this one.
        deleteTree(SDCARD);
        deleteTree(FTP_ROOT);
        Files.createDirectories(SDCARD);
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD);
        Files.createDirectories(APP_DATA.getParent());
        // createSymbolicLink fails when the link already exists, as it does after an earlier test;
        // deleteIfExists removes the link, not what it points to.
        Files.deleteIfExists(APP_DATA);
        Files.createSymbolicLink(APP_DATA, app.getDataDir().toPath());

        // GET_PERMISSIONS fills requestedPermissions with the manifest's list, and all of them are
        // granted.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        // Both network types are registered, with only Wi-Fi connected.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);

        // AsyncTask background work then runs on the calling thread, within the call that starts
        // it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Started last, once storage is in place, and given the FTP_ROOT folder cleared above.
        server = HeadOfficeServer.start(FTP_ROOT);
    }

    @After
    public void tearDownPhone() {
        server.stop();
    }

    private void network(int type, String name, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
        // Sets the name getTypeName returns, through reflection, to WIFI or MOBILE.
        ReflectionHelpers.setField(info, "mTypeName", name);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    /**
     * Reverse order visits children before their parents, so each directory is empty when it is
     * deleted; a failed delete is ignored.
     */
    static void deleteTree(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    static void idle() {
        // Runs every task already due on the paused main looper; tasks posted for a later time
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        // Idling after the click lets the work the listener posted, such as a new dialog or an
        // activity start, happen before the caller checks for it.
        dialog.getButton(which).performClick();
        idle();
    }

    /** A GPS fix as the location manager hands it to the app. */
    static void gpsFix(double latitude, double longitude, double altitude, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Stamps the reading with the current elapsed time so it counts as fresh; time is the
        // wall-clock value the app reads through getTime.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the reading to the registered listeners; idle() then runs what
        // they post.
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /** The GPS listeners a screen has registered and not removed. */
    static long gpsListeners(Class<?> screen) {
        LocationManager lm = (LocationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Counts only listeners whose class is nested in the screen, such as its anonymous or
        // inner listener classes.
        return shadowOf(lm).getLocationUpdateListeners().stream().filter(l -> l.getClass().getEnclosingClass() == screen).count();
    }

    /** Lets a camera app answer the capture intent. */
    void installCamera(String action) {
        // A resolve entry for exactly this action makes resolveActivity return non-null, so
        // screens that check for a camera go on to start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
    }

    /** The camera app writes its capture where EXTRA_OUTPUT points and reports OK. */
    void shoot(Activity screen, byte[] content) throws IOException {
        // Takes the oldest start-for-result not yet read, so calls must follow the order of the
        // captures. It writes content through the content resolver to the EXTRA_OUTPUT URI, then
        // returns RESULT_OK with no data.
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(content);
        }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }
}
