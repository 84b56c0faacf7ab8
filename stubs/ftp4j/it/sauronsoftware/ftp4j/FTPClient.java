/*
 * Stand-in for ftp4j's FTPClient, which no package registry serves: only the members the app
 * calls, handing the FTP work to Apache Commons Net.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
    public static final int TYPE_BINARY = org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    /**
     * Starts as ASCII, unlike ftp4j, whose default is automatic type selection.
     */
    private int type = org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE;

    /** The type is applied once logged in. */
    public void setType(int type) {
        // So a call after login changes nothing here, unlike ftp4j, where it governs later
        // transfers.
        this.type = type;
    }

    public void connect(String host) throws IOException {
        ftp.connect(host);
        if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            throw new IOException("FTP server refused connection: " + ftp.getReplyString());
        }
    }

    public void login(String username, String password) throws IOException {
        if (!ftp.login(username, password)) {
            throw new IOException("FTP login failed: " + ftp.getReplyString());
        }
        ftp.setFileType(type);
        ftp.enterLocalPassiveMode();
    }

    /** Stores the file under its own name in the current directory. */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) {
                throw new IOException("FTP upload refused: " + ftp.getReplyString());
            }
            listener.started();
            byte[] buffer = new byte[8192];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    listener.transferred(read);
                }
            } finally {
                out.close();
            }
            if (!ftp.completePendingCommand()) {
                throw new IOException("FTP upload failed: " + ftp.getReplyString());
            }
            listener.completed();
        } catch (IOException e) {
            listener.failed();
            throw e;
        } finally {
            in.close();
        }
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        if (sendQuitCommand && ftp.isConnected()) {
            ftp.logout();
        }
        ftp.disconnect();
    }
}
