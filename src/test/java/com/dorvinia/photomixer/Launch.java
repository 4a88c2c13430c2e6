/*
 * Runs MainActivity until the server's categories reach its strip, then draws the whole window at
 * the configured screen size and saves it as a PNG. The qualifiers fix the screen at 360 by 640 dp
 * at xxhdpi, whose density of 3 gives 1080 by 1920 pixels.
 */
package com.dorvinia.photomixer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.apps.tool.picmaker.photoseditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (mvn -B test -Dtest=Launch; the plain test run leaves it out): the Backendless
 * stand-in, then MainActivity under Robolectric until its category strip is filled, and a
 * screenshot in target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Robo.startServer();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final LinearLayout strip = activity.findViewById(R.id.category_strip);
        // waitFor ends the run with a failure if no category arrives within 15 seconds.
        Robo.waitFor(() -> strip.getChildCount() > 0);

        View screen = activity.getWindow().getDecorView();
        // Under the qualifiers above these are 1080 and 1920.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The window is measured and laid out at full screen size so that it has that size when
        // drawn; a view with zero size draws nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path resolves against the directory the test runs in.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }
}
