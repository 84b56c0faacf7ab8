/*
 * Drives Home's account, sync and update actions against the head office server that PhoneTestBase
 * starts. It checks toasts, dialog messages, shared preferences, the internal database and the
 * request lines the server logged. The static helpers openHome, setAccount, sync and
 * signedInAndSynced are shared with the other test classes, which start from a synced account.
 * Each step idles the main looper, so the work and dialogs it posts are finished before an
 * assertion. The update tests change what the server publishes, or stop it, before choosing the
 * menu item.
 */
package np.com.softwel.rwssfdb_monitoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** Set account, sync lookups and check update, driven through Home against the head office stub. */
public class HomeServerJobsTest extends PhoneTestBase {

    /**
     * setup() takes Home through create, start and resume; idle() then runs what those posted.
     */
    static Home openHome() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        return home;
    }

    static void setAccount(Home home, String username, String password) {
        // Calls the menu handler directly with a fake item, so no menu needs inflating; the
        // account dialog it opens is the latest alert dialog.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_set));
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(username);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        // press clicks OK and idles, so the server check and its toast or dialog are done when
        // this returns.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void sync(Home home) {
        home.findViewById(R.id.txtSync).performClick();
        // Sync first asks for confirmation; only the positive button starts it.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Account set and lookups synced, as a field worker starts the day. */
    static Home signedInAndSynced() {
        Home home = openHome();
        setAccount(home, "field.officer", "water123");
        sync(home);
        return home;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void setAccountStoresTheUserTheServerAccepts() {
        Home home = openHome();
        setAccount(home, "field.officer", "water123");

        assertEquals("User Details set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("field.officer", prefs().getString("username", ""));
        assertEquals("water123", prefs().getString("password", ""));
        // so_code is never typed in; it comes from the server's answer for this user.
        assertEquals("SO-KTM", prefs().getString("so_code", ""));
        // server.requests holds request lines like this one. The loop below expects the password
        // in none of them, so it may only travel in a request body.
        assertTrue(server.requests.contains("POST /service/check_user"));
        for (String request : server.requests) {
            assertFalse(request, request.contains("water123"));
        }
    }

    @Test
    public void setAccountRefusesWrongPasswordInactiveAccountAndEmptyFields() {
        Home home = openHome();
        // Each refusal leaves the stored username empty. A wrong password and an unknown user
        // answer with dialogs; an inactive account and a blank field answer with toasts.
        setAccount(home, "field.officer", "wrong");
        assertEquals("Incorrect Username/Password", shadowOf(latestDialog()).getMessage().toString());
        assertEquals("", prefs().getString("username", ""));

        setAccount(home, "retired.officer", "old456");
        assertEquals("Inactive Account", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("username", ""));

        setAccount(home, "nobody", "x");
        assertEquals("Unregistered Device", shadowOf(latestDialog()).getMessage().toString());

        // A single space is expected to count as empty, as if the text were trimmed before
        // checking.
        setAccount(home, "field.officer", " ");
        assertEquals("Username or Password is Empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncFillsTheLookupTablesOfTheUsersOffice() {
        signedInAndSynced();

        InternalDatabase db = new InternalDatabase(app);
        ArrayList<String> districts = new ArrayList<>();
        for (District_Model d : db.getAllDistrict()) {
            districts.add(d.getDistrict_name());
        }
        assertEquals("[Dhading, Kathmandu]", districts.toString());
        // getDistrictCode answers "3" while the Dhading scheme's dcode reads 03;
        // getSchemeCodeFromDist("3") is still expected to find that scheme.
        assertEquals("3", db.getDistrictCode("Dhading"));
        ArrayList<String> schemes = new ArrayList<>();
        for (Scheme_code_Model s : db.getSchemeCodeSync()) {
            schemes.add(s.getScheme_code() + " " + s.getDcode() + " " + s.getDyear());
        }
        assertEquals("[27_001 27 2080/081, 27_002 27 2081/082, 03_001 03 2081/082]", schemes.toString());
        assertEquals("Nilkantha Lift Scheme", db.getSchemeCodeFromDist("3").get(0).getScheme_name());
        assertEquals(5, db.getType().size());
        assertEquals("Other", db.getType().get(4).getType());
        // Sync records its success in flag_synced.
        assertEquals(1, prefs().getInt("flag_synced", 0));
    }

    @Test
    public void syncWithoutAccountSaysAccountNotSet() {
        Home home = openHome();
        sync(home);
        assertEquals("Account Not Set", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(0, new InternalDatabase(app).getAllDistrict().size());
    }

    @Test
    public void checkUpdateWithSameVersionOrNoAnswerOffersNoUpdate() {
        Home home = openHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        idle();
        assertEquals("No Update Available", ShadowToast.getTextOfLatestToast());

        ((JSONObject) ReflectionHelpers.getField(server, "data")).remove("app_version");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        idle();
        assertEquals("No Response from server", shadowOf(latestDialog()).getMessage().toString());
        // The update progress dialog must be dismissed on this path too.
        assertFalse(progress(home, "pDialog_update").isShowing());
    }

    /**
     * Reads Home's progress dialog fields by name, so the name must match the field.
     */
    static ProgressDialog progress(Home home, String name) {
        return ReflectionHelpers.getField(home, name);
    }

    @Test
    public void aFailedDownloadClosesItsProgress() throws Exception {
        // The server advertises version 14, which this test treats as newer than the installed
        // app, so an offer to download appears.
        server.publishAppVersion(14);
        Home home = openHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        idle();
        // Stopping the server between the offer and the OK makes the download itself fail.
        server.stop(); // gone before the download
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(progress(home, "pDialog_update").isShowing());
    }

    @Test
    public void newerVersionIsDownloadedButNotInstalledWhenNotSignedLikeTheApp() throws Exception {
        server.publishAppVersion(14);
        // The phone's MediaStore puts the new download into the Downloads folder.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rwssfdb.apk");
        // The folder must exist before the output stream below can create the file.
        apk.getParentFile().mkdirs();
        // The next insert gets id 1, so the download's MediaStore entry ends in /1; the next line
        // maps that URI's output stream onto the apk file.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), new FileOutputStream(apk));

        Home home = openHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        idle();
        AlertDialog ask = latestDialog();
        assertEquals("Update for the app is available", shadowOf(ask).getTitle().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);

        // The bytes written must equal stubs/rwssfdb.apk, the file the server serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "rwssfdb.apk")), Files.readAllBytes(apk.toPath()));
        // The package check is expected to refuse this download and log why under the UpdateAPP
        // tag.
        assertEquals("Downloaded package does not match the installed app", ShadowLog.getLogsForTag("UpdateAPP").get(0).msg);
        Intent started;
        // Drains every activity started on the application; none may be an ACTION_VIEW, which
        // would offer to install the package.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
