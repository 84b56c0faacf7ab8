/*
 * Drives the splash activity under Robolectric through its runtime permission request and checks
 * what follows each answer. When everything is granted it opens Home after a two-second delay;
 * when any permission is denied it finishes with a toast and opens nothing. startWithAnswer is the
 * shared setup: it denies six permissions, launches the splash, reads back the request it made and
 * returns results with at most one denial. The last test checks that Home and the observation form
 * each ask for the still-missing permissions in one request, in a fixed order.
 */
package np.com.softwel.rwssfdb_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class SplashScreenTest extends PhoneTestBase {

    /**
     * With null every requested permission is granted; otherwise only the named one is denied, and
     * it must be in the request, because indexOf gives -1 for an absent name and the array write
     * would then throw.
     */
    private SplashScreen startWithAnswer(String denied) {
        // Denying these first makes the splash find them missing, so it has to request them while
        // starting.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(PermissionUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, request.requestCode);
        // Draining the queue here means later getNextStartedActivity calls see only what the
        // splash itself starts.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        if (denied != null) {
            results[Arrays.asList(request.requestedPermissions).indexOf(denied)] = PackageManager.PERMISSION_DENIED;
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return splash;
    }

    @Test
    public void allGrantedOpensHomeAfterTwoSeconds() {
        SplashScreen splash = startWithAnswer(null);
        // Idling alone must not start Home, because the start is delayed on the main looper's
        // clock.
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the looper clock by 2000 ms runs the delayed start, which also finishes the
        // splash.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDenialClosesTheSplash() {
        for (String denied : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            // Cleared on each pass so the latest toast belongs to this denial and not the previous
            // one.
            ShadowToast.reset();
            SplashScreen splash = startWithAnswer(denied);
            assertTrue(denied, splash.isFinishing());
            assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
            // Even after the full delay a denied splash starts nothing.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(PermissionUtils.all_permission_allowed);
        }
    }

    @Test
    public void homeAndTheObservationFormAskForAllMissingPermissionsInOneRequest() {
        Home home = HomeServerJobsTest.signedInAndSynced();
        Observation_list list = SiteReportTest.saveNewSite(home, SiteReportTest.FIX_TIME);
        SiteReportTest.tapRow(list, 0, DialogInterface.BUTTON_POSITIVE);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // Denied after the list and edit intent are set up, so only these two are missing when the
        // screens below start.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        Activity[] screens = {Robolectric.buildActivity(Home.class).setup().get(),
                Robolectric.buildActivity(Observation.class, edit).setup().get()};
        for (Activity screen : screens) {
            List<String> asked = Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            // Both screens must ask in this order, RECORD_AUDIO before CAMERA, in one request.
            assertEquals(screen.getLocalClassName(), Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), asked);
        }
    }
}
