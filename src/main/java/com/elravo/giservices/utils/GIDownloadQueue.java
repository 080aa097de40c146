/*
 * Downloads files from URLs one at a time on background threads. AddItemToDownload appends an item
 * to a shared list, and CheckDownload starts a worker thread only when none is running. Each
 * worker takes the first item, streams it into a .tmp file beside the target, renames that file
 * into place and reports to the item's listener. When a worker ends, it resets the state and
 * starts a new worker if items remain, so the list drains one item per thread.
 */
package com.elravo.giservices.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class GIDownloadQueue implements Runnable {
    private enum DownloadState {
        NONE,
        RUNNING;
    }

    public class DownloadItem {
        public String url;
        public String filePath;
        public GIDownloadQueueListener listener;

        public DownloadItem(String deferredURL, String deferredFile, GIDownloadQueueListener deferredListener) {
            url = deferredURL;
            filePath = deferredFile;
            listener = deferredListener;
        }
    }

    /**
     * Shared FIFO list guarded by its own monitor; workers take items from the front.
     */
    public List<DownloadItem> items = new LinkedList<DownloadItem>();

    public Thread worker;
    /**
     * NONE means no worker is active; RUNNING is set before a worker starts and cleared when it
     * ends.
     */
    public DownloadState state = DownloadState.NONE;

    public void AddItemToDownload(String url, String filePath, GIDownloadQueueListener listener) {
        synchronized (items) {
            items.add(new DownloadItem(url, filePath, listener));
        }

        CheckDownload();
    }

    /**
     * A worker starts only from NONE, so repeated calls while one is running create no second
     * thread.
     */
    public void CheckDownload() {
        synchronized (state) {
            if (state == DownloadState.NONE) {
                state = DownloadState.RUNNING;

                worker = new Thread(this);
                worker.start();
            }
        }
    }

    /**
     * The body goes to filePath + ".tmp" and is renamed only after the whole stream is read, so
     * the target path never holds a partial download. On success the listener gets ItemDownloaded;
     * any exception, including one from a malformed URL or from opening the connection, reaches
     * ItemFailed with its message.
     */
    public void Download(DownloadItem item) {
        try {
            GILogger.d("!!! Downloading file: " + item.url + "" + item.filePath);
            URL aURL = new URL(item.url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            FileOutputStream os = null;

            try {
                FilterInputStream is = new BufferedInputStream(conn.getInputStream());
                os = new FileOutputStream(new File(item.filePath + ".tmp"));

                byte data[] = new byte[1024 * 8];

                int count;
                int total = 0;
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                    total += count;
                }

                // Logs the size in megabytes with two decimals; total / 1024 is integer division,
                // so 1,572,864 bytes gives 1536 / 1024.0 = 1.5.
                GILogger.d("Downloaded " + item.filePath + ": " + Math.round((total / 1024) / 1024.0 * 100) / 100.0 + "");

                File tmp = new File(item.filePath + ".tmp");
                tmp.renameTo(new File(item.filePath));

                os.close();
            } catch (Throwable t) {
                // Release the connection and the file, and drop the partial file, before passing
                // the error on
                conn.disconnect();
                if (os != null) {
                    os.close();
                }
                new File(item.filePath + ".tmp").delete();
                throw t;
            }

            conn.disconnect();

            item.listener.ItemDownloaded();
        } catch (Exception ex) {
            item.listener.ItemFailed(ex.getMessage());
        }
    }

    @Override
    public void run() {
        GILogger.d("Download queue thread started");
        // Each thread run takes at most one item; item stays null if the list is empty.
        DownloadItem item = null;
        synchronized (items) {
            if (items.size() > 0) {
                item = items.get(0);
                items.remove(0);
            }
        }

        if (item != null) {
            Download(item);
        }

        // Back to NONE, and on to an item queued meanwhile
        state = DownloadState.NONE;
        if (items.size() > 0) {
            CheckDownload();
        }

        GILogger.d("Download queue thread finished");
    }
}
