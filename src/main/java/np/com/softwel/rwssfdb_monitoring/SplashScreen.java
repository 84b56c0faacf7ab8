/*
 * Shows the splash screen, checks the runtime permissions through PermissionUtils, and opens Home
 * after a delay once they are granted. When something is missing, the request's answer arrives in
 * onRequestPermissionsResult. That method merges the answers with the current grant state and then
 * either continues to Home or closes the splash. The static PermissionUtils.all_permission_allowed
 * flag carries the outcome between the check and the callback.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends PermissionUtils {


    /**
     * Delay in milliseconds before Home is opened.
     */
    private static final long SPLASH_DISPLAY_LENGTH = 2000;

    SharedPreferences preferences;


    private static final String CRS_PREF = "cr_pref";

    SharedPreferences.Editor prefsEditor;


    public void navigateToNextActivity() {
        // new Handler() binds to the looper of the calling thread, here the main thread. After the
        // delay the splash opens Home and finishes, so the back button does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preferences = getSharedPreferences(CRS_PREF, Context.MODE_PRIVATE);
                prefsEditor = preferences.edit();
                prefsEditor.apply();
                Intent mainIntent = new Intent(SplashScreen.this, Home.class);
                startActivity(mainIntent);
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        // A separate instance runs the check, but the splash is passed as the context. The request
        // is therefore made by, and answered to, this activity.
        PermissionUtils permissionUtils = new PermissionUtils();
        permissionUtils.hasSelfPermission(SplashScreen.this);





        // Read right after the request is issued. It is true here when hasSelfPermission found
        // nothing missing; otherwise the result callback decides.
        if (PermissionUtils.all_permission_allowed) {
            navigateToNextActivity();


            Toast.makeText(this, "All permissions granted successfully.", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "All permissions has not been granted.", Toast.LENGTH_SHORT).show();

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            Map<String, Integer> perms;


            // Every entry is then set to the permission's current state, so a permission left out
            // of the request because it was already granted counts as granted, and an interrupted
            // request, whose arrays are empty, passes nothing that is not granted.
            perms = new HashMap<>();

            // Seeds each permission this screen checks, so the lookups below always find a key.
            perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                perms.put(Manifest.permission.FOREGROUND_SERVICE, PackageManager.PERMISSION_GRANTED);
            }


            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

            for (String permission : perms.keySet())
                perms.put(permission, ContextCompat.checkSelfPermission(this, permission));

            // Answers from the request then override the current state. For example, CAMERA
            // answered as denied stays denied here.
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            // perms.get unboxes the stored Integer, and every key read here was seeded above.
            if (perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            ) {


                // READ_EXTERNAL_STORAGE is only seeded from Jelly Bean on, so it is checked under
                // the same version test.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // READ_EXTERNAL_STORAGE denied alone closes the splash as any other denial.
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        PermissionUtils.all_permission_allowed = true;
                        navigateToNextActivity();

                        Toast.makeText(this, "All permission accepted", Toast.LENGTH_SHORT).show();
                    } else {
                        PermissionUtils.all_permission_allowed = false;
                        // A denial closes the splash without opening Home.
                        finish();
                        Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PermissionUtils.all_permission_allowed = true;
                    navigateToNextActivity();

                    Toast.makeText(this, "All permission accepted", Toast.LENGTH_SHORT).show();

                }
            } else {
                PermissionUtils.all_permission_allowed = false;

                finish();

                Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
