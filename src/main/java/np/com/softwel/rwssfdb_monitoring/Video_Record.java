/*
 * Launches the system video capture with a content URI for videoPath. When the result for request
 * code 3 comes back, it records a "Video" file row for the observation's uuid and copies the
 * database into the report folder. Whatever the outcome, it restarts Observation with the dbname,
 * date, scheme_code, status and uuid extras it received and then finishes, so it never stays on
 * the back stack. The videoPath and v_name extras are used only here and are not passed on.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Has the camera record one video into videoPath for the observation in the "uuid" extra, stores
 * its "Video" row, exports the database and goes back to Observation with the extras it was given.
 */
public class Video_Record extends AppCompatActivity {
    /**
     * Ties startActivityForResult to onActivityResult; a result with any other request code goes
     * only to the superclass and does not return to Observation.
     */
    private static final int VIDEO_REQUEST_CODE = 3;
    String videoPath, videoName, dbName, date, schemeCode, status, uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        videoName = intent.getStringExtra("v_name");
        dbName = intent.getStringExtra("dbname");
        date = intent.getStringExtra("date");
        schemeCode = intent.getStringExtra("scheme_code");
        status = intent.getStringExtra("status");
        uuid = intent.getStringExtra("uuid");

        // getUriForFile needs a provider registered under this authority whose paths cover
        // videoPath, or it throws.
        Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        // Lets the camera app write into the content URI it was given.
        videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without this check startActivityForResult would throw when no app handles the capture
        // action; here the user gets a toast and goes straight back.
        if (videoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(videoIntent, VIDEO_REQUEST_CODE);
        } else {
            Toast.makeText(this, "No camera found to record video", Toast.LENGTH_LONG).show();
            backToObservation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIDEO_REQUEST_CODE) {
            // A cancelled capture, or one that reports OK without writing the file, adds no row,
            // so a row never names a missing file.
            if (resultCode == RESULT_OK && new File(videoPath).exists()) {
                File_Model info = new File_Model();
                info.setFile_name(videoName);
                info.setFile_type("Video");
                info.setUuid(uuid);
                new ExternalDatabase(getApplicationContext()).addImage(info);
                exportDB();
                Toast.makeText(this, "Video saved", Toast.LENGTH_SHORT).show();
            }
            backToObservation();
        }
    }

    private void backToObservation() {
        Intent intent = new Intent(this, Observation.class);
        intent.putExtra("dbname", dbName);
        intent.putExtra("date", date);
        intent.putExtra("scheme_code", schemeCode);
        intent.putExtra("status", status);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
        finish();
    }

    // copies the app's database to RWSS/<dbName>/<dbName>.db on external storage
    private void exportDB() {
        // Hard-coded path under /data/data; PhoneTestBase links that path to the app's real data
        // directory so the copy also works under the tests.
        File currentDB = new File(Environment.getDataDirectory(), "/data/np.com.softwel.rwssfdb_monitoring/databases/rwssfdb_db.db");
        File backupDB = new File(Environment.getExternalStorageDirectory(), "RWSS/" + dbName + "/" + dbName + ".db");
        try (FileChannel source = new FileInputStream(currentDB).getChannel();
             FileChannel destination = new FileOutputStream(backupDB).getChannel()) {
            // FileOutputStream truncates any earlier backup, and transferFrom copies source.size()
            // bytes from position 0. An IOException is only printed, so the caller still shows
            // "Video saved".
            destination.transferFrom(source, 0, source.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
