package com.dorvinia.photomixer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import backendless.BackendlessServer;

/** Helpers the tests share: the Backendless stand-in, waiting on the main looper, test photos. */
final class Robo {
    private static BackendlessServer server;

    /** Starts the stand-in once over stubs/backendless and points the app at it. */
    static synchronized void startServer() throws IOException {
        if (server == null)
            server = BackendlessServer.start(new File("stubs/backendless"), 0);
        System.setProperty("backendless.url", server.url());
    }

    /** Runs the main looper until the condition holds, background threads meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** A photo whose left half is red and right half blue. */
    static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < width / 2; x++)
            for (int y = 0; y < height; y++)
                bitmap.setPixel(x, y, Color.RED);
        return bitmap;
    }
}
