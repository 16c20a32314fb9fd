/*
 * Stand-in for the Tiny image compressor (com.zxy.tiny.Tiny), which no registry serves.
 * Tiny.getInstance().source(path | bitmap).asFile().withOptions(options).compress(callback):
 * on a worker thread the image is written as JPEG, lowering the quality and then the size until
 * it fits options.size KB, into a new file under the cache dir (Android points java.io.tmpdir
 * at the app's cache directory, so no init call is needed); the callback runs on the main thread.
 */
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Each source call gives a fresh engine, and each compress call starts its own new thread. A
 * failed decode or write reaches the callback with isSuccess false, a null outfile and the error.
 */
public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public CompressEngine source(String path) {
        return new CompressEngine(path, null);
    }

    public CompressEngine source(Bitmap bitmap) {
        return new CompressEngine(null, bitmap);
    }

    public static class FileCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        /** Target size in KB; 0 or less keeps the first quality pass. */
        public float size;
    }

    public static class CompressEngine {
        private final String path;
        private final Bitmap bitmap;
        private FileCompressOptions options = new FileCompressOptions();

        CompressEngine(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        /** The result is always a file. */
        public CompressEngine asFile() {
            return this;
        }

        public CompressEngine withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(final FileCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String outfile = null;
                    Throwable error = null;
                    try {
                        outfile = compressToFile();
                    } catch (Throwable t) {
                        error = t;
                    }
                    final String result = outfile;
                    final Throwable failure = error;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(failure == null, result, failure);
                        }
                    });
                }
            }).start();
        }

        private String compressToFile() throws Exception {
            Bitmap source = bitmap;
            if (source == null) {
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inPreferredConfig = options.config;
                source = BitmapFactory.decodeFile(path, decode);
                if (source == null) {
                    throw new IllegalArgumentException("cannot decode image: " + path);
                }
            }
            long limit = (long) (options.size * 1024);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap work = source;
            int quality = 90;
            while (true) {
                out.reset();
                work.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (limit <= 0 || out.size() <= limit) {
                    break;
                }
                // Quality drops from 90 in steps of 10 down to 30, seven passes in all, before any
                // shrinking. After that each pass cuts both sides to 4/5, so 1000x800 becomes
                // 800x640.
                if (quality > 30) {
                    quality -= 10;
                    continue;
                }
                int width = work.getWidth() * 4 / 5;
                int height = work.getHeight() * 4 / 5;
                if (width < 100 || height < 100) {
                    break;
                }
                Bitmap smaller = Bitmap.createScaledBitmap(work, width, height, true);
                if (work != bitmap && work != source) {
                    work.recycle();
                }
                work = smaller;
            }
            if (work != bitmap && work != source) {
                work.recycle();
            }
            if (source != bitmap) {
                source.recycle();
            }
            File dir = new File(System.getProperty("java.io.tmpdir"), "tiny");
            dir.mkdirs();
            File file = File.createTempFile("tiny-", ".jpg", dir);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            return file.getAbsolutePath();
        }
    }
}
