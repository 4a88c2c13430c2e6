// Stand-in for the obfuscated image loader's request: placeholder(res), error(res), into(view).
// The image is read off the main thread, from an http URL or a file, and shown on the main thread;
// a failed load shows the error drawable.
package b.b.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d {
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private final String path;
    private int placeholderRes, errorRes;

    d(String path) {
        this.path = path;
    }

    /** placeholder(res) */
    public d b_5(int res) {
        placeholderRes = res;
        return this;
    }

    /** error(res) */
    public d a_10(int res) {
        errorRes = res;
        return this;
    }

    /** into(imageView) */
    public void a(final ImageView imageView) {
        if (placeholderRes != 0)
            imageView.setImageResource(placeholderRes);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null)
                            imageView.setImageBitmap(bitmap);
                        else if (errorRes != 0)
                            imageView.setImageResource(errorRes);
                    }
                });
            }
        });
    }

    private Bitmap load() {
        try {
            if (!path.startsWith("http://") && !path.startsWith("https://"))
                return BitmapFactory.decodeFile(path);
            try (InputStream in = new URL(path).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
