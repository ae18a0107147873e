/*
 * Fetches one smiley image as an operation. The stream is resolved on the calling thread and
 * copied to disk on the worker thread, and the outcome goes back to the main thread through
 * CTHandler. Ending the operation aborts the stream; the operation ends itself once the result is
 * handled.
 */
package com.elmelin.anastasiadate.dispatch.smileys;

import com.qulix.mdtlib.concurrency.CTHandler;
import com.qulix.mdtlib.concurrency.Worker;
import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.http.HttpStreamResolver;
import com.qulix.mdtlib.operation.SimpleOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads one smiley image into its file on the given worker, then tells the listener (on the
 * main thread) and ends. Ending it earlier aborts the download.
 */
public class DownloadSmileys extends SimpleOperation {

    public DownloadSmileys(Worker worker, HttpRequestDescription description, final String path,
                           final SmileyStorage.OnSmileyDownloadedListener listener) {
        final HttpStreamResolver.ResolvedStream stream = HttpStreamResolver.instance().resolveToStream(description, null, null, null);
        // Subscribed before the worker job is posted, so ending the operation at any time, even
        // before the copy starts, aborts the stream. The closing terminate() also fires it.
        endedEvent().subscribe(new Runnable() {
            @Override
            public void run() {
                stream.abort();
            }
        });
        worker.post(new Runnable() {
            @Override
            public void run() {
                final boolean saved = save(stream, path);
                CTHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The operation may have been ended while the file was being written; then
                        // the listener hears nothing.
                        if (isEnded())
                            return;
                        if (saved && listener != null)
                            listener.onSmileyDownloaded(path);
                        // The operation ends whether or not the save worked, so anything waiting
                        // on it sees it finish.
                        terminate();
                    }
                });
            }
        });
    }

    /** Writes to a temporary file first, so a broken download never looks like a stored smiley. */
    private static boolean save(HttpStreamResolver.ResolvedStream stream, String path) {
        File file = new File(path);
        // The bytes go to the path plus ".part", for example smileys/a.gif.part. Only a finished
        // copy is renamed to smileys/a.gif.
        File partial = new File(path + ".part");
        try {
            InputStream input = stream.open();
            OutputStream output = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1)
                    output.write(buffer, 0, count);
            } finally {
                output.close();
                input.close();
            }
            // If the rename fails this returns false, and the listener is not called even though
            // every byte was read.
            return partial.renameTo(file);
        } catch (IOException e) {
            partial.delete();
            return false;
        } finally {
            stream.close();
        }
    }
}
