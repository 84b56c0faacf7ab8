/*
 * Starts the app as a launcher would and reports what its first real screen shows. The launcher
 * activity is found through the package manager instead of by class name, its permission request
 * is answered with all granted, and the main looper is advanced two seconds. Whatever activity the
 * splash then started is built and made visible. Its title, visible texts and options-menu titles
 * are printed, and its window is rendered to a PNG.
 */
package np.com.softwel.rwssfdb_monitoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start (not part of the test run): launches the launcher activity as the phone does, answers
 * the permission request with Allow, waits out the splash, prints what Home shows and writes
 * target/home.png. Run with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends PhoneTestBase {

    @Test
    public void start() throws Exception {
        // Every permission the manifest requests starts denied, as on a fresh install, so the
        // launcher activity must ask for them.
        shadowOf(app).denyPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; if no launcher activity is declared, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Discards the permission-dialog intent so the next started intent is the one the splash
        // sends after the delay.
        shadowOf(splash).getNextStartedActivity();
        // Granting in the shadow as well as passing the results means later permission checks on
        // the next screen see them as held.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] allowed = new int[request.requestedPermissions.length];
        Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allowed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        idle();
        System.out.println("== " + home.getTitle() + " (" + home.getClass().getSimpleName() + ") ==");
        printTexts(home.findViewById(android.R.id.content));
        // PopupMenu serves only to obtain an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(home, home.getWindow().getDecorView()).getMenu();
        home.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }

        View decor = home.getWindow().getDecorView();
        // Sized from the laid-out decor; the NATIVE graphics mode on the class makes drawing
        // produce real pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // Relative path, resolved against the working directory, so the target folder must already
        // exist.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/home.png");
    }

    /**
     * Depth-first walk. Visibility is checked only on TextViews themselves, so a visible TextView
     * inside a hidden container is still printed.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("entry: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
