/*
 * Finds the app's runtime permissions that are not yet granted and asks for all of them in one
 * request under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. hasSelfPermission runs addPermission for
 * each permission. addPermission adds an ungranted one to permissionsList and reports whether a
 * rationale should be shown. The static all_permission_allowed flag is shared with SplashScreen,
 * which reads it right after the call and sets it again when the request's answer arrives.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils extends AppCompatActivity {


    public final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public static boolean all_permission_allowed = false;


    /**
     * Returns true for a granted permission. An ungranted one is added to the list, and the result
     * is then shouldShowRequestPermissionRationale. The context must be an Activity, or the cast
     * throws ClassCastException.
     */
    private boolean addPermission(List<String> permissionsList, String permission, Context context) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);


            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        }
        return true;
    }

    /**
     * Shows an alert that cannot be cancelled, whose only button, OK, runs click.
     */
    public void Alert(String titles, String Messages, Context context, DialogInterface.OnClickListener click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titles);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setMessage(Messages);
        builder.setPositiveButton("OK", click);

        builder.show();

    }


    public void hasSelfPermission(Context context) {


        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        // A readable name is added only when addPermission returns false, meaning the permission
        // is missing and no rationale is due.
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE, context))
            permissionsNeeded.add("Network State");
        if (!addPermission(permissionsList, Manifest.permission.INTERNET, context))
            permissionsNeeded.add("Internet");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE, context))
            permissionsNeeded.add("Write External Storage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE, context))
                permissionsNeeded.add("Read External Storage");
        }
        if (!addPermission(permissionsList, Manifest.permission.CAMERA, context))
            permissionsNeeded.add("Camera");

        if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO, context))
            permissionsNeeded.add("Record Audio");

        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION, context))
            permissionsNeeded.add("Access Fine Location");
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION, context))
            permissionsNeeded.add("Access Coarse Location");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!addPermission(permissionsList, Manifest.permission.FOREGROUND_SERVICE, context))
                permissionsNeeded.add("Foreground service");
        }


        // Both branches issue the same request. Only the first clears all_permission_allowed, so
        // when every missing permission wants a rationale the flag keeps its earlier value.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions((Activity) context,
                        permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                all_permission_allowed = false;



            } else {
                ActivityCompat.requestPermissions((Activity) context,
                        permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            // Set only when nothing is missing.
            all_permission_allowed = true;

        }

    }

}
