/*
 * Walks a field report from Home through New Site, the observation list and the observation form,
 * then Edit Site. It checks what each screen shows and what lands in the report database and in
 * the report folder under SDCARD. Screens are chained by follow, which opens the activity the
 * previous one started; GPS readings come from gpsFix and camera results from shoot in
 * PhoneTestBase. The static helpers saveNewSite, openFirstObservation, locate, select and tapRow
 * are shared with GoogleMapTest, and most tests start from HomeServerJobsTest.signedInAndSynced.
 */
package np.com.softwel.rwssfdb_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** New site, observation list, observation form with its media, and edit site, screen by screen. */
public class SiteReportTest extends PhoneTestBase {
    static final long FIX_TIME = 1713594600000L; // 2024-04-20 06:30 UTC, BS 2081/01/08
    /**
     * 86,400,000 ms after FIX_TIME. Report names end in the reading's time, so the two reports in
     * the Edit Site test get different folders.
     */
    static final long LATER_FIX = 1713681000000L; // a day later

    /** Opens the screen the last one started, as the phone does. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // The next unread started intent must be this screen, or the assertion fails. Building
        // from that intent passes its extras on, and setup() runs create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return next;
    }

    /**
     * Matches on each item's toString and fails the test when no item matches. idle() after
     * setSelection lets the selection listener run, which can refill dependent spinners, as the
     * district choice refills the scheme list.
     */
    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not in spinner");
    }

    /**
     * The preference key is spelt imie; a missing key gives an empty string.
     */
    static String imei() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).getString("imie", "");
    }

    /** Home's New Site, a GPS fix, a Kathmandu scheme and Save: the list of the new report. */
    static Observation_list saveNewSite(Home home, long fixTime) {
        // A 4 m reading is accurate enough for New Site. Kathmandu's scheme 27_002 makes the
        // report folder 27-002_<imei>_<fixTime>.
        home.findViewById(R.id.txtNewSite).performClick();
        Initial_details form = follow(home, Initial_details.class);
        gpsFix(27.7172, 85.324, 1400, 4f, fixTime);
        select(form.districtSpinner, "Kathmandu");
        select(form.schemeCodeSpinner, "27_002");
        form.findViewById(R.id.save).performClick();
        return follow(form, Observation_list.class);
    }

    static String label(ListView list, int row) {
        // getChildAt counts laid-out child views, so row is a position among the visible rows; it
        // matches the adapter position only while the list is scrolled to the top.
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtdisplaypname)).getText().toString();
    }

    /** Taps the list's row and answers the Edit / Delete question. */
    static void tapRow(Observation_list list, int row, int button) {
        // A row tap asks Edit or Delete; as the tests use them, the positive button edits and the
        // negative one deletes.
        list.listView.getChildAt(row).performClick();
        press(latestDialog(), button);
    }

    static Observation openFirstObservation(Home home) {
        // A new report's list starts with one blank observation, and editing it opens Observation
        // for that row.
        Observation_list list = saveNewSite(home, FIX_TIME);
        tapRow(list, 0, DialogInterface.BUTTON_POSITIVE);
        return follow(list, Observation.class);
    }

    static void locate(Observation form) {
        form.findViewById(R.id.btnLocate).performClick();
        // The reading comes 1,800,000 ms (30 minutes) after FIX_TIME; its elevation 1350.45678 is
        // expected back as 1350.457, rounded to three decimals.
        gpsFix(27.7101, 85.3222, 1350.45678, 3f, FIX_TIME + 1800000L);
    }

    static List<File_Model> files(String type) {
        // Video rows are written through addImage too, so Image, Audio and Video rows are all read
        // through getImage by type.
        return new ArrayList<>(new ExternalDatabase(ApplicationProvider.getApplicationContext()).getImage(type));
    }

    @Test
    public void newSiteNamesTheReportFromTheFixAndSavesItsDatabase() {
        Home home = HomeServerJobsTest.signedInAndSynced();
        home.findViewById(R.id.txtNewSite).performClick();
        Initial_details form = follow(home, Initial_details.class);
        // Before any district is picked, the scheme list holds only 03_001, the scheme of Dhading,
        // the first district synced.
        assertEquals("[03_001]", form.schemeCodeList.toString());

        form.findViewById(R.id.save).performClick();
        // Save before any GPS reading only toasts and opens nothing.
        assertEquals("Please wait the GPS date is being fetched.", ShadowToast.getTextOfLatestToast());

        gpsFix(27.7172, 85.324, 1400, 4f, FIX_TIME);
        // Formatted in the default time zone with a tab between date and time, which is how the
        // date field is expected to show it.
        String date = new SimpleDateFormat("yyyy-MM-dd\tHH:mm", Locale.US).format(new Date(FIX_TIME));
        assertEquals(date, form.dateField.getText().toString());
        // The reading falls in BS month 1 of 2081, which is expected to belong to the 2080/081
        // year.
        assertEquals("2080/081", form.dyearSpinner.getSelectedItem());
        // Until a scheme is chosen, the database name is only <imei>_<time>.
        assertEquals(imei() + "_" + FIX_TIME, form.databaseName);

        select(form.districtSpinner, "Kathmandu");
        assertEquals("[27_001, 27_002]", form.schemeCodeList.toString());
        select(form.schemeCodeSpinner, "27_002");
        assertEquals("Tokha Gravity Scheme", form.schemeNameSpinner.getSelectedItem());

        form.findViewById(R.id.save).performClick();
        // After Save, the scheme code heads the name with its underscore turned into a hyphen, and
        // the report database is written under RWSS/<report>/.
        String report = "27-002_" + imei() + "_" + FIX_TIME;
        assertTrue(SDCARD.resolve("RWSS/" + report + "/" + report + ".db").toFile().length() > 0);
        Initial_details_Model saved = new ExternalDatabase(app).getInitialDetail().get(0);
        assertEquals("27_002 Tokha Gravity Scheme Kathmandu 2080/081 " + imei() + "_" + FIX_TIME + "_13",
                saved.getScheme_code() + " " + saved.getScheme_name() + " " + saved.getDistrict() + " "
                        + saved.getDyear() + " " + saved.getForm_id());
        Observation_list list = follow(form, Observation_list.class);
        assertEquals(report, list.dbName);
        assertEquals("new", list.status);

        // A repeated Save must not add a second initial-details row and must open the same report.
        form.findViewById(R.id.save).performClick(); // once more, with no new fix
        assertEquals(1, new ExternalDatabase(app).getInitialDetail().size());
        assertEquals(report, follow(form, Observation_list.class).dbName);
    }

    @Test
    public void newSiteNeedsSyncedLookups() {
        // The account is set but never synced, so New Site is refused with a dialog and starts
        // nothing.
        Home home = HomeServerJobsTest.openHome();
        HomeServerJobsTest.setAccount(home, "field.officer", "water123");
        home.findViewById(R.id.txtNewSite).performClick();
        assertEquals("You have not Synced from server.", shadowOf(latestDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void observationListStartsWithOneBlankRowAndAddsOnlyAfterItIsTyped() {
        Observation_list list = saveNewSite(HomeServerJobsTest.signedInAndSynced(), FIX_TIME);
        // The new report's list holds one blank row labelled Observation 1.
        assertEquals(1, list.listView.getCount());
        assertEquals("Observation 1", label(list.listView, 0));

        // Adding is refused while the only row is still blank, and the table keeps one row.
        list.findViewById(R.id.add_obs).performClick();
        assertEquals("Please fill the previous observation before adding a new one", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new ExternalDatabase(app).getObservationList().size());

        // Deleting the blank row empties both the list and the table; with no blank row left, Add
        // works again.
        tapRow(list, 0, DialogInterface.BUTTON_NEGATIVE);
        idle();
        assertEquals(0, list.listView.getCount());
        assertEquals(0, new ExternalDatabase(app).getObservationList().size());
        list.findViewById(R.id.add_obs).performClick();
        idle();
        assertEquals(1, list.listView.getCount());
    }

    /**
     * Under a German locale a default number format would use a comma, so the dot-decimal values
     * expected below show that coordinates are formatted independently of the locale.
     */
    @Test
    @Config(qualifiers = "de-rDE") // a comma for the decimal point
    public void observationFormStoresTheFixAndTheListShowsItsType() {
        Observation form = openFirstObservation(HomeServerJobsTest.signedInAndSynced());
        locate(form);
        assertEquals("27.7101", form.latitudeField.getText().toString());
        assertEquals("85.3222", form.longitudeField.getText().toString());
        assertEquals("1350.457", form.elevationField.getText().toString());

        // With location empty, Save marks it with the same "required" text Validation.hasText
        // sets, and stays on the form.
        form.findViewById(R.id.save).performClick();
        assertEquals("required", form.locationField.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());

        select(form.typeSpinner, "Reservoir Tank");
        select(form.ratingSpinner, "Fair");
        form.locationField.setText("Ward 5, Tokha");
        form.notesField.setText("Cracked lid");
        form.findViewById(R.id.save).performClick();

        Observation_Model stored = new ExternalDatabase(app).getObservationDetail(form.uuid).get(0);
        // The stored values keep the dot decimals and the three-decimal elevation seen in the
        // fields.
        assertEquals("Reservoir Tank|Ward 5, Tokha|Cracked lid|Fair|27.7101|85.3222|1350.457",
                stored.getObservation_type() + "|" + stored.getLocation() + "|" + stored.getObservation_notes() + "|"
                        + stored.getQuality_rating() + "|" + stored.getLatitude() + "|" + stored.getLongitude() + "|"
                        + stored.getElevation());
        Observation_list list = follow(form, Observation_list.class);
        // A saved row is relabelled with its number and type.
        assertEquals("Obs 1 (Reservoir Tank)", label(list.listView, 0));
    }

    @Test
    public void otherTypeStoresTheFreeText() {
        Observation form = openFirstObservation(HomeServerJobsTest.signedInAndSynced());
        locate(form);
        // Choosing Other enables the free-text field; it then becomes required, and its text is
        // stored as the type.
        select(form.typeSpinner, "Other");
        assertTrue(form.otherField.isEnabled());
        form.locationField.setText("Ward 5");
        form.findViewById(R.id.save).performClick();
        assertEquals("required", form.otherField.getError().toString());

        form.otherField.setText("Water Kiosk");
        form.findViewById(R.id.save).performClick();
        assertEquals("Water Kiosk", new ExternalDatabase(app).getObservationDetail(form.uuid).get(0).getObservation_type());
    }

    @Test
    public void photosAreSavedScaledUpToThreeAndDeletedOnTap() throws Exception {
        Observation form = openFirstObservation(HomeServerJobsTest.signedInAndSynced());
        installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        // btnAdd2 starts the camera; shoot answers it with three bytes.
        form.findViewById(R.id.btnAdd2).performClick();
        shoot(form, new byte[]{1, 2, 3});

        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        List<File_Model> images = files("Image");
        assertEquals(1, images.size());
        assertEquals(form.uuid, images.get(0).getUuid());
        File photo = new File(form.mediaDir, images.get(0).getFile_name());
        // Photos are named with the imei prefix and written to the form's mediaDir; only the name
        // goes into the table.
        assertTrue(photo.getName().startsWith(imei() + "_") && photo.length() > 0);

        // Show opens the grid; tapping a photo and confirming removes both the row and the file.
        form.findViewById(R.id.btnShowHide2).performClick();
        idle();
        form.imageGrid.getChildAt(0).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, files("Image").size());
        assertFalse(photo.exists());

        // Three captures reach the limit.
        for (int i = 0; i < 3; i++) {
            form.findViewById(R.id.btnAdd2).performClick();
            shoot(form, new byte[]{1, 2, 3});
        }
        // Drains the starts from those captures, so the assertNull below sees only what the fourth
        // tap starts.
        while (shadowOf(form).getNextStartedActivity() != null) {
            // the screens started so far
        }
        form.findViewById(R.id.btnAdd2).performClick();
        assertEquals("Maximum limit for images has been reached", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(3, files("Image").size());

        // updateImage rewrites an existing row; the first row is expected to carry the new name
        // afterwards.
        File_Model retaken = files("Image").get(0);
        retaken.setFile_name("retaken.jpg");
        new ExternalDatabase(app).updateImage(retaken);
        assertEquals("retaken.jpg", files("Image").get(0).getFile_name());
    }

    @Test
    public void aPhotoKeepsItsNameWhenTheFormIsRecreatedMeanwhile() throws Exception {
        Observation_list list = saveNewSite(HomeServerJobsTest.signedInAndSynced(), FIX_TIME);
        tapRow(list, 0, DialogInterface.BUTTON_POSITIVE);
        ActivityController<Observation> form = Robolectric.buildActivity(Observation.class,
                shadowOf(list).getNextStartedActivity()).setup();
        installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        form.get().findViewById(R.id.btnAdd2).performClick();
        Intent capture = shadowOf(form.get()).getNextStartedActivityForResult().intent;
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{1, 2, 3});
        }
        form.recreate(); // turned while the camera is in front
        // The result reaches the new instance through onActivityResult with request code 1; the
        // row must still get the imei-prefixed name chosen before the recreation.
        form.get().onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(files("Image").get(0).getFile_name().startsWith(imei() + "_"));
    }

    @Test
    public void oneAudioClipIsRecordedPlayedAndDeleted() {
        Observation form = openFirstObservation(HomeServerJobsTest.signedInAndSynced());
        // Record enables Stop, and stopping stores one Audio row for this observation.
        form.recordButton.performClick();
        assertTrue(form.stopButton.isEnabled());
        form.stopButton.performClick();
        idle();
        List<File_Model> clips = files("Audio");
        assertEquals(1, clips.size());
        assertEquals(form.uuid, clips.get(0).getUuid());

        // A second recording is refused, so one clip is the limit.
        form.recordButton.performClick();
        assertEquals("Maximum limit for audio has been reached", ShadowToast.getTextOfLatestToast());

        String path = SDCARD.resolve("RWSS/" + form.dbName + "/" + clips.get(0).getFile_name()).toString();
        // Registers a 3000 ms clip at the clip's path, so the media player can prepare it and Play
        // succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        form.findViewById(R.id.btnShowHide1).performClick();
        idle();
        View row = form.audioList.getChildAt(0);
        row.findViewById(R.id.btnPlay).performClick();
        assertEquals("Playing audio", ShadowToast.getTextOfLatestToast());

        // Tapping the clip's name and confirming deletes its row.
        row.findViewById(R.id.txtAudioname).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, files("Audio").size());
    }

    /** A microphone that another app holds. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("microphone in use");
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void aRecordingThatCannotStartLeavesRecordReady() {
        Observation form = openFirstObservation(HomeServerJobsTest.signedInAndSynced());
        // A failed start must leave Record enabled and Stop disabled.
        form.recordButton.performClick();
        assertTrue(form.recordButton.isEnabled());
        assertFalse(form.stopButton.isEnabled());
    }

    @Test
    public void gpsRunsOnlyWhileItsScreenIsInFront() {
        Home home = HomeServerJobsTest.signedInAndSynced();
        home.findViewById(R.id.txtNewSite).performClick();
        ActivityController<Initial_details> newSite = Robolectric.buildActivity(Initial_details.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // New Site holds one GPS listener while resumed and drops it on pause.
        assertEquals(1, gpsListeners(Initial_details.class));
        newSite.pause();
        assertEquals(0, gpsListeners(Initial_details.class));
        newSite.resume();
        assertEquals(1, gpsListeners(Initial_details.class));

        Observation_list list = saveNewSite(home, FIX_TIME);
        tapRow(list, 0, DialogInterface.BUTTON_POSITIVE);
        ActivityController<Observation> form = Robolectric.buildActivity(Observation.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // Two Locate taps still leave one listener, so a second tap must not register another.
        form.get().findViewById(R.id.btnLocate).performClick();
        form.get().findViewById(R.id.btnLocate).performClick();
        assertEquals(1, gpsListeners(Observation.class));
        form.pause();
        assertEquals(0, gpsListeners(Observation.class));
        form.resume();
        assertEquals(1, gpsListeners(Observation.class));
    }

    @Test
    public void oneVideoIsRecordedIntoTheReportFolder() throws Exception {
        Observation form = openFirstObservation(HomeServerJobsTest.signedInAndSynced());
        locate(form);
        form.locationField.setText("Intake site");
        installCamera(MediaStore.ACTION_VIDEO_CAPTURE);
        // btnAdd3 starts Video_Record and then Observation_list; the first start is the recorder,
        // and the second is checked on the next line.
        form.findViewById(R.id.btnAdd3).performClick();

        Intent record = shadowOf(form).getNextStartedActivity();
        assertEquals(Observation_list.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Building from the recorded intent gives Video_Record its path and name extras; shoot
        // writes 8 bytes to the URI it handed the camera.
        Video_Record recorder = Robolectric.buildActivity(Video_Record.class, record).setup().get();
        shoot(recorder, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        List<File_Model> videos = files("Video");
        assertEquals(1, videos.size());
        assertEquals(form.videoFileName, videos.get(0).getFile_name());
        // The row's name equals the form's videoFileName, and the file in mediaDir holds the 8
        // bytes written.
        assertEquals(8, new File(form.mediaDir, form.videoFileName).length());

        // Video_Record returns to Observation, which then shows the one video and refuses a
        // second.
        Observation back = follow(recorder, Observation.class);
        assertEquals(1, back.videoGrid.getAdapter().getCount());
        back.findViewById(R.id.btnAdd3).performClick();
        assertEquals("Maximum limit for video has been reached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editSiteListsReportsByTabAndReopensTheChosenOne() {
        Home home = HomeServerJobsTest.signedInAndSynced();
        String first = saveNewSite(home, FIX_TIME).dbName;
        String second = saveNewSite(home, LATER_FIX).dbName;
        // Renaming the first report's folder and database with a U_ prefix is expected to move it
        // to the uploaded list.
        File uploaded = SDCARD.resolve("RWSS/U_" + first).toFile();
        assertTrue(SDCARD.resolve("RWSS/" + first).toFile().renameTo(uploaded));
        assertTrue(new File(uploaded, first + ".db").renameTo(new File(uploaded, "U_" + first + ".db")));

        home.findViewById(R.id.txtEditSite).performClick();
        // Confirming with no report chosen gives a message instead of opening a form.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", shadowOf(latestDialog()).getMessage().toString());

        home.findViewById(R.id.txtEditSite).performClick();
        idle();
        ListView notUploaded = home.reportListView;
        assertEquals(1, notUploaded.getCount());
        assertEquals(1, home.uploadedListView.getCount());
        // getView builds a row straight from the adapter, so no layout is needed. The name shows
        // the scheme part, and the date and time come from LATER_FIX in the default zone.
        View row = notUploaded.getAdapter().getView(0, null, notUploaded);
        assertEquals("27-002", ((TextView) row.findViewById(R.id.report_name)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(LATER_FIX)),
                ((TextView) row.findViewById(R.id.update_status)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(LATER_FIX)),
                ((TextView) row.findViewById(R.id.update_time)).getText().toString());
        View uploadedRow = home.uploadedListView.getAdapter().getView(0, null, home.uploadedListView);
        assertEquals("U_" + first, ((TextView) uploadedRow.findViewById(R.id.backup_report_name)).getText().toString());

        // Choosing the second report and confirming opens Initial_details for it, with district
        // and scheme restored and the date, district and scheme locked.
        notUploaded.performItemClick(row, 0, 0);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Initial_details form = follow(home, Initial_details.class);
        assertEquals(second, form.existingDbName);
        assertEquals("Kathmandu", form.districtSpinner.getSelectedItem());
        assertEquals("27_002", form.schemeCodeSpinner.getSelectedItem());
        assertFalse(form.dateField.isEnabled() || form.schemeCodeSpinner.isEnabled() || form.districtSpinner.isEnabled());

        // Saving an existing report opens its list in edit status.
        form.findViewById(R.id.save).performClick();
        Observation_list list = follow(form, Observation_list.class);
        assertEquals("edit", list.status);
        assertEquals(second, list.dbName);

        // With its database file deleted, reopening the report shows an error and starts nothing.
        assertTrue(SDCARD.resolve("RWSS/" + second + "/" + second + ".db").toFile().delete());
        home.findViewById(R.id.txtEditSite).performClick();
        idle();
        home.reportListView.performItemClick(home.reportListView.getAdapter().getView(0, null, home.reportListView), 0, 0);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not open the selected report. Please try again.", shadowOf(latestDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backTwiceLeavesAndTheHomeItemReturnsHome() {
        Home home = HomeServerJobsTest.signedInAndSynced();
        // The first Back only warns; the second moves the task to the back.
        home.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());

        home.findViewById(R.id.txtNewSite).performClick();
        Initial_details form = follow(home, Initial_details.class);
        // The action_search item returns to Home and finishes the form.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(Home.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }
}
