package np.com.softwel.rwssfdb_monitoring;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.zeroturnaround.zip.commons.IOUtils;

//**************Zip Management for whole folder(archived at one go)**********//
public class NewZipManager {

    // checking corrupted zip file by opening it and walking through its entries

    int mediaIncluded;

    /*
    parameter - String fileName (path+fileName)
    return boolean true if file is valid and vice versa
    */
    public boolean isValid(String fileName){

        // Opens the file twice. ZipFile reads the central directory and ZipInputStream walks the
        // local entries, so damage to either part is reported as false.
        ZipFile zipFile = null;
        ZipInputStream zis = null;

        try {
            zipFile = new ZipFile(fileName);
            zis = new ZipInputStream(new FileInputStream(fileName));
            ZipEntry ze = zis.getNextEntry(); // fetches first entry in zip
            // An archive with no entries counts as invalid.
            if(ze == null) {
                return false;
            }

            // Moving to the next entry reads through the previous entry's data. That is where
            // damaged compressed data or a CRC mismatch raises ZipException.
            while(ze != null){
                zipFile.getInputStream(ze);

                ze.getCrc(); // getting crc for zip chunk

                ze.getCompressedSize(); // getting size of compressedByte

                ze.getName();
                ze = zis.getNextEntry();
            }
            zipFile.close();
            zis.close();
        } catch (ZipException e) { // catches exception for corrupted zip files
            Log.e("Log exception","Zip exception catched-Zip file is corrupted");
            return false;
        } catch(IOException e) {// catches other I/O errors while reading the zip
            Log.e("Log exception","IO exception catched-Zip file is corrupted");
            return false;
        } finally {
            // Both closes run on every path, including the early returns. A failed close also
            // reports the file as invalid.
            if(zipFile != null){
                try {
                    zipFile.close();
                } catch (IOException e) {
                    return false;
                }
            }
            if(zis != null){
                try {
                    zis.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }
    // compresses folder into zip archive
    // parameter -
    //          folder - folder to be compressed
    // if the archived file dont have any of the extension(jpg,mp3,mp4,db) then it creates empty archived file

    public int zipFile(String folder) throws IOException {

        // folder must be an existing directory. The archive is written beside it as folder +
        // ".zip", overwriting any file of that name.
        final File file = new File(folder);
        final FileOutputStream fos = new FileOutputStream(file + ".zip");
        final ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos) );
        mediaIncluded = 0;

        try {
            // Only direct children are looked at, and subfolders are not descended into. Extension
            // checks are case-sensitive, so ".JPG" is skipped.
            for (final File source : file.listFiles() ) {
                String addFileName = source.getPath();

                if ( addFileName.endsWith(".jpg") || addFileName.endsWith(".mp4") || addFileName.endsWith(".mp3") || addFileName.endsWith(".db") ){
                    mediaIncluded = 1;
                    ZipEntry zipEntry = new ZipEntry(source.getName());
                    zipEntry.setSize(source.length());
                    zipEntry.setTime(source.lastModified());
                    zos.putNextEntry(zipEntry);

                    final FileInputStream in = new FileInputStream(source);
                    try {
                        IOUtils.copy(in, zos);
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                    zos.closeEntry();
                }
            }
            zos.close();
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
            // A file that cannot be read fails the whole zip instead of leaving it short.
            throw e;
        } finally {
            IOUtils.closeQuietly(zos);
        }
        // Returns 1 if at least one file was added and 0 otherwise. With 0, the archive still
        // exists but holds no entries.
        return mediaIncluded;
    }

}
