/*
 * Tests, through Home's buttons and dialogs, that a saved site report is zipped and sent to the
 * test FTP server, that the zipper keeps only report file types and checks archives, and that
 * attendance records a GPS fix and a selfie and can be uploaded. reportWithPhoto and
 * attendanceWithFix build the state, and chooseAndSync walks the upload dialogs. Results are read
 * back from the FTP root, the fake SD card, shared preferences and the attendance database.
 * entries reduces zip contents to sorted extensions, so assertions do not depend on generated file
 * names.
 */
package np.com.softwel.rwssfdb_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Upload report, attendance with a selfie and upload attendance, through Home. */
public class UploadAndAttendanceTest extends PhoneTestBase {
    /** A saved report with one photo, back on Home. */
    private String reportWithPhoto(Home home) throws Exception {
        // Saves a new site, then opens row 0 for editing with the dialog's positive button.
        Observation_list list = SiteReportTest.saveNewSite(home, SiteReportTest.FIX_TIME);
        SiteReportTest.tapRow(list, 0, DialogInterface.BUTTON_POSITIVE);
        Observation form = SiteReportTest.follow(list, Observation.class);
        // The camera must be installed before the add tap so the capture intent resolves.
        installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        form.findViewById(R.id.btnAdd2).performClick();
        shoot(form, new byte[]{1, 2, 3});
        // The list's database name also names the report folder and its zip.
        return list.dbName;
    }

    /**
     * With choose false no report is ticked, which reaches the no-selection message; either way
     * the report tabs dialog and then the next dialog Home shows are both confirmed.
     */
    private void chooseAndSync(Home home, boolean choose) {
        home.findViewById(R.id.txtUpload).performClick();
        AlertDialog tabs = latestDialog();
        if (choose) {
            ListView notUploaded = home.reportListView;
            // Clicking a fresh view for position 0 selects the first not-uploaded report.
            notUploaded.performItemClick(notUploaded.getAdapter().getView(0, null, notUploaded), 0, 0);
        }
        press(tabs, DialogInterface.BUTTON_POSITIVE);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            // Keeps only the text from the last dot onward; a name without a dot would make
            // substring(-1) throw.
            file.stream().forEach(e -> names.add(e.getName().substring(e.getName().lastIndexOf('.'))));
        }
        // Sorted so the archive's entry order does not matter.
        Collections.sort(names);
        return names;
    }

    @Test
    public void uploadSendsTheZippedReportAndMovesItToUploaded() throws Exception {
        Home home = HomeServerJobsTest.signedInAndSynced();
        String report = reportWithPhoto(home);
        chooseAndSync(home, true);

        assertEquals("File " + report + ".zip synchronized", message(latestDialog()));
        assertEquals("[.db, .jpg]", entries(FTP_ROOT.resolve(report + ".zip").toFile()).toString());
        // After upload the folder is gone and reappears with a U_ prefix, its database renamed the
        // same way.
        assertFalse(SDCARD.resolve("RWSS/" + report).toFile().exists());
        assertTrue(SDCARD.resolve("RWSS/U_" + report + "/U_" + report + ".db").toFile().exists());

        // Reopening the upload dialog refreshes both lists.
        home.findViewById(R.id.txtUpload).performClick();
        assertEquals(0, home.reportListView.getCount());
        assertEquals(1, home.uploadedListView.getCount());
    }

    @Test
    public void uploadNeedsAChosenReportAndAReachableFtpServer() throws Exception {
        Home home = HomeServerJobsTest.signedInAndSynced();
        reportWithPhoto(home);
        // A second report, so one is still waiting after the first is uploaded below.
        SiteReportTest.saveNewSite(home, SiteReportTest.LATER_FIX);
        chooseAndSync(home, false);
        assertEquals("No report selected. Please select a report.", message(latestDialog()));
        chooseAndSync(home, true); // an earlier upload that went through

        // Stopping the FTP server makes the next upload fail.
        server.stopFtp();
        chooseAndSync(home, true);
        assertEquals("Upload Failed. Please try again", message(latestDialog()));
        home.findViewById(R.id.txtUpload).performClick();
        // The failed upload leaves the remaining report in the not-uploaded list.
        assertEquals(1, home.reportListView.getCount());
    }

    @Test
    public void zipKeepsOnlyReportFilesAndIsValidRejectsBrokenArchives() throws Exception {
        NewZipManager zipper = new NewZipManager();
        File folder = SDCARD.resolve("RWSS/report").toFile();
        folder.mkdirs();
        // The expected entries show the filter is case-sensitive: d.JPG and notes.txt are left
        // out.
        for (String name : new String[]{"a.jpg", "b.mp3", "c.mp4", "r.db", "notes.txt", "d.JPG"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(name.getBytes());
            }
        }
        // zipFile gives 1 when it writes an archive and 0 when no file qualifies, as the empty
        // folder below shows.
        assertEquals(1, zipper.zipFile(folder.getPath()));
        File zip = new File(folder.getPath() + ".zip");
        assertEquals("[.db, .jpg, .mp3, .mp4]", entries(zip).toString());
        assertTrue(zipper.isValid(zip.getPath()));

        try (RandomAccessFile cut = new RandomAccessFile(zip, "rw")) {
            // Cutting the archive in half removes its end, so isValid must report it broken.
            cut.setLength(cut.length() / 2);
        }
        assertFalse(zipper.isValid(zip.getPath()));

        File none = SDCARD.resolve("RWSS/empty").toFile();
        none.mkdirs();
        new File(none, "notes.txt").createNewFile();
        assertEquals(0, zipper.zipFile(none.getPath()));
        assertFalse(zipper.isValid(none.getPath() + ".zip"));
    }

    /** Home's attendance dialog, with its location fixed by GPS. */
    private AlertDialog attendanceWithFix(Home home) {
        home.findViewById(R.id.btn_attendance).performClick();
        AlertDialog dialog = latestDialog();
        dialog.findViewById(R.id.fab_location).performClick();
        dialog.findViewById(R.id.fab_location).performClick(); // again while waiting for the fix
        // One fix serves both taps; the final check that no GPS listener stays on Home shows the
        // repeated tap leaves none behind.
        gpsFix(27.7, 85.33, 1337.456, 6.5f, SiteReportTest.FIX_TIME);
        return dialog;
    }

    /**
     * The expected texts use points despite the German locale; elevation 1337.456 is rounded to
     * 1337.46 and accuracy gets a " m" suffix.
     */
    @Test
    @Config(qualifiers = "de-rDE") // a comma for the decimal point
    public void attendanceStoresTheFixAndTheSelfie() throws Exception {
        Home home = HomeServerJobsTest.openHome();
        HomeServerJobsTest.setAccount(home, "field.officer", "water123");
        AlertDialog dialog = attendanceWithFix(home);
        assertEquals("27.7|85.33|1337.46|6.5 m", text(dialog, R.id.et_latitude) + "|" + text(dialog, R.id.et_longitude) + "|"
                + text(dialog, R.id.et_elevation) + "|" + text(dialog, R.id.et_accuracy));
        // The date comes from the fix time, formatted in the default zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(SiteReportTest.FIX_TIME)),
                text(dialog, R.id.et_date));

        // Saving is refused until a selfie is taken.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Please take your photo (selfie)", message(latestDialog()));

        installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        dialog.findViewById(R.id.iv_selfie).performClick();
        // The result goes to Home, since the dialog belongs to it and Home receives the camera
        // result.
        shoot(home, new byte[]{1, 2, 3});
        dialog.findViewById(R.id.btn_save).performClick();
        idle();

        // The row is looked up by username, and the selfie is stored in it as bytes.
        AttendanceModel row = new ExternalDatabase(app).getAttendance("username", "field.officer").get(0);
        assertTrue(row.getSelfie_photo().length > 0);
        assertEquals(27.7, row.getLatitude(), 0);
        assertTrue(SDCARD.resolve("RWSS/attendance/attendance.db").toFile().length() > 0);
        assertFalse(dialog.isShowing());
        // Saving must remove the location listener registered for the fix.
        assertEquals(0, gpsListeners(Home.class));
    }

    @Test
    public void attendanceNeedsALogin() {
        Home home = HomeServerJobsTest.openHome();
        home.findViewById(R.id.btn_attendance).performClick();
        // No account is set, so attendance is refused.
        assertEquals("Please login for attendance", message(latestDialog()));
    }

    @Test
    public void uploadAttendanceSendsTheZipAndMarksItUploaded() throws Exception {
        Home home = HomeServerJobsTest.openHome();
        HomeServerJobsTest.setAccount(home, "field.officer", "water123");
        AlertDialog dialog = attendanceWithFix(home);
        installCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        dialog.findViewById(R.id.iv_selfie).performClick();
        shoot(home, new byte[]{1, 2, 3});
        dialog.findViewById(R.id.btn_save).performClick();

        // The menu action is invoked directly with a fake menu item instead of through an opened
        // menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_upload_attendance));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("File attendance.zip synchronized", message(latestDialog()));
        // The attendance zip holds only the database, with no separate photo file.
        assertEquals("[.db]", entries(FTP_ROOT.resolve("attendance.zip").toFile()).toString());
        // The att_uploaded counter rises from its default 0 to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("att_uploaded", 0));
    }

    private static String text(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }
}
