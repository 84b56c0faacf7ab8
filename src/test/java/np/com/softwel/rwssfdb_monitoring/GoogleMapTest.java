/*
 * Drives Home's Map entry into Google_Map and checks the markers it draws, reaching the screen's
 * private googleMap field by reflection. Each test first builds data through the
 * HomeServerJobsTest and SiteReportTest helpers, then loads observation points, which arrive from
 * the screen's own worker thread, by polling. One test checks which observations become azure
 * markers and where the camera goes. The other checks the empty case, the accuracy a my-location
 * reading needs, and that the GPS listener follows pause and resume.
 */
package np.com.softwel.rwssfdb_monitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Home's Map entry: observation points and my location on the in-memory map. */
public class GoogleMapTest extends PhoneTestBase {

    /**
     * Clicking Map only records a started intent; building Google_Map from that same intent hands
     * it Home's extras, and idle() runs whatever setup posted.
     */
    private static ActivityController<Google_Map> openMap(Home home) {
        home.findViewById(R.id.txtMap).performClick();
        ActivityController<Google_Map> map = Robolectric.buildActivity(Google_Map.class,
                shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return map;
    }

    private static GoogleMap map(Google_Map screen) {
        // Reads the field by its name, so renaming googleMap in Google_Map breaks every assertion
        // here.
        return ReflectionHelpers.getField(screen, "googleMap");
    }

    /** The points are gathered on a thread of the screen's own: waits for what it posts back. */
    private static void loadObservationPoints(Google_Map screen) throws InterruptedException {
        // Only a toast shown after this count ends the wait, so a toast left from earlier steps
        // cannot end it.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.loadObsPts).performClick();
        // Gives up after 5000 ms, checking every 20 ms; if nothing arrives, the assertions that
        // follow fail instead of the test hanging.
        long end = System.currentTimeMillis() + 5000;
        while (map(screen).getMarkers().isEmpty() && ShadowToast.shownToastCount() == toasts
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void observationPointsWithCoordinatesGetAzureMarkers() throws Exception {
        Home home = HomeServerJobsTest.signedInAndSynced();
        Observation form = SiteReportTest.openFirstObservation(home);
        SiteReportTest.locate(form);
        SiteReportTest.select(form.typeSpinner, "Reservoir Tank");
        form.locationField.setText("Ward 5");
        form.findViewById(R.id.save).performClick();
        Observation_list list = SiteReportTest.follow(form, Observation_list.class);
        list.findViewById(R.id.add_obs).performClick(); // a second one, still blank at 0,0
        idle();

        Google_Map screen = openMap(home).get();
        loadObservationPoints(screen);
        List<Marker> markers = map(screen).getMarkers();
        // The blank observation still at 0,0 is expected to get no marker, which leaves one.
        assertEquals(1, markers.size());
        assertEquals("Reservoir Tank", markers.get(0).getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, markers.get(0).getHue(), 0);
        // 27.7101 and 85.3222 are the coordinates SiteReportTest.locate fed to the form, so the
        // camera is expected to centre on the saved point.
        assertEquals(27.7101, markers.get(0).getPosition().latitude, 0);
        assertEquals(85.3222, map(screen).getCameraPosition().target.longitude, 0);
    }

    @Test
    public void aBlankObservationIsNoPointAndMyLocationNeedsAGoodFix() throws Exception {
        Home home = HomeServerJobsTest.signedInAndSynced();
        SiteReportTest.saveNewSite(home, SiteReportTest.FIX_TIME);
        ActivityController<Google_Map> controller = openMap(home);
        Google_Map screen = controller.get();
        loadObservationPoints(screen);
        assertEquals("No observation points to show", ShadowToast.getTextOfLatestToast());
        assertEquals(0, map(screen).getMarkers().size());

        screen.findViewById(R.id.myLocation).performClick();
        // A reading with 40 m accuracy is expected to be too coarse for a marker; the reading a
        // minute later at 12 m is drawn.
        gpsFix(27.68, 85.31, 1300, 40f, SiteReportTest.FIX_TIME);
        screen.findViewById(R.id.myLocation).performClick();
        assertEquals(0, map(screen).getMarkers().size());

        gpsFix(27.69, 85.32, 1300, 12f, SiteReportTest.FIX_TIME + 60000);
        screen.findViewById(R.id.myLocation).performClick();
        List<Marker> markers = map(screen).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("No address", markers.get(0).getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_RED, markers.get(0).getHue(), 0);
        assertEquals(27.69, markers.get(0).getPosition().latitude, 0);
        // Listeners are counted by their enclosing class, so pause must remove the listener and
        // resume must register exactly one again.
        assertEquals(1, gpsListeners(Google_Map.class));
        controller.pause();
        assertEquals(0, gpsListeners(Google_Map.class));
        controller.resume();
        assertEquals(1, gpsListeners(Google_Map.class));
    }
}
