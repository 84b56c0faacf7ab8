/*
 * Stand-in for ftp4j's FTPDataTransferListener, which no package registry serves: the callbacks
 * that the replacement FTPClient in this folder reports an upload's progress to.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
