/** Stand-in for the maker's image loader: downloads, decodes, optionally resizes and memory-caches bitmaps. */
package com.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public enum LoadedFrom { MEMORY, NETWORK }

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Request load(String url) {
        return new Request(url);
    }

    /** Result sink used internally: exactly one of the two is called, on the main thread. */
    private interface Sink {
        void loaded(Bitmap bitmap, LoadedFrom from);

        void failed(Exception e);
    }

    public final class Request {
        private final String url;
        private int width;
        private int height;

        Request(String url) {
            this.url = url;
        }

        public Request resize(int w, int h) {
            width = w;
            height = h;
            return this;
        }

        public void fetch() {
            fetch(null);
        }

        public void fetch(Callback callback) {
            start(new Sink() {
                public void loaded(Bitmap bitmap, LoadedFrom from) {
                    if (callback != null) {
                        callback.onSuccess(bitmap);
                    }
                }

                public void failed(Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }, null);
        }

        public void into(Target target) {
            start(new Sink() {
                public void loaded(Bitmap bitmap, LoadedFrom from) {
                    target.onBitmapLoaded(bitmap, from);
                }

                public void failed(Exception e) {
                    target.onBitmapFailed(e, null);
                }
            }, () -> target.onPrepareLoad(null));
        }

        public void into(ImageView view) {
            start(new Sink() {
                public void loaded(Bitmap bitmap, LoadedFrom from) {
                    view.setImageBitmap(bitmap);
                }

                public void failed(Exception e) {
                }
            }, null);
        }

        private void start(Sink sink, Runnable prepare) {
            if (url == null || url.isEmpty()) {
                return;
            }
            onMain(() -> {
                if (prepare != null) {
                    prepare.run();
                }
                String key = url + "#" + width + "x" + height;
                Bitmap cached = cache.get(key);
                if (cached != null) {
                    sink.loaded(cached, LoadedFrom.MEMORY);
                    return;
                }
                executor.execute(() -> {
                    try {
                        Bitmap bitmap = download(url);
                        if (width > 0 || height > 0) {
                            // A side given as 0 or less keeps its original length.
                            int w = width > 0 ? width : bitmap.getWidth();
                            int h = height > 0 ? height : bitmap.getHeight();
                            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                        }
                        cache.put(key, bitmap);
                        Bitmap result = bitmap;
                        mainHandler.post(() -> sink.loaded(result, LoadedFrom.NETWORK));
                    } catch (Exception e) {
                        mainHandler.post(() -> sink.failed(e));
                    }
                });
            });
        }
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(15_000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("cannot decode image from " + url);
                }
                return bitmap;
            }
        } finally {
            conn.disconnect();
        }
    }
}
