/*
 * Base activity that supplies shared helpers: a blocking OK alert, a request for missing
 * permissions, shrinking of large photos, EXIF orientation handling, and folders under an "RWSS"
 * directory in external storage. The static constants name the database file and paths that other
 * screens use. To shrink a photo, scalePhoto works out both aspect ratios and passes them to
 * getScaledBitmap, which chooses between scaling from the width side and from the height side.
 */
package np.com.softwel.rwssfdb_monitoring;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

public class CommonActivity  extends AppCompatActivity {
    public static final String ex_db_name = "rwssfdb_db.db";
    public static final String ex_db_name_only = "rwssfdb_db";
    public static final String db_path = "/data/np.com.softwel.rwssfdb_monitoring/databases/";
    /**
     * This is built once, when the class loads, from the external storage root.
     */
    public static  final String export_path = Environment.getExternalStorageDirectory()+"/"+"RWSS/";
    public static final String export_folder = "RWSS";

    /**
     * It is an absolute path to rwssfdb_db.db under the device data directory. It is not final, so
     * it can be reassigned.
     */
    public static String CURRENT_DB_PATH = Environment.getDataDirectory() +"/np.com.softwel.rwssfdb_monitoring/databases/rwssfdb_db.db";

    public static void alertMessage(Context context, String message)
    {
        // The dialog cannot be cancelled with back or an outside tap, so only OK closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Asks in one request for those of the permissions not yet granted: a request made while
     * another is open is refused.
     */
    public void requestMissingPermissions(int requestCode, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // If every permission is already granted, no request is made, so no permission result
        // callback follows for this requestCode.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }
    /**
     * scalePhoto passes 1024 for both limits, so a bitmap is resized when either side is over
     * 1024. Otherwise the same bitmap object is returned.
     */
    private static Bitmap getScaledBitmap(Bitmap bitmap, int bmpWidth, int bmpHeight,
                                          double widthToHeightRatio, double heightToWidthRatio,
                                          int maxWidth, int maxHeight) {
        if (bmpWidth > maxHeight || bmpHeight > maxWidth) {
            Log.v("Response", MessageFormat.format("RESIZING bitmap FROM {0}x{1} ",
                    bmpWidth, bmpHeight));

            // For example, 4000x3000 is wider than tall and becomes 1024x768, while 3000x4000 and
            // square 2000x2000 take the else branch and become 768x1024 and 1024x1024.
            if (bmpWidth > bmpHeight) {
                bitmap = scaleDimensFromWidth(bitmap, maxHeight, bmpHeight, heightToWidthRatio);
            } else {
                bitmap = scaleDimensFromHeight(bitmap, maxWidth, bmpHeight, widthToHeightRatio);
            }

            Log.v("Response", MessageFormat.format("RESIZED bitmap TO {0}x{1} ",
                    bitmap.getWidth(), bitmap.getHeight()));
        }
        return bitmap;
    }
    private static Bitmap scaleDimensFromHeight(Bitmap bitmap,int maxWidth, int bmpHeight, double widthToHeightRatio) {
        // The new height is 55% of the old height, capped at the limit. For example, 1200x1500
        // gives height min(1024, 825) = 825 and width 825*0.8 = 660.
        int height = (int) Math.min(maxWidth, bmpHeight * 0.55);
        int width = (int) (height * widthToHeightRatio);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return bitmap;
    }
    private static Bitmap scaleDimensFromWidth(Bitmap bitmap, int maxHeight,int bmpHeight, double heightToWidthRatio) {
        // scale width to fit
        int width = (int) Math.min(maxHeight, bmpHeight * 0.75);
        // scale height to keep the aspect ratio
        int height = (int) (width * heightToWidthRatio);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return bitmap;
    }
    public static Bitmap scalePhoto(Bitmap bitmap)
    {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        double widthToHeightRatio = (double) bmpWidth / bmpHeight;
        double heightToWidthRatio = (double) bmpHeight / bmpWidth;

        bitmap = getScaledBitmap(bitmap, bmpWidth, bmpHeight,
                widthToHeightRatio, heightToWidthRatio,
                1024, 1024);
        return bitmap;
    }
    public  static  void writeFile(File imageFile, int orientation) {
        // An ExifInterface error is printed and then dropped, so callers cannot tell whether the
        // tag was written.
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, ""+orientation);
            exif.saveAttributes();
            Log.v("Orientation:",""+exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public File getFile(String foldername, String filename) {
        File file = new File(getFileFolder(foldername), filename);
        return file;
    }
    public  File getFileFolder(String foldername) {
        File folder = null;
        // An empty folder name gives the RWSS root itself. Otherwise a subfolder is used, and any
        // missing parent folders are also created.
        if (foldername.equals("")) {
            folder = new File(export_path);
        } else {
            folder = new File(export_path + foldername + "/");
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
    public Bitmap setImageOrientation(File imageFile, Bitmap image){
        try {
            ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            // Only the 90, 180 and 270 rotation tags set an angle. Flip, transpose and unknown
            // values leave the angle at 0, so the image is returned unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            if (rotationAngle != 0) {
                int w = image.getWidth();
                int h = image.getHeight();
                Matrix mtx = new Matrix();
                mtx.preRotate(rotationAngle);
                // A 90 or 270 degree rotation swaps width and height in the result.
                image = Bitmap.createBitmap(image, 0, 0, w, h, mtx, false);
                // The copy gives a mutable ARGB_8888 bitmap that can be drawn on later.
                image = image.copy(Bitmap.Config.ARGB_8888, true);
            }
            // This writes the orientation value read above back to the file, and it runs even when
            // no rotation was applied.
            writeFile(imageFile,orientation);
        }catch (IOException e) {
            // If reading the EXIF data fails, the input bitmap is returned unchanged.
            e.printStackTrace();
        }

        return image;
    }
}
