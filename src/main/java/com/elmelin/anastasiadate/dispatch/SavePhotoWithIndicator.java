/*
 * Uploads an image file through ApiServer.uploadPhoto and wraps the file stream so that every read
 * posts a percentage to the indicator on the main thread. The constructor opens the file first. If
 * the file is missing, the receiver gets code 0 and the operation ends before the indicator is
 * shown or anything is sent. Otherwise the indicator is shown with a cancel hook that terminates
 * the operation, and the operation's ended event hides it. The server's answer is passed straight
 * to the receiver.
 */
package com.elmelin.anastasiadate.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.widget.UploadingProgressDialog;
import com.elmelin.shared.android.data.images.ExternalImage;
import com.qulix.mdtlib.operation.CompositeOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a photo while the indicator shows how much of its file has been sent, in percent.
 * Cancelling the indicator ends the upload. The receiver gets the server's answer: the name of the
 * stored photo.
 */
public class SavePhotoWithIndicator extends CompositeOperation {

    public interface ProgressIndicator {
        void showUploadingProgress(UploadingProgressDialog.OnCancelListener onCancelListener);

        void hideUploadingProgress();

        void updateUploadingProgress(int progress);
    }

    public interface PhotoSavedListener {
        void photoSaved();

        void errorOccurred();
    }

    public SavePhotoWithIndicator(ExternalImage image, final ProgressIndicator indicator, final ApiReceiver<String> receiver) {
        final File file = image.file();
        InputStream input;
        try {
            input = new ProgressStream(new FileInputStream(file), file.length(), indicator);
        } catch (FileNotFoundException e) {
            // Code 0 with no data or errors marks a local failure. There was no server answer, so
            // callers can tell it apart from an HTTP status.
            receiver.receive(0, null, null);
            terminate();
            return;
        }
        indicator.showUploadingProgress(new UploadingProgressDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                terminate();
            }
        });
        // This is subscribed only after the indicator is shown. Ending by cancel or by the
        // request's end hides it, and the early return above never subscribes.
        endedEvent().subscribe(new Runnable() {
            @Override
            public void run() {
                indicator.hideUploadingProgress();
            }
        });
        setSlave(ApiServer.instance().uploadPhoto(input, image.mimeType(), new ApiReceiver<String>() {
            @Override
            public void receive(int code, String data, ErrorList errors) {
                receiver.receive(code, data, errors);
            }
        }).inForeGround());
    }

    /** Counts the bytes read and shows the percentage on the main thread. */
    private static class ProgressStream extends FilterInputStream {
        /**
         * Reads are not assumed to run on the main thread, so every indicator update is posted to
         * the main looper.
         */
        private final Handler _handler = new Handler(Looper.getMainLooper());
        private final long _length;
        private final ProgressIndicator _indicator;
        private long _read;

        ProgressStream(InputStream input, long length, ProgressIndicator indicator) {
            super(input);
            _length = length;
            _indicator = indicator;
        }

        @Override
        public int read() throws IOException {
            int value = super.read();
            if (value != -1)
                counted(1);
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int read = super.read(buffer, offset, count);
            // The -1 at end of stream and a 0 from a zero-length request add nothing to the count.
            if (read > 0)
                counted(read);
            return read;
        }

        private void counted(int count) {
            _read += count;
            // Long arithmetic keeps _read * 100 from overflowing. For example, 500,000 of
            // 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25. An empty file reports 100 instead
            // of dividing by zero. The final local gives each posted update the value it had at
            // its own read.
            final int percent = _length == 0 ? 100 : (int) (_read * 100 / _length);
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _indicator.updateUploadingProgress(percent);
                }
            });
        }
    }
}
