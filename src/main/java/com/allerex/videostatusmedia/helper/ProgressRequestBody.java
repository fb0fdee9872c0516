package com.allerex.videostatusmedia.helper;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    public interface ProgressListener {
        void onProgress(int percentage);
    }

    private File file;
    private ProgressListener listener;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // The length reported here must match the bytes writeTo sends, so the file must not change
        // between the two calls.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        long fileLength = file.length();
        byte[] buffer = new byte[2048];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;

        try {

            int read;
            Handler handler = new Handler(Looper.getMainLooper());

            while ((read = in.read(buffer)) != -1) {

                // Progress is posted after the current chunk is counted. For a 5000-byte file
                // with 2048-byte reads, the posts report 40, 81 and 100 percent.
                uploaded += read;

                // update progress on UI thread
                handler.post(new UploadProgressRunnable(uploaded, fileLength));

                sink.write(buffer, 0, read);

            }

            in.close();

        } catch (Throwable e) {

            // the stream is closed and the failure passed on, so the upload fails
            in.close();
            throw e;

        }
    }

    private class UploadProgressRunnable implements Runnable {

        private long uploadedBytes;
        private long totalBytes;

        public UploadProgressRunnable(long uploaded, long total) {

            this.uploadedBytes = uploaded;
            this.totalBytes = total;
        }

        @Override
        public void run() {
            LogUtil.logDebug("Upload Size :  " + uploadedBytes + ", Total Size : " + totalBytes);
            // Multiplying by 100 in long arithmetic before dividing keeps the fraction from
            // truncating to zero. An empty file has no reads, so nothing is ever posted.
            listener.onProgress((int) (100 * uploadedBytes / totalBytes));
        }

    }

}
