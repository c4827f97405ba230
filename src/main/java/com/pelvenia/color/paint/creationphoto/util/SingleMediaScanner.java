package com.pelvenia.color.paint.creationphoto.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.image.loader.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provide a connection to the MediaScanner and let it scan the (sd card)
 * storage.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Keyed by path. A second scanPath for the same path replaces the earlier callback, and the
     * entry is dropped after that path's first completed scan.
     */
    public HashMap<String, Runnable> scanCallbacks = new HashMap<String, Runnable>();
    public List<String> pendingPaths = new CopyOnWriteArrayList<String>();
    public MediaScannerConnection conn;
    public MediaScanFinishListener listener;

    public interface MediaScanFinishListener {
        void onMediaScanFinished(Uri uri);
    }

    /**
     * Connecting is asynchronous, so paths passed to scanPath before onMediaScannerConnected are
     * queued in pendingPaths.
     */
    public SingleMediaScanner(Context context) {
        conn = new MediaScannerConnection(context, this);
        conn.connect();
    }

    public void scanPath(String path, Runnable callback) {
        // Stored first, since the scan can complete before scanFile returns.
        if (callback != null) {
            scanCallbacks.put(path, callback);
        }
        if (conn.isConnected()) {
            conn.scanFile(path, Logger.getMimeType(path));
        } else {
            // Connection not established yet, save path until
            // connection is established
            pendingPaths.add(path);
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // Scan pending paths, over a snapshot: completions remove them from another thread.
        for (String path : pendingPaths) {
            conn.scanFile(path, Logger.getMimeType(path));
        }
    }

    /**
     * A path's callback runs at most once. The listener is told about every completed scan,
     * whether it was queued or scanned at once.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        pendingPaths.remove(path);
        if (scanCallbacks.containsKey(path)) {
            Runnable callback = scanCallbacks.get(path);
            if (callback != null) {
                callback.run();
            }
            scanCallbacks.remove(path);
        }
        Logger.log("scanComplete==" + path + "==" + uri);
        if (listener != null) {
            listener.onMediaScanFinished(uri);
        }
    }

    public void setMediaScanFinishListener(MediaScanFinishListener listener) {
        this.listener = listener;
    }
}
