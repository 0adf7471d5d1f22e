/*
 * execute starts a thread that copies the source stream into a file named fileName in the hidden
 * image folder. It then decodes the copy and Base64-encodes it through ImageHelper, and closes the
 * stream and descriptor in a finally block. The three results are posted to a Handler on the main
 * looper, so the callback runs on the main thread even after an IOException.
 */
package tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.dispatch4.ImageHelper;
import app.model.BitmapCallback;

/**
 * Copies a picked image into the app's hidden image folder off the main thread, then hands the
 * decoded bitmap, its Base64 text and the copy's path to the callback on the main thread (null,
 * "", "" when the copy fails).
 */
public final class ImageCopyTask {
    private final Context context;
    private final String fileName;
    private final InputStream stream;
    private final ImageHelper imageHelper;
    private final ParcelFileDescriptor descriptor;
    private final BitmapCallback callback;

    public ImageCopyTask(Context context, String fileName, InputStream stream, ImageHelper imageHelper,
                         ParcelFileDescriptor descriptor, BitmapCallback callback) {
        this.context = context;
        this.fileName = fileName;
        this.stream = stream;
        this.imageHelper = imageHelper;
        this.descriptor = descriptor;
        this.callback = callback;
    }

    public void execute() {
        // Created on the calling thread but bound to the main looper, so a post from the worker
        // thread runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            String encoded = "";
            String path = "";
            File target = new File(ImageHelper.Companion.getHiddenImageDir(context), fileName);
            try (FileOutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                // Reads at most 8192 bytes at a time until read returns -1. A 20 000-byte image
                // can take reads of 8192, 8192 and 3616 bytes.
                while ((read = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The path is set only after the whole copy has finished, so a failed copy reports
                // an empty path and no bitmap.
                path = target.getAbsolutePath();
                bitmap = ImageHelper.Companion.decodeSampledBitmap(path);
                encoded = ImageHelper.Companion.encodeBitmapBase64(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the copy worked, so the picked source is closed on both
                // paths.
                try {
                    stream.close();
                    descriptor.close();
                } catch (IOException ignored) {
                }
            }
            // Copied into final locals because the posted lambda can only capture effectively
            // final values.
            final Bitmap result = bitmap;
            final String text = encoded;
            final String resultPath = path;
            main.post(() -> callback.onBitmapReady(result, text, resultPath));
        }).start();
    }
}
